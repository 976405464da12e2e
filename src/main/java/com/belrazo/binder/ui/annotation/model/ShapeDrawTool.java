package com.belrazo.binder.ui.annotation.model;

/**
 * The annotation tools. Each element reports the tool that draws and edits it, and the draw layer
 * picks its drawer by the current tool.
 */
public enum ShapeDrawTool {
    None, Select, Line, Rect, Ellipse, ArrowLine, Points, Text, Eraser, Highlight, Image, Signature,
    AudioBubble, Sign, LaserPointer, UserPointer, VoiceTag
}
