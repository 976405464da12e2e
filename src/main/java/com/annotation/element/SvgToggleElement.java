package com.annotation.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import java.util.Map;

/**
 * The checkbox field (type 100): a square box that a tap checks or unchecks.
 */
public class SvgToggleElement extends SvgResourceElement {
    private boolean checked;
    private Paint boxPaint;
    private Paint markPaint;

    public SvgToggleElement() {
        super(ShapeDrawTool.Sign);
    }

    @Override
    public int getType() {
        return 100;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setModified(true);
    }

    @Override
    public boolean isFilled() {
        return checked;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (boxPaint == null) {
            boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boxPaint.setStyle(Paint.Style.STROKE);
            markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        float density = AnnotationManager.getInstance().getDensity();
        RectF box = getBounds();
        int memberColor = getMemberFillColor(ownerId);
        boxPaint.setColor(memberColor != -1 && AnnotationManager.getInstance().getMode() != 3 ? memberColor : Color.DKGRAY);
        boxPaint.setStrokeWidth(density * 1.5f);
        canvas.drawRect(box, boxPaint);
        if (checked) {
            markPaint.setColor(Color.BLACK);
            markPaint.setStrokeWidth(Math.max(density * 2, box.width() / 10));
            Path mark = new Path();
            mark.moveTo(box.left + box.width() * 0.2f, box.top + box.height() * 0.55f);
            mark.lineTo(box.left + box.width() * 0.42f, box.top + box.height() * 0.78f);
            mark.lineTo(box.left + box.width() * 0.82f, box.top + box.height() * 0.25f);
            canvas.drawPath(mark, markPaint);
        }
    }

    @Override
    protected void copyState(ElementInfo source) {
        super.copyState(source);
        boxPaint = null;
        markPaint = null;
    }

    @Override
    public void loadFrom(ElementInfo ei) {
        super.loadFrom(ei);
        if (ei instanceof SvgToggleElement) {
            checked = ((SvgToggleElement) ei).checked;
        }
    }

    @Override
    public void loadAttributes(Map<String, String> attrs) {
        super.loadAttributes(attrs);
        checked = "true".equals(attrs.get("data-checked"));
    }

    @Override
    public String toSvg() {
        StringBuilder sb = new StringBuilder("<rect");
        attr(sb, "x", format(x));
        attr(sb, "y", format(y));
        attr(sb, "width", format(width));
        attr(sb, "height", format(height));
        attr(sb, "data-checked", String.valueOf(checked));
        int saved = type;
        type = getType();
        writeAttributes(sb);
        type = saved;
        sb.append("/>");
        return sb.toString();
    }
}
