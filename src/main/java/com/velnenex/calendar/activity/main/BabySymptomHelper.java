/*
 * Drives the baby symptom card: initViews binds the card's views and sets the tap behaviour by
 * state, and refreshByState decides whether to load. loadSymptoms reads system and custom symptom
 * lists in a background task and totals their counts and distinct types into fields. The
 * subscriber then reads those fields on the next callback to draw the total, a colour band, the
 * first system symptom and the card header. Because the task writes symptomCount, symptomTypeCount
 * and firstSymptom and onNext reads them, initViews must run before any refresh.
 */
package com.velnenex.calendar.activity.main;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.AnalysisBaseActivity;
import com.velnenex.calendar.activity.babasymp.BabySymptomAnalysisActivity;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.rx.ObservableSubscriber;
import com.velnenex.calendar.controller.rx.OnNextTask;
import com.velnenex.calendar.controller.rx.SubscriptionManager;
import com.velnenex.calendar.mananger.analysis.SymptomBabyCustomManager;
import com.velnenex.calendar.mananger.analysis.SymptomBabyManager;
import com.velnenex.calendar.model.SymptomAnalysisModel;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.calendar.util.TextBuilderPool;
import com.velnenex.framework.ui.views.CircleProgressbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * 宝宝症状 helper
 */
public class BabySymptomHelper extends AnalysisMainBaseHelper implements View.OnClickListener {


    /**
     * 刷新模式：直接加载
     **/
    public static final int VIEW_MODE_FULL = 0;
    /**
     * 刷新模式：按条件显示并加载
     **/
    public static final int VIEW_MODE_COMPACT = 1;
    private RelativeLayout container;   //容器布局
    private TextView scoreView;         //指数
    private TextView unitView;          //指数单位
    private CircleProgressbar progressBar;//进度条
    private TextView contentView;       //内容
    private TextView detailView;        //症状详情
    private ImageView arrowView;        //箭头
    /**
     * Sum of mCount over every system and custom record whose count is positive; reset to zero at
     * the start of each load.
     */
    public int symptomCount;            //症状次数
    /**
     * Number of distinct mType values among records with a positive count, gathered in a HashSet
     * so a type seen in both lists counts once.
     */
    private int symptomTypeCount;        //症状类型数
    /**
     * Stays null when the system list is empty; otherwise it is the first system entry, even when
     * that entry's count is zero.
     */
    private SymptomAnalysisModel firstSymptom = null; //系统症状列表的第一项


    public BabySymptomHelper(AnalysisBaseActivity activity, int state) {
        super(activity, state);
    }


    /**
     * Must run before refreshByState, since the load callbacks write into these views. State 0
     * makes the whole container open the analysis page, state 1 hides the arrow and leaves the
     * card without a tap handler, and any other state does neither.
     */
    public void initViews() {
        container = (RelativeLayout) findViewById(R.id.rl_symp_baby_layout);
        scoreView = (TextView) findViewById(R.id.tv_symp_baby_score);
        unitView = (TextView) findViewById(R.id.tv_symp_baby_unit);

        progressBar = (CircleProgressbar) findViewById(R.id.progress_symp_baby);
        // setScoreProgress always passes 100 against this maximum, so the ring is always full and
        // only its status colour changes.
        progressBar.setMaxProgress(100f);

        contentView = (TextView) findViewById(R.id.tv_symp_baby_content);

        arrowView = (ImageView) findViewById(R.id.iv_symp_baby_content_arrow);
        detailView = (TextView) findViewById(R.id.tv_symp_baby_content_detail);

        if (state == 0) {
            container.setOnClickListener(this);
        } else if (state == 1) {
            arrowView.setVisibility(View.GONE);
        }
    }


    /**
     * 根据不同模式，刷新视图
     *
     * @param viewMode 模式见{@link #VIEW_MODE_FULL} {@link #VIEW_MODE_COMPACT}
     */
    public void refreshByState(final int viewMode, HelperCallback callback) {
        // Full mode loads without touching visibility, so the container keeps whatever visibility
        // it already had; a viewMode other than the two constants does nothing.
        if (viewMode == VIEW_MODE_FULL) {
            loadSymptoms(callback);

        } else if (viewMode == VIEW_MODE_COMPACT) {

            Calendar birthdayCal = CalendarController.getInstance().getChildManager().getBirthdayCalendar();
            //仅在模式为3且宝宝未满3岁时显示
            if (CalendarController.getInstance().getCycleMode().getMode() == 3) {
                Period age = DateFormatter.periodBetween(birthdayCal, Calendar.getInstance(), PeriodType.yearMonthDay());
                if (age.getYears() < 3) {
                    container.setVisibility(View.VISIBLE);
                    loadSymptoms(callback);
                } else {
                    container.setVisibility(View.GONE);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }


    private boolean isOverThirtyDays(Calendar startTime) {
        // Whole days from startTime to now; 30 days is not over, 31 is.
        Period sinceStart = DateFormatter.periodBetween(startTime, Calendar.getInstance(), PeriodType.days());
        if (sinceStart.getDays() > 30) {
            return true;
        } else {
            return false;
        }
    }

    private void loadSymptoms(final HelperCallback callback) {
        // startTime is the baby's birthday and babyMonths its age in months; both are captured
        // before subscribing so the task and the subscriber share them.
        final Calendar startTime = DateFormatter.toCalendar(CalendarController.getInstance().getBabyManager().getBirthday());
        final int babyMonths = DateFormatter.getMonthAge(startTime);

        SubscriptionManager.subscribe(
                new OnNextTask<Object>() {
                    @Override
                    protected Object startOnNext() {
                        List<SymptomAnalysisModel> systemSymptom;
                        List<SymptomAnalysisModel> customSymptom;
                        HashSet<Object> symptomTypeHashSet = new HashSet<>();
                        SymptomBabyManager systemSymptomDbHelper = SymptomBabyManager.getInstance();
                        SymptomBabyCustomManager customSymptomDbHelper = SymptomBabyCustomManager.getInstance();
                        symptomCount = 0;
                        firstSymptom = null;

                        // Beyond the first 30 days the managers' recent-symptom queries are used,
                        // matching the 近30天记录 label chosen in onNext; before that, every record
                        // since birth is read.
                        if (isOverThirtyDays(startTime)) {
                            systemSymptom = systemSymptomDbHelper.getRecentSymptoms();
                            customSymptom = customSymptomDbHelper.getRecentSymptoms();
                        } else {
                            systemSymptom = systemSymptomDbHelper.getSymptomsSince(startTime);
                            customSymptom = customSymptomDbHelper.getSymptomsSince(startTime);
                        }

                        // Records with a zero or negative count add nothing and do not count as a
                        // type. For example, system counts 2 and 0 of type A plus a custom count
                        // of 1 of type A give symptomCount 3 and symptomTypeCount 1.
                        for (SymptomAnalysisModel systemModel : systemSymptom) {
                            if (systemModel.mCount > 0) {
                                symptomCount += systemModel.mCount;
                                symptomTypeHashSet.add(systemModel.mType);
                            }
                        }

                        for (SymptomAnalysisModel customModel : customSymptom) {
                            if (customModel.mCount > 0) {
                                symptomCount += customModel.mCount;
                                symptomTypeHashSet.add(customModel.mType);
                            }
                        }

                        symptomTypeCount = symptomTypeHashSet.size();

                        if (systemSymptom.size() > 0) {
                            firstSymptom = systemSymptom.get(0);
                        }

                        // The lists go back under keys 4 and 5 and reach the caller only through
                        // callback.onResult; the views here read the fields instead.
                        HashMap<Object, Object> map = new HashMap<Object, Object>();
                        map.put(4, systemSymptom == null ? new ArrayList() : systemSymptom);
                        map.put(5, customSymptom == null ? new ArrayList() : customSymptom);
                        return map;
                    }
                }, new ObservableSubscriber<Object>(getRxJavaKey(), "initLogic") {
                    @Override
                    public void onNext(Object o) {
                        String timeString = isOverThirtyDays(startTime) ? "近30天记录" : "宝宝出生日至今记录";
                        contentView.setText(buildScoreText(timeString, String.valueOf(symptomTypeCount), "处"));

                        scoreView.setText(String.valueOf(symptomCount));

                        // Builder taken from the pool with a size hint of 8; exactly one band
                        // below turns it into helperTitle.
                        StringBuilder strBuilder = TextBuilderPool.getInstance().obtainBuilder(8).append("宝宝症状：");
                        unitView.setVisibility(View.VISIBLE);


                        // Bands on the total: 0 or less shows 无 and hides the unit, 1 to 3 is 较少
                        // in green with status 2, 4 to 10 is 一般 in orange with status 1, and over
                        // 10 is 较多 in red with status 0. For example, a total of 7 lands in the
                        // orange band.
                        if (symptomCount <= 0) {
                            helperTitle = strBuilder.append("无").toString();
                            setScoreProgress(100, 2);
                            scoreView.setText("无");
                            scoreView.setTextColor(getResources().getColor(R.color.green_bar_color));
                            unitView.setVisibility(View.GONE);
                        } else if (symptomCount <= 3) {
                            helperTitle = strBuilder.append("较少").toString();
                            setScoreProgress(100, 2);
                            scoreView.setTextColor(getResources().getColor(R.color.green_bar_color));
                            unitView.setTextColor(getResources().getColor(R.color.green_bar_color));
                        } else if (symptomCount > 3 && symptomCount <= 10) {
                            helperTitle = strBuilder.append("一般").toString();
                            setScoreProgress(100, 1);
                            scoreView.setTextColor(getResources().getColor(R.color.orange_bar_color));
                            unitView.setTextColor(getResources().getColor(R.color.orange_bar_color));
                        } else if (symptomCount > 10) {
                            helperTitle = strBuilder.append("较多").toString();
                            setScoreProgress(100, 0);
                            scoreView.setTextColor(getResources().getColor(R.color.red_bar_color));
                            unitView.setTextColor(getResources().getColor(R.color.red_bar_color));
                        }


                        // Shows the first system entry's name followed by its count, for example
                        // the name and then " 2 次" in the span colour.
                        if (firstSymptom != null) {
                            detailView.setText(buildScoreText(firstSymptom.name, String.valueOf(firstSymptom.mCount), "次"));
                            detailView.setVisibility(View.VISIBLE);
                        } else {
                            detailView.setVisibility(View.GONE);
                        }


                        // The caller receives the map once helperTitle is set but before the
                        // header is initialised and its subtitle is chosen.
                        callback.onResult(o);

                        initHelper(findViewById(R.id.rl_symp_baby_head), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BabySymptomAnalysisActivity.enter(application, new HelperEnterTarget());
                            }
                        });

                        // State 1 shows the header in simple mode with no subtitle; other states
                        // show the age in months.
                        if (state == 1) {
                            getHelper().setSubTitle("");
                            getHelper().setSimpleMode(true);
                        } else {
                            getHelper().setSubTitle(String.format("当前宝宝%d个月", babyMonths));
                        }

                        // The clone keeps startTime unchanged. When compareDay ranks today after
                        // the third birthday, the subtitle is cleared in every state.
                        Calendar calendar = (Calendar) startTime.clone();
                        calendar.add(Calendar.YEAR, 3);
                        if (CalendarDateUtil.compareDay(Calendar.getInstance(), calendar) > 0) {
                            getHelper().setSubTitle("");
                        }
                    }
                }
        );
    }

    /**
     * 指数文本 格式化
     */
    public SpannableStringBuilder buildScoreText(String prefix, String content, String suffix) {
        // Builds the prefix followed by " content suffix", with the whole tail tinted black_b. For
        // example, ("近30天记录", "2", "处") yields "近30天记录 2 处", where " 2 处" is coloured.
        SpannableStringBuilder sbText = new SpannableStringBuilder();
        sbText.append(prefix);

        SpannableString unitText = new SpannableString(" " + content + " " + suffix);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.black_b));
        unitText.setSpan(fcs, 0, unitText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sbText.append(unitText);

        return sbText;
    }

    /**
     * 设置进度条分数和颜色
     */
    public void setScoreProgress(int score, int status) {
        fillCircleProgress(progressBar, score, status);
    }


    /**
     * Reached only through the container listener that initViews sets in state 0.
     */
    @Override
    public void onClick(View view) {
        BabySymptomAnalysisActivity.enter(application, new HelperEnterTarget());
    }

}
