/*
 * Starts NotificationService with isSend set whenever any broadcast arrives, so the stored queue
 * is reloaded and its head notification is posted again.
 */
package creative.photo.video.tool.videoeditor.splashexit.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

	Context context;

	public MyBroadcastReceiver() {
	}

	public MyBroadcastReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent serviceIntent = new Intent(context.getApplicationContext(), NotificationService.class);
		// isSend selects the repost branch of NotificationService.onHandleIntent, ahead of any tap
		// handling.
		serviceIntent.putExtra("isSend", true);

		context.startService(serviceIntent);
	}
}
