/*
 * Builds the bar in code as a horizontal row of four children, each 48 dp high: the nav button, a
 * title that takes the remaining width, a right text that starts gone, and a right image that
 * starts invisible. The chainable setters each change one child and return the bar, and several
 * are aliases under other names. When the context is an Activity, the nav button calls its
 * onBackPressed until setNavClickListener replaces that listener. setRightListener puts one
 * listener on both right children and fills in a placeholder text when neither of them shows
 * anything.
 */
package com.velnenex.period.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.menstrualcycle.R;

/**
 * The title bar of the app's screens: a back (nav) button on the left, the title, and a right
 * button that is an image or a text. The back button closes the screen unless told otherwise.
 */
public class TitleBarCommon extends LinearLayout {
    private final ImageView navButton;
    private final TextView titleView;
    private final ImageView rightButton;
    private final TextView rightTextView;

    public TitleBarCommon(final Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 48 dp in pixels for this display, used for the bar height and for the square buttons;
        // for example, 144 px at density 3.0.
        int size = dp(48);
        setMinimumHeight(size);

        navButton = new ImageView(context);
        navButton.setImageResource(android.R.drawable.ic_media_previous);
        navButton.setScaleType(ImageView.ScaleType.CENTER);
        navButton.setContentDescription("返回");
        addView(navButton, new LayoutParams(size, size));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        // Width 0 with weight 1 lets the title fill whatever the other children leave, so it is
        // centred between them rather than in the whole bar.
        addView(titleView, new LayoutParams(0, size, 1));

        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTextView.setTextColor(Color.DKGRAY);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(dp(8), 0, dp(8), 0);
        // GONE takes no space. The image below starts INVISIBLE instead, so its 48 dp slot is
        // always kept and the title's space does not change when an image is set.
        rightTextView.setVisibility(GONE);
        addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, size));

        rightButton = new ImageView(context);
        rightButton.setScaleType(ImageView.ScaleType.CENTER);
        rightButton.setVisibility(INVISIBLE);
        addView(rightButton, new LayoutParams(size, size));

        // With a context that is not an Activity, the nav button has no listener until one is set.
        if (context instanceof Activity) {
            navButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).onBackPressed();
                }
            });
        }
    }

    private int dp(int v) {
        // The cast rounds down; for example, 8 dp at density 1.5 gives 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public TitleBarCommon setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /** A title from a string resource; 0 or less clears it. */
    public TitleBarCommon setTitle(int resId) {
        // Non-positive ids clear the title, so callers can pass 0 for no title; app resource ids
        // are positive.
        if (resId <= 0) {
            titleView.setText("");
        } else {
            titleView.setText(resId);
        }
        return this;
    }

    public TitleBarCommon setTitleRes(int resId) {
        return setTitle(resId);
    }

    public TitleBarCommon setNavIcon(int resId) {
        navButton.setImageResource(resId);
        return this;
    }

    public TitleBarCommon setNavClickListener(OnClickListener listener) {
        navButton.setOnClickListener(listener);
        return this;
    }

    public TitleBarCommon setLeftButtonListener(OnClickListener listener) {
        return setNavClickListener(listener);
    }

    /** The left button image (-1 or less hides it) and its text (unused here). */
    public TitleBarCommon setLeftButton(int imageRes, int textRes) {
        // Only negative values hide the button; 0 is passed on to setImageResource and the button
        // stays visible.
        if (imageRes < 0) {
            navButton.setVisibility(INVISIBLE);
        } else {
            navButton.setVisibility(VISIBLE);
            navButton.setImageResource(imageRes);
        }
        return this;
    }

    /** The right button image; -1 or less hides it. */
    public TitleBarCommon setRightButtonResource(int resId) {
        // The button is made INVISIBLE rather than GONE, so its slot stays and the title does not
        // shift.
        if (resId < 0) {
            rightButton.setVisibility(INVISIBLE);
        } else {
            rightButton.setImageResource(resId);
            rightButton.setVisibility(VISIBLE);
        }
        return this;
    }

    public TitleBarCommon setRightButtonRes(int resId) {
        return setRightButtonResource(resId);
    }

    /**
     * A right button with a listener but neither image nor text (the "me" page's settings entry,
     * whose art is missing) shows as a placeholder with a word.
     */
    public TitleBarCommon setRightListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
        rightTextView.setOnClickListener(listener);
        // The placeholder is applied only when a listener is given, the image has no drawable and
        // the right text is gone. After that the text is visible, so a later call does not apply
        // it again, and passing a null listener does not remove it.
        if (listener != null && rightButton.getDrawable() == null && rightTextView.getVisibility() == GONE) {
            rightTextView.setBackgroundResource(R.drawable.title_right_placeholder);
            setRightText("设置");
        }
        return this;
    }

    public TitleBarCommon setRightClickListener(OnClickListener listener) {
        return setRightListener(listener);
    }

    public TitleBarCommon setRightText(String text) {
        rightTextView.setText(text);
        // Null or empty text hides the view, so it takes no width.
        rightTextView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        return this;
    }

    public TextView getRightTextView() {
        // Getting the view makes it visible even when it is empty, so callers can fill it
        // themselves.
        rightTextView.setVisibility(VISIBLE);
        return rightTextView;
    }

    /** Listeners of the left and right buttons; null keeps the left one as it is. */
    public TitleBarCommon setClickListeners(OnClickListener left, OnClickListener right) {
        // The right listener is always applied, so passing null for it clears both right
        // listeners.
        if (left != null) {
            setNavClickListener(left);
        }
        setRightListener(right);
        return this;
    }
}
