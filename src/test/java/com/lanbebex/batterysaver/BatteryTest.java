/*
 * Tests the battery screen against the system's battery broadcast: the four time estimates for
 * each level band, the fill colour for each band, and what each mode's dialog changes in
 * brightness, Bluetooth, Wi-Fi and the stored BatteryFlags. It also checks the request for the
 * write-settings screen. Each test starts with storage cleared and with Bluetooth and Wi-Fi on, so
 * a mode that turns one of them off shows it. A mode's dialog reaches its result after 8 seconds
 * and closes 2 seconds later.
 */
package com.lanbebex.batterysaver;

import static com.lanbebex.batterysaver.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.lanbebex.batterysaver.activity.MainActivity;
import com.lanbebex.batterysaver.model.BatteryFlags;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics make draw() paint real pixels into a Bitmap, which the colour test reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryTest {
    private MainActivity main;
    private BluetoothAdapter bluetooth;
    private WifiManager wifi;

    @Before
    public void setUp() {
        AppDriver.clearStorage();
        // Bluetooth is turned on before the start and Wi-Fi just after it, through the activity's
        // WifiManager.
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        main = AppDriver.start();
        wifi = main.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
    }

    /**
     * The order is the normal, ultra and extreme estimates, then the time left.
     */
    private String[] shownTimes() {
        return new String[]{text(main.findViewById(R.id.tv_normal_mode)), text(main.findViewById(R.id.tv_ultra_mode)),
                text(main.findViewById(R.id.tv_extra_mode)), text(main.findViewById(R.id.tv_time_left))};
    }

    /**
     * -1 comes back only if brightness was never written.
     */
    private int brightness() {
        return Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /** Taps a mode and lets its dialog run to its end; returns the dialog. */
    private Dialog runMode(int mode) {
        AppDriver.tap(main.findViewById(mode));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Eight seconds reach the dialog's result; callers wait 2 more seconds for it to close.
        AppDriver.runFor(8);
        return dialog;
    }

    @Test
    public void extremeModeSavesPowerAndItsTimeShowsNext() {
        AppDriver.battery(80, 300);
        // At level 80 the time left, 9 h 10 min, is shorter than every mode's estimate.
        assertArrayEquals(new String[]{"14 h 15 min", "17 h 10 min", "38 h 50 min", "9 h 10 min"}, shownTimes());

        AppDriver.tap(main.findViewById(R.id.mrl_extra));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.extreme_text_one), text(dialog.findViewById(R.id.tv_do_work)));
        // At 6 seconds the dialog shows its fourth step text.
        AppDriver.runFor(6);
        assertEquals(main.getString(R.string.extreme_text_four), text(dialog.findViewById(R.id.tv_do_work)));

        AppDriver.runFor(2);
        assertEquals(main.getString(R.string.battery_dialog_result_message), text(dialog.findViewById(R.id.tv_info)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.image_done).getVisibility());
        BatteryFlags flags = Paper.book().read("BatteryModel");
        assertTrue(flags.isEnabled() && flags.isHighlighted() && !flags.isVisible() && !flags.isAnimating());
        // This is 5% of 255 in integer arithmetic: 1275 / 100 = 12.
        assertEquals(5 * 255 / 100, brightness());
        assertFalse(bluetooth.isEnabled());
        assertFalse(wifi.isWifiEnabled());

        AppDriver.runFor(2);
        assertFalse(dialog.isShowing());
        // A fresh broadcast refreshes the screen, and the time left now equals the extreme
        // estimate shown before the mode ran.
        AppDriver.battery(80, 300);
        assertEquals("38 h 50 min", text(main.findViewById(R.id.tv_time_left)));
    }

    @Test
    public void levelPicksTheColourBandFromTheTopDown() {
        // The band edges are 75 and up, 50 to 74, 25 to 49, and below 25; each edge is tested from
        // both sides.
        int[][] levelAndColour = {{75, R.color.battery_state_one}, {74, R.color.battery_state_two},
                {50, R.color.battery_state_two}, {49, R.color.battery_state_three},
                {25, R.color.battery_state_three}, {24, R.color.battery_state_four}};
        View batteryView = main.findViewById(R.id.battery_view);
        for (int[] band : levelAndColour) {
            AppDriver.battery(band[0], 300);
            batteryView.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
            batteryView.layout(0, 0, 90, 160);
            Bitmap picture = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
            batteryView.draw(new Canvas(picture));
            // Pixel (45,150) lies inside the fill at every tested level. With stroke 7.5, terminal
            // 16 and inner height 129, level 24 fills from 121.5 down to 152.5.
            assertEquals("level " + band[0], main.getColor(band[1]), picture.getPixel(45, 150));
        }
    }

    @Test
    public void levelPicksTheTimeBandAtItsEdges() {
        // The edges are at 10/11 and 35/36, and at 5 all four texts are empty. Up to level 35 the
        // time left equals the normal estimate.
        Object[][] levelAndTimes = {
                {5, new String[]{"", "", "", ""}},
                {10, new String[]{"0 h 15 min", "2 h 25 min", "3 h 55 min", "0 h 15 min"}},
                {11, new String[]{"0 h 30 min", "3 h 05 min", "6 h 00 min", "0 h 30 min"}},
                {35, new String[]{"1 h 30 min", "4 h 45 min", "12 h 55 min", "1 h 30 min"}},
                {36, new String[]{"5 h 20 min", "9 h 25 min", "22 h 00 min", "2 h 20 min"}},
        };
        for (Object[] band : levelAndTimes) {
            AppDriver.battery((Integer) band[0], 300);
            assertArrayEquals("level " + band[0], (String[]) band[1], shownTimes());
        }
    }

    @Test
    public void normalAndUltraModesChangeTheirOwnSettings() {
        AppDriver.battery(60, 300);
        runMode(R.id.mrl_normal);
        BatteryFlags flags = Paper.book().read("BatteryModel");
        assertTrue(flags.isEnabled() && flags.isVisible() && !flags.isAnimating() && !flags.isHighlighted());
        // Normal mode writes 50% brightness, 12750 / 100 = 127, and leaves Bluetooth and Wi-Fi on.
        assertEquals(50 * 255 / 100, brightness());
        assertTrue(bluetooth.isEnabled());
        assertTrue(wifi.isWifiEnabled());
        // The test waits for the dialog to close before sending the next broadcast and running the
        // next mode.
        AppDriver.runFor(2);
        AppDriver.battery(60, 300);
        assertEquals("7 h 30 min", text(main.findViewById(R.id.tv_time_left)));

        runMode(R.id.mrl_ultra);
        flags = Paper.book().read("BatteryModel");
        // Ultra clears normal's flag, so only one of the three mode flags is set after each run.
        assertTrue(flags.isEnabled() && !flags.isVisible() && flags.isAnimating() && !flags.isHighlighted());
        // 30% of 255 rounds down to 76. Ultra turns Bluetooth off but keeps Wi-Fi on.
        assertEquals(30 * 255 / 100, brightness());
        assertFalse(bluetooth.isEnabled());
        assertTrue(wifi.isWifiEnabled());
        AppDriver.runFor(2);
        AppDriver.battery(60, 300);
        assertEquals("11 h 10 min", text(main.findViewById(R.id.tv_time_left)));
    }

    @Test
    public void withoutWriteSettingsTheSettingsScreenIsAskedFor() {
        // Denies write-settings through app ops, so the app may not write system settings.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        AppDriver.battery(60, 300);
        runMode(R.id.mrl_normal);
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + main.getPackageName(), asked.getDataString());
        // Brightness was never written, so the default -1 comes back.
        assertEquals(-1, brightness());
    }
}
