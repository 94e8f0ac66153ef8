package com.velnenex.ui.activity.user.login.model;

/** What a third-party login sends besides the token: the raw token JSON and its sign. */
public class LoginInfo {
    /** JSON text of the token, sent by AccountManager as "rawData". */
    public String signKey;
    /** Sign code of uid + token. */
    public String key;
}
