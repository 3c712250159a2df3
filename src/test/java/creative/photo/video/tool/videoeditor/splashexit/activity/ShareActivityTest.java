/*
 * Robolectric tests drive the share screen, which gets a finished video's path in the
 * "outputvideo" extra. Each test builds the screen through share() or an ActivityController, then
 * clicks views and reads back what the shadows recorded: started intents, dialogs, toasts and the
 * video view's state. setUp gets the Application from TestSupport.device() before each test.
 * tearDown stops the test server, so a server one test starts never reaches the next.
 */
package creative.photo.video.tool.videoeditor.splashexit.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;
import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;
import creative.photo.video.tool.videoeditor.videoeditor.activity.EditItemActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Both New edit and Home must set exactly this flag pair; assertEquals on getFlags() means any
     * extra flag on those intents fails the test.
     */
    private static final int NEW_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.device();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * setup() runs create, start and resume. The path goes in as a plain string, and the banner
     * test passes a path that is never written, so the file need not exist.
     */
    private ShareActivity share(File video) {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("outputvideo", video.getPath());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** Thumbnail, rate prompt once, preview dialog with play/pause and seek, the share targets, New edit and Home. */
    @Test
    public void shareScreen() throws Exception {
        File video = TestSupport.makeVideo("Video Editor/Share.mp4", 2);
        ShareActivity share = share(video);
        ImageView thumbnail = share.findViewById(R.id.ivSaveImage);
        // The thumbnail and the rate prompt arrive asynchronously, so the test idles until both
        // exist rather than checking straight after setup.
        assertTrue(TestSupport.idleUntil(() -> thumbnail.getDrawable() != null && ShadowDialog.getLatestDialog() != null));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.txtRate));
        rate.findViewById(R.id.ivCloseRate).performClick();
        assertFalse(rate.isShowing());

        // Tapping the screen area opens the preview dialog, which must already be playing the same
        // path the screen was given.
        share.findViewById(R.id.rlScreen).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        VideoView player = preview.findViewById(R.id.vvVideoView);
        assertEquals(video.getPath(), shadowOf(player).getVideoURIString());
        assertTrue(player.isPlaying());
        // One button toggles: the first click pauses and the second resumes.
        preview.findViewById(R.id.btnvideoPlay).performClick();
        assertFalse(player.isPlaying());
        preview.findViewById(R.id.btnvideoPlay).performClick();
        assertTrue(player.isPlaying());
        SeekBar seek = preview.findViewById(R.id.seekVideo);
        // Setting progress alone does not seek. The seek happens in onStopTrackingTouch, which the
        // test calls through the shadow's stored listener, so progress 40 must become playback
        // position 40.
        seek.setProgress(40);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(40, player.getCurrentPosition());

        preview.findViewById(R.id.ivMore).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call reads the
        // intent started by the click just before it.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so the file URI is checked on
        // that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
        preview.findViewById(R.id.txtNewEdit).performClick();
        Intent edit = shadowOf(share).getNextStartedActivity();
        assertEquals(EditItemActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(NEW_TASK, edit.getFlags());
        share.findViewById(R.id.txtHome).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(NEW_TASK, home.getFlags());

        // With activity checking on, an intent no app resolves fails to start as it would on a
        // device, which drives each button to its not-installed toast.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        int[] buttons = {R.id.ivWhatsapp, R.id.ivFacebook, R.id.ivInsta};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        String[] names = {"Whatsapp", "Facebook", "Instagram"};
        for (int i = 0; i < buttons.length; i++) {
            preview.findViewById(buttons[i]).performClick();
            assertEquals(names[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
            ComponentName target = new ComponentName(apps[i], apps[i] + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "video/*");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addActivityIfNotPresent(target);
            packages.addIntentFilterForActivity(target, filter);
            preview.findViewById(buttons[i]).performClick();
            send = shadowOf(share).getNextStartedActivity();
            assertEquals(apps[i], send.getPackage());
            assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // Counts the dialogs shown so far; a second share screen for the same video must add none,
        // so the rate prompt shows only once.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ShareActivity again = share(video);
        ImageView thumbnail2 = again.findViewById(R.id.ivSaveImage);
        assertTrue(TestSupport.idleUntil(() -> thumbnail2.getDrawable() != null));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** The preview's updater stops when the dialog closes and when the screen goes. */
    @Test
    public void previewUpdaterStops() {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("outputvideo",
                new File(Environment.getExternalStorageDirectory(), "Video Editor/None.mp4").getPath());
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        ShareActivity share = controller.get();
        // The handler and updater are private fields read by reflection, so renaming either field
        // breaks this test before any assertion runs.
        Handler handler = ReflectionHelpers.getField(share, "handler");
        Runnable updater = ReflectionHelpers.getField(share, "progressUpdater");
        share.findViewById(R.id.rlScreen).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(handler.hasCallbacks(updater));
        preview.findViewById(R.id.ivCancle).performClick();
        assertFalse(preview.isShowing());
        // Idling runs anything the close left queued, so a late repost of the updater would show
        // up before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(handler.hasCallbacks(updater));
        // Reopening the preview leaves the updater queued while the activity is torn down; destroy
        // alone must then remove it, with the dialog still open.
        share.findViewById(R.id.rlScreen).performClick();
        controller.pause().stop().destroy();
        assertFalse(handler.hasCallbacks(updater));
    }

    /** The promoted banner shows for the share list's first app online and from "share_json" offline, hides for none. */
    @Test
    public void promotedBanner() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Video Editor/None.mp4");
        // The served stub decides the banner: tapping it must open the market link of the first
        // app in the stub's share list.
        TestSupport.startServer(new File("stubs/data/apps.json"));
        ShareActivity share = share(video);
        // The screen loads its ad data on a connectivity broadcast, so each phase sends one.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestSupport.idleUntil(() -> share.findViewById(R.id.llBottomAd).isShown()));
        assertTrue(share.findViewById(R.id.llAd).isShown());
        share.findViewById(R.id.ivAd).performClick();
        assertEquals("market://details?id=com.example.slideshow", shadowOf(share).getNextStartedActivity().getDataString());

        TestSupport.stopServer();
        // A fresh device() followed by offline() means the second screen has no server reply and
        // must build its banner from the "share_json" saved during the online phase.
        TestSupport.device();
        TestSupport.offline();
        ShareActivity offline = share(video);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.findViewById(R.id.llAd).isShown());

        // A stored reply with status true but an empty data list must hide both the bottom area
        // and the banner.
        AppPrefs.savePref(app, "share_json", "{\"status\":true,\"data\":[]}");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offline.findViewById(R.id.llBottomAd).isShown());
        assertFalse(offline.findViewById(R.id.llAd).isShown());
    }
}
