/*
 * Runs the app's launch under Robolectric and saves the splash screen as a PNG. It serves
 * stubs/data/apps.json over HTTP, registers the media provider, grants read access and builds
 * SplashActivity from the package's own launcher intent. It then sends a connectivity broadcast
 * and pumps the main looper until both AppPrefs.splashApps and shareApps have entries. Finally it
 * draws the activity's decor view into a bitmap.
 */
package creative.photo.video.tool.videoeditor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import creative.photo.video.tool.videoeditor.splashexit.activity.SplashActivity;
import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppListServer;
import stubs.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a device would: the launcher intent, read access
 * granted, the stand-in app-list server up, the system's connectivity broadcast. Once the splash
 * lists have loaded, its screen is saved as target/splash.png. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        AppListServer server = new AppListServer(new File("stubs/data/apps.json"));
        // Set before the activity is built, so any request the splash makes from then on goes to
        // this local server.
        AppPrefs.baseUrl = server.start();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is attached and laid out before it is drawn below.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long deadline = System.currentTimeMillis() + 10000;
        // The wait lasts at most 10 s. Running out of time does not fail the test; the screen is
        // saved as it then looks.
        while ((AppPrefs.splashApps.isEmpty() || AppPrefs.shareApps.isEmpty())
                && System.currentTimeMillis() < deadline) {
            // idle() runs the tasks queued on the main thread, and the short sleep gives
            // background work time to finish between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.stop();

        View screen = splash.getWindow().getDecorView();
        // The bitmap has the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/splash.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Splash screen: " + png.getAbsolutePath());
    }
}
