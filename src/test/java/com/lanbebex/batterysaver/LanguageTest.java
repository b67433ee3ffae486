/*
 * A Robolectric test of the language picker. It taps the second of its two rows, checks that "es"
 * is stored under "locale", and starts the activity again. It then expects Spanish action bar
 * titles and a Spanish title on the reminder notification. The default time zone is restored after
 * the test because NotificationTest.localHour changes it for the whole JVM.
 */
package com.lanbebex.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.batterysaver.activity.MainActivity;

import io.paperdb.Paper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * This is captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void chosenLanguageTitlesTheScreensAndTheReminder() {
        AppDriver.clearStorage();
        MainActivity main = AppDriver.start();
        AppDriver.tap(main.findViewById(R.id.tab_language));
        RecyclerView list = main.findViewById(R.id.language_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Measuring and laying out the list makes it create its row views; otherwise getChildAt(1)
        // has no row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The row restarts the activity; the host lays out its new window only with frames running.
        ShadowChoreographer.setPaused(false);
        AppDriver.tap(list.getChildAt(1));
        assertEquals("es", Paper.book().read("locale"));

        // A fresh start picks up the stored locale.
        main = AppDriver.start();
        assertEquals("Ahorro de batería", main.getSupportActionBar().getTitle());
        AppDriver.tap(main.findViewById(R.id.tab_cooling));
        assertEquals("Enfriar CPU", main.getSupportActionBar().getTitle());

        // The reminder posts at 12:30, which falls between the hours NotificationTest finds
        // accepted and refused.
        NotificationTest.localHour(12);
        // After a start, the next scheduled alarm is the reminder, as NotificationTest checks.
        AppDriver.send(shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation);
        Notification reminder = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Tu batería necesita cuidados", reminder.extras.getString(Notification.EXTRA_TITLE));
    }
}
