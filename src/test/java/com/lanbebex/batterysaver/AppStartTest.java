/*
 * Checks the start path: the launcher start lands on the battery screen, and each tab shows its
 * own title and a view found only on its screen.
 */
package com.lanbebex.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanbebex.batterysaver.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Clears storage left by earlier tests in the same JVM, so that no stored state changes
        // what the screens show.
        AppDriver.clearStorage();
    }

    @Test
    public void startShowsBatteryScreenAndEachTabOpensItsScreen() {
        // The broadcast is sticky and sent before the start, so a battery reading already exists
        // when the app starts, as on a device.
        AppDriver.battery(80, 300);
        MainActivity main = AppDriver.start();
        assertEquals("Battery Saver", main.getSupportActionBar().getTitle());
        assertNotNull(main.findViewById(R.id.battery_view));

        // Each row holds a tab, its expected title and a view only that screen has. Battery comes
        // last, which checks going back after the other screens replaced it.
        int[][] tabs = {
                {R.id.tab_optimize, R.string.title_fragment_optimize, R.id.dynamicArcView2},
                {R.id.tab_cooling, R.string.title_fragment_cooling, R.id.btn_cooling},
                {R.id.tab_cleaning, R.string.title_fragment_cleaning, R.id.btn_clean},
                {R.id.tab_battery, R.string.title_fragment_battery, R.id.battery_view},
        };
        for (int[] tab : tabs) {
            // tap lets time pass, which is needed because commit() applies the fragment change
            // later rather than at once.
            AppDriver.tap(main.findViewById(tab[0]));
            assertEquals(main.getString(tab[1]), main.getSupportActionBar().getTitle());
            assertNotNull(main.findViewById(tab[2]));
        }
    }
}
