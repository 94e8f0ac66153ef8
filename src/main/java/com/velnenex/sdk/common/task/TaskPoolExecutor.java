/*
 * A thread pool that runs Task objects directly as their own futures and reports their life cycle
 * to a TaskPool.TaskPoolListener. Submissions pass through newTaskFor, which returns the task
 * itself, so every queued runnable must be a Task. The listener gets onExecute after queuing and
 * onBeforeExecute on the worker thread. Then afterExecute calls onSuccess or onFailure.
 */
package com.velnenex.sdk.common.task;

import android.os.Build;

import com.velnenex.sdk.common.task.model.Task;
import com.velnenex.sdk.core.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskPoolExecutor extends ThreadPoolExecutor
{

    private static final String LOG_TAG = "TaskPoolExecutor";
    private TaskPool.TaskPoolListener hookListener;


    public TaskPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler, TaskPool.TaskPoolListener hookListener)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        this.hookListener = hookListener;
    }


    public Future<?> submitTask(Task task)
    {
        Future<?> future;
        // Both branches end in execute with the task itself: submit goes through newTaskFor, and
        // the older branch calls newTaskFor directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            //submit 会经过重写的 newTaskFor 方法
            future = super.submit(task);
        } else {

            if (task == null) {
                throw new NullPointerException();
            } else {
                RunnableFuture<?> ftask = this.newTaskFor(task, null);
                future = ftask;
                this.execute(ftask);
            }
        }
        return future;
    }

    //任务本身即是 RunnableFuture，直接返回
    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // A Callable or Runnable that is not a Task throws ClassCastException here.
        return (Task)callable;
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return (Task)runnable;
    }



    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        Task task = (Task)r;
        if (task == null) {
            Logger.log(LOG_TAG, "beforeExecute  task is null");
            return;
        } else {
            // hookListener is used without a null check, so the executor must be built with a
            // non-null listener.
            hookListener.onBeforeExecute(task);
        }
    }

    @Override
    public void execute(Runnable command) {
        // onExecute runs only after queuing succeeds, so the task may already be running or
        // finished by then. A rejection throws before this line, so onExecute is skipped.
        super.execute(command);
        hookListener.onExecute((Task) command);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        handleAfterExecute(r, t);

    }

    private void handleAfterExecute(Runnable r, Throwable t){
        // A non-null t skips this whole block, so onFailure fires only through an
        // ExecutionException from get().
        if (t == null && r instanceof Task<?>) {
            Task task = (Task<?>) r;
            Logger.log(LOG_TAG, task.toString());
            try {
                // The task has just finished running on this thread, so get() reports its outcome.
                // An exception thrown by onSuccess is caught by the Throwable branch and only
                // logged.
                task.get();
                hookListener.onSuccess(task);
            } catch (CancellationException ce) {
                Logger.log(LOG_TAG, ce.getMessage());
                // A cancelled task returns without any listener call.
                return;
            } catch (ExecutionException ee) {
                t = ee.getCause();
            } catch (InterruptedException ie) {
                // The interrupt flag is restored, and t stays null, so no listener is called.
                Thread.currentThread().interrupt(); // ignore/reset
            }catch (Throwable throwable) {
                Logger.log(LOG_TAG, throwable.getMessage());
            }

            if (t != null) {
                hookListener.onFailure(task);

                Logger.d(LOG_TAG,"task "+task.getGroup()+"  "+task.getKey()+" afterExecute  ex: ",t);
            }
        }
    }

}
