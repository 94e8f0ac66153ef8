// Stand-in for the outside analytics library (its served jar needs the unserved set-up library):
// records the scenario type; it sends nothing.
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
