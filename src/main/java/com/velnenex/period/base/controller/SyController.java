/*
 * Adds blocking-dialog network submission to LgController, plus static helpers that read code,
 * data and message from a JSON response string. submitNetworkTask ties a progress dialog to the
 * task's start and finish callbacks before handing the built task to the base controller. The
 * parse helpers all swallow errors and return a sentinel value instead.
 */
package com.velnenex.period.base.controller;

import android.app.Activity;
import android.app.ProgressDialog;

import com.velnenex.app.common.util.StringUtils;
import com.velnenex.framework.ui.base.LgController;
import com.velnenex.framework.ui.widgets.dialog.ProgressDialogHelper;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.task.core.HttpTask;
import com.velnenex.sdk.common.task.core.Task;
import com.velnenex.sdk.common.task.core.TaskListener;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.sdk.wrapper.callback.RequestCallback;

import org.json.JSONObject;

public class SyController extends LgController {
    /**
     * 提交网络任务， 并添加等待框， 适用于短暂的阻断性场景
     *
     * @param activity 用于显示等待框
     * @param message  等待框提示信息
     * @param url      任务地址
     * @param params   任务参数
     * @param callback 任务结果回调
     */
    public void submitNetworkTask(final Activity activity, final String message, final String url, final String params, RequestCallback callback) {
        // The dialog is created up front but shown only when the task starts.
        final ProgressDialog progressDialog = ProgressDialogHelper.create(activity, message);
        TaskListener listener = new TaskListener() {

            @Override
            public void onStart(Task task) {
                // Outside touches cannot dismiss the dialog, so the user stays blocked until
                // onFinish.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            public void onFinish(Task task) {
                progressDialog.dismiss();
            }
        };
        HttpTask httpTask = new HttpTask(url, params, callback).setListener(listener);
        // build() runs before submission, and the listener must be attached before that step.
        super.submitTask(httpTask.build());
    }

    public HttpClient getHttpHelper() {
        // Returns a fresh client on every call; no instance is shared.
        return new HttpClient();
    }

    public static int getV2Code(String result) {
        // Returns -1 for empty text, invalid JSON or a missing "code" key. For example, {"code":0}
        // gives 0.
        int code = -1;
        try {
            if (!StringUtil.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                if (json.has("code")) {
                    code = StringUtils.getInt(json, "code");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    @Deprecated
    public static boolean isV2Success(String result) {
        // Any response that cannot be parsed gets code -1 and so counts as failure.
        return getV2Code(result) == 0;
    }

    @Deprecated
    public static String getV2Data(String result) {
        // Null means empty input, a parse failure or no "data" key.
        String data = null;
        try {
            if (!StringUtil.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    data = StringUtils.getString(json, "data");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Deprecated
    public static String getV2Message(String result) {
        // Null covers the same cases as getV2Data, for the "message" key.
        String message = null;
        try {
            if (!StringUtil.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                if (json.has("message")) {
                    message = StringUtils.getString(json, "message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }
}
