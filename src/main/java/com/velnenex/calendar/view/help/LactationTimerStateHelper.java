/*
 * Queries the lactation records for one that has begun but not ended, may show a toast, and
 * returns the answer. Each call opens its own controller and releases it on every path.
 */
package com.velnenex.calendar.view.help;

import android.app.Activity;
import android.widget.Toast;

import com.velnenex.calendar.controller.LactationController;
import com.velnenex.calendar.model.LactationModel;

import java.sql.SQLException;
import java.util.List;

/**
 * Whether a feeding timer is running: a feeding record begun and not yet ended (nor deleted).
 */
public class LactationTimerStateHelper {

    /** Tells the user (when showTip) that a feeding timer is still running; returns whether one is. */
    public static boolean checkTimerIsRun(Activity activity, boolean showTip) {
        // A new controller for each call, bound to the application context rather than to the
        // activity.
        LactationController controller = new LactationController(activity.getApplicationContext());
        try {
            // Running means beginTime > 0, endTime == 0 and an opt other than 2; any number of
            // matching rows counts as running.
            List<LactationModel> running = controller.getHelper().getDaoFactory().getDao()
                    .forClass(LactationModel.class).queryBuilder().where()
                    .gt("beginTime", 0).and().eq("endTime", 0).and().ne("opt", 2).query();
            boolean isRunning = !running.isEmpty();
            if (isRunning && showTip) {
                Toast.makeText(activity, "宝宝喂养计时进行中", Toast.LENGTH_SHORT).show();
            }
            return isRunning;
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed query is reported as no timer running, so callers carry on as if none were.
            return false;
        } finally {
            // Runs after success and failure alike, so the controller is always released.
            controller.release();
        }
    }
}
