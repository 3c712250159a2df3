package creative.photo.video.tool.videoeditor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.AppListServer;
import stubs.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the device's part (storage, media store, network) and the stand-in server. */
public final class TestSupport {

    public static AppListServer server;

    /**
     * A fresh device for each test: the media store, read access granted, the app's static lists
     * emptied, and storageRoot on this test's external storage (the host gives each test its own).
     */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditorUtils.storageRoot = Environment.getExternalStorageDirectory() + "/";
        AppPrefs.splashApps = new ArrayList<>();
        AppPrefs.firstGridApps = new ArrayList<>();
        AppPrefs.secondGridApps = new ArrayList<>();
        AppPrefs.exitApps = new ArrayList<>();
        AppPrefs.shareApps = new ArrayList<>();
        AppPrefs.rateShown = false;
        return app;
    }

    /** What the splash leaves on the device: ffmpeg installed from the asset, the app's folders made. */
    public static void appInstalled() throws IOException {
        EditorUtils.installBinaries(new String[]{"ffmpeg"}, RuntimeEnvironment.getApplication().getAssets().open("ffmpeg"));
        EditorUtils.createFolder(EditorUtils.appFolder);
        EditorUtils.createFolder(EditorUtils.appFolder + "/" + EditorUtils.audioFolder);
        EditorUtils.createFolder(EditorUtils.appFolder + "/" + EditorUtils.imageFolder);
    }

    /** Starts the stand-in app-list server on the given data and points AppPrefs.baseUrl at it. */
    public static AppListServer startServer(File data) throws IOException {
        server = new AppListServer(data);
        AppPrefs.baseUrl = server.start();
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The device drops its network. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds or 20 s pass; answers the condition. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        boolean done;
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done;
    }

    /** A 320x240 clip of the given seconds with a sine sound, made by ffmpeg on external storage. */
    public static File makeVideo(String name, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    /** ffprobe's answer for the entries, e.g. "stream=codec_type" or "format=duration", one value a line. */
    public static String probe(File file, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath()).trim();
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(Arrays.asList(command)).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + out);
        }
        return out;
    }

    private TestSupport() {
    }
}
