/*
 * Runs each editing tool on a 3-second clip under DCIM and checks its output with
 * TestSupport.probe or a local ffmpeg process. start() opens a tool on the clip, and save() picks
 * an optional radio option, presses save, waits for ShareActivity and returns the "outputvideo"
 * path after matching it against the expected name under Video Editor/. Expected lengths come from
 * the 3-second clip: the speed tools scale it, and the image series counts one frame per second.
 * tearDown calls TestSupport.stopServer after every test. closingAToolStopsItsUpdater checks that
 * no task is still scheduled after each tool is destroyed.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activityforfunction;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;
import creative.photo.video.tool.videoeditor.splashexit.activity.ShareActivity;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editing tools (jobs 8, 10, 12-15, 17-20): each saves through ffmpeg and hands its output to the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Made again by each setUp and passed to every tool under "key".
     */
    private File clip;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        TestSupport.appInstalled();
        // Three seconds long: the 3.0, 0.75, 7.5 and three-frame figures below all follow from
        // this.
        clip = TestSupport.makeVideo("DCIM/clip.mp4", 3);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Nothing picked gives "Select Audio First"; the audio picked from the media store is named and becomes the sound of Mix_*.mp4. */
    @Test
    public void addAudioMixesThePickedSound() throws Exception {
        AddAudioActivity tool = start(AddAudioActivity.class);
        // Save is pressed before any audio is picked and must be refused.
        tool.findViewById(R.id.savevideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select Audio First", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the refused save did not go to the share screen.
        assertNull(shadowOf(tool).getNextStartedActivity());

        File audio = new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3");
        audio.getParentFile().mkdirs();
        // Makes a 2-second, 22050 Hz tone; the audio stream checks below expect those values.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=880:duration=2:sample_rate=22050", audio.getPath());
        tool.findViewById(R.id.btnAddAudio).performClick();
        Intent pick = shadowOf(tool).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Sends the pick result back as the content URI that MediaStoreProvider gives for the
        // tone's path.
        shadowOf(tool).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(MediaStoreProvider.uriOf(audio.getPath())));
        // The label shows the file name taken from the picked media row.
        assertEquals("tone.mp3", ((TextView) tool.findViewById(R.id.audioname)).getText().toString());

        File out = save(tool, 0, "Mix_[0-9_]+\\.mp4");
        // One line per stream, with fields in the requested order: type, sample rate, duration.
        String[] streams = TestSupport.probe(out, "stream=codec_type,sample_rate,duration").split("\n");
        assertTrue(streams[0].startsWith("video,"));
        assertTrue(streams[1].startsWith("audio,22050,"));
        // The sound lasts about 2 s, the tone's length and not the clip's 3 s, so the tone became
        // the audio track.
        assertEquals(2.0, Double.parseDouble(streams[1].split(",")[2]), 0.15);
    }

    /** Audio/Audio_*.aac holds the clip's sound for its whole length. */
    @Test
    public void extractAudioWritesAac() throws Exception {
        File out = save(start(ExtractAudioActivity.class), 0, "Audio/Audio_[0-9_]+\\.aac");
        assertEquals("aac,audio", TestSupport.probe(out, "stream=codec_name,codec_type"));
        // The extracted audio covers the whole 3-second clip, within 0.15 s.
        assertEquals(3.0, duration(out), 0.15);
    }

    /** Gif*.gif of the clip. */
    @Test
    public void gifWritesGif() throws Exception {
        File out = save(start(GifActivity.class), 0, "Gif[0-9_]+\\.gif");
        assertEquals("gif", TestSupport.probe(out, "stream=codec_name"));
    }

    /** Mute_*.mp4 keeps the picture and has no audio stream. */
    @Test
    public void muteDropsTheSound() throws Exception {
        File out = save(start(MuteVideoActivity.class), 0, "Mute_[0-9_]+\\.mp4");
        assertEquals("video", TestSupport.probe(out, "stream=codec_type"));
    }

    /** The 3x choice gives setpts 0.25 (fast) and 2.5 (slow) of the 3 s clip. */
    @Test
    public void speedFollowsThePickedFactor() throws Exception {
        // Fast at 3x uses setpts 0.25, so 3 s becomes 0.75 s.
        File fast = save(start(FastMotionActivity.class), R.id.rb3x, "Fast_[0-9_]+\\.mp4");
        assertEquals(0.75, duration(fast), 0.15);
        // Slow at 3x uses setpts 2.5, so 3 s becomes 7.5 s.
        File slow = save(start(SlowMotionActivity.class), R.id.rb3x, "Slow_[0-9_]+\\.mp4");
        assertEquals(7.5, duration(slow), 0.15);
    }

    /** Empty seconds gives "Enter second.."; 1 s gives one numbered ImageSeries_ frame a second. */
    @Test
    public void imageSeriesWritesOneFrameASecond() throws Exception {
        ImageSeriesActivity tool = start(ImageSeriesActivity.class);
        // Save with the seconds field left empty must be refused.
        tool.findViewById(R.id.savevideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter second..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tool).getNextStartedActivity());

        ((EditText) tool.findViewById(R.id.edtSecond)).setText("1");
        // The returned path is a pattern with a literal %d where the frame number goes.
        File pattern = save(tool, 0, "Image/ImageSeries_%d[0-9_]+\\.jpg");
        for (int i = 1; i <= 3; i++) {
            // Frames are numbered from 1; one a second over 3 s gives frames 1 to 3, each decoded
            // as mjpeg.
            File frame = new File(pattern.getPath().replace("%d", "" + i));
            assertEquals("mjpeg", TestSupport.probe(frame, "stream=codec_name"));
        }
        // Exactly three ImageSeries_ files, so no frame beyond the third was written.
        assertEquals(3, pattern.getParentFile().list((dir, name) -> name.startsWith("ImageSeries_")).length);
    }

    /** The 640 choice gives Compress_*.mp4 at 640x480. */
    @Test
    public void compressScalesToThePickedSize() throws Exception {
        File out = save(start(CompressVideoActivity.class), R.id.rb640, "Compress_[0-9_]+\\.mp4");
        // Width and height must come first in the probe output as 640,480.
        assertTrue(TestSupport.probe(out, "stream=width,height").startsWith("640,480"));
    }

    /**
     * 270 turns the 320x240 clip counter-clockwise and keeps the sound: the top-left corner
     * is then testsrc's white top-right one (a 90 turn would bring its black bottom-left there).
     */
    @Test
    public void rotateTurnsThePickedWay() throws Exception {
        File out = save(start(RotateVideoActivity.class), R.id.rb270, "Rotate_[0-9_]+\\.mp4");
        // A quarter turn swaps 320x240 to 240x320, and the audio stream must still be there.
        assertEquals("video,240,320\naudio", TestSupport.probe(out, "stream=codec_type,width,height"));
        // Takes the first frame's top-left 8x8 block, scales it to one grey byte and reads it
        // unsigned; above 200 means near white.
        assertTrue((ffmpeg("-i", out.getPath(), "-frames:v", "1", "-vf", "crop=8:8:0:0,scale=1:1", "-f", "rawvideo",
                "-pix_fmt", "gray", "-")[0] & 0xff) > 200);
    }

    /** A pick in either group clears the other and gives Vid_* in that container. */
    @Test
    public void convertWritesThePickedContainer() throws Exception {
        ConvertVideoActivity tool = start(ConvertVideoActivity.class);
        // Both saves use the same activity, so the second pick has to clear the first group's
        // choice.
        File mkv = save(tool, R.id.rbmkv, "Vid_[0-9_]+\\.mkv");
        assertFalse(((RadioButton) tool.findViewById(R.id.rbAvi)).isChecked());
        // ffprobe names Matroska "matroska,webm", quoted in the output because of the comma.
        assertEquals("\"matroska,webm\"", TestSupport.probe(mkv, "format=format_name"));
        File flv = save(tool, R.id.rbflv, "Vid_[0-9_]+\\.flv");
        assertFalse(((RadioButton) tool.findViewById(R.id.rbmkv)).isChecked());
        // The second save in the same activity must write an flv container.
        assertEquals("flv", TestSupport.probe(flv, "format=format_name"));
    }

    /** Closing a tool stops its playback updater, which reposts itself every 100 ms. */
    @Test
    public void closingAToolStopsItsUpdater() {
        // All twelve tool activities are checked, including the crop, trim-free snapshot and image
        // series tools.
        for (Class<? extends Activity> tool : Arrays.asList(AddAudioActivity.class, CompressVideoActivity.class,
                ConvertVideoActivity.class, CropVideoActivity.class, ExtractAudioActivity.class, FastMotionActivity.class,
                GifActivity.class, ImageActivity.class, ImageSeriesActivity.class, MuteVideoActivity.class,
                RotateVideoActivity.class, SlowMotionActivity.class)) {
            // Takes the tool through its whole lifecycle, up to destroy.
            Robolectric.buildActivity(tool, new Intent().putExtra("key", clip.getPath())).setup().pause().stop().destroy();
            // One second of looper time is more than enough for an updater that reposts every 100
            // ms to still be queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // ZERO means nothing is left scheduled; the tool's name is the failure message.
            assertEquals(tool.getSimpleName(), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    /**
     * Each tool gets the clip's path under "key", as the list screens pass it.
     */
    private <T extends Activity> T start(Class<T> tool) {
        return Robolectric.buildActivity(tool, new Intent().putExtra("key", clip.getPath())).setup().get();
    }

    /**
     * Clicks the radio button (if not 0) and save, waits for the share screen, and gives its
     * "outputvideo", checked to be the named file under Video Editor/.
     */
    private static File save(Activity tool, int radio, String name) throws Exception {
        // 0 stands for no option, so no radio button is clicked.
        if (radio != 0) {
            tool.findViewById(radio).performClick();
        }
        tool.findViewById(R.id.savevideo).performClick();
        Intent[] share = new Intent[1];
        assertTrue(TestSupport.idleUntil(
                () -> (share[0] = shadowOf(tool).getNextStartedActivity()) != null));
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        String out = share[0].getStringExtra("outputvideo");
        // The folder prefix is quoted so its space and dot match literally, while name stays a
        // regex; the actual path is the failure message.
        assertTrue(out, out.matches(Pattern.quote(EditorUtils.storageRoot + "Video Editor/") + name));
        return new File(out);
    }

    private static double duration(File file) throws Exception {
        // Parses the container duration, in seconds, from probe's text output.
        return Double.parseDouble(TestSupport.probe(file, "format=duration"));
    }

    /** Runs Debian's ffmpeg (quiet, overwriting) and gives what it wrote to stdout. */
    private static byte[] ffmpeg(String... args) throws Exception {
        // Four fixed arguments go before the caller's: the program name, "-v error" and "-y".
        String[] cmd = new String[args.length + 4];
        System.arraycopy(new String[] {"ffmpeg", "-v", "error", "-y"}, 0, cmd, 0, 4);
        System.arraycopy(args, 0, cmd, 4, args.length);
        // stderr goes to the test's own output, and stdout is captured.
        Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // stdout is read to the end before waiting, so a full pipe cannot stall the process.
        byte[] out = process.getInputStream().readAllBytes();
        // Any exit code other than 0 fails the test.
        assertEquals(0, process.waitFor());
        return out;
    }
}
