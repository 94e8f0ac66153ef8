/*
 * A single shared instance whose user id comes straight from AccountManager2, so it is 0 when no
 * context is set or nobody is signed in.
 */
package com.velnenex.framework.app;

import com.velnenex.framework.account.AccountManager2;

/**
 * The current user as the framework sees it; delegates to AccountManager2.
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    public long getUserId() {
        return AccountManager2.getInstance().getUserId();
    }
}
