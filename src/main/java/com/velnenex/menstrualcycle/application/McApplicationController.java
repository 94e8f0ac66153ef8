/*
 * A singleton starts the app's services in two one-shot phases and reacts to calendar and login
 * events. init() registers the instance on EventBus, then configures HTTP, share keys, the Dagger
 * graph, the calendar module, notifications, broadcast receivers, avatars, behavior statistics and
 * crash reporting. delayInit() later sets logging, calendar router hooks, the status bar and image
 * upload. welcomeInit() fetches door configuration through McApplicationManager and loads the
 * user's data. The object graph built in initDagger is shared state: initCalendarModule passes it
 * on and inject() uses it, so both depend on initDagger having run first.
 */
package com.velnenex.menstrualcycle.application;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.app.common.http.CommonHttpClient;
import com.velnenex.calendar.controller.AllRecordController;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.model.AllRecordModel;
import com.velnenex.calendar.sync.CalendarSyncManager;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.config.ConfigManager;
import com.velnenex.framework.http.HttpProtocol;
import com.velnenex.framework.http.ParamRequest;
import com.velnenex.framework.imageuploader.ImageUploader;
import com.velnenex.framework.imageuploader.ImageUploaderConfig;
import com.velnenex.framework.notification.NotificationChannels;
import com.velnenex.framework.notification.NotificationConfig;
import com.velnenex.framework.share.ShareType;
import com.velnenex.framework.share.SocialConfig;
import com.velnenex.framework.share.SocialService;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.ui.base.LgController;
import com.velnenex.framework.ui.common.HttpUiHelper;
import com.velnenex.framework.ui.statusbar.StatusBarConfig;
import com.velnenex.framework.ui.statusbar.StatusBarController;
import com.velnenex.menstrualcycle.R;
import com.velnenex.menstrualcycle.data.InviteEvaluateCache;
import com.velnenex.menstrualcycle.data.UserInfoCache;
import com.velnenex.menstrualcycle.event.CalendarEvent;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;
import com.velnenex.menstrualcycle.protocol.DoorProtocolImpl;
import com.velnenex.menstrualcycle.receiver.NetworkChangeReceiver;
import com.velnenex.menstrualcycle.receiver.ReminderReceiver;
import com.velnenex.menstrualcycle.ui.HomeActivity;
import com.velnenex.menstrualcycle.ui.identity.IdentitySettingActivity;
import com.velnenex.menstrualcycle.ui.reminder.ReminderAlarmManager;
import com.velnenex.menstrualcycle.ui.reminder.ReminderItem;
import com.velnenex.menstrualcycle.ui.setting.UserDataController;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.mountain.MountainClient;
import com.velnenex.sdk.core.Logger;
import com.velnenex.ui.activity.user.SynchroNewActivity;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.event.LoginCompleteEvent;
import com.velnenex.ui.activity.user.login.event.LoginEvent;
import com.tencent.bugly.crashreport.CrashReport;

import dagger.ObjectGraph;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance is kept through InstanceHolder. The private constructor captures the application
 * context once, and every setup method works through that mContext.
 */
public class McApplicationController extends LgController {
    private static final String TAG = "McApplicationController";
    private Context mContext;

    /**
     * Built once by initDagger from the modules listed in the module.conf asset. It stays null if
     * building fails.
     */
    private ObjectGraph objectGraph;

    public static McApplicationController getInstance() {
        return InstanceHolder.instance;
    }

    private McApplicationController() {
        mContext = AppContextHolder.getContext();
    }

    /**
     * Performs the door request for requestDoor. It is created together with the instance, so it
     * already exists when welcomeInit runs.
     */
    private McApplicationManager mcApplicationManager = new McApplicationManager();

    /**
     * These flags make init() and delayInit() run their bodies once each; any later call returns
     * at once.
     */
    private boolean isInit = false;
    private boolean isDelayInit = false;

    public void init() {
        Logger.d(TAG, "init");
        if (isInit)
            return;
        // The flag is set before any step runs, so if a later step throws, a further call to
        // init() returns without retrying anything.
        isInit = true;
        // Registration makes EventBus deliver CalendarEvent and LoginEvent to the
        // onEventMainThread methods below, on the main thread.
        EventBus.getDefault().register(this);
        initHttp();
        initKey();
        // initDagger must come before initCalendarModule, which hands the freshly built
        // objectGraph to the calendar app; reversing the two would pass null.
        initDagger();
        initCalendarModule();
        initCalendar();
        initNotifycation();
        registerReceiver();// 注册提醒和网络变化广播
        UserPrefs.getInstance(mContext).initAvatars();
        // 禁止hook method toast
        ProtocolInterpreter.getDefault().enableCheckMethodToast(mContext, false);
        //行为监控
        initBeHavior();
        //bugly
        initBugly();
    }

    private void initBugly() {
        // Any failure here is printed and swallowed, so init() carries on without crash reporting.
        try {
            CrashReport.initCrashReport
                    (mContext, "YOUR_BUGLY_APP_ID", !ConfigManager.getInstance(mContext).isRelease());
            // Concatenating with an empty string turns the numeric user id into the String that
            // setUserId takes.
            CrashReport.setUserId(NicknameController.getInstance().getUserId(mContext)+"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 行为初始化
     */
    public void initBeHavior() {
        try {
            com.velnenex.app.common.behaviorstatistics.BehaviorStatistics.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is not guarded by a flag, so each call issues a fresh door request and a fresh
     * user-data fetch.
     */
    public void welcomeInit() {
        requestDoor();
        UserDataController.getInstance().fetchUserData();
    }
    private void initHttp() {
        com.velnenex.framework.http.config.HttpSettings.setHandler(new com.velnenex.framework.ui.http.DefaultHttpHandler());
        com.velnenex.framework.http.config.HttpSettings.init(AppContextHolder.getContext());
        HttpUiHelper.init();
        HttpClient.setProtocol(new HttpProtocol(mContext, true));
        //初始化Mountain
        initMountain(com.velnenex.app.common.door.DoorHelper.getBoolean(mContext, "DisableHttpDNS", false));
    }

    private void initMountain(boolean disableNew) {
        MountainClient.setHttpDnsEnabled(!disableNew);
        MountainClient.setHandler(new com.velnenex.framework.ui.http.MountainHandler());
    }

    private void initKey() {
        try {

            // Sina takes a key, a secret and a redirect URI, and QQ Zone takes an id and a key.
            // Both WeChat share types reuse one id and secret. A failure part way through leaves
            // the later platforms unset.
            SocialConfig config = SocialService.getInstance().getConfig();
            config.setPlatformConfig(ShareType.SINA, ShareConfig.sinaAppKey, ShareConfig.sinaAppSecret, ShareConfig.sinaRedirectUri);
            config.setPlatformKeys(ShareType.QQ_ZONE, ShareConfig.qqAppId, ShareConfig.qqAppKey);
            config.setPlatformKeys(ShareType.WX_CIRCLES, ShareConfig.wxAppId, ShareConfig.wxAppSecret);
            config.setPlatformKeys(ShareType.WX_FRIENDS, ShareConfig.wxAppId, ShareConfig.wxAppSecret);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void registerReceiver(){
        ReminderReceiver alertReceiver = new ReminderReceiver(mContext);
        IntentFilter intentFilter = new IntentFilter();
        // The actions are numeric reminder codes turned into strings. An alarm intent reaches
        // ReminderReceiver only if its action equals one of these.
        intentFilter.addAction(String.valueOf(1010));
        intentFilter.addAction(String.valueOf(1023));
        intentFilter.addAction(String.valueOf(1016));
        intentFilter.addAction(String.valueOf(1017));
        intentFilter.addAction(String.valueOf(1018));
        // Maximum priority puts this receiver first among ordered-broadcast receivers for these
        // actions.
        intentFilter.setPriority(Integer.MAX_VALUE);
        // RECEIVER_NOT_EXPORTED exists from API 33; with it, only this app's own broadcasts reach
        // the reminder receiver. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(alertReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(alertReceiver, intentFilter);
        }

        NetworkChangeReceiver mNetworkChange = new NetworkChangeReceiver();
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetworkChange, networkIntentFilter);
    }
    /** A settings or mode change (CalendarEvent 136): the calendar is redrawn. */
    public void onEventMainThread(CalendarEvent event) {
        if (event.type == 136) {
            CalendarController.getInstance().notifySettingsChanged();
        }
    }

    private void requestDoor() {
        // The work runs on a network task because fetchDoorConfig returns its HttpResult
        // synchronously, which means it blocks until the request finishes.
        submitNetworkTask("McApplicationController requestDoor", new
                com.velnenex.sdk.wrapper.task.NetworkRunnable() {
                    @Override
                    public void run() {


                        HttpResult result = mcApplicationManager.fetchDoorConfig();
                        // If the request fails, nothing is saved or posted, and the earlier door
                        // data stays in place.
                        if (result.isSuccess()) {
                            // The raw JSON text is saved and DoorEvent is posted before parsing,
                            // so listeners get the new door data even if the parsing below throws.
                            DoorProtocolImpl.save(mContext, result.getResult().toString());
                            EventBus.getDefault().post(new com.velnenex.framework.event.DoorEvent());
                            try {
                                // The result is read as a JSON array of typed items. Only items of
                                // type dym_invite_evaluate feed InviteEvaluateCache; if several
                                // match, the last one's values win.
                                JSONArray jsonData = new JSONArray(result.getResult().toString());
                                int length = jsonData.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = jsonData.getJSONObject(i);
                                    if (item.optString("type").equals("dym_invite_evaluate")) {
                                        // optBoolean returns false when status is missing, so such
                                        // an item sets the cache to disabled.
                                        InviteEvaluateCache.setEnabled(item.optBoolean("status"));
                                        JSONObject data = item.optJSONObject("data");
                                        // Without a data object, only the enabled flag changes,
                                        // and content, button text, redirect and times keep their
                                        // earlier values. A present object overwrites all four,
                                        // using empty strings for missing keys.
                                        if (data != null) {
                                            InviteEvaluateCache.setContent(data.optString("content"));
                                            InviteEvaluateCache.setButtonText(data.optString("button_text"));
                                            InviteEvaluateCache.setRedirect(data.optString("android_redirect"));
                                            InviteEvaluateCache.setTimes(data.optString("times"));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A malformed array is printed and ignored; the saved door data
                                // and the posted event still stand.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    public void delayInit() {
        if (isDelayInit)
            return;
        isDelayInit = true;

        // Logging is on only for non-release builds.
        if (ConfigManager.getInstance(mContext).isRelease()) {
            com.velnenex.sdk.core.Logger.setEnabled(false);
        } else {
            com.velnenex.sdk.core.Logger.setEnabled(true);
        }
        // Each call creates a router stub through ProtocolInterpreter and asks the calendar side
        // to set up one part: panels, the JS manager and the jump-dispatcher listeners.
        ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class).panelManagerlInit();
        ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class).initCalendarJsManager();
        ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class).intCalendarJumpDispatcherRegisterEventListener();
        initStatusBar(AppContextHolder.getContext());
        initImageUpload();
    }


    private void initCalendarModule() {
        // Passes the shared objectGraph to the calendar app; it is null if initDagger failed.
        ProtocolInterpreter.getDefault().create(
                CalendarRouterMainStub.class).
                initCalendarAppByObjectGraph(mContext,objectGraph);
    }

    public void initCalendar() {
        try {
            // Listener setup comes before auto-sync. Because both share one try block, a throw
            // from the listener step skips auto-sync as well.
            ProtocolInterpreter.getDefault().create(
                    CalendarRouterMainStub.class).
                    initCalendarListener();
            ProtocolInterpreter.getDefault().create(
                    CalendarRouterMainStub.class).
                    startAutoSync();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /* 初始化图片上传 */
    public void initImageUpload() {
        try {
            CommonHttpClient commonHttpClient = new CommonHttpClient(mContext);
            // The uploader's requests carry the common parameters that CommonHttpClient builds for
            // this context.
            ParamRequest paramRequest = CommonHttpClient.buildParamRequest(mContext, commonHttpClient.getCommonParams());

            ImageUploaderConfig config = ImageUploaderConfig.newBuilder().setParamRequest(paramRequest).build();
            ImageUploader.getInstance().init(mContext, config);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 初始化状态栏配置
     *
     * @param context
     */
    public void initStatusBar(Context context) {
        try {
            // Any activity whose class name starts with an entry in this list gets no status-bar
            // styling. The only entry comes from the calendar router stub.
            List<String> disabledPrefixs = new ArrayList<String>();
            //拍照页不使用状态栏设置
            disabledPrefixs.add(ProtocolInterpreter.getDefault().create(
                    CalendarRouterMainStub.class).getPregnantTakePhotoActivityClassName());
            //设置状态栏背景色，有皮肤时取皮肤颜色
            int defaultColor = context.getResources().getColor(R.color.white_an);
            if (SkinManager.getInstance().getCurrentSkin() != null)
                defaultColor = SkinManager.getInstance().getColor(R.color.white_an);
            //设置状态栏不染色白名单
            HashMap<String, Boolean> statusBarNotColoredClassNameMap = new HashMap<String, Boolean>();
            // The bottom color is always read through SkinManager. The top color, by contrast,
            // goes through SkinManager only when a skin is current.
            int bottomColor = SkinManager.getInstance().getColor(R.color.black_status_bar);
            // Both the not-colored map and the per-activity color map are passed empty, so no
            // activity is exempted or given its own color.
            TreeMap<String, Integer> activityColorMap = new TreeMap<>();
            StatusBarConfig trueInstack = StatusBarConfig.newBuilder().setEnabled(true).setNotColoredClassNames(statusBarNotColoredClassNameMap).setStatusBarColor(defaultColor).setBottomColor(bottomColor).setDisabledPrefixes(disabledPrefixs).setActivityColors(activityColorMap).build();
            StatusBarController.getInstance().init(trueInstack);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void initNotifycation() {
        // Sound, vibration and light follow the user's notification settings as read at this
        // moment. The channel, the large and small icons and the icon are fixed.
        com.velnenex.framework.notification.NotificationController.getInstance().init(mContext, NotificationConfig.newBuilder().setSoundEnabled(com.velnenex.menstrualcycle.ui.setting.NotificationSettingController.getInstance().isSoundEnabled(mContext)).setVibrateEnabled(com.velnenex.menstrualcycle.ui.setting.NotificationSettingController.getInstance().isVibrateEnabled(mContext)).setLightEnabled(com.velnenex.menstrualcycle.ui.setting.NotificationSettingController.getInstance().isLightEnabled(mContext)).setChannel(NotificationChannels.getInstance().getChannel(1002)).setLargeIcon(R.drawable.about_logo).setSmallIcon(R.drawable.mipush_small_notification).setIcon(R.drawable.about_logo)
                .build());
    }

    /**
     * Schedules one reminder alarm and records it in ReminderAlarmManager. It returns false
     * without scheduling when the time has passed or the same reminder is already listed, and true
     * otherwise. As a side effect the caller's calendar has its seconds set to 0. nid must parse
     * as an int, or Integer.valueOf throws NumberFormatException.
     */
    public boolean registerAlarmInService(Context context, String nid, final Calendar calendar, long remindTime, String pushId, boolean repeat, long millis) {
        // Example: 08:30:45 becomes 08:30:00 (milliseconds are left as they are). If the clock
        // reads 08:30:20, that time is already past and the alarm is skipped.
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            com.velnenex.sdk.core.Logger.i(TAG, "---->time befor now,so pass it ");
            return false;
        }
        // A reminder counts as a duplicate when remindTime, calendar, type (nid) and pushId all
        // match an entry that is already registered.
        if (ReminderAlarmManager.getInstance().isAlarmRegistered(remindTime, calendar, Integer.valueOf(nid), pushId)) {
            com.velnenex.sdk.core.Logger.i(TAG, "----> it's already in alarm list ,so pass it");
            return false;
        }
        Intent alarmIntents = ReminderAlarmManager.getInstance().createAlarmIntent(nid, remindTime, pushId, calendar);

        // Each alarm gets its own code: the intents of one type differ only in extras, so a shared
        // code would make the new PendingIntent replace the earlier alarm.
        int requestCode = ReminderAlarmManager.getInstance().nextRequestCode();
        // FLAG_IMMUTABLE is accepted on every version and required for apps targeting API 31 or
        // later; the intent is complete here, so nothing needs to fill it in later.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntents, PendingIntent.FLAG_IMMUTABLE);
        ReminderItem reminderItem = new ReminderItem();
        reminderItem.pendingIntent = pendingIntent;
        reminderItem.id = remindTime;
        reminderItem.type = Integer.valueOf(nid);
        reminderItem.tag = pushId;
        // The calendar is cloned so that later changes the caller makes to its own instance do not
        // alter the stored reminder.
        reminderItem.calendar = (Calendar) calendar.clone();
        ReminderAlarmManager.getInstance().addReminder(reminderItem);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // One-shot alarms use set, and millis is ignored. Repeating alarms fire first at the
        // calendar time and then every millis milliseconds. RTC_WAKEUP makes both wake the device.
        if (!repeat) {
            alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    pendingIntent);
        } else {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), millis,
                    pendingIntent);
        }
        com.velnenex.sdk.core.Logger.i(TAG, "-----》registerAlarm" + "注册提醒 type:" + nid + "id为：" + remindTime + "   日期：" + calendar.getTime().toLocaleString() + "  列表大小为：" + ReminderAlarmManager.getInstance().getReminderCount() + " 唯一码为：" + requestCode
                + "  是否重复：" + repeat + " 时间间隔为：" + millis);
        return true;
    }


    public void onEventMainThread(final LoginEvent event) {
        // Only successful logins are handled. The work runs as a local task and ends on either the
        // sync screen or the identity-setting screen.
        if (event.success) {
            submitLocalTask("phoneLoginEvent_Success", new Runnable() {

                @Override
                public void run() {
                    Logger.d("onSyncSuccess", "oldUid=" + event.userInfo.getOldUserId());
                    int oldUid = event.userInfo.getOldUserId();
                    int diaryCount = event.userInfo.getDiaryNumber();
                    List<AllRecordModel> list = null;
                    int count = 0;
                    // Local records are counted only when the account has no old user id (oldUid
                    // 0); otherwise count stays 0 and the diary count alone decides.
                    if (oldUid == 0) {
                        list = AllRecordController.getInstance().getAllRecords(AppContextHolder.getContext());
                        if (list != null) {
                            count = list.size();
                        }
                    }

                    // Calendar data is reloaded before LoginCompleteEvent is posted.
                    CalendarController.getInstance().reloadData();

                    postEvent(new LoginCompleteEvent());
                    // Example: no old id and 3 local records, or any diaries on the account, leads
                    // to the sync screen; 0 records and 0 diaries lead to identity setting.
                    if (count > 0 || diaryCount > 0) {
                        // Once the sync screen reports back through this callback, the home
                        // activity is opened.
                        SynchroNewActivity.enter(mAppContext, true, event.userInfo.getOldUserId(), new com.velnenex.ui.ActivityCallback() {
                            @Override
                            public void onCallback(Activity activity) {
                                com.velnenex.sdk.core.Logger.d("onSyncSuccess", "同步成功");
                                HomeActivity.entryActivity();
                            }
                        });
                        // 经期或周期无效时更新用户资料
                        if (event.userInfo.getDuration() <= 0 || event.userInfo.getCycle() <= 0) {
                            UserInfoCache userInfoCache = UserInfoCache.getInstance(mAppContext);
                            int duration = userInfoCache.getDuration();
                            int cycle = CalendarController.getInstance().getCycleModel().getCycleLength();
                            // The values sent are the duration from UserInfoCache and the cycle
                            // length from the current cycle model, both as strings, together with
                            // the login's screen name.
                            UserDataController.getInstance().postUserData(userInfoCache.getUserProfile(), "" + cycle, "" + duration, event.userInfo.getScreen_name());
                        }

                    } else {
                        IdentitySettingActivity.enterActivity(AppContextHolder.getContext(), 0, null);
                        // A first sync is forced only when no last sync time has been stored.
                        if (TextUtils.isEmpty(SyncManager.getInstance(mContext).getLastSyncTime())) {
                            CalendarSyncManager.getInstance().sync(true, null);
                        }
                    }
                }
            });
        }
    }


    /**
     * 必须在调用 inject()之前调用
     */
    private void initDagger() {
        try {
            // The graph is built only while objectGraph is null. After an exception it is reset to
            // null, so a later call to this method would try again.
            if (null == objectGraph) {
                objectGraph = ObjectGraph.create(getModules().toArray());
                objectGraph.inject(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            objectGraph = null;
        }
    }

    /**
     * Each class named in module.conf must have a public constructor that takes a Context, and it
     * is instantiated with the application context. On an instantiation or reflection error, the
     * loop stops, the error is printed and the modules built so far are returned. A name that
     * cannot be found throws ClassNotFoundException, which initDagger catches, leaving no graph.
     */
    private List<Object> getModules() throws ClassNotFoundException {
        List<Object> result = new ArrayList<Object>();
        try {
            List<String> fromConfig = getModuleFromConfig();
            for (String name : fromConfig) {
                Class<?> cls = Class.forName(name);
                Constructor<?> constructor = cls.getConstructor(Context.class);
                if (null == constructor) {
                    throw new RuntimeException(name + "需求提供 带参数的构造方法！参数：Context！");
                }
                Object object = constructor.newInstance(AppContextHolder.getContext());
                result.add(object);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads the module.conf asset as a properties file and returns its values, not its keys.
     * Properties enumerates in hash order, so the list need not follow the file's order. A missing
     * or unreadable file gives an empty list.
     */
    private List<String> getModuleFromConfig() {
        InputStream in = null;
        List<String> moduleList = new ArrayList<String>();
        try {
            in = mContext.getAssets().open("module.conf");
            Properties properties = new Properties();
            properties.load(in);
            Enumeration<Object> keys = properties.keys();
            while (keys.hasMoreElements()) {
                String className = (String) keys.nextElement();
                className = properties.getProperty(className);
                moduleList.add(className);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not loading succeeded; a failure while closing is
            // only printed.
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return moduleList;
    }


    /**
     * Fills t's injectable members from the shared graph. objectGraph must be non-null, which
     * requires initDagger to have built it.
     */
    public <T> void inject(T t) {
        objectGraph.inject(t);
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * guarantees the instance is created once, even across threads.
     */
    private static class InstanceHolder {
        static McApplicationController instance = new McApplicationController();
    }
}
