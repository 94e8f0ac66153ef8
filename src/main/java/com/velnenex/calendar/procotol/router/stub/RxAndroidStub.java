/*
 * Interface bound to the "RxAndroidStub" protocol name. It runs a start Runnable followed by a
 * callback, computes a file's MD5 and then runs a callback, cancels a request by key, and returns
 * the MD5 text.
 */
package com.velnenex.calendar.procotol.router.stub;

import com.meiyou.framework.summer.ProtocolShadow;

import java.io.File;

/**
 * Background helpers of the app update ("RxAndroidStub", RxAppUpdateProtocal).
 */
@ProtocolShadow("RxAndroidStub")
public interface RxAndroidStub {
    void doStartRequest(Runnable startRunnable, Runnable callbackRunnable);

    void doGetApkMD5(File file, Runnable callback);

    void cleanRequest(String key);

    /**
     * Read after the doGetApkMD5 callback has run, when the result is in place.
     */
    String getMD5ResultString();
}
