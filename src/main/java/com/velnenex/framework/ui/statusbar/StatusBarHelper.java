/*
 * Singleton that turns the controller's decision into window calls: applyStatusBar paints the
 * status bar background, and setStatusBarDark sets or clears the light-status-bar flag so the
 * icons draw dark or light. The two are independent, so callers choose the icon style themselves.
 */
package com.velnenex.framework.ui.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Applies the status bar colour chosen by StatusBarController, and light/dark status bar icons.
 */
public class StatusBarHelper {
    private static final StatusBarHelper INSTANCE = new StatusBarHelper();

    public static StatusBarHelper getInstance() {
        return INSTANCE;
    }

    public void applyStatusBar(Activity activity) {
        Integer color = StatusBarController.getInstance().getColorFor(activity);
        // Nothing happens when the controller returns null, or below API 21, where
        // Window.setStatusBarColor does not exist.
        if (color == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar would draw over the colour, and without
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not paint the bar background, so both
        // flags are set before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** dark = dark icons on a light status bar. */
    public void setStatusBarDark(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The current flags are read first so that other system UI flags survive, and only the
        // light-status-bar bit is set or cleared.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
