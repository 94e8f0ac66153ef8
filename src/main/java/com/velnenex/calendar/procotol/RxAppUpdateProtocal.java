/*
 * Runs caller work through SubscriptionManager and computes file MD5 digests, under the
 * "RxAndroidStub" protocol name. doStartRequest runs a task and then a callback, keyed by
 * REQUEST_TEST_VERSION_KEY. doGetApkMD5 hashes a file with getFileMD5 and stores the hex text in
 * mMD5String before running its callback. getFileMD5 streams the file into an MD5 digest, and
 * bytesToHexString turns the 16 digest bytes into 32 lowercase hex characters.
 */
package com.velnenex.calendar.procotol;

import com.meiyou.framework.summer.Protocol;
import com.velnenex.calendar.controller.rx.ObservableSubscriber;
import com.velnenex.calendar.controller.rx.OnNextTask;
import com.velnenex.calendar.controller.rx.SubscriptionManager;
import com.velnenex.sdk.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

@Protocol("RxAndroidStub")
public class RxAppUpdateProtocal {

    private static final String TAG = "VersionController";
    private static final String REQUEST_TEST_VERSION_KEY = "REQUEST_TEST_VERSION_KEY";
    /**
     * Written only by doGetApkMD5's subscriber and read by getMD5ResultString; when two hashes
     * overlap, whichever finishes last sets the value.
     */
    private String mMD5String;

    public void doStartRequest(final Runnable startRunnable, final Runnable callbackRunnable) {
        SubscriptionManager.subscribe(new OnNextTask<String>() {
            @Override
            protected String startOnNext() {
                // The task's own result is ignored; the fixed value only serves to trigger onNext,
                // which runs callbackRunnable.
                startRunnable.run();
                return "success";
            }
        }, new ObservableSubscriber<String>(REQUEST_TEST_VERSION_KEY) {
            @Override
            public void onNext(String s) {
                callbackRunnable.run();
            }

            @Override
            public void onComplete() {
                // Both completion and error drop the disposables under REQUEST_TEST_VERSION_KEY,
                // so a finished request leaves nothing registered under that key.
                SubscriptionManager.getInstance().removeDisposables(REQUEST_TEST_VERSION_KEY);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                SubscriptionManager.getInstance().removeDisposables(REQUEST_TEST_VERSION_KEY);
            }
        });
    }

    /**
     * callback runs whether hashing succeeded or failed. On error mMD5String is null. The
     * callback should read getMD5ResultString and allow for null.
     */
    public void doGetApkMD5(final File file, final Runnable callback) {
        SubscriptionManager.subscribe(new OnNextTask<String>() {
            @Override
            protected String startOnNext() {
                return getFileMD5(file);
            }
        }, new ObservableSubscriber<String>(TAG) {
            @Override
            public void onNext(String md5) {
                mMD5String = md5;
                callback.run();
            }

            @Override
            public void onError(Throwable e) {
                mMD5String = null;
                callback.run();
            }

        });
    }

    /**
     * Drops the disposables registered under key, e.g. TAG for a pending doGetApkMD5 call.
     */
    public void cleanRequest(String key) {
        SubscriptionManager.getInstance().removeDisposables(key);
    }

    public String getMD5ResultString() {
        return mMD5String;
    }

    /**
     * 获取这个文件正确的md5值
     */
    public static String getFileMD5(File file) {

        long time = System.currentTimeMillis();
        int len = 0;
        String result = null;
        // Returns null for a missing path or a directory, before any stream is opened.
        if (!file.isFile()) {
            return result;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);

            // Reads up to 1024 bytes at a time, so the whole file is never held in memory; only
            // the len bytes actually read go into the digest.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            return result;
        }
        result = bytesToHexString(digest.digest());

        Logger.e(TAG,"=== MD5生成耗时 === "+(System.currentTimeMillis() - time));
        Logger.e(TAG,"=== getFileMD5本地生产的MD5 === "+result);
        return result;
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking stops sign extension: byte -1 becomes 255 and prints as "ff" rather than
            // "ffffffff".
            int v = src[i] & 0xFF;

            String hv = Integer.toHexString(v);
            // Pads one-digit values with a leading zero, e.g. 10 gives "a" and is written as "0a",
            // so every byte takes two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

}
