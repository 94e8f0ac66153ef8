/*
 * Gives each fragment a title bar and an inflated root view. onCreateView takes the bar of a host
 * MenstrualBaseActivity, or makes a detached one for any other host. It then inflates getLayout()
 * and passes the root to initView. getRootView returns null until onCreateView has run.
 */
package com.velnenex.period.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenex.period.base.widget.TitleBarCommon;

/**
 * Base of the app's fragments: inflates getLayout() and hands the view to initView. The title
 * bar is the host screen's one, or a new one when the host has none.
 */
public abstract class MenstrualBaseFragment extends Fragment {
    protected TitleBarCommon titleBarCommon;
    private View rootView;

    protected abstract int getLayout();

    protected void initView(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof MenstrualBaseActivity) {
            titleBarCommon = ((MenstrualBaseActivity) getActivity()).getTitleBar();
        }
        // A bar made here is never added to a view, so calls on it change nothing on screen.
        if (titleBarCommon == null) {
            titleBarCommon = new TitleBarCommon(inflater.getContext());
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayout(), container, false);
        initView(rootView);
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }
}
