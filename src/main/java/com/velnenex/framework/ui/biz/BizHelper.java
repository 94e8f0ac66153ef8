package com.velnenex.framework.ui.biz;

import com.velnenex.framework.account.AccountManager2;

/**
 * Business facts the UI layer needs, such as the current user id.
 */
public class BizHelper {
    private static final BizHelper INSTANCE = new BizHelper();

    public static BizHelper getInstance() {
        return INSTANCE;
    }

    public long getUserId() {
        return AccountManager2.getInstance().getUserId();
    }
}
