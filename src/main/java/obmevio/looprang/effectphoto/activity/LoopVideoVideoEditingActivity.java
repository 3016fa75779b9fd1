/*
 * Tab fragments post USER_ACTION broadcasts. The receiver turns them into opening the audio
 * picker, replaying the clip, or rendering the speed parts again, and btnDone builds the final
 * video. State reaches this screen through temp folder files named by clip() and through PrefUtils
 * keys that the tabs write and this screen reads, so those names must match on both sides. Each
 * job is a list of FFmpeg commands that runCommands executes one at a time, each after the
 * previous one succeeds, and then it runs a Runnable.
 */
package obmevio.looprang.effectphoto.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obmevio.looprang.effectphoto.MyApplication;
import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.fragment.LoopVideoAudioFragment;
import obmevio.looprang.effectphoto.fragment.LoopVideoSettingsFragment;
import obmevio.looprang.effectphoto.fragment.LoopVideoVideoSpeedFragment;
import obmevio.looprang.effectphoto.fragment.LoopVideoVideoTrimmerFragment;
import obmevio.looprang.effectphoto.fragment.VideoLoopingFragment;
import obmevio.looprang.effectphoto.utils.PrefUtils;

/**
 * The editor. It previews the chosen loop, hosts the five tabs, acts on what they broadcast, and
 * makes the final video for the share screen. Without extras the clips are the four loop passes
 * in the temp folder, each with its pristine temp_ copy; with "VideoPath" (the trimmer's skip)
 * that video is the clip.
 */
public class LoopVideoVideoEditingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoopVideoVideoEditingActivity";
    /**
     * Marks the audio picker's result in onActivityResult.
     */
    private static final int AUDIO_REQUEST_CODE = 2;

    private VideoView videoview;
    /**
     * Non-null only when the screen opens with "VideoPath". It then stands in for every loop pass,
     * and renderParts only replays it.
     */
    private String videoPath;
    private File tempFolder;
    private PrefUtils prefUtils;
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;

    /**
     * Hears the tabs. tabinsideoperation 1 only says a tab was left, so it is not acted on; "key"
     * names the tab that sent an action.
     */
    private BroadcastReceiver userActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 1, so an intent without "tabinsideoperation" is ignored as
            // well.
            if (intent.getIntExtra("tabinsideoperation", 1) != 0) {
                return;
            }
            // The tab is named in preferences, not in the intent, so the sending tab must store
            // "key" before it broadcasts.
            String key = prefUtils.getString("key");
            // is_add_audio is checked first, so it wins whatever tab "key" names.
            if (intent.getBooleanExtra("is_add_audio", false)) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), AUDIO_REQUEST_CODE);
            } else if (key.equals("Settings")) {
                playVideo();
            } else if (key.equals("speed")) {
                // A missing "seekbar" extra gives 0, which renders both parts.
                renderParts(intent.getIntExtra("seekbar", 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loop_activity_video_editing);
        prefUtils = new PrefUtils(this);
        tempFolder = MyApplication.getTempPath();
        ffmpeg = FFmpeg.getInstance(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("VideoPath");
        }

        videoview = findViewById(R.id.videoview);
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // setLooping makes the preview repeat. start is needed because VideoView does not
                // begin playing on its own once it is prepared.
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        });
        int[] buttons = {R.id.btnBack, R.id.btnDone, R.id.tabMode, R.id.tabSpeed, R.id.tabTrim, R.id.tabAudio, R.id.tabLoop};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // android.R.id.content is the root of the layout set above, so every TextView already on
        // screen gets the font; views of tabs added later by showTab are not reached from here.
        setMyFontNormal(findViewById(android.R.id.content));
        // The receiver is registered before the first tab is shown, so that tab's broadcasts are
        // heard. It stays registered until onDestroy.
        registerReceiver(userActionReceiver, new IntentFilter(getPackageName() + ".USER_ACTION"));
        // Every tab click builds a new fragment, and replace removes the one before it, so a tab
        // starts fresh on each visit.
        showTab(new LoopVideoSettingsFragment());
        // The stored speeds, VideoTrimmerActivity's defaults at first, take effect once on opening.
        renderParts(0);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(userActionReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnDone:
                makeFinalVideo();
                break;
            case R.id.tabMode:
                showTab(new LoopVideoSettingsFragment());
                break;
            case R.id.tabSpeed:
                showTab(new LoopVideoVideoSpeedFragment());
                break;
            case R.id.tabTrim:
                showTab(new LoopVideoVideoTrimmerFragment());
                break;
            case R.id.tabAudio:
                showTab(new LoopVideoAudioFragment());
                break;
            case R.id.tabLoop:
                showTab(new VideoLoopingFragment());
                break;
        }
    }

    private void showTab(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    /**
     * For example, "vid_normal" becomes <temp folder>/vid_normal.mp4. The file is not checked for
     * existence.
     */
    private String clip(String name) {
        return tempFolder.getPath() + "/" + name + ".mp4";
    }

    /**
     * The current clip: "operation" 1 to 4 picks a loop pass, as LoopVideoVideoTrimmerFragment
     * reads them.
     */
    private String getClipPath() {
        if (videoPath != null) {
            return videoPath;
        }
        // Stored values 1, 2 and 4 pick a named pass. 3, the default when nothing is stored, and
        // any other value all give vid_revfor.
        switch (prefUtils.getInt("operation", 3)) {
            case 1:
                return clip("vid_normal");
            case 2:
                return clip("vid_reverse");
            case 4:
                return clip("vid_forrev");
            default:
                return clip("vid_revfor");
        }
    }

    private void playVideo() {
        // Setting a path reloads the view, and the OnPreparedListener from onCreate then starts it
        // looping.
        videoview.setVideoPath(getClipPath());
    }

    /**
     * Renders the forward part (seekbar 1), the reverse part (seekbar 2) or both (0) again from
     * their temp_ copies at "fspeed" and "rspeed", joins the two loops from them, then reloads
     * the preview. A skipped clip has no parts.
     */
    private void renderParts(int seekbar) {
        if (videoPath != null) {
            playVideo();
            return;
        }
        List<String[]> commands = new ArrayList<>();
        // seekbar 1 queues only the forward part, 2 only the reverse part, and 0 or any other
        // value both parts. The two joins are always queued after them.
        if (seekbar != 2) {
            commands.add(speedCommand("normal", prefUtils.getFloat("fspeed", 1f)));
        }
        if (seekbar != 1) {
            commands.add(speedCommand("reverse", prefUtils.getFloat("rspeed", 1f)));
        }
        // The joins come after the speed passes because they read the vid_normal and vid_reverse
        // files those passes write. vid_revfor plays reverse then forward, and vid_forrev plays
        // forward then reverse.
        commands.add(joinCommand("vid_revfor", "vid_reverse", "vid_normal"));
        commands.add(joinCommand("vid_forrev", "vid_normal", "vid_reverse"));
        runCommands(commands, new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        });
    }

    private String[] speedCommand(String part, float speed) {
        // setpts=PTS/speed divides each timestamp, so 2 plays the part twice as fast and 0.5 at
        // half speed. Reading from the temp_ copy keeps changes from compounding: choosing 2 twice
        // stays 2x, not 4x. -an drops sound, and -y overwrites the output.
        return new String[]{"-y", "-i", clip("temp_vid_" + part), "-filter:v", "setpts=PTS/" + speed, "-an",
                "-c:v", "libx264", "-preset", "ultrafast", clip("vid_" + part)};
    }

    private String[] joinCommand(String output, String first, String second) {
        String list = VideoTrimmerActivity.generateList(new String[]{clip(first), clip(second)});
        // -safe 0 lets the concat demuxer accept the absolute paths that clip() produces. -c copy
        // joins the parts without encoding them again.
        return new String[]{"-y", "-f", "concat", "-safe", "0", "-i", list, "-c", "copy", clip(output)};
    }

    /**
     * Keeps the trim range when "istrimactive", plays the clip "isradioselectedid" times, takes
     * the selected audio as its sound when "isaudioselected", then opens the share screen.
     */
    private void makeFinalVideo() {
        String input = getClipPath();
        List<String[]> commands = new ArrayList<>();
        // The trim positions go to -ss and -to exactly as the trim tab stored them.
        if (prefUtils.getBoolean("istrimactive", false)) {
            String trimmed = clip("vid_trim");
            // Because the video is encoded again rather than copied, the cut lands on the
            // requested times and not on the nearest keyframes.
            commands.add(new String[]{"-y", "-i", input, "-ss", prefUtils.getString("trimstartposition"),
                    "-to", prefUtils.getString("trimendposition"), "-c:v", "libx264", "-preset", "ultrafast", trimmed});
            input = trimmed;
        }
        final String finalPath = clip("vid_final");
        // -stream_loop counts extra plays. An isradioselectedid of 3 gives -stream_loop 2, so the
        // clip plays 3 times. The default of 1 gives 0, one play.
        List<String> command = new ArrayList<>(Arrays.asList("-y", "-stream_loop",
                "" + (prefUtils.getInt("isradioselectedid", 1) - 1), "-i", input));
        if (prefUtils.getBoolean("isaudioselected", false)) {
            // The audio repeats to fill the video, and -shortest ends both with the video.
            command.addAll(Arrays.asList("-stream_loop", "-1", "-ss", prefUtils.getString("selectedaudiostartposition"),
                    "-i", prefUtils.getString("selectedaudiopath"), "-map", "0:v", "-map", "1:a", "-c:a", "aac", "-shortest"));
        }
        // The video stream is copied unchanged into the final file. Only added audio is encoded,
        // as AAC.
        command.addAll(Arrays.asList("-c:v", "copy", finalPath));
        commands.add(command.toArray(new String[0]));
        runCommands(commands, new Runnable() {
            @Override
            public void run() {
                // This runs only after every command has succeeded, so finalPath exists when the
                // share screen opens. This screen stays below it in the back stack.
                Intent intent = new Intent(LoopVideoVideoEditingActivity.this, LoopVideoShareVideoActivity.class);
                intent.putExtra("finalvideo", finalPath);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs the commands one after another behind the progress dialog, then onDone. A failed run
     * ends the chain with a Toast.
     */
    private void runCommands(final List<String[]> commands, final Runnable onDone) {
        // An empty list ends a chain: the dialog is dismissed and onDone runs, at once if the list
        // was empty from the start.
        if (commands.isEmpty()) {
            progressDialog.dismiss();
            onDone.run();
            return;
        }
        // Each recursive call passes through here, so the check keeps the dialog shown once for
        // the whole chain.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            ffmpeg.execute(commands.get(0), new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // subList is a view over the same list, and each success drops the head. Four
                    // commands run as lists of size 4, 3, 2 and 1, then the empty list calls
                    // onDone.
                    runCommands(commands.subList(1, commands.size()), onDone);
                }

                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "onFailure: " + s);
                    progressDialog.dismiss();
                    Toast.makeText(LoopVideoVideoEditingActivity.this, "Video could not be made", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When another FFmpeg run is already in progress, this chain stops here with a log
            // line only, and onDone does not run.
            Log.e(TAG, "runCommands: " + e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AUDIO_REQUEST_CODE && resultCode == RESULT_OK) {
            // getPath reads the MediaStore DATA column. A null path leaves every preference as it
            // was.
            String path = getPath(data.getData());
            if (path != null) {
                prefUtils.putString("selectedaudiopath", path);
                prefUtils.putBoolean("isaudioselected", true);
                // Each new pick starts the audio from 00:00 again, whatever start was chosen for
                // the song before.
                prefUtils.putString("selectedaudiostartposition", "00:00");
                // These are static views of LoopVideoAudioFragment, so the audio tab must have
                // been created before a pick can be shown.
                LoopVideoAudioFragment.txtSelectedSong.setText(new File(path).getName());
                LoopVideoAudioFragment.btnRemoveAudio.setVisibility(View.VISIBLE);
            }
        }
    }
}
