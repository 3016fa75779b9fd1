/*
 * Tests the trimming screen, which open starts with a clip path in the VideoPath extra. Clip
 * lengths come from ShadowMediaMetadataRetriever entries the tests register, and drag moves the
 * Trimmer's thumbs at known pixel positions. Tests check the range label and its limits. Save must
 * write the forward, reverse and joined clips before the editor opens. Skip, Cancel and opening a
 * clip must start or finish the right screens and reset the audio pref.
 */
package obmevio.looprang.effectphoto.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import obmevio.looprang.effectphoto.AppTest;
import obmevio.looprang.effectphoto.MyApplication;
import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.trimmerview.Trimmer;
import obmevio.looprang.effectphoto.utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTrimmerActivityTest extends AppTest {

    private VideoTrimmerActivity open(File clip) {
        Intent intent = new Intent().putExtra("VideoPath", clip.getPath());
        return Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup().get();
    }

    /**
     * Lays the bar out 440 px wide, thumbs of radius 10, so x = 10 + ms / length * 420.
     */
    static void drag(Trimmer trimmer, float fromX, float toX) {
        // A view never attached has no size, so it is measured and laid out by hand; this fixed
        // 440 x 40 px size is what makes the formula above hold.
        trimmer.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        trimmer.layout(0, 0, 440, 40);
        long now = SystemClock.uptimeMillis();
        // y 20 is mid-height. No up event is sent; each drag grabs anew with its own down.
        trimmer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        trimmer.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 20, 0));
    }

    @Test
    public void doneRunsFourLoopPassesOverRangeThenOpensEditorAlsoAfterAFailedPass() throws Exception {
        File clip = makeClip(new File(EXTERNAL, "clip.mp4"), 4);
        File temp = MyApplication.getTempPath();
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // Registered in the DataSource form built from a Context and file Uri, so it matches a
        // lookup made that way rather than by bare path.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(temp, "vid_normal.mp4"))), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        final VideoTrimmerActivity activity = open(clip);
        Trimmer trimmer = activity.findViewById(R.id.timeLineBar);
        // An empty range trims to a clip with no frames, which the reverse pass fails on.
        drag(trimmer, 430, 10);
        activity.findViewById(R.id.btSave).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Both thumbs sit at 10, so this reopens the range to 4000 ms. The start then goes to 115,
        // 10 + 1000 / 4000 * 420, and the end to 325, 3000 ms: a 2 s range.
        drag(trimmer, 10, 430);
        drag(trimmer, 10, 115);
        drag(trimmer, 430, 325);
        activity.findViewById(R.id.btSave).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        for (String name : new String[]{"normal", "reverse", "revfor", "forrev"}) {
            assertTrue(name, new File(temp, "vid_" + name + ".mp4").exists());
            assertTrue(name, new File(temp, "temp_vid_" + name + ".mp4").exists());
        }
        // The 2 s range gives a 2 s forward part; each join of forward and reverse is 2 + 2 = 4 s.
        assertEquals(2, duration(new File(temp, "vid_normal.mp4")), 0.2);
        assertEquals(4, duration(new File(temp, "vid_revfor.mp4")), 0.3);
        assertEquals(4, duration(new File(temp, "vid_forrev.mp4")), 0.3);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoopVideoVideoEditingActivity.class.getName(), editor.getComponent().getClassName());
        // Unlike Skip, Save passes no VideoPath or any other extra.
        assertNull(editor.getExtras());
    }

    @Test
    public void rangeStaysWithinMaxDurationAndThumbsNeverCross() {
        ShadowMediaMetadataRetriever.addMetadata("/long.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        VideoTrimmerActivity activity = open(new File("/long.mp4"));
        TextView info = activity.findViewById(R.id.textInfo);
        assertEquals("00:00 - 00:10 of 00:20", info.getText().toString());
        Trimmer trimmer = activity.findViewById(R.id.timeLineBar);
        // x 220 is 10 + 10000 / 20000 * 420, the end thumb at 10 s. Moving it to 430, 20 s, would
        // exceed the 10 s limit, so the label stays.
        drag(trimmer, 220, 430);
        assertEquals("00:00 - 00:10 of 00:20", info.getText().toString());
        // The start thumb, pushed toward 20 s, stops where the end thumb is, at 10 s.
        drag(trimmer, 10, 430);
        assertEquals("00:10 - 00:10 of 00:20", info.getText().toString());
    }

    @Test
    public void skipOpensEditorWithUntouchedVideo() throws Exception {
        File clip = makeClip(new File(EXTERNAL, "clip.mp4"), 1);
        VideoTrimmerActivity activity = open(clip);
        activity.findViewById(R.id.btSkip).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoopVideoVideoEditingActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(clip.getPath(), editor.getStringExtra("VideoPath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingVideoClearsPreviousAudioChoice() throws Exception {
        PrefUtils prefs = new PrefUtils(RuntimeEnvironment.getApplication());
        prefs.putBoolean("isaudioselected", true);
        open(makeClip(new File(EXTERNAL, "clip.mp4"), 1));
        // The default passed is true, so false can only be a value stored when the screen opened.
        assertFalse(prefs.getBoolean("isaudioselected", true));
    }

    @Test
    public void cancelClosesScreen() throws Exception {
        VideoTrimmerActivity activity = open(makeClip(new File(EXTERNAL, "clip.mp4"), 1));
        activity.findViewById(R.id.btCancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
