/*
 * Holds only a class name; the no-argument constructor leaves it null until it is assigned.
 */
package com.velnenex.calendar.util.panel.model;

/**
 * A day panel registered with PanelManager: the simple name of its class in
 * com.velnenex.calendar.util.panel.
 */
public class PanelBean {
    public String className;

    public PanelBean() {
    }

    public PanelBean(String className) {
        this.className = className;
    }
}
