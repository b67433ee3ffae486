/*
 * Robolectric tests of the two notifications: the reminder alarm scheduled at start, and the
 * notification that SilentPushReceiver posts. The reminder's posting hours are probed by moving
 * the default time zone with localHour and sending the alarm's PendingIntent by hand. localHour
 * and targetOf are static so that LanguageTest can use them too. Each test restores the default
 * zone in tearDown.
 */
package com.lanbebex.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lanbebex.batterysaver.activity.MainActivity;
import com.lanbebex.batterysaver.activity.SplashScreenActivity;
import com.lanbebex.batterysaver.broadcast.NotificationBroadcast;
import com.lanbebex.batterysaver.broadcast.SilentPushReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity main;
    /**
     * This is taken once per test from that test's activity; notifications are looked up by id 1.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        AppDriver.clearStorage();
        main = AppDriver.start();
        notifications = shadowOf(main.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Puts the local clock at half past the given hour, whatever the time of day, by the time zone. */
    static void localHour(int hour) {
        OffsetDateTime utc = Instant.now().atOffset(ZoneOffset.UTC);
        // The offset in minutes moves the local time to hh:30 and is kept within -720..719. For
        // example, at UTC 14:10 with hour 9: 570 - 850 + 720 = 440, floorMod gives 440, and 440 -
        // 720 = -280, giving GMT-04:40 and a local time of 09:30.
        int offset = Math.floorMod(hour * 60 + 30 - utc.getHour() * 60 - utc.getMinute() + 720, 1440) - 720;
        // This builds a custom "GMT±hh:mm" ID, such as GMT-04:40, which TimeZone.getTimeZone
        // accepts; only hours and minutes are set, so seconds follow the real clock.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    static String targetOf(Notification notification) {
        // Gives the class that the notification's tap opens, read from the intent saved in its
        // PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void startSchedulesTheReminderThatPostsWithinItsHours() {
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(NotificationBroadcast.class.getName(), shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.RTC_WAKEUP, reminder.type);
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, reminder.interval);
        // The first trigger lands about 12 hours ahead, rounded to whole hours, and then repeats
        // every half day.
        assertEquals(12, Math.round((reminder.triggerAtTime - System.currentTimeMillis()) / 3600000.0));

        // At 09:30 and 23:30 nothing is posted, while at 10:30 the notification is posted; so the
        // hour 9 lies outside the posting hours and 10 inside.
        localHour(9);
        AppDriver.send(reminder.operation);
        assertTrue(notifications.getAllNotifications().isEmpty());
        localHour(23);
        AppDriver.send(reminder.operation);
        assertTrue(notifications.getAllNotifications().isEmpty());

        localHour(10);
        AppDriver.send(reminder.operation);
        Notification notification = notifications.getNotification(1);
        assertEquals("com.cleaner.easy.click", notification.getChannelId());
        assertEquals(main.getString(R.string.title_notefication), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(main.getString(R.string.detail_notification), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashScreenActivity.class.getName(), targetOf(notification));
    }

    @Test
    public void pushPostsTheAppNameWithItsPayload() {
        // The extra's key is the literal ".extra.payload"; its text becomes the notification's
        // body.
        main.sendBroadcast(new Intent(main, SilentPushReceiver.class).putExtra(".extra.payload", "Battery is full"));
        // The receiver runs only once the main looper is idled, so the notification is looked up
        // after that.
        AppDriver.idle();
        Notification notification = notifications.getNotification(1);
        assertEquals(main.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Battery is full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), targetOf(notification));
    }
}
