/*
 * Checks that StepController queues a single "/step_collect" event in GaManager per instance, with
 * stepsensor following the package manager's step features. The test turns collection on, clears
 * the static instance and drains the queue first, so it counts only its own events.
 */
package com.velnenex.framework.step;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velnenex.framework.statistics.GaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The step sensors are reported once per start. */
@RunWith(RobolectricTestRunner.class)
public class StepControllerTest {

    @Test
    public void reportsStepSensorsOnce() {
        Context ctx = RuntimeEnvironment.getApplication();
        GaManager.getInstance(ctx).getConfig().cancelCollect = false; // another test may have switched it off
        GaManager.getInstance(ctx).drainEvents();
        // The instance is static, so clearing it makes getInstance build a new controller that
        // will report again.
        StepController.instance = null;
        StepController.getInstance().start(ctx);
        // A second start on the same instance adds no event, so only one is drained.
        StepController.getInstance().start(ctx);
        List<GaManager.Event> events = GaManager.getInstance(ctx).drainEvents();
        assertEquals(1, events.size());
        assertEquals("/step_collect", events.get(0).name);
        // Before any step feature is declared, the report has stepsensor false and step 0.
        assertEquals(false, events.get(0).params.get("stepsensor"));
        assertEquals(0, events.get(0).params.get("step"));

        // Declares both step features; a fresh instance then reports stepsensor true.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
        StepController.instance = null;
        StepController.getInstance().start(ctx);
        assertEquals(true, GaManager.getInstance(ctx).drainEvents().get(0).params.get("stepsensor"));
    }
}
