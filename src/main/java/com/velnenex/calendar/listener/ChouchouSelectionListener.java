/*
 * The callback carries no arguments, so the receiver has to look up for itself which items are
 * checked.
 */
package com.velnenex.calendar.listener;

/**
 * Told when a colour or shape item of the poop record screen is checked or unchecked.
 */
public interface ChouchouSelectionListener {
    void onSelectionChanged();
}
