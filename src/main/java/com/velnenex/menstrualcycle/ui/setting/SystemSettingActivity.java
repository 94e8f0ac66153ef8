/*
 * Shows three checkboxes that start in the state read from NotificationSettingController and write
 * every change straight back to it. A further row opens ModeChangeActivity. Nothing is cached
 * here; the preferences stay the only copy of the values, so reopening the screen always shows
 * what was last saved.
 */
package com.velnenex.menstrualcycle.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velnenex.menstrualcycle.R;
import com.velnenex.menstrualcycle.ui.identity.ModeChangeActivity;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

/**
 * System settings: notification sound, vibration and light, and the identity mode.
 */
public class SystemSettingActivity extends MenstrualBaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context, such as the application
     * context, without startActivity throwing.
     */
    public static void entryActivity(Context context) {
        Intent intent = new Intent(context, SystemSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_system_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarCommon.setTitle("设置");
        // Declared final so the anonymous listeners below can reach it.
        final NotificationSettingController settings = NotificationSettingController.getInstance();
        bind(R.id.setting_sound, settings.isSoundEnabled(this), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setSoundEnabled(SystemSettingActivity.this, checked);
            }
        });
        bind(R.id.setting_vibrate, settings.isVibrateEnabled(this), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setVibrateEnabled(SystemSettingActivity.this, checked);
            }
        });
        bind(R.id.setting_light, settings.isLightEnabled(this), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setLightEnabled(SystemSettingActivity.this, checked);
            }
        });
        findViewById(R.id.setting_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeChangeActivity.enterActivity(SystemSettingActivity.this);
            }
        });
    }

    /**
     * The order matters here: setChecked runs before the listener is attached, so filling in the
     * initial state does not write it back. With the two lines swapped, each box would fire its
     * listener once on create. The id must name a CheckBox in the layout, or the cast or the
     * setChecked call throws.
     */
    private void bind(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox box = (CheckBox) findViewById(id);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(listener);
    }
}
