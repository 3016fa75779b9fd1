/*
 * Plays a finished video in a looping preview and lets the user save a copy to the app folder or
 * send it to another app. onCreate reads the video path from the launching intent's "finalvideo"
 * extra, binds the views and starts playback. A handler-driven runnable then refreshes the seek
 * bar and the elapsed time every 100 ms. Taps arrive in onClick; for save and two of the share
 * targets it first shows an interstitial ad and runs the action once the ad closes or fails to
 * show. Share methods either target one app package and fall back to its store listing when that
 * app is missing, or open a generic chooser; saving runs a background copy task that reports back
 * through a Snackbar.
 */
package obmevio.looprang.effectphoto.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.utils.ConstantFlag;

/**
 * Acts as its own click listener: findViews registers this activity on the back, save and share
 * icons, and onClick dispatches on the tapped view's id.
 */
public class LoopVideoShareVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag; shareHike logs a missing handler with it.
     */
    private static final String TAG = "LoopVideoShareVideoActivity";
    /**
     * Holds the last tapped view; onClick sets it on every tap.
     */
    View view1;
    ProgressDialog ipl_progressDialog;
    private Handler handler;
    private boolean running;
    private ProgressDialog progress;
    private InterstitialAd mInterstitialAd;
    private ImageView btnBaack, save;
    private TextView txtTitle;
    private ImageView btnSave, imgFacebook, imgInstagram, imgWhatsApp, imgYoutube, imgTwitter, imgHike, imgMessanger, imgMoreVideo;
    /**
     * Spinner dialog for a save. saveFile creates it, and it is dismissed either there when a copy
     * was already made or in the copy task's onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Path of the video to play, save and share, read from the "finalvideo" intent extra; it stays
     * null when the launching intent has no extras.
     */
    private String videoInputPath;
    /**
     * Container whose laid-out size bounds the video view when the view is resized to keep the
     * video's aspect ratio.
     */
    private RelativeLayout layoutSurfaceView;
    private LinearLayout rootView, linearLayout;

    private VideoView videoview;
    private Runnable runnable;
    private AdView adView;
    private SeekBar seekbar;
    private TextView txtTotalTime, txtCurrentTime;
    /**
     * Refreshes the elapsed-time label and seek bar from the playback position, then reposts
     * itself on mHandler every 100 ms until onDestroy removes it. The position is in milliseconds,
     * like the seek bar's max, so the thumb moves in step with playback. Example: 125000 ms gives
     * 2 minutes and 125 % 60 = 5 seconds, shown as 02:05; because minutes are taken modulo 60,
     * whole hours drop out of the label.
     */
    Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            int currentDuration = videoview.getCurrentPosition();
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(currentDuration) % 60;
            int secondes = (int) TimeUnit.MILLISECONDS.toSeconds(currentDuration) % 60;
            txtCurrentTime.setText(String.format("%02d:%02d", minutes, secondes));
                seekbar.setProgress(currentDuration);
            mHandler.postDelayed(this, 100);

        }
    };
    /**
     * Interstitial ad helper bound to this activity when the field is initialised. onClick shows
     * it before some actions, and onBackPressed forwards the back press to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Set by saveFile to ConstantFlag.APP_FOLDER; the copy task builds its own File for the same
     * path.
     */
    private File outpuFolder;
    /**
     * Built during field initialisation, so it posts to the looper of the thread creating the
     * activity, the main thread, where UpdateSongTime's view updates must run.
     */
    private Handler mHandler = new Handler();
    // the video is copied to the app folder only once per screen, unless the copy fails
    private int oneTimeSave = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flags are set before super.onCreate and setContentView, so they are in
        // place before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loop_activity_share_video);
        // findViews must run before playVideo, whose listeners use the seek bar, time labels and
        // surface layout that it binds.
        findViews();
        RelativeLayout adViewContainer = findViewById(R.id.adViewContainer);
        // The banner is built with the placement id from resources and added to its container
        // before loadAd, so the loaded ad has a place in the layout.
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_90);
        adViewContainer.addView(adView);
        adView.loadAd();
        // Both null checks guard the same extras bundle; with no extras, videoInputPath keeps its
        // null default.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                videoInputPath = (bundle.getString("finalvideo"));
            }
        }
        ipl_progressDialog = new ProgressDialog(this);
        ipl_progressDialog.setMessage("Please Wait Ads is Loading");
        // Playback starts only after the path is read, since playVideo hands the path straight to
        // the video view.
        playVideo();
    }

    private void showProgress() {
        progress = ProgressDialog.show(getApplicationContext(), "", "Loading.....", true);
        progress.setCancelable(true);
    }


    /**
     * Loads the path into the video view and wires three listeners. On prepare it sizes the view
     * and starts playback and the updater; on completion it restarts so the preview loops; when
     * the seek thumb is released it jumps to the chosen position.
     */
    private void playVideo() {
        videoview.setVideoPath(videoInputPath);
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The seek bar range is the duration in milliseconds, so a progress value is
                // directly a position that seekTo accepts.
                seekbar.setMax(mediaPlayer.getDuration());
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()) % 60;
                int secondes = (int) TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) % 60;
                txtTotalTime.setText(String.format("%02d:%02d", minutes, secondes));

                // Fits the video inside the container while keeping its aspect ratio. A video
                // relatively wider than the container gets a fixed width and a derived height;
                // otherwise the height is fixed. Example: a 1920x1080 video (ratio 1.78) in a
                // 1080x1920 container (0.56) becomes 1080 x 607, and a 720x1280 video (0.56) in a
                // 1080x1600 container (0.675) becomes 900 x 1600.
                float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
                int screenWidth = layoutSurfaceView.getWidth();
                int screenHeight = layoutSurfaceView.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;
                android.view.ViewGroup.LayoutParams lp = videoview.getLayoutParams();

                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                videoview.setLayoutParams(lp);
                // Starts playback after the view is resized and posts the updater's first tick;
                // each tick then posts the next.
                mediaPlayer.start();
                mHandler.postDelayed(UpdateSongTime, 100);
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting from the completion callback is what makes the preview loop; the
                // updater is posted again for the new pass.
                mp.start();
                mHandler.postDelayed(UpdateSongTime, 100);
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only on release, not while dragging, because onProgressChanged
                // ignores changes. The progress value is in milliseconds and goes straight to
                // seekTo.
                seekBar.setProgress(seekBar.getProgress());
                videoview.seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Binds the layout's views, applies the fonts and registers this activity as the click
     * listener for the back, save and share icons.
     */
    private void findViews() {

        rootView = findViewById(0);
        btnBaack = findViewById(R.id.btnBaack);
        txtTitle = findViewById(R.id.txtTitle);
        btnSave = findViewById(R.id.btnSave);

        save = findViewById(R.id.save);
        layoutSurfaceView = findViewById(R.id.layout_surface_view);
        videoview = findViewById(R.id.videoview);
        linearLayout = findViewById(R.id.linearLayout);
        imgFacebook = findViewById(R.id.imgFacebook);
        imgInstagram = findViewById(R.id.imgInstagram);
        imgWhatsApp = findViewById(R.id.imgWhatsApp);
        imgYoutube = findViewById(R.id.imgYoutube);
        imgMessanger = findViewById(R.id.imgMessanger);
        imgTwitter = findViewById(R.id.imgTwitter);
        imgHike = findViewById(R.id.imgHike);
        imgMoreVideo = findViewById(R.id.imgMoreVideo);
        seekbar = findViewById(R.id.seekbar);
        txtTotalTime = findViewById(R.id.txtTotalTime);
        txtCurrentTime = findViewById(R.id.txtCurrentTime);


        // setMyFontNormal and setBoldFont come from BaseActivity. The title gets the bold face
        // after the whole content tree gets the normal one, so this order keeps the title bold.
        setMyFontNormal(findViewById(android.R.id.content));
        txtTitle.setText("Share Video");
        txtTitle.setTypeface(setBoldFont());
        btnBaack.setOnClickListener(this);
        save.setOnClickListener(this);
        imgFacebook.setOnClickListener(this);
        imgInstagram.setOnClickListener(this);
        imgWhatsApp.setOnClickListener(this);
        imgYoutube.setOnClickListener(this);
        imgMessanger.setOnClickListener(this);
        imgTwitter.setOnClickListener(this);
        imgHike.setOnClickListener(this);
        imgMoreVideo.setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        view1 = v;
        switch (v.getId()) {
            case R.id.btnBaack:
                onBackPressed();
                break;

            case R.id.save:
                // The save waits on the interstitial: the copy starts from adHidden when the ad is
                // closed or from adNotDisplayed when none could be shown. The displayed and
                // clicked callbacks do nothing.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        saveFile(videoInputPath,v);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        saveFile(videoInputPath,v);
                    }
                });
                break;


            case R.id.imgFacebook:
                // Uses the same ad-first pattern as save; the share runs after the ad is hidden or
                // when no ad is shown.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        shareFacebook();
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        shareFacebook();
                    }
                });

                break;
            // The remaining targets start their share at once, with no ad.
            case R.id.imgInstagram:
                shareInstagram();
                break;

            case R.id.imgWhatsApp:
                // Uses the same ad-first pattern; the share runs after the ad closes or fails to
                // display.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        shareWhatsApp();
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        shareWhatsApp();
                    }
                });
                break;

            case R.id.imgYoutube:
                shareYoutube();
                break;
            case R.id.imgMessanger:
                sharefbMessanger();
                break;
            case R.id.imgTwitter:
                shareTwitter();
                break;

            case R.id.imgHike:
                shareHike();
                break;
            case R.id.imgMoreVideo:
                shareVideo();
                break;
        }
    }

    /**
     * Sends the video to the named package when it has a launch intent, and otherwise opens that
     * package's store listing. The raw path is parsed as a Uri and passed as the stream without a
     * media scan; a missing handler is only logged.
     */
    private void shareHike() {
        try {
            if (getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.bsb.hike") != null) {

                Uri path = Uri.parse(videoInputPath);
                Intent hikeintent = new Intent();
                hikeintent.setAction(Intent.ACTION_SEND);
                hikeintent.setType("video/mp4");
                hikeintent.putExtra(Intent.EXTRA_STREAM, path);
                hikeintent.setPackage("com.bsb.hike");
                startActivity(hikeintent);

            } else {

                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                // The store intent carries FLAG_ACTIVITY_NEW_TASK, so the listing opens in its own
                // task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.setData(Uri.parse("market://details?id=" + "com.bsb.hike"));
                startActivity(goToMarket);

            }

        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "shareGooglePlus: " + e);
        }
    }

    /**
     * Shows a blocking spinner tinted with the accent colour and makes sure the app folder exists.
     * It starts the copy task only on the first save: oneTimeSave becomes 1 before the task runs,
     * so a second tap during the copy also reports the file as already saved, and the task resets
     * the flag to 0 on failure.
     */
    private void saveFile(String videoInputPath, View v) {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.savevideo));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the dialog stays until the task's onPostExecute or the already-saved
        // branch dismisses it.
        mProgressDialog.setCancelable(false);
        // A throwaway ProgressBar supplies the default indeterminate drawable. mutate gives it its
        // own state, so the colour filter does not tint other spinners that share the drawable.
        ProgressBar progressBar = new ProgressBar(this);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(progressDrawable);
        mProgressDialog.show();
        outpuFolder = new File(ConstantFlag.APP_FOLDER);
        if (!outpuFolder.exists()) {
            // mkdir creates only the last folder level; the copy task calls mkdirs as well, which
            // also creates missing parents.
            outpuFolder.mkdir();
        }
        if (oneTimeSave == 0) {
            oneTimeSave = 1;
            saveVideoFile(videoInputPath, v);
        } else {
            // The spinner was shown above even on this path, so it is dismissed right away.
            mProgressDialog.dismiss();
            Snackbar.make(v, "File Already Saved", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * A new task instance is built for each save because an AsyncTask can execute only once;
     * doInBackground ignores the string argument.
     */
    private void saveVideoFile(String path, View v) {
        new saveVideoFile(path, v).execute("");
    }

    /**
     * When the target package has a launch intent, scans the file so the media store supplies a
     * content Uri, then sends that Uri to the package through a chooser. Otherwise it opens a
     * store listing.
     */
    public void shareYoutube() {
        if (this.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube") != null) {
            try {
                // The share intent is built only inside onScanCompleted, because the content Uri
                // exists only after the scan. This method returns before the share starts.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{videoInputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setPackage("com.google.android.youtube");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // The read grant lets the receiving app open the content Uri.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(shareIntent, "Test"));
                            }
                        });
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "You don't seem to have Google+ installed on this device", Toast.LENGTH_SHORT).show();

            }
        } else {
            try {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToMarket.setData(Uri.parse("market://details?id=com.google.android.apps.plus"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uses the same scan-then-send flow as shareYoutube, aimed at its own target package. When
     * that package is missing, it opens the store listing for the same package.
     */
    public void sharefbMessanger() {
        if (this.getPackageManager().getLaunchIntentForPackage("com.facebook.orca") != null) {
            try {
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{videoInputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setPackage("com.facebook.orca");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(shareIntent, "Test"));
                            }
                        });
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();

            }
        } else {
            try {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToMarket.setData(Uri.parse("market://details?id=com.facebook.orca"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * packageName doubles as a switch: it holds the package name when the app is installed and the
     * store URL otherwise, and the equals test below picks the branch.
     */
    public void shareTwitter() {
        String packageName;

        if (this.getPackageManager().getLaunchIntentForPackage("com.twitter.android") != null) {
            packageName = "com.twitter.android";
        } else {
            packageName = "market://details?id=com.twitter.android";
        }
        if (packageName.equals("com.twitter.android")) {

            try {
                File media = new File(videoInputPath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                // Uri.fromFile gives a file Uri for the raw path, with no media scan.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));

                // Lists every activity that accepts this video send intent and starts only the one
                // whose class is the composer activity named below. If none matches, the loop ends
                // and nothing opens.
                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(shareIntent, 0);
                for (ResolveInfo resInfo : resInfoList) {
                    if ("com.twitter.android.composer.ComposerActivity".equals(resInfo.activityInfo.name)) {
                        ActivityInfo activity = resInfo.activityInfo;

                        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                        shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // The intent is started from the application context rather than the
                        // activity, which requires FLAG_ACTIVITY_NEW_TASK. setFlags replaces any
                        // flags set earlier on the intent.
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shareIntent.setComponent(name);
                        getApplicationContext().startActivity(shareIntent);
                        break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToMarket.setData(Uri.parse(packageName));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uses the same package-or-store-URL switch as shareTwitter. When the app is installed, it
     * sends the path parsed as a Uri straight to the package, with no scan and no chooser.
     */
    public void shareInstagram() {
        String packageName;

        if (this.getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            packageName = "com.instagram.android";
        } else {
            packageName = "market://details?id=com.instagram.android";
        }
        if (packageName.equals("com.instagram.android")) {
            try {

                Uri path = Uri.parse(videoInputPath);
                Intent instaintent = new Intent();
                instaintent.setAction(Intent.ACTION_SEND);
                instaintent.setType("video/mp4");
                instaintent.putExtra(Intent.EXTRA_STREAM, path);
                instaintent.setPackage(packageName);
                startActivity(instaintent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToMarket.setData(Uri.parse(packageName));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses between scan-then-send and the store listing, like the methods above. packageName is
     * assigned exactly once on each branch, which makes it effectively final so the scan callback
     * can capture it.
     */
    public void shareFacebook() {

        String packageName;

            if (this.getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null) {
                packageName = "com.facebook.katana";
            } else {
                packageName = "market://details?id=com.facebook.katana";
            }
        if (packageName.equals("com.facebook.katana")) {
            try {

                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{videoInputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setPackage(packageName);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // No chooser is used, since setPackage already fixes the receiver.
                                startActivity(shareIntent);

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

                try {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                    try {
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        goToMarket.setData(Uri.parse(packageName));
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    /**
     * Checks two related packages in order and shares to the first that has a launch intent, using
     * the scan-then-send flow. If neither is installed, it opens the store listing of the first.
     */
    public void shareWhatsApp() {

        Intent whatsapp = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        Intent waAb = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");

        if (whatsapp != null) {
            try {


                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{videoInputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setPackage("com.whatsapp");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(shareIntent);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (waAb != null) {
            try {

                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{videoInputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setPackage("com.whatsapp.w4b");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(shareIntent);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToMarket.setData(Uri.parse("market://details?id=com.whatsapp"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Scans the file and offers the resulting content Uri to any app that accepts video, through a
     * system chooser. There is no target package and no store fallback.
     */
    public void shareVideo() {

        try {

            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{videoInputPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(shareIntent, "Share Video"));
                        }
                    });


        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startAppAd.onBackPressed();
        finish();

    }

    /**
     * Stops the time updater, which would otherwise keep polling the released video view, and
     * releases the banner.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(UpdateSongTime);
        adView.destroy();
        super.onDestroy();
    }


    /**
     * Copies the video into ConstantFlag.APP_FOLDER under a timestamped name and registers the
     * copy with the media store. Runs once per activity instance, gated by oneTimeSave, unless the
     * copy fails: then it returns false and the next tap tries again.
     */
    private class saveVideoFile extends AsyncTask<String, Void, Boolean> {

        /**
         * Source path passed to the constructor.
         */
        String videoPath;
        /**
         * Destination path, set in doInBackground once the timestamped name is built.
         */
        String savedPath;
        /**
         * View the result Snackbar is anchored to, which is the tapped save view.
         */
        View anchorView;

        public saveVideoFile(String path, View v) {
            this.videoPath = path;
            this.anchorView = v;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FileInputStream is = null;
            FileOutputStream os = null;
            boolean copied = false;
            try {

                is = new FileInputStream(this.videoPath);
                // The file name is the current time in milliseconds, giving Vid_<millis>.mp4
                // inside the app folder.
                String timeStamp = String.valueOf(new Date()
                        .getTime());
                File file = new File(ConstantFlag.APP_FOLDER);
                // Creates the folder and any missing parents, in case saveFile's single-level
                // mkdir could not.
                if (!file.exists()) {
                    file.mkdirs();
                }
                savedPath = file
                        + "/Vid_" + timeStamp + ".mp4";
                os = new FileOutputStream(this.savedPath);
                // Copies in 1024-byte chunks, and the loop ends when read returns -1 at end of
                // file. Example: a 2500-byte file is written as chunks of 1024, 1024 and 452
                // bytes.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);

                }
                is.close();
                os.close();
                // copied becomes true only after both streams are closed, so the catch can tell a
                // failed copy from a failed media store insert.
                copied = true;

                // Registers the copy in the external video table with its path, MIME type and time
                // taken, so it appears in the media store's video listing.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.VideoColumns.DATE_TAKEN,
                        System.currentTimeMillis());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATA, savedPath);

                getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            } catch (Exception e) {
                e.printStackTrace();
                // Closes whichever streams were opened; either may still be null if its
                // constructor threw.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Only a failed copy counts as not saved; a copy the media store refuses stays
                // saved.
                return copied;
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean isSucess) {
            mProgressDialog.dismiss();
            super.onPostExecute(isSucess);
            if (!isSucess) {
                oneTimeSave = 0;
                Snackbar.make(this.anchorView, "File Not Saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            Snackbar.make(this.anchorView, "File Saved", Snackbar.LENGTH_LONG).show();

        }
    }
}
