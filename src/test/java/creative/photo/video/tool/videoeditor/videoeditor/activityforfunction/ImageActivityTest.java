/*
 * Tests the snapshot tool. It opens a 3-second clip, seeks the player to 2000 ms and presses save.
 * The bitmap shown in the dialog must equal the frame MediaMetadataRetriever gives for that time.
 * One JPEG of the clip's size must be written to the image folder, and a toast is expected.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activityforfunction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;
import android.widget.VideoView;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        TestSupport.appInstalled();
    }

    /** The frame at the player's position is shown and saved as Image/Image-*.jpg of the video's size. */
    @Test
    public void savesTheFrameAtThePosition() throws Exception {
        // The clip is 3 seconds long, so the 2000 ms seek lands inside it.
        File clip = TestSupport.makeVideo("clip.mp4", 3);
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class,
                new Intent().putExtra("key", clip.getPath())).setup().get();
        ((VideoView) activity.findViewById(R.id.vvVideoView)).seekTo(2000);
        activity.findViewById(R.id.savevideo).performClick();

        // The snapshot is read from the imgSnapshot view of the most recent dialog.
        ImageView shown = ShadowDialog.getLatestDialog().findViewById(R.id.imgSnapshot);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(clip.getPath());
        // getFrameAtTime takes microseconds, so 2000000 is the same point as the 2000 ms seek.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(retriever.getFrameAtTime(2000000)));
        // The image folder is built from the EditorUtils path fields, the same fields the tool is
        // expected to save under.
        File[] saved = new File(EditorUtils.storageRoot + EditorUtils.appFolder + "/" + EditorUtils.imageFolder)
                .listFiles();
        // Exactly one file must be in that folder after one save.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image's bounds are decoded; no bitmap is made.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        // 320x240 is the clip's own size, so the frame is saved without scaling.
        assertEquals(320, options.outWidth);
        assertEquals(240, options.outHeight);
        assertEquals("Captured Snapshot", ShadowToast.getTextOfLatestToast());
    }
}
