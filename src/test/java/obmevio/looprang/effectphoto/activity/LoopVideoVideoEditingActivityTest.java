/*
 * Drives the loop-video editing screen under Robolectric and checks what its background renders
 * leave in the app temp folder. Every test starts from setUpClips, which writes two temp_ source
 * clips, presets speed and loop values through PrefUtils, and builds the activity inside render.
 * No test begins until vid_forrev exists and the progress dialog is closed. Tests then click tabs
 * and buttons, release seek bars or drag the trim bar. They check the preview path, the stored
 * prefs, clip durations and the Intent sent to LoopVideoShareVideoActivity.
 */
package obmevio.looprang.effectphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import obmevio.looprang.effectphoto.AppTest;
import obmevio.looprang.effectphoto.MyApplication;
import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoopVideoVideoEditingActivityTest extends AppTest {

    private File temp;
    /**
     * Reads and writes the same store as the activity: values put here between clicks steer the
     * next run, and values the activity saves are read back here.
     */
    private PrefUtils prefs;
    private LoopVideoVideoEditingActivity activity;

    /**
     * The trimmer's passes leave a 2 s forward part and a 2 s reverse part, with their temp_
     * copies; the bars stand at 50 (1.0x).
     */
    @Before
    public void setUpClips() throws Exception {
        temp = MyApplication.getTempPath();
        makeClip(new File(temp, "temp_vid_normal.mp4"), 2);
        makeClip(new File(temp, "temp_vid_reverse.mp4"), 2);
        // The bare Activity only supplies a Context. The values go in before buildActivity runs
        // setup, so the editor's first render starts from them.
        prefs = new PrefUtils(Robolectric.setupActivity(Activity.class));
        prefs.putInt("forwardspeed", 50);
        prefs.putInt("reversespeed", 50);
        prefs.putFloat("fspeed", 1f);
        prefs.putFloat("rspeed", 1f);
        prefs.putInt("operation", 3);
        prefs.putInt("isradioselectedid", 2);
        activity = render(() -> Robolectric.buildActivity(LoopVideoVideoEditingActivity.class).setup().get());
    }

    /**
     * Waits until the parts are rendered and joined again: vid_forrev, the last join, is written
     * anew and the progress dialog is closed.
     */
    private <T> T render(java.util.concurrent.Callable<T> action) throws Exception {
        final File forrev = new File(temp, "vid_forrev.mp4");
        // An old vid_forrev from an earlier render would satisfy the wait at once, so it is
        // deleted first and the wait holds until this action writes it anew.
        forrev.delete();
        T result = action.call();
        waitFor(() -> forrev.exists() && !ShadowDialog.getLatestDialog().isShowing());
        return result;
    }

    private File clip(String name) {
        return new File(temp, name + ".mp4");
    }

    private String previewPath() {
        // Reads the path the VideoView was handed through its shadow; nothing plays, so this is
        // only the clip the screen chose to preview.
        return shadowOf((VideoView) activity.findViewById(R.id.videoview)).getVideoPath();
    }

    private File done() throws Exception {
        activity.findViewById(R.id.btnDone).performClick();
        // peek leaves the Intent queued and get below removes it, so a second done() in one test
        // waits for a new start rather than rereading the old one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoopVideoShareVideoActivity.class.getName(), share.getComponent().getClassName());
        return new File(share.getStringExtra("finalvideo"));
    }

    @Test
    public void pickingModeHighlightsItsIconAndPreviewsItsClip() throws Exception {
        // Before any click the preview is already vid_revfor, picked by the setup prefs.
        assertEquals(clip("vid_revfor").getPath(), previewPath());
        int[] buttons = {R.id.btnForward, R.id.btnReverse, R.id.btnReverseForward, R.id.btnForwardReverse};
        int[] icons = {R.id.imgForward, R.id.imgReverse, R.id.imgRevFor, R.id.ForRev};
        int[] selected = {R.drawable.ic_rev_forward_selected, R.drawable.ic_rev_reverse_selected,
                R.drawable.ic_rev_revforward_selected, R.drawable.ic_rev_forwardrev_selected};
        String[] clips = {"vid_normal", "vid_reverse", "vid_revfor", "vid_forrev"};
        for (int i = 0; i < 4; i++) {
            activity.findViewById(buttons[i]).performClick();
            idle();
            ImageView icon = activity.findViewById(icons[i]);
            assertEquals(selected[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(clip(clips[i]).getPath(), previewPath());
        }
    }

    /**
     * Moves a speed bar and lets it go, as a finger does, then waits for the render.
     */
    private void release(int bar, int progress) throws Exception {
        final SeekBar seekBar = activity.findViewById(bar);
        render(() -> {
            // Setting progress from code is not a touch, so onStopTrackingTouch is called by hand,
            // as the end of a drag would; the wrapping render call waits for the run it starts.
            seekBar.setProgress(progress);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            return null;
        });
    }

    @Test
    public void speedBarsRenderTheirOwnPartAgain() throws Exception {
        activity.findViewById(R.id.tabSpeed).performClick();
        idle();
        // 70 turns the 2 s forward part into 1 s (2.0x) and leaves reverse at 2 s, so vid_revfor
        // becomes 2 + 1 = 3 s.
        release(R.id.txtForwardSpeedPersantage, 70);
        assertEquals(1, duration(clip("vid_normal")), 0.15);
        assertEquals(2, duration(clip("vid_reverse")), 0.15);
        assertEquals(3, duration(clip("vid_revfor")), 0.2);
        // 30 turns the reverse part into 4 s (0.5x) while forward stays at 1 s from above, so
        // vid_forrev becomes 1 + 4 = 5 s.
        release(R.id.txtReverseSpeedPersantage, 30);
        assertEquals(1, duration(clip("vid_normal")), 0.15);
        assertEquals(4, duration(clip("vid_reverse")), 0.15);
        assertEquals(5, duration(clip("vid_forrev")), 0.2);
    }

    @Test
    public void doneLoopsCurrentClipAndKeepsTrimRange() throws Exception {
        // Untrimmed, the 4 s vid_revfor (2 s + 2 s) plays twice, as isradioselectedid is 2: 8 s.
        assertEquals(8, duration(done()), 0.3);
        // The next Done keeps 00:00:01 to 00:00:03, 2 s of the clip, which played twice gives 4 s.
        prefs.putBoolean("istrimactive", true);
        prefs.putString("trimstartposition", "00:00:01");
        prefs.putString("trimendposition", "00:00:03");
        assertEquals(4, duration(done()), 0.3);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedRunClosesDialogWithToast() throws Exception {
        // Removing the clip the screen shows makes the run fail.
        clip("vid_revfor").delete();
        activity.findViewById(R.id.btnDone).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Video could not be made", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickedAudioBecomesSoundTrackUntilRemoved() throws Exception {
        Uri uri = addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.m4a");
        File song = mediaFile(uri);
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "3", song.getPath());
        activity.findViewById(R.id.tabAudio).performClick();
        idle();
        activity.findViewById(R.id.btnAddAudio).performClick();
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // Hands the activity the picked Uri as if the picker returned it; it stores the matching
        // file path and shows the file name.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(uri));
        assertEquals(song.getPath(), prefs.getString("selectedaudiopath"));
        assertTrue(prefs.getBoolean("isaudioselected", false));
        assertEquals(song.getName(), ((TextView) activity.findViewById(R.id.txtSelectedSong)).getText().toString());
        assertEquals("video\naudio", streams(done()));
        // Removing clears the choice, so the next Done gives a video-only file.
        activity.findViewById(R.id.btnRemoveAudio).performClick();
        assertEquals("video", streams(done()));
    }

    @Test
    public void loopTabStoresCheckedPlays() throws Exception {
        activity.findViewById(R.id.tabLoop).performClick();
        idle();
        ((RadioButton) activity.findViewById(R.id.radio4)).setChecked(true);
        assertEquals(4, prefs.getInt("isradioselectedid", 0));
    }

    @Test
    public void movingTrimThumbStoresRangeAsLabelsShowIt() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(clip("vid_revfor").getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        activity.findViewById(R.id.tabTrim).performClick();
        idle();
        // By drag's scale, x 430 is the end at 4000 ms and 325 is 10 + 3000 / 4000 * 420, so the
        // end lands at 3000 ms, 00:00:03, while the start stays at 0.
        VideoTrimmerActivityTest.drag(activity.findViewById(R.id.trimmer), 430, 325);
        assertTrue(prefs.getBoolean("istrimactive", false));
        assertEquals("00:00:03", prefs.getString("trimendposition"));
        assertEquals("00:00:00", prefs.getString("trimstartposition"));
        assertEquals(prefs.getString("trimendposition"), ((TextView) activity.findViewById(R.id.finish)).getText().toString());
        assertEquals(prefs.getString("trimstartposition"), ((TextView) activity.findViewById(R.id.start)).getText().toString());
    }
}
