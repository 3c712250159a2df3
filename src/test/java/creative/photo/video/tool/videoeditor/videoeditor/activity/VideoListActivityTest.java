/*
 * Tests the screen that lists the media store's videos and opens an editing tool for the one
 * tapped. setUp adds two clips under Movies, of 2 and 3 seconds. start() launches the screen with
 * a "position" extra, and the tap test expects that position to open ImageActivity with the clip's
 * path under "key". The permission tests deny read access before start, then call
 * onRequestPermissionsResult with request code 5 by hand. After a grant the list is filled; after
 * a refusal the screen asks again only while the rationale flag is true.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.ImageActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    /**
     * These are expected as rows 0 and 1, in that order.
     */
    private File first, second;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        first = TestSupport.makeVideo("Movies/a.mp4", 2);
        second = TestSupport.makeVideo("Movies/b.mp4", 3);
    }

    private VideoListActivity start() {
        // Position 3 picks the tool a tap opens; listsVideosAndOpensTool expects ImageActivity for
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("position", 3);
        // Unlike the saved-video list test, this start() does not idle the looper; the listing
        // test does that itself.
        return Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
    }

    /** The media store's videos are listed with label, size and real duration; a tap opens the position's tool with the path. */
    @Test
    public void listsVideosAndOpensTool() {
        VideoListActivity activity = start();
        ListView list = activity.findViewById(R.id.ListView);
        shadowOf(Looper.getMainLooper()).idle();
        // The loop below relies on a.mp4 being row 0 and b.mp4 row 1.
        assertEquals(2, list.getChildCount());
        File[] files = {first, second};
        String[] times = {"00:02", "00:03"};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(i == 0 ? "a" : "b", ((TextView) row.findViewById(R.id.TextView)).getText().toString());
            assertEquals(times[i], ((TextView) row.findViewById(R.id.txtTime)).getText().toString());
            assertEquals(files[i].length() / 1024 + "KB", ((TextView) row.findViewById(R.id.txtSize)).getText().toString());
        }
        // Taps row 1, which is b.mp4, the 3-second clip.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), opened.getComponent().getClassName());
        // The tool gets the plain file path under "key".
        assertEquals(second.getPath(), opened.getStringExtra("key"));
    }

    /** Without read access it asks, and lists once the user grants it. */
    @Test
    public void asksForReadAccess() {
        // Access is denied before the activity starts, so its first check finds it missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoListActivity activity = start();
        ListView list = activity.findViewById(R.id.ListView);
        // No adapter is set while access is missing.
        assertNull(list.getAdapter());
        // The code 5 read here is the one passed back to onRequestPermissionsResult below.
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The shadow does not deliver the result, so after granting, the test calls the callback
        // itself.
        activity.onRequestPermissionsResult(5, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // After the grant the adapter holds both seeded clips.
        assertEquals(2, list.getAdapter().getCount());
    }

    /** A refusal asks again while the user can still be asked, and stops once not. */
    @Test
    public void refusalAsksAgainOnlyWhileAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoListActivity activity = start();
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The request object is kept so a new request can be told apart by identity.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(read[0], true);
        activity.onRequestPermissionsResult(5, read, denied);
        // A different object means the screen asked again after the first refusal.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(read[0], false);
        activity.onRequestPermissionsResult(5, read, denied);
        // The same object means no new request was made once the rationale flag was false.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
