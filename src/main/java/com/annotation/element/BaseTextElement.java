package com.annotation.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import java.util.Map;

/**
 * A text box field (type 90): a box on the page that a signer fills with text. Date fields and
 * the signature and initials fields build on it.
 */
public class BaseTextElement extends PaintElement {
    protected TextPaint textPaint;
    protected Paint strokeTextPaint;
    protected Paint boxPaint;
    protected boolean hasStroke;
    protected Integer textColor;
    private float displayFontSize;

    public BaseTextElement() {
        super(ShapeDrawTool.Sign);
        resizable = true;
    }

    @Override
    public int getType() {
        return 90;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
        layoutDirty = true;
    }

    public float getDisplayFontSize() {
        return displayFontSize;
    }

    public void setDisplayFontSize(float displayFontSize) {
        this.displayFontSize = displayFontSize;
    }

    /**
     * Sets the text paint up from the element's font, color and size.
     */
    public void layoutText() {
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        int style = (isBold() ? Typeface.BOLD : 0) | (isItalic() ? Typeface.ITALIC : 0);
        textPaint.setTypeface(TextUtils.isEmpty(fontFamily) ? Typeface.defaultFromStyle(style)
                : Typeface.create(fontFamily, style));
        Integer color = getTextColor() != null ? getTextColor() : getStrokeColor();
        textPaint.setColor(color != null ? color : Color.BLACK);
        hasStroke = getStrokeColor() != null && getStrokeWidth() > 0 && getTextColor() != null;
        setDisplayFontSize(getFontSize() > 0 ? getFontSize() : height * 0.56f);
        textPaint.setTextSize(getDisplayFontSize());
        textPaint.setAntiAlias(true);
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
        layoutText();
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        layoutText();
    }

    public String getValue() {
        return text;
    }

    @Override
    public boolean isFilled() {
        return !TextUtils.isEmpty(getValue());
    }

    protected Paint getBoxPaint() {
        if (boxPaint == null) {
            boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boxPaint.setStyle(Paint.Style.FILL);
        }
        int mode = AnnotationManager.getInstance().getMode();
        int memberColor = getMemberFillColor(ownerId);
        if ((mode == 1 || mode == 4) && memberColor != -1) {
            boxPaint.setColor(memberColor);
        } else if (isFilled()) {
            boxPaint.setColor(Color.TRANSPARENT);
        } else {
            boxPaint.setColor(AnnotationManager.getInstance().getDefaultFillColor());
        }
        return boxPaint;
    }

    @Override
    public RectF getBounds() {
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (textPaint == null) {
            layoutText();
        }
        RectF bounds = getBounds();
        canvas.drawRect(bounds, getBoxPaint());
        String content = !TextUtils.isEmpty(text) ? text : getLabel();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        float baseline = bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
        float x = bounds.left + AnnotationManager.getInstance().getDensity() * 2;
        if (hasStroke && !TextUtils.isEmpty(text)) {
            if (strokeTextPaint == null) {
                strokeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokeTextPaint.setStyle(Paint.Style.STROKE);
            }
            strokeTextPaint.set(textPaint);
            strokeTextPaint.setStyle(Paint.Style.STROKE);
            strokeTextPaint.setColor(getStrokeColor());
            strokeTextPaint.setStrokeWidth(getStrokeWidth());
            canvas.drawText(content, x, baseline, strokeTextPaint);
        }
        int color = textPaint.getColor();
        if (TextUtils.isEmpty(text)) {
            textPaint.setColor(Color.GRAY);
            if (labelFontSize > 0) {
                textPaint.setTextSize(labelFontSize);
            }
        }
        canvas.drawText(content, x, baseline, textPaint);
        textPaint.setColor(color);
        textPaint.setTextSize(getDisplayFontSize());
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        super.applyMatrix(matrix);
        layoutText();
    }

    @Override
    protected void copyState(ElementInfo source) {
        super.copyState(source);
        textPaint = null;
        strokeTextPaint = null;
        boxPaint = null;
    }

    @Override
    public void loadAttributes(Map<String, String> attrs) {
        super.loadAttributes(attrs);
        textColor = parseColor(attrs.get("data-text-color"));
        tool = ShapeDrawTool.Sign;
        resizable = true;
    }

    @Override
    public String toSvg() {
        StringBuilder sb = new StringBuilder("<text");
        writeBox(sb);
        writeFont(sb);
        attr(sb, "data-text-color", colorString(textColor));
        writeAttributes(sb);
        sb.append('>').append(escape(text == null ? "" : text)).append("</text>");
        return sb.toString();
    }

    @Override
    protected void writeAttributes(StringBuilder sb) {
        int saved = type;
        type = getType();
        super.writeAttributes(sb);
        type = saved;
    }
}
