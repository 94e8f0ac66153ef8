/*
 * Tracks when the activity was last shown and which fragment is visible. It copies that fragment's
 * simple name into ActivityStackWatcher.fragmentMap, keyed by the activity's simple name.
 * FrameworkFragment calls setCurrentVisibleFragment when it becomes visible.
 */
package com.velnenex.framework.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velnenex.framework.watcher.ActivityStackWatcher;

/**
 * Base activity of the framework: knows when the page was shown and which fragment is visible.
 */
public class FrameworkActivity extends FragmentActivity {

    /**
     * Starts at construction time and is set again in onCreate and on each onResume.
     */
    private long pageTime = System.currentTimeMillis();
    private Fragment currentVisibleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageTime = System.currentTimeMillis();
    }

    /** Time (ms, as text) at which this page was last shown. */
    public String getPageTime() {
        return String.valueOf(pageTime);
    }

    public Fragment getCurrentVisibleFragment() {
        return currentVisibleFragment;
    }

    /** Called by a FrameworkFragment when it becomes visible. */
    public void setCurrentVisibleFragment(Fragment fragment) {
        currentVisibleFragment = fragment;
        // Keyed by simple class name, so two open instances of one activity share one entry and
        // the last write wins.
        String name = getClass().getSimpleName();
        if (fragment != null) {
            ActivityStackWatcher.fragmentMap.put(name, fragment.getClass().getSimpleName());
        } else {
            // A null fragment removes the entry instead of storing null.
            ActivityStackWatcher.fragmentMap.remove(name);
        }
    }
}
