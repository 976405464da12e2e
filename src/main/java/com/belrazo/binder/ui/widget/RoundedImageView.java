package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrazo.binder.ui.avatar.RoundedDrawable;
import com.belrazo.sdk.R;

/**
 * ImageView that clips its image, and optionally its background, into a
 * rounded rect or an oval.
 */
public class RoundedImageView extends BaseImageView {

    /**
     * Indexed by the android:scaleType attribute's integer value, so this order must stay MATRIX
     * (0) through CENTER_INSIDE (7).
     */
    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    // The drawable shown as the image, wrapped in a RoundedDrawable when
    // possible.
    private Drawable imageDrawable;

    // The drawable shown as the background, wrapped in a RoundedDrawable when
    // the background is rounded.
    private Drawable backgroundDrawable;

    private ScaleType scaleType; // The current scaling type for the image.

    // Whether the background is rounded as well.
    private boolean roundBackground = false;

    // Whether the image is clipped into an oval.
    private boolean oval = false;

    private int cornerRadius; // The "x" radius to use for the rounded corners.

    private int borderWidth; // The "width" of the rounded corner border.

    private ColorStateList borderColors; // The color state list for the
                                         // border.

    public RoundedImageView(Context context) {
        super(context);
        this.cornerRadius = 0;
        this.borderWidth = 0;
        this.borderColors = ColorStateList.valueOf(Color.BLACK);
    }

    /**
     * Reads the scale type, corner radius, border and shape attributes.
     * 
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundedImageView,
                defStyleAttr, 0);
        // Returns -1 when the attribute is absent, which leaves the scale type untouched.
        int tempScaleTypeOrdinal = a
                .getInt(R.styleable.RoundedImageView_android_scaleType, -1);

        if (tempScaleTypeOrdinal >= 0) {
            setScaleType(SCALE_TYPES[tempScaleTypeOrdinal]);
        }

        // The -1 defaults are clamped to 0 below.
        cornerRadius = a
                .getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, -1);
        borderWidth = a
                .getDimensionPixelSize(R.styleable.RoundedImageView_border_width, -1);

        // don't allow negative values for radius and border
        if (cornerRadius < 0) {
            cornerRadius = 0;
        }
        if (borderWidth < 0) {
            borderWidth = 0;
        }

        borderColors = a
                .getColorStateList(R.styleable.RoundedImageView_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }

        roundBackground = a
                .getBoolean(R.styleable.RoundedImageView_round_background, false);
        oval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);

        // apply the properties to the image drawable
        if (imageDrawable instanceof RoundedDrawable) {
            applyProperties((RoundedDrawable) imageDrawable);
        }

        if (roundBackground) {
            // wrap the background so that it is rounded too
            if (!(backgroundDrawable instanceof RoundedDrawable)) {
                setBackgroundDrawable(backgroundDrawable);
            }

            if (backgroundDrawable instanceof RoundedDrawable) {
                applyProperties((RoundedDrawable) backgroundDrawable);
            }
        }
        a.recycle();

    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Redraws on state changes so a state-dependent border color is updated.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * Controls how the image should be resized or moved to match the size of
     * the ImageView. Any scaling or panning will happen within the confines of
     * this ImageView.
     * 
     * @param scaleType The desired scaling mode.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Null is rejected before any state changes.
        if (scaleType == null) {
            throw new NullPointerException();
        }

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // Every type except MATRIX reaches the framework as FIT_XY, so the view stretches the
            // drawable to its bounds. The requested type is handed to the RoundedDrawables below.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            // pass the scale type on to the rounded drawables
            if (imageDrawable instanceof RoundedDrawable) {
                if (((RoundedDrawable) imageDrawable).getScaleType() != scaleType) {
                    ((RoundedDrawable) imageDrawable).setScaleType(scaleType);
                }
            }
            if (backgroundDrawable instanceof RoundedDrawable) {
                if (((RoundedDrawable) backgroundDrawable).getScaleType() != scaleType) {
                    ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
                }
            }

            setWillNotCacheDrawing(true);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Returns the requested type, not the FIT_XY passed to the framework.
     */
    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Set a drawable as the content of this RoundedImageView
     * 
     * @param drawable The drawable to set
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // A null drawable clears the image. The instanceof check lets a result that is not a
        // RoundedDrawable be shown unchanged.
        if (drawable != null) {
            imageDrawable = RoundedDrawable.fromDrawable(
                    drawable,
                    cornerRadius,
                    borderWidth,
                    borderColors,
                    oval);
            // set the properties on the drawable
            if (imageDrawable instanceof RoundedDrawable) {
                applyProperties((RoundedDrawable) imageDrawable);
            }
        } else {
            imageDrawable = null;
        }

        super.setImageDrawable(imageDrawable);
    }

    /**
     * Set a Bitmap as the content of this RoundedImageView.
     * 
     * @param bm The bitmap to set
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap clears the image. Any other bitmap is wrapped with the current radius,
        // border and shape.
        if (bm != null) {
            imageDrawable = new RoundedDrawable(
                    bm,
                    cornerRadius,
                    borderWidth,
                    borderColors,
                    oval);
            // set the properties on the drawable
            if (imageDrawable instanceof RoundedDrawable) {
                applyProperties((RoundedDrawable) imageDrawable);
            }
        } else {
            imageDrawable = null;
        }

        super.setImageDrawable(imageDrawable);
    }

    /**
     * Set a drawable as the background for this RoundedImageView
     * 
     * @param background The drawable to set as the background
     */
    @Override
    public void setBackground(Drawable background) {
        // Routed through setBackgroundDrawable so both setters wrap the background the same way.
        setBackgroundDrawable(background);
    }

    /**
     * Convenience method to set all the various properties that a
     * RoundedDrawable can handle.
     */
    private void applyProperties(RoundedDrawable drawable) {
        // Copies every current field onto the drawable, replacing whatever values it was built
        // with.
        drawable.setScaleType(scaleType);
        drawable.setCornerRadius((float) cornerRadius);
        drawable.setBorderWidth(borderWidth);
        drawable.setBorderColors(borderColors);
        drawable.setOval(oval);
    }

    /**
     * Set a drawable as the background of this RoundedImageView
     * 
     * @param background The drawable to set
     */
    @Override
    @Deprecated
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable background) {

        // A background is wrapped only while roundBackground is set. Otherwise it is kept exactly
        // as given, including null.
        if (roundBackground && background != null) {
            backgroundDrawable = RoundedDrawable.fromDrawable(
                    background,
                    cornerRadius,
                    borderWidth,
                    borderColors,
                    oval);
            // set the properties on the drawable
            if (backgroundDrawable instanceof RoundedDrawable) {
                applyProperties((RoundedDrawable) backgroundDrawable);
            }
        } else {
            backgroundDrawable = background;
        }

        super.setBackgroundDrawable(backgroundDrawable);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getBorder() {
        return borderWidth;
    }

    public int getBorderColor() {
        // Reports only the default color of the state list.
        return borderColors.getDefaultColor();
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    /**
     * Set the corner radius for this RoundedImageView
     * 
     * @param radius Corner radius in pixels
     */
    public void setCornerRadius(int radius) {
        // Stores the value as given, without the clamp to zero that is applied to the XML
        // attribute.
        if (cornerRadius == radius) {
            return;
        }

        cornerRadius = radius;
        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setCornerRadius((float) radius);
        }
        if (roundBackground) {
            if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setCornerRadius((float) radius);
            }
        }
    }

    /**
     * Set the border width for this RoundedImageView
     * 
     * @param width Border width in pixels
     */
    public void setBorderWidth(int width) {
        if (borderWidth == width) {
            return;
        }

        borderWidth = width;
        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setBorderWidth(width);
        }
        if (roundBackground) {
            if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setBorderWidth(width);
            }
        }
        invalidate();
    }

    /**
     * Set the border's color for this RoundedImageView
     * 
     * @param color Border color integer
     */
    public void setBorderColor(int color) {
        setBorderColors(ColorStateList.valueOf(color));
    }

    /**
     * Set the border's colors for this RoundedImageView.
     * 
     * @param colors Border color state list
     */
    public void setBorderColors(ColorStateList colors) {
        if (borderColors.equals(colors)) {
            return;
        }
        // A null value falls back to black. The view redraws only when a border is actually drawn.
        borderColors = (colors != null) ? colors : ColorStateList
                .valueOf(Color.BLACK);
        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setBorderColors(colors);
        }
        if (roundBackground) {
            if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setBorderColors(colors);
            }
        }
        if (borderWidth > 0) {
            invalidate();
        }

    }

    /**
     * Set whether the image is drawn as an oval.
     * 
     * @param oval Is oval cornerRadius
     */
    public void setOval(boolean oval) {
        // Always applies the value and redraws, even when it is unchanged.
        this.oval = oval;
        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setOval(oval);
        }
        if (roundBackground) {
            if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setOval(oval);
            }
        }
        invalidate();

    }

    /**
     * Set an image resource to be the content of this RoundedImageView
     * 
     * @param resId Resource ID to use
     */
    @Override
    public void setImageResource(int resId) {
        // The framework resolves the resource first, and the result is then passed through
        // setImageDrawable so it gets wrapped.
        super.setImageResource(resId);
        setImageDrawable(getDrawable());
    }

    /**
     * Enable or disable whether the background color should be "rounded" as
     * well
     * 
     * @param flag Should background color be rounded
     */
    public void setRoundBackground(boolean flag) {
        if (roundBackground == flag) {
            return;
        }
        roundBackground = flag;

        // Turning this on wraps a plain background. Turning it off keeps the existing wrapper but
        // sets its border and radius to zero instead of unwrapping it.
        if (flag) {
            if (backgroundDrawable instanceof RoundedDrawable) {
                applyProperties(((RoundedDrawable) backgroundDrawable));
            } else {
                setBackgroundDrawable(backgroundDrawable);
            }
        } else {
            if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setBorderWidth(0);
                ((RoundedDrawable) backgroundDrawable).setCornerRadius(0f);
            }
        }
        invalidate();
    }

}
