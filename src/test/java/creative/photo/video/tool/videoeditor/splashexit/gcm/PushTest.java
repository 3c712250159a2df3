/*
 * Robolectric tests cover the push flow in two parts. A token refresh in
 * MyInstanceIDListenerService starts RegistrationIntentService, which posts the token to the test
 * server. A push to MyGcmListenerService carries a JSON list of apps and either posts one
 * notification per app or keeps a queue in the "GCMList" preference and shows one app at a time.
 * NotificationService handles both taps and alarm-driven showings. The tests drive each service by
 * hand with buildService or buildIntentService. setUp resets the static pendingApps list so apps
 * queued by one test never reach the next.
 */
package creative.photo.video.tool.videoeditor.splashexit.gcm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.TestSupport;
import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Two apps with message, banner, icon, play link and name; the tests tell notifications apart
     * by app name.
     */
    private static final String APPS = "[{\"message\":\"Try A\",\"banner_url\":\"a.png\",\"icon_url\":\"a\",\"play_link\":\"market://details?id=a\",\"app_name\":\"App A\"},"
            + "{\"message\":\"Try B\",\"banner_url\":\"b.png\",\"icon_url\":\"b\",\"play_link\":\"market://details?id=b\",\"app_name\":\"App B\"}]";

    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = TestSupport.device();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyGcmListenerService.pendingApps = new ArrayList<>();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private void refreshToken() {
        // create() then startCommand(0, 1) delivers a start as the system would, with flags 0 and
        // start id 1.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
    }

    /** A token refresh starts registration; it posts app_id and the token and sets "token"; a later refresh sends the new token. */
    @Test
    public void registersToken() throws Exception {
        TestSupport.startServer(new File("stubs/data/apps.json"));
        refreshToken();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the intent service's work on the test thread, so the post to the
        // server starts before the wait.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        assertTrue(TestSupport.idleUntil(() -> AppPrefs.getBooleanPref(app, "token")));
        // The server records posted tokens by app id; the one for "14" must equal the token
        // InstanceID returns now.
        assertEquals(InstanceID.getInstance(app).getToken(null, "GCM", null), TestSupport.server.tokens().get("14"));
        // Clearing this preference file before asking again yields the token the second
        // registration must post in place of the first.
        app.getSharedPreferences("instance_id_stand_in", Context.MODE_PRIVATE).edit().clear().commit();
        String fresh = InstanceID.getInstance(app).getToken(null, "GCM", null);
        refreshToken();
        started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        assertTrue(TestSupport.idleUntil(() -> fresh.equals(TestSupport.server.tokens().get("14"))));
    }

    private void deliver(String priority) {
        // The "militime" value of 60000 is the gap in milliseconds the queue test expects between
        // a tap and the next alarm.
        Intent push = new Intent(app, MyGcmListenerService.class).putExtra("from", "sender")
                .putExtra("priority", priority).putExtra("apps", APPS).putExtra("militime", "60000");
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
    }

    /** The system's part of a tap: the notification's service intent run by NotificationService. */
    private Intent tap(Notification notification) {
        // The content intent targets a service, so the shadow's saved intent is run through
        // NotificationService as the system would, and the activity it starts is returned.
        Intent saved = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildIntentService(NotificationService.class, saved).create().handleIntent();
        return shadowOf(app).getNextStartedActivity();
    }

    private String appName(Notification notification) {
        // Inflates the notification's RemoteViews into a throwaway parent to read the app-name
        // text.
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.txtAppName)).getText().toString();
    }

    /** A high-priority push posts one notification per app; each tap opens its play link. */
    @Test
    public void highPriorityShowsEach() {
        deliver("high");
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        // A copy is iterated because each tap removes its notification from the live list.
        for (Notification n : new ArrayList<>(shadowOf(nm).getAllNotifications())) {
            String link = appName(n).equals("App A") ? "market://details?id=a" : "market://details?id=b";
            Intent opened = tap(n);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(link), opened.getData());
        }
        // Every tap must cancel its own notification, leaving none.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /** A normal push queues both and shows the first; its tap opens it, drops it and schedules the next; the alarm shows it. */
    @Test
    public void normalPushQueues() throws Exception {
        deliver("normal");
        // Both apps are queued, but only the first is shown.
        assertEquals(2, new JSONArray(AppPrefs.getPref(app, "GCMList")).length());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification first = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("App A", appName(first));

        // Reading the clock before and after the tap bounds the alarm: it must fire 60000 ms after
        // a moment within that window.
        long before = Calendar.getInstance().getTimeInMillis();
        Intent opened = tap(first);
        long after = Calendar.getInstance().getTimeInMillis();
        assertEquals(Uri.parse("market://details?id=a"), opened.getData());
        JSONArray left = new JSONArray(AppPrefs.getPref(app, "GCMList"));
        assertEquals(1, left.length());
        assertEquals("App B", left.getJSONObject(0).getString("appName"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);

        // Firing the alarm starts NotificationService with "isSend" true; running that intent
        // posts the next queued app.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent show = shadowOf(app).getNextStartedService();
        assertTrue(show.getBooleanExtra("isSend", false));
        Robolectric.buildIntentService(NotificationService.class, show).create().handleIntent();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("App B", appName(shadowOf(nm).getAllNotifications().get(0)));
    }
}
