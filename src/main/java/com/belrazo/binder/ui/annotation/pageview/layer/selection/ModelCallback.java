package com.belrazo.binder.ui.annotation.pageview.layer.selection;

import com.belrazo.binder.model.service.ApiCallbacks;

import java.util.List;

/**
 * What elements ask of the model that stores them: value updates, fonts and image files.
 */
public interface ModelCallback {
    void updateValue(String elementName, int value, ApiCallbacks.Callback<Void> callback);

    void loadFont(String resName, String fontFamilyName, int flag, List<String> familyFonts,
                  List<String> familyNames, ApiCallbacks.Callback<Void> callback);

    void downloadFont(String resName, String fontFamilyName, int flag, List<String> familyFonts,
                      List<String> familyNames, ApiCallbacks.Callback<Void> callback);

    /**
     * Gives the local path of an image resource of the element, downloading it when needed.
     */
    void fetchImagePath(String imageId, String urlString, ApiCallbacks.Callback<String> callback);
}
