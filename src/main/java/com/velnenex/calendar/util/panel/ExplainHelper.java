/*
 * Drives the single explanation bar of a calendar panel. It switches the bar between a
 * term-explanation link (normal or pregnancy), a timed tip, the selected day's lunar date and an
 * ad. Requests arrive as numeric action types through handleAction, either directly or as
 * StateEvents delivered by EventBus, and become showState calls that toggle the bound views'
 * visibility and attach a click handler. Two Handlers chain the timed states: a tip or ad queues
 * restoreRunnable or hideRunnable, which brings back the lunar text and, 3 seconds later, the
 * explanation view. bindViews must run before any display method, and updateStatusText separately
 * writes a prediction line for future dates.
 */
package com.velnenex.calendar.util.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.SymptomsDetailActivity;
import com.velnenex.calendar.api.ApiPath;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.ExplainController;
import com.velnenex.calendar.mananger.CycleMode;
import com.velnenex.calendar.mananger.business.LunarCalendarManager;
import com.velnenex.calendar.model.CalendarModel;
import com.velnenex.calendar.model.SymptomAnalysisModel;
import com.velnenex.calendar.response.CommandEvent;
import com.velnenex.calendar.response.StateEvent;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.calendar.util.CalendarDateFormatter;
import com.velnenex.calendar.util.CalendarUtil;
import com.velnenex.calendar.util.ShareUtil;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.sdk.core.Logger;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 解释文字区辅助类 - 负责名词解释、提示文字、农历日期和广告的显示
 */
public class ExplainHelper extends BaseHelper {

    private static final String TAG = "ExplainHelper";
    
    /**
     * Values passed as the state argument of showState; each case there decides which of the bar's
     * child views is visible and what a tap does.
     */
    public static final int STATE_NORMAL = 0;     // 名词解释
    public static final int STATE_PREGNANCY = 1;  // 名词解释（孕期）
    public static final int STATE_TIP = 2;        // 提示文字
    public static final int STATE_LUNAR = 3;      // 农历
    public static final int STATE_TIP_LINK = 4;
    public static final int STATE_AD = 5;         // 广告
    public static final int STATE_TIP_LUNAR = 6;  // 提示文字，之后恢复农历

    public LinearLayout explainLayout;
    private ImageView arrowIcon;
    private TextView tipText;
    private TextView lunarText;
    private TextView statusText;
    private View normalModeView;
    private View pregnancyModeView;
    private FrameLayout adContainer;
    /**
     * Set only by STATE_AD and cleared in restoreRunnable or when a tip replaces the ad. If an ad
     * is shown with a delay of 0 and no tip follows, it stays true, and case 10 stays suppressed.
     */
    private boolean adShowing;

    private Calendar currentCalendar;

    // 延时恢复农历 / 延时恢复名词解释
    private Handler switchHandler = new Handler();
    /**
     * Holds only hideRunnable, while switchHandler holds restoreRunnable, so a hide can be
     * reposted without cancelling a pending restore; both post to the Looper of the thread that
     * constructs this helper.
     */
    private Handler dismissHandler = new Handler();
    /**
     * Runs when a tip's or the lunar text's delay ends and hands control to hideExplain, which
     * falls back to the term explanation.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideExplain();
        }
    };
    /**
     * Second stage of a tip-then-lunar or ad sequence: it clears the ad flag, shows the lunar date
     * with no click handler, then queues hideRunnable for 3000 ms. An ad shown for 5 s therefore
     * gives 5 s of ad, 3 s of lunar text, then the explanation.
     */
    private Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            if (adShowing) {
                adShowing = false;
            }
            showLunar(null);
            scheduleHide(3000L);
        }
    };

    public ExplainHelper(PanelHelper panelHelper, Activity activity) {
        super(panelHelper, activity);
    }

    @Override
    public void unregisterEvents() {
        // Checked first so that calling this when the helper is not registered, or calling it
        // twice, does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void bindViews() {
        // Caches the bar's child views; showState and the show methods use these fields without
        // null checks, so this must run before them.
        explainLayout = (LinearLayout) rootView.findViewById(R.id.ll_explain);
        arrowIcon = (ImageView) rootView.findViewById(R.id.iv_explain_arrow);
        tipText = (TextView) rootView.findViewById(R.id.tv_explain_tip);
        lunarText = (TextView) rootView.findViewById(R.id.tv_explain_lunar);
        adContainer = (FrameLayout) rootView.findViewById(R.id.ad);
        normalModeView = rootView.findViewById(R.id.ll_explain_mode_normal);
        pregnancyModeView = rootView.findViewById(R.id.ll_explain_mode_pregnancy);
    }
    
    /**
     * 设置状态栏视图引用
     */
    public void setStatusText(TextView statusText) {
        // May stay null; updateStatusText checks it before every use.
        this.statusText = statusText;
    }

    @Override
    public void applySkin() {
        // 皮肤切换时的处理
        View explainLayout = rootView.findViewById(R.id.ll_explain);
        if (explainLayout != null) {
            SkinManager.getInstance().setBackground(explainLayout, R.drawable.trans);
        }
        SkinManager.getInstance().setTextColor(tipText, R.color.red_b);
        
        ImageView arrowIcon = (ImageView) rootView.findViewById(R.id.iv_explain_arrow);
        SkinManager.getInstance().setImageDrawable(arrowIcon, R.drawable.trans);
        
        TextView emptyTextView = (TextView) rootView.findViewById(R.id.tv_empty_prediction);
        if (emptyTextView != null) {
            SkinManager.getInstance().setTextColor(emptyTextView, R.color.black_a);
        }
    }

    public void hideExplain() {
        try {
            // Does nothing while the ad container is on screen, so a late hideRunnable cannot cut
            // an ad short; only restoreRunnable or a tip removes the ad. With no calendar model
            // the mode cannot be decided, so the bar is left as it is.
            if (mCalendarModel != null && !adContainer.isShown()) {
                if (mCalendarModel.isPregnancy()) {
                    showState(STATE_PREGNANCY, null, 0, null);
                } else {
                    showState(STATE_NORMAL, null, 0, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示解释提示栏的状态
     * @param state 状态
     * @param tip 提示文字
     * @param delay 延时（毫秒）
     * @param listener 点击监听
     */
    public void showState(int state, String tip, long delay, final View.OnClickListener listener) {
        // The normal and pregnancy cases leave pending timers alone, so a restore or hide queued
        // earlier can still fire over them; the tip cases clear both handlers first through
        // showTip.
        switch (state) {
            case STATE_NORMAL:
                // 常规模式，显示名词解释
                Logger.log(TAG, "state: 名词解释");
                normalModeView.setVisibility(View.VISIBLE);
                pregnancyModeView.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                lunarText.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.VISIBLE);
                // Tapping the bar in normal mode opens the general term-explanation page; the
                // pregnancy case below opens its own page with a fixed title.
                explainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = ApiPath.mingciExplanation.getUrl();
                        ShareUtil.openUrl(mActivity, url);
                    }
                });
                break;
            case STATE_PREGNANCY:
                // 孕期模式，显示孕期名词解释
                Logger.log(TAG, "state: 名词解释");
                normalModeView.setVisibility(View.GONE);
                pregnancyModeView.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.GONE);
                lunarText.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.VISIBLE);
                explainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = ApiPath.mingciYunExplanation.getUrl();
                        ShareUtil.openUrlWithTitle(mActivity, url, "名词解释");
                    }
                });
                break;
            case STATE_TIP:
                // 显示提示文字
                Logger.log(TAG, "state: " + tip);
                showTip(tip, listener);
                // A delay of 0 or less queues nothing, so the tip stays until another state
                // replaces it; case 11 relies on this.
                scheduleHide(delay);
                break;
            case STATE_TIP_LUNAR:
                // 显示提示文字，之后恢复农历
                showTip(tip, listener);
                // Uses the restore chain instead of a plain hide, so after the delay the lunar
                // date shows for 3 s before the explanation returns.
                scheduleRestore(delay);
                // Refreshes the prediction line here because showTip itself does not.
                updateStatusText();
                break;
            case STATE_LUNAR:
                // 农历，显示当日农历日期
                if (!adContainer.isShown()) {
                    showLunar(listener);
                    scheduleHide(delay);
                } else {
                    Logger.log(TAG, "state: 农历");
                }
                break;
            case STATE_AD:
                // 广告，显示广告视图
                Logger.log(TAG, "state: 广告");
                normalModeView.setVisibility(View.GONE);
                pregnancyModeView.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                lunarText.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.VISIBLE);
                // Read by case 10 to hold back the backup notice and cleared by restoreRunnable;
                // showAdView passes the delay already in milliseconds.
                adShowing = true;
                scheduleRestore(delay);
                break;
            default:
                break;
        }
    }

    /**
     * A listener makes the bar clickable and shows the arrow; a null listener hides the arrow and
     * removes any earlier click handler. Pending hides and restores of an earlier state (an ad's
     * too) are dropped, so they do not replace this tip early.
     */
    private void showTip(String tip, View.OnClickListener listener) {
        clearCallbacks();
        adShowing = false;
        normalModeView.setVisibility(View.GONE);
        pregnancyModeView.setVisibility(View.GONE);
        lunarText.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(tip);
        if (listener != null) {
            arrowIcon.setVisibility(View.VISIBLE);
            explainLayout.setOnClickListener(listener);
        } else {
            arrowIcon.setVisibility(View.GONE);
            explainLayout.setOnClickListener(null);
        }
    }

    private void showLunar(View.OnClickListener listener) {
        Logger.log(TAG, "出现农历");
        // Builds the label from the model's selected calendar: the date is turned into a key and
        // looked up in LunarCalendarManager, and the formatted date is used when no lunar text
        // comes back.
        CalendarDateFormatter formatter = new CalendarDateFormatter(mCalendarModel.calendar);
        String date = formatter.format();
        String lunar = CalendarUtil.getDateKey(mCalendarModel.calendar);
        lunar = LunarCalendarManager.getInstance().getLunarText(lunar);
        if (TextUtils.isEmpty(lunar)) {
            lunar = date;
        }
        normalModeView.setVisibility(View.GONE);
        pregnancyModeView.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        lunarText.setVisibility(View.VISIBLE);
        lunarText.setText(lunar);
        adContainer.setVisibility(View.GONE);
        if (listener != null) {
            arrowIcon.setVisibility(View.VISIBLE);
            explainLayout.setOnClickListener(listener);
        } else {
            arrowIcon.setVisibility(View.GONE);
            explainLayout.setOnClickListener(null);
        }
        // Keeps the prediction line in step with the selected day each time the lunar text is
        // shown.
        updateStatusText();
    }

    public void clearCallbacks() {
        // Passing null removes every pending restoreRunnable and hideRunnable from both handlers.
        switchHandler.removeCallbacksAndMessages(null);
        dismissHandler.removeCallbacksAndMessages(null);
    }

    private void scheduleRestore(long delay) {
        // Rescheduling replaces a pending restore instead of adding a second one: an ad shown at 0
        // s for 5 s and again at 2 s for 5 s restores once, at 7 s.
        if (delay > 0) {
            switchHandler.removeCallbacks(restoreRunnable);
            switchHandler.postDelayed(restoreRunnable, delay);
        }
    }

    private void scheduleHide(long delay) {
        if (delay > 0) {
            dismissHandler.removeCallbacks(hideRunnable);
            dismissHandler.postDelayed(hideRunnable, delay);
        }
    }

    /**
     * Maps an action type to a message, a state and a tap action; only case 7 reads extra. An
     * exception anywhere in the switch is printed and swallowed.
     */
    public void handleAction(int type, Object extra) {
        try {
            ExplainController controller = ExplainController.getInstance();
            switch (type) {
                case 1: {
                    // 提示当前所处模式，可切换到其他状态
                    if (controller.isModeClicked(mActivity) || controller.isModeTipShown(mActivity)) {
                        EventBus.getDefault().post(new StateEvent(12));
                    } else {
                        final CycleMode cycleMode = CalendarController.getInstance().getCycleMode();
                        showState(STATE_TIP_LUNAR, "你现处于\"" + cycleMode.getName() + "\"状态哦~可切换到其他状态", 3000L, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                controller.setModeClicked(mActivity, true);
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("mode", cycleMode.getValue());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Set right after showing rather than on tap, so the tip does not return
                        // even if it is ignored.
                        controller.setModeTipShown(mActivity, true);
                    }
                }
                break;
                case 2: {
                    // 修改月经日期的提示
                    showState(STATE_TIP_LUNAR, "大姨妈告诉你如何修改正确的月经日期", 5 * 1000, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = ApiPath.moon.getUrl();
                            ShareUtil.openUrl(mActivity, url);
                        }
                    });
                }
                break;
                case 3: {
                    showState(STATE_TIP_LUNAR, "大姨妈告诉你如何修改正确的月经日期", 3 * 1000, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = ApiPath.moon.getUrl();
                            ShareUtil.openUrl(mActivity, url);
                        }
                    });
                }
                break;
                case 4: {
                    showState(STATE_TIP, "经期爱爱极易引起炎症、甚至不孕，你了解吗？", 3 * 1000, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = ApiPath.jingqiTongfang.getUrl();
                            ShareUtil.openUrl(mActivity, url);
                        }
                    });
                }
                break;
                case 5: {
                    showState(STATE_TIP, "了解一下避孕药的危害吧", 3 * 1000, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = ApiPath.contraceptionGuide.getUrl();
                            ShareUtil.openUrl(mActivity, url);
                        }
                    });
                }
                break;
                case 6: {
                    // 痛经提示最多显示 3 次
                    if (controller.isSymptomTipClicked()) {
                        return;
                    }
                    int sum = controller.getSymptomTipCount();
                    if (sum >= 3) {
                        return;
                    }
                    sum++;
                    controller.setSymptomTipCount(sum);
                    showState(STATE_TIP, "痛经？来【症状】记录你的痛经症状吧~", 5 * 1000
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    controller.setSymptomTipClicked(true);
                                    // Reports the tap through EventBus as CommandEvent 1 instead
                                    // of acting on it here.
                                    EventBus.getDefault().post(new CommandEvent(1));
                                }
                            });
                }
                break;
                case 7: {
                    // The message starts with the text of the selected day's recorded symptom. On
                    // tap, extra opens the detail screen only when it is a SymptomAnalysisModel;
                    // otherwise the tap does nothing.
                    showState(STATE_TIP, String.format("%s？来看看大姨妈的健康分析和建议吧~"
                            , mCalendarModel.record.getmSymptom().getRecordReal(mActivity))
                            , 5 * 1000
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (extra != null && extra instanceof SymptomAnalysisModel) {
                                        SymptomsDetailActivity.showDetail(mActivity.getApplicationContext(), (SymptomAnalysisModel) extra);
                                    }
                                }
                            });
                }
                break;
                case 10: {
                    // Held back while an ad holds the bar, so the backup notice does not replace
                    // it.
                    if (!adShowing) {
                        showState(STATE_TIP, "您目前的记录均已自动备份成功了！", 2 * 1000, null);
                    }
                }
                break;
                case 11: {
                    String tip;
                    SyncManager sync = SyncManager.getInstance(mActivity);
                    // Html.fromHtml(...).toString() returns plain text, so the font tag is
                    // stripped: with 4 unsynced records the tip reads 您有4条记录没同步，请开启网络自动同步哦~. A
                    // delay of 0 keeps it until it is replaced, and a tap opens the system
                    // wireless settings.
                    tip = "您有<font color='#ff87a0'>" + sync.getUnsyncedCount() + "</font>条记录没同步，请开启网络自动同步哦~";
                    tip = Html.fromHtml(tip).toString();
                    showState(STATE_TIP, tip, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
                }
                break;
                case 12: {
                    CalendarDateFormatter formatter = new CalendarDateFormatter(mCalendarModel.calendar);
                    String date = formatter.format();
                    String lunar = CalendarUtil.getDateKey(mCalendarModel.calendar);
                    lunar = LunarCalendarManager.getInstance().getLunarText(lunar);
                    if (TextUtils.isEmpty(lunar)) {
                        lunar = date;
                    }
                    // Shows the lunar date for 3 s, after which hideRunnable brings back the
                    // explanation; an ad on screen blocks it.
                    showState(STATE_LUNAR, lunar, 3000L, null);
                    // 每次状态切换后更新状态栏
                    updateStatusText();
                }
                break;
                case 100:
                    hideExplain();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新状态栏文字
     * 根据当前选中日期和状态显示预测文字
     */
    public void updateStatusText() {
        try {
            // Today and past dates get no prediction, so the line is hidden.
            if (!isFutureDate()) {
                // 非未来日期，隐藏状态栏
                if (statusText != null) {
                    statusText.setVisibility(View.GONE);
                }
                return;
            }
            
            // 获取状态文字
            CalendarModel model = mCalendarModel;
            String status = "";
            // Status codes 0 to 3 map to a phase name; any other value leaves status empty.
            switch (model.status) {
                case 0:
                    status = "安全期";
                    break;
                case 1:
                    status = "易孕期（排卵期）";
                    break;
                case 2:
                    status = "月经期";
                    break;
                case 3:
                    status = "排卵日";
                    break;
                default:
                    break;
            }
            
            // 孕期模式下改为显示孕期文字
            if (model.isPregnancy() && model.status != -1) {
                status = "孕" + CalendarController.getInstance().getPregnancyManager().getPregnancyText(model.calendar);
            }
            
            // 设置文字内容
            if (!TextUtils.isEmpty(status)) {
                String text = "当日处于" + status;
                // 如果不是孕期模式，添加预测前缀
                if (!model.isPregnancy()) {
                    text = "预测" + text;
                }
                if (statusText != null) {
                    statusText.setText(text);
                    statusText.setVisibility(View.VISIBLE);
                }
            } else if (statusText != null) {
                // No known status: the previous day's prediction is hidden.
                statusText.setVisibility(View.GONE);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFutureDate() {
        Calendar todayCalendar = Calendar.getInstance();
        // Compares full instants, time of day included, so the selected day counts as future only
        // when its stored time is later than the current moment.
        return todayCalendar.before(mCalendarModel.calendar);
    }
    
    /**
     * EventBus 事件处理 - 处理状态事件
     */
    public void onEventMainThread(StateEvent event) {
        // greenrobot EventBus calls methods named onEventMainThread on the main thread, so every
        // posted StateEvent, including the 12 posted by case 1, reaches handleAction there.
        handleAction(event.type, event.extra);
    }

    /**
     * 显示广告视图
     * @param adView 广告视图
     * @param delaySeconds 显示时长（秒），之后恢复农历
     */
    public void showAdView(View adView, int delaySeconds) {
        // Replaces any previous ad view before the container is shown. delaySeconds is multiplied
        // by 1000, so 5 gives a 5000 ms ad before the lunar restore, and 0 queues no restore.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        showState(STATE_AD, null, delaySeconds * 1000, null);
    }
}
