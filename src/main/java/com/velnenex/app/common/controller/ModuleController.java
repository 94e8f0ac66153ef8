/*
 * Singleton that starts the app-wide statistics pipeline and keeps its settings in step with
 * online switches. start() first builds a GaConfig from IDoor switch values and hands it to
 * GaManager. It then initialises the framework and BatchManager, and finally registers on the
 * default EventBus so that each later DoorEvent rebuilds the config. restartBatch() releases
 * BatchManager and restarts it with the same application context.
 */
package com.velnenex.app.common.controller;

import android.content.Context;
import android.text.TextUtils;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.meiyou.sdk.core.LogUtils;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.event.DoorEvent;
import com.velnenex.framework.init.FrameworkInitializer;
import com.velnenex.framework.statistics.GaConfig;
import com.velnenex.framework.statistics.GaManager;
import com.velnenex.framework.statistics.batch.manager.BatchManager;
import com.velnenex.framework.summer.IDoor;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 模块功能控制类，可在此类中触发一些统计等操作
 */
public class ModuleController {
    private static final String TAG = "ModuleController";

    /**
     * Application context taken once from AppContextHolder when the singleton is created; start()
     * and restartBatch() pass it on.
     */
    private Context context;

    private static ModuleController instance;

    public static ModuleController getInstance() {
        if (instance == null) {
            instance = new ModuleController();
        }
        return instance;
    }

    private ModuleController() {
        context = AppContextHolder.getContext();
    }

    public void start() {
        updateGaConfig();
        FrameworkInitializer.getInstance().init(context);
        BatchManager.getInstance().init(context);
        // Without this registration onEventMainThread never receives DoorEvent; it runs last,
        // after the first config is already applied.
        EventBus.getDefault().register(this);
    }

    private void updateGaConfig() {
        // Any exception in this block, such as from a missing GABatch value, skips setConfig, so
        // GaManager keeps whatever config it already had.
        try {
            Context context = AppContextHolder.getContext();
            GaConfig gaConfig = new GaConfig();
            IDoor door = ProtocolInterpreter.getDefault().create(IDoor.class);
            gaConfig.batchEnabled = door.getStatus(context, "GABatch", true);//是否开启批量接口
            gaConfig.tcpEnabled = door.getStatus(context, "GATCP", false);//是否开启TCP api
            gaConfig.cancelCollect = door.getStatus(context, "DICancelCollect", false);//本地批量是否取消统计
            JSONObject gaJsonObj = door.getValue(context, "GABatch");
            String realtime = gaJsonObj.optString("realtime");
            String repeat_time = gaJsonObj.optString("repeat_time");
            // repeat_time is read in seconds and stored in milliseconds, e.g. "30" becomes 30000.
            // A non-numeric value is only logged, which leaves repeatTime unchanged while the rest
            // of the update goes on.
            if (!TextUtils.isEmpty(repeat_time)) {
                try {
                    gaConfig.repeatTime = Long.parseLong(repeat_time);
                    gaConfig.repeatTime = gaConfig.repeatTime * 1000;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            String[] realtimeArray = realtime.split(",");
            for (String event : realtimeArray) {
                GaConfig.addRealtimeEvent(event);
            }
            GaManager.getInstance(context).setConfig(gaConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在线配置变化事件，重新设置GA配置
     */
    public void onEventMainThread(DoorEvent event) {
        LogUtils.log(TAG, "收到DoorEvent，更新initGaConfig");
        updateGaConfig();
    }

    /**
     * batch切换进程时重新初始化
     */
    public void restartBatch() {
        BatchManager.getInstance().release();
        BatchManager.getInstance().restart(context);
    }
}
