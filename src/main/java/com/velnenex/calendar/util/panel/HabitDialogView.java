/*
 * Popup card that shows a habit score as a number plus up to five stars, with spring-driven pop-in
 * animations. setScore is the entry point: it sets the stars, then shows either the normal score
 * layout or the full-score layout. For a full score, the full-score task runs one second later,
 * hiding the content, re-scaling the star block and spinning in a flower. canAnimate gates the
 * pop-in: the first setScore while it is true animates and clears it. Each pop-in unchecks the
 * last earned star and re-checks it 200 ms later. release drops pending runnables and springs, and
 * it also runs when the view leaves the window.
 */
package com.velnenex.calendar.util.panel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.velnenex.calendar.R;
import com.velnenex.sdk.core.Logger;

public class HabitDialogView extends LinearLayout {

	private static final String TAG = "HabitDialogView";

	private TextView titleText;

	private TextView scoreText;
	private TextView scoreFullText;
	private HabitStarCheckBox[] starBoxes;

	private View scoreFullLayout;
	private View scoreLayout;
	private View starLayout;
	private View habitStarLayout;

	private ImageView flowerImage;
	private Runnable fullScoreTask;
	private Runnable restoreLastStarTask;

	private ObjectAnimator rotateAnimator;
	private ObjectAnimator alphaAnimator;
	private AnimatorSet starAnimatorSet;

	/**
	 * Cleared by the full-score task; a later non-full setScore then runs starAnimatorSet and sets
	 * this true again.
	 */
	private boolean scoreAnimating = true;

	private Spring scaleSpring;
	private Spring flowerSpring;
	/**
	 * Last score passed to setScore; setLastStarChecked derives the last earned star from it.
	 */
	private int currentScore;

	private final static int FULL_SCORE = 100;
	private static final int ALPHA_DURATION = 200;
	private static final int STAR_COUNT = 5;
	private static final int POINTS_PER_STAR = 20;
	/**
	 * Gate for the pop-in; animateStar clears it, and only setCanAnimate sets it again.
	 */
	private boolean canAnimate  = true;

	public HabitDialogView(@NonNull Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.layout_calendar_panel_habit_dialog, this, true);
		initViews();
	}
	public void setCanAnimate(boolean canAnimate){
		this.canAnimate = canAnimate;
	}
	private void initViews() {
		scoreFullLayout = findViewById(R.id.ll_score_full);
		scoreLayout = findViewById(R.id.ll_score);
		habitStarLayout = findViewById(R.id.ll_habit_star);
		starLayout = findViewById(R.id.ll_star);
		flowerImage = findViewById(R.id.img_flower);
		scoreFullText = findViewById(R.id.tv_habit_score_full);

		titleText = findViewById(R.id.tv_title);
		scoreText = findViewById(R.id.tv_habit_score);
		HabitStarCheckBox star1 = findViewById(R.id.chk_habit_star1);
		HabitStarCheckBox star2 = findViewById(R.id.chk_habit_star2);
		HabitStarCheckBox star3 = findViewById(R.id.chk_habit_star3);
		HabitStarCheckBox star4 = findViewById(R.id.chk_habit_star4);
		HabitStarCheckBox star5 = findViewById(R.id.chk_habit_star5);
		starBoxes = new HabitStarCheckBox[STAR_COUNT];
		starBoxes[0] = star1;
		starBoxes[1] = star2;
		starBoxes[2] = star3;
		starBoxes[3] = star4;
		starBoxes[STAR_COUNT - 1] = star5;
	}

	private void setStarCount(int score) {
		// Integer division: 73 checks 3 stars, 19 checks none, and 100 or more checks all five.
		int minStar = score / POINTS_PER_STAR;
		for (int i = 0; i < STAR_COUNT; i++) {
			if (i < minStar) {
				if (!starBoxes[i].isChecked()) {
					starBoxes[i].setChecked(true);
				}
			} else {
				if (starBoxes[i].isChecked()) {
					starBoxes[i].setChecked(false);
				}
			}
			starBoxes[i].setAnimated(true);
		}
	}

	public void setScore(int score, String title) {
		this.currentScore = score;
		Logger.e(TAG, "=== setStarLevelByProgress === " + score);
		setStarCount(score);
		titleText.setText(title);
		// Only exactly 100 takes this branch; every other value, including values above 100, shows
		// the normal score.
		if (score == FULL_SCORE) {
			// 分数已满时
			cancelTasks();
			// Full-score effects start after one second; cancelTasks above drops any earlier
			// pending run, so at most one is queued.
			getHandler().postDelayed(getFullScoreTask(), 1000);
			scoreFullText.setText(String.valueOf(score));
			scoreFullLayout.setVisibility(VISIBLE);
			scoreLayout.setVisibility(GONE);
			animateStar(scoreFullLayout);
		} else {
			// 分数好习惯
			cancelTasks();// 取消分数满的延迟任务
			// Stops springs left from a full-score run so they no longer scale views after the
			// switch back.
			destroySprings();
			// Must come before the visibility lines below: it also makes scoreFullLayout visible,
			// which the next lines hide again.
			setContentVisible(true);
			flowerImage.setVisibility(GONE);
			scoreText.setText(String.valueOf(score));
			scoreFullLayout.setVisibility(GONE);
			scoreLayout.setVisibility(VISIBLE);
			animateStar(habitStarLayout);

			// After the full-score effects ran, the 5 ms animator from scale 1 to 1 pins the star
			// block's scale at 1.
			if (!scoreAnimating) {
				if (starAnimatorSet == null) {
					starAnimatorSet = new AnimatorSet();
					starAnimatorSet.setDuration(5);
					ObjectAnimator scaleX = ObjectAnimator.ofFloat(habitStarLayout, "scaleX", 1, 1);
					ObjectAnimator scaleY = ObjectAnimator.ofFloat(habitStarLayout, "scaleY", 1, 1);
					starAnimatorSet.play(scaleX).with(scaleY);
				}
				starAnimatorSet.start();
			}

			scoreAnimating = true;
		}
	}

	private void animateStar(View contentView) {
		if(canAnimate) {
			// Spring from 0.4 to 1 scale with 512 tension and 35 friction; the full-score task
			// uses 300 and 27 instead.
			animateSpringScale(contentView, 512, 35, 0.4f, 1f);
			setLastStarChecked(false);
			getHandler().postDelayed(getRestoreLastStarTask(), 200);
			canAnimate = false;
		}
	}

	private void setLastStarChecked(boolean isChecked) {
		// 最后一颗星的动画
		int minStar = currentScore / POINTS_PER_STAR;
		// Only scores from 20 to 119 name a star; below 20 no star is earned, and 120 or more
		// would index past the five boxes.
		if (minStar >= 1 && minStar <= STAR_COUNT) {
			Logger.e(TAG, "=== setLastCBShow ===");
			starBoxes[minStar - 1].setChecked(isChecked);
		}
	}

	/**
	 * Created once and reused, so cancelTasks can remove this same instance from the handler.
	 */
	public Runnable getRestoreLastStarTask() {
		if (restoreLastStarTask == null) {
			restoreLastStarTask = new Runnable() {
				@Override
				public void run() {
					setLastStarChecked(true);
				}
			};
		}
		return restoreLastStarTask;
	}

	public Runnable getFullScoreTask() {
		if (fullScoreTask == null) {
			fullScoreTask = new Runnable() {
				@Override
				public void run() {
					// Records that the full-score effects ran, which the next non-full setScore
					// reads.
					scoreAnimating = false;
					// Hides the title, the star row and both score layouts before the star block
					// scales in and the flower plays.
					setContentVisible(false);
					animateSpringScale(habitStarLayout, 300, 27, 0.4f, 1f);
					playFlowerAnimation();
				}
			};
		}
		return fullScoreTask;
	}

	private void setContentVisible(boolean visible) {
		titleText.setVisibility(visible ? VISIBLE : GONE);
		scoreLayout.setVisibility(visible ? VISIBLE : GONE);
		starLayout.setVisibility(visible ? VISIBLE : GONE);
		scoreFullLayout.setVisibility(visible ? VISIBLE : GONE);
	}

	public void cancelTasks() {
		// Only pending runnables are removed here; running animators and springs are handled by
		// stopAnimations.
		if (fullScoreTask != null) {
			getHandler().removeCallbacks(fullScoreTask);
		}
		if(restoreLastStarTask != null){
			getHandler().removeCallbacks(restoreLastStarTask);
		}
	}

	public void stopAnimations() {
		if (alphaAnimator != null) {
			alphaAnimator.cancel();
		}
		destroySprings();
	}

	private void destroySprings() {
		if (scaleSpring != null) {
			scaleSpring.destroy();
		}
		if (flowerSpring != null) {
			flowerSpring.destroy();
		}
	}

	public void release() {
		stopAnimations();
		cancelTasks();
	}

	private void animateSpringScale(final View item, double tension, double friction, float min, float max) {
		// A new spring is built on each call and stored in scaleSpring, so destroySprings reaches
		// the latest one.
		scaleSpring = SpringSystem.create().createSpring();
		SpringConfig springConfig = new SpringConfig(tension, friction);
		scaleSpring.setSpringConfig(springConfig);

		scaleSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				super.onSpringUpdate(spring);
				// The spring value goes straight to both scale axes, e.g. 0.4 at the start shows
				// the view at 40 percent size.
				float scale = (float) spring.getCurrentValue();
				item.setScaleX(scale);
				item.setScaleY(scale);
			}
		});

		scaleSpring.setCurrentValue(min);
		scaleSpring.setEndValue(max);

		// The alpha animator is made once and reused; each call points it at the view it scales.
		if (alphaAnimator == null) {
			alphaAnimator = ObjectAnimator.ofFloat(item, "alpha", 0, 1);
			alphaAnimator.setDuration(ALPHA_DURATION);
		}

		alphaAnimator.setTarget(item);
		alphaAnimator.start();
	}

	private void playFlowerAnimation() {
		flowerImage.setVisibility(VISIBLE);

		flowerSpring = SpringSystem.create().createSpring();
		SpringConfig springConfig = new SpringConfig(300, 27);
		flowerSpring.setSpringConfig(springConfig);

		flowerSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				super.onSpringUpdate(spring);

				float value = (float) spring.getCurrentValue();
				flowerImage.setScaleX(value);
				flowerImage.setScaleY(value);
			}
		});

		flowerSpring.setCurrentValue(0.4f);
		// The flower scales from 0.4 to 1 while it turns.
		flowerSpring.setEndValue(1);


		if (rotateAnimator == null) {
			// Built once with flowerImage as target: it turns 90 degrees over 2 seconds after a
			// 200 ms delay, and the flower is hidden on end or cancel.
			rotateAnimator = ObjectAnimator.ofFloat(flowerImage, "rotation", 0, 90);
			rotateAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					flowerImage.setVisibility(GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					flowerImage.setVisibility(GONE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			rotateAnimator.setDuration(2000);
			rotateAnimator.setStartDelay(200);
		}
		rotateAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases pending runnables and springs before the view is detached.
		release();
		super.onDetachedFromWindow();
	}
}
