package com.annotation.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A painted element: a line, arrow, rectangle, ellipse, free-hand stroke, highlight or text. Lines
 * and strokes keep their points; the other shapes keep a box (left, top, width, height).
 */
public class PaintElement extends ElementInfo {
    protected ShapeDrawTool tool = ShapeDrawTool.Rect;
    protected float left;
    protected float top;
    protected float width;
    protected float height;
    protected float anchorX;
    protected float anchorY;
    protected List<PointF> points = new ArrayList<>();
    protected Path path;
    protected String text;
    protected float fontSize;
    protected String fontFamily;
    protected boolean bold;
    protected boolean italic;
    protected boolean resizable = false;
    protected boolean rotatable = false;

    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Paint hoverPaint;

    public PaintElement() {
    }

    public PaintElement(ShapeDrawTool tool) {
        this.tool = tool;
        resizable = tool != ShapeDrawTool.Points && tool != ShapeDrawTool.Highlight;
    }

    @Override
    public ShapeDrawTool getShapeDrawTool() {
        return tool;
    }

    public void setShapeDrawTool(ShapeDrawTool tool) {
        this.tool = tool;
        layoutDirty = true;
    }

    public float getX() {
        return left;
    }

    public void setX(float x) {
        left = x;
        layoutDirty = true;
    }

    public float getY() {
        return top;
    }

    public void setY(float y) {
        top = y;
        layoutDirty = true;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        layoutDirty = true;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
        layoutDirty = true;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        setModified(true);
        layoutDirty = true;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        layoutDirty = true;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        layoutDirty = true;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        layoutDirty = true;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        layoutDirty = true;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public boolean isRotatable() {
        return rotatable;
    }

    public List<PointF> getPathPoints() {
        return points;
    }

    /**
     * Adds a point to a line or stroke; a line keeps only its start and its latest end.
     */
    public void addPoint(float x, float y) {
        if ((tool == ShapeDrawTool.Line || tool == ShapeDrawTool.ArrowLine) && points.size() >= 2) {
            points.get(1).set(x, y);
        } else {
            points.add(new PointF(x, y));
        }
        setModified(true);
        layoutDirty = true;
    }

    /**
     * Sets the box from two corners in any order.
     */
    public void setCorners(float x1, float y1, float x2, float y2) {
        left = Math.min(x1, x2);
        top = Math.min(y1, y2);
        width = Math.abs(x2 - x1);
        height = Math.abs(y2 - y1);
        setModified(true);
        layoutDirty = true;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    protected boolean usesPoints() {
        return tool == ShapeDrawTool.Line || tool == ShapeDrawTool.ArrowLine || tool == ShapeDrawTool.Points
                || tool == ShapeDrawTool.Highlight;
    }

    public void rebuildPath() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        if (usesPoints()) {
            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            if (points.size() == 1) {
                path.lineTo(points.get(0).x + 0.1f, points.get(0).y);
            }
            if (tool == ShapeDrawTool.ArrowLine && points.size() >= 2) {
                addArrowHead(path, points.get(0), points.get(points.size() - 1));
            }
        } else if (tool == ShapeDrawTool.Ellipse) {
            path.addOval(new RectF(left, top, left + width, top + height), Path.Direction.CW);
        } else {
            path.addRect(left, top, left + width, top + height, Path.Direction.CW);
        }
    }

    private void addArrowHead(Path path, PointF from, PointF to) {
        double angle = Math.atan2(to.y - from.y, to.x - from.x);
        float length = Math.max(strokeWidth * 4, AnnotationManager.getInstance().getDensity() * 10);
        for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
            path.moveTo(to.x, to.y);
            path.lineTo((float) (to.x + length * Math.cos(angle + side)), (float) (to.y + length * Math.sin(angle + side)));
        }
    }

    @Override
    public void updateLayout() {
        rebuildPath();
        anchorX = left;
        anchorY = top;
    }

    @Override
    protected boolean rotatesOnCanvas() {
        return !usesPoints();
    }

    protected Paint getStrokePaint() {
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
        }
        strokePaint.setColor(strokeColor == null ? Color.BLACK : strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        if (tool == ShapeDrawTool.Highlight) {
            strokePaint.setStrokeCap(Paint.Cap.SQUARE);
            strokePaint.setAlpha(Math.min(Color.alpha(strokePaint.getColor()), 0x66));
        } else {
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
        }
        return strokePaint;
    }

    protected Paint getFillPaint() {
        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
        }
        if (fillColor != null) {
            fillPaint.setColor(fillColor);
        }
        return fillPaint;
    }

    protected Paint getHoverPaint() {
        if (hoverPaint == null) {
            hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            hoverPaint.setStyle(Paint.Style.STROKE);
            hoverPaint.setColor(selectionColor);
            hoverPaint.setStrokeWidth(AnnotationManager.getInstance().getDensity() * 2);
        }
        return hoverPaint;
    }

    protected Paint getTextPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(strokeColor == null ? Color.BLACK : strokeColor);
        paint.setTextSize(fontSize > 0 ? fontSize : AnnotationManager.getInstance().getDensity() * 16);
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        paint.setTypeface(TextUtils.isEmpty(fontFamily) ? Typeface.defaultFromStyle(style) : Typeface.create(fontFamily, style));
        return paint;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (path == null) {
            rebuildPath();
        }
        if (tool == ShapeDrawTool.Text) {
            drawText(canvas);
            return;
        }
        if (fillColor != null && !usesPoints()) {
            canvas.drawPath(path, getFillPaint());
        }
        if (strokeColor != null && strokeWidth > 0 || usesPoints()) {
            canvas.drawPath(path, getStrokePaint());
        }
    }

    private void drawText(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Paint paint = getTextPaint();
        float lineHeight = paint.getFontSpacing();
        float y = top - paint.ascent();
        for (String line : text.split("\n")) {
            canvas.drawText(line, left, y, paint);
            y += lineHeight;
        }
    }

    /**
     * Sizes a text element to its text.
     */
    public void measureText() {
        if (tool != ShapeDrawTool.Text || text == null) {
            return;
        }
        Paint paint = getTextPaint();
        float w = 0;
        String[] lines = text.split("\n");
        for (String line : lines) {
            w = Math.max(w, paint.measureText(line));
        }
        width = w;
        height = paint.getFontSpacing() * lines.length;
        layoutDirty = true;
    }

    @Override
    public RectF getBounds() {
        RectF bounds = new RectF();
        if (usesPoints()) {
            if (points.isEmpty()) {
                return bounds;
            }
            bounds.set(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
            for (PointF p : points) {
                bounds.union(p.x, p.y);
            }
            float half = strokeWidth / 2;
            bounds.inset(-half, -half);
        } else {
            bounds.set(left, top, left + width, top + height);
        }
        return bounds;
    }

    @Override
    public List<PointF> getPoints() {
        List<PointF> handles = new ArrayList<>();
        if (!resizable) {
            return handles;
        }
        if (tool == ShapeDrawTool.Line || tool == ShapeDrawTool.ArrowLine) {
            for (PointF p : points) {
                handles.add(new PointF(p.x, p.y));
            }
        } else if (!usesPoints()) {
            handles.add(new PointF(left, top));
            handles.add(new PointF(left + width, top));
            handles.add(new PointF(left, top + height));
            handles.add(new PointF(left + width, top + height));
        }
        return handles;
    }

    @Override
    public void moveBy(float dx, float dy) {
        left += dx;
        top += dy;
        for (PointF p : points) {
            p.offset(dx, dy);
        }
        setModified(true);
        layoutDirty = true;
        if (path != null) {
            path.offset(dx, dy);
            layoutDirty = false;
            anchorX = left;
            anchorY = top;
        }
    }

    /**
     * Drags the handle in lastTouch: a line end moves alone; a box corner moves while the opposite
     * corner stays.
     */
    @Override
    public void resize(float touchX, float touchY) {
        if (tool == ShapeDrawTool.Line || tool == ShapeDrawTool.ArrowLine) {
            for (PointF p : points) {
                if (p.x == lastTouch.x && p.y == lastTouch.y) {
                    p.set(touchX, touchY);
                    break;
                }
            }
        } else if (!usesPoints()) {
            float fixedX = lastTouch.x == left ? left + width : left;
            float fixedY = lastTouch.y == top ? top + height : top;
            setCorners(fixedX, fixedY, touchX, touchY);
        }
        lastTouch.set(touchX, touchY);
        setModified(true);
        rebuildPath();
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        float scale = matrix.mapRadius(1f);
        RectF box = new RectF(left, top, left + width, top + height);
        matrix.mapRect(box);
        left = box.left;
        top = box.top;
        width = box.width();
        height = box.height();
        float[] xy = new float[2];
        for (PointF p : points) {
            xy[0] = p.x;
            xy[1] = p.y;
            matrix.mapPoints(xy);
            p.set(xy[0], xy[1]);
        }
        strokeWidth *= scale;
        fontSize *= scale;
        layoutDirty = true;
        prepare();
    }

    @Override
    protected void copyState(ElementInfo source) {
        List<PointF> copied = new ArrayList<>();
        for (PointF p : points) {
            copied.add(new PointF(p.x, p.y));
        }
        points = copied;
        path = null;
        strokePaint = null;
        fillPaint = null;
        hoverPaint = null;
        layoutDirty = true;
    }

    @Override
    public void loadFrom(ElementInfo ei) {
        super.loadFrom(ei);
        if (ei instanceof PaintElement) {
            PaintElement pe = (PaintElement) ei;
            tool = pe.tool;
            left = pe.left;
            top = pe.top;
            width = pe.width;
            height = pe.height;
            text = pe.text;
            fontSize = pe.fontSize;
            fontFamily = pe.fontFamily;
            bold = pe.bold;
            italic = pe.italic;
            resizable = pe.resizable;
            rotatable = pe.rotatable;
            points = new ArrayList<>();
            for (PointF p : pe.points) {
                points.add(new PointF(p.x, p.y));
            }
        }
    }

    @Override
    public void loadAttributes(Map<String, String> attrs) {
        super.loadAttributes(attrs);
        left = parseFloat(attrs.get("x"), left);
        top = parseFloat(attrs.get("y"), top);
        width = parseFloat(attrs.get("width"), width);
        height = parseFloat(attrs.get("height"), height);
        fontSize = parseFloat(attrs.get("font-size"), fontSize);
        fontFamily = attrs.get("font-family");
        bold = "bold".equals(attrs.get("font-weight"));
        italic = "italic".equals(attrs.get("font-style"));
        if (attrs.containsKey("x1")) {
            points.clear();
            points.add(new PointF(parseFloat(attrs.get("x1"), 0), parseFloat(attrs.get("y1"), 0)));
            points.add(new PointF(parseFloat(attrs.get("x2"), 0), parseFloat(attrs.get("y2"), 0)));
        }
        if (attrs.containsKey("cx")) {
            float rx = parseFloat(attrs.get("rx"), parseFloat(attrs.get("r"), 0));
            float ry = parseFloat(attrs.get("ry"), rx);
            left = parseFloat(attrs.get("cx"), 0) - rx;
            top = parseFloat(attrs.get("cy"), 0) - ry;
            width = rx * 2;
            height = ry * 2;
        }
        String d = attrs.get("d");
        if (d != null) {
            points.clear();
            String[] tokens = d.replace(",", " ").replaceAll("([MLml])", " $1 ").trim().split("\\s+");
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i].matches("[MLml]")) {
                    continue;
                }
                if (i + 1 < tokens.length) {
                    points.add(new PointF(parseFloat(tokens[i], 0), parseFloat(tokens[i + 1], 0)));
                    i++;
                }
            }
        }
        resizable = tool != ShapeDrawTool.Points && tool != ShapeDrawTool.Highlight;
    }

    /**
     * The SVG text of a text element, set by the parser.
     */
    public void loadText(String content) {
        text = content;
    }

    @Override
    public String toSvg() {
        StringBuilder sb = new StringBuilder();
        switch (tool) {
            case Line:
            case ArrowLine:
                sb.append("<line");
                if (points.size() >= 2) {
                    PointF a = points.get(0);
                    PointF b = points.get(points.size() - 1);
                    attr(sb, "x1", format(a.x));
                    attr(sb, "y1", format(a.y));
                    attr(sb, "x2", format(b.x));
                    attr(sb, "y2", format(b.y));
                }
                if (tool == ShapeDrawTool.ArrowLine) {
                    attr(sb, "data-kind", "arrow");
                }
                break;
            case Points:
            case Highlight:
                sb.append("<path");
                StringBuilder d = new StringBuilder();
                for (int i = 0; i < points.size(); i++) {
                    d.append(i == 0 ? "M" : " L").append(format(points.get(i).x)).append(' ').append(format(points.get(i).y));
                }
                attr(sb, "d", d.toString());
                if (tool == ShapeDrawTool.Highlight) {
                    attr(sb, "data-kind", "highlight");
                    attr(sb, "stroke-opacity", "0.4");
                }
                break;
            case Ellipse:
                sb.append("<ellipse");
                attr(sb, "cx", format(left + width / 2));
                attr(sb, "cy", format(top + height / 2));
                attr(sb, "rx", format(width / 2));
                attr(sb, "ry", format(height / 2));
                break;
            case Text:
                sb.append("<text");
                writeBox(sb);
                writeFont(sb);
                break;
            default:
                sb.append("<rect");
                writeBox(sb);
                break;
        }
        writeAttributes(sb);
        if (tool == ShapeDrawTool.Text) {
            sb.append('>').append(escape(text == null ? "" : text)).append("</text>");
        } else {
            sb.append("/>");
        }
        return sb.toString();
    }

    protected void writeBox(StringBuilder sb) {
        attr(sb, "x", format(left));
        attr(sb, "y", format(top));
        attr(sb, "width", format(width));
        attr(sb, "height", format(height));
    }

    protected void writeFont(StringBuilder sb) {
        if (fontSize > 0) {
            attr(sb, "font-size", format(fontSize));
        }
        attr(sb, "font-family", fontFamily);
        if (bold) {
            attr(sb, "font-weight", "bold");
        }
        if (italic) {
            attr(sb, "font-style", "italic");
        }
    }
}
