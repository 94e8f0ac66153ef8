/*
 * Drives the mode-change screen. loadData wires the four mode views to this listener and marks the
 * current mode, and onResume marks it again. A tap goes through whenReady, which asks for a due
 * date only when switching into pregnant. switchTo then writes the value through the calendar
 * router, posts a calendar event only on an actual change, and always closes the activity. modeOf
 * and whenReady are static so IdentitySettingActivity can reuse them.
 */
package com.velnenex.menstrualcycle.ui.identity;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.calendar.controller.ModeController;
import com.velnenex.menstrualcycle.R;
import com.velnenex.menstrualcycle.event.CalendarEvent;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;

import de.greenrobot.event.EventBus;

/**
 * The mode choice behind ModeChangeActivity: shows the four identity modes with the current one
 * marked; a tap switches the calendar to that mode and closes the screen (pregnancy once its due
 * date is picked and saved).
 */
public class ModeChangePresenter implements View.OnClickListener {
	/**
	 * The order here is only the wiring and marking order; each view's mode value comes from
	 * modeOf, not from its position.
	 */
	static final int[] IDS = {R.id.mode_normal, R.id.mode_prepare, R.id.mode_pregnancy, R.id.mode_mother};

	private final Activity activity;
	private final View parentView;
	/**
	 * This is only stored by setMode and read by getMode; nothing else in the presenter reads it.
	 */
	private int mode;

	public ModeChangePresenter(Activity activity, View parentView) {
		this.activity = activity;
		this.parentView = parentView;
	}

	/** The identity value of a mode view: normal 0, pregnant 1, preparing 2, mother 3. */
	static int modeOf(int viewId) {
		// Both the mode_* and identity_* ids are accepted. For example, identity_prepare gives 2,
		// and any id not listed gives 0, the normal mode.
		if (viewId == R.id.mode_pregnancy || viewId == R.id.identity_pregnancy) {
			return 1;
		} else if (viewId == R.id.mode_prepare || viewId == R.id.identity_prepare) {
			return 2;
		} else if (viewId == R.id.mode_mother || viewId == R.id.identity_mother) {
			return 3;
		}
		return 0;
	}

	/** How the screen was opened (1: from the settings). */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void loadData() {
		for (int id : IDS) {
			parentView.findViewById(id).setOnClickListener(this);
		}
		// The current mode is marked right after wiring, so the screen opens with the active mode
		// highlighted.
		showCurrent();
	}

	public void onResume() {
		// The mode is marked again on resume because it may have changed while the screen was
		// paused.
		showCurrent();
	}

	private static CalendarRouterMainStub calendar() {
		return ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class);
	}

	private void showCurrent() {
		int current = calendar().getIdentifyModelValue();
		for (int id : IDS) {
			TextView view = (TextView) parentView.findViewById(id);
			// Only the view whose value equals the stored mode is selected and drawn red; if the
			// stored value is outside 0 to 3, none is.
			boolean selected = modeOf(id) == current;
			view.setSelected(selected);
			view.setTextColor(selected ? Color.RED : Color.BLACK);
		}
	}

	@Override
	public void onClick(View v) {
		final int value = modeOf(v.getId());
		whenReady(activity, value, new Runnable() {
			@Override
			public void run() {
				switchTo(value);
			}
		});
	}

	/** Runs then at once, or for 怀孕模式 once its due date is picked and saved. */
	static void whenReady(Activity activity, int value, final Runnable then) {
		// The due-date step runs only when switching into pregnant; if the mode is already 1, then
		// runs at once. onIgnore, onCancel and onRetry do nothing, so in those cases then never
		// runs.
		if (value == 1 && value != calendar().getIdentifyModelValue()) {
			new ModeController().startOperation(activity, null, new ModeController.ModeActionCallback() {
				@Override
				public void onProceed() {
					then.run();
				}

				@Override
				public void onIgnore() {
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onRetry() {
				}
			});
		} else {
			then.run();
		}
	}

	private void switchTo(int value) {
		// Picking the mode that is already set skips both the write and event 136 and only closes
		// the screen.
		if (value != calendar().getIdentifyModelValue()) {
			calendar().setIdentifyModelValue(value);
			EventBus.getDefault().post(new CalendarEvent(136));
		}
		activity.finish();
	}
}
