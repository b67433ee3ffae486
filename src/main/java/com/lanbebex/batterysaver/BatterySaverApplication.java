package com.lanbebex.batterysaver;

import android.app.Application;

import io.paperdb.Paper;

/**
 * Opens Paper's storage once, before any screen or receiver reads it.
 */
public class BatterySaverApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);
    }
}
