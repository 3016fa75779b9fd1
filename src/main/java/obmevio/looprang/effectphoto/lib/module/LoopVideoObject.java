package obmevio.looprang.effectphoto.lib.module;

import java.io.File;

/**
 * One recording: the file that the recorder writes.
 */
public class LoopVideoObject {

    private File videoFile;

    public LoopVideoObject(File videoFile) {
        this.videoFile = videoFile;
    }

    public File getVideoFile() {
        return videoFile;
    }
}
