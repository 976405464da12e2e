package com.belrazo.meetsdk;

/**
 * The annotation tool of a presented file: which tool draws, with which line width and font size,
 * and whether undo and redo are possible.
 */
public interface MeetAnnotationTool {

    enum MeetTool {
        None,
        Handwriting,
        Highlight,
        Arrow,
        Line,
        RoundRect,
        Ellipse,
        Eraser,
        LaserPointer
    }

    /**
     * Told when the tool or the undo and redo state changes.
     */
    interface Listener {
        void onToolChanged(MeetAnnotationTool tool, MeetTool meetTool);

        void onUndoableChanged(MeetAnnotationTool tool, boolean undoable);

        void onRedoableChanged(MeetAnnotationTool tool, boolean redoable);
    }

    void setToolListener(Listener listener);

    void setToolFromMeetTool(MeetTool tool);

    void setLineWidth(int width);

    void setFontSize(int size);

    boolean isUndoable();

    boolean isRedoable();
}
