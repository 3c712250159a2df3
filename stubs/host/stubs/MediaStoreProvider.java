/* Stand-in for the device's media store (authority "media"): lists the video and audio files under
 * Robolectric's external storage, with their lengths from Debian's ffprobe. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media"). Not the real MediaStore. */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video.Media;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MediaStoreProvider extends ContentProvider {

    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "flv", "wmv", "webm");
    private static final List<String> AUDIO = Arrays.asList("mp3", "aac", "m4a", "wav", "ogg");
    private static final Map<String, Long> ids = new HashMap<>();

    /** The content URI of a path (audio or video by its extension); its id is given on first sight and kept. */
    public static synchronized Uri uriOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = ids.size() + 1L;
            ids.put(path, id);
        }
        return ContentUris.withAppendedId(AUDIO.contains(extension(path)) ? Audio.Media.EXTERNAL_CONTENT_URI
                : Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The length of a media file in ms from ffprobe, or null when ffprobe can't read it. */
    public static Long durationOf(File file) {
        try {
            return Math.round(Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", file.getPath()).trim()) * 1000);
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs a command and returns its output, or null when it fails. */
    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return process.waitFor() == 0 ? out : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    private static String extension(String path) {
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase();
    }

    /** content://media/external/{video,audio}/media[/<id>]: _ID, DATA, TITLE, DURATION, SIZE as projected. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        List<String> types = segments.get(1).equals("audio") ? AUDIO : VIDEO;
        String[] columns = projection != null ? projection : new String[] {Media._ID, Media.DATA, Media.TITLE, Media.DURATION, Media.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> files;
        try (Stream<Path> walk = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            files = walk.map(Path::toFile).filter(f -> f.isFile() && types.contains(extension(f.getName())))
                    .sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return cursor;
        }
        for (File file : files) {
            long id = ContentUris.parseId(uriOf(file.getPath()));
            if (segments.size() > 3 && id != Long.parseLong(segments.get(3)))
                continue;
            String name = file.getName();
            cursor.newRow().add(Media._ID, id).add(Media.DATA, file.getPath())
                    .add(Media.TITLE, name.substring(0, name.lastIndexOf('.')))
                    .add(Media.DURATION, Arrays.asList(columns).contains(Media.DURATION) ? durationOf(file) : null)
                    .add(Media.SIZE, file.length());
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
