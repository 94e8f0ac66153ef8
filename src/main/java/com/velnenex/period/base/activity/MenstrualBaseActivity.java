/*
 * Builds the root of every screen as a vertical LinearLayout holding the TitleBarCommon, with the
 * subclass's layout below it stretched over the remaining height. Before any views exist, fields
 * annotated with ActivityProtocolExtra are filled by reflection from the launching intent's
 * extras. It also wraps runtime permission requests: requestPermissions stores one pending
 * listener, and onRequestPermissionsResult passes it the denied list and clears it. Subclasses
 * must call super.onCreate before they use titleBarCommon or findViewById.
 */
package com.velnenex.period.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velnenex.dilutions.annotations.ActivityProtocolExtra;
import com.velnenex.period.base.widget.TitleBarCommon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the title bar (titleBarCommon) above the layout of getLayoutId();
 * fields marked @ActivityProtocolExtra get the intent's extras of their names.
 */
public abstract class MenstrualBaseActivity extends FragmentActivity {
    /**
     * Request code that marks this class's own permission requests, so answers with any other code
     * are passed over.
     */
    private static final int PERMISSION_REQUEST = 0x5e1;

    protected Context context;
    public TitleBarCommon titleBarCommon;
    /** Set by screens that play their own enter / exit animations. */
    protected boolean bUseCustomAnimation;
    private LinearLayout parentView;
    /**
     * Only one request can be pending at a time: a new request replaces the listener of one that
     * has not been answered yet.
     */
    private PermissionListener permissionListener;

    /** Told how a permission request ended. */
    public interface PermissionListener {
        void onGranted();

        void onDenied(List<String> denied);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, so subclass fields already hold their extras before any view code, here or
        // in the subclass's onCreate, reads them.
        fillProtocolExtras();
        context = this;
        parentView = new LinearLayout(this);
        parentView.setOrientation(LinearLayout.VERTICAL);
        titleBarCommon = new TitleBarCommon(this);
        parentView.addView(titleBarCommon, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A subclass may return 0 to get a screen with only the title bar.
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            // Inflating with parentView as the parent but attachToRoot false lets the layout's
            // root attributes be resolved against a LinearLayout. The addView call below then sets
            // the final params.
            View content = LayoutInflater.from(this).inflate(layoutId, parentView, false);
            // A height of 0 with weight 1 gives the content all the height left under the title
            // bar.
            parentView.addView(content, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(parentView);
    }

    /** Fills the fields marked @ActivityProtocolExtra with the intent's extras of those names. */
    private void fillProtocolExtras() {
        // When there is no intent or it has no extras, every annotated field keeps its initial
        // value.
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        // getDeclaredFields covers only the concrete class's own fields, so annotated fields
        // declared in an intermediate superclass are not filled.
        for (Field field : getClass().getDeclaredFields()) {
            ActivityProtocolExtra extra = field.getAnnotation(ActivityProtocolExtra.class);
            // For example, a field annotated with value "day" gets extras.get("day"). If that key
            // is absent the value is null and the field is skipped, keeping its default.
            Object value = extra == null || extras == null ? null : extras.get(extra.value());
            if (value == null) continue;
            try {
                field.setAccessible(true);
                // For int fields the value's text is parsed, so an extra sent as the string "7",
                // as Integer 7 or as Long 7 all set 7. Other fields take the value as it is. A
                // type mismatch or unparsable text throws; the exception is caught and printed,
                // and the field stays unchanged.
                field.set(this, field.getType() == int.class ? Integer.valueOf(value.toString()) : value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TitleBarCommon getTitleBar() {
        return titleBarCommon;
    }

    /** The root view: title bar and content. */
    public View getParentView() {
        return parentView;
    }

    /** Applies the current skin again (redraws the screen). */
    public void updateSkin() {
        if (parentView != null) {
            parentView.invalidate();
        }
    }

    /** Asks for the permissions not yet granted; the listener (may be null) hears the result. */
    public void requestPermissions(Activity activity, String[] permissions, PermissionListener listener) {
        // Only permissions not yet granted are asked for. For example, if CAMERA and a storage
        // permission are requested and CAMERA is already granted, only the storage one reaches the
        // system dialog.
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // When everything is already granted, the listener is called at once on the caller's
        // thread and no system request is made.
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onGranted();
            }
            return;
        }
        permissionListener = listener;
        // The answer goes to the given activity's onRequestPermissionsResult, so the listener
        // stored here is called only when that activity is this object.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers with other request codes, or with no listener waiting, go no further.
        if (requestCode != PERMISSION_REQUEST || permissionListener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission that has no matching grant result counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // The listener is cleared before it is called, so the callback may start a new request
        // without its new listener being wiped afterwards.
        PermissionListener l = permissionListener;
        permissionListener = null;
        if (denied.isEmpty()) {
            l.onGranted();
        } else {
            l.onDenied(denied);
        }
    }
}
