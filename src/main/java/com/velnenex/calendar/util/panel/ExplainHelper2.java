/*
 * Drives the calendar panel's top tip line from StateEvent actions posted on EventBus.
 * onEventMainThread hands each action to handleAction, which picks a message, delay and click
 * handler and passes them to showState. Depending on the state, showState logs, sets the ad flag,
 * or arms one of two Handler timers. The hide timer shows the lunar line and tip text, then arms
 * the refresh timer, which falls back to showCalendarState. updateTipText fills tipView with the
 * predicted cycle phase or pregnancy week, and only for future dates. The instance registers
 * itself on construction, so unregisterEvents must be called when it is discarded; cancelTasks
 * drops pending timers.
 */
package com.velnenex.calendar.util.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnenex.calendar.activity.SymptomsDetailActivity;
import com.velnenex.calendar.api.ApiPath;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.ExplainController;
import com.velnenex.calendar.mananger.CycleMode;
import com.velnenex.calendar.mananger.business.LunarCalendarManager;
import com.velnenex.calendar.model.SymptomAnalysisModel;
import com.velnenex.calendar.response.CommandEvent;
import com.velnenex.calendar.response.StateEvent;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.calendar.util.CalendarDateFormatter;
import com.velnenex.calendar.util.CalendarUtil;
import com.velnenex.calendar.util.ShareUtil;
import com.velnenex.sdk.core.Logger;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 顶部说明
 */
public class ExplainHelper2 extends BaseHelper {
	private static final String TAG = "ExplainHelper";
	/**
	 * State codes accepted by showState; STATE_HINT has no case there, so passing it has no
	 * effect.
	 */
	public static final int STATE_EXPLAIN = 0;//名词解释
	public static final int STATE_PREGNANCY = 1;//孕期名词解释
	public static final int STATE_TEXT = 2;//提示语
	public static final int STATE_LUNAR = 3;//农历
	public static final int STATE_HINT = 4;
	public static final int STATE_AD = 5;//广告
	public static final int STATE_REFRESH = 6;//状态展示完毕刷新
	private TextView tipView;
	/**
	 * Posts hideTask on the looper of the thread that built this helper, as refreshHandler does
	 * for refreshTask.
	 */
	private Handler hideHandler = new Handler();
	private Handler refreshHandler = new Handler();
	/**
	 * True from a STATE_AD show until hideTask runs; while it is set, action 10's backup notice is
	 * skipped.
	 */
	private boolean adShowing;
	private Calendar today;

	public ExplainHelper2(PanelHelper controller, Activity activity) {
		super(controller, activity);
		// Registration makes onEventMainThread receive StateEvents until unregisterEvents is
		// called.
		EventBus.getDefault().register(this);
	}

	/**
	 * 必须主动注销
	 */
	public void unregisterEvents(){
		// The check turns a second call, or a call after an earlier unregister, into a no-op.
		if (EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	public void setTipView(TextView tipView) {
		this.tipView = tipView;
	}

	/**
	 * 刷新状态
	 */
	public void showCalendarState(){
		try {
			// With no model yet nothing is shown; any exception from the model is printed and
			// swallowed.
			if(mCalendarModel != null) {
				if (mCalendarModel.isPregnancy()) {
					showState(STATE_PREGNANCY, null, 0, null);
				} else {
					showState(STATE_EXPLAIN, null, 0, null);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A delay of zero or less arms no timer, and an unlisted state, including STATE_HINT, does
	 * nothing at all.
	 */
	public void showState(int state, String content, long delay, View.OnClickListener clickListener) {

		switch (state) {
			case STATE_EXPLAIN:
				Logger.d(TAG, "state: 名词解释");
				break;
			case STATE_PREGNANCY:
				Logger.d(TAG, "state: 名词解释");
				break;
			// Text tips schedule refreshTask, so after the delay the panel returns to the calendar
			// state.
			case STATE_TEXT:
				Logger.d(TAG, "state: " + content);
				scheduleRefresh(delay);
				break;
			case STATE_LUNAR:
				showLunar(clickListener);
				scheduleRefresh(delay);
				break;
			case STATE_AD:
				Logger.d(TAG, "state: 广告");
				// hideTask clears the flag once the delay passes; with a zero delay no hide is
				// scheduled and the flag stays set.
				adShowing = true;
				scheduleHide(delay);
				break;
			// The hide is scheduled before the tip text is refreshed; the hide task later shows
			// the lunar line and arms a 3-second refresh.
			case STATE_REFRESH:
				scheduleHide(delay);
				updateTipText();
				break;
		}
	}

	private void showLunar(View.OnClickListener clickListener) {

		if(mCalendarModel != null) {
			Logger.d(TAG, "出现农历");
			CalendarDateFormatter formatter = new CalendarDateFormatter(mCalendarModel.calendar);
			String today = formatter.format();
			String chinaCalendarStr = CalendarUtil.getDateKey(mCalendarModel.calendar);
			String lunar = LunarCalendarManager.getInstance().getLunar(chinaCalendarStr);
			if(!TextUtils.isEmpty(lunar)) {
			}
			// Refreshes the prediction label whenever a model exists, whatever the lunar lookup
			// returned.
			updateTipText();
		}
	}

	public void cancelTasks() {
		// A null token removes every pending callback and message on each handler, including
		// hideTask and refreshTask.
		hideHandler.removeCallbacksAndMessages(null);
		refreshHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 延迟执行隐藏任务
	 * @param delay
	 */
	private void scheduleHide(long delay) {
		if (delay > 0) {
			// Removing first keeps at most one pending hideTask, so a new delay replaces the old
			// one instead of adding to it.
			hideHandler.removeCallbacks(hideTask);
			hideHandler.postDelayed(hideTask, delay);
		}
	}

	/**
	 * Same single-pending rule as scheduleHide, applied to refreshTask.
	 */
	private void scheduleRefresh(long delay) {
		if (delay > 0) {
			refreshHandler.removeCallbacks(refreshTask);
			refreshHandler.postDelayed(refreshTask, delay);
		}
	}

	/**
	 * Action codes come from StateEvent.action; codes with no case do nothing, and every
	 * exception, such as a failure reading the model in case 7, is printed and swallowed.
	 */
	public void handleAction(int action, final Object data) {

		try {
			final ExplainController explainController = ExplainController.getInstance();
			switch (action) {
				case 1:
					// Once the mode tip has been shown or tapped it is not shown again; StateEvent
					// 12 is posted instead, which onEventMainThread routes back here as the lunar
					// lookup.
					if(explainController.isModeTipClicked(mActivity) || explainController.isModeTipShown(mActivity)) {
						EventBus.getDefault().post(new StateEvent(12));
						return;
					}

                    final CycleMode cycleMode = CalendarController.getInstance().getCycleMode();
					showState(STATE_REFRESH, "你现处于\"" + cycleMode.getName() + "\"状态哦~可切换到其他状态", 3000, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							explainController.setModeTipClicked(ExplainHelper2.this.mActivity, true);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("mode", cycleMode.getMode());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
						}
					});
					// Marked as shown right after the first display, so the next action 1 takes
					// the branch above.
					explainController.setModeTipShown(mActivity, true);
					break;
				case 2:
					showState(STATE_REFRESH, "大姨妈告诉你如何修改正确的月经日期", 5000, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = ApiPath.moon.getUrl();
							ShareUtil.openUrl(mActivity, url);
						}
					});
					break;
				case 3:
					showState(STATE_REFRESH, "大姨妈告诉你如何修改正确的月经日期", 3000, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = ApiPath.moon.getUrl();
							ShareUtil.openUrl(mActivity, url);
						}
					});
					break;
				case 4:
					showState(STATE_TEXT, "经期爱爱极易引起炎症、甚至不孕，你了解吗？", 3000, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = ApiPath.jingqiTongfang.getUrl();
							ShareUtil.openUrl(mActivity, url);
						}
					});
					break;
				case 5:
					showState(STATE_TEXT, "了解一下避孕药的危害吧", 3000, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = ApiPath.contraceptionGuide.getUrl();
							ShareUtil.openUrl(mActivity, url);
						}
					});
					break;
				case 6:
					// Example: stored counts 0, 1 and 2 each show the tip and store 1, 2 and 3; at
					// 3 nothing shows, and a tap stops the tip for good.
					if(!explainController.isPainTipClicked()){
						//三次后，不再提示
						int count = explainController.getPainTipCount();
						if(count < 3){
							count++;
							explainController.setPainTipCount(count);
							showState(STATE_TEXT, "痛经？来【症状】记录你的痛经症状吧~", 5000, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									explainController.setPainTipClicked(true);
									EventBus.getDefault().post(new CommandEvent(1));
								}
							});
						}
					}
					break;
				case 7:
					showState(STATE_TEXT, String.format("%s？来看看大姨妈的健康分析和建议吧~",
							mCalendarModel.record.getmSymptom().getRecordReal(mActivity)), 5000, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(data == null || !(data instanceof SymptomAnalysisModel)) {
								return;
							}
							SymptomsDetailActivity.showDetail(mActivity.getApplicationContext(), (SymptomAnalysisModel) data);
						}
					});
					break;
				case 10:
					// The backup notice is dropped, not queued, while an ad is up.
					if (!adShowing){
						showState(STATE_TEXT, "您目前的记录均已自动备份成功了！", 2 * 1000,null);
					}
					break;
				case 11:
					StringBuilder sb = new StringBuilder();
					sb.append("您有<font color='#ff87a0'>")
							.append(SyncManager.getInstance(mActivity).getUnsyncedCount())
							.append("</font>条记录没同步，请开启网络自动同步哦~");
					// Html.fromHtml followed by toString keeps only the text, so the count appears
					// without its colour markup; delay 0 arms no refresh timer.
					showState(STATE_TEXT,Html.fromHtml(sb.toString()).toString(),0,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
								mActivity.startActivity(intent);
							}catch (Exception e){
								e.printStackTrace();
							}

						}
					});
					break;
				case 100:
					showCalendarState();
					break;
				case 12:
					//查询农历
					CalendarDateFormatter formatter = new CalendarDateFormatter(mCalendarModel.calendar);
					String today = formatter.format();
					String chinaCalendarStr = CalendarUtil.getDateKey(mCalendarModel.calendar);
					String lunarStr = LunarCalendarManager.getInstance().getLunar(chinaCalendarStr);
					// An empty lunar result falls back to the string from CalendarDateFormatter
					// for the model's day.
					lunarStr = TextUtils.isEmpty(lunarStr) ? today : lunarStr;
					showState(STATE_LUNAR, lunarStr, 3000, null);
					updateTipText();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Timer chain after an ad or a refresh-state tip: clear the ad flag, show the lunar line and
	 * tip text, then run refreshTask after 3 seconds.
	 */
	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			if (adShowing) {
				adShowing = false;
			}
			showLunar(null);
			scheduleRefresh(3000);
		}
	};


	/**
	 * Ends the timer chain by returning to the explain or pregnancy state for the current model.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			showCalendarState();
		}
	};

	@Override
	public void showAfterSeconds(final View view, int seconds) {
		// Seconds become milliseconds for the hide timer, e.g. 5 becomes 5000.
		showState(STATE_AD, null, seconds * 1000,null);
	}

	/**
	 * 刷新状态展示
	 */
	public void updateTipText() {

		try {
			// For today or past days the tip is hidden instead of labelled.
			if(isFutureDate()) {
				String label = "";
				int status = mCalendarModel.status;
				// Status values 0 to 3 map to a phase name; any other status leaves the label
				// empty.
				switch (status) {
					case 0:
						label += "安全期";
						break;
					case 1:
						label += "易孕期（排卵期）";
						break;
					case 2:
						label += "月经期";
						break;
					case 3:
						label += "排卵日";
						break;
					default:
						break;
				}

				// In pregnancy the pregnancy week replaces the phase name for any status except
				// -1, so status -1 keeps the label empty.
				if(mCalendarModel.isPregnancy() && (status != -1)) {
					CalendarController controller = CalendarController.getInstance();
					label = "孕" + controller.getCalendarLogic().getPregnancyWeek(mCalendarModel.calendar);
				}

				// An empty label leaves tipView as it was. Example: status 2 without pregnancy
				// yields 预测当日处于月经期; in pregnancy the 预测 prefix is left off.
				if(!TextUtils.isEmpty(label)) {
					label = "当日处于" + label;

					if(!mCalendarModel.isPregnancy()) {
						label = "预测" + label;
					}

					if(tipView != null) {
						tipView.setText(label);
						tipView.setVisibility(View.VISIBLE);
					}
				}

			} else {
				if(tipView != null) {
					tipView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isFutureDate() {
		//比较两个Calendar 日历日期的前后：
		//当前日期
		Calendar now = Calendar.getInstance();
		// Compares full timestamps, not dates: a model calendar at midnight today is before now,
		// so today counts as not future; true only when the model time is later than now.
		return now.before(mCalendarModel.calendar);//当前时间之后的时间展示
	}

	/**
	 * EventBus delivers StateEvents here on the main thread while the helper is registered, even
	 * when they are posted from another thread.
	 */
	public void onEventMainThread(StateEvent event) {
		handleAction(event.action, event.data);
	}

}
