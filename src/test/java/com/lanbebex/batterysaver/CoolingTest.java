/*
 * Robolectric tests of the cooling screen, which is reached through the battery tab and fed
 * battery readings through AppDriver.battery. Each test checks the shown texts, the drawables, the
 * app list in the cooling dialog, the "coolingModel" that Paper stores and the alarm that is
 * scheduled. setUp gives every test cleared storage and a freshly started MainActivity. The helper
 * listedApps also starts a cooling run, so the tests let time run afterwards until that run ends.
 */
package com.lanbebex.batterysaver;

import static com.lanbebex.batterysaver.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.batterysaver.activity.MainActivity;
import com.lanbebex.batterysaver.alarm.CoolingAlarm;
import com.lanbebex.batterysaver.model.PowerInfo;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoolingTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // Storage is cleared before start, not after, so the activity that starts sees the cleared
        // state.
        AppDriver.clearStorage();
        main = AppDriver.start();
    }

    private void open() {
        // Going through the battery tab first means that a later open() leaves cooling and comes
        // back to it, so the screen shows again with what is stored at that moment.
        AppDriver.tap(main.findViewById(R.id.tab_battery));
        AppDriver.tap(main.findViewById(R.id.tab_cooling));
    }

    private int drawableOf(int imageView) {
        // Robolectric's drawable shadow gives the resource id the drawable was built from, so it
        // can be compared with R.drawable constants.
        return shadowOf(((ImageView) main.findViewById(imageView)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Tapping the cooling button opens the dialog being counted, so calling this also starts a
     * cooling run whenever the button allows one.
     */
    private int listedApps() {
        AppDriver.tap(main.findViewById(R.id.btn_cooling));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void coolingDropsTheTemperatureAndTheAlarmClearsIt() {
        // Two non-system apps give the dialog list entries to remove.
        AppDriver.installApp("org.example.game", false);
        AppDriver.installApp("org.example.chat", false);
        open();
        // The temperature is in tenths of a degree: 372 is shown as "37.2 °C".
        AppDriver.battery(50, 372);
        assertEquals("37.2 \u00B0C", text(main.findViewById(R.id.tv_temperature)));
        assertEquals(main.getString(R.string.title_normal), text(main.findViewById(R.id.tv_title)));
        assertEquals(main.getString(R.string.description_normal), text(main.findViewById(R.id.tv_description)));
        assertEquals(R.drawable.blue_cooler, drawableOf(R.id.img_thermometer));
        assertEquals(R.drawable.cool_button_blue, drawableOf(R.id.btn_cooling));

        int listed = listedApps();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // The run's target temperature comes from the stored model; the default PowerInfo is used
        // only when nothing is stored.
        int target = Paper.book().read("coolingModel", new PowerInfo()).getCount();
        assertTrue(target >= 21 && target <= 29);
        // This is a one-element array so the anonymous observer can add to it; it totals the rows
        // removed over the run.
        int[] removed = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] += itemCount;
            }
        });
        AppDriver.runFor(1);
        assertEquals(listed - 1, list.getAdapter().getItemCount());

        AppDriver.runFor(7);
        // The result shows the drop from the whole degrees of 37.2; for example, with a target of
        // 25 it reads "12 °C".
        assertEquals(main.getString(R.string.cooling_dialog_result_message) + "\n" + (37 - target) + " \u00B0C",
                text(dialog.findViewById(R.id.tv_info)));
        assertEquals(target + " \u00B0C", text(main.findViewById(R.id.tv_temperature)));
        assertTrue(Paper.book().read("coolingModel", new PowerInfo()).isActive());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        // The first trigger lands about 5 minutes ahead, rounded to whole minutes, and the alarm
        // then repeats hourly.
        assertEquals(5, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0));
        assertEquals(CoolingAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(listed, removed[0]);
        AppDriver.runFor(2);
        assertFalse(dialog.isShowing());
        // While cooling is active, a fresh 37.2 reading leaves the cooled value on screen.
        AppDriver.battery(50, 372);
        assertEquals(target + " \u00B0C", text(main.findViewById(R.id.tv_temperature)));

        open();
        assertEquals(target + " \u00B0C", text(main.findViewById(R.id.tv_temperature)));
        AppDriver.tap(main.findViewById(R.id.btn_cooling));
        // A tap during an active run gives a toast instead of a new dialog.
        assertEquals(main.getString(R.string.alrady_cooling), ShadowToast.getTextOfLatestToast());

        AppDriver.send(alarm.operation);
        AppDriver.send(alarm.operation); // the hourly repeat arrives too
        assertFalse(Paper.book().read("coolingModel", new PowerInfo()).isActive());
        open();
        // Once the alarm has ended the run, the screen again shows the battery's own reading.
        assertEquals("37.2 \u00B0C", text(main.findViewById(R.id.tv_temperature)));
    }

    @Test
    public void temperatureBandsChangeAtTheirUpperEdges() {
        open();
        int[][] temperatureAndState = {{300, R.string.title_cold}, {301, R.string.title_normal},
                {400, R.string.title_normal}, {401, R.string.title_warm}, {500, R.string.title_warm},
                {501, R.string.title_hot}};
        for (int[] band : temperatureAndState) {
            AppDriver.battery(50, band[0]);
            assertEquals("temperature " + band[0], main.getString(band[1]), text(main.findViewById(R.id.tv_title)));
        }
        // The loop ends on 501, so the hot button background and the hot thermometer tint are what
        // remain.
        assertEquals(R.drawable.btn_rounded_cooling_hot, drawableOf(R.id.btn_cooling));
        assertEquals(new PorterDuffColorFilter(main.getColor(R.color.tint_thermometer_hot), PorterDuff.Mode.SRC_IN),
                ((ImageView) main.findViewById(R.id.img_thermometer)).getColorFilter());

        AppDriver.battery(50, 450);
        assertEquals(R.drawable.red_cooler, drawableOf(R.id.img_thermometer));
        assertEquals(R.drawable.cool_button_red, drawableOf(R.id.btn_cooling));

        // At 300, which is cold, tapping gives the toast, and no dialog has opened anywhere in
        // this test.
        AppDriver.battery(50, 300);
        AppDriver.tap(main.findViewById(R.id.btn_cooling));
        assertEquals(main.getString(R.string.alrady_cooling), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void appListLeavesSystemAppsOutAndStopsAtNine() {
        open();
        AppDriver.battery(50, 372);
        int before = listedApps();
        AppDriver.runFor(10);

        AppDriver.installApp("android.system.one", true);
        AppDriver.installApp("android.system.two", true);
        AppDriver.installApp("org.example.user", false);
        AppDriver.battery(50, 372);
        assertEquals(before + 1, listedApps());
        AppDriver.runFor(10);

        for (int i = 0; i < 12; i++) {
            AppDriver.installApp("org.example.user" + i, false);
        }
        AppDriver.battery(50, 372);
        assertEquals(9, listedApps());
    }
}
