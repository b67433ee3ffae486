/*
 * On its alarm, reads the BatteryStatus stored under "CleaningModel", or a new one if none is
 * stored, clears its charging flag and saves it back under the same key.
 */
package com.lanbebex.batterysaver.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbebex.batterysaver.model.BatteryStatus;

import io.paperdb.Paper;

public final class CleaningAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BatteryStatus batteryStatus = Paper.book().read("CleaningModel", new BatteryStatus());
        batteryStatus.setCharging(false);
        Paper.book().write("CleaningModel",batteryStatus);
    }
}
