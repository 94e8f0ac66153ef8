/*
 * A single callback that receives a script's result text.
 */
package com.velnenex.calendar.mananger.js.jsevaluator.interfaces;

/**
 * Receives the result of a script function as text (null when the script failed).
 */
public interface ScriptCallback {
    void onResult(String result);
}
