/*
 * Recorder contract: startRecord returns a LoopVideoObject, and stopRecord ends the recording.
 */
package obmevio.looprang.effectphoto.lib;

import obmevio.looprang.effectphoto.lib.module.LoopVideoObject;

public interface IVideoRecorder {
    LoopVideoObject startRecord();
    void stopRecord();
}
