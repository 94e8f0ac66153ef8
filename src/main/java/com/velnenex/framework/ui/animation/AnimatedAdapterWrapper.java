/*
 * Wraps a BaseAdapter and passes data, id, view type and observer calls to it, adding a slide-up
 * animation for rows that appear past the last known count. oldCount is the item count recorded
 * the last time a row at or beyond it was shown. An observer on the wrapped adapter sets
 * needAnimate on each change, and an animation clears it, so each change notification animates at
 * most one row.
 */
package com.velnenex.framework.ui.animation;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;

import com.velnenex.framework.ui.animation.helper.ViewAnimationHelper;

public class AnimatedAdapterWrapper extends BaseAdapter {

    private boolean debugEnabled = false;
    private int oldCount;
    private boolean needAnimate = true;//每次数据变化后，需要置为true，动画移动后置为false
    private final BaseAdapter adapter;
    private Interpolator interpolator;
    /**
     * Animation length in milliseconds, passed to the view animator along with interpolator.
     */
    private long duration = 300;

    public AnimatedAdapterWrapper(BaseAdapter adapter) {
        this.adapter = adapter;
        // Registered on the wrapped adapter itself, so changes announced there directly also
        // re-arm the animation.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                needAnimate = true;
            }

            @Override
            public void onInvalidated() {
                needAnimate = true;
            }
        });
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }


    /**
     * 调试信息开启
     * @param debugEnabled
     */
    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    @Override
    public int getCount() {
        return this.adapter.getCount();
    }

    @Override
    public Object getItem(int i) {
        return this.adapter.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return this.adapter.getItemId(i);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        View view = this.adapter.getView(position, contentView, viewGroup);
        // A view not yet laid out reports 0 here and so slides by no visible distance.
        int height = view.getHeight();

        if (debugEnabled) {
            /*
             * 调试信息
             */
            Log.d("ListViewAnimationAdapter", "position=" + position + ",mOldCount=" + oldCount + ",isNeedAnimate=" + needAnimate + ",height=" + height);
        }
        // Example: the list grows from 10 to 15. Showing position 10 passes all four tests, so the
        // row starts one row height lower, slides up and clears needAnimate. The first fill
        // (oldCount 0) or an unchanged count never animates.
        if (position >= oldCount && needAnimate && oldCount != 0 && oldCount != getCount()) {
            ViewCompat.setTranslationY(view, height);
            ViewCompat.animate(view).translationY(0).setDuration(duration).setInterpolator(interpolator).start();
            needAnimate = false;
        } else {
            ViewAnimationHelper.reset(view);
        }
        // In the example, oldCount becomes 15 at position 10, so positions 11 to 14 fail the
        // position test and are not animated.
        if (position >= oldCount) {
            oldCount = getCount();
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Observers are registered on the wrapped adapter, so listeners are reached through its
        // notifyDataSetChanged, whatever kind of adapter it is.
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return this.adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return this.adapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return this.adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return this.adapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return this.adapter.isEnabled(position);
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Sent only to the wrapped adapter, whose observers include those registered through this
        // wrapper.
        this.adapter.notifyDataSetInvalidated();
    }

    @Override
    public void registerDataSetObserver(@NonNull DataSetObserver dataSetObserver) {
        this.adapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(@NonNull DataSetObserver dataSetObserver) {
        this.adapter.unregisterDataSetObserver(dataSetObserver);
    }

}
