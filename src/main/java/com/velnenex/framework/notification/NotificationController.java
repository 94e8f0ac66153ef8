/*
 * Holds the app context and a config. init creates the notification channel on Android O and
 * later, and show builds each notification from the config. Notification ids come from the caller,
 * and showing an id again replaces what is on screen.
 */
package com.velnenex.framework.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Shows the app's notifications with the configured channel, icons, sound, vibration and light.
 */
public class NotificationController {
    private static final NotificationController instance = new NotificationController();
    private Context context;
    /**
     * Default until init: all effects on, no channel, no icons.
     */
    private NotificationConfig config = NotificationConfig.newBuilder().build();

    public static NotificationController getInstance() {
        return instance;
    }

    public void init(Context context, NotificationConfig config) {
        // context must not be null; the application context is kept, so no activity is held.
        this.context = context.getApplicationContext();
        this.config = config;
        // Channels exist only from Android O on; with a null channel none is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config.channel != null) {
            NotificationChannel channel = new NotificationChannel(config.channel,
                    NotificationChannels.getInstance().getName(config.channel), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(config.vibrateEnabled);
            channel.enableLights(config.lightEnabled);
            // Sound is turned off by clearing the channel's sound. Android keeps a created
            // channel's settings, so a later init with other flags does not change it.
            if (!config.soundEnabled) {
                channel.setSound(null, null);
            }
            manager().createNotificationChannel(channel);
        }
    }

    public NotificationConfig getConfig() {
        return config;
    }

    /** Shows (or replaces) notification id; a tap starts intent. */
    public void show(int id, String title, String content, Intent intent) {
        // init must run first, since context is used here; from Android O with a channel, the
        // notification is bound to it.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config.channel != null
                ? new Notification.Builder(context, config.channel) : new Notification.Builder(context);
        builder.setContentTitle(title).setContentText(content).setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        if (config.smallIcon != 0) {
            builder.setSmallIcon(config.smallIcon);
        }
        if (config.largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), config.largeIcon));
        }
        // e.g. sound and light on, vibrate off gives DEFAULT_SOUND | DEFAULT_LIGHTS; from Android
        // O the channel's own settings govern instead.
        int defaults = 0;
        if (config.soundEnabled) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (config.vibrateEnabled) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (config.lightEnabled) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
        if (intent != null) {
            // id also serves as request code, so each notification id gets its own PendingIntent;
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Showing an id again replaces the notification already on screen.
        manager().notify(id, builder.build());
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
