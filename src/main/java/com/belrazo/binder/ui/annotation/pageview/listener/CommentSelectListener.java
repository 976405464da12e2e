package com.belrazo.binder.ui.annotation.pageview.listener;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * What a page and its annotation layers ask of the screen that hosts them: popups, editors for
 * signatures and bubbles, permissions and formatting. Hosts implement the callbacks they serve;
 * the others keep these defaults.
 */
public interface CommentSelectListener {

    /**
     * An element was drawn or changed: the host stores its SVG tag, with the image files it names
     * (names and their local paths). Hosts that store nothing
     * report an error.
     */
    default void onElementSaved(String id, String svgTag, int elementType, List<String> names,
                                List<String> paths, boolean isNew, ApiCallbacks.Callback<Void> callback) {
        if (callback != null) {
            callback.onError(-1, "Annotations are not saved here");
        }
    }

    /**
     * An element was erased or deleted: the host deletes it from the store.
     */
    default void onElementDeleted(String id, int elementType) {
    }

    /**
     * Closes the context popup of the selected element.
     */
    default void dismissPopup() {
    }

    /**
     * The annotation tool changed to the given one, as when a tapped element picks its own tool.
     */
    default void setShapeDrawTool(ShapeDrawTool tool) {
    }

    /**
     * A signature, a signature field or the signature tool was tapped: the host opens the
     * signature editor.
     */
    void requestSignature();

    /**
     * An initials field was tapped: the host opens the initials editor.
     */
    default void requestSignFieldInput() {
    }

    /**
     * The image tool was tapped on empty page: the host picks an image to insert.
     */
    void openImagePicker();

    /**
     * An audio or speech bubble was tapped: the host opens it in its editor.
     */
    void playAudioBubble(BubbleTagData bubbleTagData);

    /**
     * A text is being edited: the host shows the style picker of the text above the given point,
     * on the screen.
     */
    default void showTextStyleSelectView(TextTagData textTagData, float offsetX, float offsetY) {
    }

    /**
     * The editing of the text ended: the host hides the style picker.
     */
    default void hideTextStyleSelectView() {
    }

    /**
     * The text a date field is filled with.
     */
    default String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Whether the selection can be edited now changed.
     */
    default void updateEditState(boolean editable) {
    }

    /**
     * The selected element was drawn, moved or changed; bounds are in view coordinates.
     */
    default void onElementChanged(RectF bounds, ShapeDrawTool tool, boolean isNew) {
    }

    /**
     * Whether the user may edit the element with the given id (null: a new element).
     */
    default boolean canEdit(String elementId) {
        return true;
    }

    default void onCommentSelected(PositionComment comment) {
    }

    /**
     * The bubble tool was tapped on the page: the host picks the bubble to place there, in the
     * given style.
     */
    void onBubbleSelected(BubbleTagData bubbleTagData);

    default void onSignAdded(RectF bounds, String name, boolean isNew) {
    }

    default void setCommentSelected(boolean selected) {
    }

    default String getSignaturePath() {
        return null;
    }

    default String getInitialsPath() {
        return null;
    }

    default void onSignatureMissing() {
        requestSignature();
    }

    default void onInitialsMissing() {
        requestSignFieldInput();
    }

    default void onMemberChanged() {
    }

    default void onFeedsChanged() {
    }

    default boolean shouldWatchFeeds() {
        return false;
    }

    default void onPageActivated() {
    }

    default int getBrandingColor() {
        return 0xFF5392FF;
    }

    default void requestPassword(BinderFile document) {
    }
}
