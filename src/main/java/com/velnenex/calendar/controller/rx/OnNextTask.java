/*
 * Adapts one synchronous computation into an ObservableOnSubscribe: subclasses implement
 * startOnNext, and subscribe runs it on whatever thread the Observable is subscribed on.
 */
package com.velnenex.calendar.controller.rx;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Background work for SubscriptionManager.subscribe: emits startOnNext() once, then completes;
 * an exception (or a null result) ends it with onError.
 */
public abstract class OnNextTask<T> implements ObservableOnSubscribe<T> {

    public OnNextTask() {
    }

    protected abstract T startOnNext();

    @Override
    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
        try {
            // A null result reaches the observer as an error.
            emitter.onNext(startOnNext());
            emitter.onComplete();
        } catch (Throwable e) {
            // tryOnError drops the error instead of passing it to the global Rx error handler when
            // the observer has already been disposed.
            emitter.tryOnError(e);
        }
    }
}
