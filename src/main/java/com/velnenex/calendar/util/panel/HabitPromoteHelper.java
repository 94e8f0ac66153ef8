/*
 * Shows the habit score card in a container on CommandEvent action 3 and hides it on
 * PanelRefreshEvent, both received through EventBus. The container comes from the constructor or
 * is inflated from the ViewStub on first show. The HabitDialogView is created once and reused.
 * Each show fades the container in if needed, then restarts a 2.2-second timer; its task hides the
 * container and re-enables the card's pop-in. unregisterEvents must be called when the helper is
 * discarded.
 */
package com.velnenex.calendar.util.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velnenex.calendar.R;
import com.velnenex.calendar.response.CommandEvent;
import com.velnenex.calendar.util.panel.event.PanelRefreshEvent;
import com.velnenex.sdk.core.Logger;

import de.greenrobot.event.EventBus;

public class HabitPromoteHelper {

	private static final String TAG = "HabitPromoteHelper";

	private ViewGroup container;
	private Activity activity;

	private HabitDialogView habitView;

	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;

	private RotateAnimation rotateAnimation;

	private Runnable hideTask;
	private ViewStub viewStub;

	@Deprecated
	public HabitPromoteHelper(RelativeLayout container, Activity activity){
		this.container = container;
		this.activity = activity;
		EventBus.getDefault().register(this);
	}

	public HabitPromoteHelper(ViewStub viewStub, Activity activity) {
		this.viewStub = viewStub;
		this.activity = activity;
		EventBus.getDefault().register(this);
	}

	/**
	 * 必须主动注销
	 */
	public void unregisterEvents(){
		if (EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	public void onEventMainThread(CommandEvent event){
		// The Bundle carries title, progress and isCancleHabit; any other action is ignored.
		if (event.action == 3) {
			Bundle bundle = (Bundle)event.data;
			showHabit(bundle.getString("title"),bundle.getInt("progress"),bundle.getBoolean("isCancleHabit"));
		}
	}

	public void onEventMainThread(PanelRefreshEvent event){
		hide();
	}

	private void showHabit(String title, int progress, boolean isCancleHabit) {

		// Inflation happens once; afterwards container is set and the ViewStub is not touched
		// again.
		if(container == null){
			View inflate = viewStub.inflate();
			container = inflate.findViewById(R.id.fl_calendar_score);
			container.setVisibility(View.INVISIBLE);
		}

		if (habitView == null) {
			habitView = new HabitDialogView(activity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			container.addView(habitView, lp);
			Logger.e(TAG, "--- rlHabitPromote === " + container.getVisibility());
		}

		// Runs before setScore so that setCanAnimate(false) for an already visible card takes
		// effect before the card checks its pop-in gate.
		updateVisibility(progress, isCancleHabit);
		habitView.setScore(progress, title);
	}

	private void updateVisibility(int progress, boolean isCancleHabit) {

		// A visible card is updated without another pop-in. A hidden one is shown only when
		// isCancleHabit is false; otherwise it stays hidden and no hide timer is armed.
		if (container.getVisibility() == View.VISIBLE) {
			// 已经显示时，不再播放弹出动画
			habitView.setCanAnimate(false);
		}else if(!isCancleHabit){
			container.setVisibility(View.VISIBLE);
			if (fadeInAnimation == null) {
				fadeInAnimation = new AlphaAnimation(0, 1);
				fadeInAnimation.setDuration(200);
			}
			container.setAnimation(fadeInAnimation);
			fadeInAnimation.start();
		}

		// Each show while visible restarts the fade-out and the hide timer, so the card stays up
		// 2.2 seconds after the latest update.
		if (container.getVisibility() == View.VISIBLE) {
			container.clearAnimation();
			cancelHide();
			if (fadeOutAnimation != null) {
				fadeOutAnimation.cancel();
			}
			if (fadeOutAnimation == null) {
				fadeOutAnimation = new AlphaAnimation(1, 0);
				fadeOutAnimation.setDuration(200);
				fadeOutAnimation.setStartOffset(2000);
			}
			container.setAnimation(fadeOutAnimation);
			fadeOutAnimation.start();
			// 2200 ms equals the fade-out's 2000 ms offset plus its 200 ms duration, so the hide
			// runs as the fade ends.
			container.getHandler().postDelayed(getHideTask(), 2200);
		}
	}

	private Runnable getHideTask() {
		if (hideTask == null) {
			hideTask = new Runnable() {
				@Override
				public void run() {

					container.setVisibility(View.INVISIBLE);
					// Lets the next show pop in again.
					habitView.setCanAnimate(true);
					hide();
				}
			};
		}
		return hideTask;
	}

	public void hide() {
		if(container != null) {
			container.clearAnimation();
			container.setVisibility(View.INVISIBLE);
			cancelHide();
			cancelAnimations(rotateAnimation, fadeOutAnimation, fadeInAnimation);
			if (habitView != null) {
				habitView.release();
				// Re-enables the pop-in for the next show, also when the card is hidden early.
				habitView.setCanAnimate(true);
			}
		}
	}

	public void cancelHide(){
		if(hideTask != null){
			// hideTask is only created inside updateVisibility after container exists, so
			// container is set whenever this runs.
			container.getHandler().removeCallbacks(hideTask);
		}
	}

	private void cancelAnimations(Animation... animations) {
		for (Animation animation : animations) {
			if (animation != null) {
				animation.cancel();
			}
		}
	}

}
