/*
 * Takes over a vertical gesture once the finger has moved past the system touch slop from where it
 * went down. From then on it reports each move to the OnDragListener as the change in y since the
 * last event. With no listener, or while the listener reports it is animating, touches pass to the
 * children. onInterceptTouchEvent and onTouchEvent share downY, lastY and dragging, which carry
 * one gesture from finger down to finger up.
 */
package com.velnenex.period.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A layout whose drag view can be dragged up or down: vertical moves go to the drag listener
 * as offsets, and the lift of the finger as onRelease.
 */
public class DragRelativeLayout extends RelativeLayout {

    public interface OnDragListener {
        boolean isAnimating();

        void onDrag(float offset);

        void onRelease();

        View getDragView();
    }

    private OnDragListener dragListener;
    /**
     * The distance in pixels a finger may move before the move counts as a drag; it is read once
     * from ViewConfiguration.
     */
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    public DragRelativeLayout(Context context) {
        this(context, null);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragListener == null || dragListener.isAnimating()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Resets the gesture, so the slop is measured from this down point.
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical distance counts, in either direction. For example, with a slop of
                // 24 px and the finger down at y 100, a move to y 125 starts the drag (25 > 24),
                // while a move to y 120 does not.
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    // lastY is set to the point where the slop was crossed, so the first offset is
                    // measured from there and the slop distance itself is never reported.
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragListener == null || dragListener.isAnimating()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Returning true on down keeps the following events of a gesture that no child
                // took.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is positive downward and relative to the last event; for example, a
                // move from y 200 to y 210 reports 10.
                dragListener.onDrag(ev.getY() - lastY);
                lastY = ev.getY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onRelease follows only a real drag, so a tap that lands here does not trigger
                // it.
                if (dragging) {
                    dragListener.onRelease();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
