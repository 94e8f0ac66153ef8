/*
 * A process-wide helper that resolves colours and sets backgrounds and images on views. Colour
 * lookups go through res, which prefers the view's own context, then the resources given to init,
 * then the init context or AppContextHolder, and finally system resources, so calls also work
 * before init. The skin flag and current skin are only stored and read back; no lookup consults
 * them.
 */
package com.velnenex.framework.skin;

import android.content.Context;

import com.velnenex.framework.app.AppContextHolder;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies colours and drawables to views from the app's resources. The app ships no skin
 * packages, so the current skin is null and the app's own resources are used.
 */
public class SkinManager {

    private static final SkinManager instance = new SkinManager();

    private Context context;
    private Resources resources;
    private AssetManager assets;
    private boolean skinEnabled;
    /**
     * Never assigned in this class, so getCurrentSkin returns null.
     */
    private Object currentSkin;

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context context, Resources resources, AssetManager assets) {
        this.context = context;
        this.resources = resources;
        this.assets = assets;
    }

    public boolean isSkinEnabled() {
        return skinEnabled;
    }

    public void setSkinEnabled(boolean enabled) {
        skinEnabled = enabled;
    }

    /** The skin in use, or null for the app's own look. */
    public Object getCurrentSkin() {
        return currentSkin;
    }

    /**
     * For example, with view null and init never called, AppContextHolder's context is used if it
     * has one; otherwise Resources.getSystem() is used, which holds only framework resources, so
     * an app colour id then throws Resources.NotFoundException.
     */
    private Resources res(View view) {
        if (view != null) {
            return view.getContext().getResources();
        }
        if (resources != null) {
            return resources;
        }
        Context app = context != null ? context : AppContextHolder.getContext();
        return app != null ? app.getResources() : Resources.getSystem();
    }

    @SuppressWarnings("deprecation")
    public int getColor(int colorRes) {
        // The theme-less deprecated overload, so theme attributes are not applied to the colour.
        return res(null).getColor(colorRes);
    }

    @SuppressWarnings("deprecation")
    public ColorStateList getColorStateList(int colorRes) {
        return res(null).getColorStateList(colorRes);
    }

    public ColorDrawable getColorDrawable(Context ctx, Resources res, int colorRes) {
        // Explicit Resources win over the Context, which wins over the fallback chain in res.
        Resources r = res != null ? res : (ctx != null ? ctx.getResources() : res(null));
        return new ColorDrawable(r.getColor(colorRes));
    }

    @SuppressWarnings("deprecation")
    public void setTextColor(TextView view, int colorRes) {
        // A null view is ignored here and in every other setter, so callers need no checks.
        if (view != null) {
            // A state list is read so that the states of a selector apply; a plain colour gives a
            // list with a single state.
            view.setTextColor(res(view).getColorStateList(colorRes));
        }
    }

    public void setBackground(View view, int res) {
        if (view != null) {
            view.setBackgroundResource(res);
        }
    }

    public void setDrawable(View view, int res) {
        // Same as setBackground: the drawable becomes the view's background, not its image
        // content.
        setBackground(view, res);
    }

    @SuppressWarnings("deprecation")
    public void setViewBackgroundColor(View view, int colorRes) {
        if (view != null) {
            // The colour is resolved from the view's own context, so that context's configuration
            // decides the value.
            view.setBackgroundColor(res(view).getColor(colorRes));
        }
    }

    public void setImageDrawable(ImageView view, int res) {
        if (view != null) {
            view.setImageResource(res);
        }
    }
}
