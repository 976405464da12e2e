/*
 * Layout inflater factory that lets AppCompat create each view, then passes the text and hint of
 * any TextView through BrandingManager's wording rules.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.BrandingManager;

public class BrandingLayoutFactory implements LayoutInflaterFactory {

    private AppCompatActivity activity;

    public BrandingLayoutFactory(final AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // AppCompat's delegate can return null for a tag it does not handle. Null is not a
        // TextView, so it is returned unchanged and the inflater creates the view itself.
        return applyBranding(activity.getDelegate().createView(parent, name, context, attrs));
    }

    private View applyBranding(final View view) {
        if (view instanceof TextView) {
            // Apply the brand text if found.
            TextView textView = (TextView) view;
            // Null or empty text and hints are skipped; only non-empty ones are rewritten.
            if (!TextUtils.isEmpty(textView.getText())) {
                textView.setText(BrandingManager.getInstance().applyWording(textView.getText().toString()));
            }

            if (!TextUtils.isEmpty(textView.getHint())) {
                textView.setHint(BrandingManager.getInstance().applyWording(textView.getHint().toString()));
            }
        }

        return view;
    }
}
