/*
 * Records a video with the camera. The camera is held from onResume to onPause, and a
 * MediaRecorder exists only while recording. The order is: open the camera, attach the preview in
 * surfaceCreated, unlock it for the recorder in startRecord, lock it back in releaseRecorder, and
 * release it in onPause. currentVideo shows the button's state: null means the next tap starts a
 * recording, and non-null means it stops one.
 */
package obmevio.looprang.effectphoto.lib.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

import obmevio.looprang.effectphoto.MyApplication;
import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.activity.BaseActivity;
import obmevio.looprang.effectphoto.activity.VideoTrimmerActivity;
import obmevio.looprang.effectphoto.lib.IVideoRecorder;
import obmevio.looprang.effectphoto.lib.common.Constants;
import obmevio.looprang.effectphoto.lib.module.LoopVideoObject;

/**
 * Records a clip with the camera. The first tap starts recording, the next stops it and hands
 * the file to VideoTrimmerActivity, as a clip picked from the gallery is.
 */
public class LoopRecorderActivity extends BaseActivity implements IVideoRecorder, SurfaceHolder.Callback {

    private static final String TAG = "LoopRecorderActivity";
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private SurfaceHolder surfaceHolder;
    /**
     * Set only by a successful startRecord. A failed start returns null, so the next tap tries to
     * start again.
     */
    private LoopVideoObject currentVideo;
    private Button btnRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loop_activity_recorder);
        surfaceHolder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
        surfaceHolder.addCallback(this);
        btnRecord = findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentVideo == null) {
                    currentVideo = startRecord();
                } else {
                    stopRecord();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() gives the first back-facing camera, or null when there is none. A
            // RuntimeException, for a busy or refused camera, is logged and leaves camera null.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "onResume: " + e);
        }
    }

    /**
     * Leaving the screen ends a recording that is still running, and frees the camera. The ended
     * recording is dropped, so the next tap starts a new one rather than stopping a freed recorder.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // releaseRecorder locks the camera back, which must happen before camera.release below.
        releaseRecorder();
        currentVideo = null;
        btnRecord.setText("Record");
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any exception, a null camera included, is only logged, and the preview then shows
            // nothing.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "surfaceCreated: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public LoopVideoObject startRecord() {
        File tempFolder = MyApplication.getTempPath();
        // mkdirs does nothing when the folder already exists. The current time in milliseconds
        // keeps each recording's file name different from the last.
        tempFolder.mkdirs();
        File file = new File(tempFolder, Constants.FILE_START_NAME + System.currentTimeMillis() + Constants.VIDEO_EXTENSION);
        try {
            // unlock lets MediaRecorder use the camera and must come before setCamera.
            // releaseRecorder locks it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder expects this order: sources, then output format, then encoders and
            // output file, then prepare and start. Calls out of order throw IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getPath());
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecord: " + e);
            // When the recorder was already built, this releases it and locks the camera back,
            // leaving it ready for preview.
            releaseRecorder();
            Toast.makeText(this, "Camera is not available", Toast.LENGTH_SHORT).show();
            return null;
        }
        btnRecord.setText("Stop");
        return new LoopVideoObject(file);
    }

    @Override
    public void stopRecord() {
        mediaRecorder.stop();
        releaseRecorder();
        Intent intent = new Intent(this, VideoTrimmerActivity.class);
        // The path goes as "VideoPath", the extra VideoTrimmerActivity reads. finish removes this
        // screen, so back from the trimmer does not return to the recorder.
        intent.putExtra("VideoPath", currentVideo.getVideoFile().getPath());
        startActivity(intent);
        finish();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            // Nulling marks the recorder as gone, so a later call, such as onPause after
            // stopRecord, neither releases it twice nor locks the camera twice.
            mediaRecorder = null;
            camera.lock();
        }
    }
}
