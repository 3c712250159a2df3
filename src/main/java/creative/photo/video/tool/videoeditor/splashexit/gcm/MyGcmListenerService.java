/*
 * Turns incoming GCM push messages into notifications that promote other apps. onMessageReceived
 * reads a JSON array from the apps key and builds one NotificationItem per entry. A priority of
 * high shows each item at once under its own increasing id. Any other priority appends the items
 * to the static pendingApps queue, saves it as JSON under GCMList, and shows an item only when it
 * is the first in the queue. NotificationService shares that static queue and its stored copy, and
 * takes over when the user taps a queued notification.
 */
package creative.photo.video.tool.videoeditor.splashexit.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

public class MyGcmListenerService extends GcmListenerService {

	/**
	 * Shared with NotificationService, which replaces this list when it reloads from preferences;
	 * only the stored JSON outlives the process, since a static field does not.
	 */
	public static ArrayList<NotificationItem> pendingApps = new ArrayList<>();
	/**
	 * Next id for high-priority notifications; it starts at 1, apart from the id 0 that queued
	 * notifications use.
	 */
	public static int notificationId = 1;

	/**
	 * Builds a custom-layout notification from the item. The banner is downloaded synchronously,
	 * and a tap fires a one-shot PendingIntent to NotificationService carrying the item's id as
	 * priority and its play link.
	 */
	private void showNotification(NotificationItem item) {
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
		remoteViews.setImageViewBitmap(R.id.ivAppImage, downloadBitmap(item.getBannerUrl()));
		remoteViews.setTextViewText(R.id.txtAppName, item.getAppName());
		remoteViews.setTextViewText(R.id.txtAppDescription, item.getMessage());

		Intent buttonIntent = new Intent(this, NotificationService.class);
		buttonIntent.putExtra("priority", item.getNotificationId());
		buttonIntent.putExtra("playlink", item.getPlayLink());
		// The request code is the notification id, so each high-priority notification gets its own
		// PendingIntent instead of sharing one whose extras are stale; queued items use 0.
		PendingIntent btnPendingIntent = PendingIntent.getService(this, item.getNotificationId(), buttonIntent, PendingIntent.FLAG_ONE_SHOT);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_bell_1)
				.setContentTitle(getString(R.string.app_name))
				.setSound(alarmSound)
				.setContentIntent(btnPendingIntent)
				.setOngoing(false)
				.setAutoCancel(true)
				.setContent(remoteViews);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Posting under an id that is already showing replaces that notification.
		notificationManager.notify(item.getNotificationId(), notificationBuilder.build());
	}

	/**
	 * Blocks until the image is read. It returns null on any IOException, including a malformed
	 * URL, or when the stream cannot be decoded, so the image view may be left empty.
	 */
	public static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
		}
		return bitmap;
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// A message without a priority key is ignored.
		String priority = data.getString("priority");
		if (priority != null) {
			// high: every entry is shown at once and none is queued.
			if (priority.equals("high")) {
				if (data.getString("apps") != null && !data.getString("apps").equals("")) {
					try {
						JSONArray jsonArray = new JSONArray(data.getString("apps"));
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								NotificationItem reference = new NotificationItem();
								reference.setMessage(jsonArray.getJSONObject(i).getString("message"));
								// banner_url is a file name appended to a fixed image base URL;
								// icon_url and play_link are stored as given.
								reference.setBannerUrl("http://vendor-apps.example/app/images/" + jsonArray.getJSONObject(i).getString("banner_url"));
								reference.setIconUrl(jsonArray.getJSONObject(i).getString("icon_url"));
								reference.setPlayLink(jsonArray.getJSONObject(i).getString("play_link"));
								reference.setAppName(jsonArray.getJSONObject(i).getString("app_name"));

								// Post-increment: with the counter at 1 the item gets id 1 and the
								// counter becomes 2.
								reference.setNotificationId(notificationId++);
								showNotification(reference);
							}
						}
					} catch (Exception e) {
						// A malformed entry or a missing key stops the rest of the array; items
						// already shown stay up.
						e.printStackTrace();
					}
				}
			} else {
				if (data.getString("apps") != null && !data.getString("apps").equals("")) {
					try {
						JSONArray jsonArray = new JSONArray(data.getString("apps"));
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								NotificationItem reference = new NotificationItem();

								reference.setMessage(jsonArray.getJSONObject(i).getString("message"));
								reference.setBannerUrl("http://vendor-apps.example/app/images/" + jsonArray.getJSONObject(i).getString("banner_url"));
								reference.setIconUrl(jsonArray.getJSONObject(i).getString("icon_url"));
								reference.setPlayLink(jsonArray.getJSONObject(i).getString("play_link"));
								reference.setAppName(jsonArray.getJSONObject(i).getString("app_name"));
								// Kept as a string; NotificationService later parses it as the
								// delay in milliseconds before the next queued item is shown.
								reference.setMilliTime(data.getString("militime"));

								// Queued items share id 0, so only one queue notification exists
								// and a tap on it reaches NotificationService with priority 0, the
								// queue branch.
								reference.setNotificationId(0);

								pendingApps.add(reference);
								// Saved after each add, so the stored queue matches the list even
								// if a later entry fails.
								saveQueue();

								// Only an item that starts an empty queue is shown now; later ones
								// wait until NotificationService advances the queue.
								if (pendingApps.size() == 1)
									showNotification(reference);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Serializes the whole list with Gson under GCMList, the key NotificationService.loadQueue
	 * reads back.
	 */
	private void saveQueue() {
		Gson gson = new Gson();
		String json = gson.toJson(pendingApps);
		AppPrefs.savePref(this, "GCMList", json);
	}

}
