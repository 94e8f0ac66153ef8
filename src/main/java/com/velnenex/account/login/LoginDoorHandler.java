/*
 * Routes two door protocols to the traveler login manager and passes along the context and the
 * leave flag; any other protocol falls through and nothing happens.
 */
package com.velnenex.account.login;

import android.content.Context;

import com.velnenex.app.common.door.DoorHandler;
import com.velnenex.framework.biz.ui.traveler.TravelerLoginManager;

import org.json.JSONObject;

public class LoginDoorHandler extends DoorHandler {
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static LoginDoorHandler instance;

    public static LoginDoorHandler getInstance() {
        if (instance == null) instance = new LoginDoorHandler();
        return instance;
    }

    @Override
    public void dispatch(Context context, String protocol, JSONObject args, boolean isLeave) {
        // Protocol must be non-null because equals is called on it; args plays no part in routing.
        if (protocol.equals("union_login")) TravelerLoginManager.getInstance().handleUnionLogin(context, isLeave);
        else if (protocol.equals("last_login_popup")) TravelerLoginManager.getInstance().handleLastLoginPopup(context, isLeave);
    }
}
