/*
 * Base RxJava observer that files each subscription's Disposable in SubscriptionManager under its
 * key, so disposing that key's bucket cancels it. onNext and onComplete do nothing; onError only
 * logs, prefixing errorKey when it is non-empty.
 */
package com.velnenex.calendar.controller.rx;

import android.text.TextUtils;

import com.velnenex.sdk.core.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ObservableSubscriber<T> implements Observer<T> {
    private static final String TAG = "ObservableSubscriber";
    private String key;
    private String errorKey;


    public ObservableSubscriber(String key) {
        this.key = key;
    }


    public ObservableSubscriber(String key, String errorKey) {
        this(key);
        this.errorKey = errorKey;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Runs before any item arrives, so the subscription can be cancelled by key from the
        // start.
        SubscriptionManager.getInstance().addDisposable(key, d);

    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
        if (!TextUtils.isEmpty(errorKey))
            Logger.d(TAG, "====== ~~~~~ -----   " + errorKey + "  ==== " + e.toString());
        else
            Logger.d(TAG, e.toString());
    }

    @Override
    public void onComplete() {

    }
}
