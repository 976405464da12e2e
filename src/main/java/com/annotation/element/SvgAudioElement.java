package com.annotation.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A bubble: a speech bubble or a tag, with text and an optional voice recording. It is a group of
 * a background image and its text, loaded from the bubble's template.
 */
public class SvgAudioElement extends ElementInfo {
    private List<ElementInfo> children = new ArrayList<>();
    private BubbleTagData bubbleTagData = new BubbleTagData(true);
    private String template;
    private PointF position = new PointF();
    private float fontSize;
    private Paint bubblePaint;
    private Paint borderPaint;
    private Paint iconPaint;

    @Override
    public ShapeDrawTool getShapeDrawTool() {
        return ShapeDrawTool.AudioBubble;
    }

    public BubbleTagData getBubbleTagData() {
        return bubbleTagData;
    }

    public void setBubbleTagData(BubbleTagData bubbleTagData) {
        this.bubbleTagData = bubbleTagData;
    }

    public void setTemplate(String template) {
        this.template = template;
        children.clear();
    }

    public void setPosition(PointF position) {
        float dx = position.x - this.position.x;
        float dy = position.y - this.position.y;
        this.position = new PointF(position.x, position.y);
        for (ElementInfo child : children) {
            child.moveBy(dx, dy);
        }
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public List<ElementInfo> getChildren() {
        return children;
    }

    public void addChild(ElementInfo child) {
        children.add(child);
    }

    /**
     * Loads the bubble background named by the template at the press point, sized width x height.
     */
    public void load(String backgroundName, PointF point, int width, int height) {
        SvgResourceElement background = findChild(SvgResourceElement.class);
        if (background == null) {
            background = new SvgResourceElement();
            children.add(0, background);
        }
        background.setResourceName(backgroundName);
        float x = point.x;
        float y = point.y;
        if (position.x != 0 || position.y != 0) {
            x = background.getWidth() > 0 ? background.getX() : point.x;
            y = background.getWidth() > 0 ? background.getY() : point.y;
        }
        background.setX(x);
        background.setY(y);
        background.setWidth(width);
        background.setHeight(height);
        position = new PointF(x, y);
        setModified(true);
    }

    @SuppressWarnings("unchecked")
    public <T extends ElementInfo> T findChild(Class<T> clazz) {
        for (ElementInfo child : children) {
            if (clazz.isInstance(child)) {
                return (T) child;
            }
        }
        return null;
    }

    /**
     * Lays the bubble's text out centered on the given point, within width x height; a zero size
     * clears the text.
     */
    public void layoutText(BubbleTagData data, PointF center, int width, int height) {
        this.bubbleTagData = data;
        PaintElement textElement = findChild(PaintElement.class);
        if (textElement == null) {
            textElement = new PaintElement(ShapeDrawTool.Text);
            children.add(textElement);
        }
        if (width <= 0 || height <= 0 || TextUtils.isEmpty(data.bubbleText)) {
            textElement.text = "";
            textElement.setCorners(center.x, center.y, center.x, center.y);
            return;
        }
        textElement.setStrokeColor(data.fontColor != null ? data.fontColor : Color.BLACK);
        textElement.setFontSize(data.textSize > 0 ? data.textSize : fontSize);
        textElement.setBold(data.bold);
        textElement.setItalic(data.italic);
        textElement.setFontFamily(data.fontName);
        Paint paint = textElement.getTextPaint();
        StringBuilder wrapped = new StringBuilder();
        for (String paragraph : data.bubbleText.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (paint.measureText(candidate) > width && line.length() > 0) {
                    wrapped.append(line).append('\n');
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            wrapped.append(line).append('\n');
        }
        textElement.text = wrapped.toString().trim();
        textElement.measureText();
        textElement.setCorners(center.x - textElement.width / 2, center.y - textElement.height / 2,
                center.x + textElement.width / 2, center.y + textElement.height / 2);
        textElement.refresh();
        setModified(true);
    }

    @Override
    public void collectResources(List<String> names, List<String> paths) {
        for (ElementInfo child : children) {
            child.collectResources(names, paths);
        }
    }

    @Override
    public RectF getBounds() {
        RectF bounds = null;
        for (ElementInfo child : children) {
            RectF r = child.getBounds();
            if (bounds == null) {
                bounds = new RectF(r);
            } else {
                bounds.union(r);
            }
        }
        return bounds == null ? new RectF(position.x, position.y, position.x, position.y) : bounds;
    }

    @Override
    public void drawContent(Canvas canvas) {
        SvgResourceElement background = findChild(SvgResourceElement.class);
        if (background != null) {
            drawBubble(canvas, background.getBounds());
        }
        for (ElementInfo child : children) {
            if (!(child instanceof SvgResourceElement)) {
                child.prepare();
                child.drawContent(canvas);
            }
        }
        if (bubbleTagData != null && bubbleTagData.hasAudio && background != null) {
            drawAudioIcon(canvas, background.getBounds());
        }
    }

    private void drawBubble(Canvas canvas, RectF box) {
        if (bubblePaint == null) {
            bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bubblePaint.setStyle(Paint.Style.FILL);
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        Integer background = bubbleTagData != null ? bubbleTagData.backgroundColor : null;
        bubblePaint.setColor(background != null ? background : Color.WHITE);
        Integer outline = bubbleTagData != null ? bubbleTagData.outlineColor : null;
        borderPaint.setColor(outline != null ? outline : Color.DKGRAY);
        borderPaint.setStrokeWidth(AnnotationManager.getInstance().getDensity() * 1.5f);
        float tail = Math.min(box.height(), box.width()) / 5;
        RectF body = new RectF(box.left, box.top, box.right, box.bottom - tail);
        Path path = new Path();
        float radius = Math.min(body.height(), body.width()) / 4;
        path.addRoundRect(body, radius, radius, Path.Direction.CW);
        boolean right = bubbleTagData != null && bubbleTagData.direction;
        float tailX = right ? body.right - body.width() / 4 : body.left + body.width() / 4;
        path.moveTo(tailX - tail / 2, body.bottom);
        path.lineTo(right ? tailX + tail : tailX - tail, box.bottom);
        path.lineTo(tailX + tail / 2, body.bottom);
        path.close();
        canvas.drawPath(path, bubblePaint);
        canvas.drawPath(path, borderPaint);
    }

    private void drawAudioIcon(Canvas canvas, RectF box) {
        if (iconPaint == null) {
            iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            iconPaint.setStyle(Paint.Style.FILL);
        }
        float size = Math.min(box.width(), box.height()) / 4;
        float cx = box.left + size;
        float cy = box.top + size;
        iconPaint.setColor(selectionColor);
        canvas.drawCircle(cx, cy, size / 2, iconPaint);
        iconPaint.setColor(Color.WHITE);
        Path play = new Path();
        play.moveTo(cx - size / 6, cy - size / 4);
        play.lineTo(cx + size / 4, cy);
        play.lineTo(cx - size / 6, cy + size / 4);
        play.close();
        canvas.drawPath(play, iconPaint);
    }

    @Override
    public List<PointF> getPoints() {
        return new ArrayList<>();
    }

    @Override
    public void moveBy(float dx, float dy) {
        position.offset(dx, dy);
        for (ElementInfo child : children) {
            child.moveBy(dx, dy);
        }
        setModified(true);
    }

    public void scale(float factor) {
        RectF bounds = getBounds();
        Matrix m = new Matrix();
        m.setScale(factor, factor, bounds.centerX(), bounds.centerY());
        applyMatrix(m);
        setModified(true);
    }

    @Override
    public void resize(float touchX, float touchY) {
        RectF bounds = getBounds();
        if (bounds.width() > 0) {
            scale(Math.max(0.1f, (touchX - bounds.left) / bounds.width()));
        }
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        float[] xy = {position.x, position.y};
        matrix.mapPoints(xy);
        position.set(xy[0], xy[1]);
        for (ElementInfo child : children) {
            child.applyMatrix(matrix);
        }
        float factor = matrix.mapRadius(1f);
        fontSize *= factor;
        if (bubbleTagData != null) {
            bubbleTagData.textSize *= factor;
        }
    }

    @Override
    protected void copyState(ElementInfo source) {
        List<ElementInfo> copied = new ArrayList<>();
        for (ElementInfo child : children) {
            copied.add(child.copy());
        }
        children = copied;
        position = new PointF(position.x, position.y);
        bubblePaint = null;
        borderPaint = null;
        iconPaint = null;
    }

    @Override
    public void loadAttributes(Map<String, String> attrs) {
        super.loadAttributes(attrs);
        bubbleTagData = new BubbleTagData(!"false".equals(attrs.get("data-speech")));
        bubbleTagData.shape = parseInt(attrs.get("data-shape"), 0);
        bubbleTagData.direction = "right".equals(attrs.get("data-direction"));
        bubbleTagData.audioPath = attrs.get("data-audio");
        bubbleTagData.hasAudio = bubbleTagData.audioPath != null;
        bubbleTagData.bubbleText = attrs.get("data-text");
        bubbleTagData.hasText = !TextUtils.isEmpty(bubbleTagData.bubbleText);
        bubbleTagData.backgroundColor = parseColor(attrs.get("data-background"));
        bubbleTagData.outlineColor = parseColor(attrs.get("data-outline"));
        position.set(parseFloat(attrs.get("data-x"), 0), parseFloat(attrs.get("data-y"), 0));
    }

    @Override
    public String toSvg() {
        StringBuilder sb = new StringBuilder("<g");
        attr(sb, "data-kind", "bubble");
        if (bubbleTagData != null) {
            attr(sb, "data-speech", String.valueOf(bubbleTagData.isSpeechBubble));
            attr(sb, "data-shape", String.valueOf(bubbleTagData.shape));
            attr(sb, "data-direction", bubbleTagData.direction ? "right" : "left");
            attr(sb, "data-audio", bubbleTagData.audioPath);
            attr(sb, "data-text", bubbleTagData.bubbleText);
            attr(sb, "data-background", colorString(bubbleTagData.backgroundColor));
            attr(sb, "data-outline", colorString(bubbleTagData.outlineColor));
        }
        attr(sb, "data-x", format(position.x));
        attr(sb, "data-y", format(position.y));
        writeAttributes(sb);
        sb.append('>');
        for (ElementInfo child : children) {
            sb.append(child.toSvg());
        }
        sb.append("</g>");
        return sb.toString();
    }
}
