/*
 * Subclasses receive each enabled door protocol with its JSON arguments and act on it.
 */
package com.velnenex.app.common.door;

import android.content.Context;

import org.json.JSONObject;

/**
 * Acts on a door (online switch) protocol: its name, its arguments, and whether the user is
 * leaving the screen.
 */
public abstract class DoorHandler {
    public abstract void dispatch(Context context, String protocol, JSONObject args, boolean isLeave);
}
