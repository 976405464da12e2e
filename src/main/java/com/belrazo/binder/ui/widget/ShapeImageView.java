package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrazo.sdk.R;

/**
 * An image view cut to a shape, with an optional border along it. Subclasses build the shape as
 * clipPath and the border as borderPath whenever the size changes.
 */
public abstract class ShapeImageView extends ImageView {
    private static final String TAG = "ShapeImageView";

    protected final Path clipPath = new Path();
    protected final Path borderPath = new Path();
    protected final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float borderWidth;

    public ShapeImageView(Context context) {
        this(context, null, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Reads the border's width and colour; subclasses read their own attributes after calling it.
     */
    protected void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShapeImageView);
        borderWidth = a.getDimension(R.styleable.ShapeImageView_siv_borderWidth, 0);
        borderPaint.setColor(a.getColor(R.styleable.ShapeImageView_siv_borderColor, 0));
        a.recycle();
        borderPaint.setStrokeWidth(borderWidth);
    }

    protected abstract void buildClipPath();

    protected abstract void buildBorderPath();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildClipPath();
        buildBorderPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            canvas.drawPath(borderPath, borderPaint);
        }
    }
}
