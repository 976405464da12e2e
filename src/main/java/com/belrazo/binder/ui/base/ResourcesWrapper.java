package com.belrazo.binder.ui.base;

import android.content.res.Resources;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * The resources of a screen, with the texts in the organization's own wording: "binder" and
 * "meet" replaced by the words the organization chose.
 */
public class ResourcesWrapper extends Resources {
    private static final String TAG = "ResourcesWrapper";

    /**
     * Reads the resources of the base, through its class loader, which makes the drawables that
     * its files name by class.
     */
    public ResourcesWrapper(Resources base) {
        super(base.getClassLoader());
        setImpl(base.getImpl());
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        CharSequence text = super.getText(id);
        return text instanceof String ? BrandingManager.getInstance().applyWording((String) text) : text;
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return BrandingManager.getInstance().applyWording(super.getString(id));
    }
}
