/*
 * Evaluates the whole script in a fresh standard scope on every call, so nothing carries over
 * between runs. It then looks up the named function, calls it with the string arguments and
 * converts the return value with Context.toString. The callback always fires exactly once, after
 * the Rhino context is exited. It gets null when the function is missing or the script throws.
 */
package com.velnenex.calendar.util.js;

import com.velnenex.calendar.mananger.js.jsevaluator.interfaces.ScriptCallback;
import com.velnenex.sdk.core.Logger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Runs one function of a script on the Rhino engine (interpreted) and hands the result, as text,
 * to the callback on the calling thread.
 */
public class JsControl {
    private static final String TAG = "JsControl";

    public JsControl() {
    }

    public void runScript(ScriptCallback callback, String script, String function, String[] args) {
        String result = null;
        Context cx = Context.enter();
        try {
            // Level -1 runs the script interpreted, without generating Java classes at run time.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, script, "script", 1, null);
            Object f = scope.get(function, scope);
            if (f instanceof Function) {
                // The strings are copied into an Object[] for Function.call; args must not be
                // null, since its length is read.
                Object[] jsArgs = new Object[args.length];
                System.arraycopy(args, 0, jsArgs, 0, args.length);
                Object value = ((Function) f).call(cx, scope, scope, jsArgs);
                result = Context.toString(value);
            } else {
                Logger.e(TAG, "no function " + function);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "script error: " + e);
        } finally {
            Context.exit();
        }
        callback.onResult(result);
    }
}
