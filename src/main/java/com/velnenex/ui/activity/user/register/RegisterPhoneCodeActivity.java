/*
 * Collects the SMS code and a password for the phone passed in, checks both locally, and hands
 * them to RegisterPhoneTask. The phone and code type come from the starting intent, although
 * enterActivity also writes the time and type extras.
 */
package com.velnenex.ui.activity.user.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnenex.account.R;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.ui.activity.user.task.RegisterPhoneTask;

/** Step 2 of the phone registration: the SMS code and a password, then RegisterPhoneTask. */
public class RegisterPhoneCodeActivity extends MenstrualBaseActivity {
    private String phone;
    private int codeType;
    private EditText codeEdit;
    private EditText passwordEdit;

    public static void enterActivity(Activity activity, String phone, int time, int codeType, int type) {
        Intent intent = new Intent(activity, RegisterPhoneCodeActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("time", time);
        intent.putExtra("code_type", codeType);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_register_phone_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarCommon.setTitle(R.string.register);
        phone = getIntent().getStringExtra("phone");
        // Without a code_type extra the value is 86.
        codeType = getIntent().getIntExtra("code_type", 86);
        ((TextView) findViewById(R.id.tv_register_phone)).setText("验证码已发送至 " + phone);
        codeEdit = (EditText) findViewById(R.id.ed_register_code);
        passwordEdit = (EditText) findViewById(R.id.ed_register_password);
        findViewById(R.id.btn_register_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String code = codeEdit.getText().toString().trim();
        // The password is not trimmed, so spaces count toward its length, while the code is
        // trimmed.
        String password = passwordEdit.getText().toString();
        if (code.length() == 0) {
            ToastUtil.show(this, "请输入验证码");
            return;
        }
        // Accepts 6 to 16 characters inclusive; for example, 5 or 17 characters are rejected with
        // a toast and no request is made.
        if (password.length() < 6 || password.length() > 16) {
            ToastUtil.show(this, "密码须为6-16位");
            return;
        }
        RegisterPhoneTask task = new RegisterPhoneTask(this);
        // The first parameter is passed as an empty string.
        task.setParams("", phone, code, password, codeType);
        // execute gets no values; the task uses what setParams stored.
        task.execute(new String[0]);
    }
}
