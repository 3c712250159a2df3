/*
 * Tests the trim tool on a 4-second clip. The player's prepared callback is fired by hand with a
 * MediaPlayer that reports the clip's real length. Drags on the TrimVideoSeek set the range from
 * 1500 to 3500 ms. The labels must keep that range while playing, the export must last 2 s, and a
 * last drag checks that the left handle stops a minimum gap short of the right one.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activityforfunction;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;
import creative.photo.video.tool.videoeditor.splashexit.activity.ShareActivity;
import creative.photo.video.tool.videoeditor.videoeditor.widgets.TrimVideoSeek;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrimVideoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        TestSupport.appInstalled();
    }

    /** The slider range (mm:ss labels, kept while playing or paused) is exported as Trim_*.mp4 of that length; handles keep the min diff. */
    @Test
    public void trimsTheDraggedRange() throws Exception {
        File clip = TestSupport.makeVideo("clip.mp4", 4);
        // The clip's real length in ms, rounded; a 4.0 s clip gives 4000.
        int ms = (int) Math.round(Double.parseDouble(TestSupport.probe(clip, "format=duration")) * 1000);
        TrimVideoActivity activity = Robolectric.buildActivity(TrimVideoActivity.class,
                new Intent().putExtra("key", clip.getPath())).setup().get();
        VideoView video = activity.findViewById(R.id.vvVideoView);
        // The VideoView is never really prepared here, so the callback is fired by hand to give
        // the activity the clip's length.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getDuration() {
                return ms;
            }
        });
        TrimVideoSeek seek = activity.findViewById(R.id.seek_bar);
        TextView min = activity.findViewById(R.id.tvminduration), max = activity.findViewById(R.id.tvmaxduration);
        // The track is taken as the view's width less 12 pixels at each end, so a time t sits at
        // 12 + t*w/ms.
        float w = seek.getWidth() - 24;
        // Moves the left handle from the track's start to 1500 ms.
        drag(seek, 12, 12 + 1500 * w / ms);
        // Moves the right handle from the track's end to 3500 ms.
        drag(seek, 12 + w, 12 + 3500 * w / ms);
        activity.findViewById(R.id.btnvideoPlay).performClick();
        // Plays for 1100 ms of looper time; the labels must still show the chosen range during
        // playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Labels drop fractions of a second: 1500 ms gives "00:01" and 3500 ms gives "00:03".
        assertEquals("00:01", min.getText().toString());
        assertEquals("00:03", max.getText().toString());

        activity.findViewById(R.id.savevideo).performClick();
        Intent[] share = new Intent[1];
        assertTrue(TestSupport.idleUntil(
                () -> (share[0] = shadowOf(activity).peekNextStartedActivity()) != null));
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        File out = new File(share[0].getStringExtra("outputvideo"));
        assertTrue(out.getName().matches("Trim_.*\\.mp4"));
        // The export lasts 3500-1500 = 2000 ms, checked to within 0.1 s.
        assertEquals(2.0, Double.parseDouble(TestSupport.probe(out, "format=duration")), 0.1);

        // Drags the left handle from 1500 ms to the far right end of the view.
        drag(seek, 12 + 1500 * w / ms, seek.getWidth());
        // It stops one tenth of the clip before the right handle: 3500 - 4000/10 = 3100 for a 4000
        // ms clip.
        assertEquals(3500 - ms / 10, seek.getLeftProgress());
        // 3100 ms shows as "00:03".
        assertEquals("00:03", min.getText().toString());
    }

    /**
     * Drags horizontally along the middle of the view, from fromX to toX, in one move.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
