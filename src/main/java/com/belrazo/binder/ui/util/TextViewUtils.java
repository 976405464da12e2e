package com.belrazo.binder.ui.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import com.belrazo.binder.ui.app.SdkDelegate;

public class TextViewUtils {

    /**
     * Does nothing while the view has no width, for example before layout. The maximum size is
     * applied first so that measureText measures at that size. Example: width 200 and text 250
     * wide at 40px gives ratio 0.8, so the size becomes 32px, floored at minTextSize. Text that
     * already fits keeps maxTextSize.
     */
    public static void fitTextSize(TextView textView, int maxTextSize, int minTextSize) {
        Paint paint = textView.getPaint();
        int width = textView.getWidth();
        if (width == 0) {
            return;
        }
        
        float ratio = 1;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);

        CharSequence text = textView.getText();
        ratio = (float) width / paint.measureText(text.toString());
        if (ratio <= 1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(minTextSize, maxTextSize * ratio));
        }
    }    

    public static int getDurationWidth(long duration) {
        int seconds = (int) duration / 1000;
        int width = NavigationUtils.dpToPx(SdkDelegate.getContext(), 30f);
        if (seconds > 10) {
            // Integer division: if 120dp is 360px, each second past 10 adds 360 / 50 = 7px. So 25s
            // gives 90 + 7 * 15 = 195px.
            width += NavigationUtils.dpToPx(SdkDelegate.getContext(), 120f) / 50 * (seconds - 10);
        }

        return width;
    }
}
