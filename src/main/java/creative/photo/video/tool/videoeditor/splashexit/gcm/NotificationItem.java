package creative.photo.video.tool.videoeditor.splashexit.gcm;

/**
 * One app from a push message, shown as a notification by MyGcmListenerService and
 * NotificationService and queued with Gson under the "GCMList" pref.
 */
public class NotificationItem {
    private String message;
    private String bannerUrl;
    private String iconUrl;
    private String playLink;
    private String appName;
    /** The time to show it, in milliseconds, kept as text. */
    private String milliTime;
    private int notificationId;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPlayLink() {
        return playLink;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMilliTime() {
        return milliTime;
    }

    public void setMilliTime(String milliTime) {
        this.milliTime = milliTime;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
