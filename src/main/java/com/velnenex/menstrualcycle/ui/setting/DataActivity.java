/*
 * Shows the signed-in account's nickname and numeric user id, read from NicknameController when
 * the screen is created, and starts the log-out flow of AccountLogoutController when the log-out
 * view is tapped. The views exist only after super.onCreate has added the layout, so the lookups
 * in onCreate must stay below that call.
 */
package com.velnenex.menstrualcycle.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.menstrualcycle.R;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.ui.activity.user.controller.NicknameController;

/**
 * Account data: nickname and user id, and the log-out action.
 */
public class DataActivity extends MenstrualBaseActivity {

    /**
     * Starts the screen from the application context rather than an activity, so
     * FLAG_ACTIVITY_NEW_TASK is needed; without it, startActivity from a non-activity context
     * throws.
     */
    public static void entryActivity() {
        Intent intent = new Intent(AppContextHolder.getContext(), DataActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getContext().startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_data_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarCommon.setTitle("账号资料");
        ((TextView) findViewById(R.id.data_nickname)).setText(NicknameController.getInstance().getNickname(this));
        ((TextView) findViewById(R.id.data_user_id)).setText(String.valueOf(NicknameController.getInstance().getUserId(this)));
        findViewById(R.id.data_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AccountLogoutController(DataActivity.this).logout();
            }
        });
    }
}
