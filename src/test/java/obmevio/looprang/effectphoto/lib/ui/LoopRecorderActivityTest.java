/*
 * Tests the recording screen with its MediaRecorder shadow swapped by @Config for the Recorder
 * subclass below. It reaches the activity's private camera and mediaRecorder fields through
 * ReflectionHelpers.getField. One test runs the tap-to-record, tap-to-stop flow into the trimming
 * screen. The others check what leaving the screen, by back or by pause, does to the camera and
 * recorder.
 */
package obmevio.looprang.effectphoto.lib.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

import obmevio.looprang.effectphoto.AppTest;
import obmevio.looprang.effectphoto.MyApplication;
import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.activity.VideoTrimmerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING;
import static org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED;
import static org.robolectric.util.ReflectionHelpers.getField;

@Config(shadows = LoopRecorderActivityTest.Recorder.class)
public class LoopRecorderActivityTest extends AppTest {

    /**
     * Robolectric's recorder, counting stop() calls, which leave no trace in its state once released.
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Kept per shadow instance, so it counts only calls on the recorder extracted from the
         * activity.
         */
        int stops;

        @Implementation
        protected void stop() {
            stops++;
            // Calling super keeps Robolectric's state changes, so getState still reports the
            // release afterwards.
            super.stop();
        }
    }

    @Test
    public void tapRecordsToTempFileAndNextTapStopsAndTrimsIt() {
        LoopRecorderActivity activity = Robolectric.buildActivity(LoopRecorderActivity.class).setup().get();
        View button = activity.findViewById(R.id.btnRecord);
        button.performClick();
        // Shadow.extract gives a Recorder rather than the plain ShadowMediaRecorder because of the
        // @Config shadows entry.
        Recorder recorder = Shadow.extract(getField(activity, "mediaRecorder"));
        File file = new File(recorder.getOutputPath());
        assertEquals(STATE_RECORDING, recorder.getState());
        assertEquals(MyApplication.getTempPath(), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("VID_\\d+\\.mp4"));
        button.performClick();
        // The second tap stops exactly once and releases the recorder, then opens the trimmer on
        // the same file.
        assertEquals(1, recorder.stops);
        assertEquals(STATE_RELEASED, recorder.getState());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getPath(), intent.getStringExtra("VideoPath"));
    }

    @Test
    public void backWithoutRecordingLeavesNoRecorderAndFreesCamera() {
        ActivityController<LoopRecorderActivity> controller = Robolectric.buildActivity(LoopRecorderActivity.class).setup();
        Camera camera = getField(controller.get(), "camera");
        controller.get().onBackPressed();
        // The lifecycle runs to destroy before the checks, so they cover whatever onPause, onStop
        // and onDestroy free.
        controller.pause().stop().destroy();
        assertNull(getField(controller.get(), "mediaRecorder"));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void leavingMidRecordingLetsNextTapRecordAnew() {
        ActivityController<LoopRecorderActivity> controller = Robolectric.buildActivity(LoopRecorderActivity.class).setup();
        View button = controller.get().findViewById(R.id.btnRecord);
        button.performClick();
        // After a pause and resume mid-recording, the recorder found in the field after the next
        // tap must be recording again.
        controller.pause().resume();
        button.performClick();
        Recorder recorder = Shadow.extract(getField(controller.get(), "mediaRecorder"));
        assertEquals(STATE_RECORDING, recorder.getState());
    }
}
