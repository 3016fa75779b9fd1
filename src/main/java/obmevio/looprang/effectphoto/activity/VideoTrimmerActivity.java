/*
 * Lets the user pick a stretch of a video, then builds four clips from it with ffmpeg before
 * opening the loop editor. The trimmer view reports the chosen range to getPosition, which runs
 * the first pass: cut, mute and scale. Each success in ExecuteBinary reads the shared process
 * counter and launches the next pass in turn: reverse, then reverse followed by normal, then
 * normal followed by reverse. The passes must run in that order because each reads the path fields
 * set by earlier ones, and all write into tempFolder. Creating the screen also resets editing
 * preferences, loads the ffmpeg binary, copies a silent audio asset and loads an interstitial ad.
 */
package obmevio.looprang.effectphoto.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.TimeUnit;

import obmevio.looprang.effectphoto.MyApplication;
import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.utils.ConstantFlag;
import obmevio.looprang.effectphoto.utils.PrefUtils;
import obmevio.looprang.effectphoto.videotrim.interfaces.OnTrimVideoListener;
import obmevio.looprang.effectphoto.videotrim.view.K4LVideoTrimmerNew;

public class VideoTrimmerActivity extends BaseActivity implements OnTrimVideoListener {
    public K4LVideoTrimmerNew mVideoTrimmer;

    /**
     * Range ends in milliseconds as the trimmer reports them; the commands divide by 1000 because
     * ffmpeg takes seconds.
     */
    private float start,end;
    /**
     * The input path comes from the launching intent; the other four are pass outputs inside
     * tempFolder, each set just before its pass and read by the passes after it.
     */
    private String videoInputPath,normalVideoPath,reverseVideoPath,revforVideoPath,forrevVideoPath;
    private InterstitialAd interstitialAd1;
    private Handler handler = new Handler();
    private boolean isClickN=false;
    /**
     * Starts as a whole-second estimate from the range and is replaced by the measured length of
     * the first pass output.
     */
    private long loop_durationInMs;
    private ProgressDialog progressDialog;
    /**
     * Set in loadFFMpegBinary and used for every command run by execFFmpegBinary.
     */
    private FFmpeg ffmpeg;
    private File tempFolder;
    private static final String TAG="VideoTrimmerActivity";


    /**
     * Lifecycle calls are forwarded to it in onResume and onPause.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    private PrefUtils prefUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the content view is attached, so the window is created without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loop_activity_video_trimmer);
        prefUtils=new PrefUtils(VideoTrimmerActivity.this);

        if (getIntent().getExtras() != null) {
            videoInputPath = getIntent().getExtras().getString("VideoPath");
        }

        mVideoTrimmer =  findViewById(R.id.videotrimmer);
        if (mVideoTrimmer != null) {

            mVideoTrimmer.setMaxDuration(10);

            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setVideoURI(Uri.parse(videoInputPath),getApplicationContext());
            mVideoTrimmer.setVideoInformationVisibility(true);

        }
        // Every pass writes its output here, so the folder must exist before any trim starts.
        tempFolder = new File(MyApplication.getTempPath().getPath());
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        // Both run before a trim can start. The first pass reads the silent audio file as its
        // second input, so that file must already exist.
        loadFFMpegBinary();
        copyAsset();

        // Each time the screen is created these keys go back to fixed values, so choices from an
        // earlier edit don't carry over.
        prefUtils.putInt("forwardspeed",60);
        prefUtils.putInt("reversespeed",60);
        prefUtils.putFloat("fspeed",1.5f);
        prefUtils.putFloat("rspeed",1.5f);
        prefUtils.putString("trimstartposition", "00:00:00");
        prefUtils.putInt("isradioselectedid",3);
        prefUtils.putBoolean("istrimactive",false);
        prefUtils.putBoolean("isaudioselected", false);
        prefUtils.putString("selectedaudiopath","");


        interstitialAd1 = new InterstitialAd(getApplicationContext(), getString(R.string.fb_inter));
            try {
                interstitialAd1.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {


                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if(interstitialAd1!=null) {
                            if (interstitialAd1.isAdLoaded()) {

                                // A toast is shown first and the ad follows about a second later.
                                // onDestroy removes that pending show if the screen closes first.
                                Toast mToast = Toast.makeText(getApplicationContext(), "Please Wait Ads is Loading", Toast.LENGTH_SHORT);
                                mToast.setGravity(Gravity.CENTER, 0, 0);
                                mToast.show();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        interstitialAd1.show();
                                    }
                                }, 1000);



                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                });
                // Any exception from setting the listener or loading the ad is swallowed, so ad
                // setup can't stop the screen.
                interstitialAd1.loadAd();
            } catch (Exception e) {

            }



    }

    /**
     * Opens the editor without extras, unlike skipAction, and finishes this screen so Back doesn't
     * return to the trimmer.
     */
    private void subFragment() {
        startActivity(new Intent(VideoTrimmerActivity.this, LoopVideoVideoEditingActivity.class));
        finish();
    }


    /**
     * The dialog is not cancelable and stays up until a pass fails or the last pass finishes.
     */
    @Override
    public void onTrimStarted() {

        Log.e(TAG, "onTrimStarted: " );
        showDialog();
    }


    @Override
    public void getResult(final Uri finalUri) {

        Log.e(TAG, "getResult: " );
    }

    /**
     * This counts finished ffmpeg passes (0 to 3) and only ExecuteBinary.onSuccess advances it.
     * Each new trim in getPosition resets it, so a chain that failed part way starts over.
     */
    int process=0;
    /**
     * Starts the pass chain for the chosen range. For example, with start 1500 and end 6200 the
     * command gets -ss 1.5 and -t 4.7. The estimate becomes (long)(6.2 - 1.5) = 4 seconds, which
     * is 4000 ms. The first success replaces that estimate with the clip's real duration.
     */
    @Override
    public void getPosition(float start, float end, boolean isOnStart) {

        Log.e(TAG, "getPosition: " );

        this.start =start;
        this.end=end;
        loop_durationInMs = TimeUnit.SECONDS.toMillis((long) (this.end/1000 - this.start/1000));
        File appFolder = new File(ConstantFlag.APP_FOLDER);
            if (!appFolder.exists()) {
                appFolder.mkdirs();
            }


     // An earlier output is removed so this path holds only the result of this trim.
     normalVideoPath = tempFolder.getPath() + "/vid_normal.mp4";
     File testVideo = new File(normalVideoPath);
     if (testVideo.exists()) {
        testVideo.delete();
      }
     File  muteAudio = new File(MyApplication.getTempPath(), "muteAudio1.m4a");
     // The volume=0.0 filter silences the audio. The scale=480:-2 filter keeps the aspect ratio
     // and rounds the height to an even number, which libx264 needs; for example, 1920x1080
     // becomes 480x270. The ultrafast preset favors speed over file size.
     String[] ffmpegCommand = {"-ss", "" + this.start/1000, "-y", "-i", videoInputPath, "-i", muteAudio.getPath(),
                    "-t", "" + (this.end - this.start)/1000, "-strict", "experimental", "-af", "volume=0.0",
                    "-filter:v", "scale=480:-2", "-c:v", "libx264", "-preset", "ultrafast", normalVideoPath};

     // The counter is reset before the command starts, so the first success is handled as pass 0
     // even after an earlier chain stopped part way.
     process = 0;
     execFFmpegBinary(ffmpegCommand);
     deleteTemp();



    }
    /**
     * Cancelling behaves exactly like pressing Back.
     */
    @Override
    public void cancelAction() {
        Log.e(TAG, "cancelAction: " );

       onBackPressed();

    }
    /**
     * Skipping passes the untouched input path to the editor and closes this screen without
     * running ffmpeg.
     */
    @Override
    public void skipAction() {
        Intent intent = new Intent(VideoTrimmerActivity.this, LoopVideoVideoEditingActivity.class);
        intent.putExtra("VideoPath",videoInputPath);
        startActivity(intent);
        finish();

    }
    @Override
    public void onError(final String message) {
        Log.e(TAG, "onError: " );


    }

    @Override
    protected void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops an interstitial show still pending, and releases the ad with the screen.
        handler.removeCallbacksAndMessages(null);
        interstitialAd1.destroy();
        super.onDestroy();
    }

    /**
     * A new dialog is built on each call. The ExecuteBinary callbacks dismiss only the one stored
     * most recently.
     */
    private void showDialog() {
        progressDialog = new ProgressDialog(VideoTrimmerActivity.this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
        progressDialog.show();

    }
    /**
     * A fresh instance handles each command, but all of them read and advance the activity's
     * single process field, which is what links the passes into a chain.
     */
    class ExecuteBinary extends ExecuteBinaryResponseHandler {

        @Override
        public void onFailure(String s) {
            Log.e(TAG, "onFailure: "+s );

            // Any failed pass ends the chain, and only the dialog is closed. The next trim starts
            // it again from the first pass.
            progressDialog.dismiss();

        }

        @Override
        public void onSuccess(String s) {
            Log.e(TAG, "onSuccess: "+s);


                // Each finished pass starts the next: reverse, then reverse+normal, then normal+reverse.
                if (process == 0) {
                    process = 1;
                    // The reverse pass reads the normal clip written by the pass that just
                    // finished.
                    reverseVideoPath = tempFolder.getPath() + "/vid_reverse.mp4";
                    File testVideo = new File(reverseVideoPath);
                    if (testVideo.exists()) {
                        testVideo.delete();
                    }
                    try {

                        // The finished clip is also handed to copyFile under a temp_ name. A
                        // failure there is only printed and does not stop the chain.
                        copyFile(new File(normalVideoPath),
                                new File(tempFolder.getPath() + "/temp_vid_normal.mp4"));
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    // Measures the cut clip in milliseconds; it replaces the whole-second estimate
                    // made in getPosition.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(getApplicationContext(), Uri.fromFile(new File(normalVideoPath)));

                    loop_durationInMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The reverse filter has to buffer the whole clip to play it backwards, so
                    // this pass is the one most sensitive to clip length.
                    String ffmpegCommand = "-i " + normalVideoPath + " -vf reverse -c:v libx264 -preset ultrafast " + reverseVideoPath;

                    // The string is split on single spaces into ffmpeg's argument array.
                    execFFmpegBinary(ffmpegCommand.split(" "));

                } else if (process == 1) {

                    process = 2;
                    revforVideoPath = tempFolder.getPath() + "/vid_revfor.mp4";

                    File testVideo = new File(revforVideoPath);
                    if (testVideo.exists()) {
                        testVideo.delete();
                    }
                    try {

                        copyFile(new File(reverseVideoPath),
                                new File(tempFolder.getPath() + "/temp_vid_reverse.mp4"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Order in the list sets playback order: reverse first, then normal, so the
                    // clip plays backwards and then forwards.
                    String[] filesup={reverseVideoPath,normalVideoPath};
                    String listr = generateList(filesup);

                    // The -safe 0 option allows the absolute paths in the list. The -c copy option
                    // joins without re-encoding, which works because both inputs came from libx264
                    // at the same size.
                    String ffmpegCommand = "-f concat -safe 0 -i " + listr + " -c copy " + revforVideoPath;
                    execFFmpegBinary(ffmpegCommand.split(" "));

                } else if (process == 2) {
                    process = 3;
                    forrevVideoPath = tempFolder.getPath() + "/vid_forrev.mp4";

                    File testVideo = new File(forrevVideoPath);
                    if (testVideo.exists()) {
                        testVideo.delete();
                    }
                    try {
                        copyFile(new File(revforVideoPath),
                                new File(tempFolder.getPath() + "/temp_vid_revfor.mp4"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The opposite order to the previous pass: forwards and then backwards.
                    String[] filesup1={normalVideoPath,reverseVideoPath};
                    String listr1 = generateList(filesup1);

                    String ffmpegCommand = "-f concat -safe 0 -i " + listr1 + " -c copy " + forrevVideoPath;
                    execFFmpegBinary(ffmpegCommand.split(" "));

                } else if (process == 3) {

                    try {

                        copyFile(new File(forrevVideoPath),
                                new File(tempFolder.getPath() + "/temp_vid_forrev.mp4"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // After the fourth success the dialog is closed and the editor opens.
                    progressDialog.dismiss();
                    subFragment();
                }

        }

        @Override
        public void onProgress(String s) {
            // Only progress lines carrying a time= stamp touch the dialog, and they all set the
            // same text.
            if(s.contains("time=")){
                progressDialog.setMessage("Please wait...");
            }
            Log.e(TAG, "onProgress: "+s );
        }

        @Override
        public void onStart() {

            Log.e(TAG, "onStart: " );

        }

        @Override
        public void onFinish() {

            Log.e(TAG, "onFinish: " );


        }

    }


    /**
     * If the library reports that a command is already running, this command is not started and
     * only a log line is written.
     */
    private void execFFmpegBinary(String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinary());
        } catch (FFmpegCommandAlreadyRunningException e1) {
            Log.e(TAG, "execFFmpegBinary: " );
        }
    }

    /**
     * Gets the FFmpeg instance once, then asks it to load its binary. The result arrives
     * asynchronously in OnLoadBinary, and an unsupported device gets a toast.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : null");
                ffmpeg = FFmpeg.getInstance(VideoTrimmerActivity.this);
            }
            ffmpeg.loadBinary(new OnLoadBinary());

        } catch (FFmpegNotSupportedException e) {

            Toast.makeText(VideoTrimmerActivity.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();

        }catch (Exception e){
            Log.d(TAG, "EXception not supported :"+e );
        }
    }

    /**
     * A failed load only shows a toast and a successful one only logs. Commands are still sent to
     * the instance either way.
     */
    class OnLoadBinary extends LoadBinaryResponseHandler {

        @Override
        public void onFailure() {

            Toast.makeText(VideoTrimmerActivity.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();



        }

        @Override
        public void onSuccess() {
            Log.d(TAG, "ffmpeg : correct Loaded");


        }
    }
    /**
     * This writes one "file '<path>'" line per input in the order given, which sets the playback
     * order of the concat. A path containing a single quote would break this quoting. If the temp
     * file can't be created or written, it returns "/", and the following ffmpeg pass then fails
     * into onFailure.
     */
    static String generateList(String[] files){
        try {
            // Each call creates a new uniquely named file in the default temp directory, so the
            // two concat passes never share a list.
            File tempFile = File.createTempFile("ffmpeg-list", ".txt");
            Writer oos = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile)));

            try {
                for (String file : files){

                    oos.write("file '" + file + "'\n");
                    Log.d(TAG, "Writing to list file: file '" + file + "'");

                }
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
                oos.close();
                return "/";
            }

            Log.d(TAG, "Wrote list file to " + tempFile.getAbsolutePath());
            return tempFile.getAbsolutePath();
        } catch (IOException ex){
            ex.printStackTrace();
            return "/";
        }
    }


    public void copyAsset() {
        // The asset is copied only when the file is missing, so it is written once and reused by
        // every later trim.
        if(!(new File(MyApplication.getTempPath(), "muteAudio1.m4a").exists())) {
            InputStream in;
            OutputStream out;
            try {
                in = getAssets().open("audio/muteAudio1.m4a");
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: muteAudio1.m4a", e);
                e.printStackTrace();
                return;
            }

            File chunkFile = new File(MyApplication.getTempPath(), "muteAudio1.m4a");
            try {
                out = new FileOutputStream(chunkFile);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            try {
                copyFile(in, out);
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: muteAudio1.m4a", e);
                e.printStackTrace();
                try {
                    if (in != null) {
                        in.close();
                    }
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // A partial copy would pass the exists check above, so it is removed to be copied
                // again next time.
                chunkFile.delete();
            }
        }
    }
}
