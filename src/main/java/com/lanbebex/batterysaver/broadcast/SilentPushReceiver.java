/*
 * Turns a broadcast into a visible notification whose body is the text in the intent's
 * ".extra.payload" extra and whose tap opens MainActivity. It ensures the shared channel exists on
 * API 26+, builds the notification with the app name as its title and posts it at once, with no
 * hour window and no language switch.
 */
package com.lanbebex.batterysaver.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanbebex.batterysaver.R;
import com.lanbebex.batterysaver.activity.MainActivity;

public class SilentPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Null if the extra is missing or not a string, which leaves the notification with a title
        // and no body text.
        String pushMessage = intent.getStringExtra(".extra.payload");
        String CHANNEL_ID = "com.cleaner.easy.click";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Same channel ID as NotificationBroadcast but a different name; the call only updates
            // an existing channel's name and description.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "My Background Service", importance);
            channel.setDescription("My Background Service");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setOngoing(false);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(pushMessage);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setAutoCancel(true);
        builder.setContentIntent(resultPendingIntent);

        Notification notification = builder.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Posted under id 1, the same id NotificationBroadcast uses, so a new one replaces
        // whichever is shown.
        notificationManagerCompat.notify(1, notification);
    }
}
