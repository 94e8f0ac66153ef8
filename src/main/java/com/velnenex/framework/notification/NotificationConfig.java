/*
 * Immutable look-and-sound settings for notifications. A builder starts with sound, vibration and
 * light on, no channel and no icons. NotificationController reads the fields directly.
 */
package com.velnenex.framework.notification;

/**
 * How the app's notifications look and sound.
 */
public class NotificationConfig {
    /**
     * Final and copied at build time, so a built config never changes.
     */
    public final boolean soundEnabled;
    public final boolean vibrateEnabled;
    public final boolean lightEnabled;
    /**
     * Null means no channel is created and notifications use the builder without a channel.
     */
    public final String channel;
    /**
     * Resource ids where 0 means none; NotificationController skips a 0 icon.
     */
    public final int largeIcon;
    public final int smallIcon;
    public final int icon;

    private NotificationConfig(Builder builder) {
        soundEnabled = builder.soundEnabled;
        vibrateEnabled = builder.vibrateEnabled;
        lightEnabled = builder.lightEnabled;
        channel = builder.channel;
        largeIcon = builder.largeIcon;
        smallIcon = builder.smallIcon;
        icon = builder.icon;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Effects default to on; channel stays null and icons 0 unless set.
         */
        private boolean soundEnabled = true;
        private boolean vibrateEnabled = true;
        private boolean lightEnabled = true;
        private String channel;
        private int largeIcon;
        private int smallIcon;
        private int icon;

        public Builder setSoundEnabled(boolean value) {
            soundEnabled = value;
            return this;
        }

        public Builder setVibrateEnabled(boolean value) {
            vibrateEnabled = value;
            return this;
        }

        public Builder setLightEnabled(boolean value) {
            lightEnabled = value;
            return this;
        }

        public Builder setChannel(String value) {
            channel = value;
            return this;
        }

        public Builder setLargeIcon(int value) {
            largeIcon = value;
            return this;
        }

        public Builder setSmallIcon(int value) {
            smallIcon = value;
            return this;
        }

        public Builder setIcon(int value) {
            icon = value;
            return this;
        }

        public NotificationConfig build() {
            // Each build copies the current values, so the builder can be reused without affecting
            // configs already built.
            return new NotificationConfig(this);
        }
    }
}
