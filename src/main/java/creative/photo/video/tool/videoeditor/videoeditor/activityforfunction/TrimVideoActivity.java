/*
 * Plays the video from the "key" intent extra and lets the user pick a start and an end with a
 * TrimVideoSeek range bar, then cuts that span. Once the player is prepared, the bar is set to the
 * full duration in ms, and its listener writes both handles into the min and max labels using
 * formatTime. On save, the labels are parsed back as "mm:ss" into whole seconds. TrimExportTask
 * passes those seconds to VideoProcessor.trimVideo, scans the result and opens ShareActivity. A
 * runnable posted on the range bar refreshes the current-time label every second, and an
 * interstitial ad is loaded at start, reloaded after dismissal and shown after an export if ready.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activityforfunction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.splashexit.activity.ShareActivity;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;
import creative.photo.video.tool.videoeditor.videoeditor.media.VideoProcessor;
import creative.photo.video.tool.videoeditor.videoeditor.widgets.TrimVideoSeek;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TrimVideoActivity extends AppCompatActivity  implements View.OnClickListener{

    private VideoView videoView;
    private TrimVideoSeek trimSeekBar;
    private TextView durationText;

    private TextView minDurationText;
    private TextView maxDurationText;
    /**
     * Set in onClick from the label text and read by TrimExportTask. The labels already drop
     * milliseconds, so a handle at 65800 ms shows "01:05" and becomes 65.
     */
    private long startSeconds;
    private long endSeconds;

    private String videoPath;
    private final Handler handler = new Handler();
    private ImageView playButton;

    LinearLayout saveButton;

    private InterstitialAd interstitialAd;

    /**
     * For example, 125000 ms gives "02:05", or "2:05" without leading zeros. Minutes are not capped at 59, so 3725000
     * ms gives "62:05".
     */
    public static String formatTime(int duration, boolean withLeadingZeros) {

        int minutes = duration / 60000;
        duration -= minutes * 60 * 1000;
        int seconds = duration / 1000;
        String text = ((withLeadingZeros && minutes < 10)? "0" : "") + minutes + ":";
        return seconds < 10? text + "0" + seconds : text + seconds;
    }

    private void initInterstitialAd(final Context context) {
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("error ads", " " + error.getErrorMessage());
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

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadInterstitial();
            }
        });

    }

    /**
     * The null check allows a call before initInterstitialAd, though onCreate initializes it
     * first.
     */
    private void loadInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }


    public void initViews() {

        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        trimSeekBar = (TrimVideoSeek) findViewById(R.id.seek_bar);
        durationText = (TextView) findViewById(R.id.txtDuration);
        minDurationText = (TextView) findViewById(R.id.tvminduration);
        maxDurationText = (TextView) findViewById(R.id.tvmaxduration);
        saveButton = (LinearLayout) findViewById(R.id.savevideo);

        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        readVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        // The icon shows pause because playback begins right away; togglePlayPause flips it by
        // checking isPlaying.
        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        videoView.start();
        // Registers the prepared listener and then sets the path again, so a prepare happens with
        // the listener already in place.
        prepareVideo();
    }

    public void prepareVideo() {

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.getMeasuredHeight();
                videoView.getMeasuredWidth();

                // The label refresh starts only once the player is prepared and getCurrentPosition
                // is meaningful.
                trimSeekBar.postDelayed(progressRunnable, 1000);

                // The listener only rewrites the two labels. Save reads the trim range back from
                // that text, so the labels are the sole record of the handle positions.
                trimSeekBar.setSeekBarChangeListener(new TrimVideoSeek.SeekBarChangeListener() {
                    @Override
                    public void onRangeChanged(int newMin, int newMax) {
                        int lengthMS =newMax-newMin;
                        minDurationText.setText(formatTime(newMin, true));
                        maxDurationText.setText(formatTime(newMax, true));
                    }
                });

                // All values are in ms. The minimum gap is a tenth of the length, so a 60000 ms
                // video keeps its handles at least 6000 ms apart.
                trimSeekBar.setMaxValue(mp.getDuration());
                trimSeekBar.setLeftProgress(0);
                trimSeekBar.setRightProgress(mp.getDuration());
                trimSeekBar.setProgressMinDiff(mp.getDuration() / 10);

            }
        });

        videoView.setVideoPath(videoPath);
    }



    public void readVideoPath() {
        videoPath = getIntent().getExtras().getString("key");
    }

    public void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            // Freezes the label at the paused position and stops the bar's playback indicator.
            durationText.setText(formatTime(videoView.getCurrentPosition(), true));
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
            trimSeekBar.postDelayed(progressRunnable, 1000);
            trimSeekBar.setSliceBlocked(false);
            trimSeekBar.stopProgress();
        } else {
            playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            videoView.getCurrentPosition();
            videoView.start();
            // Resuming always seeks to the left handle, so playback restarts at the trim start
            // rather than where it was paused. The bar's indicator starts from the same point.
            videoView.seekTo(trimSeekBar.getLeftProgress());
            trimSeekBar.postDelayed(progressRunnable, 1000);
            trimSeekBar.setSliceBlocked(false);
            trimSeekBar.startProgress(trimSeekBar.getLeftProgress());
        }
    }

    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * Both branches repost with a 1000 ms delay, so once started the refresh keeps running. When
     * paused, it seeks to the current position instead of advancing.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
                if (trimSeekBar != null) {
                    durationText.setText(formatTime(videoView.getCurrentPosition(), true));
                }
                if (videoView.isPlaying()) {
                    trimSeekBar.postDelayed(progressRunnable, 1000);
                } else {

                    videoView.seekTo(videoView.getCurrentPosition());
                    trimSeekBar.postDelayed(progressRunnable, 1000);
                }

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                togglePlayPause();
                break;
            case R.id.savevideo:

                String beforeTime = minDurationText.getText().toString();
                String afterTime = maxDurationText.getText().toString();

                Date mTime = null,mAfterTime = null;
                // Parsing in UTC makes getTime() equal the offset from the epoch, so "01:05" gives
                // 65000 ms and then 65 s. A local zone would shift it by the zone offset. Lenient
                // parsing also accepts minutes above 59, so "62:05" gives 3725 s.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");

                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    mTime = simpleDateFormat.parse(beforeTime);
                    mAfterTime = simpleDateFormat.parse(afterTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The time labels may briefly hold a value that is not "mm:ss"
                if (mTime == null || mAfterTime == null) {
                    break;
                }
                startSeconds = mTime.getTime()/1000;
                endSeconds = mAfterTime.getTime()/1000;

                // The export reads startSeconds and endSeconds, which are written just above on
                // the UI thread before the task starts.
                new TrimExportTask().execute();

                break;

        }
    }

    /**
     * The dialog is shown and dismissed on the UI thread around a background trimVideo call. On
     * completion, the output path is passed to ShareActivity as "outputvideo".
     */
    private class TrimExportTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(TrimVideoActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {
            return exportVideo(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onExportComplete(result);
        }

        protected Void exportVideo(Void... params) {

            // The name has one-second resolution, so two saves within the same second produce the
            // same output file.
            String timestamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            outputPath = EditorUtils.storageRoot + EditorUtils.appFolder + "/" + "Trim_" + timestamp + ".mp4";

            // The start and end are passed as decimal strings of whole seconds, for example "65"
            // and "130".
            VideoProcessor.trimVideo(videoPath, startSeconds+"", endSeconds+"", outputPath);
            MediaScannerConnection
                    .scanFile(TrimVideoActivity.this, new String[]{
                            outputPath
                    }, new String[]{
                            "video/mp4"
                    }, null);

            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);

            return null;
        }

        protected void onExportComplete(Void result) {
            // Runs on the UI thread after the background export has returned.
            progressDialog.dismiss();

            Intent i = new Intent(TrimVideoActivity.this, ShareActivity.class);
            i.putExtra("outputvideo", outputPath);
            startActivity(i);
            // The ad appears only if one has already loaded, and it is shown after ShareActivity
            // has been started.
            showInterstitial();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);
        // The ad is created before loading, because loadInterstitial does nothing while the field
        // is null.
        initInterstitialAd(TrimVideoActivity.this);
        loadInterstitial();

        initViews();
    }
}
