/*
 * Draws a sign field as a rounded box and reports its bounds and handles from a path. In mode 2 it
 * draws a white card with a faint border, plus a type-specific icon and the label, both in the
 * shared highlightColor. In other modes it fills the box with the owner's colour, adds a
 * two-column dot grid in mode 1, and draws the owner's icon, the label and the handles. The
 * ElementInfo given at construction supplies the owner, type and metadata, and most sizes scale
 * with the field's height.
 */
package com.annotation.element;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignFieldDrawer;
import com.belrazo.core.R;
import com.belrazo.util.BitMapUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SvgSignElement extends PaintElement {
    /**
     * The colour of a sign field of the current user: its outline, icon and text. The app sets it
     * to its branding colour at start.
     */
    public static int highlightColor = Color.parseColor("#5392FF");
    private ElementInfo elementInfo;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint iconPaint;
    private Paint textPaint;
    private boolean pointsEnabled = true;
    private float scale = 1;

    /**
     * These sizes are fixed from the screen density when the element is created, so the manager
     * must report density by then. Drawing multiplies them by the height-derived scale.
     */
    private float pointInset = AnnotationManager.getInstance().getDensity() * 1.92f;
    private float iconMarginX = AnnotationManager.getInstance().getDensity() * 4.28f;
    private float textMarginX = AnnotationManager.getInstance().getDensity() * 5.24f;
    private float textSize = AnnotationManager.getInstance().getDensity() * 3.12f;

    public SvgSignElement(ElementInfo elementInfo) {
        this.elementInfo = elementInfo;
        resizable = true;
        setRotatable(true);
    }

    @Override
    protected Paint getHoverPaint() {
        if (hoverPaint == null) {
            hoverPaint = new Paint();
            hoverPaint.setAntiAlias(true);
            Paint.Style style = Paint.Style.STROKE;
            hoverPaint.setStyle(style);
            hoverPaint.setStrokeWidth(AnnotationManager.getInstance().getDensity() * 3);
            hoverPaint.setColor(highlightColor);
        }

        // The hover stroke is 3 density units thick for every owner; only its colour depends on
        // whether the current user owns the field.
        if (isCurrentUser(elementInfo.getOwnerId())) {
            hoverPaint.setStrokeWidth(AnnotationManager.getInstance().getDensity() * 3);
            hoverPaint.setColor(highlightColor);
        } else {
            hoverPaint.setStrokeWidth(AnnotationManager.getInstance().getDensity() * 3);
            hoverPaint.setColor(Color.parseColor("#1F2126"));
        }


        return hoverPaint;
    }

    @Override
    protected Paint getFillPaint() {

        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(AnnotationManager.getInstance().getDefaultFillColor());
        }
        // A disabled manager forces one fixed fill. Otherwise a member colour of -1 falls back to
        // the default fill.
        if (AnnotationManager.getInstance().isDisabled()) {
            fillPaint.setColor(Color.parseColor("#F0F2F5"));
            return fillPaint;
        }

        int remark = getMemberFillColor(elementInfo.getOwnerId());
        fillPaint.setColor(remark == -1 ? AnnotationManager.getInstance().getDefaultFillColor() : remark);

        return fillPaint;
    }


    @Override
    public void drawContent(Canvas canvas) {

        RectF bounds = getBounds();
        // factor times the manager scale reduces to height over DEFAULT_HEIGHT, so margins, icon
        // and text grow with the field's own height. A field twice the default height at the
        // current zoom gives factor 2 and draws them at twice the size.
        float factor = height / (SignFieldDrawer.DEFAULT_HEIGHT * AnnotationManager.getInstance().getScale());
        float scale = AnnotationManager.getInstance().getScale() * factor;
        if (AnnotationManager.getInstance().getMode() == 2) {
            canvas.drawRoundRect(getBounds(), 9, 9, getBackgroundPaint());
            canvas.drawRoundRect(getBounds(), 9, 9, getBorderPaint());

            int drawColor = 0;
            // The icon follows the field type; any other type leaves drawColor at 0.
            if (elementInfo.getType() == 60) {
                drawColor = R.drawable.field_signature_two;
            } else if (elementInfo.getType() == 70) {
                drawColor = R.drawable.field_initials_two;
            } else if (elementInfo.getType() == 90) {
                drawColor = R.drawable.field_text_two;
            } else if (elementInfo.getType() == 80) {
                drawColor = R.drawable.field_date_two;
            }
            // Any failure while fetching or drawing the icon is logged and the label is dropped,
            // but the card already drawn stays.
            try {
                Bitmap bitmap;
                // Initials icons are fetched at 0.3 of the font size, all other types at 0.48.
                if (elementInfo.getType() == 70) {
                    bitmap = BitMapUtils.getInstance().getItemBitMap(drawColor, getFontSize() * 0.3F);
                } else {
                    bitmap = BitMapUtils.getInstance().getItemBitMap(drawColor, getFontSize() * 0.48F);
                }
                if (bitmap != null) {
                    // The icon is centred vertically. The label's baseline is the box centre minus
                    // half of ascent plus descent, which centres the glyphs because ascent is
                    // negative.
                    canvas.drawBitmap(bitmap, bounds.left + iconMarginX * scale, bounds.top + (bounds.bottom - bounds.top - bitmap.getHeight()) / 2F, getIconPaint());
                    canvas.drawText(getLabel(), bounds.left + bitmap.getWidth() + textMarginX * scale, bounds.top + (bounds.bottom - bounds.top) / 2F - (getTextPaint(scale).ascent() + getTextPaint(scale).descent()) / 2, getTextPaint(scale));
                }
            } catch (Exception e) {
                Log.e("SvgSignElement", "bitmap is wrong");
            }
            // Returning here keeps mode 2 from drawing the fill, grid and member icon below.
            return;
        }

        canvas.drawRoundRect(getBounds(), 9, 9, getFillPaint());

        if (AnnotationManager.getInstance().getMode() == 1)
            canvas.drawPoints(this.buildGrid(scale), this.createHandlePaint(scale));

        // The label and handles are drawn only when an icon could be loaded for the owner.
        Bitmap remark = this.loadIconBitmap(scale);
        if (remark != null) {
            canvas.drawBitmap(remark, bounds.left + iconMarginX * scale, bounds.top + (bounds.bottom - bounds.top - remark.getHeight()) / 2F, new Paint());
            Paint paint = new Paint();
            if (AnnotationManager.getInstance().isDisabled()) {
                paint.setColor(Color.parseColor("#BCC2CC"));
            } else {
                paint.setColor(Color.parseColor("#FFFFFF"));
            }
            paint.setAntiAlias(true);
            paint.setTextSize(textSize * scale);
            canvas.drawText(getLabel(), bounds.left + textMarginX * scale + remark.getWidth(), bounds.top + (bounds.bottom - bounds.top) / 2F - (paint.ascent() + paint.descent()) / 2, paint);
            this.drawHandles(canvas);
        }

    }

    @Override
    public void drawSelection(Canvas canvas) {
        this.drawContent(canvas);
        // Mode 1 shows only the content, with no hover outline.
        if (AnnotationManager.getInstance().getMode() == 1)
            return;

        canvas.drawRoundRect(getBounds(), 9, 9, getHoverPaint());
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        // Mode 3 draws no handles. Otherwise each point gets the handle image, decoded from the
        // manager's path and centred on the point.
        if (AnnotationManager.getInstance().getMode() == 3) {
            return;
        }
        List<PointF> points = getPoints();


        if (points == null) {
            return;
        }

        for (PointF point : points) {
            Bitmap bitmap = BitmapFactory.decodeFile(AnnotationManager.getInstance().getHandleImagePath());
            canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2, point.y - bitmap.getHeight() / 2, new Paint());
        }
    }

    @Override
    public List<PointF> getPoints() {
        List<PointF> points = new ArrayList<>();
        // Holds the single top-right handle, or none while pointsEnabled is false or in mode 2.
        if (!pointsEnabled) {
            return points;
        }

        if (AnnotationManager.getInstance().getMode() == 2) {
            return points;
        }
        points.add(new PointF(left + width, top));


        return points;
    }

    @Override
    public void dragPoint(float touchX, float touchY) {
        // The dragged corner is found by exact equality of lastTouch with one of the four corners,
        // and only that corner moves while the opposite one stays put. With lastTouch at the
        // top-right and a touch 10 right and 10 up, width and height each grow by 10 and top moves
        // up by 10. If no corner matches, the size is unchanged but lastTouch still moves to the
        // touch.
        if (lastTouch.x == left
                && lastTouch.y == top) {
            width += lastTouch.x - touchX;
            height += lastTouch.y - touchY;
            left = touchX;
            top = touchY;

        } else if (lastTouch.x == left
                && lastTouch.y == top + height) {
            width += lastTouch.x - touchX;
            height += -lastTouch.y + touchY;
            left = touchX;

        } else if (lastTouch.x == left + width
                && lastTouch.y == top) {
            width += -lastTouch.x + touchX;
            height += lastTouch.y - touchY;
            top = touchY;
        } else if (lastTouch.x == left + width
                && lastTouch.y == top + height) {
            width += -lastTouch.x + touchX;
            height += -lastTouch.y + touchY;
        }
        rebuildPath();

        lastTouch.x = touchX;
        lastTouch.y = touchY;
    }

    @Override
    public void setWidth(float w) {
        super.setWidth(w);

    }

    @Override
    public void setHeight(float h) {
        super.setHeight(h);
    }

    @Override
    public void setText(String string) {
        super.setText(string);
    }

    private float[] buildGrid(float scale) {
        int column = 2;
        // Lays out two columns of dots as x,y pairs. rows is how many steps fit in 68% of the
        // height, and the first row starts 16% below the top, so the grid is centred vertically.
        // With density 2 and scale 1, step is 1.44, and a height of 100 gives 47 rows and 188
        // floats.
        float step = AnnotationManager.getInstance().getDensity() * 0.72f * scale;
        RectF bounds = getBounds();
        int rows = (int) ((bounds.bottom - bounds.top) * 0.68 / step);
        float[] pts = new float[rows * column * 2];

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < column * 2; x++) {
                int index = x + column * 2 * y;
                // x / 2 is integer division, so entries 0 and 1 belong to column 0 and entries 2
                // and 3 to column 1. Even entries are x coordinates and odd ones are y.
                if (x % 2 == 0) {
                    pts[index] = x / 2 * step + bounds.left + (int) (pointInset * scale);
                } else {
                    pts[index] = y * step + bounds.top + (int) ((bounds.bottom - bounds.top) * 0.32 / 2);
                }
            }
        }
        return pts;
    }

    private Paint createHandlePaint(float scale) {

        // Flag 1 is Paint.ANTI_ALIAS_FLAG. drawPoints uses the stroke width as the dot size, so
        // dots grow with scale.
        Paint handlePaint = new Paint(1);
        handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (isCurrentUser(elementInfo.getOwnerId())) {
            // The current user's dots use the value of getRank on their own member as the colour;
            // other owners use their member colour.
            handlePaint.setColor(AnnotationManager.getInstance().getMyMember().getRank());
        } else {
            handlePaint.setColor(getMemberColor(elementInfo.getOwnerId()));
        }
        handlePaint.setStrokeWidth(0.96f * scale);
        return handlePaint;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }


    private Bitmap loadIconBitmap(float scale) {
        Bitmap remark = null;
        Member member = null;
        // No member means no icon, which in drawContent also skips the label and handles. Pinned
        // members, members with a picture, and all others each pass a different source and flags
        // for the icon.
        if (isCurrentUser(elementInfo.getOwnerId())) {
            member = AnnotationManager.getInstance().getMyMember();
        } else {
            member = AnnotationManager.getInstance().getMember(elementInfo.getOwnerId());
        }
        if (member != null) {
            if (member.isPinned()) {
                remark = BitMapUtils.getInstance().getBitmap("", getFontSize() * 0.56F, scale, true, true);
            } else if (!TextUtils.isEmpty(member.getPicture2x())) {
                remark = BitMapUtils.getInstance().getBitmap(member.getPicture2x(), getFontSize() * 0.56F, scale, true, false);
            } else {
                remark = BitMapUtils.getInstance().getBitmap(member.getRemark(), getFontSize() * 0.56F, scale, false, false);
            }
        }
        return remark;
    }


    private Paint getBackgroundPaint() {
        if (backgroundPaint == null) {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.WHITE);
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStyle(Paint.Style.FILL);
        }
        return backgroundPaint;
    }

    private Paint getBorderPaint() {
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setColor(Color.parseColor("#1F2126"));
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            // Alpha 38 of 255 keeps the border at about 15% opacity.
            borderPaint.setAlpha(38);
            borderPaint.setStrokeWidth(AnnotationManager.getInstance().getDensity() * 1);
        }
        return borderPaint;
    }

    private Paint getIconPaint() {
        if (iconPaint == null) {
            iconPaint = new Paint();
            iconPaint.setAntiAlias(true);
            // SRC_IN paints the icon's opaque pixels in highlightColor. The paint is cached per
            // element, so it keeps the colour that was current when it was first used.
            iconPaint.setColorFilter(new PorterDuffColorFilter(highlightColor, PorterDuff.Mode.SRC_IN));
        }
        return iconPaint;
    }

    private Paint getTextPaint(float scale) {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(highlightColor);
            textPaint.setAntiAlias(true);
        }
        // The colour is fixed at creation, but the size is reset on each call to follow the scale.
        textPaint.setTextSize(textSize * scale);
        return textPaint;
    }

    @Override
    public RectF getBounds() {
        float strokeWidthMargin;
        if (path == null)
            rebuildPath();
        RectF bounds = new RectF();
        // For a square path of type 100, the width is multiplied in place by the metadata
        // aspect_ratio, or by 3 without one, and the path becomes that rectangle. A 50 by 50 field
        // becomes 150 wide without metadata, and once width differs from height, later calls leave
        // it alone.
        if (path != null && elementInfo.getType() == 100 && width == height && width != 0 && height != 0) {
            // widen a square field by its aspect ratio
            if (elementInfo.getMetadata() != null && elementInfo.getMetadata().containsKey("aspect_ratio")) {
                width *= Float.parseFloat((String) elementInfo.getMetadata().get("aspect_ratio"));
            } else {
                width *= 3;
            }
            path.rewind();
            path.addRect(left, top, left + width, top + height, Path.Direction.CCW);
            setPath(path);
        }

        if (path != null)
            path.computeBounds(bounds, true);

        // With a stroke colour, the bounds grow by the stroke width on every side.
        if (getStrokeColor() != null) {
            strokeWidthMargin = strokeWidth * 1;
            bounds.inset(-strokeWidthMargin, -strokeWidthMargin);
        }
        return bounds;
    }

}
