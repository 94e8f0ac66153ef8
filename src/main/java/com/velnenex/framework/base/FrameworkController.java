/*
 * Gives controllers three ways to run work through TaskManager and one way to post results on the
 * default EventBus. Local and network tasks are posted under a key made from their name, into the
 * local or network group. Serial tasks are built as a RunnableTask marked serial and executed
 * directly. Every submit returns the task key.
 */
package com.velnenex.framework.base;

import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.sdk.common.task.TaskManager;
import com.velnenex.sdk.common.task.model.RunnableTask;
import com.velnenex.sdk.wrapper.task.NetworkTask;

import de.greenrobot.event.EventBus;

/**
 * Base of the controllers: runs work off the main thread through TaskManager and posts results
 * on the EventBus. Local and network tasks go to their own groups; serial tasks of one name run
 * one after another.
 */
public class FrameworkController {

    public static final String GROUP_LOCAL = "local";
    public static final String GROUP_NETWORK = "network";

    public FrameworkController() {
    }

    public String submitLocalTask(String name, Runnable runnable) {
        return TaskManager.getInstance().post(TaskManager.getKey(name), GROUP_LOCAL, runnable);
    }

    /**
     * Wraps the NetworkTask in a Runnable so it can use the same post call as local work.
     */
    public String submitNetworkTask(String name, final NetworkTask task) {
        return TaskManager.getInstance().post(TaskManager.getKey(name), GROUP_NETWORK, new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    /** Tasks submitted under one name run in submission order, one at a time. */
    public String submitSerialNetworkTask(String name, final NetworkTask task) {
        return submitSerialTask(name, new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    /**
     * Builds the task itself instead of calling post, so the serial flag is set before execute;
     * the returned key is the one the task was built with.
     */
    protected String submitSerialTask(String name, Runnable runnable) {
        String key = TaskManager.getKey(name);
        RunnableTask task = new RunnableTask(key, name, runnable);
        task.setSerial(true);
        TaskManager.getInstance().execute(task);
        return key;
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public android.content.Context getContext() {
        // Null until AppContextHolder has been set.
        return AppContextHolder.getContext();
    }
}
