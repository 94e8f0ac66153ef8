package com.velnenex.framework.ui.animation.helper;

import android.view.View;

/**
 * Puts a recycled view back to its resting state after an animation.
 */
public class ViewAnimationHelper {

    public static void reset(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setRotation(0f);
    }
}
