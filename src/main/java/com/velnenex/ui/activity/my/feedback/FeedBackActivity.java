/*
 * Screen with a content field, a contact field and a submit button. Submit checks the content and
 * sends both fields through AccountManager.submitFeedback on an AsyncTask. On success it toasts
 * and finishes; otherwise it only toasts. start records whether the settings opened the screen,
 * which is read back as the 0 or 1 passed with the feedback.
 */
package com.velnenex.ui.activity.my.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velnenex.account.R;
import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.sdk.common.http.HttpResult;

/** Write to the administrators: the text and a phone to answer to, sent as feedback. */
public class FeedBackActivity extends MenstrualBaseActivity {
    private EditText contentEdit;
    private EditText contactEdit;

    /** fromSetting: opened from the settings (feedback type 1) or elsewhere (0). */
    public static void start(Activity activity, boolean fromSetting) {
        Intent intent = new Intent(activity, FeedBackActivity.class);
        intent.putExtra("from_setting", fromSetting);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarCommon.setTitle("意见反馈");
        contentEdit = (EditText) findViewById(R.id.ed_feedback_content);
        contactEdit = (EditText) findViewById(R.id.ed_feedback_contact);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Both fields are trimmed; only the content is required, so the contact may be sent as "".
        final String content = contentEdit.getText().toString().trim();
        final String contact = contactEdit.getText().toString().trim();
        if (content.length() == 0) {
            ToastUtil.show(this, "请写下你的问题");
            return;
        }
        // Toasts use the application context, so the success toast still shows after finish()
        // closes the screen.
        final Context context = getApplicationContext();
        // A start without the extra counts as not from the settings and gives 0.
        final int when = getIntent().getBooleanExtra("from_setting", false) ? 1 : 0;
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return AccountManager.getInstance().submitFeedback(context, content, "", contact, 0, when, null);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (AccountHttpManager.isSuccess(result)) {
                    ToastUtil.show(context, "反馈已提交，谢谢~");
                    // The screen closes only on success; a failed send keeps the typed text for
                    // another try.
                    finish();
                } else {
                    ToastUtil.show(context, "提交失败，请稍后再试");
                }
            }
        }.execute();
    }
}
