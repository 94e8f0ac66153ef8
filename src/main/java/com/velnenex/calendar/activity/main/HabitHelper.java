/*
 * Loads habit statistics in a background task and fills the habit card. The task writes
 * recordDays, habitTips and habitCount, which updateHabitView and showHabitSummary then read on
 * the main thread. In state 0 the summary is drawn and the stats map goes to the callback; in
 * state 1 only habitCount goes to the callback and no view changes. fetchHabitRecords does the
 * same reads on the calling thread and returns the map without touching views.
 */
package com.velnenex.calendar.activity.main;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.AnalysisBaseActivity;
import com.velnenex.calendar.activity.HabitAnalysisOneActivity;
import com.velnenex.calendar.api.ApiPath;
import com.velnenex.calendar.controller.ManagerRegistry;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.rx.ObservableSubscriber;
import com.velnenex.calendar.controller.rx.OnNextTask;
import com.velnenex.calendar.controller.rx.SubscriptionManager;
import com.velnenex.calendar.mananger.CycleMode;
import com.velnenex.calendar.mananger.analysis.HabitManagerCalendar;
import com.velnenex.calendar.mananger.analysis.LifeWayAnalysisManager;
import com.velnenex.calendar.model.LifeWayModel;
import com.velnenex.calendar.util.ShareUtil;
import com.velnenex.calendar.util.TextBuilderPool;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.ui.views.CircleProgressbar;

import java.util.HashMap;

/**
 * 习惯 helper
 */
public class HabitHelper extends AnalysisMainBaseHelper implements View.OnClickListener {

    private RelativeLayout headLayout;  //头部布局
    public TextView scoreView;         //指数
    private TextView circleUnitView;    //圈内单位
    private CircleProgressbar progressBar;//进度条
    private TextView contentView;       //内容
    private ImageView arrowView;        //箭头
    /**
     * Serves both as the ring score and as the input to the colour bands in updateHabitView.
     */
    public int recordDays;            //记录天数
    public int habitCount;
    /**
     * Tips chosen for the current recordDays; index 0 becomes the header title when there are
     * record days.
     */
    private String[] habitTips;
    private LifeWayAnalysisManager lifeWayManager;
    private LifeWayModel lifeWayModel;

    public HabitHelper(AnalysisBaseActivity activity, int state) {
        super(activity, state);
    }


    /**
     * Must run before loading, because the render path writes to these views. State 0 shows the
     * arrow and makes the head layout open the habit analysis page, while state 1 hides the arrow.
     */
    public void initViews() {
        headLayout = (RelativeLayout) findViewById(R.id.rl_habit_head_layout);

        scoreView = (TextView) findViewById(R.id.tv_habit_score);
        circleUnitView = (TextView) findViewById(R.id.tv_habit_circle_unit);

        progressBar = (CircleProgressbar) findViewById(R.id.progress_habit);

        contentView = (TextView) findViewById(R.id.tv_habit_content);

        arrowView = (ImageView) findViewById(R.id.iv_content_arrow);

        if (state == 0) {
            arrowView.setVisibility(View.VISIBLE);
            headLayout.setOnClickListener(this);
        } else if (state == 1) {
            arrowView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载习惯数据
     */
    public void loadHabitData(final HelperCallback callback) {
        SubscriptionManager.subscribe(
                new OnNextTask<Object>() {

                    @Override
                    protected Object startOnNext() {
                        HabitManagerCalendar habitManagerCalendar = ManagerRegistry.getInstance().getHabitManager();
                        CycleMode cycleMode = CalendarController.getInstance().getCycleMode();

                        // recordDays must be read first, because getTips and getRecordStats both
                        // take it; the pregnancy flag selects which figures the manager returns.
                        recordDays = habitManagerCalendar.getRecordDays(cycleMode.isPregnant());
                        habitTips = habitManagerCalendar.getTips(recordDays, false);
                        // 获取习惯每项的统计结果
                        HashMap<String, Object> habitRecordMap = habitManagerCalendar.getRecordStats(cycleMode.isPregnant(), recordDays);
                        habitCount = habitManagerCalendar.getRecordCount();

                        return habitRecordMap;
                    }
                },
                new ObservableSubscriber<Object>("AnalysisMainActivity", "initHabitData") {
                    @Override
                    public void onNext(Object o) {
                        // A null result updates nothing and skips the callback, and so does a
                        // state other than 0 or 1.
                        if (o != null) {
                            if (state == 0) {
                                showHabitSummary((HashMap) o);
                                callback.onResult(o);
                            } else if (state == 1) {
                                callback.onResult(habitCount);
                            }
                        }
                    }
                });
    }

    public void showHabitSummary(HashMap stats) {
        // Only the map's nullness is checked; the drawing itself comes from the fields set during
        // the load. For example, habitCount 12 gives "近30天记录 12次", with "12次" grey through the
        // HTML font tag.
        if (stats != null) {
            updateHabitView();
            String html = TextBuilderPool.getInstance().concat("近30天记录 <font color=#888888>",
                    String.valueOf(habitCount),
                    "次</font> ");

            contentView.setText(Html.fromHtml(html));

        }
    }

    /**
     * 更新习惯ui
     */
    private void updateHabitView() {
        // Default title, kept when there are no record days.
        helperTitle = "习惯：无";
        if (recordDays <= 0) {
            SkinManager.getInstance().setTextColor(scoreView, R.color.black_b);
            scoreView.setText(getResources().getText(R.string.no_record_score));
            circleUnitView.setVisibility(View.GONE);
        } else {
            helperTitle = TextBuilderPool.getInstance().concat("习惯：", habitTips[0]);  //头部标题取第一条提示
            // Bands on recordDays: under 60 gives status 0, 60 to 84 gives 1, and 85 or more gives
            // 2. For example, 72 draws the ring at 72 with status 1. This local state is the
            // colour status and only shadows the card-mode field inside this block.
            int habitDays = Math.round(recordDays);
            int state = 0;
            if (habitDays >= 60) {
                if (habitDays >= 60 && recordDays < 85) {
                    state = 1;
                } else if (habitDays >= 85) {
                    state = 2;
                }
            }
            setScoreProgress(habitDays, state);
            refreshTextViewInProgress(recordDays, scoreView);
        }

        // Here state is the card mode again. State 0 passes no listener, while other states pass
        // one that opens the lifestyle reference page.
        initHelper(activity.findViewById(R.id.include_id_habit), state == 0 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtil.openWebPage(application, ApiPath.lifestyleScience.getUrl(), "习惯参考");
            }
        });
    }

    /**
     * 设置进度条分数和颜色
     */
    public void setScoreProgress(int score, int status) {
        // The ring, the score and the in-circle unit all take the colour that getTextColor gives
        // for the status.
        fillCircleProgress(progressBar, score, status);
        int color = getTextColor(status);
        SkinManager.getInstance().setTextColor(scoreView, color);
        SkinManager.getInstance().setTextColor(circleUnitView, color);

    }


    @Override
    public void onClick(View view) {
        // Reached only in state 0, where initViews attaches this listener to the head layout.
        if (view == headLayout) {
            HabitAnalysisOneActivity.enter(application, new HelperEnterTarget());
        }
    }

    public HashMap fetchHabitRecords() {
        // Runs the same reads as the task in loadHabitData and updates the fields as a side
        // effect.
        HabitManagerCalendar habitManagerCalendar = ManagerRegistry.getInstance().getHabitManager();
        CycleMode cycleMode = CalendarController.getInstance().getCycleMode();

        recordDays = habitManagerCalendar.getRecordDays(cycleMode.isPregnant());
        habitTips = habitManagerCalendar.getTips(recordDays, false);
        habitCount = habitManagerCalendar.getRecordCount();
        // 获取习惯每项的统计结果
        return habitManagerCalendar.getRecordStats(cycleMode.isPregnant(), recordDays);
    }
}
