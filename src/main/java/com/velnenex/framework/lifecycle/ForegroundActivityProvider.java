/*
 * Registers one lifecycle tracker with the application. The tracker keeps a weak link to the last
 * created or resumed activity, which getActivityTracker exposes.
 */
package com.velnenex.framework.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in the foreground (the last resumed one that is still alive).
 */
public class ForegroundActivityProvider {

    private static final ForegroundActivityProvider instance = new ForegroundActivityProvider();

    /**
     * One tracker for the life of the process; init moves it between applications.
     */
    private final ActivityTracker tracker = new ActivityTracker();
    private Application application;

    public static ForegroundActivityProvider getInstance() {
        return instance;
    }

    /** Starts tracking the activities of the application (once per application). */
    public synchronized void init(Application app) {
        // The same application again does nothing; a new one first unregisters the tracker from
        // the old, so callbacks never arrive twice.
        if (application == app) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(tracker);
        }
        application = app;
        app.registerActivityLifecycleCallbacks(tracker);
    }

    public ActivityTracker getActivityTracker() {
        return tracker;
    }

    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Weak, so a tracked activity can still be collected; get may then return null.
         */
        private WeakReference<Activity> top;

        public Activity getTopActivity() {
            return top == null ? null : top.get();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A newly created activity counts as top even before it resumes.
            top = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            top = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the top; the one below is not restored,
            // so getTopActivity returns null until the next create or resume.
            if (getTopActivity() == activity) {
                top = null;
            }
        }
    }
}
