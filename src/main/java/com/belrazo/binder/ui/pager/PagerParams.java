/*
 * Holds the values a pager is opened with, as plain mutable fields that each have a getter and a
 * setter and no checks. PagerPresenterImpl.attachContainer copies the binder, board, item,
 * collection, flow and to-do list out of it once, so setting a field afterwards does not change a
 * presenter that is already attached.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Workflow;

public class PagerParams {
    /**
     * Starts at -1, not 0, until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    /**
     * May hold a BinderFile or a BinderPage; the presenter swaps a file that has pages for its
     * first page.
     */
    private Entity item;
    private Binder binder;
    private BinderFolder board;
    private BinderFlow flow;
    private Workflow collection;
    private BinderTodo todoList;
    private int pageCount;

    public PagerParams() {
    }

    public Entity getItem() {
        return this.item;
    }

    public void setItem(Entity item) {
        this.item = item;
    }

    public Binder getBinder() {
        return this.binder;
    }

    public void setBinder(Binder binder) {
        this.binder = binder;
    }

    public BinderFolder getBoard() {
        return this.board;
    }

    public void setBoard(BinderFolder board) {
        this.board = board;
    }

    public BinderFlow getFlow() {
        return this.flow;
    }

    public void setFlow(BinderFlow flow) {
        this.flow = flow;
    }

    public BinderTodo getTodoList() {
        return this.todoList;
    }

    public void setTodoList(BinderTodo todoList) {
        this.todoList = todoList;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public Workflow getCollection() {
        return this.collection;
    }

    public void setCollection(Workflow collection) {
        this.collection = collection;
    }
}
