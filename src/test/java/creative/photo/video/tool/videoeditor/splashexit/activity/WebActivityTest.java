/*
 * A Robolectric test opens the privacy-policy web screen from the splash. It fetches the reply
 * through a connectivity broadcast, taps Privacy, then builds WebActivity from the intent the
 * splash started, so the link travels as it does in the app. It then checks the loaded URL, how
 * the WebViewClient routes links, and the home menu item. setUp clears the static privacyLink so
 * the wait below cannot pass on a value left by another test.
 */
package creative.photo.video.tool.videoeditor.splashexit.activity;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;
import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.device();
        AppPrefs.privacyLink = null;
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Privacy on the splash loads the reply's privacy_link; non-http links leave as VIEW intents, one no app takes is let be; home closes. */
    @Test
    public void privacyPolicy() throws Exception {
        TestSupport.startServer(new File("stubs/data/apps.json"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestSupport.idleUntil(() -> AppPrefs.privacyLink != null));
        splash.findViewById(R.id.tvPrivacyPolicy).performClick();
        // The shadow only records the started intent, so the test builds the web activity from it
        // itself.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        WebView view = web.findViewById(R.id.wvPrivacyPolicy);
        assertEquals("https://privacy.example/creative-tools.html", shadowOf(view).getLastLoadedUrl());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // An http link returns false, so the web view loads it in place, and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://privacy.example/more.html"));
        assertNull(shadowOf(web).getNextStartedActivity());
        // Other schemes return true and leave the screen as a VIEW intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:support@example.com"));
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        // With activity checking on, no app resolves the made-up scheme, yet the call must still
        // return true without throwing.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "nosuchapp://page"));

        assertFalse(web.isFinishing());
        // The toolbar's home item must finish the screen.
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());
    }
}
