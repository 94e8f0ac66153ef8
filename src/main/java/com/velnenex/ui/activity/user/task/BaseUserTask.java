/*
 * Base for the account tasks in this package: it converts the task arguments into a String array
 * for doRequest and casts the task result to HttpResult for handleResult, so subclasses only
 * override those two methods. The constructor reads login type, register type and the secure flag
 * from NicknameController once, so a task keeps the values it was built with. Subclasses must call
 * super.handleResult, which runs the base post-execute step and dismisses the loading dialog.
 */
package com.velnenex.ui.activity.user.task;

import android.app.Activity;
import android.content.Context;

import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.ui.activity.user.controller.NicknameController;

public class BaseUserTask extends BaseTask {
    /**
     * Starts as a fresh callback and setResultHandler ignores null, so subclasses call onResult
     * without a null check.
     */
    protected SimpleLoginCallback resultHandler = new SimpleLoginCallback();
    Context context;
    Activity activity;
    protected boolean useSecure;
    protected int loginType;
    protected int registerType;
    protected boolean showDialog;

    @Override
    protected Object doInBackground(Object[] objects) {
        // Copying into String[] throws ArrayStoreException if any argument is not a String.
        return doRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((HttpResult) result);
    }

    public BaseUserTask(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        loadConfig();
    }

    private void loadConfig(){
        loginType = NicknameController.getInstance().getLoginType(context);
        registerType = NicknameController.getInstance().getRegisterType(context);
        useSecure = NicknameController.getInstance().isSecure(context);
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setResultHandler(SimpleLoginCallback resultHandler) {
        if(resultHandler!=null){
            this.resultHandler = resultHandler;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected  HttpResult doRequest(String... strings){
        return null;
    }

    protected  void handleResult(HttpResult httpResult) {
        super.onPostExecute(httpResult);
        LoadingDialog.dismiss(activity);
    }
}
