/*
 * Keeps RxJava subscriptions in named buckets so all work under one key can be cancelled together.
 * A lazily built singleton owns an ArrayMap from key to CompositeDisposable. subscribe runs an
 * OnNextTask through schedulerTransformer into an ObservableSubscriber, whose onSubscribe places
 * the Disposable in its bucket.
 */
package com.velnenex.calendar.controller.rx;

import android.os.Debug;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;

public class SubscriptionManager {
    private static volatile SubscriptionManager instance;

    private SubscriptionManager() {
    }

    private ArrayMap<String, CompositeDisposable> disposables = new ArrayMap<String, CompositeDisposable>();

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static SubscriptionManager getInstance() {
        if (null == instance) {
            synchronized (SubscriptionManager.class) {
                if (null == instance) {
                    instance = new SubscriptionManager();
                }
            }

        }

        return instance;
    }

    private boolean ensureBucket(String key) {
        //创建桶
        if (disposables.get(key) == null) {
            CompositeDisposable bucket = new CompositeDisposable();
            disposables.put(key, bucket);
        }

        // Always true, so in addDisposable it only serves to create the bucket before get(key).
        return true;
    }

    /**
     * 向指定桶添加任务
     */
    public void addDisposable(String key, Disposable d) {
        // An already disposed Disposable is never stored. After removeDisposables(key), the next
        // add creates a fresh bucket, because a disposed CompositeDisposable would dispose
        // anything added to it.
        if (!d.isDisposed() && ensureBucket(key)) {
            disposables.get(key).add(d);
        }
    }

    /**
     * 取消指定桶
     */
    public void removeDisposables(String key) {
        if (null != disposables) {
            CompositeDisposable disposablesTask = disposables.get(key);
            if (null != disposablesTask){
                disposablesTask.dispose();
            }
            // The key is removed after disposing so later adds under the same key get a new, live
            // bucket.
            disposables.remove(key);
        }

    }

    /**
     * 清空桶
     */
    public void clearAll(){
        if (null == disposables||disposables.isEmpty()){
            return;
        }
        Iterator<String> iterator=disposables.keySet().iterator();
        while (iterator.hasNext()){
            String key=iterator.next();
            CompositeDisposable disposablesTask = disposables.get(key);
            if (null != disposablesTask&&!disposablesTask.isDisposed()){
                disposablesTask.dispose();
            }
        }
        // Buckets are disposed before the map is cleared; clearing alone would leave their
        // subscriptions running.
        disposables.clear();
    }


    public static class ErrorConsumer implements Consumer<Throwable> {
        private String message;

        @Override
        public void accept(Throwable throwable) throws Exception {
            handleError(throwable);
        }

        public ErrorConsumer(String message) {
            this.message = message;
        }

        public ErrorConsumer() {
        }

        /**
         * Rethrows only while a debugger is attached; otherwise the error is dropped. With message
         * "load", the text becomes "load----- >" followed by e.toString().
         */
        public void handleError(Throwable e) throws Exception {
            if(Debug.isDebuggerConnected()) {
                throw new RuntimeException((TextUtils.isEmpty(message)?"":(message + "----- >"))+e.toString());
            }
        }
    }

    public static <T> ObservableTransformer<T, T> wrapTransformer(ObservableTransformer schedulerTransformer) {
            return schedulerTransformer;
    }

    public static  <T> void   subscribe(OnNextTask<T> onNextTask,ObservableSubscriber<T> observer){
        // The task runs on Schedulers.io() and the observer's callbacks run on the Android main
        // thread, via schedulerTransformer.
        Observable.create(onNextTask)
                .compose(wrapTransformer(schedulerTransformer))
                .subscribe(observer);

    }

    public static ObservableTransformer schedulerTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(Observable upstream) {
            return upstream
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };


}
