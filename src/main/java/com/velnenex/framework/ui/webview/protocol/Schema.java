/*
 * Holds process-wide lists of scheme prefixes: APP_IN_SCHEME for this app and APP_OUT_SCHEME for
 * sibling apps, matched with startsWith by OldWebViewProtocol. Both lists are empty until init
 * fills them once, according to AppFlavorChecker.
 */
package com.velnenex.framework.ui.webview.protocol;

import android.annotation.TargetApi;
import android.content.Context;

import com.velnenex.framework.common.AppFlavorChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Schema {
	private static final String TAG = "Schema";
	public static final String APP_SCHEME = "MY";
	public static List<String> APP_IN_SCHEME = new ArrayList<>();
	public static List<String> APP_OUT_SCHEME = new ArrayList<>();
	public static final String PARAMS_KEY = "params";
	public static final String OTHER_KEY = "info";

	public static String ENCODING = "UTF-8";
    protected Map<String,String> actionsMap;
	protected Context context;
	/**
	 * Set before any list is filled, so later init calls add nothing even if the first one threw.
	 */
	private static boolean isInit = false;

	/**
	 * 按当前应用类型登记本应用与其他应用的Scheme，只执行一次
	 */
	public static void init(){
		if(!isInit) {
			isInit = true;
			if (AppFlavorChecker.isLgApp()) {
				APP_IN_SCHEME.add("mc.lg");
				APP_OUT_SCHEME.add("mc.yunqi");
				APP_OUT_SCHEME.add("mc.yzj");
				APP_OUT_SCHEME.add("mc.yuer");
			}
			// The flavor checks are independent, so several true ones would append all of their
			// entries.
			if (AppFlavorChecker.isYunqiApp() || AppFlavorChecker.isYunqiAltApp()) {
				APP_IN_SCHEME.add("mc.yunqi");
				APP_OUT_SCHEME.add("mc.lg");
				APP_OUT_SCHEME.add("mc.yzj");
				APP_OUT_SCHEME.add("mc.yuer");
			}
			if (AppFlavorChecker.isYuerApp()) {
				APP_IN_SCHEME.add("mc.yuer");
				APP_OUT_SCHEME.add("mc.lg");
				APP_OUT_SCHEME.add("mc.yzj");
				APP_OUT_SCHEME.add("mc.yunqi");
			}
			if (AppFlavorChecker.isYzjApp()) {
				APP_IN_SCHEME.add("mc.yzj");
				APP_OUT_SCHEME.add("mc.lg");
				APP_OUT_SCHEME.add("mc.yuer");
				APP_OUT_SCHEME.add("mc.yunqi");
			}

			// Every flavor branch adds to both lists, so they are empty only when no flavor
			// matched; they then get the same entries as the lg flavor.
			if(APP_IN_SCHEME.size()==0||APP_OUT_SCHEME.size()==0) {
				APP_IN_SCHEME.add("mc.lg");
				APP_OUT_SCHEME.add("mc.yunqi");
				APP_OUT_SCHEME.add("mc.yzj");
				APP_OUT_SCHEME.add("mc.yuer");
			}
		}
	}

    @TargetApi(8)
	public Map<String, String> getActionsMap() {
		return actionsMap;
	}

}
