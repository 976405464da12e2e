/*
 * Renderer callbacks for loading either URL or HTML content, or a web document.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.ui.page.PageCallback;

public interface WebPageRenderer extends PageCallback {
    void loadContent(String content, boolean isURL);
    void loadWebDoc(String content);
}
