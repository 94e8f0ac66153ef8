/*
 * A singleton over a single boolean, "shown", in the private "calendar_guide" preferences. An
 * unset value reads as false, and setGuideShown writes with apply, so the new value can be read at
 * once.
 */
package com.velnenex.calendar.controller;

import android.content.Context;

/**
 * Whether the user has seen the calendar guide.
 */
public class UserGuideController {
    private static final UserGuideController INSTANCE = new UserGuideController();

    public static UserGuideController getInstance() {
        return INSTANCE;
    }

    public boolean isGuideShown(Context context) {
        return context.getSharedPreferences("calendar_guide", Context.MODE_PRIVATE).getBoolean("shown", false);
    }

    public void setGuideShown(Context context, boolean shown) {
        context.getSharedPreferences("calendar_guide", Context.MODE_PRIVATE).edit().putBoolean("shown", shown).apply();
    }
}
