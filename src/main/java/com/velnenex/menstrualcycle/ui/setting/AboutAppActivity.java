/*
 * Shows the app name and version name under the title "关于".
 */
package com.velnenex.menstrualcycle.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velnenex.framework.util.AppInfoUtil;
import com.velnenex.menstrualcycle.R;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

/**
 * About the app: name and version.
 */
public class AboutAppActivity extends MenstrualBaseActivity {

    public static void entryActivity(Context context) {
        Intent intent = new Intent(context, AboutAppActivity.class);
        // NEW_TASK lets callers start this screen from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_about_app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarCommon.setTitle("关于");
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + AppInfoUtil.getVersionName(this));
    }
}
