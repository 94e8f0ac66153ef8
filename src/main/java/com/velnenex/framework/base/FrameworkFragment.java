/*
 * Records when the fragment became visible and reports itself to a FrameworkActivity host, both
 * when it resumes and when it is shown after being hidden.
 */
package com.velnenex.framework.base;

import android.support.v4.app.Fragment;

/**
 * Base fragment of the framework: knows when it was shown and tells its FrameworkActivity.
 */
public class FrameworkFragment extends Fragment {

    private long pageTime = System.currentTimeMillis();

    @Override
    public void onResume() {
        super.onResume();
        // Only a shown fragment whose user visible hint is true counts, so hidden fragments and
        // pages with the hint off are skipped on resume.
        if (!isHidden() && getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Un-hiding before resume is ignored here; onResume counts it later.
        if (!hidden && isResumed()) {
            onVisible();
        }
    }

    private void onVisible() {
        pageTime = System.currentTimeMillis();
        // Hosts that are not a FrameworkActivity are not told.
        if (getActivity() instanceof FrameworkActivity) {
            ((FrameworkActivity) getActivity()).setCurrentVisibleFragment(this);
        }
    }

    /** Time (ms, as text) at which this fragment was last shown. */
    public String getPageTime() {
        return String.valueOf(pageTime);
    }
}
