/*
 * Application entry point that, in the main process, wires up the app's shared services in a fixed
 * order during onCreate and then records login state and the virtual token from CommonManager.
 * Channel codes derived from the version name are computed before analytics starts, because debug
 * builds report the locally built channel. HTTP setup stores a login intent and header
 * interceptors, and moves token migration and login initialisation to a background task. Lifecycle
 * callbacks trigger the controller's delayed init and forward resume and pause of watched
 * activities, while EventBus events refresh image upload setup and the cached token.
 */
package com.velnenex.menstrualcycle.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.meiyou.sdk.common.image.ImageLoader;
import com.velnenex.account.login.LoginManager;
import com.velnenex.account.prefs.AccountConfig;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.app.common.door.DoorSwitch;
import com.velnenex.app.common.event.ImageUploadEvent;
import com.velnenex.app.common.event.VirtualTokenEvent;
import com.velnenex.app.common.image.CommonImageProcessor;
import com.velnenex.app.common.manager.CommonConfig;
import com.velnenex.app.common.manager.CommonManager;
import com.velnenex.app.common.util.ActivityLauncher;
import com.velnenex.app.common.util.EnvConfig;
import com.velnenex.dilutions.UiInterpreterLoader;
import com.velnenex.framework.config.ConfigManager;
import com.velnenex.framework.config.StartupConfig;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.http.HttpConfig;
import com.velnenex.framework.http.ToLoginAction;
import com.velnenex.framework.http.UserAgentInterceptor;
import com.velnenex.framework.image.ImagePipeline;
import com.velnenex.framework.resource.ResourceLoader;
import com.velnenex.framework.storage.StorageManager;
import com.velnenex.framework.ui.base.LgApplication;
import com.velnenex.framework.ui.protocol.ProtocolUIManager;
import com.velnenex.framework.util.AppInfoUtil;
import com.velnenex.framework.util.ChannelUtil;
import com.velnenex.framework.watcher.ActivityWatcher;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.task.TaskManager;
import com.velnenex.sdk.common.watcher.WatcherManager;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.sdk.wrapper.core.WrapperManager;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.ut.device.UTDevice;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class McApplication extends LgApplication {


    private final static String TAG = "McApplication";

    /**
     * 全局
     */
    public static Application mContext;
    // 是否已经登陆
    public static boolean isLogin = false;

    /**
     * Set at the end of onCreate and refreshed on each VirtualTokenEvent; stays null in secondary
     * processes, where onCreate returns before reading it.
     */
    private String virtualToken; // 登录后获取到得虚拟token

    /** 渠道号 */
    private String channelCode;

    @Override
    protected void initStartupConfig() {
        // Four startup flags; only index 3 depends on quickStart(), being false on a quick start
        // and true otherwise.
        startupConfig = new StartupConfig(4);
        startupConfig.set(0, false);
        startupConfig.set(1, true);
        startupConfig.set(2, false);
        if (quickStart()) {
            startupConfig.set(3, false);
        } else {
            startupConfig.set(3, true);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Logger.d(TAG, "onCreate");
            // Assigned before the early return so getContext() is non-null even in secondary
            // processes.
            mContext = getApplication();
            // Android names secondary processes "package:suffix", so such processes and quick
            // starts skip all setup below; the return also skips the login-state reads after the
            // try block.
            if (quickStart() || getCurProcessName(mContext).contains(":")) {
                return;
            }
            // Registration lets EventBus deliver to the onEventMainThread handlers at the bottom
            // of this class.
            EventBus.getDefault().register(this);
            ServiceRegistry.register();
            // CommonManager needs the context before the user id and virtual token are read after
            // the try block.
            CommonManager.getInstance().setContext(mContext);
            initUtdidInjection(mContext); //注入utdid
            /**初始化Framework*/
            initFramework(mContext);
            // Must run before initUmeng, which reads channelCode in debug builds.
            initChannelKey(mContext);
            initSecondaryKey(mContext);
            initUmeng();

            initActivityCallbacks();

            //初始化Tinker Report
            handleTinkerReport();

            McApplicationController.getInstance().init();

            initPlaceholder();
            /**ProtocolUIManager 初始化加载*/
            ProtocolUIManager.getInstance();
            initUiInterpreter();
            StorageManager.init(getApplicationContext());

            WrapperManager.init(getApplicationContext());
            initImageLoader(mContext);
            initHttp();
        } catch (Exception e) {
            // An exception stops the remaining setup steps, but onCreate still goes on to read
            // login state.
            e.printStackTrace();
        }

        // A positive user id counts as logged in; zero or negative leaves isLogin false.
        if(CommonManager.getInstance().getUserId(getApplication())>0){
            isLogin = true;
        }else{
            isLogin = false;
        }
        virtualToken = CommonManager.getInstance().getUserVirtualToken(getApplication());
    }

    private void initHttp() {
        HttpClient.init(mContext, true, "UTF-8");


        NicknameController.getInstance().init(mContext);


        // Runs on the TaskManager queue named "opt", off the startup path; migration runs first so
        // LoginManager starts with the migrated token.
        TaskManager.getInstance().post("opt", new Runnable() {
            @Override
            public void run() {
                migrateToken();
                LoginManager.getInstance().init(McApplication.getContext());
            }
        });

        Intent intent = ActivityLauncher.buildIntent(mContext, LoginActivity.class);

        HttpConfig.getActionMap().put(ToLoginAction.class, intent);

        initHttpHeaders();
    }

    /**
     * 初始化http请求header
     */
    private void initHttpHeaders() {

        // Interceptors are added in this order: HttpConfig first, then the user-agent interceptor.
        HttpClient.addInterceptor(new HttpConfig(AppContextHolder.getAppContext()));

        // The "append_user_agent" switch defaults to true when it has no value.
        boolean appendUserAgent = DoorSwitch.getBoolean(AppContextHolder.getAppContext(), "append_user_agent", true);

        HttpClient.addInterceptor(new UserAgentInterceptor(AppContextHolder.getAppContext(), appendUserAgent));

    }


    /**
     * 迁移token
     */
    private void migrateToken() {
        try {
            // The flag is set before the copy, so this runs at most once while the prefs persist,
            // even if the copy throws; a missing "token_temp" copies an empty string.
            if (!UserPrefs.getInstance(mContext).hasWalkBingPhone()) {
                UserPrefs.getInstance(mContext).setWalkBingPhone(true);
                String token = UserPrefs.getInstance(mContext).getString("token_temp", "");
                AccountConfig.getInstance(mContext).setUserIdToken(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    private void initImageLoader(Context context) {
        try {
            // Each stage is timed separately and logged with its duration in milliseconds.
            long time = System.currentTimeMillis();

            ImageLoader.initialize(context, false);
            Logger.log(TAG, "==> ImageLoader.initialize  耗时：" + (System.currentTimeMillis() - time));

            time = System.currentTimeMillis();

            CommonConfig config = CommonManager.getInstance();

            // The picture quality is read once at startup and is not refreshed here.
            ImagePipeline.getInstance().init(CommonImageProcessor.builder().setContext(context).setQuality(config.getPictureQuality(context)).build());

            Logger.log(TAG, "==> ImageLoader.setInterceptor  耗时：" + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUiInterpreter() {
        List<String> path = new ArrayList<String>();
        path.add("uiInterpreter.conf");
        UiInterpreterLoader.load(this.getApplicationContext(), path);
    }

    private void initUtdidInjection(final Context context) {
        // Every JSON object passed through ChannelUtil gets a "utdid" field; null passes through
        // unchanged, and if the lookup throws, the object is returned without the field.
        ChannelUtil.setJsonTransformer(new ChannelUtil.JsonTransformer() {
            @Override
            public JSONObject transform(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        jsonObject.put("utdid", UTDevice.getUtdid(context));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jsonObject;
            }
        });
    }

    @Override
    protected List<String> getModuleNames() {
        List<String> path = new ArrayList<String>();
        path.add("Community");
        path.add("Video");
        path.add("Apm");
        return path;
    }



    private void initPlaceholder() {



    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }

    private void initFramework(Context context) {
        ResourceLoader.getInstance().init(context);
    }


    private void initUmeng() {
        try {
            String channel;
            // Debug builds use the channel from initChannelKey, which is null if that method
            // failed; release builds read it from ChannelUtil. SDK logging is on only in debug.
            if (ConfigManager.getInstance(mContext).isDebug()) {
                channel = channelCode;
            } else {
                channel = ChannelUtil.getChannel(mContext.getApplicationContext());
            }
            UMConfigure.setLogEnabled(ConfigManager.getInstance(mContext).isDebug());
            UMConfigure.init(mContext, AppKeys.UMENG_APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_DUM_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置渠道号
     */
    private void initChannelKey(Context context){
        try {
            String versionCode = AppInfoUtil.getVersionName(context);

            // Short names such as "1.2" (length 3) become "1.2.0", which joins to "120" and gives
            // channel "0130120111100000"; "1.2.3" joins to "123". "1.10" (length 4) is not padded
            // and gives "110". A null version name throws here, leaving channelCode null.
            if (versionCode.length() <= 3) {
                versionCode = versionCode + ".0";
            }
            String[] versionCodes = versionCode.split("\\.");
            StringBuilder builder = new StringBuilder();
            if (versionCodes != null) {
                for (String code : versionCodes) {
                    builder.append(code);
                }
            }

            channelCode = "0130" +builder.toString()+ "111100000" ;
            ChannelUtil.setDefaultChannel(channelCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     *  设置二级渠道号
     */
    private void initSecondaryKey(Context context){
        try {
            // Uses the same version digits as initChannelKey with prefix "1730", so "1.2" gives
            // "1730120111100000".
            String versionCode = AppInfoUtil.getVersionName(context);

            if (versionCode.length() <= 3) {
                versionCode = versionCode + ".0";
            }
            String[] versionCodes = versionCode.split("\\.");
            StringBuilder builder = new StringBuilder();
            if (versionCodes != null) {
                for (String code : versionCodes) {
                    builder.append(code);
                }
            }

            String SecondaryChannel = "1730"+builder.toString() + "111100000" ;
            ChannelUtil.setCustomParam(SecondaryChannel);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 这个方法是Android手机内存不足时，系统通过一个回调通知应用程序的函数;
     * 这个函数重写后一般都要check当前是否内存不足，
     * 回收一些不必要的资源，或者把用户的数据写入硬盘，
     * 以提高系统性能，防止系统kill掉本地应用。
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {

            // The image memory cache is dropped first so the GC request that follows can reclaim
            // it.
            ImageLoader.getInstance().clearMemoryCache();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否是正式环境
     */
    @Override
    public boolean isProduct() {
        return EnvConfig.PRODUCT;
    }

    /**
     * 初始化activity回调
     */
    private void initActivityCallbacks() {
        // registerActivityLifecycleCallbacks exists only from API 14, so older devices get no
        // callbacks.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }

        // activity回调
        getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                String className = activity.getClass().getSimpleName();
                // Fires on each creation of any activity whose simple name does not contain
                // "MainActivity", not only the first; the substring test also excludes any class
                // with that text anywhere in its name.
                if (!className.contains("MainActivity")) {
                    McApplicationController.getInstance().delayInit();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                String className = activity.getClass().getSimpleName();
                // Only activities watched by ActivityWatcher are forced to portrait and forwarded;
                // the WeakReference keeps watchers from holding the activity alive.
                if (ActivityWatcher.getInstance().isWatched(className)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制竖屏
                    WatcherManager.getInstance().onFired("onResume", new WeakReference<>(activity));
                    WatcherManager.getInstance().onFired("onWindowFocusChanged", new WeakReference<>(activity), true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                String className = activity.getClass().getSimpleName();
                if (ActivityWatcher.getInstance().isWatched(className)) {
                    // Pause mirrors resume in reverse order: the focus-lost event fires before
                    // onStop.
                    WatcherManager.getInstance().onFired("onWindowFocusChanged", new WeakReference<>(activity), false);
                    WatcherManager.getInstance().onFired("onStop", new WeakReference<>(activity));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, choosing the handler by its
     * event parameter type.
     */
    public void onEventMainThread(ImageUploadEvent event) {
        McApplicationController.getInstance().initImageUpload();
    }

    public void onEventMainThread(VirtualTokenEvent event) {
        // Re-reads the stored token so the cached copy follows any change.
        virtualToken = CommonManager.getInstance().getUserVirtualToken(getApplication());
    }
}
