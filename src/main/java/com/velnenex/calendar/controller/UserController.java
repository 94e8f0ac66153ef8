/*
 * Reads the user id from BizHelper and narrows it to int for use in per-user file names.
 */
package com.velnenex.calendar.controller;

import android.content.Context;

import com.velnenex.framework.ui.biz.BizHelper;

/**
 * The signed-in user of the calendar (0 when nobody is signed in).
 */
public class UserController {

    public static int getUserId(Context context) {
        return (int) BizHelper.getInstance().getUserId();
    }
}
