package obmevio.looprang.effectphoto;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the screens' tests: a fixed external storage folder (ConstantFlag.APP_FOLDER is read
 * once per JVM), media store rows as pickers answer, waiting for work off the main thread, and
 * ffmpeg to make and measure clips.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final File EXTERNAL = new File("target/external").getAbsoluteFile();

    @Before
    public void setUpStorage() throws Exception {
        run("rm", "-rf", EXTERNAL.getPath());
        EXTERNAL.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(EXTERNAL.getPath()));
    }

    /**
     * Adds a row named name to the host's media store, as the gallery or the audio picker lists
     * it, and returns its Uri.
     */
    protected static Uri addMedia(Uri collection, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }

    /**
     * The file that a media store row's DATA column names, with its folder made.
     */
    protected static File mediaFile(Uri uri) {
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Runs the main looper until condition holds, as background threads and ffmpeg finish.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        for (idle(); !condition.call(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder out = new StringBuilder();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            out.append(line).append('\n');
        }
        assertTrue(command[0] + " failed: " + out, process.waitFor() == 0);
        return out.toString().trim();
    }

    /**
     * A test clip of the given length, with a tone, so it has video and audio streams.
     */
    protected static File makeClip(File file, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25", "-f", "lavfi",
                "-i", "sine", "-t", "" + seconds, "-c:v", "libx264", "-preset", "ultrafast", "-shortest", file.getPath());
        return file;
    }

    protected static double duration(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()));
    }

    protected static String streams(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath());
    }
}
