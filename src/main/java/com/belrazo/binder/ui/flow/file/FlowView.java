package com.belrazo.binder.ui.flow.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.flow.FeedView;

/**
 * A flow about a file or a page, as its presenter drives it: the links that share or show the
 * file are handed to it once the server made them.
 */
public interface FlowView extends FeedView {

    /**
     * The page's public links are ready to be shared.
     */
    void sharePages(BinderPage page, String viewUrl, String pictureUrl, String downloadUrl);

    void onSharePagesFailed(int code, String reason);

    /**
     * The file can be viewed at the URL, under the file name.
     */
    void openUri(String uri, String fileName);

    void onShareFailed(int code, String reason);

    /**
     * The file's public links are ready to be shared.
     */
    void shareFile(BinderFile file, String publicUrl, String viewUrl, String thumbnailUrl);

    /**
     * The file or its pages changed.
     */
    void onPageUpdateNotify();

    /**
     * The comments of the page were loaded, or could not be (code and reason).
     */
    void onCommentsLoaded(int code, String reason);
}
