package obmevio.looprang.effectphoto;

import android.app.Application;

import java.io.File;

/**
 * The application named in the manifest. It keeps itself, so screens can reach the temp folder
 * without a context.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The folder that holds the trimmed clips, their loop passes and the final video.
     */
    public static File getTempPath() {
        return new File(instance.getFilesDir(), "temp");
    }
}
