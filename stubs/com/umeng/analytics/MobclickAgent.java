// Stand-in for the outside analytics library, which is served in the same aar as the set-up
// library that UMConfigure stands in for, and kept out for the same reason: records the scenario
// type; it sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum EScenarioType {
        E_DUM_NORMAL
    }

    private static EScenarioType scenarioType;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }
}
