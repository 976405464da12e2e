/*
 * Lays out a twelve-key dialpad. After inflation it labels each key with its digit or symbol, sets
 * the letter strings and accessibility descriptions, and finds the views for the rate country and
 * rate. The constructor reads the key translate dimension, the orientation and the locale's layout
 * direction once. onFinishInflate runs the labelling, so key buttons with every id in keyIds must
 * be among the inflated children. Hover events are consumed by this view.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DialpadView extends LinearLayout {
    private static final String TAG = "DialpadView";

    private boolean rtlLayout;
    private final boolean landscape;

    /**
     * Ordered so that index i is digit i for 0 to 9, followed by star and pound.
     * setupDialpadLabels relies on this to derive each digit from its index and to pick the
     * matching letters string.
     */
    private final int[] keyIds = new int[] { //
            R.id.zero, R.id.one, R.id.two, //
            R.id.three, R.id.four, R.id.five, //
            R.id.six, R.id.seven, R.id.eight, //
            R.id.nine, R.id.star, R.id.pound //
    };

    private int keyTranslateY;

    private ViewGroup rateContainer;
    private TextView ildCountry;
    private TextView ildRate;

    public DialpadView(Context context) {
        this(context, null);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialpadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Dialpad);
        ta.recycle();

        keyTranslateY = getResources().getDimensionPixelSize(
                R.dimen.dialpad_key_button_translate_y);

        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // getLayoutDirectionFromLocale needs API 17, so on older releases rtlLayout stays false.
        if (AppUtils.isJellyBeanMr1OrLater()) {
            rtlLayout = View.LAYOUT_DIRECTION_RTL == TextUtils.getLayoutDirectionFromLocale(Locale
                    .getDefault());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setupDialpadLabels();

        // Expects the layout to contain rate_container. If it is missing, the next lines throw
        // NullPointerException.
        rateContainer = (ViewGroup) this.findViewById(R.id.rate_container);
        ildCountry = (TextView) rateContainer.findViewById(R.id.ild_country);
        ildRate = (TextView) rateContainer.findViewById(R.id.ild_rate);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Consume all hover events.
        return true;
    }

    private void setupDialpadLabels() {
        // Parallel to keyIds: entry i holds the letters string for the key at keyIds[i].
        final int[] numberStringIds = new int[] { //
                R.string.dialpad_0_letters, R.string.dialpad_1_letters, R.string.dialpad_2_letters, //
                R.string.dialpad_3_letters, R.string.dialpad_4_letters, R.string.dialpad_5_letters, //
                R.string.dialpad_6_letters, R.string.dialpad_7_letters, R.string.dialpad_8_letters, //
                R.string.dialpad_9_letters, R.string.dialpad_star_letters, R.string.dialpad_pound_letters //
        };

        final Resources resources = getContext().getResources();
        final NumberFormat nf;

        final String locale = resources.getConfiguration().locale.getLanguage();
        // Only Farsi formats digits with the device locale. Every other language uses English
        // digits, so under Arabic the key at index 7 still reads "7".
        if ("fa".equals(locale)) {
            // Farsi formats the digits with its own locale
            nf = DecimalFormat.getInstance(resources.getConfiguration().locale);
        } else {
            nf = DecimalFormat.getInstance(Locale.ENGLISH);
        }

        int numberValue;
        for (int i = 0; i < keyIds.length; i++) {
            final DialpadKeyButton dialpadKey = (DialpadKeyButton) this.findViewById(keyIds[i]);
            final TextView numberView = (TextView) dialpadKey
                    .findViewById(R.id.dialpad_key_number);
            final TextView lettersView = (TextView) dialpadKey
                    .findViewById(R.id.dialpad_key_letters);
            final String numberString;
            final String lettersString;
            // Star and pound use their symbol string both as the label and as the content
            // description.
            if (keyIds[i] == R.id.pound) {
                numberString = resources.getString(R.string.dialpad_pound_number);
                lettersString = numberString;
            } else if (keyIds[i] == R.id.star) {
                numberString = resources.getString(R.string.dialpad_star_number);
                lettersString = numberString;
            } else {
                // For the digit keys the index is the digit. The description joins it with the
                // letters, so index 2 gives "2," followed by the dialpad_2_letters string.
                numberValue = i;
                numberString = nf.format(numberValue);
                lettersString = numberString + "," + resources.getString(numberStringIds[i]);
            }

            numberView.setText(numberString);
            // setElegantTextHeight exists only from Lollipop, hence the version check.
            if (AppUtils.isLollipopOrLater()) {
                numberView.setElegantTextHeight(false);
            }
            dialpadKey.setContentDescription(lettersString);

            // A key layout may omit its letters view, and that key is skipped here, while the
            // number view is required. Star and pound also get their letters string when the view
            // is present.
            if (lettersView != null) {
                lettersView.setText(resources.getString(numberStringIds[i]));
            }
        }

        // Long-hover descriptions for the one and zero keys.
        final DialpadKeyButton one = (DialpadKeyButton) this.findViewById(R.id.one);
        one.setLongHoverContentDescription(resources.getText(R.string.description_voicemail_button));

        final DialpadKeyButton zero = (DialpadKeyButton) this.findViewById(R.id.zero);
        zero.setLongHoverContentDescription(resources.getText(R.string.description_image_button_plus));
    }

    /**
     * Uses INVISIBLE rather than GONE, so the key keeps its space and the grid does not shift.
     * This does nothing if the layout has no voicemail key.
     */
    public void setShowVoicemailButton(boolean show) {
        final View voicemailButton = findViewById(R.id.dialpad_key_voicemail);
        if (voicemailButton != null) {
            voicemailButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
