package com.lanbebex.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.batterysaver.activity.MainActivity;
import com.lanbebex.batterysaver.activity.SplashScreenActivity;

import io.paperdb.Paper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Drives the app as its host would: the launcher start, the system's battery broadcast, taps and
 * the passing of time.
 */
final class AppDriver {

    private AppDriver() {
    }

    /**
     * Starts SplashScreenActivity, as the launcher does, and follows it into MainActivity. Frames
     * come only as time is let pass, so that an animation is seen midway.
     */
    static MainActivity start() {
        ShadowChoreographer.setPaused(true);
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

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
