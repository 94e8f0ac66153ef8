/*
 * Dialog built entirely in code: a vertical layout holding a title, a message and a row of equally
 * weighted cancel and OK buttons. Either button dismisses the dialog, then notifies both listener
 * kinds with ConfirmDialogListener first, so callers may set either or both. The many set*Text and
 * set*Listener aliases forward to setOkText, setCancelText and setListener, each returning this
 * for chaining, and shake animates the whole content sideways.
 */
package com.velnenex.framework.ui.widgets.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.framework.ui.base.BaseDialog;

/**
 * Title, message and an OK / cancel button pair.
 */
public class ConfirmDialog extends BaseDialog {

    public interface ConfirmDialogListener {
        void onOk();

        void onCancle();
    }

    /**
     * Same shape as ConfirmDialogListener but stored in a separate field, so one of each can be
     * set at the same time.
     */
    public interface OnConfirmDialogItemClick {
        void onOk();

        void onCancle();
    }

    private final LinearLayout root;
    private final TextView titleView;
    private final TextView messageView;
    private final Button okButton;
    private final Button cancelButton;
    private ConfirmDialogListener listener;
    private OnConfirmDialogItemClick itemClickListener;

    public ConfirmDialog(Context context, String title, String message) {
        super(context);
        // This must run before setContentView, because requesting a window feature after content
        // has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(context, 16);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(0xFF666666);
        messageView.setPadding(0, pad / 2, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        okButton = new Button(context);
        okButton.setText("确定");
        // Width 0 with weight 1 on both buttons splits the row evenly, and cancel is added first
        // so it sits on the left.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancelButton, lp);
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        setContentView(root);
        // Goes through the overridden setTitle, so a null or empty title hides the title view
        // instead of leaving a blank line.
        setTitle(title);
        messageView.setText(message == null ? "" : message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callbacks run, so it closes even if a
                // callback throws.
                dismiss();
                if (listener != null) {
                    listener.onOk();
                }
                if (itemClickListener != null) {
                    itemClickListener.onOk();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancle();
                }
                if (itemClickListener != null) {
                    itemClickListener.onCancle();
                }
            }
        });
    }

    public ConfirmDialog(Context context, int titleRes, int messageRes) {
        this(context, context.getString(titleRes), context.getString(messageRes));
    }

    private static int dp(Context context, int v) {
        // Converts dp to pixels with rounding: 5dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overridden so the title goes to the custom title view rather than the window title,
        // which is turned off.
        titleView.setText(title == null ? "" : title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public ConfirmDialog setOkText(String text) {
        // Null or empty text keeps the current label, so the default stays.
        if (!TextUtils.isEmpty(text)) {
            okButton.setText(text);
        }
        return this;
    }

    public ConfirmDialog setOkText(int resId) {
        return setOkText(getContext().getString(resId));
    }

    public ConfirmDialog setCancelText(String text) {
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }
        return this;
    }

    public ConfirmDialog setCancelText(int resId) {
        return setCancelText(getContext().getString(resId));
    }

    public ConfirmDialog setButtonOkText(String text) {
        return setOkText(text);
    }

    public ConfirmDialog setConfirmText(String text) {
        return setOkText(text);
    }

    public ConfirmDialog setOkButtonText(int resId) {
        return setOkText(resId);
    }

    public ConfirmDialog setButtonCancelText(String text) {
        return setCancelText(text);
    }

    /** One-button form: the OK button with this text. */
    public ConfirmDialog setButtonText(String text) {
        // Hides cancel and relabels OK; unlike showOkOnly, it does not show the dialog.
        cancelButton.setVisibility(View.GONE);
        return setOkText(text);
    }

    public ConfirmDialog setListener(ConfirmDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog setOnClickListener(ConfirmDialogListener listener) {
        return setListener(listener);
    }

    public ConfirmDialog setOnButtonClickListener(ConfirmDialogListener listener) {
        return setListener(listener);
    }

    public ConfirmDialog setOnItemClickListener(OnConfirmDialogItemClick listener) {
        this.itemClickListener = listener;
        return this;
    }

    public void showOkOnly() {
        cancelButton.setVisibility(View.GONE);
        show();
    }

    public void showDialog() {
        show();
    }

    public void display() {
        // Calls show only when the dialog is not already on screen; showDialog does not check.
        if (!isShowing()) {
            show();
        }
    }

    /** Shakes the dialog sideways: distance in dp, number of cycles. */
    public void shake(int distance, int cycles) {
        // Moves right from 0 to distance dp. CycleInterpolator runs a sine wave cycles times
        // within the 500ms, so the view swings to both sides of its place: 10dp and 3 cycles give
        // three back-and-forth swings in half a second.
        TranslateAnimation anim = new TranslateAnimation(0, dp(getContext(), distance), 0, 0);
        anim.setDuration(500);
        anim.setInterpolator(new CycleInterpolator(cycles));
        root.startAnimation(anim);
    }
}
