/*
 * Carries data from native code to web pages and to native listeners. Results and events become
 * JSON envelopes that are run in the page as a javascript: call to
 * MyJSBridge.handleMessageFromNative, and the same data payload is also passed to every
 * BridgeCallback in a global list and in an id-keyed map. dispatchWait strips the path, parses its
 * arguments, looks up the page's callback id and goes through handleMessageFromNative to
 * doCallBack on the main thread. dispatchListener goes through dispatchEvent, which always posts.
 * The loadJSBridgeFinish flag gates delivery to the page but not to native listeners.
 */
package com.velnenex.framework.ui.webview;

import android.os.Handler;
import android.os.Looper;

import com.velnenex.framework.ui.common.BridgeCallback;
import com.velnenex.framework.ui.widgets.pulltorefreshview.CustomWebView;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.StringUtil;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统一js和native之间数据交互和事件触发类
 */

public class MyJSBridgeUtil {

    private static final String TAG = "MyJSBridgeUtil";
    private static MyJSBridgeUtil instance;
    private boolean loadJSBridgeFinish = true;//jsbridge是否初始化完成,js只有完成jsbridge初始化后，客户端才能调用方法，不然js接收不到

    public boolean isLoadJSBridgeFinish() {
        return loadJSBridgeFinish;
    }

    /**
     * While this is false, envelopes for the page are dropped rather than queued, and native
     * listeners are still notified.
     */
    public void setLoadJSBridgeFinish(boolean loadJSBridgeFinish) {
        this.loadJSBridgeFinish = loadJSBridgeFinish;
    }

    /**
     * Global listeners: duplicates, judged by equals, are not added, and removal matches by
     * identity.
     */
    private List<BridgeCallback> callbacks = new ArrayList<>();

    /**
     * Listeners grouped by a caller-chosen id; id 0 is never stored. Both this map and callbacks
     * are invoked for every callback and event.
     */
    private HashMap<Integer, List<BridgeCallback>> callbacksById = new HashMap<>();

    /**
     * Created on first call and then shared by every caller.
     */
    public static MyJSBridgeUtil getInstance() {
        if (instance == null) {
            instance = new MyJSBridgeUtil();
        }
        return instance;
    }

    /**
     * 给js回调 path 和 拼接参数
     *
     * @param webView
     * @param path
     * @param args
     */
    public void dispatchWait(CustomWebView webView, String path, String args) {
        try {
            Logger.log(TAG, "dispatchWait path:  " + path + " ; info:  " + args + ";webView.hashCode:" + (webView != null ? webView.hashCode() : 0));

            String methodName = path.trim();
            // Exactly one leading slash is removed, and the test runs on the untrimmed path. For
            // example, "/share" becomes "share", while " /share" becomes the trimmed "/share".
            if (path.startsWith("/")) {
                methodName = path.substring(path.indexOf("/") + 1);
            }
            JSONObject dataJson = new JSONObject();
            // Empty args give an empty object. Malformed JSON throws, is caught below, and nothing
            // is dispatched.
            if (!StringUtil.isEmpty(args)) {
                dataJson = new JSONObject(args);
            }
            // Stays 0 when there is no web view. Otherwise it comes from that web view's bridge
            // config, keyed by method name.
            int jssdkCallbackId = 0;
            if (webView != null) {
                jssdkCallbackId = webView.getBridgeConfig().getJssdkCallbackId(methodName);
            }

            handleMessageFromNative(webView, methodName, jssdkCallbackId, dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 事件监听回调
     *
     * @param webView
     * @param path
     * @param args
     */
    public void dispatchListener(WebView webView, String path, String args) {
        try {
            Logger.log(TAG, "dispatchListener path:  " + path + " ; info:  " + args + ";webView.hashCode:" + (webView != null ? webView.hashCode() : 0));
            // The path is stripped the same way as in dispatchWait; events carry no callback id.
            String eventName = path.trim();
            if (path.startsWith("/")) {
                eventName = path.substring(path.indexOf("/") + 1);
            }
            JSONObject event = new JSONObject();
            if (!StringUtil.isEmpty(args)) {
                event = new JSONObject(args);
            }
            dispatchEvent(webView, eventName, event);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * native 回调js
     *
     * @param webView
     * @param methodName  用于接收 webview端的 handleMessageFromNative
     * @param callback_id callback_id 在客户端jssdk 中通过methodName 对应 callback_id
     * @param jsonData    数据内容
     */
    public void handleMessageFromNative(final WebView webView, final String methodName, final int callback_id
            , final JSONObject jsonData) {
        try {
            // loadUrl must run on the main thread. On the main thread the callback runs before
            // this method returns; from any other thread it is posted.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                doCallBack(webView, methodName, callback_id, jsonData);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doCallBack(webView, methodName, callback_id, jsonData);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void doCallBack(WebView webView, String methodName, int callback_id, JSONObject jsonData) {
        try {
            // Builds an envelope such as
            // {"type":"callback","methodName":"share","callback_id":3,"data":{...}}, with "data"
            // left out when jsonData is null.
            JSONObject js = new JSONObject();
            js.put("type", "callback");
            js.put("methodName", methodName);
            js.put("callback_id", callback_id);
            if (jsonData != null) {
                js.put("data", jsonData);
            }
            // With no web view, or before the bridge is ready, the page gets nothing, but the
            // native listeners below still run.
            if (webView != null && isLoadJSBridgeFinish()) {
                // JavaScript is enabled first so that the javascript: URL is executed.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl("javascript:MyJSBridge.handleMessageFromNative(" + js.toString() + ")");
            }

            // Native listeners receive only the data payload, not the envelope; null when none.
            invokeCallBack(jsonData != null ? jsonData.toString() : null);
            invokeCallBacksById(jsonData != null ? jsonData.toString() : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通用全局触发监听器
     *
     * @param webView
     * @param jsonObject
     */
    public void handleMessageFromNativeForReceiveEvent(final WebView webView, final JSONObject jsonObject) {
        try {
            // Always posted, even from the main thread. It adds "type":"callback" into the
            // caller's own object, does not enable JavaScript and does not notify native
            // listeners. A null object throws inside run and is caught there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (webView != null && isLoadJSBridgeFinish()) {
                            jsonObject.put("type", "callback");
                            webView.loadUrl("javascript:MyJSBridge.handleMessageFromNative(" + jsonObject.toString() + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 向js分发event和data
     *
     * @param webView
     * @param event
     * @param jsonObject
     */
    public void dispatchEvent(final WebView webView, final String event, final JSONObject jsonObject) {
        try {
            // Always posted, so even a main-thread caller sees the event after its current work
            // finishes. The envelope has type "event" and the event name under "eventName".
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject js = new JSONObject();
                        js.put("type", "event");
                        js.put("eventName", event);
                        if (jsonObject != null) {
                            js.put("data", jsonObject);
                        }
                        if (webView != null && isLoadJSBridgeFinish()) {
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.loadUrl("javascript:MyJSBridge.handleMessageFromNative(" + js.toString() + ")");
                        }
                        invokeCallBack(jsonObject != null ? jsonObject.toString() : null);
                        invokeCallBacksById(jsonObject != null ? jsonObject.toString() : null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册全局回调监听,可以监听js产生事件回调
     *
     * @param callback
     */
    public void registerCallBack(BridgeCallback callback) {
        // Null callbacks and callbacks already equal to a registered one are ignored.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unRegisterCallBack(BridgeCallback callback) {
        if (callback != null) {
            // The loop breaks right after removing, because continuing a for-each over a list it
            // has changed would throw ConcurrentModificationException.
            for (BridgeCallback registered : callbacks) {
                if (registered == callback) {
                    callbacks.remove(registered);
                    break;
                }
            }
        }
    }

    private void invokeCallBack(Object data) {
        try {
            // A copy, so a listener may unregister itself while being called.
            for (BridgeCallback registered : new ArrayList<>(callbacks)) {
                if (registered != null) {
                    try {
                        registered.onCallBack(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 按id注册全局回调监听
     *
     * @param callback
     */
    public void registerCallBack(int id, BridgeCallback callback) {
        // There is no duplicate check within an id, so registering the same callback twice under
        // one id makes it run twice per dispatch.
        if (callback != null && id != 0) {
            try {
                if (callbacksById.containsKey(id)) {
                    callbacksById.get(id).add(callback);
                } else {
                    List<BridgeCallback> idCallbacks = new ArrayList<>();
                    idCallbacks.add(callback);
                    callbacksById.put(id, idCallbacks);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 注销全局回调监听,删除map中对应id
     *
     * @param id
     */
    public void unRegisterCallBack(int id) {
        // Drops every callback registered under this id.
        try {
            if (id != 0 && callbacksById.containsKey(id)) {
                callbacksById.remove(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销某id下对应callback
     *
     * @param id
     * @param callback
     */
    public void unRegisterCallBack(int id, BridgeCallback callback) {
        try {
            if (id != 0 && callback != null && callbacksById.containsKey(id)) {
                List<BridgeCallback> idCallbacks = callbacksById.get(id);
                for (BridgeCallback registered : idCallbacks) {
                    // Callbacks are matched by equal hashCode. Only the first match is removed,
                    // and the loop breaks for the same reason as in the global unregister.
                    if (registered.hashCode() == callback.hashCode()) {
                        idCallbacks.remove(registered);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 全局回调监听,可以监听js产生事件回调
     *
     * @param data
     */
    public void invokeCallBacksById(Object data) {
        try {
            // Ids are visited in HashMap order, which is unspecified. A throwing listener is
            // logged and the rest still run. Copies, so a listener may unregister itself.
            Iterator<Map.Entry<Integer, List<BridgeCallback>>> entries = new ArrayList<>(callbacksById.entrySet()).iterator();
            while (entries.hasNext()) {
                Map.Entry<Integer, List<BridgeCallback>> entry = entries.next();
                // A list emptied by per-callback removal stays in the map and simply runs nothing.
                List<BridgeCallback> idCallbacks = entry.getValue();
                for (BridgeCallback registered : new ArrayList<>(idCallbacks)) {
                    if (registered != null) {
                        try {
                            registered.onCallBack(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
