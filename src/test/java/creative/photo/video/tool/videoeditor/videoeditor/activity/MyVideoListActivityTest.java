/*
 * Tests the screen that lists saved videos from the "Video Editor" folder under external storage.
 * setUp puts two files there that must never be listed, so every test starts with files the filter
 * has to skip. start() builds the activity and runs the main looper until it is idle, so work the
 * screen posts has finished. Each test then reads the ListView rows, the empty-state views, the
 * intents the screen started or its alert dialogs. Dialogs are answered through answer(), which
 * clicks a button on the latest dialog and resets the shadow so the next lookup can only find a
 * new dialog.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyVideoListActivityTest {

    /**
     * Made again by each setUp; tests add clips to it or, in missingFolderShowsEmptyState, remove
     * it.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        folder = new File(Environment.getExternalStorageDirectory(), "Video Editor");
        folder.mkdirs();
        // tiny.mp4 is 100 bytes, under 1 KB, and notes.txt is 5000 bytes but not .mp4, so each is
        // kept out by a different rule.
        Files.write(new File(folder, "tiny.mp4").toPath(), new byte[100]);
        Files.write(new File(folder, "notes.txt").toPath(), new byte[5000]);
    }

    private MyVideoListActivity start() {
        // setup() takes the activity through create, start, resume and visible before the list is
        // read.
        MyVideoListActivity activity = Robolectric.buildActivity(MyVideoListActivity.class).setup().get();
        // Runs the tasks the activity posted, so rows, visibility and dialogs are settled before
        // the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Casts without checking, so the id must name a TextView in the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Only the .mp4 files over 1 KB are listed, with title, size, real duration and thumbnail; none: the no-video text; a tap plays it. */
    @Test
    public void listsCreationsAndPlays() throws Exception {
        // Only the two seeded files are in the folder here, and neither qualifies, so the empty
        // state must show.
        MyVideoListActivity empty = start();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.novideotext).getVisibility());
        // The list is hidden with INVISIBLE rather than GONE, while the text below uses GONE once
        // videos exist.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.lstfavouriteVideo).getVisibility());

        // The second argument sets the expected time text: 2 gives "00:02" and 3 gives "00:03" in
        // the rows.
        File two = TestSupport.makeVideo("Video Editor/Two.mp4", 2);
        TestSupport.makeVideo("Video Editor/Three.mp4", 3);
        // A new activity is started because the first one built its list before these clips
        // existed.
        MyVideoListActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.novideotext).getVisibility());
        ListView list = activity.findViewById(R.id.lstfavouriteVideo);
        // Two rows: tiny.mp4 and notes.txt are still in the folder and must stay out.
        assertEquals(2, list.getChildCount());
        int rowOfTwo = -1;
        // The test does not rely on row order; each row is matched by its title and the index of
        // "Two" is kept for the tap.
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            boolean isTwo = text(row, R.id.textView1).equals("Two");
            assertEquals(isTwo ? "Two" : "Three", text(row, R.id.textView1));
            assertEquals(isTwo ? "00:02" : "00:03", text(row, R.id.txtTime));
            File file = new File(folder, text(row, R.id.textView1) + ".mp4");
            // The size text is the byte length divided by 1024 with integer division, so a
            // 5000-byte file would show "4KB".
            assertEquals(file.length() / 1024 + "KB", text(row, R.id.txtSize));
            ImageView thumbnail = row.findViewById(R.id.imageView1);
            // Thumbnails appear later than the row text, so the test polls until the ImageView has
            // a drawable.
            assertTrue(TestSupport.idleUntil(() -> thumbnail.getDrawable() != null));
            rowOfTwo = isTwo ? i : rowOfTwo;
        }
        // Both the position and the id are set to the row index of "Two".
        list.performItemClick(list.getChildAt(rowOfTwo), rowOfTwo, rowOfTwo);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The video is handed over as a file URI whose path is exactly the clip's path.
        assertEquals("file", play.getData().getScheme());
        assertEquals(two.getPath(), play.getData().getPath());
    }

    /** With no app folder yet the screen shows its empty state. */
    @Test
    public void missingFolderShowsEmptyState() {
        // The files are removed first because File.delete does not remove a directory that still
        // has entries.
        new File(folder, "tiny.mp4").delete();
        new File(folder, "notes.txt").delete();
        folder.delete();
        MyVideoListActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideotext).getVisibility());
        // Both the empty-state text and its image must show when the folder is missing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideoimg).getVisibility());
    }

    /** The share button scans the file and opens a chooser carrying its scanned URI. */
    @Test
    public void sharesScannedUri() throws Exception {
        File clip = TestSupport.makeVideo("Video Editor/Clip.mp4", 2);
        MyVideoListActivity activity = start();
        ((ListView) activity.findViewById(R.id.lstfavouriteVideo)).getChildAt(0).findViewById(R.id.btnShare).performClick();
        // Lets the work posted by the share button finish before the chooser is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream must be the content URI that MediaStoreProvider gives for this path, not a
        // file URI.
        assertEquals(MediaStoreProvider.uriOf(clip.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Delete by the row button or a long press asks; No keeps the file, Yes removes file and row. */
    @Test
    public void deletesAfterYes() throws Exception {
        // Both clips are 2 seconds long; their order in the list is not assumed, so later checks
        // only ask that one of them is gone.
        File a = TestSupport.makeVideo("Video Editor/A.mp4", 2);
        File b = TestSupport.makeVideo("Video Editor/B.mp4", 2);
        MyVideoListActivity activity = start();
        ListView list = activity.findViewById(R.id.lstfavouriteVideo);
        // This same button is clicked twice, once for each answer.
        View button = list.getChildAt(0).findViewById(R.id.btnDelete);
        button.performClick();
        // Answering No must leave both files and both rows.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.exists() && b.exists());
        assertEquals(2, list.getAdapter().getCount());
        button.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        // Not both files are left; with the count at 1, the test does not check which row was
        // removed.
        assertFalse(a.exists() && b.exists());
        // Whichever clip survived is the one the long-press round must delete.
        File left = a.exists() ? a : b;

        // Lets the list redraw with its one remaining row before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A long press on the row must open the same confirmation as the delete button.
        list.getChildAt(0).performLongClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(left.exists());
        list.getChildAt(0).performLongClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(left.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Fails unless a dialog is showing; the reset after the click stops the next call from finding
     * this dialog again.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Runs the work the button's handler posted before the caller asserts on files or adapter
        // count.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
    }
}
