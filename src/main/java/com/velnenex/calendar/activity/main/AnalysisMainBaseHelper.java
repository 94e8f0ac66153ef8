/*
 * Provides shared plumbing for analysis cards that live inside an AnalysisBaseActivity. Subclasses
 * read views and resources through the host, set helperTitle before initHelper binds the head, and
 * draw scores with fillCircleProgress and getTextColor. Until initHelper runs, getHelper returns a
 * head built on null, whose setters do nothing. HelperEnterTarget ties a detail page back to the
 * host, which it finishes.
 */
package com.velnenex.calendar.activity.main;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.AnalysisBaseActivity;
import com.velnenex.calendar.callback.HabitAnalysisCallback;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.framework.ui.views.CircleProgressbar;

/**
 * Base of the analysis cards (habit, love, baby symptoms) shown on an analysis page: the card
 * views of the host page, its score ring, the card head with title / subtitle / reference link.
 * state 0: clickable card opening the detail page; 1: simple card.
 */
public abstract class AnalysisMainBaseHelper {

    /** Told with the data a card has loaded. */
    public interface HelperCallback {
        void onResult(Object result);
    }

    /** Handed to the detail page a card opens: when the user goes to record there, the host page closes. */
    public class HelperEnterTarget implements HabitAnalysisCallback {
        @Override
        public void onFinished(Object obj) {
            activity.finish();
        }
    }

    /** The head of a card: title, subtitle and an optional reference link. */
    public static class CardHead {
        private final View head;
        private final TextView titleView;
        private final TextView subTitleView;
        private final TextView linkView;

        CardHead(View head) {
            this.head = head;
            // A null head leaves all three views null, so every setter below becomes a no-op.
            titleView = head == null ? null : (TextView) head.findViewById(R.id.tv_card_title);
            subTitleView = head == null ? null : (TextView) head.findViewById(R.id.tv_card_subtitle);
            linkView = head == null ? null : (TextView) head.findViewById(R.id.tv_card_link);
        }

        public void setTitle(String title) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        public void setSubTitle(String subTitle) {
            if (subTitleView != null) {
                subTitleView.setText(subTitle);
                // A null or empty subtitle hides the view, so no blank line remains.
                subTitleView.setVisibility(subTitle == null || subTitle.length() == 0 ? View.GONE : View.VISIBLE);
            }
        }

        /** Simple mode: no reference link. */
        public void setSimpleMode(boolean simple) {
            // Passing false never re-shows the link; this method only hides it.
            if (simple && linkView != null) {
                linkView.setVisibility(View.GONE);
            }
        }

        void setLink(View.OnClickListener listener) {
            if (linkView != null) {
                // With a link view, a null listener hides it; without one, the whole head takes a
                // non-null listener instead.
                linkView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
                linkView.setOnClickListener(listener);
            } else if (head != null && listener != null) {
                head.setOnClickListener(listener);
            }
        }
    }

    protected AnalysisBaseActivity activity;
    protected Context application;
    protected int state;
    protected String helperTitle;
    private String rxJavaKey;
    /**
     * Starts as an empty head so getHelper never returns null.
     */
    private CardHead cardHead = new CardHead(null);

    public AnalysisMainBaseHelper(AnalysisBaseActivity activity, int state) {
        this.activity = activity;
        this.application = activity.getApplicationContext();
        this.state = state;
        // Defaults to the subclass's simple name; initRxJavaKey lets a host page share one key
        // across its helpers.
        this.rxJavaKey = getClass().getSimpleName();
    }

    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public String getRxJavaKey() {
        return rxJavaKey;
    }

    public void initRxJavaKey(String key) {
        this.rxJavaKey = key;
    }

    public String getHelperTitle() {
        return helperTitle;
    }

    /** Binds the card head: title from helperTitle, reference link when a listener is given. */
    public void initHelper(View head, View.OnClickListener linkListener) {
        // helperTitle must be set before this call, since the title is copied once here.
        cardHead = new CardHead(head);
        cardHead.setTitle(helperTitle);
        cardHead.setLink(linkListener);
    }

    public CardHead getHelper() {
        return cardHead;
    }

    /** Score ring: score of 100, coloured by status. */
    public void fillCircleProgress(CircleProgressbar progressBar, int score, int status) {
        if (progressBar == null) {
            return;
        }
        // Max is fixed at 100, so a score of 75 fills three quarters of the ring.
        progressBar.setMaxProgress(100f);
        progressBar.setProgress(score);
        // getTextColor gives a resource id, which is turned into a colour through the host's
        // resources.
        progressBar.setProgressColor(getResources().getColor(getTextColor(status)));
    }

    public boolean isPregnancyMode() {
        return CalendarController.getInstance().getCycleMode().isPregnancyMode();
    }

    public void setAnalyTextViewDataByHtml(TextView textView, String label, String value) {
        if (textView != null) {
            // Example: label 次数 and value 3 render as 次数 followed by 3 in grey #888888.
            textView.setText(Html.fromHtml(label + " <font color=#888888>" + value + "</font>"));
        }
    }

    public void refreshTextViewInProgress(int value, TextView textView) {
        if (textView != null) {
            textView.setText(String.valueOf(value));
        }
    }

    public void pauseResetTextHandler() {
    }

    /** Colour resource of a status: 0 bad, 1 middle, 2 good, other: no score. */
    public int getTextColor(int status) {
        // Any value outside 0 to 2, such as -1, falls to black_b.
        switch (status) {
            case 0:
                return R.color.red_bar_color;
            case 1:
                return R.color.orange_bar_color;
            case 2:
                return R.color.green_bar_color;
            default:
                return R.color.black_b;
        }
    }
}
