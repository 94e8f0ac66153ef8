package com.velnenex.sdk.common.task;

import com.velnenex.sdk.common.task.model.Task;
import com.velnenex.sdk.common.task.queue.PendingTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread pool that keeps the tasks it has accepted (waiting, delayed or running) by key and
 * group, so that they can be found and cancelled.
 */
public class TaskPool {

    /** Hooks of the executor around each task. */
    public interface TaskPoolListener {
        void onBeforeExecute(Task task);

        void onExecute(Task task);

        void onSuccess(Task task);

        void onFailure(Task task);
    }

    private static final AtomicLong SEQUENCE = new AtomicLong();
    /** Holds delayed tasks until they are due. */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TaskPool-timer");
            t.setDaemon(true);
            return t;
        }
    });

    private final TaskPoolExecutor executor;
    private final Map<String, PendingTask> tasks = new ConcurrentHashMap<>();

    public TaskPool(int corePoolSize, int maxPoolSize, int keepAliveSeconds, TimeUnit unit,
                    BlockingQueue<Runnable> queue, ThreadFactory threadFactory,
                    RejectedExecutionHandler handler) {
        executor = new TaskPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, unit, queue,
                threadFactory, handler, new TaskPoolListener() {
                    @Override
                    public void onBeforeExecute(Task task) {
                    }

                    @Override
                    public void onExecute(Task task) {
                    }

                    @Override
                    public void onSuccess(Task task) {
                        finished(task);
                    }

                    @Override
                    public void onFailure(Task task) {
                        finished(task);
                    }
                });
    }

    /** A unique key made from the given name (or none). */
    public static String generateKey(String name) {
        String base = name == null || name.length() == 0 ? UUID.randomUUID().toString() : name;
        return base + "_" + SEQUENCE.incrementAndGet();
    }

    private static String id(String key, String group) {
        return group + "\u0001" + key;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public void execute(Task task) {
        tasks.put(id(task.getKey(), task.getGroup()), new PendingTask(task));
        try {
            executor.submitTask(task);
        } catch (RuntimeException e) {
            tasks.remove(id(task.getKey(), task.getGroup()));
            throw e;
        }
    }

    public void schedule(final Task task, long delayMillis) {
        tasks.put(id(task.getKey(), task.getGroup()), new PendingTask(task));
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                if (task.isCancelled()) {
                    return;
                }
                try {
                    executor.submitTask(task);
                } catch (RuntimeException e) {
                    tasks.remove(id(task.getKey(), task.getGroup()));
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public boolean containsTask(String key, String group) {
        return tasks.containsKey(id(key, group));
    }

    /** Cancels the task (interrupting it if running); false when the pool does not hold it. */
    public boolean cancel(String key, String group) {
        PendingTask pending = tasks.remove(id(key, group));
        if (pending == null) {
            return false;
        }
        pending.task.cancel(true);
        executor.remove(pending.task);
        return true;
    }

    public List<PendingTask> getGroupTasks(String group) {
        List<PendingTask> list = new ArrayList<>();
        for (PendingTask p : tasks.values()) {
            String g = p.task.getGroup();
            if (g == null ? group == null : g.equals(group)) {
                list.add(p);
            }
        }
        return list;
    }

    private void finished(Task task) {
        String id = id(task.getKey(), task.getGroup());
        PendingTask p = tasks.get(id);
        if (p != null && p.task == task) {
            tasks.remove(id);
        }
    }
}
