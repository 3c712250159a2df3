/*
 * Passes any broadcast it receives to the activity it was built with, telling that activity to
 * reload its content or, on the edit screen, to refresh its ads.
 */
package creative.photo.video.tool.videoeditor.splashexit.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import creative.photo.video.tool.videoeditor.splashexit.activity.ExitActivity;
import creative.photo.video.tool.videoeditor.splashexit.activity.ShareActivity;
import creative.photo.video.tool.videoeditor.splashexit.activity.SplashActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activity.EditItemActivity;

public class RefreshReceiver extends WakefulBroadcastReceiver {

	/**
	 * Null when the no-argument constructor is used; onReceive then matches no branch and does
	 * nothing.
	 */
	Context host;

	public RefreshReceiver() {
	}

	public RefreshReceiver(Context context) {
		host = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The types are checked in order; a host of any other type is ignored.
		if (host instanceof SplashActivity) {
			((SplashActivity) host).loadContent();
		} else if (host instanceof ExitActivity) {
			((ExitActivity) host).loadContent();
		} else if (host instanceof ShareActivity) {
			((ShareActivity) host).loadContent();
		}
		else if (host instanceof EditItemActivity) {
			((EditItemActivity) host).refreshAds();
		}
	}
}
