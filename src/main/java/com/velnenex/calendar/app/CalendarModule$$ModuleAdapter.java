/*
 * Gives dagger the module description it would otherwise read from CalendarModule's annotation:
 * the inject keys, no static injections, no includes and no provider bindings.
 */
package com.velnenex.calendar.app;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * Dagger adapter of CalendarModule (written by hand; dagger finds it by name). The inject keys
 * are the calendar classes the graph may inject or hand out, screens included.
 */
public final class CalendarModule$$ModuleAdapter extends ModuleAdapter<CalendarModule> {
  /**
   * Each key is "members/" followed by a class name, the form dagger uses for members injection;
   * besides the annotation's classes, this list also names CalendarFragment and three Chouchou
   * screens.
   */
  private static final String[] INJECTS = {
      "members/com.velnenex.calendar.db.trace.TraceDataControl",
      "members/com.velnenex.calendar.controller.ChouchouController",
      "members/com.velnenex.calendar.controller.ChouchouAnalysisController",
      "members/com.velnenex.calendar.controller.CalendarThreadController",
      "members/com.velnenex.calendar.mananger.LactationAnalysisManager",
      "members/com.velnenex.calendar.activity.CalendarFragment",
      "members/com.velnenex.calendar.activity.ChouchouActivity",
      "members/com.velnenex.calendar.activity.ChouchouAllRecordActivity",
      "members/com.velnenex.calendar.activity.ChouchouAnalysisActivity",
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  /** Not complete: Context comes from the app's BeanModule. */
  public CalendarModule$$ModuleAdapter() {
    // The booleans are overrides, complete and library, in that order, which matches complete =
    // false and library = true on the @Module annotation.
    super(com.velnenex.calendar.app.CalendarModule.class, INJECTS, STATIC_INJECTIONS,
        false, INCLUDES, false, true);
  }

  @Override public void getBindings(BindingsGroup map, CalendarModule module) {
  }
}
