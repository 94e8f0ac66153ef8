/*
 * A fixed-size array of boolean slots, all false at first.
 */
package com.velnenex.framework.config;

/**
 * Fixed number of on/off startup slots the application fills in initStartupConfig.
 */
public class StartupConfig {

    private final boolean[] slots;

    public StartupConfig(int size) {
        slots = new boolean[size];
    }

    public void set(int index, boolean value) {
        slots[index] = value;
    }

    public boolean get(int index) {
        // Out-of-range reads give false, while set with a bad index throws
        // ArrayIndexOutOfBoundsException.
        return index >= 0 && index < slots.length && slots[index];
    }

    public int size() {
        return slots.length;
    }
}
