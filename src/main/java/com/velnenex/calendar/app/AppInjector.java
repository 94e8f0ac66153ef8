/*
 * Keeps the calendar module's context and dagger object graph in static fields; they are set
 * through an instance's init and read through the static methods.
 */
package com.velnenex.calendar.app;

import android.content.Context;

import com.velnenex.framework.app.AppContextHolder;

import dagger.ObjectGraph;

/**
 * The calendar module's access to the app's context and dagger graph (set by the app through
 * CalendarRouterMain.initCalendarAppByObjectGraph).
 */
public class AppInjector {
    private static Context context;
    private static ObjectGraph graph;

    public AppInjector() {
    }

    public void init(Context context, ObjectGraph graph) {
        // The application context is kept when there is one, so the static field does not hold on
        // to an activity.
        AppInjector.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppInjector.graph = graph;
    }

    public static Context getContext() {
        // Until init has run, this falls back to the context that AppContextHolder holds.
        return context != null ? context : AppContextHolder.getContext();
    }

    public static ObjectGraph getGraph() {
        return graph;
    }

    /** Fills the @Inject members of the object; nothing happens before the graph is set. */
    public static void inject(Object object) {
        if (graph != null) {
            graph.inject(object);
        }
    }

    public static <T> T get(Class<T> type) {
        if (graph == null) {
            throw new IllegalStateException("calendar graph not initialised");
        }
        return graph.get(type);
    }
}
