/* Stand-in for the support library's notification helper (obfuscated name aa) and its builder aa.c, handing on to Notification.Builder. Not the real library. */
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

public class aa {

    /** The notification builder. */
    public static class c {
        private final Notification.Builder builder;

        public c(Context context) {
            builder = new Notification.Builder(context);
        }

        public c a(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public c c(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public c a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public c a(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public c b(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public c a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public c a(RemoteViews content) {
            builder.setContent(content);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
