/*
 * A callback whose record click, unless it is overridden, is handled as a plain finish with the
 * same object.
 */
package com.velnenex.calendar.callback;

/**
 * Handed to an analysis page's static enter(): the page reports back when its flow is done
 * (e.g. the user chose to go and record), so the opener can close.
 */
public interface HabitAnalysisCallback {

    void onFinished(Object obj);

    /** The "go record" button of an analysis page. */
    default void onRecordClick(Object obj) {
        onFinished(obj);
    }
}
