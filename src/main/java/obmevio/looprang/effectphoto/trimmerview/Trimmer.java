/*
 * A View that draws a horizontal bar for a clip's length, with two round thumbs that mark a chosen
 * range in milliseconds. setVideoPath reads the length with MediaMetadataRetriever and resets the
 * range, so setMaxRange has to be called first for that first range to respect the limit. toX and
 * toValue convert between milliseconds and pixels, leaving a thumb radius of space at each end. A
 * touch moves one thumb, clamps it against the other thumb and maxRange, tells the listener, then
 * redraws.
 */
package obmevio.looprang.effectphoto.trimmerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

/**
 * A range bar over a clip's length, with two thumbs. Moving a thumb reports the range in
 * milliseconds through OnTrimChangedListener.
 */
public class Trimmer extends View {

    private static final String TAG = "Trimmer";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTrimChangedListener listener;
    /**
     * All values are in milliseconds; duration stays 0 when the clip can't be read, and touches
     * are then ignored.
     */
    private float duration, maxRange, minValue, maxValue;
    /**
     * Chosen only on ACTION_DOWN, so the move and up events of that gesture keep dragging the same
     * thumb.
     */
    private boolean isMinThumb;

    public interface OnTrimChangedListener {
        void onTrimChanged(float minValue, float maxValue);
    }

    public Trimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTrimChangedListener(OnTrimChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The longest range the thumbs may hold, in milliseconds; 0 allows the whole clip.
     */
    public void setMaxRange(float maxRange) {
        this.maxRange = maxRange;
    }

    /**
     * Reads the clip's length and puts the thumbs at its start and at the end of the longest
     * range allowed.
     */
    public void setVideoPath(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A null or non-numeric duration makes parseFloat throw, which the catch below turns
            // into duration 0.
            duration = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Log.e(TAG, "setVideoPath: " + e);
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, "setVideoPath: " + e);
            }
        }
        minValue = 0;
        // With duration 20000 and maxRange 15000 the range starts as 0 to 15000; with maxRange 0
        // it is 0 to 20000.
        maxValue = maxRange > 0 ? Math.min(duration, maxRange) : duration;
        invalidate();
    }

    public float getDuration() {
        return duration;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private float toX(float value) {
        float r = thumbRadius();
        // With width 200 and height 40, r is 10 and 5000 of 20000 maps to 10 + 0.25 * 180 = 55;
        // duration 0 puts every value at r, which avoids dividing by zero.
        return duration > 0 ? r + value / duration * (getWidth() - 2 * r) : r;
    }

    private float toValue(float x) {
        float r = thumbRadius();
        // The inverse of toX: x 55 gives 45 / 180 * 20000 = 5000, and touches outside the bar
        // clamp to 0 or duration.
        return Math.max(0, Math.min(duration, (x - r) / (getWidth() - 2 * r) * duration));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius() / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(duration), y, paint);
        paint.setColor(Color.rgb(255, 87, 34));
        canvas.drawLine(toX(minValue), y, toX(maxValue), y, paint);
        canvas.drawCircle(toX(minValue), y, thumbRadius(), paint);
        canvas.drawCircle(toX(maxValue), y, thumbRadius(), paint);
    }

    /**
     * A touch takes the nearer thumb. The thumbs never cross, and never hold more than maxRange.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0) {
            return false;
        }
        float value = toValue(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Strict less-than, so a touch equally far from both thumbs, including thumbs that sit
            // on the same value, takes the max thumb.
            isMinThumb = Math.abs(value - minValue) < Math.abs(value - maxValue);
        }
        if (isMinThumb) {
            minValue = Math.min(value, maxValue);
            if (maxRange > 0) {
                // With maxValue 18000 and maxRange 10000, a touch at 5000 leaves minValue at 8000:
                // the thumb stops and never drags the other one along.
                minValue = Math.max(minValue, maxValue - maxRange);
            }
        } else {
            maxValue = Math.max(value, minValue);
            if (maxRange > 0) {
                maxValue = Math.min(maxValue, minValue + maxRange);
            }
        }
        if (listener != null) {
            listener.onTrimChanged(minValue, maxValue);
        }
        invalidate();
        return true;
    }
}
