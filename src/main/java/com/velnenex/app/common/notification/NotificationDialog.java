/*
 * Dialog that prompts the user to open notification settings. Every constructor runs setupWindow,
 * which removes the title, sets the window animation and background, blocks cancelling by touching
 * outside, and inflates the layout. Either button closes the dialog, and the go-setting button
 * first calls the listener given to setOnGoSettingListener.
 */
package com.velnenex.app.common.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.velnenex.framework.ui.R;
import com.velnenex.framework.ui.base.BaseDialog;

/**
 * 引导通知提示打开弹窗提示
 */
public class NotificationDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private View.OnClickListener clickListener;

    public NotificationDialog(Context context) {
        super(context);
        setupWindow(context);
    }

    public NotificationDialog(Context context, int theme) {
        super(context, theme);
        setupWindow(context);
    }

    protected NotificationDialog(Context context, boolean cancelable,
                                 DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupWindow(context);
    }

    private void setupWindow(Context context) {
        // The no-title feature is requested before initViews calls setContentView, because Android
        // only accepts window features that are requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        Window window = getWindow();
        window.setWindowAnimations(R.style.alertDialogWindowAnimation);
        window.setBackgroundDrawable(
                new ColorDrawable(0x0000ff00));
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layout_notification_dialog);
        findViewById(R.id.go_setting).setOnClickListener(this);
        findViewById(R.id.notification_close_btn).setOnClickListener(this);
    }

    /**
     * Optional; while it is null, the go-setting button only dismisses the dialog.
     */
    public void setOnGoSettingListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_setting) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
        // Runs for both buttons, after any listener call.
        dismiss();
    }
}
