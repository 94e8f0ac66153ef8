/*
 * Declares the app's server endpoints and help pages as shared static ApiPath instances. Each one
 * pairs a host key, a path relative to that host and an integer type, and the type is passed
 * unchanged to BaseApiPath. Every static field below runs the constructor while the class
 * initializes. The first of those runs registers HOST_KEY in HostConfig.hostMap, choosing the
 * entry by ConfigManager's test-environment flag. Several resources appear more than once with the
 * same path and a different type, so a caller picks the entry by the type it needs.
 */
package com.velnenex.calendar.api;

import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.config.ConfigManager;
import com.velnenex.framework.http.api.BaseApiPath;
import com.velnenex.framework.http.api.HostConfig;

/**
 * 接口路径定义
 *
 */
public class ApiPath extends BaseApiPath {

    /**
     * Key under which the constructor registers a host in HostConfig.hostMap; tipsClientById is
     * the only path built with it.
     */
    public static final String HOST_KEY="HOST_KEY_PREGNANY_SERVER";
    /**
     * 接口路径
     *
     * @param path 相对域名的路径
     * @type 类型
     */
    public ApiPath(String host_key,String path, int type) {
        // The superclass is set up first; the host registration that follows does not depend on
        // this instance's own key or path.
        super(host_key,path, type);
        // Registration happens once: after the first construction puts HOST_KEY, every later
        // construction finds the key and skips the environment lookup.
        if (!HostConfig.hostMap.containsKey(HOST_KEY)){
            // The test-environment flag is read through the application context held by
            // AppContextHolder, at the moment the first ApiPath is built.
            if (ConfigManager.getInstance(AppContextHolder.getContext()).isTestEnv()){
                HostConfig.hostMap.put(HOST_KEY,"");
            }else {
                HostConfig.hostMap.put(HOST_KEY,"");
            }
        }

    }

    /**
     * As the first static field, this construction is the one that registers HOST_KEY when the map
     * does not yet hold it.
     */
    public static ApiPath habitRanking = new ApiPath(
            "", "/get_habit_ranking", 0);

    /**
     * 根据体温预测经期
     **/
    public static ApiPath diaryPredictByTemp = new ApiPath(
            "", "/v2/diary_predict_bytemp", 0);

    public static ApiPath healthSuggestion = new ApiPath(
            "", "/get_health_suggestion", 1);

    public static ApiPath me = new ApiPath("", "/me", 0);
    /**
     * Same path as me, but with type 2 instead of 0, so the two are separate entries for one
     * resource.
     */
    public static ApiPath meSettings = new ApiPath("", "/me", 2);
    public static ApiPath deleteDiary = new ApiPath("", "/delete_diary", 1);

    /**
     * 获取数据分析结果
     */
    public static ApiPath analysisRank = new ApiPath("", "/analysis_rank", 0);

    public static ApiPath menstrualSymptomReason = new ApiPath("", "/menstrual_symptom_reason", 0);

    /**
     * 宝宝排泄物
     */
    public static ApiPath babyShitList = new ApiPath("", "/v2/baby_shit", 1);

    /**
     * babyShit, babyShitList and babyShitDetail share one path and differ only in type (0, 1 and
     * 3). The baby growth, suckle and pregnant photo groups below follow the same pattern.
     */
    public static ApiPath babyShit = new ApiPath("", "/v2/baby_shit", 0);
    public static ApiPath babyShitDetail = new ApiPath("", "/v2/baby_shit", 3);
    public static ApiPath smellyMore = new ApiPath("", "/help/more/smelly-more.html", 0);

    /**
     * 宝宝身长体重发育
     */
    public static ApiPath babyGrowthList = new ApiPath("", "/v2/baby_growth", 1);
    public static ApiPath babyGrowthDetail = new ApiPath("", "/v2/baby_growth", 3);

    public static ApiPath babyGrowth = new ApiPath("", "/v2/baby_growth", 0);

    public static ApiPath growMore = new ApiPath("", "/help/more/grow-more.html", 0);

    public static ApiPath babyMilestone = new ApiPath(
            "", "/v2/baby_milestone", 0);
    public static ApiPath babyMilestoneList = new ApiPath(
            "", "/v2/baby_milestone", 1);
    public static ApiPath pregnantPhoto = new ApiPath(
            "", "/v2/pregnant_photo", 0);
    public static ApiPath pregnantPhotoList = new ApiPath(
            "", "/v2/pregnant_photo", 1);

    public static ApiPath pregnantPhotoDetail = new ApiPath(
            "", "/v2/pregnant_photo", 3);

    public static ApiPath pregnantPhotoShare = new ApiPath(
            "", "/v2/pregnant_photo_share", 0);

    /**
     * 知识学院首页
     */
    public static ApiPath gestationKnowledgeHome = new ApiPath(
            "", "/gestation_knowledge_home", 0);

    public static ApiPath diaryLunarCalendar = new ApiPath(
            "", "/diary_lunar_calendar", 0);

    public static ApiPath babySuckle = new ApiPath("", "/v2/baby_suckle", 0);
    public static ApiPath babySuckleList = new ApiPath("", "/v2/baby_suckle", 1);
    public static ApiPath babySuckleDetail = new ApiPath("", "/v2/baby_suckle", 3);

    /**
     * Unlike smellyMore and growMore in the same help folder, these two are built with type 2.
     */
    public static ApiPath feedMore = new ApiPath("", "/help/more/feed-more.html", 2);
    public static ApiPath feedSuggest = new ApiPath("", "/help/more/feed-suggest.html", 2);

    public static ApiPath diaryArithmetic = new ApiPath("", "/diary_arithmetic", 0);
    /**
     * Shares the path of diaryArithmetic but is built with type 2 instead of 0.
     */
    public static ApiPath diaryArithmeticDetail = new ApiPath("", "/diary_arithmetic", 2);

    /**
     * From here on the static help and analysis pages mostly use type 2; bodyBaidai and loveMore
     * are exceptions with type 0.
     */
    public static ApiPath shizhiExplanation = new ApiPath("", "/shizhishuoming.html", 2);
    public static ApiPath mingciExplanation = new ApiPath("", "/mingcijieshi.html", 2);
    public static ApiPath mingciYunExplanation = new ApiPath("", "/mingcijieshi_yun.html", 2);
    public static ApiPath baidaiExplanation = new ApiPath("", "/baidaishuoming.html", 2);
    public static ApiPath menstrualAnalysis = new ApiPath(
            "", "/YByuejingfenxi.html", 2);
    public static ApiPath temperatureAnalysis = new ApiPath(
            "", "/YBtiwenfenxi.html", 2);
    public static ApiPath bodyWeightScience = new ApiPath("", "/help/science-dictionary/pages/body-tizhong.html", 2);
    public static ApiPath lifestyleScience = new ApiPath("", "/science-dictionary/lifestyle.html", 2);
    public static ApiPath intimacyAnalysis = new ApiPath("", "/YBaiaifenxi.html", 2);

    public static ApiPath pregnancyTemperatureAnalysis = new ApiPath("", "/YQtiwenfenxi.html", 2);
    public static ApiPath pregnancyWeightAnalysis = new ApiPath("", "/YQtizhongfenxi.html", 2);
    public static ApiPath pregnancyIntimacyAnalysis = new ApiPath("", "/YQaiaifenxi.html", 2);

    public static ApiPath loveMore = new ApiPath("", "/more/love-more.html", 0);

    public static ApiPath moon = new ApiPath("", "/help/moon.html", 2);
    public static ApiPath moonEnd = new ApiPath("", "/help/moon_end.html", 2);
    public static ApiPath jingqiTongfang = new ApiPath("", "/help/jingqitongfang.html", 2);
    public static ApiPath contraceptionGuide = new ApiPath("", "/help/biyunyao.html", 2);

    public static ApiPath scorePage = new ApiPath("", "/fenxi/scorepage.html", 2);
    public static ApiPath mbvNormal = new ApiPath("", "/fenxi/mbv-normal.html", 2);
    public static ApiPath mbv = new ApiPath("", "/fenxi/mbv.html", 2);
    public static ApiPath dysmenorrhea = new ApiPath("", "/fenxi/dysmenorrhea.html", 2);

    public static ApiPath diaryPanel = new ApiPath("", "/v2/diary_panel", 0);

    public static ApiPath pregnantReport = new ApiPath("", "/pregnant/report", 0);


    public static ApiPath calendarPlr = new ApiPath("", "/help/science-dictionary/pages/calendar-plr.html", 2);
    public static ApiPath bodyBaidai = new ApiPath("", "/help/science-dictionary/pages/body-baidai.html", 0);

    public static ApiPath activityLove = new ApiPath("", "/help/science-dictionary/pages/activity-love.html", 2);
    public static ApiPath calendarYuejing = new ApiPath("", "/help/science-dictionary/pages/calendar-yuejing.html", 2);
    public static ApiPath physiologyLpq = new ApiPath("", "/help/science-dictionary/pages/physiology-lpq.html", 2);
    public static ApiPath physiologyHtq = new ApiPath("", "/help/science-dictionary/pages/physiology-htq.html", 2);
    public static ApiPath symptomYjfx = new ApiPath("", "/help/science-dictionary/pages/symptom-yjfx.html", 2);
    public static ApiPath bodyTiwen = new ApiPath("", "/help/science-dictionary/pages/body-tiwen.html", 2);


    //fenxi
    public static ApiPath analysisIndex = new ApiPath("", "/fenxi/index.html?rid=", 2);


    public static ApiPath lifestyle = new ApiPath("", "/help/science-dictionary/lifestyle.html", 2);
    public static ApiPath dictionary = new ApiPath("", "/help/science-dictionary/dictionary.html", 2);
    public static ApiPath bodySymptom = new ApiPath("", "/help/science-dictionary/pages/body-zhengzhuang.html", 2);


    public static ApiPath tipsClient= new ApiPath("", "/tips_client", 0);
    /**
     * The only entry constructed with HOST_KEY; its path already includes a query string with
     * fixed values.
     */
    public static ApiPath tipsClientById= new ApiPath(HOST_KEY, "/01/tips/client?tips_id=4539&keys=YOUR_TIPS_KEY", 0);

    /** 增量上传日记数据 */
    public static ApiPath diaryIncrPost= new ApiPath("", "/v2/diary_incr_post", 1);

    public static ApiPath myYqTools = new ApiPath("", "/v2/my_yq_tools", 0);
}
