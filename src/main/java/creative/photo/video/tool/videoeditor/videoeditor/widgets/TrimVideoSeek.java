package creative.photo.video.tool.videoeditor.videoeditor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range slider for the trim screen: a bar from 0 to the max value with a left and a right handle
 * (white circles), the chosen range between them in green and the playing position as a red mark.
 * A value v sits at x = padding + v * (width - 2 * padding) / max, where padding is the handle
 * radius (12dp), so 0 is at x = padding and the max value at x = width - padding.
 */
public class TrimVideoSeek extends View {

    public interface SeekBarChangeListener {
        void onRangeChanged(int newMin, int newMax);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private SeekBarChangeListener listener;
    private int maxValue = 100, leftProgress, rightProgress = 100, minDiff;
    private boolean sliceBlocked, playing;
    /** The handle being dragged: 0 none, 1 left, 2 right. */
    private int dragged;
    private int progressFrom;
    private long progressStartTime;

    public TrimVideoSeek(Context context) {
        this(context, null);
    }

    public TrimVideoSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = 12 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /** Sets the left handle and reports the new range, like a drag does. */
    public void setLeftProgress(int progress) {
        leftProgress = progress;
        rangeChanged();
    }

    /** Sets the right handle and reports the new range, like a drag does. */
    public void setRightProgress(int progress) {
        rightProgress = progress;
        rangeChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    /** The least distance, in values, that a drag leaves between the two handles. */
    public void setProgressMinDiff(int minDiff) {
        this.minDiff = minDiff;
    }

    /** While blocked, touches do not move the handles. */
    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
    }

    /** Shows the playing mark advancing with real time from the given value until stopProgress. */
    public void startProgress(int from) {
        progressFrom = from;
        progressStartTime = SystemClock.uptimeMillis();
        playing = true;
        invalidate();
    }

    public void stopProgress() {
        playing = false;
        invalidate();
    }

    private void rangeChanged() {
        if (listener != null) {
            listener.onRangeChanged(leftProgress, rightProgress);
        }
        invalidate();
    }

    private float toX(int value) {
        return padding + (float) value * (getWidth() - 2 * padding) / maxValue;
    }

    private int toValue(float x) {
        return Math.round((x - padding) * maxValue / (getWidth() - 2 * padding));
    }

    /** Wraps the height to the handles when the layout leaves it open. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (3 * padding), heightMeasureSpec));
    }

    /**
     * ACTION_DOWN picks the handle nearer to the touch, ACTION_MOVE moves it to the touched value
     * (kept on the bar and at least the min diff from the other handle), ACTION_UP releases it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - toX(leftProgress));
                dragged = toLeft <= Math.abs(x - toX(rightProgress)) ? 1 : 2;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (sliceBlocked || dragged == 0) {
                    return true;
                }
                int value = toValue(x);
                if (dragged == 1) {
                    leftProgress = Math.max(0, Math.min(value, rightProgress - minDiff));
                } else {
                    rightProgress = Math.min(maxValue, Math.max(value, leftProgress + minDiff));
                }
                rangeChanged();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float bar = padding / 4;
        paint.setColor(0xFF777777);
        canvas.drawRect(padding, y - bar, getWidth() - padding, y + bar, paint);
        paint.setColor(0xFF4CAF50);
        canvas.drawRect(toX(leftProgress), y - 2 * bar, toX(rightProgress), y + 2 * bar, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(toX(leftProgress), y, padding, paint);
        canvas.drawCircle(toX(rightProgress), y, padding, paint);
        if (playing) {
            float x = toX((int) Math.min(maxValue,
                    progressFrom + SystemClock.uptimeMillis() - progressStartTime));
            paint.setColor(0xFFF44336);
            canvas.drawRect(x - bar / 2, y - padding, x + bar / 2, y + padding, paint);
            postInvalidateDelayed(100);
        }
    }
}
