/*
 * Checks that SwipeBackManager loads a list of activity names, from the saved list if one was set
 * or else from the asset, and answers canSwipeBack from that list and the enabled setting. init
 * returns before the list is filled, so initAndWait runs the main looper until the list size
 * changes.
 */
package com.velnenex.framework.ui;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The no-swipe-back list comes from assets/noswipebacklist.conf, or from the saved list. */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackManagerTest {

    /**
     * Tries up to 100 times, 20 ms apart (about 2 s). It returns quietly on a timeout, leaving the
     * assertions to fail. A loaded list of the same size as before also waits out the full time.
     */
    private static void initAndWait(SwipeBackManager manager, Context ctx) throws InterruptedException {
        int before = manager.getIgnorePageList().size();
        manager.init(ctx);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (manager.getIgnorePageList().size() != before) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void listedActivitiesGetNoSwipeBack() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SwipeBackManager manager = new SwipeBackManager();
        assertTrue(manager.canSwipeBack("ChouchouActivity")); // not initialised yet: no swipe-back
        manager.setSwipeEnabled(ctx, true);
        initAndWait(manager, ctx);
        assertTrue(manager.getIgnorePageList().contains("HomeActivity"));
        // While enabled, canSwipeBack returns true for names in the list and false for names not
        // in it.
        assertTrue(manager.canSwipeBack("HomeActivity"));
        assertFalse(manager.canSwipeBack("ChouchouActivity"));

        // Saves a list that replaces the asset one. The fresh manager was never enabled itself,
        // yet answers false for HomeActivity, so the enabled setting made through the context
        // carries over.
        manager.setIgnorePageList(ctx, new ArrayList<String>(Arrays.asList("ChouchouActivity")));
        SwipeBackManager fresh = new SwipeBackManager();
        initAndWait(fresh, ctx);
        assertTrue(fresh.canSwipeBack("ChouchouActivity"));
        assertFalse(fresh.canSwipeBack("HomeActivity"));

        // Once disabled, canSwipeBack returns true for a name the list does not hold.
        manager.setSwipeEnabled(ctx, false);
        assertTrue(manager.canSwipeBack("ChouchouActivity"));
    }
}
