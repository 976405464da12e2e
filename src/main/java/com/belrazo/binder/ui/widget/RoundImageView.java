/*
 * Clips an image view to a rectangle whose four corners each have their own radius, taken from XML
 * attributes or setRadii. It also traces a matching outline into the border path. buildClipPath
 * and buildBorderPath rebuild the inherited clipPath and borderPath from the current size and
 * radii. Both apply the same cap and the same square-top rule, so the border follows the clip.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.sdk.R;

public class RoundImageView extends ShapeImageView {

    private float topLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private float bottomLeftRadius;

    public RoundImageView(Context context) {
        this(context, null, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(attrs);
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);

        // Without attributes, as in the code-only constructor, all radii stay 0 until setRadii is
        // called.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);

            // getDimension returns pixels as a float; the default of 0 gives a square corner.
            topLeftRadius = a.getDimension(R.styleable.RoundImageView_riv_leftTopRadius, 0);
            topRightRadius = a.getDimension(R.styleable.RoundImageView_riv_rightTopRadius, 0);
            bottomRightRadius = a
                    .getDimension(R.styleable.RoundImageView_riv_rightBottomRadius, 0);
            bottomLeftRadius = a.getDimension(R.styleable.RoundImageView_riv_leftBottomRadius, 0);

            a.recycle();
        }
    }

    /**
     * Only stores the values; no redraw is requested here, so they appear the next time the paths
     * are rebuilt.
     */
    public void setRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        topLeftRadius = topLeft;
        topRightRadius = topRight;
        bottomRightRadius = bottomRight;
        bottomLeftRadius = bottomLeft;
    }

    @Override
    protected void buildClipPath() {
        // Reset first so that repeated builds replace the shape rather than adding to it.
        clipPath.reset();

        int w = getWidth();
        int h = getHeight();
        // Each radius is capped at half the shorter side. For example, a 120x80 view caps every
        // radius at 40. The capped value is kept local, so a later larger size brings back the
        // original radius.
        float tl = Math.min(topLeftRadius, Math.min(w, h) * 0.5f);
        float tr = Math.min(topRightRadius, Math.min(w, h) * 0.5f);
        float br = Math.min(bottomRightRadius, Math.min(w, h) * 0.5f);
        float bl = Math.min(bottomLeftRadius, Math.min(w, h) * 0.5f);

        // Inside a picture container narrower than the parent, the top corners stay square.
        if (getParent() instanceof View &&
                ((View) getParent()).getId() == R.id.l_pic_container &&
                (tl > 0 || tr > 0) &&
                ((View) getParent()).getWidth() - 2 * Math.max(tl, tr) > w) {
            // This writes 0 into the fields, so the top corners stay square on later builds.
            // Example: container width 300, view width 200, top-left radius 20 gives 300 - 40 =
            // 260 > 200, so the top corners become square.
            tl = topLeftRadius = 0;
            tr = topRightRadius = 0;
        }

        // Covers the full view bounds. The radii array holds x,y pairs clockwise from top-left,
        // the order addRoundRect reads.
        RectF rect = new RectF(0, 0, w, h);
        clipPath.addRoundRect(rect,
                new float[]{
                        tl, tl,
                        tr, tr,
                        br, br,
                        bl, bl
                }, Path.Direction.CW);
    }

    @Override
    protected void buildBorderPath() {
        borderPath.reset();

        // A zero border leaves the path empty, so no outline is drawn.
        if (borderWidth == 0f) {
            return;
        }

        // The rect is inset by 35% of the border width. For example, a 10 px border inset by 3.5
        // on a 100x100 view gives the rect 3.5..96.5.
        float insets = borderWidth * 0.35f;

        int w = getWidth();
        int h = getHeight();
        // Capped against the full view size, not the inset rect, so the border radii equal the
        // clip radii.
        float tl = Math.min(topLeftRadius, Math.min(w, h) * 0.5f);
        float tr = Math.min(topRightRadius, Math.min(w, h) * 0.5f);
        float br = Math.min(bottomRightRadius, Math.min(w, h) * 0.5f);
        float bl = Math.min(bottomLeftRadius, Math.min(w, h) * 0.5f);

        if (getParent() instanceof View &&
                ((View) getParent()).getId() == R.id.l_pic_container &&
                (tl > 0 || tr > 0) &&
                ((View) getParent()).getWidth() - 2 * Math.max(tl, tr) > w) {
            tl = topLeftRadius = 0;
            tr = topRightRadius = 0;
        }

        RectF rect = new RectF(insets, insets, w - insets, h - insets);
        borderPath.addRoundRect(rect,
                new float[]{
                        tl, tl,
                        tr, tr,
                        br, br,
                        bl, bl
                }, Path.Direction.CW);
    }
}
