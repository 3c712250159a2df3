/*
 * Tests ExitActivity's buttons and its app grid under Robolectric. Before each test,
 * TestSupport.device() empties the app's static lists and grants read access. Afterwards, any
 * server the test started is stopped. The grid test runs the activity twice. The first run is
 * online with the server up. The second runs after the server is stopped, the lists are emptied
 * again and the network is dropped, so its items can only come from what the first run stored.
 */
package creative.photo.video.tool.videoeditor.splashexit.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.device();
    }

    @After
    public void tearDown() {
        // stopServer does nothing when no server was started, so this is fine for the button test
        // too.
        TestSupport.stopServer();
    }

    /** Back is ignored, Rate opens the store page, No closes without RESULT_OK, Yes closes with it. */
    @Test
    public void buttons() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.onBackPressed();
        // The activity is not finishing after back, which shows the press is ignored.
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.llRateUs).performClick();
        // getNextStartedActivity takes the intent off the queue. If nothing was started it returns
        // null, and the next line throws.
        Intent rate = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=creative.photo.video.tool.videoeditor", rate.getDataString());
        exit.findViewById(R.id.txtNo).performClick();
        assertTrue(exit.isFinishing());
        // The test only requires that the result is not RESULT_OK; no particular code is expected.
        assertNotEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());

        // A second activity is used because the first one is already finishing.
        ExitActivity yes = Robolectric.buildActivity(ExitActivity.class).setup().get();
        yes.findViewById(R.id.txtYes).performClick();
        assertTrue(yes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
    }

    /** A connectivity change fills the grid from the exit list, a tap opens its link; offline from "exit_json". */
    @Test
    public void gridFromServerOrStoredJson() throws Exception {
        TestSupport.startServer(new File("stubs/data/apps.json"));
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idleUntil waits up to 20 s. Wrapping it in assertTrue makes a timeout fail here rather
        // than as a wrong count.
        assertTrue(TestSupport.idleUntil(() -> SplashActivityTest.row(exit, R.id.rvAppList).getChildCount() > 0));
        assertEquals(3, SplashActivityTest.row(exit, R.id.rvAppList).getChildCount());
        // Child 2 is the third item, whose link is expected to open the photoframes store page.
        SplashActivityTest.row(exit, R.id.rvAppList).getChildAt(2).performClick();
        Intent tap = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("market://details?id=com.example.photoframes", tap.getDataString());

        TestSupport.stopServer();
        TestSupport.device();
        TestSupport.offline();
        ExitActivity offline = Robolectric.buildActivity(ExitActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A single idle is enough here because no network request is made and only the broadcast's
        // queued work has to run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, SplashActivityTest.row(offline, R.id.rvAppList).getChildCount());
    }
}
