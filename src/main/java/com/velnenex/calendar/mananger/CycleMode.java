/*
 * Answers the screens' mode questions by combining three sources: the identity number from
 * IdentifyController, whether PregnancyManager has a pregnancy running today, and the simple-mode
 * flag in CalendarSettings. Nothing is cached, so every call reflects the current identity,
 * today's date and the stored setting.
 */
package com.velnenex.calendar.mananger;

import com.velnenex.calendar.controller.IdentifyController;

/**
 * The calendar mode seen by the screens, from the user's identity and pregnancy.
 * getMode(): 0 normal, 1 pregnancy, 2 preparing, 3 mother.
 */
public class CycleMode {
    private final IdentifyController identify;
    private final PregnancyManager pregnancyManager;
    private final CalendarSettings settings;

    public CycleMode(IdentifyController identify, PregnancyManager pregnancyManager, CalendarSettings settings) {
        this.identify = identify;
        this.pregnancyManager = pregnancyManager;
        this.settings = settings;
    }

    /**
     * Read fresh from the controller on every call; getValue returns the same number.
     */
    public int getMode() {
        return identify.getIdentifyModelValue();
    }

    public int getValue() {
        return getMode();
    }

    public String getName() {
        return identify.getIndentifyString();
    }

    /** Pregnancy mode: the pregnant identity or a running pregnancy. */
    public boolean isPregnancyMode() {
        return getMode() == IdentifyController.PREGNANCY_BABY || pregnancyManager.isPregnant();
    }

    public boolean isPregnant() {
        return pregnancyManager.isPregnant();
    }

    /**
     * Only the identity decides here; a recorded pregnancy does not make this true.
     */
    public boolean isPreparingPregnancy() {
        return getMode() == IdentifyController.PREGNANCY_PREPARE;
    }

    /** Mother mode only counts loves; periods are not used for the chance. */
    public boolean isCountMode() {
        return getMode() == IdentifyController.MOTHER;
    }

    public boolean isSimpleMode() {
        // Stored under the key simple_mode; false until setSimpleMode has saved a value.
        return settings.getBoolean("simple_mode", false);
    }

    public void setSimpleMode(boolean simple) {
        settings.putBoolean("simple_mode", simple);
    }
}
