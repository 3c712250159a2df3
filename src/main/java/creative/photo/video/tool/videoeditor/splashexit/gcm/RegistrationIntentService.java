package creative.photo.video.tool.videoeditor.splashexit.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import creative.photo.video.tool.videoeditor.R;

import java.io.IOException;

public class RegistrationIntentService extends IntentService implements TokenRegistrar.Callback {

	private static final String[] defaultTopics = {"global"};

	public RegistrationIntentService() {
		super("RegIntentService");
	}

	/**
	 * Sends the registration token to the app's server.
	 *
	 * @param token The new token.
	 */
	private void sendTokenToServer(String token) {
		new TokenRegistrar().sendToken(this, token);
	}

	/**
	 * Subscribe to the GCM topics listed in defaultTopics.
	 *
	 * @param token GCM token
	 * @throws IOException if subscribing fails
	 */
	private void subscribeTopics(String token) throws IOException {
		GcmPubSub gcmPubSub = GcmPubSub.getInstance(this);
		for (String topic : defaultTopics) {
			gcmPubSub.subscribe(token, "/topics/"+ topic, null);
		}
	}

	@Override
	public void onRegistrationResult(boolean isReg) {
		stopSelf();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(this);

		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					"GCM", null);

			sendTokenToServer(token);

			// Subscribe to topic channels
			subscribeTopics(token);

			// Remember whether the token was handed over without error.
			sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();

		} catch (Exception e) {
			sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
		}
	}


}
