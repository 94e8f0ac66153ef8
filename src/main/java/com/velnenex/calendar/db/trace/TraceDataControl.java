/*
 * Keeps per-user trace trees in memory, turns their leaves into a JSON array and posts it through
 * the lazily injected TraceDataManager. It also caches switch leaves and per-day record values.
 * Composites call addTrace on each added child, and addComponent then drops child keys shared with
 * earlier model composites. uploadTraces collects leaves through collectLeaves and toJson, clears
 * the trees and posts the array; submitComponent runs the same collection without posting.
 * dateValues is filled from the record manager at construction and is read and written under the
 * object lock.
 */
package com.velnenex.calendar.db.trace;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.mananger.MenstrualManager;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.util.DateHelper;
import com.velnenex.framework.ui.biz.BizHelper;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.core.Logger;

import dagger.Lazy;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class TraceDataControl {
    /**
     * Set to true by uploadTraces while a non-empty batch is being sent, false again after.
     */
    private boolean uploading = false;

    public boolean getUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * 获取开关的值
     * @param traceableKey 埋点的key
     * @param date 埋点的日期
     */
    public String getSwitchValue(String traceableKey, String date) {
        // toJson caches switch leaves under leaf key plus date, so the same concatenation is used
        // here. Returns null if no switch leaf for that day has been collected.
        TraceDataComponent component = switchTraces.get(traceableKey + date);
        if (component != null) {
            return component.getValue();
        } else {
            return null;
        }
    }

    /**
     * 获取一天的月经记录
     * @param calendar 日历
     */
    public synchronized int getDateValue(Calendar calendar) {
        // CalendarKey normalises the calendar, so any instance for the same normalised day finds
        // the stored value. Days never set read as 0.
        CalendarKey key = new CalendarKey(calendar);
        int value;
        if (dateValues.containsKey(key)) {
            value = dateValues.get(key);
        } else {
            value = 0;
        }
        return value;
    }

    /**
     * 更新 一天的月经记录
     * @param calendar 日历
     * @param value 月经记录
     */
    public synchronized void setDateValue(Calendar calendar, int value) {
        CalendarKey key = new CalendarKey(calendar);
        dateValues.put(key, value);
    }

    private synchronized void loadDateValues() {
        List<String> listMonth = CalendarController.getInstance().getRecordManager().getMonthList();
        // Only fills an empty cache, so values already present are not overwritten;
        // reloadDateValues refreshes unconditionally.
        if (listMonth != null && listMonth.size() > 0 && dateValues.isEmpty()) {
            Map<Calendar, Integer> map = CalendarController.getInstance().getRecordManager().getDateValues(listMonth);
            if (map != null) {
                for (Map.Entry<Calendar, Integer> entry : map.entrySet()) {
                    Calendar date = entry.getKey();
                    Integer dateValue = entry.getValue();
                    if (date != null && dateValue != null) {
                        dateValues.put(new CalendarKey(date), dateValue);
                    }
                }
            }
        }
    }

    public synchronized void reloadDateValues() {
        List<String> listMonth = CalendarController.getInstance().getRecordManager().getMonthList();
        if (listMonth != null && listMonth.size() > 0) {
            Map<Calendar, Integer> map = CalendarController.getInstance().getRecordManager().getDateValues(listMonth);
            // New entries are merged over the cache without clearing it, so days missing from the
            // new map keep their old values.
            for (Map.Entry<Calendar, Integer> entry : map.entrySet()) {
                Calendar date = entry.getKey();
                Integer dateValue = entry.getValue();
                if (date != null && dateValue != null) {
                    dateValues.put(new CalendarKey(date), dateValue);
                }
            }
        }
    }

    /**
     * The instance is built when getInstance first touches this class, and class initialisation
     * runs once.
     */
    static class SingletonHolder {
        static TraceDataControl instance = new TraceDataControl();
    }

    public static TraceDataControl getInstance() {
        return SingletonHolder.instance;
    }

    @Inject
    Lazy<TraceDataManager> managerLazy;
    // 建立用户到树的映射
    private HashMap<Integer, HashMap<Traceable, TraceDataComponent>> tracesByUser;
    /**
     * Copies of collected switch leaves, keyed by leaf key plus date. clearTraces leaves them in
     * place.
     */
    private HashMap<String, TraceDataComponent> switchTraces;
    private Map<CalendarKey, Integer> dateValues;
    /**
     * Composites keyed by the MenstrualModel class name, in the order they were added, searched by
     * addComponent.
     */
    private List<TraceDataComponent> components;

    public TraceDataControl() {
        {
            AppInjector.inject(this);
        }
        // loadDateValues writes into dateValues, so the maps must exist before it runs.
        tracesByUser = new HashMap<>();
        switchTraces = new HashMap<>();
        dateValues = new HashMap<>();
        components = new ArrayList<>();
        // 启动后加载日历记录
        loadDateValues();
    }

    private HashMap<Traceable, TraceDataComponent> getTracesForUser() {
        // The user id is narrowed to int. A missing map is created and stored, so later calls for
        // the same user share it.
        int userID = (int) BizHelper.getInstance().getUserId();
        HashMap<Traceable, TraceDataComponent> result = tracesByUser.get(userID);
        if(result == null) {
            result = new HashMap<>();
            tracesByUser.put(userID, result);
        }
        return result;
    }

    public void addTrace(Traceable trace, TraceDataComponent component) {
        addComponent(component);
        // Only the first component seen for a Traceable is kept, but addComponent runs on every
        // call.
        if(!getTracesForUser().containsKey(trace)) {
            getTracesForUser().put(trace, component);
        }
    }

    public void uploadTraces() {
        JsonArray array = new JsonArray();
        // 收集数据并释放资源
        HashMap<Traceable, TraceDataComponent> traces = getTracesForUser();
        for (Map.Entry<Traceable, TraceDataComponent> entry: traces.entrySet()) {
            Traceable trace = entry.getKey();
            TraceDataComponent component = entry.getValue();
            if (trace != null && component != null) {
                // Leaves must be collected before component.clear(), which nulls each leaf's key
                // and value.
                collectLeaves(component, array);
                clearComponents(array);
                component.clear();
            }
        }
        Logger.d("TraceDataControl", array.toString());
        // The flag is true only while the synchronous manager call runs; its result is not
        // inspected.
        if (array.size() > 0) {
            setUploading(true);
            managerLazy.get().uploadTraces(new HttpClient(), array);
            setUploading(false);
        }
        clearTraces();
    }

    private synchronized void clearComponents(JsonArray arrayFull) {
        // Empties the tracked composites so the next batch starts de-duplication afresh.
        components.clear();
    }

    private synchronized void addComponent(TraceDataComponent component) {
        // Only composites keyed by the MenstrualModel simple name take part.
        if(component != null && MenstrualModel.class.getSimpleName().equals(component.getKey())) {
            List<String> keys = new ArrayList<>(2);
            Map<String, TraceDataComponent> composites = component.getChildren();
            // Keys are gathered first and removed in a second pass, because removing from the
            // children map while iterating it would fail.
            for (Map.Entry<String, TraceDataComponent> entry : composites.entrySet()) {
                String key = entry.getKey();
                TraceDataComponent componentChild = entry.getValue();
                if (componentChild.isLeaf() && componentChild instanceof TraceDataLeaf) {
                    keys.add(key);
                }
            }
            for (String key : keys) {
                for (TraceDataComponent componentUp : components) {
                    boolean hasRemoved = false;
                    // The same composite may already be in the list from an earlier addChild, so
                    // it is skipped by identity. If an earlier composite holds key K, K is removed
                    // from it and then from this one, so neither keeps that leaf.
                    if (componentUp != component) {
                        hasRemoved = componentUp.removeChild(key);
                    }
                    if (hasRemoved) {
                        component.removeChild(key);
                    }
                }
            }
            components.add(component);
        }
    }

    /**
     * 提交开关状态
     * 不进行上传
     */
    public void submitComponent(TraceDataComponent component) {
        if (component != null) {
            // The array is discarded. The pass still lets toJson cache switch leaves before the
            // tree is cleared.
            collectLeaves(component, new JsonArray());
            component.clear();
        }
        clearTraces();
    }

    private void collectLeaves(TraceDataComponent component, JsonArray array) {
        if(component != null) {
            // Both checks guard the cast to TraceDataLeaf in toJson.
            if(component.isLeaf() && component instanceof TraceDataLeaf) {
                JsonObject json = toJson(component);
                if(json != null) {
                    array.add(json);
                }

            } else {
                Map<String, TraceDataComponent> composites = component.getChildren();
                if(composites != null) {
                    for(Map.Entry<String, TraceDataComponent> entry: composites.entrySet()) {
                        TraceDataComponent child = entry.getValue();
                        collectLeaves(child, array);
                    }
                }
            }
        }
    }

    private JsonObject toJson(TraceDataComponent component) {
        // Boolean.valueOf is true only for "true" ignoring case. A true finish flag is kept only
        // when the state for the leaf's yyyyMMdd date is finished or end-day. If parsing fails,
        // res stays 0 and is compared against those constants.
        if ("is_menstruation_finished".equals(component.getKey())
                && Boolean.valueOf(component.getValue())) {
            int res = 0;
            try {
                Date date = DateHelper.getInstance().parse("yyyyMMdd", component.getDate());
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.setTime(date);
                res = CalendarController.getInstance().getMenstrualManager().getState(calendarStart);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (res != MenstrualManager.STATE_FINISHED && res != MenstrualManager.STATE_END_DAY) {
                return null;
            }
        }
        // Matched ignoring case but stored under the original key. A later leaf with the same key
        // and date replaces the earlier one. A copy is kept, since the tree's leaf is cleared
        // once it has been collected.
        if("switch".equalsIgnoreCase(component.getKey())) {
            try {
                switchTraces.put(component.getKey() + component.getDate(), ((TraceDataLeaf) component).copy());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // st carries the leaf's millisecond timestamp and pre_value the value before the change.
        JsonObject object = new JsonObject();
        object.addProperty("date", component.getDate());
        object.addProperty("key", component.getKey());
        object.addProperty("value", component.getValue());
        object.addProperty("pre_value", ((TraceDataLeaf)component).getPreValue());
        object.addProperty("st", component.getTimestamp());
        return object;
    }

    public void clearTraces() {
        getTracesForUser().clear();
    }
}
