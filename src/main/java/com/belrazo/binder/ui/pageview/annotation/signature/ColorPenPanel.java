/*
 * A vertical LinearLayout, built in code, holding one row with a text label and a SeekBar for pen
 * size. It reports choices to a PanelListener set through setOnPanelListener. Bar progress runs
 * from 0 to 19, and each value is shown and reported plus one, so sizes run from 1 to 20.
 * setStrokeWidth maps the other way when a caller pushes a width in. Only user drags reach the
 * listener.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class ColorPenPanel extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Eight opaque colors made with Color.rgb; SignatureFragment takes index 0 as its starting pen
     * color.
     */
    public static final int[] PRESET_COLORS = {
        Color.rgb(0x20, 0x20, 0x20),
        Color.rgb(0x33, 0x33, 0x66),
        Color.rgb(0xff, 0x00, 0x00),
        Color.rgb(0x00, 0x66, 0xde),
        Color.rgb(0xff, 0x99, 0x00),
        Color.rgb(0x00, 0xcc, 0x00),
        Color.rgb(0xff, 0xff, 0x00),
        Color.rgb(0x8b, 0x00, 0xff),

    };

    /**
     * Receives the panel's choices; sizes arrive already shifted into the 1 to 20 range.
     */
    public interface PanelListener {
        void onColorSelected(int color);

        void onPenSizeSelected(int size);
    }

    private PanelListener listener;
    private ColorSwatch colorSwatch1;
    private ColorSwatch colorSwatch2;
    private ColorSwatch colorSwatch3;
    private ColorSwatch colorSwatch4;
    private ColorSwatch colorSwatch5;
    private ColorSwatch colorSwatch6;
    private ColorSwatch colorSwatch7;
    private ColorSwatch colorSwatch8;

    private SeekBar penSizeBar;
    private TextView penSizeLabel;
    LinearLayout penSizeRow;

    public void setSelectedColor(int color) {
    }

    public void setOnPanelListener(PanelListener listener) {
        this.listener = listener;
    }

    public ColorPenPanel(Context context) {
        super(context);
        initLayout();
    }

    public ColorPenPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ColorPenPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        this.setOrientation(VERTICAL);

        // initPenSizeRow must run first because it creates penSizeRow, which addView and the
        // layout params below then use; the 20 px margins set space above and below the row.
        initPenSizeRow();
        addView(penSizeRow);
        LayoutParams spParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        spParams.setMargins(0, 20, 0, 20);
        penSizeRow.setLayoutParams(spParams);
    }

    private void initPenSizeRow() {
        penSizeRow = new LinearLayout(getContext());
        penSizeRow.setOrientation(HORIZONTAL);

        penSizeLabel = new TextView(this.getContext());
        penSizeLabel.setText("Pen Size:");
        penSizeRow.addView(penSizeLabel);
        LayoutParams tvParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The label keeps its own width, is centered vertically against the bar and has 20 px on
        // each side; its placeholder text is replaced by the formatted resource string on the
        // first progress change.
        tvParams.gravity = Gravity.CENTER_VERTICAL;
        tvParams.setMargins(20, 0, 20, 0);
        penSizeLabel.setLayoutParams(tvParams);

        penSizeBar = new SeekBar(getContext());
        LayoutParams sbParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        penSizeBar.setLayoutParams(sbParams);
        penSizeBar.setOnSeekBarChangeListener(this);
        penSizeRow.addView(penSizeBar);
        // A max of 19 gives 20 positions, 0 to 19, which the +1 in onProgressChanged turns into
        // sizes 1 to 20.
        penSizeBar.setMax(19);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onClick(View view) {
        colorSwatch1.setSelected(false);
        colorSwatch2.setSelected(false);
        colorSwatch3.setSelected(false);
        colorSwatch4.setSelected(false);
        colorSwatch5.setSelected(false);
        colorSwatch6.setSelected(false);
        colorSwatch7.setSelected(false);
        colorSwatch8.setSelected(false);

        if (listener != null) {
            ColorSwatch swatch = (ColorSwatch) view;
            listener.onColorSelected(swatch.getFilledColor());
            swatch.setSelected(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: the user drags to progress 11, so the listener gets 12 and the label is
        // formatted with 12. A change made by setProgress in code has fromUser false and only
        // refreshes the label.
        if (listener != null && fromUser) {
            listener.onPenSizeSelected(progress + 1);
        }
        if (penSizeLabel != null) {
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, progress + 1));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Maps a width back to bar progress: 12 becomes progress 11. SeekBar keeps progress within 0
     * to 19, and the label is then set from the given width itself, after any progress callback
     * has already set it from the bar.
     */
    public void setStrokeWidth(int strokeWidth) {
        if (penSizeBar != null) {
            penSizeBar.setProgress(strokeWidth - 1);
        }
        if (penSizeLabel != null) {
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, strokeWidth));
        }
    }

}
