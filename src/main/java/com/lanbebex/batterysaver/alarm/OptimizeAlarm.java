/*
 * On its alarm, stores a new SettingsData under "OptimizeModel", built from RAM and process
 * figures drawn with OptimizeFragment's random helper.
 */
package com.lanbebex.batterysaver.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbebex.batterysaver.battery.OptimizeFragment;
import com.lanbebex.batterysaver.model.SettingsData;

import io.paperdb.Paper;

public final class OptimizeAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Paper needs init with a context before book() is used, so this call comes first.
        Paper.init(context);
        OptimizeFragment optimizeFragment = new OptimizeFragment();
        int ram = optimizeFragment.randomStorageValue(1400,1900);
        // Share of total memory as a percent; for example, 1600 MB of 4000 MB gives 40.
        int memoryStatus = (int) (ram * 100 / optimizeFragment.totalMemoryMb());
        int processCount = optimizeFragment.randomStorageValue(10,20);
        SettingsData optimizeModel = new SettingsData(false, ram, memoryStatus, processCount);
        Paper.book().write("OptimizeModel", optimizeModel);

    }
}
