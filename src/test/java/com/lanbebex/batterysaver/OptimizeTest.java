/*
 * Robolectric tests of the optimize screen, which is reached through the battery tab and reads and
 * writes a SettingsData stored in Paper under "OptimizeModel". In that model, width is the MB
 * used, height the RAM percent and padding the process count. The percent is checked against the
 * host's real total memory, read from /proc/meminfo in setUp. One test runs an optimization
 * through its dialog and its alarm; the other seeds stored state and checks what the screen draws
 * from it.
 */
package com.lanbebex.batterysaver;

import static com.lanbebex.batterysaver.AppDriver.assertWithin;
import static com.lanbebex.batterysaver.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.lanbebex.batterysaver.activity.MainActivity;
import com.lanbebex.batterysaver.alarm.OptimizeAlarm;
import com.lanbebex.batterysaver.model.SettingsData;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Native graphics make the drawn arc produce real pixels for the bitmap check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptimizeTest {
    private MainActivity main;
    /**
     * This is MemTotal from the first line of /proc/meminfo, with its non-digits stripped and
     * divided by 1024; for example, 16315060 kB gives 15932.68 MB. setUp therefore needs a host
     * that has that file.
     */
    private double totalMb;

    @Before
    public void setUp() throws Exception {
        AppDriver.clearStorage();
        main = AppDriver.start();
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        totalMb = Long.parseLong(memTotal.replaceAll("\\D", "")) / 1024.0;
    }

    private SettingsData open() {
        AppDriver.tap(main.findViewById(R.id.tab_battery));
        AppDriver.tap(main.findViewById(R.id.tab_optimize));
        // The read happens after the taps, so it returns what the screen stored while opening.
        return Paper.book().read("OptimizeModel");
    }

    private void assertShows(SettingsData model) {
        assertEquals(model.getWidth() + " MB", text(main.findViewById(R.id.tv_storage_used)));
        assertTrue(text(main.findViewById(R.id.tv_storage_used_two)).startsWith(model.getWidth() + " MB"));
        assertEquals(model.getHeight() + " %", text(main.findViewById(R.id.tv_ram_usage)));
        assertEquals(String.valueOf(model.getPadding()), text(main.findViewById(R.id.tv_running_process)));
        // The percent is truncated: with 1500 MB used and 8000 MB in total, 150000 / 8000 = 18.75,
        // so it shows 18.
        assertEquals((int) (model.getWidth() * 100 / totalMb), model.getHeight());
    }

    private void assertButton(boolean optimized) {
        View button = main.findViewById(R.id.btn_optimize);
        // The button takes taps only while not optimized; its background turns green once
        // optimized and is red before.
        assertEquals(!optimized, button.isClickable());
        assertEquals(optimized ? R.drawable.btn_rounded_optimize_green : R.drawable.btn_rounded_optimize_red,
                shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void optimizeFreesMemoryAndTheAlarmUndoesIt() {
        SettingsData before = open();
        // Uses String.format with the default locale, giving two decimals.
        assertEquals(String.format("%.2f", totalMb) + " MB", text(main.findViewById(R.id.tv_total_memory)));
        assertFalse(before.isEnabled());
        assertWithin(1401, 1899, before.getWidth());
        assertWithin(21, 29, before.getPadding());
        assertShows(before);
        assertButton(false);

        View arc = main.findViewById(R.id.dynamicArcView2);
        // The run lets the arc's animation move before the 200×200 draw; the pixel at (160, 40),
        // in the upper right, must then carry the arc's blue.
        AppDriver.runFor(4);
        arc.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        arc.layout(0, 0, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        arc.draw(new Canvas(picture));
        assertEquals(Color.parseColor("#2499E0"), picture.getPixel(160, 40));

        AppDriver.tap(main.findViewById(R.id.btn_optimize));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.optimize_text_one), text(dialog.findViewById(R.id.tv_do_work)));
        AppDriver.runFor(8);
        SettingsData after = Paper.book().read("OptimizeModel");
        assertTrue(after.isEnabled());
        assertWithin(451, 949, after.getWidth());
        // The freed amount is the drop in width; for example, 1700 before and 600 after gives
        // "1100 MB".
        assertEquals(main.getString(R.string.optimize_dialog_result_message) + "\n" + (before.getWidth() - after.getWidth()) + " MB",
                text(dialog.findViewById(R.id.tv_info)));
        assertShows(after);
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        // Like cooling, the undo alarm repeats hourly and is due about 5 minutes ahead.
        assertEquals(5, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0));
        assertEquals(OptimizeAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        AppDriver.runFor(2);
        assertFalse(dialog.isShowing());

        assertShows(open());
        assertButton(true);

        AppDriver.send(alarm.operation);
        AppDriver.send(alarm.operation); // the hourly repeat arrives too
        SettingsData fresh = open();
        assertFalse(fresh.isEnabled());
        // The alarm clears the enabled flag and puts usage back into the unoptimized range.
        assertWithin(1401, 1899, fresh.getWidth());
        assertShows(fresh);
        assertButton(false);
    }

    @Test
    public void onCreateViewFollowsTheStoredState() {
        // With the first-run flag false, the stored model is shown as it is.
        Paper.book().write("isFirstRunOptimize", false);
        // The percent is computed exactly as assertShows expects, so the seeded model passes it.
        SettingsData stored = new SettingsData(false, 1500, (int) (1500 * 100 / totalMb), 25);
        Paper.book().write("OptimizeModel", stored);
        assertEquals(1500, open().getWidth());
        assertShows(stored);
        assertButton(false);

        // A model built from only the flag makes the screen draw fresh values in the unoptimized
        // ranges.
        Paper.book().write("OptimizeModel", new SettingsData(false));
        SettingsData drawn = open();
        assertWithin(1401, 1899, drawn.getWidth());
        assertWithin(21, 29, drawn.getPadding());
        assertButton(false);

        Paper.book().write("OptimizeModel", new SettingsData(true));
        SettingsData optimized = open();
        // An optimized model reopened draws 951–1099 MB and 11–18 processes, ranges that differ
        // from the 451–949 MB a run produces.
        assertWithin(951, 1099, optimized.getWidth());
        assertWithin(11, 18, optimized.getPadding());
        assertShows(optimized);
        assertButton(true);

        // A true first-run flag outweighs the stored optimized model; opening draws unoptimized
        // values, and reading false back with a default of true shows that the flag was rewritten.
        Paper.book().write("isFirstRunOptimize", true);
        assertWithin(1401, 1899, open().getWidth());
        assertButton(false);
        assertFalse(Paper.book().read("isFirstRunOptimize", true));
    }
}
