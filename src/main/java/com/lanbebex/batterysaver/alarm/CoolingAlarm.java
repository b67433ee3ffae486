/*
 * On its alarm, loads the PowerInfo saved under "coolingModel" (a fresh one if absent), marks it
 * inactive and writes it back; the key is case-sensitive.
 */
package com.lanbebex.batterysaver.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbebex.batterysaver.model.PowerInfo;

import io.paperdb.Paper;

public final class CoolingAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerInfo powerInfo = Paper.book().read("coolingModel", new PowerInfo());
        powerInfo.setActive(false);
        Paper.book().write("coolingModel", powerInfo);
    }
}
