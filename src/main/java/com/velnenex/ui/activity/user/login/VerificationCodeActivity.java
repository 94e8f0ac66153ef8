/*
 * Shows where the SMS code went and logs in through PhoneLoginTask with the phone, country code
 * and typed code, closing when the task reports a result. A resend asks VerifyCodeController for a
 * new code and restarts the countdown with the wait the server returns. While the countdown runs,
 * the resend link stays disabled. The single timer field is replaced on each restart and cancelled
 * on destroy.
 */
package com.velnenex.ui.activity.user.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnenex.account.R;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.ui.activity.my.binding.BindUiConfig;
import com.velnenex.ui.activity.user.login.controller.VerifyCodeController;
import com.velnenex.ui.activity.user.task.PhoneLoginTask;
import com.velnenex.ui.activity.user.task.SimpleLoginCallback;

/** Enter the SMS code sent to the phone, then log in with it (PhoneLoginTask). */
public class VerificationCodeActivity extends MenstrualBaseActivity {
    private String countryCode;
    private String phone;
    private EditText codeEdit;
    private TextView resendView;
    private CountDownTimer timer;

    public static void enterActivity(Activity activity, String countryCode, String phone, BindUiConfig config) {
        Intent intent = new Intent(activity, VerificationCodeActivity.class);
        intent.putExtra("country_code", countryCode);
        intent.putExtra("phone", phone);
        // Without a BindUiConfig the resend wait starts at 60 seconds, the same default that
        // onCreate uses when reading the extra.
        intent.putExtra("last_time", config == null ? 60 : config.lastTime);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_verification_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarCommon.setTitle("输入验证码");
        countryCode = getIntent().getStringExtra("country_code");
        phone = getIntent().getStringExtra("phone");
        ((TextView) findViewById(R.id.tv_code_phone)).setText("验证码已发送至 +" + countryCode + " " + phone);
        codeEdit = (EditText) findViewById(R.id.ed_verify_code);
        resendView = (TextView) findViewById(R.id.tv_resend);
        Button loginButton = (Button) findViewById(R.id.btn_verify_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend();
            }
        });
        // The countdown starts at once with the wait passed in, so resend is disabled when the
        // screen opens.
        startCountDown(getIntent().getIntExtra("last_time", 60));
    }

    private void login() {
        // Trimmed, so a code made only of spaces counts as empty and is rejected with a toast.
        String code = codeEdit.getText().toString().trim();
        if (code.length() == 0) {
            ToastUtil.show(this, "请输入验证码");
            return;
        }
        PhoneLoginTask task = new PhoneLoginTask(this);
        task.setResultHandler(new SimpleLoginCallback() {
            @Override
            public void onResult(Object data) {
                // Any result closes the screen, because this handler does not check for success.
                finish();
            }
        });
        // Parameters go in the order phone, country code, code.
        task.execute(new String[]{phone, countryCode, code});
    }

    private void resend() {
        // verify_code_login is passed as the code type.
        VerifyCodeController.getInstance().requestVerifyCode(this, phone, countryCode,
                "verify_code_login", new SimpleLoginCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The success value is the wait in seconds, which requestVerifyCode passes
                        // as an int (60 when the answer has no time field), so the cast holds.
                        startCountDown((Integer) data);
                    }

                    @Override
                    public void onFail(String message) {
                        ToastUtil.show(VerificationCodeActivity.this, message);
                    }
                });
    }

    private void startCountDown(int seconds) {
        // The old timer is cancelled first so that two timers never write to the same view.
        if (timer != null) timer.cancel();
        resendView.setEnabled(false);
        // The wait is converted to milliseconds as a long and ticks every second; for example, 60
        // gives 60000 ms, and the label shows whole seconds because left / 1000 drops the
        // fraction.
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long left) {
                resendView.setText((left / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // Resend is enabled again only when the countdown ends.
                resendView.setEnabled(true);
                resendView.setText("重新获取验证码");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super so that no tick touches the views after the activity is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
