package com.belrazo.binder.ui.annotation.pageview.history;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The undo and redo history of annotation changes.
 */
public class UndoRedoManager {
    private static UndoRedoManager instance;

    /**
     * A change that can be taken back and done again.
     */
    public interface Action {
        void undo();

        void redo();
    }

    public interface StateListener {
        void onUndoRedoChanged(boolean canUndo, boolean canRedo);
    }

    private final Deque<Action> undoStack = new ArrayDeque<>();
    private final Deque<Action> redoStack = new ArrayDeque<>();
    private StateListener listener;
    private boolean applying = false;

    public static synchronized UndoRedoManager getInstance() {
        if (instance == null) {
            instance = new UndoRedoManager();
        }
        return instance;
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
        notifyState();
    }

    /**
     * Records a change just done; it clears the redo history. Changes made while undoing or redoing
     * are not recorded.
     */
    public void push(Action action) {
        if (applying) {
            return;
        }
        undoStack.push(action);
        redoStack.clear();
        notifyState();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        Action action = undoStack.pop();
        applying = true;
        try {
            action.undo();
        } finally {
            applying = false;
        }
        redoStack.push(action);
        notifyState();
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        Action action = redoStack.pop();
        applying = true;
        try {
            action.redo();
        } finally {
            applying = false;
        }
        undoStack.push(action);
        notifyState();
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
        notifyState();
    }

    private void notifyState() {
        if (listener != null) {
            listener.onUndoRedoChanged(canUndo(), canRedo());
        }
    }
}
