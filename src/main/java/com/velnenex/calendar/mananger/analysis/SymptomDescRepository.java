/*
 * Holds symptom description lists read from four JSON asset files and answers lookups into them.
 * loadSympDescs must run first. It reads and parses the assets on a background task, replaces the
 * public list fields, and on completion stores a comma-joined name string. Until that finishes,
 * the lists are empty and containsSymptomName sees no loaded names. findSympDesc picks a list by
 * the symptom's flag, looks up by index or by id, and turns any lookup failure into null; one
 * shared instance is created on first use.
 */
package com.velnenex.calendar.mananger.analysis;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.SympDescModel;
import com.velnenex.calendar.model.SymptomAnalysisModel;
import com.velnenex.calendar.util.AssetFileUtil;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.sdk.common.taskold.AsyncTaskHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 症状描述仓库：负责从 assets 加载症状描述数据，并查找对应描述。
 * <ol>
 *   <li>loadSympDescs / getInstance — 异步预加载症状描述</li>
 *   <li>findSympDesc — 按 SymptomAnalysisModel 查找对应描述</li>
 *   <li>findSympDescById — 按 id 在列表中查找</li>
 *   <li>parseJsonList — 泛型 JSON → 对象列表解析</li>
 *   <li>containsSymptomName — 症状名称检查</li>
 * </ol>
 */
public class SymptomDescRepository {

    // ==================== 单例 ====================

    private static SymptomDescRepository instance = null;

    public static SymptomDescRepository getInstance() {
        // Created on the first call and reused afterwards; the instance carries the loaded lists,
        // so every caller sees the same data.
        if (instance == null) {
            instance = new SymptomDescRepository();
        }
        return instance;
    }

    // ==================== 字段 ====================

    /**
     * 症状描述列表（symptom.json）
     */
    public ArrayList<SympDescModel> symptoms = new ArrayList<SympDescModel>();
    /**
     * 痛经症状描述列表（tongjing.json）
     */
    public ArrayList<SympDescModel> tongjingDescs = new ArrayList<SympDescModel>();
    /**
     * 怀孕症状描述列表（pregnancy.json）
     */
    public ArrayList<SympDescModel> pregnancyDescs = new ArrayList<SympDescModel>();
    /**
     * 宝宝症状描述列表（babaSymptom.json）
     */
    public ArrayList<SympDescModel> babaSymptomDescs = new ArrayList<SympDescModel>();
    /**
     * 症状、痛经、怀孕症状名称的逗号分隔字符串
     */
    private String symptomNames = "";

    // ==================== 加载 ====================

    /**
     * 异步加载所有症状描述数据，并汇总症状名称。
     */
    public void loadSympDescs() {
        // The application context is captured here because the task body runs later and reads the
        // assets through it.
        final Context context = AppContextHolder.getContext();
        AsyncTaskHelper.runTask(context, "", new AsyncTaskHelper.TaskCallback() {

            @Override
            public Object onExcute() {
                String sysSymptom = AssetFileUtil.readAssetText(context, "symptom.json");
                // Each field is replaced by a new list rather than filled in place, so a caller
                // that kept a reference to the earlier list still sees that empty list.
                symptoms = parseJsonList(sysSymptom, SympDescModel.class);

                String tongjingArr = AssetFileUtil.readAssetText(context, "tongjing.json");
                tongjingDescs = parseJsonList(tongjingArr, SympDescModel.class);

                String pregnancyArr = AssetFileUtil.readAssetText(context, "pregnancy.json");
                pregnancyDescs = parseJsonList(pregnancyArr, SympDescModel.class);

                String babaSymptomArr = AssetFileUtil.readAssetText(context, "babaSymptom.json");
                babaSymptomDescs = parseJsonList(babaSymptomArr, SympDescModel.class);

                // Names from symptom.json, tongjing.json and pregnancy.json are joined with a
                // comma after each, so names A and B give "A,B,". The baby list is not included,
                // so containsSymptomName never matches a name that appears only there.
                String sympNameStr = "";
                for (SympDescModel symptomModel : symptoms) {
                    sympNameStr += symptomModel.name + ",";
                }
                for (SympDescModel tongjing : tongjingDescs) {
                    sympNameStr += tongjing.name + ",";
                }
                for (SympDescModel pregnancy : pregnancyDescs) {
                    sympNameStr += pregnancy.name + ",";
                }

                return sympNameStr;
            }

            @Override
            public void onFinish(Object object) {
                // Runs after onExcute and receives its return value. symptomNames is set only
                // here, so name checks made before this point see no loaded names.
                symptomNames = (String) object;
            }
        });
    }

    // ==================== 查找 ====================

    /**
     * 根据症状 flag + mType 查找对应描述。
     *
     * @param symptom 症状实体
     * @return 匹配的描述对象，或 null
     */
    public SympDescModel findSympDesc(SymptomAnalysisModel symptom) {
        SympDescModel descModel = null;
        // An mType outside a list's range throws IndexOutOfBoundsException, and a null symptom
        // throws NullPointerException. Both are caught below, so the caller just gets null.
        try {
            boolean isSimpleModel = CalendarController.getInstance().getModeManager().isSimpleMode();
            // With flag 0 in simple mode, mType indexes pregnancyDescs. Otherwise mType is first
            // looked up as an id in symptoms; if no id matches and mType is in range, it indexes
            // pregnancyDescs. Flags other than 0, 1 and 4 return null.
            if (symptom.flag == 0) {
                if (isSimpleModel) {
                    descModel = pregnancyDescs.get(symptom.mType);
                } else {
                    // 先按 id 在症状列表中查找，找不到再按下标取怀孕症状
                    descModel = findSympDescById(symptom.mType, symptoms);
                    if (descModel == null
                            && (symptom.mType >= 0
                                    && symptom.mType < pregnancyDescs.size())) {
                        descModel = pregnancyDescs.get(symptom.mType);
                    }
                }
            } else if (symptom.flag == 1) {
                // 痛经
                descModel = tongjingDescs.get(symptom.mType);
            } else if (symptom.flag == 4) {
                // 宝宝症状
                descModel = babaSymptomDescs.get(symptom.mType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return descModel;
    }

    /**
     * 在症状描述列表中按 id 查找匹配元素。
     *
     * @param id    目标 id
     * @param types 待搜索列表
     * @return 匹配的描述对象，或 null
     */
    private SympDescModel findSympDescById(int id, List<SympDescModel> types) {
        // Returns the first entry whose id matches, skipping null entries; a null or empty list
        // yields null.
        if (types != null && types.size() > 0) {
            for (SympDescModel type : types) {
                if (type != null && type.id == id) {
                    return type;
                }
            }
        }
        return null;
    }

    // ==================== 内部工具 ====================

    /**
     * 泛型 JSON 数组解析工具：将 JSON 字符串解析为类型化对象的 ArrayList。
     *
     * @param jsonStr JSON 字符串
     * @param cls     目标类型 Class
     * @return 解析后的列表，异常时返回已解析的部分
     */
    public static <T> ArrayList<T> parseJsonList(String jsonStr, Class<T> cls) {
        ArrayList<T> arrList = new ArrayList<T>();
        try {
            // Parsing happens in two steps: first to a list of JsonObject, then each object to
            // cls. An element that fails to convert stops the loop but keeps the elements before
            // it; if the third of five fails, the result holds two.
            Gson gson = new Gson();
            ArrayList<JsonObject> arr = gson.fromJson(jsonStr, new TypeToken<List<JsonObject>>() {
            }.getType());
            // A null input string makes fromJson return null, so this loop throws and the method
            // returns an empty list.
            for (JsonObject jsonObject : arr) {
                T t = new Gson().fromJson(jsonObject, cls);
                arrList.add(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrList;
    }

    /**
     * 检查症状名称是否包含在已加载的症状名称中。
     *
     * @param symptomName 待检查的症状名称
     * @return true 如果包含
     */
    public boolean containsSymptomName(String symptomName) {
        // String.split drops trailing empty strings, so the final comma adds no extra entry.
        // Matching is on whole names: "A,B," gives A and B, and "AB" matches neither.
        return Arrays.asList(symptomNames.split(",")).contains(symptomName);
    }
}
