/*
 * Holds the data object of a login answer as given; it may be null when the answer had none.
 */
package com.velnenex.ui.activity.user.login.model;

import org.json.JSONObject;

/** The "data" object of a login answer. */
public class LoginModel {
    public JSONObject data;

    public LoginModel(JSONObject data) {
        this.data = data;
    }
}
