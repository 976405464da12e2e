/*
 * Callbacks the page element presenter uses to drive its page view: readiness, preview drawing,
 * element and comment lists, and error or size-warning states.
 */
package com.belrazo.binder.ui.page.element;

import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.ui.page.PageCallback;

import java.util.List;

public interface PageElementView extends PageCallback {
    /**
     * False makes create, update and delete requests fail with code 3000 before reaching the
     * repository.
     */
    boolean isReady();
    void showPreview(String path, int rotate, boolean isGif, boolean isRotated);

    void onSignatureRemoved(SvgTag element);
    /**
     * id is the caller's local id; serverId is the id the repository assigned.
     */
    void onElementCreated(String id, String serverId);
    void onElementsLoaded(List<SvgTag> elements);
    void onElementsAdded(List<SvgTag> elements);
    void onElementsChanged(List<SvgTag> changedElements);
    void onElementsRemoved(List<SvgTag> elements);
    void onCommentsLoaded(List<PositionComment> elements);
    void onElementSigned(String result);
    void showEmptyState();
    void showConnectionError();
    void showGenericError();
    void showSizeWarning(boolean gifState); /*true show size warning false not show size warning*/
}
