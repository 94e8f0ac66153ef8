/*
 * On the first start call of an instance, posts one record to StatisticsDispatcher at
 * /step_collect. step and way are fixed at 0, with a flag telling whether the device advertises
 * step sensors.
 */
package com.velnenex.framework.step;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velnenex.framework.statistics.StatisticsDispatcher;

import java.util.HashMap;

/**
 * 步数采集
 */
public class StepController {
    private static final String TAG = "StepController";
    private boolean started = false;
    private Context context;
    public static StepController instance;

    public static synchronized StepController getInstance() {
        if (instance == null){
            instance = new StepController();
        }
        return instance;
    }

    public void start(Context context) {
        // Later calls are ignored, so the context from the first call is the one kept and used.
        if (!started) {
            started = true;
            this.context = context;
            reportStep();
        }
    }

    private void reportStep() {
        try {
            HashMap params = new HashMap();
            params.put("step", 0);
            params.put("way", 0);
            // Uses the stored context, which start sets just before calling reportStep.
            params.put("stepsensor",hasStepSensor(context));
            StatisticsDispatcher.getInstance(context).post("/step_collect", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasStepSensor(Context mContext){
        boolean hasStepSensor = false;
        if(mContext != null){
            try {
                int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                PackageManager packageManager = mContext.getPackageManager();
                // Needs API 19 (KITKAT) or higher and both the counter and detector features. A
                // null context, an older API or any exception gives false.
                if(currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT){
                    // Check for the step counter and step detector sensors
                    if (packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER) &&
                            packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR)) {
                        hasStepSensor = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasStepSensor;
    }
}
