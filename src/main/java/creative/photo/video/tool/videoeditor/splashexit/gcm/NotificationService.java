/*
 * Handles the queued promo notifications on an IntentService worker thread. Three intents reach
 * onHandleIntent. An isSend intent from the alarm receiver reloads the stored queue and reposts
 * its head. A tap on a queued notification (priority 0) opens the head's play link, removes that
 * item, saves the queue and, if items remain, sets an alarm after the next item's militime delay.
 * A tap on a high-priority notification cancels that id and opens the link it carries. The queue
 * is MyGcmListenerService.pendingApps, mirrored in preferences under GCMList.
 */
package creative.photo.video.tool.videoeditor.splashexit.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class NotificationService extends IntentService {
	private AlarmManager alarmManager;
	private MyBroadcastReceiver alarmReceiver;

	public NotificationService() {
		super("NotificationService");
	}

	/**
	 * The same blocking download as in MyGcmListenerService; it returns null on an I/O failure.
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
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			if (intent.getBooleanExtra("isSend", false)) {
				loadQueue();
				// Reposts the head without removing it; an item leaves the queue only when it is
				// tapped.
				if (MyGcmListenerService.pendingApps != null && MyGcmListenerService.pendingApps.size() > 0)
					showNotification(MyGcmListenerService.pendingApps.get(0));
				stopSelf();
			} else {
				// The tap intent built by this class's showNotification carries no extras, so it
				// reads 0 here and takes the queue branch; high-priority taps carry ids starting
				// at 1.
				int notificationId = intent.getIntExtra("priority", 0);
				if (notificationId == 0) {
					// Reloaded first because in a new process the static list starts empty while
					// the stored JSON still holds items.
					loadQueue();
					if (MyGcmListenerService.pendingApps.size() > 0) {
						Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(MyGcmListenerService.pendingApps.get(0).getPlayLink()));
						browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(browser);
						// The head is removed after the browser starts, then the queue is saved so
						// a later reload does not offer it again.
						MyGcmListenerService.pendingApps.remove(0);
						saveQueue();

						// notificationId is 0 here, the id queued notifications are posted under.
						cancelNotification(notificationId);
						if (MyGcmListenerService.pendingApps.size() > 0) {
							// Example: a militime of "60000" sets the alarm for one minute from
							// now. A non-numeric value makes Long.parseLong throw
							// NumberFormatException out of onHandleIntent.
							scheduleAlarm(Long.parseLong(MyGcmListenerService.pendingApps.get(0).getMilliTime()));
							stopSelf();
						} else {
							cancelNotification(0);
							stopSelf();
						}
					} else {
						cancelNotification(0);
						stopSelf();
					}
				} else {
					cancelNotification(notificationId);
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("playlink")));
					browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(browser);
				}
			}
		} else
			stopSelf();
	}

	/**
	 * Replaces the static list with the array stored under GCMList, so items saved by either
	 * service are seen.
	 */
	private void loadQueue() {
		Gson gson = new Gson();
		String json = AppPrefs.getPref(this, "GCMList");
		if (json != null) {
			MyGcmListenerService.pendingApps = new ArrayList<>();
			NotificationItem[] list = gson.fromJson(json, NotificationItem[].class);
			MyGcmListenerService.pendingApps.addAll(new ArrayList(Arrays.asList(list)));
		}

	}

	/**
	 * Writes the list back under the key MyGcmListenerService also uses.
	 */
	private void saveQueue() {
		Gson gson = new Gson();
		String json = gson.toJson(MyGcmListenerService.pendingApps);
		AppPrefs.savePref(this, "GCMList", json);
	}

	/**
	 * Unlike the listener's version, this one posts under id 0 and attaches no extras, so a tap
	 * comes back through the queue branch.
	 */
	private void showNotification(NotificationItem item) {
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
		remoteViews.setImageViewBitmap(R.id.ivAppImage, downloadBitmap(item.getBannerUrl()));
		remoteViews.setTextViewText(R.id.txtAppName, item.getAppName());
		remoteViews.setTextViewText(R.id.txtAppDescription, item.getMessage());

		Intent buttonIntent = new Intent(this, NotificationService.class);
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

		// With id 0 a repost replaces the current queue notification instead of adding another.
		notificationManager.notify(0, notificationBuilder.build());
	}

	public void cancelNotification(int id) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	/**
	 * delayMillis is relative; it is added to the current wall-clock time to set an RTC_WAKEUP
	 * alarm.
	 */
	public void scheduleAlarm(long delayMillis) {
		// Create a new PendingIntent and add it to the AlarmManager
		alarmReceiver = new MyBroadcastReceiver(this);
		Intent intent = new Intent("creative.photo.video.tool.videoeditor.alarm.ACTION");
		// Request code 0 and flags 0 give the same PendingIntent for this action on each call, so
		// setting a new alarm replaces one that is still pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + delayMillis, pendingIntent);
	}
}
