/* Stand-in for the device's media scanner: a Robolectric shadow of MediaScannerConnection.scanFile
 * that gives each path its content URI from MediaStoreProvider and calls back on the main looper.
 * Not the real scanner. */
package stubs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback) {
        Handler main = new Handler(Looper.getMainLooper());
        for (String path : paths) {
            Uri uri = MediaStoreProvider.uriOf(path);
            if (callback != null)
                main.post(() -> callback.onScanCompleted(path, uri));
        }
    }
}
