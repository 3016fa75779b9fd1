package obmevio.looprang.effectphoto.utils;

import android.os.Environment;

public class ConstantFlag {

    /**
     * Saved videos go here. LoopVideoSaveVideo lists the same folder, "LoopVideo/Video" under the
     * external storage root.
     */
    public static final String APP_FOLDER = Environment.getExternalStorageDirectory() + "/LoopVideo/Video";
}
