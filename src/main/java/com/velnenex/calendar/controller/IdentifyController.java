/*
 * Stores the identity as an int under "identify" in CalendarSettings and derives flags and a
 * display name from it; a value that was never set reads as NORMAL.
 */
package com.velnenex.calendar.controller;

import com.velnenex.calendar.mananger.CalendarSettings;

/**
 * The user's identity (mode): 0 normal, 1 pregnant (怀孕), 2 preparing (备孕), 3 mother (辣妈).
 */
public class IdentifyController {
    public static final int NORMAL = 0;
    public static final int PREGNANCY_BABY = 1;
    public static final int PREGNANCY_PREPARE = 2;
    public static final int MOTHER = 3;
    /**
     * Indexed by the mode value, so the entries must stay in the same order as the constants 0 to
     * 3.
     */
    private static final String[] NAMES = {"经期", "怀孕", "备孕", "辣妈"};

    private final CalendarSettings settings;

    public IdentifyController(CalendarSettings settings) {
        this.settings = settings;
    }

    public int getIdentifyModelValue() {
        return settings.getInt("identify", NORMAL);
    }

    public void setIdentifyModelValue(int value) {
        // Only 0 to 3 are accepted; for example, 4 throws and nothing is stored.
        if (value < NORMAL || value > MOTHER) {
            throw new IllegalArgumentException("identify " + value);
        }
        settings.putInt("identify", value);
    }

    public String getIndentifyString() {
        // Looks up the name by the stored value; for example, 2 gives the third entry.
        return NAMES[getIdentifyModelValue()];
    }

    public boolean isInPregnancyBabyMode() {
        return getIdentifyModelValue() == PREGNANCY_BABY;
    }

    /** True in pregnancy, when the period reminders are switched off. */
    public boolean isPeriodReminderOff() {
        return isInPregnancyBabyMode();
    }

    public boolean shouldShowModeSwitchDialog() {
        // Defaults to true until set to false.
        return settings.getBoolean("show_mode_switch", true);
    }

    public void setShowModeSwitchDialog(boolean show) {
        settings.putBoolean("show_mode_switch", show);
    }
}
