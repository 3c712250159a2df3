/*
 * Plays a video picked elsewhere and, on save, writes its audio track to an AAC file and opens a
 * share screen on it. onCreate prepares an interstitial ad, then wires the views, reads the input
 * path from the launching Intent and starts playback. A self-reposting Runnable on a main-thread
 * Handler keeps the seek bar and time label in step with playback. ExtractTask does the extraction
 * in the background, registers the file with the media store, then starts ShareActivity and shows
 * the ad if it has loaded.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activityforfunction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

import java.util.Date;

public class ExtractAudioActivity extends AppCompatActivity implements OnClickListener,
		OnSeekBarChangeListener {
	private VideoView videoView;
	private ImageView playButton;
	private TextView durationText;
	/**
	 * Posts and cancels progressUpdater; it must be the same instance for removeCallbacks to find
	 * queued runs.
	 */
	private final Handler handler = new Handler();
	private SeekBar seekBar;
	LinearLayout saveButton;
	private String videoPath;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extract_audio);
		initInterstitialAd(this);
		loadInterstitialAd();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Breaks the 100 ms repost loop so no update runs against destroyed views.
		handler.removeCallbacks(progressUpdater);
		super.onDestroy();
	}

	private void initInterstitialAd(Context context) {
		// Instantiate an InterstitialAd object.
		interstitialAd= new InterstitialAd(this,context.getResources().getString(R.string.fb_inter));
		// Sets the listener to use for this InterstitialAd.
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
			public void onInterstitialDismissed(Ad ad)   {
				// A new ad is requested after each dismissal so one may be ready for the next
				// save.
				loadInterstitialAd();
			}
		});
	}
	/** Called at start of playback to sync seek bar etc. */
	private void startPlayback() {
		videoView.start();
		scheduleProgressUpdate();
	}

	/** Schedules update of seek bar to be run every 100ms. */
	private void scheduleProgressUpdate() {
		handler.postDelayed(progressUpdater, 100);
	}

	private void loadInterstitialAd() {
		if (interstitialAd != null) {
			interstitialAd.loadAd();
		}
	}
	/**
	 * Every 100 ms sets the seek bar to the current position and maximum in milliseconds, e.g.
	 * 3000 of 12000 puts the thumb at a quarter, and reposts itself.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			seekBar.setProgress(videoView.getCurrentPosition());
			seekBar.setMax(videoView.getDuration());
			handler.postDelayed(this, 100);

			durationText.setText("" + EditorUtils.formatDuration((videoView
					.getCurrentPosition())));
		}
	};

	public void initViews() {
		videoView = (VideoView) findViewById(R.id.vvVideoView);
		playButton = (ImageView) findViewById(R.id.btnvideoPlay);
		seekBar = (SeekBar) findViewById(R.id.seekVideo);
		durationText = (TextView) findViewById(R.id.txtDuration);
		saveButton = (LinearLayout) findViewById(R.id.savevideo);

		saveButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		playButton.setOnClickListener(this);

		// Must run before the Uri.parse below, which reads videoPath.
		readVideoPath();

		Uri video = Uri.parse(videoPath);
		videoView.setVideoURI(video);

		playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
		startPlayback();
	}

	public void togglePlayback() {
		if (videoView.isPlaying()) {
			// If playing, pause the Video and change button to 'play'
			videoView.pause();
			playButton.setBackgroundResource(android.R.drawable.ic_media_play);

		} else {
			// If paused, start the Video and change button to 'pause'
			playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
			startPlayback();
		}
	}

	public void readVideoPath() {
		Intent i = getIntent();
		Bundle b = i.getExtras();
		// The activity must be started with a String extra "key" holding the video's path or URI.
		videoPath = b.getString("key");
	}
	public void showAdAfterSave() {
		if (interstitialAd != null) {
			if (interstitialAd.isAdLoaded()) {
				interstitialAd.show();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnvideoPlay:
			togglePlayback();
			break;
		case R.id.savevideo:
			// A new task per click, since an AsyncTask instance may only execute once.
			new ExtractTask().execute();
			break;
		default:
			break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops updates during a drag so the thumb is not pulled back to the playing position.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		// The bar's maximum is the duration in milliseconds, so progress goes straight to seekTo
		// before updates restart.
		videoView.seekTo(seekBar.getProgress());
		scheduleProgressUpdate();
	}

	private class ExtractTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		private String outputPath;

		@Override
		protected void onPreExecute() {
			// The non-cancelable dialog stays up until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(ExtractAudioActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			CharSequence s = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
					new Date());
			String timeString = s.toString();
			// Example: storageRoot + appFolder + "/" + audioFolder + "/Audio_14_05_09_…aac".
			outputPath = EditorUtils.storageRoot + EditorUtils.appFolder + "/"
					+ EditorUtils.audioFolder + "/" + "Audio_" + timeString
					+ ".aac";

			// Runs on the background thread, so a long extraction does not block the UI; the
			// dialog covers the wait.
			VideoProcessor.extractAudio(videoPath, outputPath);
			MediaScannerConnection.scanFile(ExtractAudioActivity.this,
					new String[] { outputPath }, new String[] { "audio/*" },
					null);

			System.out.println("input = " + videoPath);
			System.out.println("output = " + outputPath);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after extraction; the audio path is passed under the
			// "outputvideo" extra, the same key the other screens use for their outputs.
			progressDialog.dismiss();
			Intent i = new Intent(ExtractAudioActivity.this,
					ShareActivity.class);
			i.putExtra("outputvideo", outputPath);
			startActivity(i);
			showAdAfterSave();
		}

	}
}
