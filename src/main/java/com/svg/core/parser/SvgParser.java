package com.svg.core.parser;

import android.util.Xml;

import com.annotation.element.BaseTextElement;
import com.annotation.element.ElementInfo;
import com.annotation.element.InitialsElement;
import com.annotation.element.PaintElement;
import com.annotation.element.SignElement;
import com.annotation.element.SvgAudioElement;
import com.annotation.element.SvgResourceElement;
import com.annotation.element.SvgToggleElement;
import com.annotation.element.TextElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the annotation elements of an SVG tag, as written by the elements' toSvg: a whole
 * {@code <svg>} document or the bare element tags.
 */
public class SvgParser {

    /**
     * The elements of one SVG tag, in drawing order.
     */
    public static class SvgDocument {
        private final List<ElementInfo> elements = new ArrayList<>();

        public List<ElementInfo> getElements() {
            return elements;
        }
    }

    public static SvgDocument parse(String svg) throws XmlPullParserException, IOException {
        SvgDocument document = new SvgDocument();
        if (svg == null || svg.trim().isEmpty()) {
            return document;
        }
        String source = svg.trim();
        if (source.startsWith("<?xml")) {
            source = source.substring(source.indexOf("?>") + 2).trim();
        }
        if (!source.startsWith("<svg")) {
            source = "<svg>" + source + "</svg>";
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(source));
        List<SvgAudioElement> groups = new ArrayList<>();
        List<Boolean> groupKinds = new ArrayList<>();
        ElementInfo textTarget = null;
        StringBuilder text = new StringBuilder();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Map<String, String> attrs = new LinkedHashMap<>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String key = parser.getAttributeName(i);
                    String prefix = parser.getAttributePrefix(i);
                    attrs.put(prefix != null ? prefix + ":" + key : key, parser.getAttributeValue(i));
                }
                if ("g".equals(name)) {
                    boolean bubble = "bubble".equals(attrs.get("data-kind"));
                    groupKinds.add(bubble);
                    if (bubble) {
                        SvgAudioElement group = new SvgAudioElement();
                        group.loadAttributes(attrs);
                        add(document, groups, group);
                        groups.add(group);
                    }
                } else {
                    ElementInfo element = create(name, attrs);
                    if (element != null) {
                        element.loadAttributes(attrs);
                        add(document, groups, element);
                        if ("text".equals(name)) {
                            textTarget = element;
                            text.setLength(0);
                        }
                    }
                }
            } else if (event == XmlPullParser.TEXT && textTarget != null) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("text".equals(name) && textTarget instanceof PaintElement) {
                    ((PaintElement) textTarget).loadText(text.toString());
                    textTarget = null;
                } else if ("g".equals(name) && !groupKinds.isEmpty()) {
                    if (groupKinds.remove(groupKinds.size() - 1) && !groups.isEmpty()) {
                        groups.remove(groups.size() - 1);
                    }
                }
            }
            event = parser.next();
        }
        return document;
    }

    private static void add(SvgDocument document, List<SvgAudioElement> groups, ElementInfo element) {
        if (groups.isEmpty()) {
            document.elements.add(element);
        } else {
            groups.get(groups.size() - 1).addChild(element);
        }
    }

    private static ElementInfo create(String name, Map<String, String> attrs) {
        String type = attrs.get("data-type");
        switch (name) {
            case "line":
                return new PaintElement("arrow".equals(attrs.get("data-kind")) ? ShapeDrawTool.ArrowLine : ShapeDrawTool.Line);
            case "path":
            case "polyline":
                return new PaintElement("highlight".equals(attrs.get("data-kind")) ? ShapeDrawTool.Highlight : ShapeDrawTool.Points);
            case "rect":
                return "100".equals(type) ? new SvgToggleElement() : new PaintElement(ShapeDrawTool.Rect);
            case "ellipse":
            case "circle":
                return new PaintElement(ShapeDrawTool.Ellipse);
            case "text":
                if ("80".equals(type)) {
                    return new TextElement();
                } else if ("90".equals(type)) {
                    return new BaseTextElement();
                }
                return new PaintElement(ShapeDrawTool.Text);
            case "image":
                if ("60".equals(type)) {
                    return new SignElement();
                } else if ("70".equals(type)) {
                    return new InitialsElement();
                }
                return new SvgResourceElement();
            default:
                return null;
        }
    }
}
