/*
 * Base manager that gives subclasses an HTTP client and a database access object tied to this app.
 * The constructor creates a CommonHttpClient and a SimpleDAO named after the package name.
 * getHttpBizProtocol builds request parameters from the saved context and the client's request
 * config.
 */
package com.velnenex.app.common.imanager;

import android.content.Context;

import com.velnenex.app.common.http.CommonHttpClient;
import com.velnenex.framework.base.FrameworkManager;
import com.velnenex.framework.util.AppInfoUtil;
import com.velnenex.sdk.common.database.BaseDAO;
import com.velnenex.sdk.common.database.SimpleDAO;
import com.velnenex.sdk.common.http.RequestParams;

/**
 * 类描述：公用管理
 */
public class CommonManager extends FrameworkManager {
    protected CommonHttpClient httpHelper;

    protected BaseDAO dao;

    /*
     * 上下文,注意:慎持有，大多数时候请使用getApplicationContext()
     */
    private Context context;


    public CommonManager(Context context) {
        this.context = context;
        httpHelper = new CommonHttpClient(context);
        String name = AppInfoUtil.getPackageInfo(context).packageName;
        dao = new SimpleDAO(context, name);
    }

    @Override
    public RequestParams getHttpBizProtocol() {
        return CommonHttpClient.buildProtocol(context, httpHelper.getRequestConfig());
    }
}
