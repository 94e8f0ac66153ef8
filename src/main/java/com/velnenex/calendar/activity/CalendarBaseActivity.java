/*
 * Adds injection and EventBus registration to MenstrualBaseActivity; the registration is paired
 * with the guarded unregister in onDestroy.
 */
package com.velnenex.calendar.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velnenex.calendar.app.AppInjector;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

import de.greenrobot.event.EventBus;

/**
 * Base of the calendar record screens: layout with the title bar, dagger members injected, and the
 * screen registered on EventBus for its onEventMainThread handlers while it lives.
 */
public abstract class CalendarBaseActivity extends MenstrualBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInjector.inject(this);
        // EventBus throws when a subscriber registers twice, so registration is guarded by
        // isRegistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent the activity was first
        // started with.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
