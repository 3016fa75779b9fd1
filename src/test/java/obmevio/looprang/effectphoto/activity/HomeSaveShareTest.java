/*
 * Tests the home screen, the saved-video list and the share screen under Robolectric, with
 * external storage rooted at the folder AppTest sets up. The helpers read the next started intent
 * as text, write zero-filled files of a chosen size, and list the save screen's adapter items.
 * Others make a one-second clip and open the share screen on it, read the newest Snackbar, and
 * make an app look installed by giving it a launcher entry. The Scanner shadow applies only to the
 * share test, which needs the scan callback to fire.
 */
package obmevio.looprang.effectphoto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obmevio.looprang.effectphoto.AppTest;
import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.lib.ui.LoopRecorderActivity;
import obmevio.looprang.effectphoto.utils.ConstantFlag;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeSaveShareTest extends AppTest {

    /**
     * Kept at the storage root, outside APP_FOLDER, so a saved copy is the only file that appears
     * in the list.
     */
    private static final File CLIP = new File(EXTERNAL, "final.mp4");

    /** Robolectric's scanner never calls back; this one answers with the file's Uri. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
            // Calls back at once on the caller's thread, with a file Uri for the first path only.
            l.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    /** The class the next started intent opens, or else its action, package, data and stream. */
    private static String started(Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing started, the class name for explicit intents, and otherwise
        // four space-separated fields in which unset ones print as "null".
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName()
                : i.getAction() + " " + i.getPackage() + " " + i.getData() + " " + i.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static String clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return started(activity);
    }

    private static File file(String path, int bytes) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // The contents are zeros; only the size and name matter to the list screen.
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    private static List<Object> listed() {
        // Builds a fresh save screen on each call so the list reflects the folder as it is now; a
        // null adapter counts as an empty list.
        Adapter videos = Robolectric.setupActivity(LoopVideoSaveVideo.class).<ListView>findViewById(R.id.savelist).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; videos != null && i < videos.getCount(); i++) {
            items.add(videos.getItem(i));
        }
        return items;
    }

    /** The share screen for a new clip. */
    private static ActivityController<LoopVideoShareVideoActivity> share() throws Exception {
        // Each call remakes CLIP, since ffmpeg runs with -y and overwrites it.
        makeClip(CLIP, 1);
        return Robolectric.buildActivity(LoopVideoShareVideoActivity.class,
                new Intent().putExtra("finalvideo", CLIP.getPath())).setup();
    }

    /** The text of the newest Snackbar, the last view in the content frame. */
    private static String snackbar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // If the last child is not a Snackbar, findViewById finds no snackbar text and the helper
        // returns null.
        TextView text = content.getChildAt(content.getChildCount() - 1).findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Gives the package a launch intent, which is how the share screen tells an app is installed. */
    private static void install(String pkg) {
        // The resolve info answers a MAIN/LAUNCHER query restricted to that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg),
                ShadowResolveInfo.newResolveInfo(pkg, pkg, pkg + ".Main"));
    }

    @Test
    public void homeOpensRecorderMyVideosAndTrimmerForPickedVideo() throws Exception {
        // Granted up front, so the buttons act directly instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        LoopMainActivity home = Robolectric.setupActivity(LoopMainActivity.class);
        assertEquals(LoopRecorderActivity.class.getName(), clicked(home, R.id.btnCamera));
        assertEquals(LoopVideoSaveVideo.class.getName(), clicked(home, R.id.myvideo));
        home.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The gallery button starts an ACTION_PICK with request code 1.
        assertEquals(Intent.ACTION_PICK + " 1", shadowOf(home).getNextStartedActivity().getAction() + " " + pick.requestCode);
        Uri uri = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "picked.mp4");
        // Creates a 10-byte file at the row's DATA path, so the picked video exists on disk.
        File picked = file(mediaFile(uri).getPath(), 10);
        // Delivers the pick result to the screen, which must turn the content Uri into that file
        // path and pass it as "VideoPath".
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent trim = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(picked.getPath(), trim.getStringExtra("VideoPath"));
    }

    @Test
    public void homeAsksForStorageAndGrantResumesTheAskingButtonDenialToasts() {
        LoopMainActivity home = null;
        // Each pass builds a new home with no permission granted, checks the request the button
        // makes, then grants it.
        for (Object[] button : new Object[][]{{R.id.btnCamera, LoopRecorderActivity.class}, {R.id.myvideo, LoopVideoSaveVideo.class}}) {
            home = Robolectric.setupActivity(LoopMainActivity.class);
            home.findViewById((Integer) button[0]).performClick();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            assertEquals(BaseActivity.STORAGE_PERMISSION_CODE + " " + READ_EXTERNAL_STORAGE,
                    asked.requestCode + " " + asked.requestedPermissions[0]);
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
            // The grant alone opens the button's screen, without a second click.
            assertEquals(((Class<?>) button[1]).getName(), started(home));
        }
        // A denial on the last home shows a toast and opens nothing.
        home.onRequestPermissionsResult(BaseActivity.STORAGE_PERMISSION_CODE, new String[4], new int[]{PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
        assertNull(started(home));
    }

    @Test
    public void myVideosListsBigMp4sNewestFirstAndRowOpensShareScreen() throws Exception {
        // With the folder absent, the list is empty and the screen shows a toast.
        assertEquals(Arrays.asList(), listed());
        assertEquals("No Video Available", ShadowToast.getTextOfLatestToast());
        String dir = ConstantFlag.APP_FOLDER + "/";
        File older = file(dir + "Vid_100.mp4", 2000), newer = file(dir + "Vid_200.mp4", 2000);
        file(dir + "Vid_300.mp4", 1024);
        file(dir + "notes.txt", 2000);
        // Of the four extra entries, only the two 2000-byte .mp4 files are listed; the 1024-byte
        // file, the .txt file and the directory named like an mp4 are left out.
        new File(dir + "Vid_400.mp4").mkdirs();
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), listed());
        LoopVideoSaveVideo screen = Robolectric.setupActivity(LoopVideoSaveVideo.class);
        ListView list = screen.findViewById(R.id.savelist);
        // Layout makes the ListView create its row views; child 1 is the second row, which is the
        // older file.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoopVideoShareVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(older.getPath(), open.getStringExtra("finalvideo"));
    }

    @Test
    public void saveCopiesOnceAfterAFailedTryAndTheCopyShowsUnderMyVideos() throws Exception {
        Activity screen = share().get();
        File moved = new File(EXTERNAL, "moved.mp4");
        // With CLIP moved away, the first save fails with "File Not Saved"; moving it back lets
        // the second save succeed.
        CLIP.renameTo(moved);
        screen.findViewById(R.id.save).performClick();
        waitFor(() -> "File Not Saved".equals(snackbar(screen)));
        moved.renameTo(CLIP);
        screen.findViewById(R.id.save).performClick();
        waitFor(() -> "File Saved".equals(snackbar(screen)));
        screen.findViewById(R.id.save).performClick();
        // The third save is not waited on; one second of main-looper time runs whatever it posted,
        // and the Snackbar must report it as already saved.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("File Already Saved", snackbar(screen));
        File[] saved = new File(ConstantFlag.APP_FOLDER).listFiles();
        // Exactly one copy exists, byte for byte equal to CLIP, and the list shows it because a
        // one-second clip is well over 1024 bytes.
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(CLIP.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertEquals(Arrays.asList(saved[0].getPath()), listed());
    }

    @Test
    @Config(shadows = Scanner.class)
    public void shareOpensStorePageUntilTheAppIsInstalledThenSendsTheVideo() throws Exception {
        Activity screen = share().get();
        // While an app is not installed, its button opens a market details page with no package
        // and no stream.
        String store = Intent.ACTION_VIEW + " null market://details?id=";
        assertEquals(store + "com.instagram.android null", clicked(screen, R.id.imgInstagram));
        assertEquals(store + "com.whatsapp null", clicked(screen, R.id.imgWhatsApp));
        install("com.instagram.android");
        install("com.whatsapp.w4b");
        // Once installed, imgInstagram sends the video with its stream printing as the plain clip
        // path.
        assertEquals(Intent.ACTION_SEND + " com.instagram.android null " + CLIP.getPath(), clicked(screen, R.id.imgInstagram));
        // Neither WhatsApp is installed but the business one: it gets the scanned file.
        assertEquals(Intent.ACTION_SEND + " com.whatsapp.w4b null " + Uri.fromFile(CLIP), clicked(screen, R.id.imgWhatsApp));
    }

    @Test
    public void timeLabelsAndSeekBarFollowPlaybackUntilTheScreenCloses() throws Exception {
        ActivityController<LoopVideoShareVideoActivity> controller = share();
        Activity screen = controller.get();
        VideoView video = screen.findViewById(R.id.videoview);
        SeekBar bar = screen.findViewById(R.id.seekbar);
        assertEquals(CLIP.getPath(), shadowOf(video).getVideoPath());
        // Registers a 65000 ms duration and no prepare delay for CLIP, so the MediaPlayer below
        // can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(CLIP.getPath());
        player.prepare();
        // Hands the prepared player to the VideoView's listener, as real playback would, which
        // sets the total time label and the bar's max.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // 65000 ms is 65 s, shown as "01:05".
        assertEquals("01:05", ((TextView) screen.findViewById(R.id.txtTotalTime)).getText().toString());
        assertEquals(65000, bar.getMax());
        for (int ms : new int[]{5000, 62000}) {
            video.seekTo(ms);
            // 200 ms of looper time lets the screen's repeated update copy the video position into
            // the bar.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(ms, bar.getProgress());
        }
        // The last seek, 62000 ms, shows as "01:02".
        assertEquals("01:02", ((TextView) screen.findViewById(R.id.txtCurrentTime)).getText().toString());
        bar.setProgress(30000);
        // Ending a drag seeks the video to the bar's progress.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(30000, video.getCurrentPosition());
        controller.pause().stop().destroy();
        video.seekTo(5000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // After destroy the updates stop, so the bar keeps 30000 even though the video moved to
        // 5000.
        assertEquals(30000, bar.getProgress());
    }
}
