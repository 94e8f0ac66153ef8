/*
 * Fills the love card. The constructor captures the love manager and cycle mode, and initViews
 * binds the views and starts a background check of the huifuqi state. loadLoveData reads records
 * and statistics in the background, then shows either an empty card or the counts plus a rate
 * score. For the score, the helper also registers on EventBus so a later TypedResponse can redraw
 * it. Whenever inHuifuqi is true, resetIfHuifuqi replaces the title and score with the reset view.
 * applyScore maps score bands to colour statuses drawn by setScoreProgress.
 */
package com.velnenex.calendar.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.AnalysisBaseActivity;
import com.velnenex.calendar.activity.love.LoveAnalysisOneActivity;
import com.velnenex.calendar.api.ApiPath;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.ManagerRegistry;
import com.velnenex.calendar.controller.rx.ObservableSubscriber;
import com.velnenex.calendar.controller.rx.OnNextTask;
import com.velnenex.calendar.controller.rx.SubscriptionManager;
import com.velnenex.calendar.mananger.CycleMode;
import com.velnenex.calendar.mananger.analysis.LoveManagerCalendar;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.response.TypedResponse;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.calendar.util.ShareUtil;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.ui.views.CircleProgressbar;
import com.velnenex.sdk.core.Logger;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 爱爱 helper
 */
public class LoveHelper extends AnalysisMainBaseHelper {

    private final LoveManagerCalendar loveManager;
    /**
     * The love manager and the cycle mode are fetched once, when the helper is constructed.
     */
    private final CycleMode cycleMode;

    private RelativeLayout loveDashboardLayout;
    private TextView scoreView;         //爱爱指数
    private TextView unitView;
    private CircleProgressbar progressBar;//进度条
    private TextView yunqiView;
    private TextView countView;
    private ImageView arrowView;

    private LinearLayout normalLayout;
    private TextView huifuqiView;

    /**
     * Boxed so that null means not yet computed. It is set either by isInHuifuqi or by the
     * background result, and is then read without being recomputed.
     */
    private Boolean inHuifuqi;
    /**
     * Index 0 is the total count and index 1 the count shown as 易孕期爱爱; both are printed through
     * string conversion.
     */
    private Object[] loveStats;
    /**
     * Parsed from loveStats[0] in showLoveCount and left at 0 when there are no records, which
     * makes resetScoreView show the no-record text.
     */
    public int loveCount;
    private List<CalendarRecordModel> loveRecords;

    public LoveHelper(AnalysisBaseActivity activity, int state) {
        super(activity, state);
        loveManager = ManagerRegistry.getInstance().getLoveManager();
        cycleMode = CalendarController.getInstance().getCycleMode();
    }

    public void initViews() {
        loveDashboardLayout = (RelativeLayout) findViewById(R.id.rl_love_dashboard);
        scoreView = (TextView) findViewById(R.id.tv_love_dashboard_score);
        unitView = (TextView) findViewById(R.id.tv_love_dashboard_unit);
        progressBar = (CircleProgressbar) findViewById(R.id.pb_love_dashboard);
        yunqiView = (TextView) findViewById(R.id.tvYunqiLove);
        countView = (TextView) findViewById(R.id.tvLoveCount);
        arrowView = (ImageView) findViewById(R.id.iv_love_content_arrow);
        View lovePsView = findViewById(R.id.tv_analysis_love_ps);

        normalLayout = (LinearLayout) findViewById(R.id.ll_love_dashboard_normal);
        huifuqiView = (TextView) findViewById(R.id.tv_love_dashboard_huifuqi);

        // Only state 0 gets a tap handler that logs and opens the love analysis page; state 1
        // hides the arrow.
        if (state == 0) {
            loveDashboardLayout.setOnClickListener(new View.OnClickListener() {  //仅 state 为 0 时设置点击事件
                @Override
                public void onClick(View view) {
                    Logger.log("jkfx-aafx");
                    LoveAnalysisOneActivity.enter(application, new HelperEnterTarget());
                }
            });
        } else if (state == 1) {
            arrowView.setVisibility(View.GONE);
        }

        // Runs in the background. If the card is drawn before it finishes, isInHuifuqi computes
        // the value on the main thread instead and caches it.
        loadHuifuqiState();

        // In pregnant mode the 易孕期爱爱 line and the note view are hidden.
        if (cycleMode.isPregnant()) {
            yunqiView.setVisibility(View.GONE);
            lovePsView.setVisibility(View.GONE);
        } else {
            yunqiView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 异步加载是否处于产后恢复期
     */
    private void loadHuifuqiState() {
        SubscriptionManager.subscribe(
                new OnNextTask(){
                    @Override
                    protected Object startOnNext() {
                        return checkHuifuqi();
                    }

                    protected Boolean checkHuifuqi() {
                        return isInHuifuqi();
                    }
                },
                new ObservableSubscriber(getRxJavaKey(), "calulateIsInHuifuqi") {
                    @Override
                    public void onNext(Object o) {
                        applyHuifuqi((Boolean) o);
                    }


                    public void applyHuifuqi(Boolean result) {
                        // A null result only logs and leaves the views as they were.
                        if (result == null) {
                            Logger.log("Kestrel","---- 计算是否恢复期出现错误了 -----");
                            return;
                        }
                        inHuifuqi = result;
                        // In huifuqi the normal count layout and the unit give way to the huifuqi
                        // text.
                        if (inHuifuqi) {
                            huifuqiView.setVisibility(View.VISIBLE);
                            normalLayout.setVisibility(View.GONE);
                            unitView.setVisibility(View.GONE);
                        } else {
                            huifuqiView.setVisibility(View.GONE);
                            normalLayout.setVisibility(View.VISIBLE);
                            if(unitView.getVisibility() != View.GONE) {
                                unitView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
        );
    }



    private boolean isInHuifuqi() {
        // The first call computes the value and caches it; later calls return the cache.
        if (inHuifuqi == null) {
            inHuifuqi = CalendarDateUtil.isInRecoveryPeriod();
        }
        return inHuifuqi;
    }

    /**
     * 加载爱爱数据
     */
    public void loadLoveData(final HelperCallback callback) {
        SubscriptionManager.subscribe(
                new OnNextTask<Object>() {

                    @Override
                    protected Object startOnNext() {
                        // loveRecords is written here and read in onNext, so onNext depends on
                        // this task having run first.
                        loveRecords = loveManager.getLoveRecords();
                        loveStats = loveManager.getLoveStatistics(loveRecords);    // 计算同房、同房易孕期
                        return loveStats;
                    }
                },
                new ObservableSubscriber<Object>(getRxJavaKey(), "initLoveData") {
                    @Override
                    public void onNext(Object o) {
                        // An empty record list shows the placeholder; otherwise the counts are
                        // drawn and the score is loaded.
                        if (loveRecords.size() == 0) {
                            showEmptyLove();
                        } else {
                            refreshLove();
                        }

                        // State 0 passes no listener. In other states the header opens one of
                        // three pages: love-more in huifuqi, otherwise the pregnancy or general
                        // intimacy analysis, with the huifuqi title overriding the other two.
                        initHelper(activity.findViewById(R.id.include_id_love), state == 0 ? null : new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String lianjie = (isInHuifuqi() ? ApiPath.loveMore.getUrl() : (isPregnancyMode() ? ApiPath.pregnancyIntimacyAnalysis.getUrl(): ApiPath.intimacyAnalysis.getUrl()));
                                String shareTitle = isPregnancyMode() ? "孕期爱爱" : "易孕指数";
                                shareTitle = isInHuifuqi() ? "产后爱爱" : shareTitle;
                                ShareUtil.openWebPage(application, lianjie, shareTitle);
                            }
                        });
                        callback.onResult(o);
                    }
                }
        );
    }


    private void showEmptyLove() {
        // Pregnant mode shows the manager's advice text even with no records; other modes show 无.
        // The resetIfHuifuqi call at the end can still replace this title.
        helperTitle = String.format("爱爱：%s", isPregnancyMode() ? loveManager.getSexAdviceText() : "无");
        SkinManager.getInstance().setTextColor(scoreView, R.color.black_b);
        scoreView.setText(getResources().getText(R.string.no_record_score));
        unitView.setVisibility(View.GONE);
        setAnalyTextViewDataByHtml(countView, "爱爱次数", "0次");
        setAnalyTextViewDataByHtml(yunqiView, "易孕期爱爱", "0次");
        this.resetIfHuifuqi();
    }


    private void showLoveCount() {
        // Integer.valueOf on the string form throws NumberFormatException unless loveStats[0]
        // prints as a plain integer.
        loveCount = Integer.valueOf(loveStats[0] + "");
        Logger.log("setMakeLoveNumber：同房次数-》" + loveStats[0] + ",易孕期同房->>" + loveStats[1]);
        setAnalyTextViewDataByHtml(countView, "爱爱次数", String.format("%s次", String.valueOf(loveStats[0])));
        setAnalyTextViewDataByHtml(yunqiView, "易孕期爱爱", String.format("%s次", String.valueOf(loveStats[1])));
    }

    /**
     * 加载爱爱指数
     */
    private void loadLoveCount() {
        // Registers only once. onEventMainThread unregisters after the first matching response, so
        // each refresh registers again if needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        int score = ManagerRegistry.getInstance().getLoveManager().calcHighestPregnancyRate(false);
        this.applyLoveCount(score);
    }

    /** The rate computed in the background (TypedResponse 1007) replaces the cached one shown first. */
    public void onEventMainThread(TypedResponse response) {
        if (response.code == 1007 && response.data instanceof Integer) {
            EventBus.getDefault().unregister(this);
            applyLoveCount((Integer) response.data);
            getHelper().setTitle(helperTitle);
        }
    }

    private void applyLoveCount(int score) {
        try {
            String desc = null;
            // Pregnancy mode ignores the score for the title text. Other modes use the manager's
            // label for the score, falling back to 无 when the score is exactly 0 and loveCount is
            // 0 or less.
            if (isPregnancyMode()) {    //孕期模式
                desc = loveManager.getSexAdviceText();
            } else {
                desc = loveManager.getRateLabel(score);
                    if (score == 0 && loveCount <= 0) {
                        desc = "无";
                    }
            }

            helperTitle = String.format("爱爱：%s", desc);
            // resetIfHuifuqi runs last, so in huifuqi it overrides both the title and the score
            // just drawn.
            this.applyScore(score);
            this.resetIfHuifuqi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshLove() {
        showLoveCount();
        loadLoveCount();
    }

    public void applyScore(int score) {
        try {
            // Score bands: 90 or more gives 0, or 2 when preparing for pregnancy; 35 to 80 gives
            // 1; 1 to 15 gives 2, or 0 when preparing. A score of 0 or less resets the view
            // instead of drawing a score. The band is a local colour status; the field state
            // stays the card's mode.
            int state = 1;
            if (score >= 90) {
                if (this.cycleMode.isPreparingPregnancy()) {
                    state = 2;
                } else {
                    state = 0;
                }
            } else if (score >= 35 && score <= 80) {
                state = 1;
            } else if (score <= 15 && score > 0) {
                if (this.cycleMode.isPreparingPregnancy()) {
                    state = 0;
                } else {
                    state = 2;
                }
            }

            // Scores between the bands keep the default status 1; for example, 85 or 20 draw with
            // status 1.
            if (score > 0) {
                this.setScoreProgress(score, state);
                this.refreshTextViewInProgress(score, this.scoreView);
                this.unitView.setVisibility(View.VISIBLE);
            } else {
                this.resetScoreView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetIfHuifuqi() {
        if (this.isInHuifuqi()) {
            helperTitle = "爱爱：无";
            this.resetScoreView();
        }
    }

    private void resetScoreView() {
        this.pauseResetTextHandler();
        // Draws an empty ring with status 3. loveCount then decides between "0" with a black unit,
        // for a card that has records, and the no-record text with the unit hidden.
        this.setScoreProgress(0, 3);
        SkinManager.getInstance().setTextColor(this.scoreView, R.color.black_b);
        if (loveCount > 0) {
            this.scoreView.setText("0");
            this.unitView.setVisibility(View.VISIBLE);
            SkinManager.getInstance().setTextColor(this.unitView, R.color.black_b);
        } else {
            this.scoreView.setText(getResources().getText(R.string.no_record_score));
            this.unitView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置进度条分数和颜色
     */
    private void setScoreProgress(int score, int status) {
        // scoreView and unitView take the status colour, so callers that need black text must set
        // it afterwards, as resetScoreView does.
        fillCircleProgress(this.progressBar, score, status);
        int color = getTextColor(status);
        SkinManager.getInstance().setTextColor(this.scoreView, color);
        SkinManager.getInstance().setTextColor(this.unitView, color);
    }
}
