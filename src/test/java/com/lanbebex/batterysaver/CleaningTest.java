/*
 * Tests the cleaning screen: the junk sizes it draws and stores under CleaningModel, the dialog
 * that zeroes them, the hourly CleaningAlarm that brings junk back, and how a newly built screen
 * follows what storage holds. open() builds the screen anew each time. assertShowsStored compares
 * what the screen shows with what it stored, so the random sizes need no fixed values.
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
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.batterysaver.activity.MainActivity;
import com.lanbebex.batterysaver.alarm.CleaningAlarm;
import com.lanbebex.batterysaver.model.BatteryStatus;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CleaningTest {
    /**
     * The icons follow assertIcons's order: trash box, cache, temporary, residual, system. The
     * second set is the one shown after a cleaning.
     */
    private static final int[] JUNK_ICONS = {R.drawable.junk_red, R.drawable.cache, R.drawable.temp, R.drawable.res, R.drawable.sys};
    private static final int[] CLEAN_ICONS = {R.drawable.junk_blue, R.drawable.cache2, R.drawable.temp2, R.drawable.res2, R.drawable.sys2};
    private MainActivity main;

    @Before
    public void setUp() {
        AppDriver.clearStorage();
        main = AppDriver.start();
    }

    /**
     * Going to the battery tab first makes the cleaning screen be built again, so it reads storage
     * afresh; open() returns what the screen stored.
     */
    private BatteryStatus open() {
        AppDriver.tap(main.findViewById(R.id.tab_battery));
        AppDriver.tap(main.findViewById(R.id.tab_cleaning));
        return Paper.book().read("CleaningModel");
    }

    private String shown(int textView) {
        return text(main.findViewById(textView));
    }

    /** The sizes as shown: total, cache, temporary, residual, system. */
    private int[] shownSizes() {
        int[] ids = {R.id.tv_storage_usage, R.id.tv_cache, R.id.tv_temporary_files, R.id.tv_residual_files, R.id.tv_system_files};
        int[] sizes = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The texts read like "300 MB", so the suffix is dropped before parsing.
            sizes[i] = Integer.parseInt(shown(ids[i]).replace(" MB", ""));
        }
        return sizes;
    }

    private void assertShowsStored(BatteryStatus model) {
        int[] sizes = shownSizes();
        assertEquals(model.getMinimum(), sizes[1]);
        assertEquals(model.getMaximum(), sizes[2]);
        assertEquals(model.getScale(), sizes[3]);
        assertEquals(model.getVoltage(), sizes[4]);
        // The total is the sum of the parts as shown, not the stored level: a stored level of 1
        // with parts 300, 60, 500 and 200 shows 1060.
        assertEquals(sizes[1] + sizes[2] + sizes[3] + sizes[4], sizes[0]);
    }

    private void assertIcons(int[] icons, int button) {
        int[] ids = {R.id.img_trashbox, R.id.img_infobox1, R.id.img_infobox2, R.id.img_infobox3, R.id.img_infobox4};
        for (int i = 0; i < ids.length; i++) {
            // getCreatedFromResId tells which drawable resource an image was set from.
            assertEquals(icons[i], shadowOf(((ImageView) main.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
        }
        assertEquals(button, shadowOf(((ImageView) main.findViewById(R.id.btn_clean)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cleaningRemovesTheJunkAndTheAlarmBringsItBack() {
        // A user app, not a system one, is installed so that it is on the device when the dialog
        // builds its app list.
        AppDriver.installApp("org.example.game", false);
        BatteryStatus junk = open();
        // Each part has its own range, and the stored level is the sum of the four parts.
        assertWithin(201, 699, junk.getMinimum());
        assertWithin(41, 199, junk.getMaximum());
        assertWithin(401, 899, junk.getScale());
        assertWithin(101, 399, junk.getVoltage());
        assertEquals(junk.getMinimum() + junk.getMaximum() + junk.getScale() + junk.getVoltage(), junk.getLevel());
        assertShowsStored(junk);
        assertIcons(JUNK_ICONS, R.drawable.clean);

        AppDriver.tap(main.findViewById(R.id.btn_clean));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        // At 3 seconds the dialog lists 4 app rows and shows a path. By 8 seconds the list is
        // empty and the freed total is reported.
        AppDriver.runFor(3);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertTrue(text(dialog.findViewById(R.id.tv_system_directory)).startsWith("/"));
        AppDriver.runFor(5);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.cleaning_dialog_result_message) + "\n" + junk.getLevel() + " MB",
                text(dialog.findViewById(R.id.tv_info)));
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(shownSizes()));
        assertIcons(CLEAN_ICONS, R.drawable.cleaned);
        // After cleaning, the button shows the cleaned image and ignores taps, and the stored
        // charging flag marks the cleaning as done.
        assertFalse(main.findViewById(R.id.btn_clean).isClickable());
        assertTrue(Paper.book().read("CleaningModel", new BatteryStatus()).isCharging());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        // The alarm first fires about 5 minutes after cleaning, then once each hour.
        assertEquals(5, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0));
        assertEquals(CleaningAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        AppDriver.runFor(2);
        assertFalse(dialog.isShowing());

        // Reopened after cleaning, the cache comes back small, 11 to 39. The part icons stay
        // clean, and the button shows the clean image but still ignores taps.
        BatteryStatus cleaned = open();
        assertWithin(11, 39, cleaned.getMinimum());
        assertShowsStored(cleaned);
        assertIcons(CLEAN_ICONS, R.drawable.clean);
        assertFalse(main.findViewById(R.id.btn_clean).isClickable());

        AppDriver.send(alarm.operation);
        // After both sends, the done flag is cleared, and the reopened screen shows junk icons and
        // takes taps again.
        AppDriver.send(alarm.operation); // the hourly repeat arrives too
        assertFalse(Paper.book().read("CleaningModel", new BatteryStatus()).isCharging());
        assertShowsStored(open());
        assertIcons(JUNK_ICONS, R.drawable.clean);
        assertTrue(main.findViewById(R.id.btn_clean).isClickable());
    }

    @Test
    public void onCreateViewFollowsTheStoredState() {
        // With the first-run flag false, the screen shows the stored sizes instead of drawing new
        // ones.
        Paper.book().write("isFirstRunCleaning", false);
        BatteryStatus stored = new BatteryStatus();
        stored.setLevel(1);
        stored.setMinimum(300);
        stored.setMaximum(60);
        stored.setScale(500);
        stored.setVoltage(200);
        Paper.book().write("CleaningModel", stored);
        open();
        assertEquals("[1060, 300, 60, 500, 200]", Arrays.toString(shownSizes()));
        assertIcons(JUNK_ICONS, R.drawable.clean);

        // A stored finished cleaning keeps the sizes but shows the clean icons and a button that
        // ignores taps.
        stored.setCharging(true);
        Paper.book().write("CleaningModel", stored);
        open();
        assertEquals("[1060, 300, 60, 500, 200]", Arrays.toString(shownSizes()));
        assertIcons(CLEAN_ICONS, R.drawable.clean);
        assertFalse(main.findViewById(R.id.btn_clean).isClickable());

        // A model whose sizes are all zero makes the screen draw new sizes within the usual
        // ranges.
        Paper.book().write("CleaningModel", new BatteryStatus());
        BatteryStatus drawn = open();
        assertWithin(201, 699, drawn.getMinimum());
        assertShowsStored(drawn);
        assertIcons(JUNK_ICONS, R.drawable.clean);
    }
}
