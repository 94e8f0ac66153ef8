/*
 * Starts the account area. init stores the application context, prepares the nickname and
 * traveller controllers, opens the account config, schedules the binding migration on the main
 * thread and subscribes to EventBus. After that, every DoorEvent delivered on the main thread
 * reads the door switches and hands each enabled login protocol with its value to
 * LoginDoorHandler. init must run before any DoorEvent arrives, because the dispatch uses the
 * stored context.
 */
package com.velnenex.account.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.LegacyTokenMigrator;
import com.velnenex.framework.event.DoorEvent;
import com.velnenex.framework.summer.IDoor;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.controller.UnionLoginController;

import de.greenrobot.event.EventBus;

/** Starts the account area at app start (McApplication, on a background task). */
public class LoginManager {
    private static LoginManager instance;
    /** Door protocols of the login, handed to LoginDoorHandler when the door switches them on. */
    private static final String[] DOOR_PROTOCOLS = {"union_login", "last_login_popup"};
    private Context context;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Calling init again repeats the setup steps, but the isRegistered check keeps the EventBus
     * subscription to one.
     */
    public void init(Context context) {
        final Context app = context.getApplicationContext();
        this.context = app;
        NicknameController.getInstance().init(app);
        // Opens the user's config; its first creation moves the tokens of older versions.
        AccountConfig.getInstance(app);
        UnionLoginController.getInstance().initTraveler(app);
        // The binding migration waits on a Handler, so it is scheduled from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LegacyTokenMigrator.getInstance().scheduleBindingMigration();
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** The door config was updated: dispatch the login protocols it switches on. */
    public void onEventMainThread(DoorEvent event) {
        // The door service is looked up on each event rather than kept.
        IDoor door = ProtocolInterpreter.getDefault().create(IDoor.class);
        for (String protocol : DOOR_PROTOCOLS) {
            // The switch is off by default, so a protocol the door config does not know is
            // skipped.
            if (door.getStatus(context, protocol, false)) {
                // isLeave is false: this dispatch comes from a config update, not from a screen
                // being left.
                LoginDoorHandler.getInstance().dispatch(context, protocol, door.getValue(context, protocol), false);
            }
        }
    }
}
