/*
 * Adds a full drawing-tool model to MeetAnnotationTool: tool selection, line width, font size,
 * text, colors, bubble tags and undo, redo, clear and commit actions. AnnotationToolListener is
 * where these actions and state changes are delivered. The Tool enum is a superset of
 * MeetAnnotationTool.MeetTool, and fromMeetTool converts between the two.
 */
package com.belrazo.meetsdk.filepresenting;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.MeetAnnotationTool;

public interface AnnotationTool extends MeetAnnotationTool {
    void setTool(Tool tool);

    int getLineWidth();

    int getFontSize();

    void dismissPanel();

    void setListener(AnnotationToolListener listener);

    void setBubbleTag(BubbleTagData data);

    Tool getTool();

    void setTextValue(String text);

    void setColors(int[] colors);

    void undo();

    void redo();

    void clear();

    void commit();

    void release();

    void setUndoable(boolean enabled);

    void setRedoable(boolean enabled);


    /**
     * Receives both state changes, such as undo availability and tool selection, and one-shot
     * actions such as undo, clear and commit.
     */
    interface AnnotationToolListener {
        void onDismiss();

        void onBubbleTag(BubbleTagData data);

        void onUndoStateChanged(AnnotationTool annotationTool);

        void onToolStateChanged(AnnotationTool annotationTool, AnnotationTool.Tool tool);

        void onTextChanged(String text);

        void onColorsChanged(int[] value);

        void onUndo();

        void onRedo();

        void onClear();

        void onCommit();
    }

    enum Tool {
        None,
        Handwriting,
        Highlight,
        Arrow,
        Line,
        RoundRect,
        Ellipse,
        Eraser,
        LaserPointer,
        Select,
        Write,
        FilledRect,
        FilledEllipse,
        Text,
        Image,
        Signature,
        VoiceTag,
        TextTag,
        AudioBubble,
        Cut,
        UserPointer,;

        /**
         * Maps the nine MeetTool values with same-named constants, namely None, Handwriting,
         * Highlight, Arrow, Line, RoundRect, Ellipse, Eraser and LaserPointer. Any other value
         * maps to None. A null argument throws NullPointerException at the switch.
         */
        static Tool fromMeetTool(MeetAnnotationTool.MeetTool tool) {
            switch (tool) {
                case None: {
                    return None;
                }

                case Handwriting: {
                    return Handwriting;
                }

                case Highlight: {
                    return Highlight;
                }

                case Arrow: {
                    return Arrow;
                }

                case Line: {
                    return Line;
                }

                case RoundRect: {
                    return RoundRect;
                }

                case Eraser: {
                    return Eraser;
                }

                case LaserPointer: {
                    return LaserPointer;
                }

                case Ellipse: {
                    return Ellipse;
                }

                default: {
                    return None;
                }
            }
        }
    }
}
