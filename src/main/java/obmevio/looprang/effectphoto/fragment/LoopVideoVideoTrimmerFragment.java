/*
 * Shows a trimmer view over one of several videos in the temp folder, picked by the stored
 * "operation" value, and saves the chosen start and end times to preferences as HH:MM:SS text.
 * onCreateView picks the file, finds the views, hooks up the trim listener and gives every text
 * view the regular font. Each trim change updates both labels and stores "trimstartposition",
 * "trimendposition" and "istrimactive". onPause stores "trim" under "key" and then broadcasts an
 * intent whose action starts with the package name. Preferences are the only state this class
 * passes on.
 */
package obmevio.looprang.effectphoto.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import obmevio.looprang.effectphoto.MyApplication;
import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.trimmerview.Trimmer;
import obmevio.looprang.effectphoto.utils.PrefUtils;
import obmevio.looprang.effectphoto.videotrim.interfaces.OnTrimVideoListener;

public class LoopVideoVideoTrimmerFragment extends Fragment implements OnTrimVideoListener {
    private Typeface normalFont,boldFont;
    private File tempFolder;
    private String videoInputPath;
    private PrefUtils prefUtils;

    private Trimmer mTrimmer;
    private TextView mStart;
    private TextView mFinish;


    @Override
    public void onPause() {
        // The preference is written before the broadcast is sent, so it already holds "trim" when
        // the intent goes out.
        prefUtils.putString("key", "trim");
        // The action is the package name plus ".USER_ACTION", and the extra tabinsideoperation is
        // 1 on every pause.
        Intent intent = new Intent(getActivity().getPackageName()+".USER_ACTION");
        intent.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.loopfragment_video_trimmer_effect, container, false);
        prefUtils = new PrefUtils(getActivity());
        tempFolder = new File(MyApplication.getTempPath().getPath());
        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");

        // Values 1 to 4 each pick one vid_*.mp4 file in the temp folder. Any other value,
        // including the default 0, leaves videoInputPath null when it reaches setVideoPath.
        int operation = prefUtils.getInt("operation", 0);

        if (operation == 1) {
            videoInputPath = tempFolder.getPath() + "/vid_normal.mp4";
        }else if(operation == 2){
            videoInputPath = tempFolder.getPath() + "/vid_reverse.mp4";
        }else if (operation == 3) {
            videoInputPath = tempFolder.getPath() + "/vid_revfor.mp4";
        }else if (operation == 4) {
            videoInputPath = tempFolder.getPath() + "/vid_forrev.mp4";
        }

        mTrimmer = rootView.findViewById(R.id.trimmer);
        mStart = rootView.findViewById(R.id.start);
        mFinish = rootView.findViewById(R.id.finish);
        mTrimmer.setVideoPath(videoInputPath);

        mTrimmer.setOnTrimChangedListener(new Trimmer.OnTrimChangedListener() {
            @Override
            public void onTrimChanged(float minValue, float maxValue) {

                // For minValue 3725000 ms, toHours gives 1, toMinutes gives 62 % 60 = 2 and
                // toSeconds gives 3725 % 60 = 5, so the text is "01:02:05". Hours wrap at 24, and
                // the long cast drops any fraction of a millisecond.
                int hours = (int) TimeUnit.MILLISECONDS.toHours((long)minValue) % 24;
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes((long)minValue) % 60;
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds((long)minValue) % 60;

                mStart.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));

                // The saved start is the same text as the label, so it keeps only whole seconds.
                // istrimactive becomes true on any change and nothing here sets it back.
                prefUtils.putString("trimstartposition",String.format("%02d:%02d:%02d", hours, minutes, seconds));
                prefUtils.putBoolean("istrimactive",true);

                // The same local variables are reused for the end value, so the start text has to
                // be written before this point.
                hours = (int) TimeUnit.MILLISECONDS.toHours((long)maxValue) % 24;
                minutes = (int) TimeUnit.MILLISECONDS.toMinutes((long)maxValue) % 60;
                seconds = (int) TimeUnit.MILLISECONDS.toSeconds((long)maxValue) % 60;

                prefUtils.putString("trimendposition",String.format("%02d:%02d:%02d", hours, minutes, seconds));

                mFinish.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            }
        });

        ViewGroup root = rootView.findViewById(R.id.rootLayout);
        setMyFontNormal(root);


        return rootView;
    }

    /**
     * Walks the view tree depth-first, going into each group and giving the regular font to every
     * other TextView, including subclasses such as buttons. normalFont must already be loaded, as
     * onCreateView does before calling this.
     */
    public void setMyFontNormal(ViewGroup root) {

        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMyFontNormal((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(normalFont);
            }
        }
    }

    @Override
    public void onTrimStarted() {

    }

    @Override
    public void getResult(Uri uri) {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void skipAction() {

    }

    @Override
    public void getPosition(float currentDuration, float totalDuration, boolean resetPos) {

    }

}
