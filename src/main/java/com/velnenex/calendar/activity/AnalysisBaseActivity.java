/*
 * Gives analysis pages a shared frame: the outer layout is always activity_analysis_base, each
 * subclass supplies only its inner layout, and onCreate inflates that into fl_analysis_content.
 * The loading view is toggled through two null-safe methods, and onClick is a no-op for subclasses
 * to override.
 */
package com.velnenex.calendar.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenex.calendar.R;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

/**
 * Base of the analysis pages: a title bar, a loading view, and the page's own layout
 * (getChildLayoutId) inflated into the content frame.
 */
public abstract class AnalysisBaseActivity extends MenstrualBaseActivity implements View.OnClickListener {

    private View loadingView;

    public abstract int getChildLayoutId();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_analysis_base;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup content = (ViewGroup) findViewById(R.id.fl_analysis_content);
        // attachToRoot true adds the inflated views into the frame; subclass views can be found
        // only after this, so subclasses call super.onCreate first.
        LayoutInflater.from(this).inflate(getChildLayoutId(), content, true);
        loadingView = findViewById(R.id.analysis_loading);
    }

    public void initLoadingView() {
        // Null when the layout lacks analysis_loading; both toggles then do nothing.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
