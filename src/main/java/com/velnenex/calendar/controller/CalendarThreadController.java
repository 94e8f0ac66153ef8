/*
 * An LgController subclass that adds nothing beyond calling the parent constructor.
 */
package com.velnenex.calendar.controller;

import com.velnenex.framework.ui.base.LgController;

/**
 * Runs calendar work on the app's task threads.
 */
public class CalendarThreadController extends LgController {
    public CalendarThreadController() {
        super();
    }
}
