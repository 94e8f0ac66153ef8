/*
 * Keeps a list of activity names and a stored "swipe_enable" flag, and answers whether an activity
 * may swipe back. init keeps the Context and starts a task that loads the list saved under
 * "ignore_page_list", or else the keys of the "noswipebacklist.conf" asset. When the task
 * finishes, the loaded list replaces the one in memory. setIgnorePageList replaces the list and
 * saves it for later init calls. canSwipeBack returns true until init has stored a Context.
 */
package com.velnenex.framework.ui;

import android.content.Context;
import android.os.Build;

import com.velnenex.framework.storage.ObjectStore;
import com.velnenex.framework.storage.PrefsStore;
import com.velnenex.sdk.common.taskold.AsyncTaskHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class SwipeBackManager {

    private Context context;
    private static final String TAG = "SwipeBackController";
    /**
     * Filled by init's task or by setIgnorePageList. getIgnorePageList hands out this same list
     * object, so outside changes show up in canSwipeBack.
     */
    private List<String> ignorePageList = new ArrayList<>();

    /**
     * Creates the instance on first call. The method is synchronized, so simultaneous first calls
     * build only one object.
     */
    public static synchronized SwipeBackManager getInstance() {
        if (instance == null) {
            instance = new SwipeBackManager();
        }
        return instance;
    }

    public static SwipeBackManager instance;

    public void init(final Context context) {
        try {
            this.context = context;
            // onExcute builds the list, and its return value is handed to onFinish, which copies
            // it into ignorePageList.
            AsyncTaskHelper.runTask(context, "", new AsyncTaskHelper.TaskCallback() {
                @Override
                public Object onExcute() {
                    List<String> list = null;
                    try {
                        list = loadIgnorePageList(context);
                        // loadIgnorePageList never returns null, so the asset entries go into its
                        // empty list. Only the property keys are kept and their values are
                        // ignored.
                        if (list == null || list.size() <= 0) {
                            // 本地没有保存的列表时，从 assets 配置读取
                            InputStream in = context.getAssets().open("noswipebacklist.conf");
                            Properties p = new Properties();
                            try {
                                p.load(in);
                            } finally {
                                in.close();
                            }
                            Enumeration<Object> en = p.keys();
                            while (en.hasMoreElements()) {
                                list.add((String) en.nextElement());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any read or parse failure returns null, which makes onFinish keep the
                        // current list unchanged.
                        list = null;
                    }
                    return list;
                }

                @Override
                public void onFinish(Object object) {
                    if (object != null) {
                        List<String> list = (List<String>) object;
                        ignorePageList.clear();
                        ignorePageList.addAll(list);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<String> getIgnorePageList() {
        return ignorePageList;
    }

    public void setIgnorePageList(Context context, List<String> list) {
        if (list == null || list.size() < 0) {
            return;
        }
        ignorePageList.clear();
        ignorePageList.addAll(list);
        // The cast requires a Serializable list, such as an ArrayList. The saved copy is what
        // loadIgnorePageList reads on the next init.
        ObjectStore.saveObject(context, (Serializable) list, "ignore_page_list");
    }

    /**
     * 读取忽略滑动返回页面列表
     */
    private List<String> loadIgnorePageList(final Context context) {
        List<String> list = null;
        try {
            // A missing saved list, or one that fails to load, becomes an empty list, and init
            // then falls back to the asset file.
            list = ObjectStore.loadList(context, "ignore_page_list", String.class);
            if (list == null) {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Returns true before init, when the flag is off, or on KITKAT and older. Otherwise it is true
     * only for an exact name match. For example, with list ["A"], "A" gives true and "B" gives
     * false; an empty list or a null name gives false.
     */
    public boolean canSwipeBack(String activityName) {
        // 在此通过判断，相匹配则不添加Activity滑动返回
        if (context == null) {
            return true;
        }
        if (!isSwipeEnabled(context) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return true;
        }
        if (ignorePageList == null || ignorePageList.size() == 0 || activityName == null) {
            return false;
        }

        if (ignorePageList != null && ignorePageList.size() != 0 && activityName != null) {
            for (String pageName : ignorePageList) {
                if (pageName.equals(activityName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否开启滑动返回
     */
    public boolean isSwipeEnabled(final Context context) {
        // Gives false when the key has never been stored.
        return PrefsStore.getBoolean(context, "swipe_enable", false);
    }

    public void setSwipeEnabled(Context context, boolean isSwipeEnabled) {
        PrefsStore.putBoolean(context, "swipe_enable", isSwipeEnabled);
    }
}
