/*
 * Holds one promoted app's name, store link, icon and banner URLs, and can be passed between
 * components as a Parcelable.
 */
package creative.photo.video.tool.videoeditor.splashexit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable{

	private String appName;
	private String appLink;
	private String iconLink;
	private String bannerLink;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppLink() {
		return appLink;
	}

	public void setAppLink(String appLink) {
		this.appLink = appLink;
	}

	public String getIconLink() {
		return iconLink;
	}

	public void setIconLink(String iconLink) {
		this.iconLink = iconLink;
	}

	public String getBannerLink() {
		return bannerLink;
	}

	public void setBannerLink(String bannerLink) {
		this.bannerLink = bannerLink;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(appLink);
		dest.writeString(iconLink);
		dest.writeString(bannerLink);
	}

	/**
	 * Rebuilds an AppInfo by reading the four strings in the order they were written; newArray
	 * lets the platform create typed arrays.
	 */
	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {

		@Override
		public AppInfo createFromParcel(Parcel source) {
			AppInfo appInfo = new AppInfo();
			appInfo.appName = source.readString();
			appInfo.appLink = source.readString();
			appInfo.iconLink = source.readString();
			appInfo.bannerLink = source.readString();
			return appInfo;
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}

	};
}
