/*
 * Dagger module that supplies one Context, one BaseDAO and one ConfigManager per object graph, all
 * built from the Context passed to the constructor. The companion module adapter refers to these
 * provider methods by name.
 */
package com.velnenex.menstrualcycle.application;

import android.content.Context;

import com.velnenex.framework.config.ConfigManager;
import com.velnenex.framework.ui.base.LoadResActivity;
import com.velnenex.menstrualcycle.MainActivity;
import com.velnenex.menstrualcycle.ui.HomeActivity;
import com.velnenex.menstrualcycle.ui.setting.DataActivity;
import com.velnenex.sdk.common.database.BaseDAO;
import com.velnenex.sdk.common.database.BaseDAOImpl;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(library = true, injects = {
        McApplicationController.class,
        McApplication.class,
        LoadResActivity.class,
        HomeActivity.class,
       DataActivity.class,
       MainActivity.class
})
public class BeanModule {
    private final Context context;

    public BeanModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return context;
    }

    @Provides @Singleton BaseDAO provideBaseDAO() {
        // The DAO is created against the given context under the name
        // "com.velnenex.menstrualcycle", and @Singleton keeps one DAO per graph.
        return new BaseDAOImpl(context, "com.velnenex.menstrualcycle");
    }

    @Provides @Singleton
    ConfigManager provideConfigManger() {
        return ConfigManager.getInstance(context);
    }

}
