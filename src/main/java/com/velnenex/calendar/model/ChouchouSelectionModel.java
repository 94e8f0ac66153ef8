/*
 * Holder for one selectable colour or shape entry.
 */
package com.velnenex.calendar.model;

/**
 * A colour or shape choice of the poop screen: its picture and label.
 */
public class ChouchouSelectionModel {
    public int icon;
    public String name;
    /**
     * Not set by the constructor, so every entry starts unchecked.
     */
    public boolean checked;

    public ChouchouSelectionModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
