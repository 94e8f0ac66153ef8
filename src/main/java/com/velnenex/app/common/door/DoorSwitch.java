/*
 * Reads one door switch through the protocol interpreter and returns the default whenever the
 * lookup or the read throws.
 */
package com.velnenex.app.common.door;

import android.content.Context;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.framework.summer.IDoor;

/**
 * Reads an online switch from the door config (the "DoorProtocolKey" protocol).
 */
public class DoorSwitch {
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            return ProtocolInterpreter.getDefault().create(IDoor.class).getStatus(context, key, defaultValue);
        } catch (Exception e) {
            // Any exception gives defaultValue, so callers never see an error.
            return defaultValue;
        }
    }
}
