/*
 * Declares lookups keyed by a key code and a Context: a flag read as a boolean, with or without a
 * fallback, or an entry read as JSON or as text.
 */
package com.velnenex.framework.summer;

import android.content.Context;

import com.meiyou.framework.summer.ProtocolShadow;

import org.json.JSONObject;

@ProtocolShadow("DoorProtocolKey")
public interface DoorProtocol {
    boolean getStatus(Context context, String keyCode, boolean defaultValue);

    boolean getStatus(Context context, String keyCode);

    JSONObject getValue(Context context, String keyCode);

    String getDoorString(Context context, String keyCode);
}
