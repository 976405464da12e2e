/*
 * Wraps an activity's base context so that layout inflation through it applies branding and its
 * resources pass through ResourcesWrapper. BaseActivity installs it in attachBaseContext after the
 * saved locale is applied.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

/**
 * Context wrapper that hands out a LayoutInflater using the {@link BrandingLayoutFactory}
 * when {@link Context#LAYOUT_INFLATER_SERVICE} is requested, and wraps the resources.
 */
public class BrandedContextWrapper extends ContextWrapper {

    private Resources resources;
    private AppCompatActivity activity;

    public static BrandedContextWrapper wrap(Context base, AppCompatActivity activity) {
        return new BrandedContextWrapper(base, activity);
    }

    /**
     * ContextHelper.apply runs on the unwrapped base before anything uses this wrapper. The
     * activity is kept to build the branding factory.
     */
    public BrandedContextWrapper(Context base, AppCompatActivity activity) {
        super(base);
        ContextHelper.apply(base);
        this.activity = activity;
    }

    @Override
    public Object getSystemService(String name) {
        // An inflater that already carries a BrandingLayoutFactory is returned as is. Otherwise it
        // is cloned into this context, so inflated views receive this wrapper, and the branding
        // factory is set on the clone, leaving the shared system inflater untouched.
        if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater.getFactory2() != null) {
                if (inflater.getFactory2() instanceof BrandingLayoutFactory) {
                    return inflater;
                } else {
                    inflater = inflater.cloneInContext(this);
                }
            } else {
                inflater = inflater.cloneInContext(this);
            }
            LayoutInflaterCompat.setFactory(inflater, new BrandingLayoutFactory(activity));
            return inflater;
        } else {
            return super.getSystemService(name);
        }
    }

    @Override
    public Resources getResources() {
        // The wrapper is created on the first call and reused after that.
        if (resources == null) {
            resources = new ResourcesWrapper(super.getResources());
        }
        return resources;
    }
}
