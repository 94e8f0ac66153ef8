/*
 * A launcher activity that sets its layout, has McApplicationController run welcomeInit, starts
 * the home screen and finishes itself at once. Because it finishes, Back from the home screen does
 * not return here.
 */
package com.velnenex.menstrualcycle;

import android.app.Activity;
import android.os.Bundle;

import com.velnenex.menstrualcycle.application.McApplicationController;
import com.velnenex.menstrualcycle.ui.HomeActivity;

/**
 * Launcher (welcome) screen: starts the welcome requests and opens the home screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_activity);
        // welcomeInit runs before the home intent is sent.
        McApplicationController.getInstance().welcomeInit();
        startActivity(HomeActivity.getHomeIntent());
        finish();
    }
}
