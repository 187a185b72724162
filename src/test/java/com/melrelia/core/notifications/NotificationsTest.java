/*
 * Tests, under Robolectric, the alarms that AlarmSet and MainMenu2 schedule and the notifications
 * those alarms post when they fire, as well as push messages handled by GcmMessageHandler.
 * schedule() hands AlarmSet one fixed event, "Christmas" on 2099/01/07. fire() sends the earliest
 * scheduled alarm and counts what the main looper posts. Each settings case saves PrefsNotif
 * before scheduling, so the stored settings match the object given to AlarmSet. The push test goes
 * through the app's broadcast, then the started service, and waits until the wake lock is
 * released.
 */
package com.melrelia.core.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melrelia.core.activities.MainMenu2;
import com.melrelia.core.prefs.PrefsNotif;
import com.melrelia.humor.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private MainApplication app;
    /**
     * Shadow of the system AlarmManager; scheduled alarms can be read from it without any real
     * time passing.
     */
    private ShadowAlarmManager alarms;
    /**
     * Shadow of the NotificationManager; its size() is the count of notifications currently
     * posted.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Fires the next scheduled alarm and checks the count of notifications, letting the main
     * looper run until one arrives: up to 5 s, or 1.5 s when none is expected.
     */
    private void fire(int expected) throws Exception {
        // getNextScheduledAlarm also removes the alarm, so each schedule() followed by fire()
        // consumes exactly the alarm it added.
        alarms.getNextScheduledAlarm().operation.send();
        // Math.max makes the target at least 1, so when none is expected the loop waits the full
        // 1.5 s and a late, unwanted notification is still caught by the assert.
        for (int i = 0; i < (expected > 0 ? 250 : 75) && notifications.size() < Math.max(expected, 1); i++) {
            // idle runs the tasks posted to the main looper, and the sleep gives background work
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, notifications.size());
    }

    private void schedule(String type, PrefsNotif prefs) {
        // AlarmSet takes an Activity, so a plain, fully set-up one is built for each call.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AlarmSet(activity, prefs, type, "2099/01/07", "Christmas", 25, null).setAlarm();
    }

    @Test
    public void mainMenuSchedulesBirthdaysThatPostTheirReminder() throws Exception {
        app.getSharedPreferences(MainApplication.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(MainApplication.APP_PREFERENCES_BIRDHDATE_SAVE, "[{\"name\":\"Ann\",\"date\":\"1990/05/17\"}]").apply();
        // Building MainMenu2 reads the saved birthdays and schedules Ann's reminder.
        Robolectric.buildActivity(MainMenu2.class).setup();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(Calendar.MAY, next.get(Calendar.MONTH));
        assertEquals(17, next.get(Calendar.DAY_OF_MONTH));
        // The reminder falls at 10:00 on the birthday itself, and the 1990 birth year is moved to
        // a date not before now.
        assertEquals(10, next.get(Calendar.HOUR_OF_DAY));
        assertTrue(next.getTimeInMillis() >= System.currentTimeMillis());

        fire(1);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Ann's birthday is coming", posted.extras.getString(Notification.EXTRA_TITLE));
        // the broadcast stayed open until the picture's fetch ended
        BroadcastReceiver receiver = shadowOf(app).getRegisteredReceivers().stream().map(ShadowApplication.Wrapper::getBroadcastReceiver)
                .filter(r -> r instanceof AlarmReceiver).findFirst().get();
        // wentAsync shows the receiver called goAsync, and the finished future shows it later
        // called finish on that pending result.
        assertTrue(shadowOf(receiver).wentAsync());
        assertTrue(((ShadowBroadcastPendingResult) Shadow.extract(shadowOf(receiver).getOriginalPendingResult())).getFuture().isDone());

        // a changed date replaces the reminder, extras and all
        app.getSharedPreferences(MainApplication.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(MainApplication.APP_PREFERENCES_BIRDHDATE_SAVE, "[{\"name\":\"Ann\",\"date\":\"1990/06/20\"}]").apply();
        Robolectric.buildActivity(MainMenu2.class).setup();
        // Only the reminder built from the new list is left, and its intent carries the new date.
        assertEquals("1990/06/20", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("date"));
    }

    @Test
    public void birthdaysPostNothingWhenSwitchedOffOrNotPermitted() throws Exception {
        PrefsNotif prefs = new PrefsNotif(app);
        prefs.notifBirthday = false;
        prefs.savePrefs();
        schedule("Birthday", prefs);
        // With birthday reminders turned off, the alarm still fires but nothing is posted.
        fire(0);

        prefs.notifBirthday = true;
        // Reminders are on again, but a permNotif of 0 still blocks posting.
        prefs.permNotif = 0;
        prefs.savePrefs();
        schedule("Birthday", prefs);
        fire(0);
    }

    @Test
    public void holidaysNeedTheirTypeLanguageAndAllNotifications() throws Exception {
        PrefsNotif prefs = new PrefsNotif(app);
        prefs.notifLang.get(0).setIson(false);      // ru
        prefs.savePrefs();
        // "tru" is the event type these holiday checks use; nothing may be posted while its
        // language is switched off.
        schedule("tru", prefs);
        fire(0);

        prefs.notifLang.get(0).setIson(true);
        // The language is on again, but notifAll set to false still blocks posting.
        prefs.notifAll = false;
        prefs.savePrefs();
        schedule("tru", prefs);
        fire(0);

        prefs.notifAll = true;
        prefs.savePrefs();
        schedule("tru", prefs);
        // Once type, language and notifAll are all on, one notification is posted, titled with the
        // event name given to AlarmSet.
        fire(1);
        assertEquals("Christmas is coming", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void testAlarmFiresInTenSecondsAsTen() {
        long now = System.currentTimeMillis();
        schedule("Test", new PrefsNotif(app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The "Test" type is scheduled 10000 ms ahead; a 1000 ms tolerance absorbs the time
        // between now and setAlarm.
        assertEquals(now + 10000, alarm.getTriggerAtMs(), 1000);
        assertEquals("ten", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void pushReachesTheHandlerWhichPostsTheLocalizedMessage() throws Exception {
        Locale locale = Locale.getDefault();
        // With the default locale set to ru, the handler is expected to show message_ru instead of
        // message; the finally block restores the locale for later tests.
        Locale.setDefault(new Locale("ru"));
        try {
            // The intent has no message_type extra, so GoogleCloudMessaging reads it as a plain
            // message.
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("message", "Hello").putExtra("title", "News").putExtra("message_ru", "Привет"));
            handle();
            Notification posted = notifications.getAllNotifications().get(0);
            assertEquals("Привет", posted.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("News", posted.extras.getString(Notification.EXTRA_TITLE));
            // The handler must release its wake lock once it has posted.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

            // Clearing the posted notifications lets the next check count from 0.
            app.getSystemService(NotificationManager.class).cancelAll();
            // An empty message must post nothing.
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", ""));
            handle();
            assertEquals(0, notifications.size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Runs the service that the receiver started until it has released its wake lock. */
    private void handle() throws Exception {
        // Idling delivers the broadcast, so the receiver starts the service before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService pops the intent, so each handle() call consumes the service that
        // one broadcast started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), started.getComponent().getClassName());
        // The service is built from the started intent itself, so it sees the broadcast's extras;
        // startCommand uses flags 0 and start id 1.
        Robolectric.buildService(GcmMessageHandler.class, started).create().startCommand(0, 1);
        // Polls for up to 5 s (250 × 20 ms), stopping as soon as the handler releases its wake
        // lock.
        for (int i = 0; i < 250 && ShadowPowerManager.getLatestWakeLock().isHeld(); i++) {
            Thread.sleep(20);
        }
    }
}
