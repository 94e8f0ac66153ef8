/*
 * Screen with a phone field, a code field and two buttons. The first button runs SendCodeTask for
 * the trimmed phone; the second runs a BindPhoneTask whose request also carries config.ticket. The
 * BindUiConfig arrives as the "config" extra and picks the title. The activity registers with
 * EventBus in onCreate, unregisters in onDestroy, and finishes itself when a UserStatusEvent with
 * status 10 or 11 arrives.
 */
package com.velnenex.ui.activity.my.binding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velnenex.account.R;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.ui.activity.user.task.BindPhoneTask;
import com.velnenex.ui.activity.user.task.SendCodeTask;
import com.velnenex.ui.event.UserStatusEvent;

import de.greenrobot.event.EventBus;

/**
 * Bind a (new) phone: ask a code for it, then bind it to the signed-in user (this replaces a
 * phone bound before, with the ticket of the check that opened this screen).
 */
public class BindPhoneActivity extends MenstrualBaseActivity {
    private BindUiConfig config;
    private EditText phoneEdit;
    private EditText codeEdit;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the application.
     * The config travels as a Serializable extra under "config", the key onCreate reads.
     */
    public static void enterActivity(Context context, BindUiConfig config) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("config", config);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_bind_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (BindUiConfig) getIntent().getSerializableExtra("config");
        // A start without the extra still works, with defaults: the bind title, no ticket and from
        // 0.
        if (config == null) config = new BindUiConfig();
        titleBarCommon.setTitle(config.isChangePhone ? "更换手机号" : "绑定手机号");
        phoneEdit = (EditText) findViewById(R.id.ed_bind_phone);
        codeEdit = (EditText) findViewById(R.id.ed_bind_code);
        findViewById(R.id.btn_bind_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.btn_bind_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        // EventBus throws on a second register of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Read fresh on each use, so sendCode and bind both see the field's current trimmed text.
     */
    private String phone() {
        return phoneEdit.getText().toString().trim();
    }

    private void sendCode() {
        if (phone().length() == 0) {
            ToastUtil.show(this, "请输入手机号码");
            return;
        }
        SendCodeTask task = new SendCodeTask(this);
        task.countryCode = "86";
        task.execute(new String[]{phone()});
    }

    private void bind() {
        String code = codeEdit.getText().toString().trim();
        if (phone().length() == 0 || code.length() == 0) {
            ToastUtil.show(this, "请输入手机号码和验证码");
            return;
        }
        // The anonymous subclass replaces the request so that it reads the task's phone, codeType,
        // verifyCode and password fields in the background. Those fields must be set before
        // execute, as done below.
        BindPhoneTask task = new BindPhoneTask(this) {
            @Override
            protected HttpResult doRequest(String... strings) {
                // the bind request carries the ticket of the passed check (as "verify")
                return AccountManager.getInstance().bindPhone(BindPhoneActivity.this, phone, codeType, null, verifyCode, config.ticket, password);
            }
        };
        task.phone = phone();
        task.verifyCode = code;
        task.codeType = 86;
        task.password = "";
        task.execute(new String[0]);
    }

    /**
     * EventBus 2 delivers to methods named onEventMainThread on the main thread, so finish() is
     * called there.
     */
    public void onEventMainThread(UserStatusEvent event) {
        if (event.status == 10 || event.status == 11) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops deliveries to a destroyed screen and drops EventBus's reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
