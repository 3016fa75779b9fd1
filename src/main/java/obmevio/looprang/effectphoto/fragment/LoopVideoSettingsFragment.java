/*
 * Lets the user pick one of four playback orders for the loop video and keeps the choice as an int
 * under the preference "operation". The four tappable layouts route through onClick to
 * applyEffect, which stores the number, redraws the icons with setIcon and broadcasts
 * <package>.USER_ACTION with "key" = "Settings" and "tabinsideoperation" 0. onPause sends the same
 * action with 1. setIcon reads the preference back instead of taking an argument, so the icons
 * show whatever was stored last. onCreateView must create prefUtils and bind the views before
 * setIcon runs.
 */
package obmevio.looprang.effectphoto.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.utils.PrefUtils;

public class LoopVideoSettingsFragment extends Fragment implements View.OnClickListener {


    /**
     * Icon per order as setIcon uses them: imgForward for 1, imgReverse for 2, imgRevFor for 3 and
     * ForRev for 4.
     */
    private ImageView imgForward, imgReverse, imgRevFor,ForRev;

    private LinearLayout rootLayout, loop_btnForward, loop_btnForwardReverse, loop_btnReverse, loop_btnReverseForward;

    private ProgressDialog progressDialog;

    private Typeface normalFont, boldFont;

    private PrefUtils prefUtils;

    /**
     * Copy of the "operation" preference, refreshed at the start of each setIcon; 0 is the default
     * when nothing has been chosen.
     */
    private int isEffectSelected=0;

    /**
     * Gives exactly one icon its selected drawable and the other three their unselected ones, so
     * for 2 only imgReverse is highlighted. Any value outside 1–4, including the default 0,
     * matches no branch and leaves the images as the layout inflated them.
     */
    public void setIcon() {
        isEffectSelected = prefUtils.getInt("operation",0);
        if (isEffectSelected ==1){
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_selected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_unselected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_unselected));
            ForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_unselected));
        }
        else if (isEffectSelected ==2){
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_unselected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_selected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_unselected));
            ForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_unselected));
        }
        else if (isEffectSelected ==3){
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_unselected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_unselected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_selected));
            ForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_unselected));

        }
        else if (isEffectSelected ==4){
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_unselected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_unselected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_unselected));
            ForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_selected));
        }

    }

    @Override
    public void onPause() {
        // Same action and "key" as applyEffect, but "tabinsideoperation" 1 marks a pause rather
        // than a new choice.
        prefUtils.putString("key", "Settings");
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so any state must
     * come from preferences, not constructor arguments.
     */
    public LoopVideoSettingsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.loopfragment_video_reverse_effect, container, false);

        prefUtils = new PrefUtils(getActivity());

        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");

        findViews(rootView);

        // Runs after findViews because it writes into the four image views, and after prefUtils
        // exists because it reads "operation".
        setIcon();

        return rootView;
    }

    private void findViews(View rootView) {

        rootLayout = rootView.findViewById(R.id.rootLayout);

        loop_btnForward = rootView.findViewById(R.id.btnForward);
        imgForward = rootView.findViewById(R.id.imgForward);

        loop_btnReverse = rootView.findViewById(R.id.btnReverse);
        imgReverse = rootView.findViewById(R.id.imgReverse);

        loop_btnReverseForward = rootView.findViewById(R.id.btnReverseForward);
        imgRevFor = rootView.findViewById(R.id.imgRevFor);


        loop_btnForwardReverse = rootView.findViewById(R.id.btnForwardReverse);
        ForRev = rootView.findViewById(R.id.ForRev);

        ViewGroup root = rootView.findViewById(R.id.rootLayout);
        setMyFontNormal(root);

        loop_btnForward.setOnClickListener(this);
        loop_btnReverse.setOnClickListener(this);
        loop_btnReverseForward.setOnClickListener(this);
        loop_btnForwardReverse.setOnClickListener(this);
    }

    /**
     * Recursively gives every TextView leaf, including Buttons, since Button extends TextView, the
     * regular font.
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
    public void onClick(View v) {

        // Maps each clicked layout to an order number: btnForward 1, btnReverse 2,
        // btnReverseForward 3, btnForwardReverse 4.
        switch (v.getId()) {
            case R.id.btnForwardReverse:
                applyEffect(4);
                break;
            case R.id.btnForward:
                prefUtils.putInt("operation",3);
                applyEffect(1);
                break;

            case R.id.btnReverse:
                applyEffect(2);
                break;
            case R.id.btnReverseForward:
                applyEffect(3);
                break;

        }

    }

    /**
     * The preference is written before setIcon because setIcon reads it back; calling them the
     * other way round would highlight the previous choice. The broadcast goes last, so a receiver
     * reading "operation" or "key" sees the new values.
     */
    public void applyEffect(int effect) {
        prefUtils.putInt("operation",effect);
        setIcon();
        prefUtils.putString("key", "Settings");
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent.putExtra("tabinsideoperation", 0);
        getActivity().sendBroadcast(intent);
    }
}
