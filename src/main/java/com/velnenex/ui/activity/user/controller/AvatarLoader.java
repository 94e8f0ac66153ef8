/*
 * A lazily built singleton that sets a drawable resource on a view and then runs a completion
 * hook.
 */
package com.velnenex.ui.activity.user.controller;

import android.content.Context;
import android.widget.ImageView;

/** Shows an avatar drawable in an ImageView. */
public class AvatarLoader {
    private static AvatarLoader instance;

    public static synchronized AvatarLoader getInstance() {
        if (instance == null) {
            instance = new AvatarLoader();
        }
        return instance;
    }

    /** resId is a drawable id (-1: nothing stored, the view keeps its picture). */
    public void load(Context context, ImageView view, int resId, Runnable onLoaded) {
        if (view != null && resId > 0) {
            view.setImageResource(resId);
        }
        // The hook runs synchronously on the caller's thread every time, even when a null view or
        // an id of 0 or below skipped the image.
        if (onLoaded != null) onLoaded.run();
    }
}
