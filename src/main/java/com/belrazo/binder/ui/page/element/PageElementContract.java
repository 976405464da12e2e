package com.belrazo.binder.ui.page.element;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.service.ApiCallbacks;

import java.util.List;

/**
 * The presenter of an annotated page: it loads the page preview and its annotation elements, and
 * creates, updates and deletes elements for the page view.
 */
public interface PageElementContract {
    void attach(BinderPage page);

    void detach();

    void setContext(Context context);

    void bindView(PageElementView view);

    void unbindView();

    void onStart();

    void onStop();

    void loadPreview();

    void loadRotatedPreview();

    void refreshPreview();

    /**
     * Creates an element from its SVG tag; names and paths are the image resources it refers to.
     * id is the local id that onElementCreated pairs with the server's id.
     */
    void createElement(String id, String svgTag, int elementType, List<String> names, List<String> paths,
                        ApiCallbacks.Callback<Void> callback);

    void updateElement(String id, String svgTag, int elementType, List<String> names, List<String> paths,
                        ApiCallbacks.Callback<Void> callback);

    void deleteElement(String id, int elementType, ApiCallbacks.Callback<Void> callback);

    void fetchResourcePath(String id, String name, ApiCallbacks.Callback<String> callback);
}
