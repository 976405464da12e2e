/*
 * Holds the current tool state (tool, line width, font size, undo and redo flags) and relays it to
 * two listeners. AnnotationToolListener is set with setListener, and MeetAnnotationTool.Listener
 * is set with setToolListener. setTool, setLineWidth and setFontSize all store their value and
 * then call notifyChanged, which reports the tool to both listeners. The undo and redo setters
 * notify both listeners too. Actions such as undo, clear, commit, text, colors and bubble tags
 * keep no state and go only to AnnotationToolListener; with no listener set they are silently
 * dropped.
 */
package com.belrazo.meetsdk.filepresenting;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.MeetAnnotationTool;

public class AnnotationToolPresenter implements AnnotationTool {
    @Override
    public Tool getTool() {
        return tool;
    }

    @Override
    public int getLineWidth() {
        return lineWidth;
    }

    @Override
    public int getFontSize() {
        return fontSize;
    }

    @Override
    public void setUndoable(boolean enabled) {
        this.undoable = enabled;
        if (toolListener != null) {
            // The meet listener receives the new flag itself, while AnnotationToolListener only
            // gets a signal and must read isUndoable or isRedoable.
            toolListener.onUndoableChanged(this, enabled);
        }

        if (listener != null) {
            listener.onUndoStateChanged(this);
        }
    }

    @Override
    public void setRedoable(boolean enabled) {
        this.redoable = enabled;
        if (toolListener != null) {
            toolListener.onRedoableChanged(this, redoable);
        }

        if (listener != null) {
            listener.onUndoStateChanged(this);
        }
    }

    @Override
    public void setTextValue(String text) {
        if (listener != null) {
            listener.onTextChanged(text);
        }
    }

    @Override
    public void dismissPanel() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void setBubbleTag(BubbleTagData data) {
        if (listener != null) {
            listener.onBubbleTag(data);
        }
    }

    @Override
    public void setColors(int[] colors) {
        if (listener != null) {
            listener.onColorsChanged(colors);
        }
    }

    @Override
    public void undo() {
        if (listener != null) {
            listener.onUndo();
        }
    }

    @Override
    public void redo() {
        if (listener != null) {
            listener.onRedo();
        }
    }

    @Override
    public void clear() {
        if (listener != null) {
            listener.onClear();
        }
    }

    @Override
    public void commit() {
        if (listener != null) {
            listener.onCommit();
        }
    }

    @Override
    public void setListener(AnnotationToolListener listener) {
        this.listener = listener;
    }

    /**
     * Only the listeners are dropped. Tool, width, size and flags are kept, so later setters still
     * change state but notify nobody.
     */
    @Override
    public void release() {
        this.listener = null;
        this.toolListener = null;
    }

    private AnnotationToolListener listener;

    private Tool tool = Tool.None;
    private int lineWidth;

    @Override
    public void setTool(Tool value) {
        tool = value;
        notifyChanged();
    }

    @Override
    public void setToolListener(MeetAnnotationTool.Listener listener) {
        this.toolListener = listener;
    }

    private MeetAnnotationTool.Listener toolListener;

    /**
     * For example, MeetTool.Arrow becomes Tool.Arrow, and notifyChanged reports Arrow back to the
     * meet listener. A MeetTool without a mapping becomes None.
     */
    @Override
    public void setToolFromMeetTool(MeetTool value) {
        setTool(Tool.fromMeetTool(value));
    }

    /**
     * The notification names only the tool, so listeners that care about the width must read
     * getLineWidth; setFontSize works the same way.
     */
    @Override
    public void setLineWidth(int value) {
        lineWidth = value;
        notifyChanged();
    }

    private int fontSize;

    @Override
    public void setFontSize(int value) {
        fontSize = value;
        notifyChanged();
    }

    @Override
    public boolean isUndoable() {
        return undoable;
    }

    @Override

    public boolean isRedoable() {
        return redoable;
    }

    private boolean undoable;
    private boolean redoable;

    /**
     * AnnotationToolListener is notified first, then the meet listener receives the converted
     * tool.
     */
    private void notifyChanged() {
        if (listener != null) {
            listener.onToolStateChanged(this, tool);
        }

        if (toolListener != null) {
            // Tools without a MeetTool counterpart arrive as None here. For example, after
            // setTool(Tool.Text) the meet listener sees None while getTool still returns Text.
            toolListener.onToolChanged(this, toMeetTool(tool));
        }
    }

    /**
     * Only tools with a MeetTool counterpart map across. Every other Tool is reported as None.
     */
    private MeetTool toMeetTool(Tool tool) {
        switch (tool) {
            case None: {
                return MeetTool.None;
            }

            case Handwriting: {
                return MeetTool.Handwriting;
            }

            case Highlight: {
                return MeetTool.Highlight;
            }

            case Arrow: {
                return MeetTool.Arrow;
            }

            case Line: {
                return MeetTool.Line;
            }

            case RoundRect: {
                return MeetTool.RoundRect;
            }

            case Ellipse: {
                return MeetTool.Ellipse;
            }

            case Eraser: {
                return MeetTool.Eraser;
            }

            case LaserPointer: {
                return MeetTool.LaserPointer;
            }

            default: {
                return MeetTool.None;
            }
        }
    }
}
