/*
 * Posts a reminder notification that opens SplashScreenActivity, with title and text read from
 * resources in the language saved under "locale". It first makes sure the notification channel
 * exists on API 26+. It then switches the context's resource configuration to that language,
 * builds the notification, and posts it only when the local hour is between 10 and 22.
 */
package com.lanbebex.batterysaver.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanbebex.batterysaver.R;
import com.lanbebex.batterysaver.activity.SplashScreenActivity;

import io.paperdb.Paper;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Channels need API 26 or higher. Older devices post without one.
        String CHANNEL_ID = "com.cleaner.easy.click";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Allert notification", importance);
            channel.setDescription("My Background Service");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        Intent resultIntent = new Intent(context, SplashScreenActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Apply the saved app language before resolving notification strings
        String languageString = Paper.book().read("locale", "en");
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // The language read above falls back to "en" when nothing is saved. setLocale exists from
        // API 17; older versions set the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(new Locale(languageString.toLowerCase()));
        } else {
            config.locale = new Locale(languageString.toLowerCase());
        }
        // Must run before the getString calls below, or they resolve in the device's current
        // language.
        context.getResources().updateConfiguration(config, resources.getDisplayMetrics());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setOngoing(false);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getResources().getString(R.string.title_notefication));
        builder.setContentText(context.getResources().getString(R.string.detail_notification));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setAutoCancel(true);
        builder.setContentIntent(resultPendingIntent);

        Notification notification = builder.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // getHours gives the local hour from 0 to 23: at 9:59 it is 9 and nothing is posted, at
        // 22:59 it is 22 and the notification shows, and at 23:00 it is skipped.
        Date date = Calendar.getInstance().getTime();
        // Only notify between 10:00 and 22:59
        if(date.getHours()>9 && date.getHours()<23){
            // Id 1 is shared with SilentPushReceiver, so each replaces the other's notification.
            notificationManagerCompat.notify(1, notification);
        }

    }
}
