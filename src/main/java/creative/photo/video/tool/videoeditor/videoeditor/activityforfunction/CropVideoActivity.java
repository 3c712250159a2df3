/*
 * Plays a video picked elsewhere under a crop overlay and, on save, crops it to an MP4 and opens a
 * share screen on the result. onCreate prepares an interstitial ad, then wires the views; the
 * input path is read before the overlay is built because the overlay's size comes from a frame of
 * that video. A self-reposting Runnable on a main-thread Handler keeps the seek bar and time label
 * in step with playback. CropTask encodes in the background using a crop rectangle read from
 * static EditorUtils fields, registers the file with the media store, then starts ShareActivity
 * and shows the ad if one is loaded.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activityforfunction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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
import creative.photo.video.tool.videoeditor.videoeditor.widgets.cropper.CropImageView;

import java.io.IOException;
import java.util.Date;

public class CropVideoActivity extends AppCompatActivity implements OnClickListener,
		OnSeekBarChangeListener {
	private VideoView videoView;
	private ImageView playButton;
	private TextView durationText;
	/**
	 * Posts and removes progressUpdater; removal only works on runnables queued on this same
	 * instance.
	 */
	private final Handler handler = new Handler();
	private SeekBar seekBar;
	LinearLayout saveButton;
	private String videoPath;

	private CropImageView cropImageView;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_video);
		initInterstitialAd(this);
		// The ad object is created first because loadInterstitialAd does nothing while the field
		// is null.
		loadInterstitialAd();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending update so the loop stops once the activity is destroyed.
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
				// Requests a fresh ad after each dismissal, since a shown interstitial is not
				// shown again.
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
	 * Every 100 ms copies the position in milliseconds into the seek bar and label, refreshing the
	 * maximum from the duration each time, then reposts itself.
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
		cropImageView = (CropImageView) findViewById(R.id.ivSet);

		// readVideoPath has to come first because createOverlayBitmap opens videoPath.
		readVideoPath();
		cropImageView.setImageBitmap(createOverlayBitmap());

		seekBar.setOnSeekBarChangeListener(this);
		saveButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

		Uri video = Uri.parse(videoPath);
		videoView.setVideoURI(video);

		playButton.setBackgroundResource(android.R.drawable.ic_media_pause);

		startPlayback();

	}

	/**
	 * Builds a transparent bitmap the same size as the video's frames, so the crop view's
	 * coordinates match the video's pixels; e.g. a 1280x720 frame yields a 1280x720 transparent
	 * overlay.
	 */
	public Bitmap createOverlayBitmap() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
		// The frame is taken 1000 microseconds in; only its width and height are used.
		Bitmap frame = retriever.getFrameAtTime(1000);
		// release is declared to throw IOException here, so it is wrapped; a failure is only
		// printed.
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap overlay = BitmapFactory.decodeResource(getResources(),
				R.drawable.transparent);
		// Scaling the drawable to the frame's exact size is what ties overlay coordinates to video
		// pixels.
		overlay = Bitmap.createScaledBitmap(overlay, frame.getWidth(),
				frame.getHeight(), true);
		return overlay;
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
			// The task reads the crop size and offsets from the static EditorUtils fields, so
			// those must hold the chosen rectangle before execute() runs.
			cropImageView.getCroppedImage();
			new CropTask().execute();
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
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		// Progress is in milliseconds, matching seekTo, because the bar's maximum is the duration.
		videoView.seekTo(seekBar.getProgress());
		scheduleProgressUpdate();
	}

	private class CropTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		private String outputPath;

		@Override
		protected void onPreExecute() {
			// A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(CropVideoActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Timestamp with seconds as the finest field; e.g. at 14:05:09 the name starts
			// "Crop_14_05_09_" followed by day, month and year.
			CharSequence s = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
					new Date());
			String timeString = s.toString();
			// The output is always .mp4 with the "Crop_" prefix.
			outputPath = EditorUtils.storageRoot + EditorUtils.appFolder + "/"
					+ "Crop_" + timeString + ".mp4";

			// Width, height and the x and y offsets are passed in that order, followed by the
			// output path.
			VideoProcessor.cropVideo(videoPath, EditorUtils.width,
					EditorUtils.height, EditorUtils.xOffset,
					EditorUtils.yOffset, outputPath);
			// The explicit "video/mp4" type matches the fixed extension above.
			MediaScannerConnection.scanFile(CropVideoActivity.this,
					new String[] { outputPath }, new String[] { "video/mp4" },
					null);

			System.out.println("input = " + videoPath);
			System.out.println("output = " + outputPath);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread once encoding returns; the share screen receives the path
			// under the "outputvideo" extra, and the ad, if loaded, shows over it.
			progressDialog.dismiss();
			Intent i = new Intent(CropVideoActivity.this, ShareActivity.class);
			i.putExtra("outputvideo", outputPath);
			startActivity(i);
			showAdAfterSave();
		}

	}
}
