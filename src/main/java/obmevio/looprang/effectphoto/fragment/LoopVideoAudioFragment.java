/*
 * Shows and edits the audio track chosen for the loop video, which lives in preferences under
 * "isaudioselected", "selectedaudiopath" and "selectedaudiostartposition". onCreateView binds the
 * views through findView and then reads those keys. If the stored path no longer exists on disk,
 * it resets all three. The add button picks no audio here: it stores "key" = "audio" and
 * broadcasts <package>.USER_ACTION with "tabinsideoperation" 0 and "is_add_audio" true. onPause
 * sends the same action with 1.
 */
package obmevio.looprang.effectphoto.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.utils.PrefUtils;

public class LoopVideoAudioFragment extends Fragment implements View.OnClickListener {

    private PrefUtils prefUtils;

    private Typeface normalFont, boldFont;

    /**
     * Static, so each new instance overwrites the shared reference, and onDestroyView clears it
     * only while it still points into this view; btnRemoveAudio follows the same rule.
     */
    public static TextView txtSelectedSong;
    private Button btnAddAudio ;
    public static Button btnRemoveAudio;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.loopfragment_video_filter_effect, container, false);

        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");

        prefUtils = new PrefUtils(getActivity());

        // Must run before the preference check below, which writes to txtSelectedSong and
        // btnRemoveAudio.
        findView(rootView);

        // Defaults to false, so with nothing stored the label reads "No Audio Selected" and the
        // remove button is hidden.
        if(prefUtils.getBoolean("isaudioselected",false)) {

            File musicPath = new File(prefUtils.getString("selectedaudiopath"));

            if (musicPath.exists()){
                // Only the file name is shown, so /sdcard/Music/track.mp3 displays as track.mp3;
                // setSelected(true) is what a TextView needs before its marquee can scroll.
                txtSelectedSong.setText(musicPath.getName());
                txtSelectedSong.setSelected(true);
            } else {
                // the stored audio file is gone, so reset the selection
                prefUtils.putString("selectedaudiostartposition","00:00");
                prefUtils.putString("selectedaudiopath","");
                prefUtils.putBoolean("isaudioselected",false);
                txtSelectedSong.setText("No Audio Selected");
                btnRemoveAudio.setVisibility(View.GONE);
            }


        } else {
            btnRemoveAudio.setVisibility(View.GONE);
            txtSelectedSong.setText("No Audio Selected");
        }

        return rootView;
    }

    /**
     * Drops the static views while they are still this view's, so they don't keep the screen
     * alive. A tab that replaces this one may have set its own already.
     */
    @Override
    public void onDestroyView() {
        if (getView().findViewById(R.id.txtSelectedSong) == txtSelectedSong) {
            txtSelectedSong = null;
            btnRemoveAudio = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnAddAudio:

                prefUtils.putString("key", "audio");

                // The action string is built from the package name, so only receivers registered
                // for that exact action see it; "is_add_audio" marks this broadcast as the add
                // request.
                Intent intent3 = new Intent(getActivity().getPackageName() + ".USER_ACTION");
                intent3.putExtra("tabinsideoperation", 0);
                intent3.putExtra("is_add_audio", true);
                getActivity().sendBroadcast(intent3);
                break;

            case R.id.btnRemoveAudio:

                // Same reset as the missing-file branch in onCreateView; the label and button are
                // updated in place without re-inflating.
                prefUtils.putString("selectedaudiostartposition","00:00");
                prefUtils.putString("selectedaudiopath","");
                prefUtils.putBoolean("isaudioselected",false);
                btnRemoveAudio.setVisibility(View.GONE);
                txtSelectedSong.setText("No Audio Selected");
                break;
        }

    }

    public void findView(View v) {

        txtSelectedSong = v.findViewById(R.id.txtSelectedSong);
        btnAddAudio = v.findViewById(R.id.btnAddAudio);
        btnRemoveAudio = v.findViewById(R.id.btnRemoveAudio);

        btnAddAudio.setOnClickListener(this);
        btnRemoveAudio.setOnClickListener(this);

        ViewGroup root = v.findViewById(R.id.rootLayout);
        setMyFontNormal(root);
    }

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
    public void onPause() {
        // Runs before super.onPause so the preference and the "tabinsideoperation" 1 broadcast go
        // out while getActivity() is still attached.
        prefUtils.putString("key", "audio");

        Intent intent3 = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent3.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent3);
        super.onPause();
    }
}
