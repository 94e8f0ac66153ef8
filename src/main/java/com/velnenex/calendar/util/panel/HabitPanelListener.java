/*
 * Callback pair notified when a habit panel is shown or hidden.
 */
package com.velnenex.calendar.util.panel;

public interface HabitPanelListener {

	void onPanelShow();

	void onPanelHide();

}
