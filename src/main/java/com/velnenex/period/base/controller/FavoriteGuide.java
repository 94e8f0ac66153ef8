/*
 * Shows a one-time dialog explaining where favorites can be found. A preference flag that defaults
 * to true means the first call shows the dialog and every later call returns false. The flag is
 * cleared before the dialog is posted, so a second call made in the meantime cannot show it again.
 */
package com.velnenex.period.base.controller;

import android.app.Activity;
import android.content.Context;

import com.velnenex.framework.storage.PrefsStore;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;

public class FavoriteGuide {

    private static final String FIRST_FAVORITE_KEY = "first_favorite_sp_key";

    private static FavoriteGuide instance;

    public static FavoriteGuide getInstance() {
        if (instance == null) {
            synchronized (FavoriteGuide.class) {
                if (instance == null) {
                    instance = new FavoriteGuide();
                }
            }
        }
        return instance;
    }

    /**
     * 展示收藏tip
     */
    public boolean showFavoriteTip(final Activity activity) {
        // Returns true only on the call that actually schedules the dialog, letting callers skip
        // their own feedback on that call.
        if (isFirstFavorite(activity)) {
            markFavoriteShown(activity);
            // runOnUiThread lets this be called from any thread, because the dialog must be built
            // and shown on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConfirmDialog dialog = new ConfirmDialog(activity, "如何查看收藏", "在 “我” - “收藏” 中\n你可以查看收藏的内容");
                    dialog.setButtonText("知道了");
                    dialog.showDialog();
                }
            });
            return true;
        }
        return false;
    }

    private boolean isFirstFavorite(Context context) {
        // A missing key reads as true, so a fresh install counts as "first favorite".
        return PrefsStore.getBoolean(context, FIRST_FAVORITE_KEY, true);
    }

    private void markFavoriteShown(Context context) {
        PrefsStore.putBoolean(context, FIRST_FAVORITE_KEY, false);
    }
}
