// Stand-in for an outside image-view library hook (not served by any registry): lets the app
// supply the placeholder, retry, failure, progress and background drawables by resource id.
package com.facebook.drawee.interfaces;

import android.graphics.drawable.Drawable;

public interface FrescoPainterDraweeInterceptor {
    Drawable onSetPlaceholderImage(int placeholderDrawableId);

    Drawable onSetRetryImage(int retryImageDrawableId);

    Drawable onSetFailureImage(int failureImageDrawableId);

    Drawable onSetProgressBarImage(int progressBarImageId);

    Drawable onSetBackground(int backgroundImageResId);
}
