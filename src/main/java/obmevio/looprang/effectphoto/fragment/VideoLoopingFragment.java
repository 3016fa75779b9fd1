/*
 * Lets the user pick one of four loop options with radio buttons and stores the choice in
 * preferences as 1 to 4 under "isradioselectedid". onCreateView loads the fonts, finds the views,
 * clears the "isradioselectionchange" flag, restores the stored choice and only then attaches the
 * change listener. Because of that order, restoring the choice does not count as a user change.
 * Each later check sets the flag and stores the new number. onPause stores "loop" under "key" and
 * broadcasts the package-scoped USER_ACTION intent.
 */
package obmevio.looprang.effectphoto.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.utils.PrefUtils;

public class VideoLoopingFragment extends Fragment {

    private static final String TAG = "VideoLoopingFragment";
    private Typeface normalFont,boldFont;
    private int isSelectedRadioID;
    private LinearLayout rootView;
    private TextView txtNoLoopTitle;
    private RadioGroup radiogroup;
    private RadioButton radio1,radio2,radio3,radio4;
    private PrefUtils prefUtils;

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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.loopfragment_video_looping_effect, container, false);
        prefUtils = new PrefUtils(getActivity());
        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");

        findViews(rootView);

        // Cleared each time the view is built, so the flag only shows changes made since this
        // screen last appeared.
        prefUtils.putBoolean("isradioselectionchange",false);

        // Runs before the listener is attached, so checking the stored button here does not fire
        // onCheckedChanged and the flag stays false.
        setRadioSelection();

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Set before the switch, so it becomes true even when checkedId matches none of
                // the four buttons.
                prefUtils.putBoolean("isradioselectionchange",true);

                // checkedId is the RadioButton selected
                switch (checkedId) {
                    case R.id.radio1:
                        Log.e(TAG, "onCheckedChanged: radio1");
                        prefUtils.putInt("isradioselectedid",1);
                        break;
                    case R.id.radio2:
                        Log.e(TAG, "onCheckedChanged: radio2");
                        prefUtils.putInt("isradioselectedid",2);
                        break;
                    case R.id.radio3:
                        Log.e(TAG, "onCheckedChanged: radio3");
                        prefUtils.putInt("isradioselectedid",3);
                        break;
                    case R.id.radio4:
                        Log.e(TAG, "onCheckedChanged: radio4");
                        prefUtils.putInt("isradioselectedid",4);
                        break;
                }
            }
		});




        return rootView;
    }

    private void setRadioSelection() {

        // The default 0, or any value outside 1 to 4, matches no case and leaves the buttons as
        // the layout set them.
        isSelectedRadioID = prefUtils.getInt("isradioselectedid",0);

        switch (isSelectedRadioID) {
            case 1:
                radio1.setChecked(true);
                break;
            case 2:
                radio2.setChecked(true);
                break;
            case 3:
                radio3.setChecked(true);
                break;
            case 4:
                radio4.setChecked(true);
                break;
        }
    }

    /**
     * Also applies the regular font through setMyFontNormal, so normalFont must be created before
     * this runs, as onCreateView does.
     */
    private void findViews(View view) {
        rootView = view.findViewById(0);
        txtNoLoopTitle = view.findViewById(R.id.txtNoLoopTitle);
        radiogroup = view.findViewById(R.id.radiogroup);
        radio1 = view.findViewById(R.id.radio1);
        radio2 = view.findViewById(R.id.radio2);
        radio3 = view.findViewById(R.id.radio3);
        radio4 = view.findViewById(R.id.radio4);

        ViewGroup root = view.findViewById(R.id.rootLayout);
        setMyFontNormal(root);
    }

    @Override
    public void onPause() {
        // Same order as the trimmer screen: store the preference first, then broadcast with
        // tabinsideoperation 1.
        prefUtils.putString("key", "loop");
        Intent intent = new Intent(getActivity().getPackageName()+".USER_ACTION");
        intent.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent);
        super.onPause();
    }


}
