/*
 * Robolectric tests check the edit menu in two ways. Each of its twelve tiles must start
 * VideoListActivity with its own index as "position". A connectivity broadcast must switch between
 * the native-ad container and the banner. Each test builds the activity fresh with setup().
 */
package creative.photo.video.tool.videoeditor.videoeditor.activity;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditItemActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.device();
    }

    /** Each of the 12 tiles opens the video list with its own "position" 0-11. */
    @Test
    public void tilesOpenVideoList() {
        EditItemActivity menu = Robolectric.buildActivity(EditItemActivity.class).setup().get();
        // The array order is the contract: the tile at index i must send position i, so reordering
        // this array or the activity's mapping fails the test.
        int[] tiles = {R.id.videotoaudiomix, R.id.cutvideo, R.id.videotoaudio, R.id.videotoimage, R.id.videotogif,
                R.id.videomute, R.id.fastmotion, R.id.slowmotion, R.id.cropvideo, R.id.videotoimageseries,
                R.id.videoresize, R.id.videorotate};
        for (int position = 0; position < tiles.length; position++) {
            menu.findViewById(tiles[position]).performClick();
            Intent list = shadowOf(menu).getNextStartedActivity();
            assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
            // A default of -1 makes a missing extra fail, even for position 0.
            assertEquals(position, list.getIntExtra("position", -1));
        }
    }

    /** A connectivity change shows the native-ad area online and the banner offline. */
    @Test
    public void adAreasFollowConnectivity() {
        EditItemActivity menu = Robolectric.buildActivity(EditItemActivity.class).setup().get();
        View nativeAds = menu.findViewById(R.id.native_ad_container);
        View banner = menu.findViewById(R.id.banner);
        // The first broadcast runs with the network as device() left it, which must show the
        // native ads and hide the banner.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, nativeAds.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());

        // Going offline on the same activity and broadcasting again must flip both areas.
        TestSupport.offline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, nativeAds.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
