/*
 * Handles a vertical drag-to-dismiss gesture. onDrag moves the provided view and fades the
 * background and overlay as the view moves away. onRelease animates the view either off screen,
 * finishing the activity, or back to its rest position. isAnimating exposes whether that release
 * animation is still running.
 */
package com.velnenex.period.base.d;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.velnenex.period.base.widget.DragRelativeLayout;

public class DragDismissListener implements DragRelativeLayout.OnDragListener {

    /**
     * Distance in pixels of translationY beyond which a release dismisses the view.
     */
    private static final int SNAP_THRESHOLD = 250;
    private static final int DURATION_MS = 200;

    /**
     * Only the latest release animation is held, and isAnimating reads it.
     */
    private ObjectAnimator animator;

    private Activity activity;
    private ViewProvider viewProvider;

    private View container;
    private View overlay;

    public DragDismissListener(Activity activity,ViewProvider viewProvider,View container,View overlay) {
        this.activity = activity;
        this.viewProvider = viewProvider;
        this.container = container;
        this.overlay = overlay;
    }

    @Override
    public boolean isAnimating() {
        return animator == null ? false : animator.isRunning();
    }

    @Override
    public void onDrag(float offset) {
        View view = viewProvider.getView();
        if (view != null) {
            // Offsets are deltas, so they accumulate onto the current translation.
            float currTranslationY = ViewCompat.getTranslationY(view) + offset;
            ViewCompat.setTranslationY(view, currTranslationY);
            updateAlphaForOffset(currTranslationY);
        }
    }

    @Override
    public void onRelease() {
        View view = viewProvider.getView();
        float currTranslationY = ViewCompat.getTranslationY(view);
        // past the threshold the view slides out and the activity closes, otherwise it snaps back
        final boolean dismiss = Math.abs(currTranslationY) > SNAP_THRESHOLD;
        float finalTranslationY = 0;
        if (dismiss) {
            // A dismiss slides a full view height in the drag direction. For example, a release at
            // +300 animates to +height, while a release at 120 animates back to 0.
            finalTranslationY = (currTranslationY) > 0 ? view.getHeight() : -view.getHeight();
        }

        animator = ObjectAnimator.ofFloat(view, "translationY",
                currTranslationY, finalTranslationY).setDuration(DURATION_MS);
        // The fade follows the animation frame by frame, so the background returns to full opacity
        // on snap-back.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                updateAlphaForOffset(offset);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismiss) {
                    activity.finish();
                    // Passing 0 and 0 removes the activity's exit transition, since the view has
                    // already slid away.
                    activity.overridePendingTransition(0, 0);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public View getDragView() {
        return viewProvider.getView();
    }


    private void updateAlphaForOffset(float offset) {
        float realOffset = Math.abs(offset);
        // The fade is linear over 0 to 500 px and clamped there. An offset of 250 gives alpha 0.5,
        // or background alpha 127; 500 or more gives fully transparent.
        realOffset = realOffset > 500 ? 500 : realOffset;
        float alpha = 1 - realOffset / 500;
        Drawable background = container.getBackground();
        if (background != null) {
            background.setAlpha((int) (255 * alpha));
        }
        ViewCompat.setAlpha(overlay, alpha);
    }


    public interface ViewProvider {
        /**
         * The view is fetched again on every drag and release call, so the provider can supply a
         * different view each time.
         */
        public View getView();
    }
}
