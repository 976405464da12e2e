/*
 * Tints the check box's button drawable on every drawable state change: the branding color when
 * enabled and checked, grey60 when enabled and unchecked, and the disabled grey when disabled,
 * with colors read from the BrandingManager singleton each time. The drawable comes from
 * getButtonDrawable on API 23 and up; below that it is read by reflection from CompoundButton's
 * mButtonDrawable field, found by searching the class and its superclasses.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUtils;

import java.lang.reflect.Field;

public class BrandingCheckBox2 extends AppCompatCheckBox {
    private static final String TAG = "BrandingCheckBox2";

    public BrandingCheckBox2(Context context) {
        super(context);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Example: an enabled, unchecked box fails the first test and lands in the grey60 branch;
        // any disabled box, checked or not, gets the disabled grey.
        if (isEnabled() && isChecked()) {
            Drawable checkBoxDrawable = getButtonDrawableCompat();
            AppUtils.tintDrawable(checkBoxDrawable, BrandingManager.getInstance().getBrandingColor());
        } else if (isEnabled()) {
            Drawable checkBoxDrawable = getButtonDrawableCompat();
            AppUtils.tintDrawable(checkBoxDrawable, BrandingManager.getInstance().getGrey60Color());
        } else {
            Drawable checkBoxDrawable = getButtonDrawableCompat();
            AppUtils.tintDrawable(checkBoxDrawable, BrandingManager.getInstance().getDisabledGreyColor());
        }
    }

    private Drawable getButtonDrawableCompat() {
        Drawable drawable;
        // getButtonDrawable was added to CompoundButton in API 23.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M /* Build.VERSION_CODES.M = 23 */) {
            drawable = getButtonDrawable();
        } else {
            try {
                Field buttonDrawable = findDeclaredField(CompoundButton.class, "mButtonDrawable");
                buttonDrawable.setAccessible(true);
                drawable = (Drawable) buttonDrawable.get(BrandingCheckBox2.this);
            } catch (IllegalAccessException e) {
                drawable = null;
                e.printStackTrace();
            }
        }
        return  drawable;
    }

    /**
     * Returns the first field with this name from clazz upward, since getDeclaredField ignores
     * inherited fields; reaching the top of the hierarchy without a match throws RuntimeException
     * naming the starting class.
     */
    private Field findDeclaredField(Class<?> clazz, String name) {
        Class<?> cl = clazz;
        while(true) {
            try {
                return cl.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                cl = cl.getSuperclass();
                if (cl == null) {
                    throw new RuntimeException("Field \'" + name + "\' not found on class " + clazz);
                }
            }
        }
    }
}
