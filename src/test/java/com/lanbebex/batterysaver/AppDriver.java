package com.lanbebex.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.batterysaver.activity.MainActivity;
import com.lanbebex.batterysaver.activity.SplashScreenActivity;

import io.paperdb.Paper;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/**
 * Drives the app as its host would: the launcher start, the system's battery broadcast, taps and
 * the passing of time.
 */
final class AppDriver {

    private AppDriver() {
    }

    /**
     * Starts SplashScreenActivity, as the launcher does, and follows it into MainActivity. The app
     * has its icon, as on a device; frames come only as time is let pass, so that an animation is
     * seen midway.
     */
    static MainActivity start() {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.mipmap.ic_launcher));
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Empties the storage that an earlier run in this JVM may have left. */
    static void clearStorage() {
        Paper.book().destroy();
    }

    /** The sticky battery broadcast, as the system sends it: level in %, temperature in 0.1 °C. */
    static void battery(int level, int temperature) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("temperature", temperature));
        idle();
    }

    /** Sends an alarm's broadcast, as the system does when it goes off. */
    static void send(PendingIntent operation) {
        try {
            operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Installs an app on the host, as a device's own (system) app or as the user's. */
    static void installApp(String packageName, boolean system) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        app.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        app.applicationInfo.publicSourceDir = app.applicationInfo.sourceDir;
        app.applicationInfo.dataDir = "/data/data/" + packageName;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(app);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(system ? Color.GRAY : Color.MAGENTA));
    }

    /** Taps a view; a layout that hands its clicks to its child is tapped there. */
    static void tap(View view) {
        if (!view.hasOnClickListeners() && view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        view.performClick();
        idle();
    }

    /** Lets a moment pass: the host hands broadcasts over a frame later. */
    static void idle() {
        runForMillis(100);
    }

    static void runFor(int seconds) {
        runForMillis(seconds * 1000L);
    }

    /** Lets time pass a frame at a time, so that animations move as they would on a screen. */
    private static void runForMillis(long millis) {
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static void assertWithin(int low, int high, int value) {
        Assert.assertTrue(value + " in " + low + ".." + high, value >= low && value <= high);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
