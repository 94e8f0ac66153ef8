package com.velnenex.framework.ui.base;

import android.content.Context;

import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.base.FrameworkController;
import com.velnenex.sdk.common.task.TaskManager;
import com.velnenex.sdk.wrapper.task.NetworkRunnable;

/**
 * Controller base of the app's screens (see FrameworkController).
 */
public class LgController extends FrameworkController {

    protected Context mAppContext;

    public LgController() {
        mAppContext = AppContextHolder.getContext();
    }

    public String submitNetworkTask(String name, final NetworkRunnable task) {
        return TaskManager.getInstance().post(TaskManager.getKey(name), GROUP_NETWORK, new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    /** Runs a prepared task (e.g. HttpTask.build()) on the network pool. */
    public void submitTask(com.velnenex.sdk.common.task.model.Task task) {
        TaskManager.getInstance().execute(task);
    }
}
