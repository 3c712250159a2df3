/*
 * Tests the crop tool on a 480x800dp screen by dragging the CropImageView's window with made-up
 * touch events. Screen points come from mapping the 320x240 frame through the view's image matrix.
 * The test checks the offsets and size the activity stores in EditorUtils' static fields, then the
 * size of the exported file. A last drag past the frame checks that the window is kept inside it.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activityforfunction;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;
import creative.photo.video.tool.videoeditor.splashexit.activity.ShareActivity;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;
import creative.photo.video.tool.videoeditor.videoeditor.widgets.cropper.CropImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CropVideoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        TestSupport.appInstalled();
    }

    /** The window dragged by touch is exported as Crop_*.mp4 of its size in video pixels, kept in the frame. */
    @Test
    public void cropsTheDraggedWindow() throws Exception {
        File clip = TestSupport.makeVideo("clip.mp4", 2);
        CropVideoActivity activity = Robolectric.buildActivity(CropVideoActivity.class,
                new Intent().putExtra("key", clip.getPath())).setup().get();
        CropImageView crop = activity.findViewById(R.id.ivSet);
        // The frame is taken as 320x240 video pixels; after mapping it holds the frame's screen
        // rectangle.
        RectF image = new RectF(0, 0, 320, 240);
        crop.getImageMatrix().mapRect(image);
        // The number of screen pixels per video pixel, taken as the same on both axes.
        float scale = image.width() / 320;
        // The two corner drags shrink the window by 60+30 = 90 screen pixels across and 30+45 = 75
        // down; for example, at scale 1.5 and 480 pixels wide, the width is (480-90)/1.5 = 260
        // video pixels.
        float width = (image.width() - 90) / scale, height = (image.height() - 75) / scale;
        // Starts one pixel inside the corner so the touch lands on the corner handle.
        drag(crop, image.left + 1, image.top + 1, 60, 30);
        drag(crop, image.right - 1, image.bottom - 1, -30, -45);
        // A drag from the centre moves the whole window without resizing it: left becomes 60+15 =
        // 75 and top 30+15 = 45, which the offset checks expect.
        drag(crop, image.centerX(), image.centerY(), 15, 15);

        activity.findViewById(R.id.savevideo).performClick();
        // All crop values are checked to within one video pixel.
        assertEquals(75 / scale, EditorUtils.xOffset, 1);
        assertEquals(45 / scale, EditorUtils.yOffset, 1);
        assertEquals(width, EditorUtils.width, 1);
        assertEquals(height, EditorUtils.height, 1);
        Intent[] share = new Intent[1];
        assertTrue(TestSupport.idleUntil(
                () -> (share[0] = shadowOf(activity).peekNextStartedActivity()) != null));
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        File out = new File(share[0].getStringExtra("outputvideo"));
        assertTrue(out.getName().matches("Crop_.*\\.mp4"));
        // The exported stream must match the stored width and height, truncated to ints.
        assertEquals((int) EditorUtils.width + "," + (int) EditorUtils.height,
                TestSupport.probe(out, "stream=width,height"));

        // A drag far past the bottom-right corner pins the window to the frame's edge, so the
        // offsets become 320-width and 240-height and the size stays the same.
        drag(crop, image.centerX(), image.centerY(), 1000, 1000);
        // The checks below rely on this call refreshing the EditorUtils fields without another
        // export.
        crop.getCroppedImage();
        assertEquals(320 - width, EditorUtils.xOffset, 1);
        assertEquals(240 - height, EditorUtils.yOffset, 1);
        assertEquals(width, EditorUtils.width, 1);
    }

    /**
     * Sends down, one move and up, all with the same timestamp; any threshold the view applies
     * must be crossed in that single move.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
