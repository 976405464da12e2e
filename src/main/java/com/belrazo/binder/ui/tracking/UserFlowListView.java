package com.belrazo.binder.ui.tracking;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * Callbacks the presenter drives; progress display comes from ProgressView.
 */
public interface UserFlowListView extends ProgressView {

    /**
     * Called when a binder page is selected
     */
    void openBinderPage(UserBoard userBoard, BinderFlow item);

    /**
     * Set the UserFlow list
     *
     * @param userFlows User flow list
     */
    void showUserFlows(List<UserFlow> userFlows);

    /**
     * Add more user flows to list view
     *
     * @param userFlows User flow list
     */
    void addUserFlows(List<UserFlow> userFlows);

    /**
     * Update existent user flows in list view
     *
     * @param userFlows User flow list
     */
    void updateUserFlows(List<UserFlow> userFlows);

    /**
     * Remove some user flows from list view
     *
     * @param userFlows User flow list
     */
    void removeUserFlows(List<UserFlow> userFlows, boolean notify);

    /**
     * Clear all UserFlows
     */
    void clearUserFlows();

    /**
     * View the details of a todo item
     *
     * @param todo: the todo item to view
     */
    void showDetails(BinderTodo todo);

    /**
     * Refresh user flows.
     */
    void refreshFlows();

    /**
     * Visible when a pushed change is newer than the last recorded access time.
     */
    void setHighlightsTagVisible(boolean visible);

    /**
     * Called after the server delete succeeds; notify is the deleted flag given to deleteFlow.
     */
    void onUserFlowRemoved(UserFlow userFlow, boolean notify);
}
