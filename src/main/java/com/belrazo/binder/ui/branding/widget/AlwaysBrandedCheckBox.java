/*
 * Keeps the check box's button drawable tinted to match only its enabled state: the branding color
 * while enabled and the disabled grey otherwise, whether checked or not. Each drawable state
 * change fetches the drawable again and reads both colors from the BrandingManager singleton, so a
 * branding change shows up at the next state change. On API 23 and up the drawable comes from
 * getButtonDrawable; on older versions it is read by reflection from CompoundButton's
 * mButtonDrawable field, which findDeclaredField locates.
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

public class AlwaysBrandedCheckBox extends AppCompatCheckBox {
    private static final String TAG = "BrandingCheckBox3";

    public AlwaysBrandedCheckBox(Context context) {
        super(context);
    }

    public AlwaysBrandedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysBrandedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // isChecked is not tested, so checked and unchecked boxes get the same tint.
        if (isEnabled()) {
            Drawable checkBoxDrawable = getButtonDrawableCompat();
            AppUtils.tintDrawable(checkBoxDrawable, BrandingManager.getInstance().getBrandingColor());
        } else {
            Drawable checkBoxDrawable = getButtonDrawableCompat();
            AppUtils.tintDrawable(checkBoxDrawable, BrandingManager.getInstance().getDisabledGreyColor());
        }
    }

    private Drawable getButtonDrawableCompat() {
        Drawable drawable;
        // CompoundButton.getButtonDrawable only exists from API 23, hence the reflective path
        // below it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M /* Build.VERSION_CODES.M = 23 */) {
            drawable = getButtonDrawable();
        } else {
            try {
                Field buttonDrawable = findDeclaredField(CompoundButton.class, "mButtonDrawable");
                buttonDrawable.setAccessible(true);
                drawable = (Drawable) buttonDrawable.get(AlwaysBrandedCheckBox.this);
            } catch (IllegalAccessException e) {
                drawable = null;
                e.printStackTrace();
            }
        }
        return  drawable;
    }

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
