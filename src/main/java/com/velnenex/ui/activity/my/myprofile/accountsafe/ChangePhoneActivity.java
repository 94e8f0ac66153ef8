/*
 * Asks the user whether the bound phone number, passed in as the "phone" extra, can still receive
 * SMS. onCreate reads the number before it builds the views, because the tip text is formatted
 * with it. Tapping yes hands the same number to SendSmsValidateActivity. Tapping no opens a
 * confirm dialog: its confirm button opens FeedBackActivity and its cancel button does nothing.
 */
package com.velnenex.ui.activity.my.myprofile.accountsafe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnenex.account.R;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.ui.activity.my.feedback.FeedBackActivity;

/**
 * 询问已绑定的手机号是否仍能接收短信，能则进入短信验证，否则提示联系管理员
 */
@Deprecated
public class ChangePhoneActivity extends MenstrualBaseActivity implements View.OnClickListener {

    private Button yesButton,noButton;
    private String phone;
    private boolean initialized;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context. The
     * number travels under the "phone" key, which getDataIntent reads back.
     */
    public static void enterActivity(Context context, String phone) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("phone", phone);    // 已绑定的手机号
        context.startActivity(intent);
    }

    // 获取布局Id
    protected int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataIntent();
        initViews();
    }

    private void initViews() {
        titleBarCommon.setTitle(R.string.user_safe);
        ((TextView) findViewById(R.id.tv_changephone_tip)).setText(getResources().getString(R.string.txt_tips_change_phone_is_receive, phone));
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
        bindListeners();
    }

    private void bindListeners() {
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    // 更新数据
    public void getDataIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // phone stays null when the extra is absent, and it is passed on unchanged to the next
            // screen.
            phone = intent.getStringExtra("phone");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_yes){
            // The two-argument entry leaves both the doubtful and stolen flags false, so the next
            // screen runs in plain change-phone mode. The application context works here because
            // that entry adds FLAG_ACTIVITY_NEW_TASK.
            SendSmsValidateActivity.enterActivity(getApplicationContext(),phone);
        }else if(id == R.id.btn_no){
            showContactAdminDialog();
        }
    }

    // 联系管理员弹框
    private void showContactAdminDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "提示", "请联系管理员帮助更改哦~");
        confirmDialog.setConfirmText("联系管理员");
        confirmDialog.setCancelText("取消");
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            public void onOk() {
                //反馈界面
                FeedBackActivity.start(ChangePhoneActivity.this,false);
            }

            public void onCancle() {
            }
        });
        confirmDialog.show();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
