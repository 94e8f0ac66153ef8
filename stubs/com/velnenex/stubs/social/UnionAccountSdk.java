// Stand-in for the account store shared by the maker's sibling apps (union login). No sibling app is present:
// a union account exists only when a test sets one, as its traveler code (the sibling app's session token of that
// account on the shared user server).
package com.velnenex.stubs.social;

public class UnionAccountSdk {
    private static String unionUid;
    private static String publishedLoginName;

    public static synchronized void setUnionAccount(String uid) {
        unionUid = uid;
    }

    public static synchronized String findUnionAccount() {
        return unionUid;
    }

    /** This app's signed-in login name, as offered to the sibling apps. */
    public static synchronized void publish(String loginName) {
        publishedLoginName = loginName;
    }

    public static synchronized String getPublishedLoginName() {
        return publishedLoginName;
    }
}
