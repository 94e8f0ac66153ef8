/*
 * Routes tasks to thread pools and cancels them by key or group through one shared instance.
 * Serial tasks get one pool per group in serialPools, created on first use. Other tasks share the
 * pools list, where selectPool gives each task to the least busy pool and adds a new bounded pool
 * when every pool is busy. The post and postDelayed overloads wrap a Runnable or TaskCallback in a
 * task and return its key, which removeTask and cancelTask use to find it again. Choosing a pool
 * is synchronized, while the cancel methods scan both pool collections without that lock.
 */
package com.velnenex.sdk.common.task;

import com.velnenex.sdk.common.log.LogWriter;
import com.velnenex.sdk.common.task.queue.PendingTask;
import com.velnenex.sdk.common.task.model.CallbackTask;
import com.velnenex.sdk.common.task.model.RunnableTask;
import com.velnenex.sdk.common.task.model.Task;
import com.velnenex.sdk.common.task.model.TaskCallback;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务分发中心
 * 用ThreadPoolExecutor
 * 任务队列在自己的线程池中执行，如果该线程池不存在将会创建；
 * 任务可以通过分组、KEY取消；
 */
public class TaskManager {
    private static final String TAG = "TaskManagerNew";

    /**
     * This is read once when the class loads. With 4 processors the sizes below come to 5 core
     * threads, 9 maximum threads and at most 9 shared pools.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();


    /**
     * 核心线程数量大小
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * 线程池最大数量
     */
    private static final int MAX_POOL_SIZE = 2 * CPU_COUNT + 1;

    /**
     * 最大线程池个数
     */
    private static final int MAX_POOL_COUNT = 2 * CPU_COUNT + 1;
    /**
     * 线程池中超过corePoolSize数目的空闲线程最大存活时间； 可以allowCoreThreadTimeOut(true)使得核心线程有效时间
     */
    private static final int KEEP_ALIVE_SECONDS = 30;

    /**
     * 任务队列的容量
     */
    private static final int QUEUE_CAPACITY = 256;


    /**
     * 线程池列表
     */
    private List<TaskPool> pools = new CopyOnWriteArrayList<>();


    /**
     * 功能：线程工厂
     * 备注 线程名称采用group
     */
    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * The counter starts at 1 and belongs to one factory, so each pool numbers its own
         * threads, giving names such as TaskManagerNew-<group>-1.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private String group;

        public NamedThreadFactory(String group) {
            this.group = group;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, TaskManager.TAG + "-" + group + "-" + threadNumber.getAndIncrement());
        }
    }

    /**
     * 功能：串行任务的线程池
     * 按group存储，每个group一个线程池
     */
    private ConcurrentHashMap<String, TaskPool> serialPools = new ConcurrentHashMap<>();


    /**
     * The holder class loads on the first call, so the JVM's class initialization builds the
     * instance lazily and only once.
     */
    public static TaskManager getInstance() {
        return TaskManager.SingletonHolder.INSTANCE;
    }

    private TaskManager() {
    }

    static class SingletonHolder {
        static TaskManager INSTANCE = new TaskManager();
    }

    /**
     * 取消一个任务
     *
     * @param task
     */
    public void cancelTask(Task task) {
        // CopyOnWriteArrayList iterates over a snapshot, so a pool added by a concurrent
        // selectPool is not visited but does not break the loop.
        for (TaskPool pool : pools) {
            if (pool.containsTask(task.getKey(), task.getGroup())) {
                pool.cancel(task.getKey(), task.getGroup());
            }
        }
        // Serial pools are reached only through this call. selectPool may create and register a
        // pool here if its group has none, or if the shared list is empty. For a non-serial task
        // it picks a pool by activity, not by where the task was queued.
        selectPool(task).cancel(task.getKey(), task.getGroup());
    }

    /**
     * 取消一个任务
     *
     * @param key
     * @param group
     * @return
     */
    public boolean removeTask(String key, String group) {
        for (TaskPool pool : pools) {
            if (pool.containsTask(key, group)) {
                // This returns the first matching pool's result even when it is false, without
                // trying later pools or the serial ones.
                return pool.cancel(key, group);
            }
        }
        // Serial pools get no containsTask check, so the result of cancel decides, and the first
        // true ends the search.
        for (TaskPool pool : serialPools.values()) {
            if (pool.cancel(key, group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 取消分组下的所有任务
     */
    public void cancelGroup(String group) {
        // An exception from any pool is printed and stops the cancelling in every pool after it.
        try {
            for (TaskPool pool : pools) {
                cancelPoolTasks(pool, group);
            }
            for (TaskPool pool : serialPools.values()) {
                cancelPoolTasks(pool, group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 某线程组的任务如果存在则注销
     *
     * @param pool
     * @param group
     */
    private void cancelPoolTasks(TaskPool pool, String group) {
        // A null list means the pool holds nothing in this group, so the pool is skipped.
        List<PendingTask> tasks = pool.getGroupTasks(group);
        if (tasks != null) {
            for (PendingTask pendingTask : tasks) {
                // Each entry is cancelled by its own key together with the requested group.
                pool.cancel(pendingTask.task.getKey(), group);
            }
        }
    }


    private TaskPool createSerialPool(ThreadFactory threadFactory) {
        return new SerialTaskPool(threadFactory);

    }

    /**
     * 分发异步任务，设置分组及唯一KEY，可通过分组，KEY进行线程任务取消
     *
     * @param key
     * @param group
     * @param taskCallback
     */
    public String post(String key, String group, TaskCallback taskCallback) {
        //判断  如果线程池不存在则创建
        execute(new CallbackTask(key, group, taskCallback));
        // This returns the key parameter as given, not a value read back from the task.
        return key;
    }

    /**
     * 分发异步任务，设置分组及唯一KEY，可通过分组，KEY进行线程任务取消(可选择性的绑定任务的生命周期)
     *
     * @param key
     * @param group
     * @param bindLifecycle true，绑定当前组件生命周期 false，不绑定当前组件生命周期
     * @param taskCallback
     * @return
     */
    public String post(String key, String group, TaskCallback taskCallback, boolean bindLifecycle) {
        execute(new CallbackTask(key, group, taskCallback, bindLifecycle));
        return key;
    }


    public String post(String key, String group, Runnable runnable) {
        execute(new RunnableTask(key, group, runnable));
        return key;
    }

    public String postDelayed(String key, String group, Runnable runnable, long delayed) {
        schedule(new RunnableTask(key, group, runnable), delayed);
        return key;
    }

    /**
     * 分发异步任务，设置分组及唯一KEY，可通过分组，KEY进行线程任务取消(可选择性的绑定任务的生命周期)
     *
     * @param groupName
     * @param bindLifecycle true，绑定当前组件生命周期 false，不绑定当前组件生命周期
     * @param runnable
     * @return
     */
    public String post(String key, String groupName, Runnable runnable, boolean bindLifecycle) {
        execute(new RunnableTask(key, groupName, runnable, bindLifecycle));
        return key;
    }


    public String post(String groupName, TaskCallback taskCallback) {
        // TaskPool.generateKey is called with null to make the key, and that generated key is
        // returned so the caller can cancel the task later.
        return post(getKey(null), groupName, taskCallback);
    }


    public String post(String groupName, Runnable runnable) {
        return post(getKey(null), groupName, runnable);
    }

    public String postDelayed(String groupName, Runnable runnable, long delayed) {
        return postDelayed(getKey(null), groupName, runnable, delayed);
    }


    /**
     * 执行任务
     *
     * @param task
     */
    public void execute(Task task) {
        selectPool(task).execute(task);

    }


    public void schedule(Task task, long delayed) {
        selectPool(task).schedule(task, delayed);
    }


    /**
     * Synchronized so that two calls cannot both see an empty list or a missing group and each
     * create a pool.
     */
    private synchronized TaskPool selectPool(Task task) {
        TaskPool pool = null;
        //如果是同步
        if (task.isSerial()) {
            //取出该group下的线程池
            pool = serialPools.get(task.getGroup());
            // Every serial pool uses the thread name part serialTask, not its group. If
            // putIfAbsent finds a pool already stored, that stored pool is used and the new one is
            // dropped.
            if (pool == null) {
                //生成线程工程
                ThreadFactory threadFactory = new NamedThreadFactory("serialTask");
                //生成线程池
                pool = createSerialPool(threadFactory);
                //存储该线程池到pools
                TaskPool storedPool = serialPools.putIfAbsent(task.getGroup(), pool);
                //一定不为空
                pool = storedPool != null ? storedPool : pool;

            }
        } else {
            // Only a non-serial task that finds the list empty takes this path, and its group
            // names the new pool's threads.
            if (pools.size() == 0) {
                //考虑到只有在调用生成任务，任务不为空的时候第一次才为空
                pool = newThreadPool(task);
                pools.add(pool);
            } else {
                //从线程池可执行线程最少的一个线程池
                int[] actives = new int[pools.size()];
                // A pool counts as full when its active count is at least CORE_POOL_SIZE.
                // With 4 processors, actives of [5, 7] mean full and [5, 3] do not.
                boolean poolsFull = true;
                // The active counts are a snapshot, since threads may start or finish while this
                // loop runs.
                for (int i = 0; i < pools.size(); i++) {
                    actives[i] = pools.get(i).getExecutor().getActiveCount();
                    if (actives[i] < CORE_POOL_SIZE) {
                        poolsFull = false;
                    }
                }
                // With 4 processors and 9 pools that are all full, no new pool is made and pool 0
                // takes the task, leaving its queue or its abort policy to handle the load.
                if (poolsFull) {
                    //所有线程池的活跃线程都不少于核心池的大小，表明线程池全满，则可以建立新的线程池，或者等待有线程池释放
                    if (pools.size() < MAX_POOL_COUNT) {
                        LogWriter.e(TAG, "当前线程池满了，当前线程池个数为：" + pools.size() + "==>未超过Max:" + MAX_POOL_COUNT + "==>创建新的线程池");
                        pool = newThreadPool(task);
                        pools.add(pool);
                    } else {
                        LogWriter.e(TAG, "线程池全满，当前线程池个数为：" + pools.size() + "==>已超过Max:" + MAX_POOL_COUNT + "==>等待第0个线程池释放");
                        pool = pools.get(0);
                    }

                } else {
                    LogWriter.e(TAG, actives);
                    int minActivePoolIndex = 0;
                    //从线程池数组中按顺序获取线程池
                    for (int i = 1; i < actives.length; i++) {
                        // Strict less-than keeps the lowest index on ties, so actives of [4, 2, 2]
                        // choose index 1.
                        if (actives[i] < actives[minActivePoolIndex]) {
                            //获取到最小的活跃线程的线程池，直接将任务放在里面
                            minActivePoolIndex = i;
                        }
                    }
                    LogWriter.e(TAG, "线程池未满，最小线程池索引为：" + minActivePoolIndex + "==》线程池大小为：" + pools.size());
                    pool = pools.get(minActivePoolIndex);
                }

            }
        }
        return pool;
    }

    /**
     * 创建新的线程池，方式一
     *
     * @return
     */
    private TaskPool newThreadPool(Task task) {
        //创建任务队列：基于数组的阻塞队列（固定长度）
        BlockingQueue<Runnable> boundedTasks = new ArrayBlockingQueue<Runnable>(QUEUE_CAPACITY);
        //拒绝策略：直接抛出异常
        RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.AbortPolicy();
        //线程池创建方式一，线程由自己的ThreadFactory生成，任务拒绝的时候直接异常处理
        TaskPool pool = new TaskPool(
                //核心线程数
                CORE_POOL_SIZE,
                //最大线程数
                MAX_POOL_SIZE,
                //超时（秒）
                KEEP_ALIVE_SECONDS,
                //时间单位
                TimeUnit.SECONDS,
                //任务队列
                boundedTasks,
                //线程名称
                new NamedThreadFactory(task.getGroup()),
                //拒绝策略
                rejectedHandler);
        //异步核心线程（数量：corePoolSize 核心线程闲置超时后，则销毁核心线程）
        pool.getExecutor().allowCoreThreadTimeOut(true);
        // With a bounded queue of 256, a ThreadPoolExecutor starts threads beyond the core count
        // only after the queue fills, so active counts above CORE_POOL_SIZE appear only under such
        // a backlog. After that, AbortPolicy throws RejectedExecutionException. With core timeout
        // on, idle core threads end after 30 seconds.
        return pool;
    }


    /**
     * Delegates to TaskPool.generateKey, and the post overloads that take no key pass null.
     */
    public static String getKey(String key) {
        return TaskPool.generateKey(key);
    }

    /**
     * The method has no body, so calling it does nothing.
     */
    @Deprecated
    public void onEvent(int event, String param) {
    }
}
