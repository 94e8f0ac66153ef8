/*
 * A third-party token with its type, serialized to JSON by fastjson and kept in ObjectStore. save
 * and clear both build the key when they are called, from the user id NicknameController reports
 * at that moment, so they act on whoever is logged in then. getPlatform maps the type to the
 * platform name that the login records.
 */
package com.velnenex.ui.activity.user.login.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velnenex.framework.storage.ObjectStore;
import com.velnenex.ui.activity.user.controller.NicknameController;

/**
 * A third-party sign-in token (1 Sina, 2 WeChat, 4 QQ), kept per user and type in ObjectStore
 * under "token" + userId + type, as AccountConfig.getToken reads it.
 */
public class Token {
    public int type;
    public String uid;
    public String token;
    public String unionid;
    public String gender;
    public String name;
    public String expires;

    public Token() {
    }

    public Token(int type, String uid, String token, String name, String expires) {
        this.type = type;
        this.uid = uid;
        this.token = token;
        this.name = name;
        this.expires = expires;
    }

    /**
     * Any type other than 1, 2 or 4, including 0, maps to phone.
     */
    public static String getPlatform(int type) {
        switch (type) {
            case 1:
                return "sina";
            case 2:
                return "wechat";
            case 4:
                return "qq";
            default:
                return "phone";
        }
    }

    private String key(Context context) {
        // For example, user 123 with type 2 gives the key token1232.
        return "token" + NicknameController.getInstance().getUserId(context) + type;
    }

    public void save(Context context) {
        // The whole object goes through fastjson, so renaming a field changes what stored entries
        // hold.
        ObjectStore.saveObject(context, JSON.toJSONString(this), key(context));
    }

    public void clear(Context context) {
        ObjectStore.delete(context, key(context));
    }

    /** Shape of the tokens the older versions kept in the "saver" preferences. */
    public static class TokenOld {
        public String uid;
        public String expires_in;
        public String gender;
        public String name;
        public String access_token;
        public String unionid;
    }
}
