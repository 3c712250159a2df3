/* Stand-in for the device's media metadata retriever: a Robolectric shadow of
 * MediaMetadataRetriever that reads a file's real duration with Debian's ffprobe and its real frames
 * with ffmpeg. Not the real retriever. */
package stubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {

    private String path;

    /** Takes the path of a plain path or file:// URI. */
    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        path = uri.getPath();
    }

    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
    }

    /** Takes the path an open file descriptor stands for, through Linux's /proc/self/fd. */
    @Implementation
    protected void setDataSource(FileDescriptor fd) {
        int n = ReflectionHelpers.getField(fd, "fd");
        try {
            path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + n)).toString();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** METADATA_KEY_DURATION in ms as text; null for other keys or an unreadable file. */
    @Implementation
    protected String extractMetadata(int keyCode) {
        Long duration = keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? MediaStoreProvider.durationOf(new File(path)) : null;
        return duration == null ? null : String.valueOf(duration);
    }

    /** The first frame (the device's representative frame), as ffmpeg decodes it. */
    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    /** The frame at timeUs as ffmpeg decodes it; null when ffmpeg gives none. */
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        try {
            File png = File.createTempFile("frame", ".png");
            try {
                if (MediaStoreProvider.run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(timeUs / 1e6), "-i", path,
                        "-frames:v", "1", png.getPath()) == null)
                    return null;
                return BitmapFactory.decodeFile(png.getPath());
            } finally {
                png.delete();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
