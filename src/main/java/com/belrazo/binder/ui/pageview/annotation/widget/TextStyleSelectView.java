package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.sdk.R;

/**
 * The text style panel of text annotations and bubbles: bold and italic, text and outline color,
 * alignment, size, and buttons that end editing and remove the text.
 */
public class TextStyleSelectView extends LinearLayout implements View.OnClickListener {

    public interface TextStyleListener {
        void onFontNameChanged(String fontName);

        void onBoldChanged(boolean bold);

        void onItalicChanged(boolean italic);

        void onFontColorChanged(int color);

        void onOutlineColorChanged(int color);

        void onTextSizeDecreased();

        void onTextSizeIncreased();

        default void onAlignChanged(String align) {
        }

        default void onFontFamilyChanged(String fontFamily) {
        }

        default void onHideKeyboard() {
        }

        default void onRemoveRequested() {
        }
    }

    private static final String[] ALIGNS = {"start", "center", "end"};

    private TextStyleListener listener;
    private ToggleButton boldButton;
    private ToggleButton italicButton;
    private LinearLayout fontColorRow;
    private LinearLayout outlineColorRow;
    private Button[] alignButtons;
    private String fontName;
    private String align;
    private boolean initialized = false;

    public TextStyleSelectView(Context context) {
        super(context);
        init();
    }

    public TextStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the panel once; later calls do nothing.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout styleRow = row();
        boldButton = toggle("B", Typeface.BOLD);
        italicButton = toggle("I", Typeface.ITALIC);
        styleRow.addView(boldButton);
        styleRow.addView(italicButton);
        alignButtons = new Button[ALIGNS.length];
        String[] labels = {"\u2190", "\u2194", "\u2192"};
        for (int i = 0; i < ALIGNS.length; i++) {
            alignButtons[i] = button(labels[i]);
            alignButtons[i].setTag(ALIGNS[i]);
            styleRow.addView(alignButtons[i]);
        }
        Button smaller = button("A-");
        smaller.setId(R.id.btn_text_smaller);
        Button larger = button("A+");
        larger.setId(R.id.btn_text_larger);
        Button done = button("\u2713");
        done.setId(R.id.btn_text_done);
        Button remove = button("\u2715");
        remove.setId(R.id.btn_text_remove);
        styleRow.addView(smaller);
        styleRow.addView(larger);
        styleRow.addView(done);
        styleRow.addView(remove);
        addView(styleRow);
        fontColorRow = colorRow(false);
        outlineColorRow = colorRow(true);
        addView(fontColorRow);
        addView(outlineColorRow);
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    private Button button(String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(this);
        return button;
    }

    private ToggleButton toggle(String label, int style) {
        ToggleButton toggle = new ToggleButton(getContext());
        toggle.setText(label);
        toggle.setTextOn(label);
        toggle.setTextOff(label);
        toggle.setTypeface(Typeface.defaultFromStyle(style));
        toggle.setOnClickListener(this);
        return toggle;
    }

    private LinearLayout colorRow(boolean outline) {
        LinearLayout row = row();
        int size = (int) (getResources().getDisplayMetrics().density * 32);
        for (int color : AnnotationManager.presetColors) {
            View swatch = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(color);
            dot.setStroke(2, Color.GRAY);
            swatch.setBackground(dot);
            swatch.setTag(new int[]{color, outline ? 1 : 0});
            swatch.setOnClickListener(this);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 8, size / 8, size / 8, size / 8);
            row.addView(swatch, lp);
        }
        return row;
    }

    public void setListener(TextStyleListener listener) {
        this.listener = listener;
    }

    public void setTextTagData(TextTagData data) {
        if (data == null) {
            return;
        }
        setFontName(data.fontName);
        setBold(data.bold);
        setItalic(data.italic);
        setFontColor(data.fontColor);
        setOutlineColor(data.strokeColor);
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setBold(boolean bold) {
        boldButton.setChecked(bold);
    }

    public void setItalic(boolean italic) {
        italicButton.setChecked(italic);
    }

    public void setAlign(String align) {
        this.align = align;
        for (Button button : alignButtons) {
            button.setSelected(button.getTag().equals(align));
        }
    }

    public void setFontColor(Integer color) {
        markColor(fontColorRow, color);
    }

    public void setOutlineColor(Integer color) {
        markColor(outlineColorRow, color);
    }

    private void markColor(LinearLayout row, Integer color) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View swatch = row.getChildAt(i);
            swatch.setSelected(color != null && ((int[]) swatch.getTag())[0] == color);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == boldButton) {
            if (listener != null) {
                listener.onBoldChanged(boldButton.isChecked());
            }
        } else if (v == italicButton) {
            if (listener != null) {
                listener.onItalicChanged(italicButton.isChecked());
            }
        } else if (v.getTag() instanceof String) {
            setAlign((String) v.getTag());
            if (listener != null) {
                listener.onAlignChanged(align);
            }
        } else if (v.getTag() instanceof int[]) {
            int[] tag = (int[]) v.getTag();
            if (tag[1] == 1) {
                setOutlineColor(tag[0]);
                if (listener != null) {
                    listener.onOutlineColorChanged(tag[0]);
                }
            } else {
                setFontColor(tag[0]);
                if (listener != null) {
                    listener.onFontColorChanged(tag[0]);
                }
            }
        } else if (listener != null) {
            int id = v.getId();
            if (id == R.id.btn_text_smaller) {
                listener.onTextSizeDecreased();
            } else if (id == R.id.btn_text_larger) {
                listener.onTextSizeIncreased();
            } else if (id == R.id.btn_text_done) {
                listener.onHideKeyboard();
            } else if (id == R.id.btn_text_remove) {
                listener.onRemoveRequested();
            }
        }
    }
}
