/*
 * Lists the sign-in kinds, one constant each; a TravelerConfig carries one of them.
 */
package com.velnenex.framework.biz.ui.traveler;

/**
 * How the user signed in.
 */
public enum AccountType {
    QQ,
    WEIXIN,
    WEIBO,
    PHONE,
    Email
}
