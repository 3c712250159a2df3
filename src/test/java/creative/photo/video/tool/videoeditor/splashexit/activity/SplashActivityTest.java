/*
 * Robolectric tests cover the launcher screen's first run: copying the ffmpeg asset, making the
 * app folders, the read-permission flow and a one-time dialog. They also check the app grids built
 * from a server reply or from stored JSON, the screen's buttons and the back-to-exit flow.
 * launch() starts SplashActivity with the package's launch intent through setup(). Grid tests then
 * send a connectivity broadcast, because the lists are fetched only on that event. tearDown stops
 * any server a test started.
 */
package creative.photo.video.tool.videoeditor.splashexit.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;
import creative.photo.video.tool.videoeditor.splashexit.gcm.RegistrationIntentService;
import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;
import creative.photo.video.tool.videoeditor.videoeditor.activity.EditItemActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activity.MyVideoListActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.device();
        // Both links live in static fields that outlast a test, so they are nulled first; tests
        // that wait for a non-null link could otherwise pass on a leftover value.
        AppPrefs.privacyLink = AppPrefs.acLink = null;
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private SplashActivity launch() {
        // The package manager's launch intent starts the activity the way the launcher would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private void connectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns the first child of the view found by id, which the grid tests count as the row of
     * app cells; either cast throws if that level is not a ViewGroup.
     */
    static ViewGroup row(Activity activity, int grid) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(grid)).getChildAt(0);
    }

    /** The launch installs the ffmpeg asset, executable, and makes the app folders. */
    @Test
    public void launchInstallsFfmpegAndFolders() throws Exception {
        File ffmpeg = new File("/data/data/creative.photo.video.tool.videoeditor/ffmpeg");
        // Deleting the file first makes the checks prove that this launch copies it, rather than
        // finding a copy left by an earlier run.
        ffmpeg.delete();
        launch();
        assertArrayEquals(app.getAssets().open("ffmpeg").readAllBytes(), Files.readAllBytes(ffmpeg.toPath()));
        assertTrue(ffmpeg.canExecute());
        for (String folder : new String[] {"Video Editor", "Video Editor/Audio", "Video Editor/Image"}) {
            assertTrue(folder, new File(Environment.getExternalStorageDirectory(), folder).isDirectory());
        }
    }

    /** Without read access the splash asks for it and makes the folders only once it is granted. */
    @Test
    public void foldersWaitForReadAccess() {
        // Access is denied before launch, so onCreate must request it instead of making the
        // folders.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        File folder = new File(Environment.getExternalStorageDirectory(), "Video Editor");
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(folder.exists());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The shadow does not answer the request by itself. The test grants the permission in the
        // shadow, so a re-check also succeeds, then hands the result to the activity directly.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(folder.isDirectory());
    }

    /** A refusal asks again only while the user can still be asked; an interrupted request (no results) is let be. */
    @Test
    public void refusedReadAccess() {
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        shadowOf(app).denyPermissions(read);
        SplashActivity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Rationale true means the user can still be asked, so a denial must produce a new request
        // object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(read, true);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        assertNotSame(request, again);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(read, false);
        // With rationale false, a second denial and then an empty result, as an interrupted
        // request gives, must both leave the last request unchanged and no folder made.
        splash.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, denied);
        splash.onRequestPermissionsResult(again.requestCode, new String[0], new int[0]);
        assertSame(again, shadowOf(splash).getLastRequestedPermission());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Video Editor").exists());
    }

    /** The auto-start dialog shows on xiaomi only, and its OK sets "isPermission" so it shows once. */
    @Test
    public void autoStartDialogOnXiaomi() {
        // MANUFACTURER is a static field changed by reflection; the finally block restores it so
        // later tests in the same JVM see the real value.
        String maker = Build.MANUFACTURER;
        try {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
            // With the first maker value, no dialog is shown at all.
            launch();
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
            launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.txtOk).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(AppPrefs.getBooleanPref(app, "isPermission"));
            // A third launch after OK must add no dialog, so the total shown stays at one.
            launch();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }

    /** After a connectivity change 8 apps fill 6 + 2 cells, taps open links, the other lists are prefetched, push registration starts; none: the banner. */
    @Test
    public void gridsFromServer() throws Exception {
        // Copying the stub into a temporary folder lets the test rewrite the served file later
        // without touching the shared stub.
        File data = new File(tmp.getRoot(), "apps.json");
        Files.copy(Paths.get("stubs/data/apps.json"), data.toPath());
        TestSupport.startServer(data);
        SplashActivity splash = launch();
        connectivityChange();
        // The second grid and the exit and share lists in AppPrefs fill separately, so the test
        // waits for all three before checking counts.
        assertTrue(TestSupport.idleUntil(() -> row(splash, R.id.rvAppList1).getChildCount() > 0
                && !AppPrefs.exitApps.isEmpty() && !AppPrefs.shareApps.isEmpty()));
        // The stub's splash list holds 8 apps, split 6 into the first grid and 2 into the second;
        // the exit and share lists hold 3 and 2.
        assertEquals(6, row(splash, R.id.rvAppList).getChildCount());
        assertEquals(2, row(splash, R.id.rvAppList1).getChildCount());
        assertEquals(3, AppPrefs.exitApps.size());
        assertEquals(2, AppPrefs.shareApps.size());
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Each tap must start a VIEW intent with the tapped app's market link: the third cell of
        // the first grid and the second cell of the second grid.
        row(splash, R.id.rvAppList).getChildAt(2).performClick();
        Intent tap = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("market://details?id=com.example.photoframes", tap.getDataString());
        row(splash, R.id.rvAppList1).getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.musiccutter", shadowOf(splash).getNextStartedActivity().getDataString());

        // Rewriting the served file so key "14" has an empty splash list means the next
        // connectivity change must hide both list areas and show the banner.
        Files.write(data.toPath(), "{\"14\": {\"splash\": []}}".getBytes());
        connectivityChange();
        assertTrue(TestSupport.idleUntil(() -> splash.findViewById(R.id.llbanner).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, splash.findViewById(R.id.llList1).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.llList2).getVisibility());
    }

    /** Offline, a connectivity change rebuilds the grids from the stored "splash_json". */
    @Test
    public void gridsFromStoredJsonOffline() throws Exception {
        // Builds the stored "splash_json" in the same status/data shape as the reply, taking data
        // from the stub's splash list so the counts match the online test.
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/apps.json"))));
        AppPrefs.savePref(app, "splash_json", new JSONObject().put("status", true)
                .put("data", apps.getJSONObject("14").getJSONArray("splash")).toString());
        TestSupport.offline();
        SplashActivity splash = launch();
        connectivityChange();
        // Offline there is no network wait, so one idle of the main looper is enough before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, row(splash, R.id.rvAppList).getChildCount());
        assertEquals(2, row(splash, R.id.rvAppList1).getChildCount());
        assertEquals(View.GONE, splash.findViewById(R.id.llbanner).getVisibility());
    }

    /** Start, My Creations, Privacy, Rate and More (the reply's ac_link) open their screens. */
    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        TestSupport.startServer(new File("stubs/data/apps.json"));
        SplashActivity splash = launch();
        connectivityChange();
        // More builds its link from acLink, so the test waits for the reply to set it; the first
        // three buttons are checked only by the component they start.
        assertTrue(TestSupport.idleUntil(() -> AppPrefs.acLink != null));
        int[] buttons = {R.id.ivStart, R.id.ivCreation, R.id.tvPrivacyPolicy};
        Class<?>[] screens = {EditItemActivity.class, MyVideoListActivity.class, WebActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            splash.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
        splash.findViewById(R.id.ivRate).performClick();
        Intent rate = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=creative.photo.video.tool.videoeditor", rate.getDataString());
        splash.findViewById(R.id.tvMore).performClick();
        assertEquals("market://search?q=pub:Example%20Tools", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    /** Back opens the exit screen for result 1010; only its RESULT_OK closes the splash. */
    @Test
    public void backGoesThroughExitScreen() {
        SplashActivity splash = launch();
        // Back does not finish directly: it starts ExitActivity for a result with request code
        // 1010.
        splash.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals(1010, exit.requestCode);
        // receiveResult delivers into onActivityResult: a canceled result must leave the splash
        // running, and only OK finishes it.
        shadowOf(splash).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertFalse(splash.isFinishing());
        shadowOf(splash).receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }
}
