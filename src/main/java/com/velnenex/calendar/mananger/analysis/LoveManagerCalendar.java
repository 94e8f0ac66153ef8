/*
 * Analyses love records against the menstrual and pregnancy cycle, producing counts, rate labels,
 * chart entries and pregnancy odds. Records come from the record manager through getLoveRecords
 * and are filtered by date or cycle window; day windows come from buildMenstrualModel and
 * buildMenstrualModelFromLast. Odds come from a JavaScript file run through JsControl.
 * AsyncTaskHelper builds per-day payloads in onExcute, onFinish packs them into JSON arrays, and
 * the script callback posts EventBus events or fills ChartModel durations for a ChartCallback.
 * cachedRate and useCachedRate are shared between calcHighestPregnancyRate and the
 * runPregnancyMultiScript callback, so the value a call returns may be one computed by an earlier
 * call.
 */
package com.velnenex.calendar.mananger.analysis;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velnenex.app.common.util.DateUtils;
import com.velnenex.app.common.util.StringUtils;
import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.main.AnalysisMainBaseHelper;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.mananger.CalendarBaseManager;
import com.velnenex.calendar.mananger.CycleManager;
import com.velnenex.calendar.mananger.CycleMode;
import com.velnenex.calendar.mananger.PregnancyManager;
import com.velnenex.calendar.mananger.js.CalendarJsManager;
import com.velnenex.calendar.mananger.js.jsevaluator.interfaces.ScriptCallback;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.model.ChartModel;
import com.velnenex.calendar.model.LoveModel;
import com.velnenex.calendar.model.LovePregnancyRateModel;
import com.velnenex.calendar.model.LoveUploadModel;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.model.PregnancyModel;
import com.velnenex.calendar.model.PregnancyRateModel;
import com.velnenex.calendar.response.DayRateEvent;
import com.velnenex.calendar.response.OkResponse;
import com.velnenex.calendar.response.TypedResponse;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.calendar.util.CalendarUtil;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.calendar.util.js.JsControl;
import com.velnenex.calendar.view.ChartViewTypeModel;
import com.velnenex.sdk.common.taskold.AsyncTaskHelper;
import com.velnenex.sdk.core.Logger;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoveManagerCalendar extends CalendarBaseManager {

	private static final String TAG = "LoveManagerCalendar";
	public List<CalendarRecordModel> recordList;
	private List<CalendarRecordModel> loveRecords;
	/**
	 * Highest rate from the last multi-day script run. It is set to 0 in pregnancy mode, with no
	 * last period start, or when isPregnancyRateZero holds. While positive it is returned by
	 * unforced calcHighestPregnancyRate calls without new work.
	 */
	private int cachedRate;
	/**
	 * Set true by runPregnancyMultiScript each time a result arrives, and cleared only by a forced
	 * calcHighestPregnancyRate. While true and cachedRate is 0, unforced calls return 0 without
	 * starting a calculation.
	 */
	private boolean useCachedRate = false;
	/**
	 * Written by the single-day script callbacks, and only when the requested day is the current
	 * day.
	 */
	private int pregnancyRateCache;
	private Context context;
	private CalendarController calendarController;

	public interface LoadCallback {
		void onLoaded();
	}

	/**
	 * Receives the chart model from calcChartPregnancyRates. It is either filled with script rates
	 * or returned unchanged when there was nothing to compute.
	 */
	public interface ChartCallback {
		void onChartReady(ChartViewTypeModel chartModel);
	}

	/**
	 * Both final managers are read once from the CalendarController singleton here. Other methods
	 * still call CalendarController.getInstance() directly for the pregnancy, date and record
	 * managers.
	 */
	public LoveManagerCalendar(Context context) {
		super(context);
		this.context = context;
		this.calendarController = CalendarController.getInstance();
		this.cycleManager = calendarController.getCycleManager();
		this.statusManager = calendarController.getCycleMode();
	}

	private final CycleManager cycleManager;
	private final CycleMode statusManager;

	/**
	 * Rebuilt from the record manager on every call into a list of its own, so callers on other
	 * threads never share it. Keeps only records with at least one love, and is never null.
	 */
	@NonNull
	public List<CalendarRecordModel> getLoveRecords() {
		List<CalendarRecordModel> loveRecords = new ArrayList<>();
		loveRecords.clear();

		long startTime = System.currentTimeMillis();

		// A null or empty analysis list yields an empty result, not null.
		List<CalendarRecordModel> recordLists = calendarController.getRecordManager().getLoveAnalysisList();

		if (recordLists != null && recordLists.size() != 0) {
			Logger.info("getRecordLists", "recordController getLoveAnalysisList2 size:" + recordLists.size());

			for (int i = 0; i < recordLists.size(); i++) {
				// getLoveList() must be non-null for every record returned by the record manager;
				// records with an empty list are dropped.
				if (recordLists.get(i).getLoveList().size() > 0) {
					loveRecords.add(recordLists.get(i));
				}
			}
		}

		Logger.debug(TAG, "Select love list uses " + (System.currentTimeMillis() - startTime) + "ms");
		return loveRecords;
	}

	/**
	 * The love records are read on the calling thread. getLoveStatistics then runs in onExcute
	 * with the loading variant of AsyncTaskHelper, and its Object[] reaches the callback from
	 * onFinish.
	 */
	public void loadLoveRecords(final AnalysisMainBaseHelper.HelperCallback callback) {
		final List<CalendarRecordModel> records = getLoveRecords();

		AsyncTaskHelper.executeWithLoading(context, true, "", new AsyncTaskHelper.TaskCallback() {
			@Override
			public Object onExcute() {
				return getLoveStatistics(records);
			}

			@Override
			public void onFinish(Object o) {
				callback.onResult(o);
			}
		});
	}

	/**
	 * Keeps love records whose date CalendarDateUtil.isBetween places between the start of the
	 * menstrual model for cal and cal itself. Without cycle records the result is empty.
	 */
	public List<CalendarRecordModel> getRecordsInCycle(Calendar cal) {
		List<CalendarRecordModel> result = new ArrayList<>();
		if (cycleManager.hasRecords()) {
			// getMenstrualModel(cal) must return a model whenever hasRecords() is true; its start
			// is the lower bound of the range.
			Calendar UpLimit = cycleManager.getMenstrualModel(cal).getStartCalendar();

			List<CalendarRecordModel> records = getLoveRecords();
			for (CalendarRecordModel record : records) {
				if (CalendarDateUtil.isBetween(UpLimit, cal, record.getmCalendar())) {
					result.add(record);
				}
			}
		}
		return result;
	}

	/**
	 * Keeps records whose Calendar is not before the date manager's today instant, so a record
	 * equal to it is included.
	 */
	public List<CalendarRecordModel> getRecordsFromToday() {
		List<CalendarRecordModel> result = new ArrayList<>();
		Calendar today = CalendarController.getInstance().getDateManager().getToday();
		List<CalendarRecordModel> records = getLoveRecords();
		for (CalendarRecordModel record : records) {
			if (!record.getmCalendar().before(today)) {
				result.add(record);
			}
		}
		return result;
	}

	/**
	 * Returns an empty list unless the cycle has records and a last menstrual model, even when
	 * love records exist on cal. The per-day payloads in calcHighestPregnancyRate and
	 * calcChartPregnancyRates use this method, so without a cycle they send no loves.
	 */
	public List<CalendarRecordModel> getRecordsOnDay(Calendar cal) {
		List<CalendarRecordModel> result = new ArrayList<>();
		if (cycleManager.hasRecords() && cycleManager.getLastMenstrualModel() != null) {
			List<CalendarRecordModel> records = getLoveRecords();
			for (CalendarRecordModel record : records) {
				if (CalendarDateUtil.isSameDay(cal, record.getmCalendar())) {
					result.add(record);
				}
			}
		}

		return result;
	}

	/**
	 * getLoveDayIndex and getPregnancyRateLevel compare their day_type argument with these values.
	 * The callers shown pass values from CalendarDateUtil.getDayType, getPeriodType or
	 * ChartModel.period_type.
	 */
	public final static int TYPE_LOW = 1;//易孕期有爱爱
	public final static int TYPE_MEDIUM = 2;//月经期有爱爱
	public final static int TYPE_HIGH = 3;//排卵日有爱爱


	/**
	 * Builds a 10-day window ending 10 days before the predicted next period start. Example:
	 * latest start Mar 1 and a cycle of 28 predict Mar 29, giving Mar 10 to Mar 19. Returns null
	 * when there are no cycle records or no latest period start.
	 */
	private MenstrualModel buildMenstrualModel(List<PregnancyModel> mPregnancyModels, Calendar calendar) {
		//从经期开始后10天计算
		Calendar now = Calendar.getInstance();
		Calendar start = null;

		if (cycleManager.hasRecords()) {
			MenstrualModel menstrualModel = new MenstrualModel();
			menstrualModel.stopTrace();

			//根据当前最新经期算出一个相对最准确的经期
			CycleManager cycleHandler = CalendarController.getInstance().getCycleManager();

			Calendar startCalendar = cycleHandler.getLatestPeriodStart(mPregnancyModels);
			if (startCalendar != null) {
				start = (Calendar) startCalendar.clone();
				start.add(Calendar.DAY_OF_YEAR, cycleManager.getCycleLength());
				// If the prediction is already past, now replaces it. If the requested calendar
				// also lies after now, now plus one cycle length replaces it, so future dates get
				// a window in the next cycle.
				if (start.before(now)) {
					start = (Calendar) now.clone();

					Calendar nowCopy = (Calendar) now.clone();
					if (calendar.after(nowCopy)) {
						nowCopy.add(Calendar.DAY_OF_YEAR, cycleManager.getCycleLength());
						start = (Calendar) nowCopy.clone();
					}
				}
				// Minus 19 gives the window start, and the later plus 9 gives its end, both
				// inclusive of 10 dates.
				start.add(Calendar.DAY_OF_YEAR, -19);

				menstrualModel.setStartCalendar((Calendar) start.clone());

				start.add(Calendar.DAY_OF_YEAR, 9);
				menstrualModel.setEndCalendar((Calendar) start.clone());

				// With at least one pregnancy, only the first entry of the pregnancy list, in the
				// order it is returned, is read.
				if (!CalendarController.getInstance().getPregnancyManager().hasNoPregnancy()) {
					ArrayList<PregnancyModel> archModels = CalendarController.getInstance().getPregnancyManager().getPregnancyList();

					Calendar preNatal = archModels.get(0).getCalendarStart();
					Calendar birth = archModels.get(0).getCalendarYuchan();

					//临月开始时间
					if (preNatal != null && DateFormatter.daysBetween(calendar, preNatal) > 0) {
						// When daysBetween(calendar, preNatal) is positive, the window is rebuilt
						// the same way from the pregnancy start: preNatal minus 19 to minus 10.
						Calendar es = (Calendar) preNatal.clone();
						es.add(Calendar.DAY_OF_YEAR, -19);
						menstrualModel.setStartCalendar((Calendar) es.clone());

						es.add(Calendar.DAY_OF_YEAR, 9);
						menstrualModel.setEndCalendar((Calendar) es.clone());
						//过了临月,并且没有生产日期
					} else if (birth != null && DateFormatter.daysBetween(birth, calendar) > 0) {
						//再次经期未知，过了临月都属于产后
					}
				}

				return menstrualModel;
			}
		}
		return null;
	}

	/**
	 * Returns a 10-day window like buildMenstrualModel, but based on the last period start and
	 * only once that window has begun. It returns null with no records, no start, while the
	 * current period is still running, or before the window starts.
	 */
	private MenstrualModel buildMenstrualModelFromLast(List<PregnancyModel> pregnancyModels) {
		//从经期开始后10天计算
		Calendar now = Calendar.getInstance();
		Calendar start = null;

		if (cycleManager.hasRecords()) {
			MenstrualModel menstrualModel = new MenstrualModel();
			menstrualModel.stopTrace();

			//根据当前最新经期算出一个相对最准确的经期
			CycleManager cycleHandler = CalendarController.getInstance().getCycleManager();

			Calendar startCalendar = cycleHandler.getLatestPeriodStart(pregnancyModels);

			if (startCalendar != null) {
				//如果现在处于经期,则只预测截至到当前周期
				Calendar menstrualStart = (Calendar) startCalendar.clone();
				// The Calendar returned by getLatestPeriodStart is itself advanced here to the
				// last period day. Example: start Mar 1 with a period length of 5 gives Mar 5.
				startCalendar.add(Calendar.DATE, cycleManager.getPeriodLength() - 1);
				Calendar menstrualEnd = (Calendar) startCalendar.clone();
				// If now is still before the last period day, no window is predicted.
				if (now.before(menstrualEnd)) {
					return null;
				}

				menstrualStart.add(Calendar.DAY_OF_YEAR, cycleManager.getCycleLength());
				if (menstrualStart.before(now)) {
					start = (Calendar) now.clone();
				}else{
					start=(Calendar) menstrualStart.clone();
				}
				// The window start is the predicted next period start (or now, if that has passed)
				// minus 19. If that falls before the period end, the start moves to the day after
				// the period end, while the end stays at minus 10.
				start.add(Calendar.DAY_OF_YEAR, -19);

				Calendar tmpStart=(Calendar)start.clone();
				if(start.before(menstrualEnd)){
					tmpStart=(Calendar) menstrualEnd.clone();
					tmpStart.add(Calendar.DAY_OF_YEAR,1);
				}
				menstrualModel.setStartCalendar((Calendar) tmpStart.clone());

				start.add(Calendar.DAY_OF_YEAR, 9);
				menstrualModel.setEndCalendar((Calendar) start.clone());

				// In pregnancy, the date 266 days before the due date replaces the window end when
				// it lies inside the window.
				if (CalendarController.getInstance().getPregnancyManager().isPregnant()) {//检查再次是否处于怀孕状态
					Calendar yuchan = CalendarController.getInstance().getPregnancyManager().getDueDate();
					if (yuchan != null) {
						Calendar preg_end = (Calendar) yuchan.clone();
						preg_end.add(Calendar.DAY_OF_YEAR, -266);
						if (CalendarDateUtil.isBetween(menstrualModel.getStartCalendar(),menstrualModel.getEndCalendar(),preg_end)) {
							menstrualModel.setEndCalendar((Calendar) preg_end.clone());
						}
					}
				}

				// Example: start Mar 1, period length 5, cycle 28 gives Mar 10 to Mar 19. On Mar 8
				// this returns null; on Mar 20 the window is returned.
				if(now.before(menstrualModel.getStartCalendar())){
					return null;
				}

				return menstrualModel;
			}

			return null;
		} else {
			return null;
		}
	}

	//获取爱爱是第几天
	public int getLoveDayIndex(Calendar calendar, int day_type, List<PregnancyModel> pregnancies) {
		// Only TYPE_LOW and TYPE_HIGH look up the window from buildMenstrualModel. For other
		// types, a null window, or a date outside it, the offset stays 0.
		int index = 0;
		if (day_type == TYPE_LOW || day_type == TYPE_HIGH) {
			MenstrualModel menstrualModel = buildMenstrualModel(pregnancies, calendar);
			if (menstrualModel != null) {
				Calendar startCal = menstrualModel.getStartCalendar();
				if (CalendarDateUtil.isBetween(startCal, menstrualModel.getEndCalendar(), calendar)) {
					index = CalendarDateUtil.getDaysBetween(startCal, calendar);
				}
			}
		}

		// Turns the 0-based offset into a 1-based day capped at 10: offset 0 gives 1, offset 3
		// gives 4, and 9 or more gives 10.
		if (index + 1 <= 10) {
			index = index + 1;
		} else {
			index = 10;
		}

		return index;
	}

	/**
	 * For TYPE_LOW, the first matching check wins: fertile days 1 to 5 give 0 to 4, and safe days
	 * 1 to 4 give 6 to 9. TYPE_HIGH forces 5, and any other type stays 0. The final step adds 1
	 * capped at 10, so fertile day 3 returns 3, TYPE_HIGH 6, safe day 4 10, and an unmatched day
	 * 1.
	 */
	public int getPregnancyRateLevel(Calendar calendar, int day_type, List<PregnancyModel> pregnancies) {
		int level = 0;

		if (day_type == TYPE_LOW) {//易孕时期,
			//易孕第一天为概率2,排卵日为3
			if (CalendarDateUtil.isFertileDay(calendar, 1, pregnancies)) {
				//易孕第一天
				level = 0;
			} else if (CalendarDateUtil.isFertileDay(calendar, 2, pregnancies)) {
				level = 1;
			} else if (CalendarDateUtil.isFertileDay(calendar, 3, pregnancies)) {
				level = 2;
			} else if (CalendarDateUtil.isFertileDay(calendar, 4, pregnancies)) {
				level = 3;
			} else if (CalendarDateUtil.isFertileDay(calendar, 5, pregnancies)) {
				level = 4;
			} else if (CalendarDateUtil.isSafeDay(calendar, 1, pregnancies)) {//安全期第1天
				level = 6;
			} else if (CalendarDateUtil.isSafeDay(calendar, 2, pregnancies)) {//安全期第2天
				level = 7;
			} else if (CalendarDateUtil.isSafeDay(calendar, 3, pregnancies)) {//安全期第3天
				level = 8;
			} else if (CalendarDateUtil.isSafeDay(calendar, 4, pregnancies)) {//安全期第4天
				level = 9;
			}
		}

		if (day_type == TYPE_HIGH) {
			level = 5;
		}

		if (level + 1 <= 10) {
			level = level + 1;
		} else {
			level = 10;
		}

		return level;
	}

	//获取有爱爱的统计值
	// 0:总有爱爱,1:经期有爱爱,2:经期无保护有爱爱,3:平均几天有一次有爱爱
	public Object[] getLoveStatistics(List<CalendarRecordModel> records) {

		// The three counts start as the String "0" and the average gap as Integer -1. All four
		// keep these defaults when there are no cycle records or no love records.
		Object[] ary = {"0", "0", "0", -1};

		// In count mode with a known period, only the total is filled, by countLoves, and slots 1
		// to 3 keep their defaults.
		if (CalendarController.getInstance().getCycleMode().isCountMode() && !CalendarController.getInstance().getCycleManager().isPeriodUnknown()) {

			ary[0] = String.valueOf(countLoves(records));
			return ary;
		}

		if (calendarController.getCycleManager().hasRecords() && records.size() > 0) {

			// The total window runs from the first recorded period start to now. lastModel may be
			// null, which makes slots 1 and 2 "0".
			Calendar endCalendar = calendarController.getCycleManager().getFirstPeriodStart();
			MenstrualModel menstrualModel = new MenstrualModel(endCalendar, Calendar.getInstance());

			MenstrualModel lastModel = buildMenstrualModelFromLast(CalendarController.getInstance().getPregnancyManager().getPregnancyList());

			ary[0] = countLovesInModel(records, menstrualModel, false);
			ary[1] = countLovesInModel(records, lastModel, false);
			ary[2] = countLovesInModel(records, lastModel, true);

			try {
				// Slot 3 is the window length divided by the total, using integer division: 90
				// days and 4 loves give 22. A total of 0 gives -1, and any failure here leaves -1.
				int loveCount = Integer.parseInt(ary[0].toString());
				int len = CalendarDateUtil.getDayOffset(menstrualModel.getStartCalendar(), menstrualModel.getEndCalendar());
				ary[3] = (loveCount == 0) ? -1 : (len / loveCount);
			} catch (Exception e) {
			}
		}

		return ary;
	}

	//获取总爱爱统计
	private int countLoves(List<CalendarRecordModel> records) {
		// Returns 0 for null records, outside count mode, or when today is null. Otherwise it sums
		// love list sizes for records that DateFormatter.isNotBefore(today, date) accepts,
		// skipping records with a null record, love list or date.
		int count = 0;
		if (records == null) {
			return count;
		}

		if (!CalendarController.getInstance().getCycleMode().isCountMode()) {
			return count;
		}

		Calendar now = CalendarController.getInstance().getDateManager().getToday();
		if (now == null) {
			return count;
		}
		for (int i = 0; i < records.size(); i++) {
			CalendarRecordModel recordModel = records.get(i);
			if (recordModel == null || recordModel.getLoveList() == null || recordModel.getmCalendar() == null) {
				continue;
			}

			if (DateFormatter.isNotBefore(now, recordModel.getmCalendar())) {
				List<LoveModel> loves = recordModel.getLoveList();
				count = count + loves.size();
			}
		}
		return count;
	}

	/**
	 * Counts loves in records that CalendarDateUtil.isInMenstrual places inside the model. With
	 * needProtect, only loves whose loveMethod is not 1 count. A null model gives "0", and an
	 * exception part way returns the count reached so far, as a String.
	 */
	private String countLovesInModel(List<CalendarRecordModel> records, MenstrualModel menstrualModel, boolean needProtect) {
		int count = 0;
		try {
			if (menstrualModel == null) {
				return "0";
			}

			for (int i = 0; i < records.size(); i++) {
				CalendarRecordModel recordModel = records.get(i);
				if (CalendarDateUtil.isInMenstrual(recordModel.getmCalendar(), menstrualModel)) {
					if (needProtect) {
						List<LoveModel> loveModels = recordModel.getLoveList();
						for (LoveModel loveModel : loveModels) {
							if (loveModel.loveMethod != 1) {
								//无保护
								count = count + 1;
							}
						}
					} else {
						count = count + recordModel.getLoveList().size();
					}
				}
			}
		} catch (Exception e) {
		}
		return "" + count;
	}

	/**
	 * The rate may be a cached one, because calcHighestPregnancyRate returns before its background
	 * calculation finishes.
	 */
	public int getPregnancyRateIndex() {
		int rateNum = calcHighestPregnancyRate(false);
		return rateLevelIndex(rateNum);
	}

	/**
	 * Maps early, middle and late pregnancy to RATE_8, RATE_9 and RATE_10. Any other period also
	 * gives RATE_8 from the initial value.
	 */
	public int getPregnancyPeriodIndex() {
		int index = RATE_8;
		int periodType = calendarController.getPregnancyManager().getPregnancyPeriod();

		if (PregnancyManager.PERIOD_EARLY == periodType) {
			index = RATE_8;
		} else if (PregnancyManager.PERIOD_MIDDLE == periodType) {
			index = RATE_9;
		} else if (PregnancyManager.PERIOD_LATE == periodType) {
			index = RATE_10;
		}

		return index;
	}

	/**
	 * rateLevelIndex returns RATE_NONE to RATE_7, which index RATE_LABELS; getPregnancyPeriodIndex
	 * returns RATE_8 to RATE_10. These fields are public and not final.
	 */
	public static int RATE_NONE = 0;
	public static int RATE_1 = 1;
	public static int RATE_2 = 2;
	public static int RATE_3 = 3;
	public static int RATE_4 = 4;
	public static int RATE_5 = 5;
	public static int RATE_6 = 6;
	public static int RATE_7 = 7;
	public static int RATE_8 = 8;
	public static int RATE_9 = 9;
	public static int RATE_10 = 10;

	/**
	 * Buckets a rate into indexes 0 to 7 using the inRange bounds 1-10, 11-15, 16-35, 36-65,
	 * 66-80, 81-90 and 91-100; for example, 50 gives RATE_4. Zero, and any value no range accepts,
	 * give RATE_NONE.
	 */
	public int rateLevelIndex(int rateNum) {
		int rateIndex = RATE_NONE;
		if (rateNum == 0) {
			rateIndex = RATE_NONE;
		} else if (CalendarDateUtil.inRange(1, 10, rateNum)) {
			rateIndex = RATE_1;
		} else if (CalendarDateUtil.inRange(11, 15, rateNum)) {
			rateIndex = RATE_2;
		} else if (CalendarDateUtil.inRange(16, 35, rateNum)) {
			rateIndex = RATE_3;
		} else if (CalendarDateUtil.inRange(36, 65, rateNum)) {
			rateIndex = RATE_4;
		} else if (CalendarDateUtil.inRange(66, 80, rateNum)) {
			rateIndex = RATE_5;
		} else if (CalendarDateUtil.inRange(81, 90, rateNum)) {
			rateIndex = RATE_6;
		} else if (CalendarDateUtil.inRange(91, 100, rateNum)) {
			rateIndex = RATE_7;
		}
		return rateIndex;
	}


	/**
	 * One label for each rateLevelIndex result from 0 to 7, so getRateLabel never reads past the
	 * array.
	 */
	public final static String[] RATE_LABELS = {
			"怀孕几率为零",
			"怀孕几率极低",
			"怀孕几率较低",
			"怀孕几率低",
			"怀孕几率中等",
			"怀孕几率高",
			"怀孕几率很高",
			"怀孕几率非常高"};

	public String getRateLabel(int rateNum) {
		return RATE_LABELS[rateLevelIndex(rateNum)];
	}

	/**
	 * In pregnancy mode the text comes from the pregnancy period; otherwise it is the label of the
	 * highest rate. That path may start a background calculation. isPregnancyRateZero overrides
	 * both with a fixed zero-rate text.
	 */
	public String getPregnancyRateText() {
		String str = "";

		if (CalendarController.getInstance().getCycleMode().isPregnancyMode()) {
			str = getSexAdviceText();
		} else {
			int highestNum = calcHighestPregnancyRate(false);
			str = getRateLabel(highestNum);
		}

		String nullRate = "怀孕几率为0";
		if (CalendarDateUtil.isPregnancyRateZero()) {
			str = nullRate;
		}

		return str;
	}

	/**
	 * Indexed by getSexAdviceText: 0 for early, 1 for middle, 2 for late, and 3 for any other
	 * pregnancy period.
	 */
	public final static String[] SEX_ADVICE = {"不建议性生活", "适当性生活", "避免性生活", "怀孕几率为0"};

	public String getSexAdviceText() {
		int index = 0;
		int periodType = calendarController.getPregnancyManager().getPregnancyPeriod();

		if (PregnancyManager.PERIOD_EARLY == periodType) {
			index = 0;
		} else if (PregnancyManager.PERIOD_MIDDLE == periodType) {
			index = 1;
		} else if (PregnancyManager.PERIOD_LATE == periodType) {
			index = 2;
		} else {
			index = 3;
		}
		return SEX_ADVICE[index];
	}

	/**
	 * Builds the one-day payload in onExcute and runs the pregnancyOdds script from onFinish; type
	 * chooses the event runPregnancyRateScript posts. When isPregnancyRateZero holds, the model is
	 * null, no script runs and no event is posted.
	 */
	public void requestPregnancyRate(final Calendar calendar, final int type) {
		try {
			AsyncTaskHelper.execute(context, "", new AsyncTaskHelper.TaskCallback() {
				@Override
				public Object onExcute() {
					return calcPregnancyRateModel(calendar);
				}

				@Override
				public void onFinish(Object o) {
					try {
						LovePregnancyRateModel rateModel = (LovePregnancyRateModel) o;
						if (rateModel != null) {
							runPregnancyRateScript(rateModel, calendar, type);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The period code is 1 for period, 2 for safe, 3 for fertile and 4 for ovulation days; other
	 * day types keep 1. easyDay comes from getLoveDayIndex for the same getDayType value. Returns
	 * null when isPregnancyRateZero holds.
	 */
	@Nullable
	private Object calcPregnancyRateModel(Calendar calendar) {
		LovePregnancyRateModel rateModel = null;
		if (CalendarDateUtil.isPregnancyRateZero()) {
			return rateModel;
		}

		rateModel = new LovePregnancyRateModel();

		HashMap<String, Object> userInfoMap = new HashMap<>();

		List<PregnancyModel> pregnancies = CalendarController.getInstance().getPregnancyManager().getPregnancyList();

		int day_type = CalendarDateUtil.getDayType(calendar);
		int period = 1;

		switch (day_type) {
			case CalendarDateUtil.TYPE_SAFE:
				period = 2;
				break;
			case CalendarDateUtil.TYPE_FERTILE:
				period = 3;
				break;
			case CalendarDateUtil.TYPE_PERIOD:
				period = 1;
				break;
			case CalendarDateUtil.TYPE_OVULATION:
				period = 4;
				break;
		}

		userInfoMap.put("period", period);
		int easyDay = getLoveDayIndex(calendar, day_type, pregnancies);
		userInfoMap.put("easyDay", easyDay);
		String userInfoStr = JSON.toJSONString(userInfoMap);

		rateModel.setUserInfo(userInfoStr);

		List<LoveModel> qingqiaoList;
		List<LoveUploadModel> loveUploadList = new ArrayList<LoveUploadModel>();

		// The day's loves are sent only when the cycle has records and a last menstrual model;
		// otherwise loveJson is the empty JSON array "[]".
		if (cycleManager.hasRecords() && cycleManager.getLastMenstrualModel() != null) {
			qingqiaoList = calendarController.getRecordManager().getLoveList(calendar);

			for (LoveModel loveModel : qingqiaoList) {
				LoveUploadModel loveUploadModel = new LoveUploadModel(loveModel);
				loveUploadList.add(loveUploadModel);
			}
		}

		String lovesStr = JSON.toJSONString(loveUploadList);

		rateModel.setLoveJson(lovesStr);

		Logger.debug(TAG, "handleCaculatePregnancyRate PREGNANCY_RATE period:" + period);
		Logger.debug(TAG, "handleCaculatePregnancyRate PREGNANCY_RATE easyDay:" + easyDay);
		Logger.debug(TAG, "handleCaculatePregnancyRate PREGNANCY_RATE userInfoStr:" + userInfoStr);
		Logger.debug(TAG, "handleCaculatePregnancyRate PREGNANCY_RATE lovesJson:" + lovesStr);
		return rateModel;
	}

	/**
	 * Calls the script's pregnancyOdds function with user info, loves JSON and "2". The callback
	 * parses an int rate and stores it in pregnancyRateCache when the day is today. It then posts
	 * TypedResponse 1001 for type 1, OkResponse with a PregnancyRateModel for type 2, or
	 * DayRateEvent with a cloned calendar for type 3. An empty result posts 1 instead, and a
	 * non-numeric one is only printed.
	 */
	private void runPregnancyRateScript(final LovePregnancyRateModel rateModel, final Calendar calendar, final int type) throws URISyntaxException {
		ScriptCallback scriptCallback = new ScriptCallback() {
			@Override
			public void onResult(final String result) {
				try {

					if (!TextUtils.isEmpty(result)) {
						Logger.log(result);
						Logger.debug(TAG, "handleCaculatePregnancyRate PREGNANCY_RATE onResult:" + result);
						int rate = Integer.parseInt(result);
						Calendar now = Calendar.getInstance();
						if (CalendarDateUtil.isSameDay(now, calendar)) {
							pregnancyRateCache = rate;
						}

						if (type == 1) {
							EventBus.getDefault().post(new TypedResponse<Integer>(1001, rate));
						} else if (type == 2) {

							Logger.debug(TAG, "CalcEvent.EVENT_BEIYUN_CALC");
							EventBus.getDefault().post(new OkResponse(0, new PregnancyRateModel(calendar, rate)));

						} else if (type == 3) {
							//单天
							EventBus.getDefault().post(new DayRateEvent((Calendar) calendar.clone(), rate));
						}
					} else {
						Logger.debug(TAG, "handleCaculatePregnancyRate PREGNANCY_RATE onResult null");
						if (type == 1) {
							EventBus.getDefault().post(new TypedResponse<Integer>(1001, 1));
						} else if (type == 2) {
							Logger.debug(TAG, "CalcEvent.EVENT_BEIYUN_CALC");
							EventBus.getDefault().post(new OkResponse(0, new PregnancyRateModel(calendar, 1)));
						} else if (type == 3) {
							//单天
							EventBus.getDefault().post(new DayRateEvent((Calendar) calendar.clone(), 1));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		String jsString = CalendarJsManager.getInstance(context).getPregnancyJsName();
		String parasString = CalendarJsManager.getInstance(context).loadJs(jsString);
		JsControl jsControl = new JsControl();
		jsControl.runScript(scriptCallback, parasString, "pregnancyOdds", new String[]{rateModel.getUserInfo(), rateModel.getLoveJson(), "2"});
	}


    /**
     * Same script call as runPregnancyRateScript, but the callback handles only types 1 and 2, so
     * type 3 posts nothing. flag does not affect the result.
     */
    private void runPregnancyRateScriptWithFlag(final LovePregnancyRateModel rateModel, final Calendar calendar, final int type, @SuppressWarnings("unused")
    final boolean flag) throws URISyntaxException {
        ScriptCallback scriptCallback = new ScriptCallback() {
            @Override
            public void onResult(final String result) {
                try {

                    if (!TextUtils.isEmpty(result)) {
                        Logger.log(result);
                        Logger.debug(TAG, "handleCaculatePregnancyRate PREGNANCY_RATE onResult:" + result);
                        int rate = Integer.parseInt(result);
                        Calendar now = Calendar.getInstance();
                        if (CalendarDateUtil.isSameDay(now, calendar)) {
                            pregnancyRateCache = rate;
                        }

                        if (type == 1) {
                            EventBus.getDefault().post(new TypedResponse<Integer>(1001, rate));
                        } else if (type == 2) {

                            Logger.debug(TAG, "CalcEvent.EVENT_BEIYUN_CALC");
                            EventBus.getDefault().post(new OkResponse(0, new PregnancyRateModel(calendar, rate)));

                        }
                    } else {
                        Logger.debug(TAG, "handleCaculatePregnancyRate PREGNANCY_RATE onResult null");
                        if (type == 1) {
                            EventBus.getDefault().post(new TypedResponse<Integer>(1001, 1));
                        } else if (type == 2) {
                            Logger.debug(TAG, "CalcEvent.EVENT_BEIYUN_CALC");
                            EventBus.getDefault().post(new OkResponse(0, new PregnancyRateModel(calendar, 1)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        String jsString = CalendarJsManager.getInstance(context).getPregnancyJsName();
        String parasString = CalendarJsManager.getInstance(context).loadJs(jsString);
        JsControl jsControl = new JsControl();
        jsControl.runScript(scriptCallback, parasString, "pregnancyOdds", new String[]{rateModel.getUserInfo(), rateModel.getLoveJson(), "2"});
    }

	/**
	 * runPregnancyMultiScript passes true with each new result. A forced calcHighestPregnancyRate
	 * passes the current rate with false, so only useCachedRate changes.
	 */
	public void setCachedRate(int rate, boolean isInPeriod) {
		this.cachedRate = rate;
		useCachedRate = isInPeriod;
	}

	/**
	 * Returns cachedRate at once. When work is needed, the new value reaches cachedRate and
	 * TypedResponse 1007 later, through runPregnancyMultiScript. Pregnancy mode returns 0
	 * immediately. Without force, a positive cache is reused, and a zero cache returns without
	 * work when there are no love records or useCachedRate is set.
	 */
	public int calcHighestPregnancyRate(boolean force) {
		try {
			// Forcing clears useCachedRate, so an earlier script result cannot block this and
			// later zero-cache calls.
			if(force){
				setCachedRate(cachedRate,false);
			}
			//如果正处于怀孕中，直接返回0
			if (statusManager.isPregnancyMode()) {
				cachedRate = 0;
				return cachedRate;
			}

			// A forced call always recalculates, even with a positive cache.
			if (force) {
				//计算
			}else if (cachedRate > 0) {
				Logger.debug(TAG, "handleCaculatePregnancyRateHighest PREGNANCY_RATE 使用上次怀孕几率:" + cachedRate);
				return cachedRate;
			} else {
				List<CalendarRecordModel> recordList = getLoveRecords();
				if (recordList == null || recordList.size() == 0 || useCachedRate) {
					return cachedRate;
				}

			}

			// A null last period start (flag false) sets 0. The start is read again inside
			// onExcute, and that second value decides the days sent.
			final Calendar lastPeriodCal = cycleManager.getLastPeriodStart(CalendarController.getInstance().getPregnancyManager().getPregnancyList(), false);

			if (lastPeriodCal == null) {
				Logger.debug(TAG, "handleCaculatePregnancyRateHighest PREGNANCY_RATE无经期,不进行计算");
				cachedRate = 0;
				return cachedRate;
			}

			// A negative offset from the start to now is logged as a start in the future, and the
			// cached value is kept.
			if (CalendarDateUtil.getDayOffset((Calendar) lastPeriodCal.clone(), Calendar.getInstance()) < 0) {
				Logger.debug(TAG, "handleCaculatePregnancyRateHighest PREGNANCY_RATE最后一次经期在未来,不进行计算");
				return cachedRate;
			}


			// onExcute builds one payload per day and onFinish runs the multi-day script, so the
			// result is applied asynchronously.
			AsyncTaskHelper.execute(context, "", new AsyncTaskHelper.TaskCallback() {
				@Override
				public Object onExcute() {

					List<LovePregnancyRateModel> rateModels = new ArrayList<>();

					// Runs in the background: it zeroes cachedRate and returns null, so onFinish
					// runs no script.
					if (CalendarDateUtil.isPregnancyRateZero()) {
						cachedRate = 0;
						return null;
					}

					try {

						List<Calendar> days = new ArrayList<>();

						Calendar lastCal = cycleManager.getLastPeriodStart(CalendarController.getInstance().getPregnancyManager().getPregnancyList(), false);
						if (lastCal == null) {
							Logger.debug(TAG, "handleCaculatePregnancyRateHighest PREGNANCY_RATE无经期,不进行计算");
							return rateModels;
						}

						Calendar dayCalendar = (Calendar) lastCal.clone();

						int diff = CalendarDateUtil.getDayOffset(dayCalendar, Calendar.getInstance());
						if (diff < 0) {
							Logger.debug(TAG, "handleCaculatePregnancyRateHighest PREGNANCY_RATE最后一次经期在未来,不进行计算");
							return rateModels;
						}


						// One Calendar per day from the last period start through today inclusive:
						// an offset of 0 gives one day, and 27 gives 28 days.
						for (int i = 0; i < diff + 1; i++) {
							Calendar item = (Calendar) dayCalendar.clone();
							item.add(Calendar.DAY_OF_MONTH, i);

							days.add(item);
						}

						if (days.size() > 0) {
							Calendar s = days.get(0);
							Calendar e = days.get(days.size() - 1);
							Logger.debug(TAG, "handleCaculatePregnancyRateHighest PREGNANCY_RATE计算开始为:" + s.getTime().toLocaleString() + "-结束:" + e.getTime().toLocaleString());
						}

						Logger.debug(TAG, "handleCaculatePregnancyRateHighest PREGNANCY_RATE计算天数为:" + days.size());

						List<PregnancyModel> pregnancies = CalendarController.getInstance().getPregnancyManager().getPregnancyList();

						for (int i = 0; i < diff + 1; i++) {
							LovePregnancyRateModel rateModel = new LovePregnancyRateModel();
							Calendar calendar = days.get(i);

							// Same period codes as calcPregnancyRateModel, but the day type comes
							// from getPeriodType with the pregnancy list.
							int day_type = CalendarDateUtil.getPeriodType(calendar, pregnancies);
							int period = 1;

							switch (day_type) {
								case CalendarDateUtil.TYPE_SAFE:
									period = 2;
									break;
								case CalendarDateUtil.TYPE_FERTILE:
									period = 3;
									break;
								case CalendarDateUtil.TYPE_PERIOD:
									period = 1;
									break;
								case CalendarDateUtil.TYPE_OVULATION:
									period = 4;
									break;
							}

							int easyDay = getLoveDayIndex(calendar, day_type, pregnancies);
							HashMap<String, Object> userInfoMap = new HashMap<>();
							userInfoMap.put("period", period);
							userInfoMap.put("easyDay", easyDay);
							String userInfoStr = JSON.toJSONString(userInfoMap);
							rateModel.setUserInfo(userInfoStr);

							List<LoveUploadModel> uploadLoves = new ArrayList<>();
							// Only the first record of the day supplies loves and the record
							// model. Without a cycle, getRecordsOnDay is empty and loveJson stays
							// "[]".
							List<CalendarRecordModel> records = getRecordsOnDay(calendar);

							if (records.size() > 0) {
								rateModel.setRecordModel(records.get(0));
								for (LoveModel lm : records.get(0).getLoveList()) {
									uploadLoves.add(new LoveUploadModel(lm));
								}
							}

							rateModel.setLoveJson(JSON.toJSONString(uploadLoves));

							rateModels.add(rateModel);
						}
						Logger.debug(TAG, "handleCaculatePregnancyRateHighest PREGNANCY_RATE组装数据大小为:" + rateModels.size());

					} catch (Exception e) {
						// A failure while building keeps the days built so far, so the script may
						// receive fewer than diff + 1 entries.
						e.printStackTrace();
					}

					return rateModels;
				}

				@Override
				public void onFinish(Object o) {
					try {
						// o is null only after the isPregnancyRateZero branch. An empty list still
						// runs the script with two empty arrays.
						List<LovePregnancyRateModel> rateModels = (List<LovePregnancyRateModel>) o;

						if (rateModels != null) {

							int size = rateModels.size();
							JSONArray userInfos = new JSONArray();
							JSONArray lovesJsons = new JSONArray();

							for (int i = 0; i < size; i++) {
								LovePregnancyRateModel rateModel = rateModels.get(i);
								// userInfos and lovesJsons stay index-aligned, one entry per day,
								// with an empty array when a day's love JSON is empty.
								userInfos.put(new JSONObject(rateModel.userInfo));
								if (!StringUtils.isEmpty(rateModel.getLoveJson())) {
									lovesJsons.put(new JSONArray(rateModel.getLoveJson()));
								} else {
									lovesJsons.put(new JSONArray());
								}
							}

							// isGroup false sends "1" as the third script argument.
							runPregnancyMultiScript(userInfos, lovesJsons, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cachedRate;
	}


	/**
	 * The callback writes rate i into chart entry i by position, so the days sent must start and
	 * run in the same order as mChartDatas. Postpartum days are forced to "0", and an index past
	 * the chart list fails only that entry. An empty chart goes back to the callback unchanged,
	 * and if the result does not parse, the callback is never called.
	 */
	private void runPregnancyGroupScript(JSONArray userInfos, JSONArray loveJsons, boolean isGroup, final ChartViewTypeModel chartModel, final ChartCallback callback) throws URISyntaxException {
		ScriptCallback scriptCallback = new ScriptCallback() {
			@Override
			public void onResult(String result) {
				try {

					if (chartModel == null || chartModel.mChartDatas == null || chartModel.mChartDatas.size() == 0) {
						if (callback != null) {
							callback.onChartReady(chartModel);
						}
						return;
					}

					Logger.debug(TAG, "PREGNANCY_RATE doJsPregnancyGroup onResult :" + result + "threadid:" + Thread.currentThread().getId());

					PregnancyManager mPregnancyHandler = calendarController.getPregnancyManager();

					JSONArray jsonArray = new JSONArray(result);
					List<Integer> rates = new ArrayList<>();

					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							Object valueItem = jsonArray.get(i);
							// A JSON value that is not an Integer, such as a Double, is counted as
							// 0.
							if (valueItem instanceof Integer) {
								rates.add((Integer) valueItem);
							} else {
								rates.add(Integer.valueOf(0));
							}
						}
					}

					//给chartModel赋值
					if (rates.size() > 0) {
						for (int i = 0; i < rates.size(); i++) {
							try {
								chartModel.mChartDatas.get(i).mDuration = String.valueOf(rates.get(i));

								//如果处于产后，显示为0
								if (mPregnancyHandler.isPostpartum(chartModel.mChartDatas.get(i).mStartCalendar)) {
									chartModel.mChartDatas.get(i).mDuration = "0";
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (callback != null) {
						callback.onChartReady(chartModel);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


		};

		runPregnancyScript(userInfos, loveJsons, isGroup, scriptCallback);
	}

	/**
	 * The callback sorts the rates in descending order, caches the largest with useCachedRate set,
	 * and posts it as TypedResponse 1007; for example, [12, 47, 30] caches 47. An empty array
	 * changes nothing.
	 */
	private void runPregnancyMultiScript(JSONArray userInfos, JSONArray loveJsons, boolean isGroup) throws URISyntaxException {
		ScriptCallback scriptCallback = new ScriptCallback() {
			@Override
			public void onResult(String result) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					List<Integer> rates = new ArrayList<>();

					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							Object valueItem = jsonArray.get(i);
							if (valueItem instanceof Integer) {
								rates.add((Integer) valueItem);
							} else {
								rates.add(Integer.valueOf(0));
							}
						}
					}


					//倒序排列
					if(rates.size()>0){
						rates=sortIntegers(rates,false);

						setCachedRate(rates.get(0),true);

						EventBus.getDefault().post(new TypedResponse<Integer>(1007, rates.get(0)));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		runPregnancyScript(userInfos, loveJsons, isGroup, scriptCallback);
	}

	/**
	 * Shared launcher for the multi-day pregnancyOddsMulty function. Both arrays are passed as
	 * JSON strings, and the third argument is "2" for grouped chart runs and "1" otherwise. loadJs
	 * is called on every run.
	 */
	private void runPregnancyScript(JSONArray userInfos, JSONArray loveJsons, boolean isGroup, ScriptCallback scriptCallback) throws URISyntaxException {
		String jsString = CalendarJsManager.getInstance(context).getPregnancyJsName();
		String parasString = CalendarJsManager.getInstance(context).loadJs(jsString);
		JsControl jsControl = new JsControl();
		jsControl.runScript(scriptCallback, parasString, "pregnancyOddsMulty", new String[]{userInfos.toString(), loveJsons.toString(), isGroup ? "2" : "1"});
	}

	/**
	 * 更新图表
	 */
	public void calcChartPregnancyRates(final ChartViewTypeModel chartModel, final Calendar start, final Calendar end, final ChartCallback callback) {
		try {
			// An empty chart, or a cycle with no records, returns the model to the callback at
			// once without computing.
			if (chartModel == null || chartModel.mChartDatas == null || chartModel.mChartDatas.size() == 0) {
				if (callback != null) {
					callback.onChartReady(chartModel);
				}
				return;
			}

			if (!CalendarController.getInstance().getCycleManager().hasRecords()) {
				if (callback != null) {
					callback.onChartReady(chartModel);
				}
				return;
			}

			List<ChartModel> chartDatas = chartModel.mChartDatas;

			// A null start falls back to the first chart entry's date, matching the position-based
			// write-back in runPregnancyGroupScript.
			final Calendar startCal = start == null ? chartDatas.get(0).mStartCalendar : start;

			AsyncTaskHelper.execute(context, "", new AsyncTaskHelper.TaskCallback() {
				@Override
				public Object onExcute() {
					List<LovePregnancyRateModel> rateModels = new ArrayList<>();
					try {
						List<Calendar> days = new ArrayList<>();

						int diff = CalendarDateUtil.getDayOffset(startCal, end);

						if (diff < 0) {
							Logger.debug(TAG, "PREGNANCY_RATE最后一次经期在未来,不进行计算");
							return rateModels;
						}

						// One day per date from startCal through end inclusive. If end is before
						// startCal, the list is empty, and it is still sent to the script.
						for (int i = 0; i < diff + 1; i++) {
							Calendar item = (Calendar) startCal.clone();
							item.add(Calendar.DAY_OF_MONTH, i);
							days.add(item);
						}

						if (days.size() > 0) {
							Calendar s = days.get(0);
							Calendar e = days.get(days.size() - 1);
							Logger.debug(TAG, "PREGNANCY_RATE计算开始为:" + s.getTime().toLocaleString() + "-结束:" + e.getTime().toLocaleString());
						}

						Logger.debug(TAG, "PREGNANCY_RATE计算天数为:" + days.size());

						List<PregnancyModel> pregnancies = CalendarController.getInstance().getPregnancyManager().getPregnancyList();

						for (int i = 0; i < diff + 1; i++) {
							LovePregnancyRateModel rateModel = new LovePregnancyRateModel();
							Calendar calendar = days.get(i);

							int day_type = CalendarDateUtil.getPeriodType(calendar, pregnancies);
							int period = 1;

							switch (day_type) {
								case CalendarDateUtil.TYPE_SAFE:
									period = 2;
									break;
								case CalendarDateUtil.TYPE_FERTILE:
									period = 3;
									break;
								case CalendarDateUtil.TYPE_PERIOD:
									period = 1;
									break;
								case CalendarDateUtil.TYPE_OVULATION:
									period = 4;
									break;
							}

							int easyDay = getLoveDayIndex(calendar, day_type, pregnancies);
							HashMap<String, Object> userInfoMap = new HashMap<>();
							// Unlike the other payloads, each day here also carries its formatted
							// date under the key caledar.
							userInfoMap.put("caledar", CalendarUtil.formatDate(calendar));
							userInfoMap.put("period", period);
							userInfoMap.put("easyDay", easyDay);
							String userInfoStr = JSON.toJSONString(userInfoMap);
							Logger.debug(TAG, userInfoStr);

							rateModel.setUserInfo(userInfoStr);

							List<LoveUploadModel> uploadLoves = new ArrayList<>();
							List<CalendarRecordModel> records = getRecordsOnDay(calendar);

							if (records.size() > 0) {
								rateModel.setRecordModel(records.get(0));
								for (LoveModel lm : records.get(0).getLoveList()) {
									uploadLoves.add(new LoveUploadModel(lm));
								}
							}

							rateModel.setLoveJson(JSON.toJSONString(uploadLoves));

							rateModels.add(rateModel);
						}
						Logger.debug(TAG, "PREGNANCY_RATE组装数据大小为:" + rateModels.size());

					} catch (Exception e) {
						e.printStackTrace();
					}

					return rateModels;
				}

				@Override
				public void onFinish(Object o) {
					try {
						// onExcute returns a list on every path, so o is a list here, possibly
						// empty.
						List<LovePregnancyRateModel> rateModels = (List<LovePregnancyRateModel>) o;


						int size = rateModels.size();
						JSONArray userInfos = new JSONArray();
						JSONArray lovesJsons = new JSONArray();

						for (int i = 0; i < size; i++) {
							LovePregnancyRateModel rateModel = rateModels.get(i);
							userInfos.put(new JSONObject(rateModel.userInfo));
							if (!StringUtils.isEmpty(rateModel.getLoveJson())) {
								lovesJsons.put(new JSONArray(rateModel.getLoveJson()));
							} else {
								lovesJsons.put(new JSONArray());
							}
						}

						// isGroup true sends "2"; the callback then receives the chart model with
						// durations filled.
						runPregnancyGroupScript(userInfos, lovesJsons, true, chartModel, callback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts the given list in place and returns it: ascending when forward is true, descending
	 * otherwise. For example, [3, 9, 1] with forward false becomes [9, 3, 1].
	 */
	public List<Integer> sortIntegers(List<Integer> ints, final boolean forward) {
		Collections.sort(ints, new Comparator<Integer>() {
			@Override
			public int compare(Integer first, Integer second) {
				return forward ? first.compareTo(second)
						: second.compareTo(first);
			}
		});
		return ints;
	}


	/**
	 * Builds one ChartModel per day over a range taken from the last menstrual model. Without that
	 * model, or when the latest pregnancy ends at or after the predicted cycle end, it uses the
	 * last 45 days instead and then appends 15 days from today. With no model and no love records,
	 * only those 15 days are produced. Exceptions return the entries built so far.
	 */
	public List<ChartModel> getChartModels(Context context) {
		// The fallback range is today minus 44 through today, which is 45 dates.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_YEAR, -44);

		Calendar end = Calendar.getInstance();

		Calendar last = (Calendar) Calendar.getInstance().clone();
		List<ChartModel> chartModels = new ArrayList<>();
		try {
			//本地爱爱记录
			List<CalendarRecordModel> records = getLoveRecords();
			ArrayList<PregnancyModel> pregnancies = calendarController.getPregnancyManager().getPregnancyList();

			PregnancyModel pregnancyModel = null;
			if (pregnancies != null && !pregnancies.isEmpty()) {
				//排序后取最后一条孕期记录
				Collections.sort(pregnancies);
				// Collections.sort reorders pregnancies in place, so the lists passed to
				// createChartModelWithPregnancy below are the sorted ones.
				pregnancyModel = pregnancies.get(pregnancies.size() - 1);
			}

			MenstrualModel menstrualModel = cycleManager.getLastMenstrualModel();
			Calendar menstrualEnd = null;
			Calendar menstrualStart = null;
			boolean preg_after_menstrual = false;
			if (menstrualModel != null) {
				menstrualStart = (Calendar) menstrualModel.getStartCalendar().clone();
				menstrualEnd = (Calendar) menstrualStart.clone();
				// The range end starts as the last period start plus one cycle length.
				menstrualEnd.add(Calendar.DATE, cycleManager.getCycleLength());

				// preg_after_menstrual is set when getDaysBetween from that end to the latest
				// pregnancy's end is not negative.
				if (pregnancyModel != null && CalendarDateUtil.getDaysBetween(menstrualEnd, pregnancyModel.getCalendarEnd()) >= 0) {
					preg_after_menstrual = true;
				}

				// A negative getDaysBetween from now to the end moves the end to now, unless the
				// pregnancy case applies.
				if (CalendarDateUtil.getDaysBetween(Calendar.getInstance(), menstrualEnd) < 0 && !preg_after_menstrual) {
					menstrualEnd = Calendar.getInstance();
				}

				if (preg_after_menstrual) {
					//不出经期分析图表
					menstrualEnd = end;
					menstrualStart = start;
				}
			} else {
				menstrualEnd = end;
				menstrualStart = start;
			}

			// Both ends are inclusive, so a gap of 28 days gives 29 entries.
			int length = CalendarDateUtil.getDaysBetween(menstrualStart, menstrualEnd) + 1;

			if (records != null && records.size() > 0) { //有爱爱

				Logger.info("getRecordLists", "recordController getLoveAnalysisList");
				List<CalendarRecordModel> loveAnalysisModels = calendarController.getRecordManager().getLoveAnalysisList();

				for (int i = 0; i < length; i++) {

					Calendar calendar = (Calendar) menstrualStart.clone();
					calendar.add(Calendar.DATE, i);

					//是否有爱爱记录
					CalendarRecordModel loveRecord = null;
					// Each day scans the whole analysis list for a same-day record that has loves,
					// so the work grows with days times records.
					for (CalendarRecordModel record : loveAnalysisModels) {
						if (CalendarDateUtil.isSameDay(record.getmCalendar(), calendar) && record.hasLoveRecord()) {
							loveRecord = record;
							break;
						}
					}

					if (loveRecord != null) {
						ChartModel chartModel = createChartModelWithPregnancy(context, loveRecord, null, pregnancies);
						chartModels.add(chartModel);

						//设置评价
						ChartModel evaChartModel = createChartModelWithPregnancy(context, null, (Calendar) loveRecord.getmCalendar().clone(), pregnancies);
						// The entry also stores the duration the same date would get without the
						// record.
						chartModel.setmEvaluateDuration(evaChartModel.getDuration());
					} else {
						// Entries are added one per day from menstrualStart, so the day after the
						// last entry is the same date as calendar.
						int len = chartModels.size();
						if (len > 0) {
							Calendar cal = (Calendar) chartModels.get(len - 1).mStartCalendar.clone();
							cal.add(Calendar.DATE, 1);
							chartModels.add(createChartModelWithPregnancy(context, null, cal, pregnancies));
						} else {
							chartModels.add(createChartModelWithPregnancy(context, null, calendar, pregnancies));
						}
					}
				}
			} else if (menstrualModel != null && !preg_after_menstrual) {
				//没有爱爱记录，按天生成数据

				for (int i = 0; i < length; i++) {
					Calendar calendar = (Calendar) menstrualStart.clone();
					calendar.add(Calendar.DATE, i);
					chartModels.add(createChartModelWithPregnancy(context, null, calendar, pregnancies));
				}
			} else if (preg_after_menstrual) {
				for (int i = 0; i < length; i++) {
					Calendar calendar = (Calendar) menstrualStart.clone();
					calendar.add(Calendar.DATE, i);
					chartModels.add(createChartModelWithPregnancy(context, null, calendar, pregnancies));
				}
			}

			//未来15天 + 是否补全
			if (menstrualModel == null || preg_after_menstrual) {
				// The 15 extra days start today when nothing was built yet, and tomorrow
				// otherwise.
				Calendar cal = (Calendar) last.clone();
				if (chartModels.size() > 0) {
					cal.add(Calendar.DATE, 1);
				}

				for (int i = 0; i < 15; i++) {
					Calendar calendar = (Calendar) cal.clone();
					calendar.add(Calendar.DATE, i);
					chartModels.add(createChartModelWithPregnancy(context, null, calendar, pregnancies));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return chartModels;
	}

	/**
	 * Same per-day construction as getChartModels over start through end inclusive, without the
	 * cycle and pregnancy adjustments or the extra 15 days. createChartModel reads the pregnancy
	 * list again for each entry.
	 */
	public List<ChartModel> getChartModelsInRange(Context context, Calendar start, Calendar end) {
		List<ChartModel> chartModels = new ArrayList<>();
		try {
			//本地爱爱记录
			List<CalendarRecordModel> records = getLoveRecords();

			int length = DateFormatter.daysBetween(start, end) + 1;

			if (records != null && records.size() > 0) { //有爱爱

				Logger.info("getRecordLists", "recordController getLoveAnalysisList");
				List<CalendarRecordModel> loveAnalysisModels = calendarController.getRecordManager().getLoveAnalysisList();

				for (int i = 0; i < length; i++) {

					Calendar calendar = (Calendar) start.clone();
					calendar.add(Calendar.DATE, i);

					//是否有爱爱记录
					CalendarRecordModel loveRecord = null;
					for (CalendarRecordModel record : loveAnalysisModels) {
						if (CalendarDateUtil.isSameDay(record.getmCalendar(), calendar) && record.hasLoveRecord()) {
							loveRecord = record;
							break;
						}
					}

					if (loveRecord != null) {
						ChartModel chartModel = createChartModel(context, loveRecord, null);
						chartModels.add(chartModel);

						//设置评价
						ChartModel evaChartModel = createChartModel(context, null, (Calendar) loveRecord.getmCalendar().clone());
						chartModel.setmEvaluateDuration(evaChartModel.getDuration());
					} else {
						int len = chartModels.size();
						if (len > 0) {
							Calendar cal = (Calendar) chartModels.get(len - 1).mStartCalendar.clone();
							cal.add(Calendar.DATE, 1);
							chartModels.add(createChartModel(context, null, cal));
						} else {
							chartModels.add(createChartModel(context, null, calendar));
						}
					}
				}
			} else {
				//没有爱爱记录，按天生成数据

				for (int i = 0; i < length; i++) {
					Calendar calendar = (Calendar) start.clone();
					calendar.add(Calendar.DATE, i);
					chartModels.add(createChartModel(context, null, calendar));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return chartModels;
	}

	/**
	 * Uses the pregnancy manager's current list for a single entry.
	 */
	public ChartModel createChartModel(Context context, CalendarRecordModel recordModel, Calendar calendar) {
		ArrayList<PregnancyModel> pregnancies = calendarController.getPregnancyManager().getPregnancyList();

		return createChartModelWithPregnancy(context, recordModel, calendar, pregnancies);
	}

	/**
	 * With a record, its date is used and calendar is ignored. The type check order is: a recovery
	 * day gives TYPE_RECOVERY; otherwise cycle records or pregnancy mode give getPeriodType;
	 * otherwise the type is unknown. The duration is then the first match among the rules below.
	 */
	public ChartModel createChartModelWithPregnancy(Context context, CalendarRecordModel recordModel, Calendar calendar, List<PregnancyModel> pregnancies) {

		ChartModel chartModel = new ChartModel();
		Calendar cal = null;
		if (recordModel != null) {
			cal = (Calendar) recordModel.getmCalendar().clone();
			chartModel.desc = String.format("%d次爱爱", recordModel.getLoveList().size());
		} else {
			cal = (Calendar) calendar.clone();
		}

		chartModel.mStartCalendar = cal;

		if (CalendarDateUtil.isRecoveryDay(chartModel.mStartCalendar)) {
			chartModel.period_type = CalendarDateUtil.TYPE_RECOVERY;
		} else if (CalendarController.getInstance().getCycleManager().hasRecords() || CalendarController.getInstance().getCycleMode().isPregnancyMode()) {
			chartModel.period_type = CalendarDateUtil.getPeriodType(cal, pregnancies);
		} else {
			//未记录
			chartModel.period_type = CalendarDateUtil.TYPE_UNKNOWN;
		}

		chartModel.year_calendar = DateUtils.getYearCalendar(cal);

		//孕期
		if (chartModel.period_type == CalendarDateUtil.TYPE_PREGNANCY) {
			// Pregnancy and unknown days get "0" before any love record is considered.
			chartModel.mDuration = "0";
			return chartModel;
		}

		if (chartModel.period_type == CalendarDateUtil.TYPE_UNKNOWN) {
			chartModel.mDuration = "0";
			return chartModel;
		}

		// A love record with a measure gives "1", or "3" when ismSexingVitro is set, whatever the
		// day type.
		if (recordModel != null && recordModel.hasLoveRecord() && recordModel.hasSexWithMeasure()) {//有爱爱
			chartModel.mDuration = "1";
			if (recordModel.ismSexingVitro()) {//试管婴儿
				chartModel.mDuration = "3";
			}
			return chartModel;
		}


		if (chartModel.period_type == CalendarDateUtil.TYPE_PERIOD) {
			chartModel.mDuration = "10";
			return chartModel;
		}

		if (chartModel.period_type == CalendarDateUtil.TYPE_SAFE) {
			chartModel.mDuration = "15";
			return chartModel;
		}

		if (chartModel.period_type == CalendarDateUtil.TYPE_OVULATION) {
			chartModel.mDuration = "90";
			return chartModel;
		}

		// Reached by recovery days, whose type is TYPE_RECOVERY, so they get "0".
		if (CalendarDateUtil.isRecoveryDay(cal)) {
			//处于恢复期
			chartModel.mDuration = "0";
			return chartModel;
		}

		if (chartModel.period_type == CalendarDateUtil.TYPE_PERIOD) {
			chartModel.mDuration = "10";
		} else {
			// Remaining days map getLoveDayIndex 1 to 5 to 35, 40, 55, 65 and 80, and 7 to 10 to
			// 80, 75, 65 and 50. Day 6 and any other value leave mDuration at the ChartModel
			// default.
			int day = getLoveDayIndex(cal, chartModel.period_type, pregnancies);
			switch (day) {
				case 1:
					chartModel.mDuration = "35";
					break;
				case 2:
					chartModel.mDuration = "40";
					break;
				case 3:
					chartModel.mDuration = "55";
					break;
				case 4:
					chartModel.mDuration = "65";
					break;
				case 5:
					chartModel.mDuration = "80";
					break;
				case 7:
					chartModel.mDuration = "80";
					break;
				case 8:
					chartModel.mDuration = "75";
					break;
				case 9:
					chartModel.mDuration = "65";
					break;
				case 10:
					chartModel.mDuration = "50";
					break;
			}
			return chartModel;
		}
		return chartModel;
	}


	/**
	 * Returns the distinct period types in first-seen order: [3, 1, 3, 2] gives [3, 1, 2]. Null or
	 * empty input gives an empty list.
	 */
	public List<Integer> getPeriodTypes(List<ChartModel> records) {
		//去重
		Map<Integer, Boolean> typeMap = new HashMap<>();
		List<Integer> types = new ArrayList<>();

		if (records == null || records.size() == 0) {
			return types;
		}

		for (ChartModel model : records) {
			if (typeMap.get(model.period_type) == null) {
				types.add(model.period_type);
			}

			typeMap.put(model.period_type, true);
		}

		return types;
	}

	/**
	 * Returns {label, drawable id}. Each listed type uses R.drawable.trans, and an unlisted type
	 * leaves both slots null.
	 */
	public Object[] getPeriodLabelAndIcon(int type) {
		Object[] ary = new Object[2];
		switch (type) {
			case CalendarDateUtil.TYPE_UNKNOWN:
				ary[0] = "未知期";
				ary[1] = R.drawable.trans;
				break;
			case CalendarDateUtil.TYPE_FERTILE:
				ary[0] = "易孕期";
				ary[1] = R.drawable.trans;
				break;
			case CalendarDateUtil.TYPE_OVULATION:
				ary[0] = "排卵日";
				ary[1] = R.drawable.trans;
				break;
			case CalendarDateUtil.TYPE_SAFE:
				ary[0] = "安全期";
				ary[1] = R.drawable.trans;
				break;
			case CalendarDateUtil.TYPE_PREGNANCY:
				ary[0] = "孕期";
				ary[1] = R.drawable.trans;
				break;
			case CalendarDateUtil.TYPE_PERIOD:
				ary[0] = "月经期";
				ary[1] = R.drawable.trans;
				break;
			case CalendarDateUtil.TYPE_RECOVERY:
				ary[0] = "恢复期";
				ary[1] = R.drawable.trans;
				break;
		}
		return ary;
	}
}
