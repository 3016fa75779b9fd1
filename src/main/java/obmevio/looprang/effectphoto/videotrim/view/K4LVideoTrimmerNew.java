/*
 * Inflates the trimming layout and connects its parts. Each Trimmer change seeks the VideoView to
 * the range start and rewrites the info line. Button clicks become OnTrimVideoListener calls, and
 * done reports onTrimStarted and then the range. Call setMaxDuration before setVideoURI, because
 * the Trimmer sets its first range while it reads the path and uses the limit it holds at that
 * moment.
 */
package obmevio.looprang.effectphoto.videotrim.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.concurrent.TimeUnit;

import obmevio.looprang.effectphoto.R;
import obmevio.looprang.effectphoto.trimmerview.Trimmer;
import obmevio.looprang.effectphoto.videotrim.interfaces.OnTrimVideoListener;

/**
 * The trimming screen's view: the clip, a Trimmer over its length, a line with the chosen range
 * and the clip's length, and cancel, skip and done buttons that report to OnTrimVideoListener.
 */
public class K4LVideoTrimmerNew extends FrameLayout implements View.OnClickListener {

    private VideoView mVideoView;
    private Trimmer mTrimmer;
    private TextView mTextInfo;
    private OnTrimVideoListener mOnTrimVideoListener;

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_trimmer, this, true);
        mVideoView = findViewById(R.id.videoLoader);
        mTrimmer = findViewById(R.id.timeLineBar);
        mTextInfo = findViewById(R.id.textInfo);
        findViewById(R.id.btCancel).setOnClickListener(this);
        findViewById(R.id.btSkip).setOnClickListener(this);
        findViewById(R.id.btSave).setOnClickListener(this);
        mTrimmer.setOnTrimChangedListener(new Trimmer.OnTrimChangedListener() {
            @Override
            public void onTrimChanged(float minValue, float maxValue) {
                // The preview shows the frame at the range's start.
                mVideoView.seekTo((int) minValue);
                setInfo();
            }
        });
    }

    /**
     * The longest range the user may keep, in seconds.
     */
    public void setMaxDuration(int maxDuration) {
        // Converts seconds to the Trimmer's milliseconds, so 15 becomes 15000.
        mTrimmer.setMaxRange(TimeUnit.SECONDS.toMillis(maxDuration));
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    public void setVideoURI(Uri videoURI, Context context) {
        mVideoView.setVideoURI(videoURI);
        // The Trimmer reads metadata from the Uri's path component; if that path can't be opened,
        // the duration stays 0 and the bar ignores touches.
        mTrimmer.setVideoPath(videoURI.getPath());
        // Needed here because setVideoPath does not notify the change listener, so the info line
        // would otherwise stay empty until the first drag.
        setInfo();
    }

    public void setVideoInformationVisibility(boolean visible) {
        mTextInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setInfo() {
        mTextInfo.setText(format(mTrimmer.getMinValue()) + " - " + format(mTrimmer.getMaxValue())
                + " of " + format(mTrimmer.getDuration()));
    }

    private static String format(float ms) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds((long) ms);
        // 75500 ms gives 75 s and "01:15"; fractions of a second are dropped, and minutes are not
        // wrapped into hours, so 3725 s shows as "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, every button click is dropped.
        if (mOnTrimVideoListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btCancel:
                mOnTrimVideoListener.cancelAction();
                break;
            case R.id.btSkip:
                mOnTrimVideoListener.skipAction();
                break;
            case R.id.btSave:
                mOnTrimVideoListener.onTrimStarted();
                // The flag is always true for done, and both values are milliseconds taken
                // straight from the Trimmer.
                mOnTrimVideoListener.getPosition(mTrimmer.getMinValue(), mTrimmer.getMaxValue(), true);
                break;
        }
    }
}
