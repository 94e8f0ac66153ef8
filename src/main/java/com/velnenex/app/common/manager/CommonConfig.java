package com.velnenex.app.common.manager;

import android.content.Context;

/**
 * Image settings of the app.
 */
public interface CommonConfig {
    /** Small images only (to save data). */
    boolean isThumbMode(Context context);

    /** Image quality, 1..100. */
    int getPictureQuality(Context context);
}
