/*
 * Maps channel numbers to ids of the form "channel_" + number and picks a display name:
 * "channel_1002" gets the reminders label, any other id the general one.
 */
package com.velnenex.framework.notification;

/**
 * Ids of the notification channels; 1002 is the reminders channel.
 */
public class NotificationChannels {
    private static final NotificationChannels instance = new NotificationChannels();

    public static NotificationChannels getInstance() {
        return instance;
    }

    /** The channel id of a channel number. */
    public String getChannel(int id) {
        return "channel_" + id;
    }

    /** The shown name of a channel. */
    public String getName(String channel) {
        return "channel_1002".equals(channel) ? "提醒" : "通知";
    }
}
