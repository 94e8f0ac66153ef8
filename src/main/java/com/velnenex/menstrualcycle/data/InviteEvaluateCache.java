/*
 * Keeps the invite-to-evaluate entry in static fields: an enabled flag plus content, button text,
 * redirect and times strings. Nothing is saved to storage, so each new process starts with false
 * and empty strings. The setters store whatever they are given.
 */
package com.velnenex.menstrualcycle.data;

/**
 * The "invite to evaluate" door entry, kept for the running process.
 */
public class InviteEvaluateCache {
    private static boolean enabled;
    private static String content = "";
    private static String buttonText = "";
    private static String redirect = "";
    /**
     * The times value is kept as a string exactly as it was set; it is not parsed here.
     */
    private static String times = "";

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setContent(String value) {
        content = value;
    }

    public static String getContent() {
        return content;
    }

    public static void setButtonText(String value) {
        buttonText = value;
    }

    public static String getButtonText() {
        return buttonText;
    }

    public static void setRedirect(String value) {
        redirect = value;
    }

    public static String getRedirect() {
        return redirect;
    }

    public static void setTimes(String value) {
        times = value;
    }

    public static String getTimes() {
        return times;
    }
}
