package com.lanbebex.batterysaver.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the app lists in the cooling and cleaning dialogs: a label and an icon.
 */
public class AppInfo {
    private String name;
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
