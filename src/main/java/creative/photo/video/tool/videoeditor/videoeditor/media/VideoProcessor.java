package creative.photo.video.tool.videoeditor.videoeditor.media;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each member runs the ffmpeg binary that EditorUtils.installBinaries installs and returns when it
 * has ended, so the output file is complete by then. Existing outputs are overwritten (-y).
 */
public class VideoProcessor {
    private static final String FFMPEG = "/data/data/creative.photo.video.tool.videoeditor/ffmpeg";

    /** The video's picture with the audio file's sound, as long as the shorter of the two. */
    public static void mixAudio(String videoPath, String audioPath, String outputPath) {
        run("-i", videoPath, "-i", audioPath, "-map", "0:v", "-map", "1:a", "-c:v", "copy", "-c:a", "aac",
                "-shortest", outputPath);
    }

    /** Start and end are whole seconds; re-encoding makes the length exactly end - start. */
    public static void trimVideo(String videoPath, String start, String end, String outputPath) {
        run("-i", videoPath, "-ss", start, "-to", end, outputPath);
    }

    public static void extractAudio(String videoPath, String outputPath) {
        run("-i", videoPath, "-vn", "-c:a", "aac", outputPath);
    }

    /** 10 frames a second at 320 pixels wide keeps the GIF small. */
    public static void convertToGif(String videoPath, String outputPath) {
        run("-i", videoPath, "-vf", "fps=10,scale=320:-1", outputPath);
    }

    public static void muteVideo(String videoPath, String outputPath) {
        run("-i", videoPath, "-an", "-c:v", "copy", outputPath);
    }

    /** For setpts speed filters: the sound is dropped, as it would no longer match the picture. */
    public static void applyFilter(String videoPath, String filter, String outputPath) {
        run("-i", videoPath, "-filter:v", filter, "-an", outputPath);
    }

    /** For filters that keep the timing, e.g. transpose; the sound is copied. */
    public static void applyVideoFilter(String videoPath, String filter, String outputPath) {
        run("-i", videoPath, "-vf", filter, "-c:a", "copy", outputPath);
    }

    /**
     * The values are video pixels, cut to whole numbers. Cropping and encoding in yuv444p keeps odd
     * sizes and offsets exact, where yuv420p would round them down to even.
     */
    public static void cropVideo(String videoPath, float width, float height, float x, float y, String outputPath) {
        run("-i", videoPath, "-vf", "format=yuv444p,crop=" + (int) width + ":" + (int) height + ":" + (int) x + ":"
                + (int) y, "-c:a", "copy", outputPath);
    }

    /** size is "WxH", e.g. "320x240". */
    public static void compressVideo(String videoPath, String size, String outputPath) {
        run("-i", videoPath, "-s", size, outputPath);
    }

    /** One image every `seconds` seconds; the %d in the pattern is numbered from 1. */
    public static void extractImages(String videoPath, String seconds, String outputPattern) {
        run("-i", videoPath, "-vf", "fps=1/" + seconds, outputPattern);
    }

    public static void convertToAvi(String videoPath, String outputPath) {
        run("-i", videoPath, "-c:v", "mpeg4", "-c:a", "libmp3lame", outputPath);
    }

    public static void convertTo3gp(String videoPath, String outputPath) {
        run("-i", videoPath, "-c:v", "mpeg4", "-c:a", "aac", outputPath);
    }

    public static void convertToFlv(String videoPath, String outputPath) {
        run("-i", videoPath, "-c:v", "flv", "-c:a", "aac", outputPath);
    }

    public static void convertToMov(String videoPath, String outputPath) {
        run("-i", videoPath, "-c:v", "libx264", "-c:a", "aac", outputPath);
    }

    public static void convertToWmv(String videoPath, String outputPath) {
        run("-i", videoPath, "-c:v", "wmv2", "-c:a", "wmav2", outputPath);
    }

    public static void convertToMkv(String videoPath, String outputPath) {
        run("-i", videoPath, "-c:v", "libx264", "-c:a", "aac", outputPath);
    }

    /**
     * Runs ffmpeg with the arguments and waits for it. It reads no input (-nostdin), prints only
     * errors, and its output goes to this process's own.
     */
    private static void run(String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList(FFMPEG, "-nostdin", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            try {
                p.waitFor();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        } catch (IOException e) {
            EditorUtils.logException(e);
        }
    }
}
