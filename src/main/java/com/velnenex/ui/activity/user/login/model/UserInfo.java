/*
 * Reads the user fields from a login data object on demand instead of copying them.
 */
package com.velnenex.ui.activity.user.login.model;

import org.json.JSONObject;

/** The user fields of a login answer that the app acts on after a login. */
public class UserInfo {
    private final JSONObject json;

    public UserInfo(JSONObject json) {
        // A null object is replaced by an empty one, so every getter returns 0 or an empty string
        // instead of failing.
        this.json = json == null ? new JSONObject() : json;
    }

    public int getUserId() {
        return json.optInt("id");
    }

    public int getOldUserId() {
        return json.optInt("old_user_id");
    }

    public int getDiaryNumber() {
        return json.optInt("diary_number");
    }

    public int getDuration() {
        return json.optInt("duration_of_menstruation");
    }

    public int getCycle() {
        return json.optInt("menstrual_cycle");
    }

    public String getScreen_name() {
        return json.optString("screen_name");
    }
}
