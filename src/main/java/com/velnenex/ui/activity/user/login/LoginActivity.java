/*
 * Shows a phone-number login page: the user picks a country code and types a number, and the SMS
 * button asks for a verification code and then opens the code entry page. The static enterActivity
 * and getIntent helpers store a LoginConfig and an optional ActivityCallback in static fields
 * before the activity starts. onCreate reads that config, builds the views and may try a traveler
 * auto-login. onDestroy resets both static fields. Closing by the back key or the title bar goes
 * through finishActivity, which either asks for confirmation or notifies the callback, cancels the
 * traveler login and finishes.
 */
package com.velnenex.ui.activity.user.login;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.account.R;
import com.velnenex.account.protocol.AccountRouterStub;
import com.velnenex.app.common.model.ActivityCallback;
import com.velnenex.framework.share.SocialService;
import com.velnenex.framework.statistics.StatisticsAgent;
import com.velnenex.framework.biz.ui.traveler.TravelerCallback;
import com.velnenex.framework.biz.ui.traveler.TravelerLoginManager;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.period.base.activity.WebActivity;
import com.velnenex.sdk.core.ActivityStack;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.my.binding.BindUiConfig;
import com.velnenex.ui.activity.my.binding.BindingHelper;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.countrycode.CountryCodeActivity;
import com.velnenex.ui.activity.user.countrycode.CountryCodeController;
import com.velnenex.ui.activity.user.login.controller.LoginController;
import com.velnenex.ui.activity.user.login.controller.VerifyCodeController;
import com.velnenex.ui.activity.user.task.CodeLoginTask;
import com.velnenex.ui.activity.user.task.SimpleLoginCallback;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends MenstrualBaseActivity implements View.OnClickListener {

    /**
     * Static so that getIntent can hand it to the instance that starts later. LoginController
     * receives it in initViews, and both finishActivity and the exit dialog call its onCancel. It
     * is set to null in onDestroy.
     */
    private static ActivityCallback callback;// 监听返回消息用
    /**
     * Only "86" gets the exact 11-character length rule; with any other code, any non-empty number
     * enables the SMS button.
     */
    private String countryCode = "86";//手机国家代码 默认中国
    private TextView countryCodeView;
    private Button smsButton;//手机号登录
    private EditText phoneEditText;//输入手机号
    /**
     * Keeps the first-input statistics event to one send per page; it is cleared again in
     * onDestroy.
     */
    private boolean statsSent = false;
    private TextView tipView;
    private LoginController loginController;
    private ConfirmDialog exitDialog;

    /**
     * Public and static: every launcher overwrites it through getIntent. The running page reads it
     * in parseIntent, startUnionLogin and finishActivity, and clearLoginConfig replaces it with a
     * fresh default when the page is destroyed.
     */
    public static LoginConfig loginConfig =  new LoginConfig();
    // 返回键和关闭按钮使用的resultCode
    private int defaultResultCode = Activity.RESULT_CANCELED;
    /**
     * Passed by the title bar close icon, while the back key passes defaultResultCode; both go
     * through finishActivity.
     */
    private int closeResultCode = Activity.RESULT_FIRST_USER;
    private Activity activity;

    private static final String TAG = "LoginActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before applyCloseAnimation below, because it copies
        // loginConfig.useCustomAnimation into bUseCustomAnimation, which that method checks.
        parseIntent();
        //进入页面时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        applyCloseAnimation(R.anim.activity_bottom_in, R.anim.activity_bottom_in_notchange);
        this.activity = this;

        requestStoragePermission();

        initViews();

        startUnionLogin();

        //预加载分享 sdk
        SocialService.getInstance().prepare(this);
    }

    /**
     * Builds a launch intent with a default config and no callback; like getIntent, it overwrites
     * the static fields at once, even if the intent is never started.
     */
    public static Intent getNotifyIntent(Context context) {
        LoginConfig loginConfig1 = new LoginConfig();
        return getIntent(context, loginConfig1,null);
    }

    /**
     * The config is not put into the intent but passed through the static loginConfig and callback
     * fields, so the started page sees whatever the latest call stored. FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context start it.
     */
    public static Intent getIntent(Context context,@NonNull LoginConfig loginConfig1, ActivityCallback callback1) {
        callback = callback1;
        loginConfig = loginConfig1;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, LoginActivity.class);
        return intent;
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Adding an extra makes getExtras() below return a bundle, so the debug log and the
            // copy into loginConfig.extras do not work on a null bundle.
            intent.putExtra("http_logic_code", -1);
            bUseCustomAnimation = loginConfig.useCustomAnimation;
            loginConfig.extras =  intent.getExtras();
            Logger.debug(TAG,"intent :"+intent.getExtras().toString());
            // Any "closepage" extra, whatever its value, marks the page as not closable and shows
            // a toast asking the user to log in first.
            if (intent.hasExtra("closepage")) {
                loginConfig.closable =false;
                ToastUtil.show(this, "没登录哦，登录后再用吧");
            }
        }
    }

    /**
     * 登录页面入口
     *
     * @param context
     * @param useCustomAnimation true：使用自定义动画 false：使用系统默认动画
     */
    @Deprecated
    public static void enterActivity(Context context, boolean useCustomAnimation, ActivityCallback callback1) {
        LoginConfig loginConfig1 =  new LoginConfig(useCustomAnimation);
        Intent intent = getIntent(context, loginConfig1,callback1);
        context.startActivity(intent);
    }

    /**
     * 登录页面入口
     *
     * @param context
     * @param closable           是否可关闭
     * @param useCustomAnimation true：使用自定义动画 false：使用系统默认动画
     */
    @Deprecated
    public static void enterActivity(Context context, boolean closable, ActivityCallback ac, boolean useCustomAnimation) {
        // This local loginConfig shadows the static field; getIntent then stores it into the
        // static one.
        LoginConfig loginConfig =  new LoginConfig();
        loginConfig.closable = closable;
        loginConfig.useCustomAnimation = useCustomAnimation;
        Intent intent = getIntent(context, loginConfig,ac);
        context.startActivity(intent);
    }

    /**
     * 登录页面入口
     *
     * @param context
     */
    public static void enterActivity(Context context) {

        Intent intent = getIntent(context, new LoginConfig(),null);
        context.startActivity(intent);
    }
    /**
     * 登录页面入口
     *
     * @param context
     * @param showConfirm 关闭时是否弹出确认框
     */
    public static void enterActivity(Context context, boolean showConfirm) {
        LoginConfig loginConfig =  new LoginConfig();
        // With showExitConfirm set, both the back key and the close icon show showExitDialog
        // instead of finishing directly.
        loginConfig.showExitConfirm = showConfirm;
        loginConfig.closable =true;
        Intent intent = getIntent(context,loginConfig,null );
        context.startActivity(intent);
    }

    public static void enterActivity(Context context, @NonNull LoginConfig loginConfig) {

        Intent intent = getIntent(context, loginConfig, null);
        context.startActivity(intent);
    }

    public static void enterActivity(Context context, @NonNull LoginConfig loginConfig,ActivityCallback ac) {

        Intent intent = getIntent(context, loginConfig, ac);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_login_b;
    }

    private void initTitleBar() {
        titleBarCommon.setTitle("");
        titleBarCommon.setNavIcon(R.drawable.all_nav_icon_delete);
        titleBarCommon.setNavClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsAgent.onEvent(activity, "");
                finishActivity(closeResultCode);
            }
        });
    }

    /**
     * 初始化页面UI
     */
    private void initViews() {

        initTitleBar();
        // The controller is only created here, so onResume and onDestroy, which call it, rely on
        // onCreate having reached initViews.
        loginController = new LoginController(this);
        loginController.setCallback(callback);

        SkinManager.getInstance().setViewBackgroundColor(getParentView(), R.color.white_an);

        countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        smsButton = (Button) findViewById(R.id.login_btn_sms);//短信验证码登录
        phoneEditText = (EditText) findViewById(R.id.login_et_phone);
        tipView = (TextView)findViewById(R.id.tv_login_tip);


        bindListeners();
    }

    /**
     * 绑定点击监听
     */
    private void bindListeners() {

        countryCodeView.setOnClickListener(this);
        smsButton.setOnClickListener(this);

        // 输入框文本监听
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Enabling rule: text that is blank after trimming disables the button. With "86",
                // exactly 11 trimmed characters enable it: "13800001111" enables and "1380000111"
                // (10) disables. With another code, a single character is already enough.
                if (s.toString().trim().length() != 0) {

                    // The first non-blank input sends one statistics event, and statsSent keeps
                    // later edits from sending it again.
                    if(!statsSent) {
                        Map<String,String> map = new HashMap<>();
                        map.put("","");
                        StatisticsAgent.onEvent(context, "", map);
                        statsSent = true;
                    }

                    if (countryCode.equals("86")) {
                        if (s.toString().trim().length() == 11) {
                            setGetSimEnabled(true);
                        } else {
                            setGetSimEnabled(false);
                        }
                    } else {
                        setGetSimEnabled(true);
                    }
                } else {
                    setGetSimEnabled(false);
                }
            }
        });

        loginController.setLoginMode(1);

        setupProtocolText();

    }

    /**
     * 使用验证码登录按钮是否可用
     *
     * @param enabled
     */
    public void setGetSimEnabled(boolean enabled) {
        // The null check lets this public method be called before initViews has assigned smsButton
        // without throwing.
        if (smsButton != null) {
            smsButton.setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        Context appContext = getApplicationContext();
        int id = v.getId();
        if (id == R.id.tv_country_code) { // 显示国家地区
            Map<String,String> map = new HashMap<>();
            map.put("","");
            StatisticsAgent.onEvent(appContext, "", map);
            CountryCodeActivity.enterActivity(appContext, new CountryCodeController.CountryCodeListener() {

                @Override
                public void onSelected(String countryName, String code) {
                    // Shows the chosen code with a leading "+" and stores it for later length
                    // checks and for the verification code request.
                    countryCodeView.setText("+" + code);
                    countryCode = code;

                    // With an empty number the binding helper is refreshed. The button state is
                    // then recomputed from the untrimmed text length, applying the same
                    // 11-character rule for "86".
                    if (StringUtil.isEmpty(phoneEditText.getText().toString())) {
                        BindingHelper.getInstance(activity).refresh();
                    }

                    if (countryCode.equals("86") && phoneEditText.getText().toString().length() == 11) {
                        setGetSimEnabled(true);
                    } else if (!countryCode.equals("86") && phoneEditText.getText().toString().length() > 0) {
                        setGetSimEnabled(true);
                    } else {
                        setGetSimEnabled(false);
                    }
                }
            });
        } else if (id == R.id.login_btn_sms) { //通过短信登录
            Map<String,String> emap = new HashMap<>();
            emap.put("","");
            StatisticsAgent.onEvent(appContext, "", emap);
            // Only emptiness is checked here; the length rule is kept by the button being disabled
            // until the number qualifies.
            if (StringUtil.isEmpty(phoneEditText.getText().toString())) {
                ToastUtil.show(activity, " 请输入手机号码哦~");
            } else {
                // Requests an SMS code with the type "verify_code_login". On success, the data is
                // cast to Integer and becomes bindUiConfig.lastTime before the verification page
                // opens; on failure, the message is shown in a toast.
                VerifyCodeController.getInstance().requestVerifyCode(activity, phoneEditText.getText().toString(), countryCode, "verify_code_login", new SimpleLoginCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        BindUiConfig bindUiConfig = new BindUiConfig();
                        bindUiConfig.from = 7;
                        bindUiConfig.lastTime = (Integer) data;
                        // The phone text is read again when the request succeeds, so any edit made
                        // while the request was running is what gets passed on.
                        VerificationCodeActivity.enterActivity(activity, countryCode, phoneEditText.getText().toString(), bindUiConfig);
                    }
                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                        ToastUtil.show(activity, message);
                    }
                });
            }
        }
    }

    /**
     * 启动自动登录
     */
    public void startUnionLogin() {
        // Auto-login is tried only when the config does not skip it and NicknameController reports
        // no login. Success does nothing here and failure toasts the error. Any exception thrown
        // while starting it is printed and ignored, so the page still opens.
        if (!loginConfig.skipUnionLogin) {
            try {
                if (!NicknameController.getInstance().isLogin(context)) {
                    // 没登录，尝试自动登录
                    TravelerLoginManager.getInstance().autoLogin(new TravelerCallback() {
                        @Override
                        public void onSuccess(String uid) {
                        }

                        @Override
                        public void onFail(String error) {
                            ToastUtil.show(context, error);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(16)
    private void requestStoragePermission() {
        // Asks for read and write external storage, passing null as the third argument.
        requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to SocialService, which onCreate prepared, so flows it started from
        // this page receive their results.
        SocialService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loginController.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the controller teardown, the static callback and config are reset so the next
        // launch does not inherit them, and statsSent is cleared.
        loginController.onDestroy();
        callback = null;
        clearLoginConfig();
        statsSent = false;
    }

    /**
     * 当用户按下手机上的后退键时，传给业务层
     */
    @Override
    public void onBackPressed() {
        // The back key takes the same path as the close icon, only with defaultResultCode.
        finishActivity(defaultResultCode);
    }

    /**
     * @Title: finishActivity()
     * @Description: 传递业务层状态，并关闭这个界面
     */
    @Override
    public void finishActivity(int code) {
        // With showExitConfirm, the page stays open and the dialog decides what happens. Otherwise
        // the callback is told about the cancel, the traveler login is cancelled, and the activity
        // leaves ActivityStack and finishes.
        if(loginConfig.showExitConfirm){
            showExitDialog();
        }else {
            if (callback != null) {
                callback.onCancel();
            }
            TravelerLoginManager.getInstance().cancel();
            ActivityStack.remove(this);
            finish();
        }
    }

    private void showPopup(String title,String url) {
        // Runs CodeLoginTask with its dialog shown, passing the title and url as its first two
        // arguments.
        CodeLoginTask clt = new CodeLoginTask(this);
        clt.setShowDialog(true);
        clt.execute(new String[]{title,url,""});
    }



    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition takes effect when called right after finish(); the page slides
        // out with activity_bottom_out only when custom animation is on.
        applyCloseAnimation(0, R.anim.activity_bottom_out);
    }

    private void applyCloseAnimation(int enterAnim, int exitAnim) {
        // bUseCustomAnimation comes from the config in parseIntent, so without custom animation
        // the system default transitions stay.
        if (bUseCustomAnimation) {
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public static void clearLoginConfig() {
        // Replaces the config with a new default object rather than null, so after the page is
        // destroyed getLoginConfig returns defaults.
        loginConfig = new LoginConfig();
    }

    /**
     * 强制登录的时候，会提示信息
     */
    private void showExitDialog() {
        // The null check keeps repeated close attempts from stacking dialogs. Both buttons reset
        // the field, so a later close can show it again.
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this, null,  "未登录数据不会随账号同步至云端，有丢失风险，之后可以在“我的”页面进行登录。");
            exitDialog.setCancelText("");
            exitDialog.setOkText("");
            exitDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onOk() {
                    // As in finishActivity, onCancel runs and the traveler login is cancelled
                    // first. On a first app start, however, it jumps to the home activity instead
                    // of calling finish() here.
                    exitDialog = null;
                    if (callback != null) {
                        callback.onCancel();
                    }
                    TravelerLoginManager.getInstance().cancel();
                    ActivityStack.remove(LoginActivity.this);
                    // 强制登录未登录退出的时候，如果是首次启动跳到主页去
                    if (ProtocolInterpreter.getDefault().create(AccountRouterStub.class).isAppFistStart()) {
                        ProtocolInterpreter.getDefault().create(AccountRouterStub.class).jumpToHomeActivity();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onCancle() {
                    // Dismisses and forgets the dialog, leaving the login page open.
                    exitDialog.dismiss();
                    exitDialog = null;
                }
            });
            exitDialog.show();
        }
    }


    private void setupProtocolText() {
        // Clears the text before the two spans are appended, so calling this again does not
        // duplicate them.
        tipView.setText("");

        final String protocolTitle = "用户使用协议";
        SpannableString protocolSpan = new SpannableString(protocolTitle);
        // The span covers the whole protocol title; a tap opens the bundled protocol page, and
        // updateDrawState colours the text.
        protocolSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage(protocolTitle, getAssetUrl("protocol.html"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_login_user));
            }

        }, 0, protocolTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.append(protocolSpan);

        final String privacyTitle = "";
        SpannableString privacySpan = new SpannableString(privacyTitle);
        // The span bounds are clamped with Math.min so they never pass the title length, which
        // setSpan would reject. For a 10-character title the span covers characters 3 to 6; for a
        // 5-character title it covers 3 to 4.
        privacySpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage(privacyTitle, getAssetUrl("privacy.html"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_login_user));
            }

        }, Math.min(3, privacyTitle.length()), Math.min(7, privacyTitle.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.append(privacySpan);

        // LinkMovementMethod is required for the ClickableSpan onClick handlers to receive taps on
        // the TextView.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void openWebPage(String title, String url) {
        WebActivity.entryActivity(title, url);
    }

    private String getAssetUrl(String name) {
        return "file:///android_asset/" + name;
    }

}
