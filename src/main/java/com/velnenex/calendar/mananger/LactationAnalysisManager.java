/*
 * Reads LactationModel feeding records through the DAO and turns them into per-day lists and
 * stacked-column values. Each public list method first gets the distinct days from
 * queryCalendarDays. It then loads each day's records under the range and opt filter of
 * buildDayFilter, sorted by beginTime, and converts them. getMergedWeiyangModels also folds nearby
 * records into one entry. The two offset methods are separate helpers that map a clock time to a
 * vertical position. Query failures are printed and give empty lists instead of exceptions.
 */
package com.velnenex.calendar.mananger;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.db.DatabaseDao;
import com.velnenex.calendar.db.DatabaseHelper;
import com.velnenex.calendar.db.QueryOrder;
import com.velnenex.calendar.db.WhereClause;
import com.velnenex.calendar.model.LactationModel;
import com.velnenex.calendar.model.LactationWeiyangModel;
import com.velnenex.calendar.model.StackedColumnModel;
import com.velnenex.calendar.util.DateFormatter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class LactationAnalysisManager extends CalendarBaseManager {

	private DatabaseHelper databaseHelper;

	private DatabaseDao dao;

	@Inject
	public LactationAnalysisManager(Context context) {
		super(context);
		// The helper is built from AppInjector's context, not the constructor argument, which only
		// goes to the superclass; the DAO is taken from it once and reused by every query.
		databaseHelper = new DatabaseHelper(AppInjector.getContext(), null);
		dao = databaseHelper.getDaoFactory().getDao();
	}

	private List<LactationModel> queryAllLactation() {
		QueryOrder orderBy = new QueryOrder();
		orderBy.addOrder("beginTime", "true");
		orderBy.addOrder("id", "true");
		List<LactationModel> lactations = new ArrayList<>();
		try {
			// There is no filter and no paging (both limits are 0), and ties on beginTime are
			// ordered by id. On SQLException the empty list is returned.
			lactations = dao.queryList(LactationModel.class, null, orderBy, false, 0L, 0L);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lactations;
	}

	private List<Long> queryCalendarDays() {
		List<Long> calendarList = new ArrayList<>();
		try {
			QueryBuilder queryBuilder = dao.forClass(LactationModel.class).queryBuilder();
			queryBuilder.selectColumns("calendar");
			queryBuilder.orderBy("calendar", true);
			// Selecting only the calendar column with distinct gives one row per day value in
			// ascending order, so callers produce one entry per day in date order.
			queryBuilder.distinct();
			Where queryWhere = queryBuilder.where();

			queryWhere.ne("opt", 2);

			// Bounds are passed as strings of day-truncated epoch millis, the same values
			// buildDayFilter uses.
			queryWhere.and().ge("calendar", String.valueOf(DateFormatter.truncateToDay(CalendarController.getInstance().getSettings().getStartDate()).getTimeInMillis()));
			queryWhere.and().le("calendar", String.valueOf(DateFormatter.truncateToDay(Calendar.getInstance()).getTimeInMillis()));

			// Only the calendar column is filled on these models; if the query throws, the list
			// stays empty.
			List<LactationModel> lactationModelList = queryBuilder.query();
			for (LactationModel model : lactationModelList) {
				calendarList.add(model.getCalendar());
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return calendarList;
	}

	private List<LactationModel> queryDayRecords(long calendar) {
		WhereClause whereClause = buildDayFilter();
		whereClause.add("calendar", String.valueOf(calendar), "=");

		QueryOrder orderBy = new QueryOrder();
		orderBy.addOrder("beginTime", "true");
		List<LactationModel> lactations = new ArrayList<>();
		try {
			lactations = dao.queryList(LactationModel.class, whereClause, orderBy, false, 0L, 0L);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lactations;
	}

	private List<LactationModel> queryQinweiRecords(long calendar) {
		WhereClause whereClause = buildDayFilter();
		whereClause.add("calendar", String.valueOf(calendar), "=");
		// Uses the same day filter as queryDayRecords, limited to weiyangType 1;
		// queryPingweiRecords differs only by using 2.
		whereClause.add("weiyangType", String.valueOf(1), "=");

		QueryOrder orderBy = new QueryOrder();
		orderBy.addOrder("beginTime", "true");
		List<LactationModel> lactations = new ArrayList<>();
		try {
			lactations = dao.queryList(LactationModel.class, whereClause, orderBy, false, 0L, 0L);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lactations;
	}

	private List<LactationModel> queryPingweiRecords(long calendar) {
		WhereClause whereClause = buildDayFilter();
		whereClause.add("calendar", String.valueOf(calendar), "=");
		whereClause.add("weiyangType", String.valueOf(2), "=");

		QueryOrder orderBy = new QueryOrder();
		orderBy.addOrder("beginTime", "true");
		List<LactationModel> lactations = new ArrayList<>();
		try {
			lactations = dao.queryList(LactationModel.class, whereClause, orderBy, false, 0L, 0L);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lactations;
	}

	private List<LactationWeiyangModel> mergeDayWeiyangModels(long calendar) {
		List<LactationWeiyangModel> list = new ArrayList<>();
		// The merge depends on records arriving sorted by beginTime; an empty day gives an empty
		// list.
		List<LactationModel> lactations = queryDayRecords(calendar);
		if (lactations.size() == 1) {
			list.add(toWeiyangModel(lactations.get(0), lactations.get(0).getWeiyangType()));
		}
		if (lactations.size() >= 2) {
			// j is the first index not yet absorbed by a run, and runStart is the index of the
			// run's first record; any i below j already belongs to a run and is skipped.
			int j = 0, runStart = 0;
			for (int i = 0; i < lactations.size() - 1; i++) {
				int weiyangType = lactations.get(i).getWeiyangType();
				if (i >= j) {
					j = i + 1;
					runStart = i;
					// Each later record's start is compared with the end of record i, not of its
					// predecessor, in whole seconds; a gap of up to 600 s joins the run.
					LactationModel startModel = lactations.get(i), endModel = lactations.get(j);
					// 间隔不超过 10 分钟的记录合并为一条
					while ((endModel.getBeginTime() / 1000 - startModel.getEndTime() / 1000) <= 10 * 60) {
						if (endModel.getWeiyangType() != startModel.getWeiyangType()) {
							// 3 marks a run that mixes types, and stays once any absorbed record
							// differs from the first.
							weiyangType = 3;
						} else if (weiyangType != 3) {
							weiyangType = startModel.getWeiyangType();
						}
						j++;
						if (j >= lactations.size()) {
							break;
						}
						endModel = lactations.get(j);
					}
					// The entry takes its time and amounts from the run's first record only, and
					// absorbed records change only the type. Example: A runs 8:00–8:20 as type 1,
					// B 8:25–8:40 as type 2, C starts 9:30 as type 1. B starts 5 min after A ends,
					// so the type becomes 3. C starts 70 min after A ends, so the run stops with j
					// = 2 and A is emitted with type 3.
					list.add(toWeiyangModel(lactations.get(i), weiyangType));
				}
			}
			// The loop stops before the last index. The last record is emitted alone when the final
			// run stopped just before it, its start more than 10 minutes after that run's first
			// record ends.
			if (j == lactations.size() - 1) {
				// 最后一条数据单独判断
				LactationModel lastModel = lactations.get(j);
				// In the example above, j = 2 is the last index and C starts 70 min after A ends,
				// so C is added alone with type 1, giving two entries.
				LactationModel runModel = lactations.get(runStart);
				long lastStartTime = lastModel.getBeginTime() / 1000, runEndTime = runModel.getEndTime() / 1000;
				if ((lastStartTime - runEndTime) > 10 * 60) {
					list.add(toWeiyangModel(lactations.get(lactations.size() - 1), lactations.get(lactations.size() - 1).getWeiyangType()));
				}
			}
		}
		return list;
	}

	private List<LactationWeiyangModel> toWeiyangModels(long calendar) {
		List<LactationWeiyangModel> list = new ArrayList<>();
		List<LactationModel> lactations = queryDayRecords(calendar);
		for (LactationModel lactation : lactations) {
			list.add(toWeiyangModel(lactation, lactation.getWeiyangType()));
		}
		return list;
	}

	public List<List<LactationWeiyangModel>> getWeiyangModels() {
		List<List<LactationWeiyangModel>> perDay = new ArrayList<>();
		List<Long> days = queryCalendarDays();
		for (Long calendar : days) {
			// Each day becomes one inner list, in ascending day order, with one unmerged entry per
			// record.
			List<LactationWeiyangModel> weiyangModels = toWeiyangModels(calendar);
			perDay.add(weiyangModels);
		}
		return perDay;
	}

	public List<List<LactationWeiyangModel>> getMergedWeiyangModels() {
		List<List<LactationWeiyangModel>> perDay = new ArrayList<>();
		List<Long> days = queryCalendarDays();
		for (Long calendar : days) {
			List<LactationWeiyangModel> weiyangModels = mergeDayWeiyangModels(calendar);
			perDay.add(weiyangModels);
		}
		return perDay;
	}

	@NonNull
	private LactationWeiyangModel toWeiyangModel(LactationModel lactation, int weiyangType) {
		LactationWeiyangModel model = new LactationWeiyangModel();
		// Here calendar holds the record's begin time, not its day value.
		model.setCalendar(lactation.getBeginTime());
		model.setWeiyangType(weiyangType);

		long sum = lactation.getQinweiLeftSecond() + lactation.getQinweiRightSecond();
		// A nonzero total under a minute counts as 1; otherwise whole minutes are rounded down, so
		// 30 s gives 1, 150 s gives 2 and 0 gives 0.
		int min = sum > 0 && sum < 60 ? 1 : (int)(sum / 60);
		// Amounts follow the record's own weiyangType, not the weiyangType argument, so a merged
		// type-3 entry carries only its first record's amount.
		model.setQinweiMinute(lactation.getWeiyangType() == 1 ? min : 0L);
		// pingweiType 2 fills the muru dose and 1 fills the naifen dose; any other pingweiType
		// leaves both at 0.
		model.setPingweiMuruDose(
			lactation.getWeiyangType() == 2 ?
				lactation.getPingweiType() == 2 ? lactation.getPingweiDose() : 0 :
				0);
		model.setPingweiNaifenDose(
			lactation.getWeiyangType() == 2 ?
				lactation.getPingweiType() == 1 ? lactation.getPingweiDose() : 0 :
				0);
		return model;
	}

	/**
	 * 根据时间字符串计算偏移量
	 *
	 * @param hourString      时间
	 *                        Eg. 17:40
	 * @param childCellHeight 单元格的高度
	 * @param firstHour       起始小时
	 * @return Offset
	 */
	public float timeStringToOffset(String hourString, int childCellHeight, int firstHour) {

		// Expects hour and minute separated by a colon; a missing colon throws
		// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
		String hourStrings[] = hourString.split(":");
		float hour = Float.valueOf(hourStrings[0]);
		float minute = Float.valueOf(hourStrings[1]);

		// Counts down from childCellHeight at one unit per minute: "17:40" with firstHour 8 and
		// height 1000 gives 1000 - 540 - 40 = 420.
		return childCellHeight - (hour - firstHour) * 60 - minute;
	}

	public float timeMillisToOffset(long hourMillis, int childCellHeight, int firstHour) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(hourMillis);
		// Hour and minute come from the default time zone and seconds are dropped, so the result
		// matches timeStringToOffset for the same clock time.
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return childCellHeight - (hourOfDay - firstHour) * 60.0F - minute;
	}

	public List<StackedColumnModel> getQinweiColumns() {
		List<StackedColumnModel> list = new ArrayList<>();
		List<Long> calendars = queryCalendarDays();
		for (Long calendar : calendars) {
			List<LactationModel> lactations = queryQinweiRecords(calendar);
			for (int i = 0; i < lactations.size(); i++) {
				StackedColumnModel model = new StackedColumnModel();
				LactationModel lactation = lactations.get(i);
				long left = lactation.getQinweiLeftSecond();
				long right = lactation.getQinweiRightSecond();
				model.setCalendar(lactation.getCalendar());
				// Left seconds go on top and right seconds on the bottom, each rounded on its own:
				// 0 stays 0, 1 to 59 s gives 1, and more gives whole minutes rounded down.
				model.setTopValue(left == 0 ? 0 : left < 60 ? 1 : ((int)left / 60));
				model.setBottomValue(right == 0 ? 0 : right < 60 ? 1 : ((int)right / 60));
				// The index restarts at 1 for each day and numbers that day's records in beginTime
				// order; calendar here is the day value, unlike in toWeiyangModel.
				model.setIndex(i + 1);
				list.add(model);
			}
		}
		return list;
	}

	public List<StackedColumnModel> getPingweiColumns() {
		List<StackedColumnModel> list = new ArrayList<>();
		List<Long> calendars = queryCalendarDays();
		for (Long calendar : calendars) {
			List<LactationModel> lactations = queryPingweiRecords(calendar);
			for (int i = 0; i < lactations.size(); i++) {
				StackedColumnModel model = new StackedColumnModel();
				LactationModel lactation = lactations.get(i);
				model.setCalendar(lactation.getCalendar());
				// pingweiType 1 doses go on top and type 2 on the bottom; any other type gives a
				// column of 0 and 0.
				model.setTopValue(lactation.getPingweiType() == 1 ? lactation.getPingweiDose() : 0);
				model.setBottomValue(lactation.getPingweiType() == 2 ? lactation.getPingweiDose() : 0);
				model.setIndex(i + 1);
				list.add(model);
			}
		}
		return list;
	}

	private WhereClause buildDayFilter() {
		WhereClause whereClause = new WhereClause();
		// 范围：起始日期至今天
		whereClause.add("calendar", String.valueOf(DateFormatter.truncateToDay(CalendarController.getInstance().getSettings().getStartDate()).getTimeInMillis()), ">=");
		whereClause.add("calendar", String.valueOf(DateFormatter.truncateToDay(Calendar.getInstance()).getTimeInMillis()), "<=");
		// Records whose opt is 2 are left out, the same rule queryCalendarDays applies.
		whereClause.add("opt", String.valueOf(2), "!=");
		return whereClause;
	}


}
