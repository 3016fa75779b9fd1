/*
 * Restores both bars from stored raw progress when the view is created, then keeps preferences in
 * step with the user. While a bar moves, only its labels and its multiplier key are rewritten. The
 * raw progress, the "ischangespeed" flag and a broadcast follow only when the finger lifts. That
 * broadcast goes to <package>.USER_ACTION with "key" = "speed", "tabinsideoperation" 0 and
 * "seekbar" 1 for forward or 2 for reverse. onPause sends the same action with
 * "tabinsideoperation" 1. Each bar's label and its multiplier come from one band table, so they
 * change together.
 */
package obmevio.looprang.effectphoto.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.utils.PrefUtils;

/**
 * Two seek bars set forward and reverse playback speed. Raw progress is stored as "forwardspeed"
 * and "reversespeed", and each band of progress is mapped to a multiplier stored as "fspeed" for
 * the forward bar and "rspeed" for the reverse bar.
 */
public class LoopVideoVideoSpeedFragment extends Fragment implements View.OnClickListener {
    private Typeface normalFont, boldFont;
    private static final String TAG = "LoopVideoVideoSpeedFragment";
    private LinearLayout rootLayout;
    private SeekBar loop_txtForwardSpeedPersantage, loop_txtReverseSpeedPersantage;
    private TextView loop_txtRevPlus, loop_txtForPlus, loop_txtForMinus, loop_txtRevMinus;
    /**
     * Raw progress read from preferences once in onCreateView; the listeners save new progress
     * straight to preferences and leave these fields as they were.
     */
    private int forwardSpeed, reverseSpeed;
    /**
     * Written as false to "ischangespeed" on each view creation; the stop-tracking handlers set
     * that preference to true directly without touching this field.
     */
    private boolean isChangeSpeed;
    private PrefUtils prefUtils;
    private File tempFolder;
    /**
     * TargetApi(21) covers setProgressTintList, which the platform added in API level 21.
     */
    @Override
    @TargetApi(21)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.loopfragment_video_speed_effect, container, false);

        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");
        findViews(rootView);

        // PrefUtils must exist before setForwardSpeedView and setReverseSpeedView run, because
        // they write "fspeed" and "rspeed".
        prefUtils = new PrefUtils(getActivity());

        isChangeSpeed = false;
        prefUtils.putBoolean("ischangespeed", isChangeSpeed);


        // Both default to 0, which lies in no band of setForwardSpeedView or setReverseSpeedView,
        // so on first run the labels keep their inflated text and neither multiplier key is
        // written.
        forwardSpeed = prefUtils.getInt("forwardspeed", 0);
        reverseSpeed = prefUtils.getInt("reversespeed", 0);



        // No listeners are attached yet, so setProgress triggers nothing here. The two explicit
        // calls that follow draw the labels and write "fspeed" and "rspeed".
        loop_txtForwardSpeedPersantage.setProgress(forwardSpeed);
        loop_txtReverseSpeedPersantage.setProgress(reverseSpeed);
        setForwardSpeedView(forwardSpeed);
        setReverseSpeedView(reverseSpeed);

        // Both flags are reset to 0 every time the view is created; nothing in this class reads
        // them back.
        prefUtils.putInt("isreversecheck", 0);
        prefUtils.putInt("isforwardcheck", 0);

        loop_txtForwardSpeedPersantage.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_dark)));

        // onProgressChanged fires for drags and for programmatic setProgress alike, so every step
        // re-runs the band lookup and may rewrite "fspeed"; the raw value is saved only on
        // release.
        loop_txtForwardSpeedPersantage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setForwardSpeedView(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStartTrackingTouch: ");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Preferences are written before the broadcast is sent, so anything reading them
                // in response sees the released position; "seekbar" 1 identifies the forward bar.
                Log.e(TAG, "onStopTrackingTouch: " + seekBar.getProgress());

                prefUtils.putInt("forwardspeed", seekBar.getProgress());
                prefUtils.putBoolean("ischangespeed", true);

                prefUtils.putString("key", "speed");

                Intent intent1 = new Intent(getActivity().getPackageName() + ".USER_ACTION");
                intent1.putExtra("tabinsideoperation", 0);
                intent1.putExtra("seekbar", 1);
                getActivity().sendBroadcast(intent1);

            }
        });

        loop_txtReverseSpeedPersantage.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_dark)));

        // Mirrors the forward listener for "rspeed" and "reversespeed", and tags its broadcast
        // with "seekbar" 2.
        loop_txtReverseSpeedPersantage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setReverseSpeedView(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                Log.e(TAG, "onStartTrackingTouch: ");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStopTrackingTouch: " + seekBar.getProgress());

                prefUtils.putInt("reversespeed", seekBar.getProgress());
                prefUtils.putBoolean("ischangespeed", true);

                prefUtils.putString("key", "speed");

                Intent intent1 = new Intent(getActivity().getPackageName() + ".USER_ACTION");
                intent1.putExtra("tabinsideoperation", 0);
                intent1.putExtra("seekbar", 2);
                getActivity().sendBroadcast(intent1);
            }
        });

        // getFilesDir points at the app's private files directory, which the platform normally
        // creates itself, so mkdirs runs only if it is absent.
        tempFolder = new File(getActivity().getFilesDir().getPath());
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        return rootView;
    }


    private void findViews(View rootView) {
        rootLayout = rootView.findViewById(R.id.rootLayout);
        loop_txtForMinus = rootView.findViewById(R.id.txtForMinus);
        loop_txtForwardSpeedPersantage = rootView.findViewById(R.id.txtForwardSpeedPersantage);
        loop_txtForPlus = rootView.findViewById(R.id.txtForPlus);

        loop_txtRevMinus = rootView.findViewById(R.id.txtRevMinus);
        loop_txtReverseSpeedPersantage = rootView.findViewById(R.id.txtReverseSpeedPersantage);
        loop_txtRevPlus = rootView.findViewById(R.id.txtRevReverse);

        // Looks up the same rootLayout again and applies the regular font to every TextView
        // beneath it, recursing into nested layouts.
        ViewGroup root = rootView.findViewById(R.id.rootLayout);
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

    /**
     * Maps progress to bands of eleven steps, each with a multiplier written to "fspeed": 1–11
     * gives 0.01, 12–22 gives 0.25, 23–33 gives 0.5, 34–44 gives 0.75, 45–55 gives 1.0, 56–66
     * gives 1.5, 67–77 gives 2.0, 78–88 gives 3.0 and the rest up to 100 gives 4.0. Below the
     * middle band only the minus label shows; above it only the plus label does. For example,
     * progress 60 falls in 56–66, so the plus label reads "1", the minus label hides and "fspeed"
     * becomes 1.5. Progress 0 or above 100 reaches no branch and changes nothing.
     */
    public void setForwardSpeedView(int progress) {
        if (progress >= 1 && progress <= 11) {
            loop_txtForMinus.setText("-4");
            loop_txtForPlus.setVisibility(View.GONE);
            loop_txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",0.01f);
        } else if (progress >= 12 && progress <= 22) {
            loop_txtForMinus.setText("-3");
            loop_txtForPlus.setVisibility(View.GONE);
            loop_txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",(float)0.25);
        } else if (progress >= 23 && progress <= 33) {
            loop_txtForMinus.setText("-2");
            loop_txtForPlus.setVisibility(View.GONE);
            loop_txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",(float)0.5);
        } else if (progress >= 34 && progress <= 44) {
            loop_txtForMinus.setText("-1");
            loop_txtForPlus.setVisibility(View.GONE);
            loop_txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",(float)0.75);
        } else if (progress >= 45 && progress <= 55) {
            // The middle band is the only one that shows both labels, each reading "0", with a
            // multiplier of 1.0.
            loop_txtForMinus.setText("0");
            loop_txtForPlus.setText("0");
            loop_txtForMinus.setVisibility(View.VISIBLE);
            loop_txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",(float)1.0);
        } else if (progress >= 56 && progress <= 66) {
            loop_txtForPlus.setText("1");
            loop_txtForMinus.setVisibility(View.GONE);
            loop_txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",(float)1.5);
        } else if (progress >= 67 && progress <= 77) {
            loop_txtForPlus.setText("2");
            loop_txtForMinus.setVisibility(View.GONE);
            loop_txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",(float)2.0);
        } else if (progress >= 78 && progress <= 88) {
            loop_txtForPlus.setText("3");
            loop_txtForMinus.setVisibility(View.GONE);
            loop_txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",(float)3.0);
        } else if (progress >= 88 && progress <= 100) {
            // Top band; only the plus label gets new text, so the minus label keeps its previous
            // text while hidden.
            loop_txtForPlus.setText("4");
            loop_txtForMinus.setVisibility(View.GONE);
            loop_txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",(float)4.0);
        }
    }

    /**
     * Uses the same bands and multipliers as setForwardSpeedView, but drives the reverse labels.
     * It writes "rspeed".
     */
    public void setReverseSpeedView(int progress) {
        if (progress >= 1 && progress <= 11) {
            loop_txtRevMinus.setText("-4");
            loop_txtRevPlus.setVisibility(View.GONE);
            loop_txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed",0.01f);
        } else if (progress >= 12 && progress <= 22) {
            loop_txtRevMinus.setText("-3");
            loop_txtRevPlus.setVisibility(View.GONE);
            loop_txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed",(float)0.25);
        } else if (progress >= 23 && progress <= 33) {
            // Example: progress 30 lands in the 23–33 band, so the minus label reads "-2", the
            // plus label hides and "rspeed" becomes 0.5.
            loop_txtRevMinus.setText("-2");
            loop_txtRevPlus.setVisibility(View.GONE);
            loop_txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed",(float)0.5);
        } else if (progress >= 34 && progress <= 44) {
            loop_txtRevMinus.setText("-1");
            loop_txtRevPlus.setVisibility(View.GONE);
            loop_txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed",(float)0.75);
        } else if (progress >= 45 && progress <= 55) {
            loop_txtRevMinus.setText("0");
            loop_txtRevPlus.setText("0");
            loop_txtRevPlus.setVisibility(View.VISIBLE);
            loop_txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed",(float)1.0);
        } else if (progress >= 56 && progress <= 66) {
            loop_txtRevPlus.setText("1");
            loop_txtRevMinus.setVisibility(View.GONE);
            loop_txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed",(float)1.5);
        } else if (progress >= 67 && progress <= 77) {
            loop_txtRevPlus.setText("2");
            loop_txtRevMinus.setVisibility(View.GONE);
            loop_txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed",(float)2.0);
        } else if (progress >= 78 && progress <= 88) {
            loop_txtRevPlus.setText("3");
            loop_txtRevMinus.setVisibility(View.GONE);
            loop_txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed",(float)3.0);
        } else if (progress >= 88 && progress <= 100) {
            loop_txtRevPlus.setText("4");
            loop_txtRevMinus.setVisibility(View.GONE);
            loop_txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed",(float)4.0);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stores "key" = "speed" and broadcasts "tabinsideoperation" 1 before the superclass
        // pause, while getActivity() is still attached.
        prefUtils.putString("key", "speed");

        Intent intent3 = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent3.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent3);
        super.onPause();
    }
}
