package creative.photo.video.tool.videoeditor.videoeditor.widgets.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;

/**
 * An ImageView with a crop window over its image: a white outline with square handles at the
 * corners and a dark shade outside. Dragging inside the window moves it; dragging within the touch
 * radius (24dp) of an edge or a corner moves that edge or those two edges by the drag. The window
 * always stays inside the image's displayed rectangle and is at least the touch radius wide and
 * high. It covers the whole image after each layout that changes the view's frame.
 */
public class CropImageView extends ImageView {

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final Paint paint = new Paint();
    private final float radius;
    /** The crop window in view coordinates. */
    private final RectF window = new RectF();
    /** The edges being dragged (LEFT, TOP, RIGHT, BOTTOM bits), MOVE, or 0. */
    private int dragged;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 24 * getResources().getDisplayMetrics().density;
    }

    /**
     * The image's displayed rectangle in view coordinates: the drawable's bounds through the image
     * matrix, offset by the padding, as ImageView draws it for any scale type.
     */
    private RectF imageRect() {
        RectF rect = new RectF(getDrawable().getBounds());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if ((changed || window.isEmpty()) && getDrawable() != null) {
            window.set(imageRect());
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * ACTION_DOWN near an edge (within the radius, along the window's extent) takes the nearer of
     * left/right and the nearer of top/bottom, so a corner takes two edges; elsewhere inside the
     * window it takes the whole window. ACTION_MOVE moves what was taken by the finger's movement.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = 0;
                float toLeft = Math.abs(x - window.left), toRight = Math.abs(x - window.right);
                float toTop = Math.abs(y - window.top), toBottom = Math.abs(y - window.bottom);
                if (y > window.top - radius && y < window.bottom + radius
                        && Math.min(toLeft, toRight) < radius) {
                    dragged |= toLeft < toRight ? LEFT : RIGHT;
                }
                if (x > window.left - radius && x < window.right + radius
                        && Math.min(toTop, toBottom) < radius) {
                    dragged |= toTop < toBottom ? TOP : BOTTOM;
                }
                if (dragged == 0 && window.contains(x, y)) {
                    dragged = MOVE;
                }
                lastX = x;
                lastY = y;
                return dragged != 0;
            case MotionEvent.ACTION_MOVE:
                RectF image = imageRect();
                float dx = x - lastX, dy = y - lastY;
                if (dragged == MOVE) {
                    window.offset(clamp(dx, image.left - window.left, image.right - window.right),
                            clamp(dy, image.top - window.top, image.bottom - window.bottom));
                }
                if ((dragged & LEFT) != 0) {
                    window.left = clamp(window.left + dx, image.left, window.right - radius);
                }
                if ((dragged & RIGHT) != 0) {
                    window.right = clamp(window.right + dx, window.left + radius, image.right);
                }
                if ((dragged & TOP) != 0) {
                    window.top = clamp(window.top + dy, image.top, window.bottom - radius);
                }
                if ((dragged & BOTTOM) != 0) {
                    window.bottom = clamp(window.bottom + dy, window.top + radius, image.bottom);
                }
                lastX = x;
                lastY = y;
                invalidate();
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
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), window.top, paint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, paint);
        paint.setColor(0xFFFFFFFF);
        float handle = radius / 4;
        for (float cx : new float[] {window.left, window.right}) {
            for (float cy : new float[] {window.top, window.bottom}) {
                canvas.drawRect(cx - handle, cy - handle, cx + handle, cy + handle, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 12);
        canvas.drawRect(window, paint);
    }

    /**
     * Converts the window to the bitmap's pixels, stores them in EditorUtils.width, height,
     * xOffset and yOffset, and returns that part of the bitmap.
     */
    public Bitmap getCroppedImage() {
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        RectF image = imageRect();
        float scaleX = bitmap.getWidth() / image.width();
        float scaleY = bitmap.getHeight() / image.height();
        int x = Math.round((window.left - image.left) * scaleX);
        int y = Math.round((window.top - image.top) * scaleY);
        int w = Math.min(Math.round(window.width() * scaleX), bitmap.getWidth() - x);
        int h = Math.min(Math.round(window.height() * scaleY), bitmap.getHeight() - y);
        EditorUtils.xOffset = x;
        EditorUtils.yOffset = y;
        EditorUtils.width = w;
        EditorUtils.height = h;
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }
}
