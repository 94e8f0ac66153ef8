/*
 * Declares the calendar's dagger module as a library, incomplete module that lists the classes it
 * may inject, and keeps a Context passed in by whoever builds it.
 */
package com.velnenex.calendar.app;

import android.content.Context;

import dagger.Module;

/**
 * The calendar's dagger module (listed in assets/module.conf). It provides nothing itself: the
 * calendar classes are built from their @Inject constructors with the app's Context.
 */
@Module(library = true, complete = false, injects = {
        com.velnenex.calendar.db.trace.TraceDataControl.class,
        com.velnenex.calendar.controller.ChouchouController.class,
        com.velnenex.calendar.controller.ChouchouAnalysisController.class,
        com.velnenex.calendar.controller.CalendarThreadController.class,
        com.velnenex.calendar.mananger.LactationAnalysisManager.class,
})
public class CalendarModule {
    // This is used only by getContext; no provider method gives it to the graph.
    private final Context context;

    public CalendarModule(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
