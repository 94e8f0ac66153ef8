/*
 * A check box that, after setAnimated(true), scales itself from 60% to full size around its centre
 * for 200 ms each time it turns from unchecked to checked.
 */
package com.velnenex.calendar.util.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;

/**
 * One star of the habit score card. When animated, checking it pops the star.
 */
public class HabitStarCheckBox extends CheckBox {

    private boolean animated;

    public HabitStarCheckBox(Context context) {
        super(context);
    }

    public HabitStarCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    public void setChecked(boolean checked) {
        // The old state is read before super.setChecked changes it, so re-checking a checked star
        // or unchecking one never animates.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (animated && checked && changed) {
            ScaleAnimation pop = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            pop.setDuration(200);
            startAnimation(pop);
        }
    }
}
