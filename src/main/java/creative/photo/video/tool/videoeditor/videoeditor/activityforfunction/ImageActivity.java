/*
 * Plays a video from the intent path and saves a still frame at the current playback position.
 * loadContent wires the views, hides the seconds field, and starts playback, while a
 * self-reposting runnable keeps the seek bar and time label current every 100 ms. Tapping save
 * shows the interstitial if loaded, records the player position, and calls captureSnapshot. That
 * method decodes the frame with MediaMetadataRetriever, previews it in a full-screen dialog, saves
 * it through EditorUtils, and closes the dialog after one second. The ad is loaded in onCreate and
 * reloaded after each dismissal.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activityforfunction;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;

import java.io.IOException;

public class ImageActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    LinearLayout saveButton;

    private VideoView videoView;

    private ImageView playButton;

    private EditText secondsInput;

    /**
     * Null until initInterstitial, hence the null checks in the helpers.
     */
    private InterstitialAd interstitialAd;

    private TextView durationText;

    private SeekBar seekBar;

    private String videoPath;

    /**
     * Playback position in milliseconds, recorded just before each capture and read by
     * captureSnapshot.
     */
    private int capturePositionMs;

    private String secondText;

    /**
     * Main-thread handler driving progress polling; onDestroy clears it.
     */
    private final Handler handler = new Handler();

    /**
     * Copies position and duration in milliseconds onto the seek bar and reposts every 100 ms,
     * continuing while paused until callbacks are removed.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText("" + EditorUtils.formatDuration(videoView.getCurrentPosition()));
        }
    };

    /**
     * Uses the fb_inter string resource as the placement ID; must run before loadInterstitial.
     */
    private void initInterstitial(Context context) {

        interstitialAd = new InterstitialAd(ImageActivity.this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e("error ads", " " + adError.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Requests a new ad once the shown one is dismissed.
                loadInterstitial();
            }


            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
        });
    }

    /**
     * Starts playback and queues the first poll 100 ms later.
     */
    private void startVideo() {
        videoView.start();
        scheduleProgress();
    }

    private void scheduleProgress() {
        handler.postDelayed(progressUpdater, 100);
    }


    private void loadInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Requires the layout to be set first; the path is read before the URI is built, and playback
     * starts immediately.
     */
    public void loadContent() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        saveButton = (LinearLayout) findViewById(R.id.savevideo);
        secondsInput = (EditText) findViewById(R.id.edtSecond);

        seekBar.setOnSeekBarChangeListener(this);
        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        readVideoPath();

        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        startVideo();

        secondsInput.setVisibility(View.GONE);
    }

    /**
     * Flips the icon to the opposite state and restarts polling on resume.
     */
    public void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        } else {
            playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            startVideo();
        }
    }

    public void readVideoPath() {
        // Needs a "key" string in the extras; getExtras() returns null without extras and this
        // throws.
        videoPath = getIntent().getExtras().getString("key");
    }

    /**
     * Reads the frame at capturePositionMs, shows it briefly in a dialog and saves it.
     */
    public void captureSnapshot() {
        Bitmap captureImage = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // Decodes the same path the player uses, parsed as a URI through the application context.
        mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
        // position is in milliseconds, the retriever expects microseconds
        captureImage = mediaMetadataRetriever.getFrameAtTime(this.capturePositionMs * 1000L);
        try {
            // release is wrapped because it declares IOException here; a failure is only logged.
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null frame means nothing could be decoded at that time, so only a toast is shown and
        // nothing is saved.
        if (captureImage == null) {
            Toast.makeText(ImageActivity.this, "Something may be Wrong...", Toast.LENGTH_LONG).show();
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            int height = display.getHeight() - 200;
            int width = display.getWidth() - 100;

            final Dialog dialog = new Dialog(ImageActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_snapshot);
            // Not cancelable by the user, so only the delayed runnable below closes it.
            dialog.setCancelable(false);
            Window dialogWindow = dialog.getWindow();
            // Fills the screen without dimming the activity behind it.
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            ImageView img = (ImageView) dialog.findViewById(R.id.imgSnapshot);
            img.setImageBitmap(captureImage);
            dialog.show();
            String saved = EditorUtils.saveBitmap(captureImage);
            // A null path from saveBitmap is treated as a failed save and picks the error message.
            Toast.makeText(ImageActivity.this, saved != null ? "Captured Snapshot" : "Something may be Wrong...", Toast.LENGTH_LONG).show();

            // Closes the preview one second after it appears, on a new handler bound to the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 1000L);
        }
    }

    public void showInterstitial() {
        // Skips when no ad has loaded.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                togglePlay();
                break;

            case R.id.savevideo:
                // The ad is shown before the capture, so the preview dialog opens while the ad may
                // be on screen.
                showInterstitial();
                secondText = secondsInput.getText().toString();

                // The position is taken on tap, whether the video is playing or paused, and fixes
                // which frame is captured.
                capturePositionMs = videoView.getCurrentPosition();

                captureSnapshot();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // The ad must exist before loading, and the layout must be set before loadContent.
        initInterstitial(ImageActivity.this);
        loadInterstitial();
        loadContent();
    }

    @Override
    protected void onDestroy() {
        // Stops the polling loop when the activity is destroyed.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Suspends polling so the thumb is not overwritten during a drag.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // Seeks to where the thumb was released, then restarts a single polling loop.
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgress();
    }
}
