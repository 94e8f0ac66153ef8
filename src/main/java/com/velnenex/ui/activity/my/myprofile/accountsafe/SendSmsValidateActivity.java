/*
 * Runs an SMS verification step in one of three modes: plain phone change, suspicious-device
 * check, or forced password reset after theft. The mode comes from the intent flags, with
 * validateType as a fallback. It decides the tip text, whether the password field shows and which
 * reset type is sent. A single requestSmsCode call both asks for a code (code null or empty) and
 * submits one, and onFinish branches on that. A sent code starts the resend countdown; a verified
 * code either finishes the screen or opens BindPhoneActivity with the returned ticket. The request
 * callback, the timer and the back handling share codeSent, countdownSeconds and resendTimer.
 */
package com.velnenex.ui.activity.my.myprofile.accountsafe;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenex.account.R;
import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.app.common.util.StringUtils;
import com.velnenex.dilutions.annotations.ActivityProtocolExtra;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.ui.callback.ResultCallback;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.webview.WebViewEvent;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.period.base.controller.SyController;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.taskold.AsyncTaskHelper;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.my.binding.BindUiConfig;
import com.velnenex.ui.activity.my.binding.BindPhoneActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码
 */
public class SendSmsValidateActivity extends MenstrualBaseActivity implements View.OnClickListener {

    //doubtfulValidation - 可疑设备验证，stolen - 被盗强制修改密码，被盗时在最后一步才输入密码

    private String phone;
    private Button yesButton, resendButton;
    private EditText codeEditText;
    private TextView tipTextView, newsTipView, doubtfulTipView;

    private boolean doubtfulValidation;//doubtfulValidation - 可疑设备验证
    private boolean stolen;//被盗强制修改密码

    private TextView passwordTipView;
    private RelativeLayout passwordLayout;
    private EditText passwordEditText;
    private ImageView lookImageView;
    private boolean passwordVisible;

    @ActivityProtocolExtra("type")
    private int validateType;// 协议传入的验证类型：1 被盗强制修改密码，2 可疑设备验证

    /**
     * At most one timer runs at a time: updateResendButton creates one only when this is null, and
     * ResendTimer.onFinish sets it back to null.
     */
    private ResendTimer resendTimer;
    /**
     * Seconds left before a resend is allowed. It is set from the server's "time" field and
     * lowered by one on each timer tick.
     */
    private int countdownSeconds = 0;
    /**
     * Set by a successful send and cleared by a successful verification. While it is true, leaving
     * the screen asks for confirmation first.
     */
    private boolean codeSent = false;

    //是否从登录界面进入，当前逻辑 1 即为从登录进入，
    private int fromLogin = 0;
    private static com.velnenex.ui.activity.user.password.PasswordDialog passwordDialog;


    @NonNull
    private static Intent createIntent(Context context, String phone, boolean doubtful, boolean stolen){
        Intent intent = new Intent(context, SendSmsValidateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("phone", phone);    // 已绑定的手机号
        intent.putExtra("isDoubtfulVali", doubtful);
        intent.putExtra("isStolen", stolen);
        return intent;
    }

    /**
     * Starts in plain mode with both flags false; getDataIntent may still switch the mode from
     * validateType.
     */
    public static void enterActivity(Context context, String phone) {
        context.startActivity(createIntent(context, phone, false, false));
    }

    public static void enterActivity(Context context, String phone, boolean doubtful, boolean stolen) {
        context.startActivity(createIntent(context, phone, doubtful, stolen));
    }

    protected int getLayoutId() {
        return R.layout.activity_change_phone_smsvalidate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDataIntent must run first. It sets bUseCustomAnimation, which overrideAnimation
        // checks, and it fixes the mode that initViews and updateTipText rely on.
        getDataIntent();
        overrideAnimation(R.anim.activity_bottom_in, R.anim.activity_bottom_in_notchange);
        initViews();
        // Must follow initViews, because it writes to tipTextView, newsTipView, doubtfulTipView
        // and yesButton, which are looked up there.
        updateTipText();
    }

    /**
     * 更新提示文字
     */
    private void updateTipText() {
        // The default text holds the formatted bound number. Theft mode replaces it,
        // suspicious-device mode adds a prefix, and only the suspicious-device branch shows
        // doubtfulTipView.
        String string = getResources().getString(R.string.txt_tips_change_phone_sendvalidate, com.velnenex.ui.activity.my.controller.PhoneBindingController.getInstance().formatPhone(phone));
        if (doubtfulValidation || stolen) {
            if (stolen) {
                string = getResources().getString(R.string.txt_tips_is_stolen_sendvalidate, com.velnenex.ui.activity.my.controller.PhoneBindingController.getInstance().formatPhone(phone));
                newsTipView.setVisibility(View.GONE);
            } else {
                string = "点击下方获取验证码，" + string;
                newsTipView.setVisibility(View.GONE);
                doubtfulTipView.setVisibility(View.VISIBLE);
            }

            // In either special mode, the title bar's right button gets the trans drawable and the
            // main button reads confirm instead of next.
            titleBarCommon.setRightButtonRes(R.drawable.trans);
            yesButton.setText("确认");
        } else {
            newsTipView.setVisibility(View.GONE);
            yesButton.setText("下一步");
        }
        tipTextView.setText(string);
    }

    // 检查密码是否满足规范
    private boolean checkPassword(String password) {
        // Returns true when the password is rejected, after a toast naming the first rule it
        // broke. Returns false when it passes, and always false outside theft mode. Example:
        // "abc12" has 5 characters and fails the 6–16 length check.
        if (stolen) {
            // 先检查密码是否合规
            if (StringUtil.isEmpty(password)) {
                ToastUtil.showToast(this, "请输入密码~");
                return true;
            }
            if (password.length() < 6 || password.length() > 16) {
                ToastUtil.showToast(this, "密码为6-16位~");
                return true;
            }
            if (StringUtil.containsSpaceOrNewline(password)) {
                ToastUtil.showToast(this, "密码中不能含有空格或回车哦~");
                return true;
            }
            if (!(StringUtil.hasDigitAndLetter(password))) {
                ToastUtil.showToast(this, "请使用数字+字母的形式，提高密码安全性哦~");
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        titleBarCommon.setTitle(R.string.user_safe);
        // The title-bar back arrow goes through confirmBack, like the system back key, so a code
        // already sent triggers the confirmation dialog.
        titleBarCommon.setLeftButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmBack();
            }
        });
        tipTextView = (TextView) findViewById(R.id.tv_changephone_tip);

        yesButton = (Button) findViewById(R.id.btn_yes);
        resendButton = (Button) findViewById(R.id.btn_afresh);

        codeEditText = (EditText) findViewById(R.id.ed_code);
        newsTipView = (TextView) findViewById(R.id.tv_bindphone_news_tip);
        doubtfulTipView = (TextView) findViewById(R.id.tv_bindphone_doubtful);
        codeEditText.addTextChangedListener(codeWatcher);
        // Stays disabled until codeWatcher or passwordWatcher sees enough input.
        yesButton.setEnabled(false);

        initPasswordViews();
        bindClicks();
    }

    private void initPasswordViews() {
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_password);
        passwordEditText = (EditText) findViewById(R.id.ed_password);
        lookImageView = (ImageView) findViewById(R.id.ivLook);
        passwordTipView = (TextView) findViewById(R.id.tv_tip_changepassword);

        // The password field, its tip, the watcher and the eye-icon listener are only shown or
        // attached in theft mode. Other modes leave them hidden.
        int visible = View.GONE;
        if (stolen) {
            visible = View.VISIBLE;
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEditText.addTextChangedListener(passwordWatcher);
            lookImageView.setOnClickListener(this);
        }
        passwordLayout.setVisibility(visible);
        passwordTipView.setVisibility(visible);
    }

    private void bindClicks() {
        yesButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
    }

    // 更新数据
    public void getDataIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            doubtfulValidation = intent.getBooleanExtra("isDoubtfulVali", false);
            stolen = intent.getBooleanExtra("isStolen", false);

            // Intent未指定验证类型时，按协议参数确定
            if (!doubtfulValidation && !stolen) {
                // Intent flags take precedence; validateType is only read when neither flag is
                // set. A value of 1 selects theft mode, 2 selects suspicious-device mode, and any
                // other value keeps plain mode.
                if (validateType == 1) {
                    stolen = true;
                } else if (validateType == 2) {
                    doubtfulValidation = true;
                }
            }

            // Custom slide animations apply only in the two special modes.
            bUseCustomAnimation = (doubtfulValidation || stolen);
            // With no number in the intent, the bound number stored in AccountConfig is used. If
            // that is also blank and validateType is 2, the user is sent to phone binding and this
            // screen finishes. This test uses validateType, not the doubtfulValidation flag.
            if (StringUtil.isBlank(phone)) {
                phone = AccountConfig.getInstance(getApplicationContext()).getPhoneBinding();
                if (StringUtil.isBlank(phone) && validateType == 2) {
                    // 未绑定手机号，可疑设备强制验证，进入绑定页面
                    com.velnenex.ui.activity.my.controller.PhoneBindingController.getInstance().enterBindingPhone(context);
                    finish();
                }
            }

        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.btn_yes) {
            submit();
        } else if (id == R.id.btn_afresh) {
            // A resend asks for a new code: empty ticket, null code so that onFinish takes the
            // send branch, and empty password.
            requestSmsCode("", null, "");
        } else if (id == R.id.ivLook) {
            // Switches between hidden and visible password input types.
            if (!passwordVisible) {
                passwordVisible = true;
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                SkinManager.getInstance().setBackground(lookImageView, R.drawable.trans);
            } else {
                passwordVisible = false;
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                SkinManager.getInstance().setBackground(lookImageView, R.drawable.trans);
            }
            // 切换后将EditText光标置于EditText内容末尾
            int pos = passwordEditText.getText().toString().length();
            passwordEditText.setSelection(pos);
        }
    }

    // 提交验证码
    private void submit() {
        // Checks run in order: empty code, then StringUtils.isValidCode, then checkPassword in
        // theft mode. The code is submitted only when all of them pass.
        final String code = codeEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        if (StringUtil.isEmpty(code)) {
            ToastUtil.showToast(getApplicationContext(), "请输入手机接收到的验证码~");
        } else if (!StringUtils.isValidCode(code)) {
            ToastUtil.showToast(getApplicationContext(), "验证码有误~");
        } else if (!(stolen && checkPassword(password))) {
            requestSmsCode("", code, password);
        }
    }

    /**
     * Both sending and verifying go through AccountManager.resetPassword: a null or empty code
     * means send, anything else means verify. ticket holds the captcha result on a retry and is
     * empty otherwise.
     */
    private void requestSmsCode(String ticket, final String code, final String password) {
        try {
            final String phoneNumber = this.phone;
            final Context appContext = getApplicationContext();
            // Defaults to 86 when no nation code is stored. parseInt below throws on a non-numeric
            // value; the outer catch takes the exception and only prints it.
            String nationCode = AccountConfig.getInstance(appContext).getPhoneBindingNationCode();
            if (StringUtil.isEmpty(nationCode)) {
                nationCode = String.valueOf("86");
            }

            if (StringUtil.isEmpty(phoneNumber)) {
                ToastUtil.showToast(this, " 请输入电话号码哦~");
            } else if (StringUtils.isPhoneNumber(phoneNumber) || phoneNumber.length() == 11) {
                if (!NetworkInfo.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this, "网络连接失败，请检查网络~");
                } else {

                    final int nationCodeInt = Integer.parseInt(nationCode);
                    AsyncTaskHelper.executeWithLoading(this, false, "正在请求验证码", new AsyncTaskHelper.TaskCallback() {

                        // The network is checked again inside the task. When it is down, an empty
                        // HttpResult is returned, and onFinish handles it like any other result.
                        public Object onExcute() {
                            //返回Object为HttpResult
                            if (NetworkInfo.isNetworkAvailable(appContext)) {
                                // Reset type sent to the server: 1 for a suspicious device, 3 for
                                // theft, 0 for a plain change. Doubtful wins if both flags are
                                // set.
                                int resetPasswordType = 0;
                                if (doubtfulValidation) {
                                    resetPasswordType = 1;
                                } else if (stolen) {
                                    resetPasswordType = 3;
                                }
                                return AccountManager.getInstance().resetPassword(SendSmsValidateActivity.this, phoneNumber, nationCodeInt, ticket, code, String.valueOf(resetPasswordType), password);
                            } else {
                                return new HttpResult();
                            }
                        }

                        public void onFinish(Object result) {
                            Object object = result;
                            HttpResult httpResult = (HttpResult) object;
                            // On success, code picks the branch; an empty code means this was a
                            // send request.
                            if (AccountHttpManager.isSuccess(httpResult)) {
                                try {
                                    String dataStr = AccountHttpManager.getData(httpResult);
                                    if (StringUtil.isEmpty(code)) {
                                        // A success with no data returns silently and leaves
                                        // codeSent and the countdown unchanged.
                                        if (StringUtil.isEmpty(dataStr)) {
                                            return;
                                        }
                                        codeSent = true;
                                        ToastUtil.showToast(appContext, "验证码发送成功，请查收！");
                                        // 成功
                                        JSONObject object_data = new JSONObject(dataStr);
                                        // Example: a "time" of 60 sets countdownSeconds to 60, so
                                        // the resend button shows 60 and a 60000 ms timer starts.
                                        countdownSeconds = StringUtils.getIntValue(object_data, "time");
                                        startCountdown();
                                    } else {
                                        // Verification branch. Both special modes finish the
                                        // screen afterwards, but only theft mode with returned
                                        // data stores the new token and user info.
                                        codeSent = false;

                                        // 验证码校验
                                        if (doubtfulValidation || stolen) {
                                            // 可疑设备验证 or 被盗强制更改密码
                                            if (stolen && !StringUtil.isEmpty(dataStr)) {
                                                // 被盗强制更改密码
                                                JSONObject jsonObject = new JSONObject(dataStr);
                                                String authentication_token = jsonObject.optString("authentication_token");
                                                AccountConfig.getInstance(appContext).setUserIdToken(authentication_token);
                                                // 修改用户数据
                                                com.velnenex.ui.activity.user.controller.UserController.getInstance().saveUserInfo(jsonObject, appContext);
                                                ToastUtil.showToast(appContext, "修改密码成功");


                                                // When fromLogin is 1, the new token is posted as a
                                                // "loginEvent" WebViewEvent on the default EventBus.
                                                if (fromLogin == 1) {
                                                    //发消息登录成功
                                                    JSONObject data = new JSONObject();
                                                    try {
                                                        data.put("authentication_token", authentication_token);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    WebViewEvent event = new WebViewEvent(16, "loginEvent", data.toString(), "");
                                                    de.greenrobot.event.EventBus.getDefault().post(event);
                                                }
                                            }
                                            SendSmsValidateActivity.this.finish();
                                        } else {
                                            // Plain change-phone mode: the returned ticket goes to
                                            // BindPhoneActivity through BindUiConfig, and this
                                            // screen stays open.
                                            if (StringUtil.isEmpty(dataStr)) {
                                                return;
                                            }
                                            // 验证码短信正确，跳转到绑定手机页面
                                            JSONObject jsonObject = new JSONObject(dataStr);
                                            String ticket = jsonObject.optString("ticket");
                                            BindUiConfig config = new BindUiConfig();
                                            config.ticket = ticket;
                                            BindPhoneActivity.enterActivity(SendSmsValidateActivity.this, config);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (AccountHttpManager.isErrorCode(httpResult, 11000110)) {

                                // Error code 11000110 opens a captcha. Its callback repeats the
                                // call with the captcha result as ticket and a null code, so the
                                // retry is always a send request, even when the first call was a
                                // verify.
                                com.velnenex.ui.activity.user.controller.CaptchaController.getInstance().showCaptcha(
                                        SendSmsValidateActivity.this, null, phoneNumber, new ResultCallback() {

                                            @Override
                                            public void onResult(Object resultTicket) {
                                                requestSmsCode((String) resultTicket, null, "");
                                            }
                                        });
                            } else {
                                // Any other failure shows the server message taken out by
                                // SyController.getV2Message.
                                ToastUtil.showToast(appContext, SyController.getV2Message(httpResult.getResult().toString()));
                            }
                        }
                    });
                }
            } else {
                ToastUtil.showToast(this, "您输入的手机号格式不对，请重新输入");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 开启倒计时
    private void startCountdown() {
        try {
            // Catches any failure while setting up the countdown and only prints it, so it does
            // not reach the request callback.
            updateResendButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateResendButton() {
        // Zero or negative seconds enable the button at once. Otherwise the button shows the
        // remaining count and is disabled.
        if (countdownSeconds <= 0) {
            resendButton.setEnabled(true);
            SkinManager.getInstance().setBackground(resendButton, R.drawable.btn_red_selector);
            resendButton.setText("获取验证码");
        } else {
            resendButton.setText(getResources().getString(R.string.txt_send_sms_again, countdownSeconds));
            resendButton.setEnabled(false);
            SkinManager.getInstance().setBackground(resendButton, R.drawable.btn_noclick_press);
        }
        // A new timer starts only when none is running. A second successful send during a
        // countdown keeps the first timer, which then shows the new countdownSeconds value.
        if (resendTimer == null) {
            resendTimer = new ResendTimer(countdownSeconds * 1000, 1000);
            resendTimer.start();
        }
    }

    @Override
    public void onBackPressed() {
        confirmBack();
    }

    private void confirmBack() {
        // Confirmation is asked only while codeSent is true; choosing to wait just dismisses the
        // dialog.
        if (codeSent) {
            final ConfirmDialog dialog = new ConfirmDialog(this, "提示", "验证码短信可能略有延迟，确定返回并重新开始？");
            dialog.setConfirmText("返回");
            dialog.setCancelText("等待");
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                public void onOk() {
                    dialog.dismiss();
                    SendSmsValidateActivity.this.finish();
                }

                public void onCancle() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Calls the superclass directly, because this class's own onBackPressed leads here.
            super.onBackPressed();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so its callbacks stop updating the buttons after the screen
        // is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    public void finish() {
        // The exit animation is applied after super.finish; overrideAnimation skips it outside the
        // special modes.
        super.finish();
        overrideAnimation(0, R.anim.activity_bottom_out);
    }

    private void overrideAnimation(int animIn, int animOut) {
        // overridePendingTransition exists from API level 5, which matches the SDK_INT > 4 check.
        if (bUseCustomAnimation && Build.VERSION.SDK_INT > 4) {
            overridePendingTransition(animIn, animOut);
        }
    }

    /**
     * Counts down the resend wait on the interval set by updateResendButton, sharing
     * countdownSeconds with it.
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            if (resendButton.isEnabled()) {
                resendButton.setEnabled(false);
                SkinManager.getInstance().setBackground(resendButton, R.drawable.btn_noclick_press);
            }
            // Shows the current value, then lowers it: with 60 seconds, the first tick shows 60
            // and leaves 59.
            resendButton.setText(getResources().getString(R.string.txt_send_sms_again, countdownSeconds--));
        }

        public void onFinish() {
            resendButton.setEnabled(true);
            SkinManager.getInstance().setBackground(resendButton, R.drawable.btn_red_selector);
            resendButton.setText("获取验证码");
            // Setting the field to null lets the next successful send start a fresh timer.
            resendTimer = null;
        }
    }

    /**
     * 密码输入框的textWatcher
     */
    private TextWatcher passwordWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Enables the main button when the trimmed password has at least 6 characters and the code
        // field is not empty. Example: "  abc12 " trims to 5 characters and keeps the button
        // disabled.
        public void afterTextChanged(Editable s) {
            SkinManager manager = SkinManager.getInstance();
            if (s.toString().trim().length() >= 6 && codeEditText.getText().length() > 0) {
                yesButton.setEnabled(true);
                manager.setBackground(yesButton, R.drawable.btn_red_selector);
            } else {
                yesButton.setEnabled(false);
                manager.setBackground(yesButton, R.drawable.btn_noclick_press);
            }
        }

    };

    /**
     * 验证码输入框的textWatcher
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            boolean isMergeCondition = false;
            if (s.toString().trim().length() != 0) {
                isMergeCondition = true;
            }

            // && binds tighter than ||. Theft mode needs a non-blank code and a password of at
            // least 6 characters, counted untrimmed; the other modes need only a non-blank code.
            if (stolen && isMergeCondition && passwordEditText.getText().length() >= 6 || !stolen && isMergeCondition) {
                // 被盗时还需密码满6位
                yesButton.setEnabled(true);
                SkinManager.getInstance().setBackground(yesButton, R.drawable.btn_red_selector);
            } else {
                yesButton.setEnabled(false);
                SkinManager.getInstance().setBackground(yesButton, R.drawable.btn_noclick_press);
            }
        }
    };

}
