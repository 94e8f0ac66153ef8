/*
 * Checks three helpers against Robolectric. FavoriteGuide shows its tip dialog only once,
 * FeedsReadHistoryController marks feed items read from stored history, and DragDismissListener
 * moves content with a drag and either snaps back or finishes the activity on release. setUp hands
 * AppContextHolder the application before each test, so helpers that read it find a context. Item
 * only records what the controller sets on it.
 */
package com.velnenex.period.base.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.period.base.d.DragDismissListener;
import com.velnenex.period.base.manager.FeedsReadHistoryManager;
import com.velnenex.period.base.model.FeedsReadHistoryDO;
import com.velnenex.period.base.model.FeedsReadItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The favourite tip, the feed read history and drag-to-dismiss. */
@RunWith(RobolectricTestRunner.class)
public class PeriodHelpersTest {

    /**
     * Minimal FeedsReadItem: id and type identify the item, and read holds whatever the controller
     * last set.
     */
    static class Item implements FeedsReadItem {
        final long id;
        final int type;
        boolean read;

        Item(long id, int type) {
            this.id = id;
            this.type = type;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public void setRead(boolean read) {
            this.read = read;
        }
    }

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favoriteTipShowsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first call reports that it shows the tip, and the dialog appears once the main
        // looper runs.
        assertTrue(FavoriteGuide.getInstance().showFavoriteTip(activity));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // A second call on the same activity returns false, so the tip is shown only once.
        assertFalse(FavoriteGuide.getInstance().showFavoriteTip(activity));
    }

    @Test
    public void readHistoryMarksItemsReadWithinTheDays() {
        FeedsReadHistoryController controller = FeedsReadHistoryController.getInstance();
        Item fresh = new Item(1, 2);
        // Recording the same item twice still leaves one stored entry, which is why queryAll finds
        // two together with the entry saved below.
        controller.recordRead(fresh);
        controller.recordRead(fresh);
        FeedsReadHistoryManager manager = new FeedsReadHistoryManager(RuntimeEnvironment.getApplication());
        long tenDaysAgo = System.currentTimeMillis() - 10L * 24 * 3600 * 1000;
        // An entry for id 2 and type 2, ten days old, written straight through the manager.
        manager.save(new FeedsReadHistoryDO(2, 2, tenDaysAgo));
        assertEquals(2, manager.queryAll().size());

        Item a = new Item(1, 2);
        Item b = new Item(2, 2);
        Item c = new Item(3, 2);
        List<Item> items = Arrays.asList(a, b, c);
        // Worked example with a 7-day window: item 1, read just now, is marked; item 2, read ten
        // days ago, is outside the window; item 3 has no entry.
        controller.markReadWithinDays(items, 7);
        assertTrue(a.read);
        assertFalse(b.read);
        assertFalse(c.read);

        // markAllRead ignores age and marks every item that has a stored entry, so only item 3
        // stays unread.
        controller.markAllRead(items);
        assertTrue(a.read);
        assertTrue(b.read);
        assertFalse(c.read);
    }

    @Test
    public void dragDismissesPastThresholdAndSnapsBackUnder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setBackground(new ColorDrawable(0xff000000));
        final View content = new View(activity);
        View overlay = new View(activity);
        // Content is 100 by 800 pixels under a full-size overlay. The listener moves the content
        // and fades the overlay.
        container.addView(content, 100, 800);
        container.addView(overlay);
        activity.setContentView(container);
        DragDismissListener listener = new DragDismissListener(activity, new DragDismissListener.ViewProvider() {
            @Override
            public View getView() {
                return content;
            }
        }, container, overlay);

        // A 200-pixel drag moves the content by exactly 200 and sets the overlay's alpha to 0.6.
        listener.onDrag(200);
        assertEquals(200f, content.getTranslationY(), 0.01f);
        assertEquals(0.6f, overlay.getAlpha(), 0.01f);
        // Released under the threshold, the content animates back to 0 within the 500 ms the
        // looper is advanced, and the activity stays open.
        listener.onRelease();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, content.getTranslationY(), 0.01f);
        assertFalse(activity.isFinishing());

        // A 300-pixel drag passes the threshold, so the release finishes the activity. For this
        // content the threshold therefore lies above 200 and at most 300 pixels.
        listener.onDrag(300);
        listener.onRelease();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }
}
