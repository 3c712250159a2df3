package creative.photo.video.tool.videoeditor.splashexit.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

	private void registerIfNeeded() {
		if (!AppPrefs.getBooleanPref(this, "token")) {
			// Start IntentService to register this application with GCM.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}
	/**
	 * Called when the InstanceID token is updated.
	 */
	@Override
	public void onTokenRefresh() {
		// The server has only the old token, so the new one must be sent.
		AppPrefs.saveBooleanPref(this, "token", false);
		registerIfNeeded();
	}
}
