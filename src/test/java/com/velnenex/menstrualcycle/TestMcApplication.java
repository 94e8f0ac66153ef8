/*
 * Clears or replaces the listed singletons by reflection in onCreate, then lets McApplication
 * start as usual, so each test works with newly built controllers, prefs and caches.
 */
package com.velnenex.menstrualcycle;

import com.velnenex.menstrualcycle.application.McApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The app as a fresh process for each test: Robolectric makes a new Application per test but
 * keeps the static singletons of the previous one (with its context, receivers and EventBus
 * subscribers). They are dropped here before the app starts.
 */
public class TestMcApplication extends McApplication {

    @Override
    public void onCreate() {
        // All of these run before super.onCreate, so the app's own startup cannot reach the
        // previous test's instances.
        clear("de.greenrobot.event.EventBus", "defaultInstance");
        renew("com.velnenex.menstrualcycle.application.McApplicationController");
        renew("com.velnenex.menstrualcycle.ui.setting.UserDataController");
        clear("com.velnenex.account.prefs.UserPrefs", "instance");
        clear("com.velnenex.account.prefs.AccountConfig", "instance");
        clear("com.velnenex.menstrualcycle.data.UserInfoCache", "instance");
        clear("com.velnenex.menstrualcycle.ui.reminder.ReminderAlarmManager", "instance");
        clear("com.velnenex.calendar.controller.CalendarController", "instance");
        clear("com.velnenex.calendar.controller.RecordController", "instance");
        super.onCreate();
    }

    /**
     * Sets a static field to null by reflection. A missing class or field throws
     * IllegalStateException and stops the application from being created, so the test fails at
     * once.
     */
    private static void clear(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new instance in the class's InstanceHolder. */
    private static void renew(String className) {
        try {
            Class<?> cls = Class.forName(className);
            // The no-arg constructor is made accessible and used to build a new object, which is
            // stored in the nested InstanceHolder's instance field instead of nulling it.
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            Field f = Class.forName(className + "$InstanceHolder").getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, c.newInstance());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
