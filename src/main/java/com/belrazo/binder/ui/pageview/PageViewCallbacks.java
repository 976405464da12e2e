package com.belrazo.binder.ui.pageview;

import android.view.View;

import com.belrazo.meetsdk.camera.CameraFacing;

/**
 * Calls from a page view to its host for placing views, navigation, camera facing, page lifecycle
 * and undo state.
 */
public interface PageViewCallbacks {
    /**
     * Show view at giving position.
     *
     * @param view     The view to show.
     * @param position The position where the view shows.
     */
    void showViewAt(View view, int position);

    /**
     * Show view.
     *
     * @param view The view to show.
     */
    void showView(View view);

    /**
     * Hide view.
     *
     * @param view The view to hide.
     */
    void hideView(View view);

    /**
     * Remove view.
     *
     * @param view The view to remove.
     */
    void removeView(View view);

    void setViewEnabled(View view, boolean enabled);

    void setLoading(boolean loading);

    void hideLoading();

    /**
     * Both take string resource ids, not text.
     */
    void showMessageRes(int messageResId);

    void showTitleRes(int titleResId);

    /**
     * Show previous page.
     */
    void showPrevious();

    /**
     * Switch camera facing
     */
    void switchCameraFacing(CameraFacing cameraFacing);

    /**
     * Select camera facing
     */
    void selectCameraFacing(CameraFacing cameraFacing);

    /**
     * Show next page.
     */
    void showNext();

    /**
     * Show top view.
     *
     * @param page Specified view.
     */
    void showTopView(View page);


    /**
     * Show bottom view.
     *
     * @param page Specified view.
     */
    void showBottomView(View page);

    /**
     * Hide specified view.
     *
     * @param view Specified view.
     */
    void hideBottomView(View view);

    /**
     * Show overlay.
     *
     * @param popupMenu overlay view
     */
    void showOverlay(View popupMenu);

    /**
     * Hide overlay.
     *
     * @param popupMenu overlay view
     */
    void hideOverlay(View popupMenu);

    /**
     * Show tooltip.
     *
     * @param tip tooltip view
     */
    void showTooltip(View tip);

    /**
     * Hide tooltip.
     *
     * @param tip tooltip view
     */
    void hideTooltip(View tip);

    /**
     * Check whether it is showing.
     *
     * @return true, if it is showing.
     */
    boolean isShowing();

    /**
     * Show popup.
     *
     * @param popupMenu popupMenu
     */
    void showPopup(View popupMenu);

    /**
     * Show badge.
     *
     * @param badge badge view
     */
    void showBadge(View badge);

    /**
     * Hide badge.
     *
     * @param badge badge view
     */
    void hideBadge(View badge);

    /**
     * Check whether it is in editing mode.
     *
     * @return true, if it is in editing mode.
     */
    boolean isEditing();

    /**
     * Clear editing state.
     */
    void clearSelection();

    /**
     * Hide hint.
     *
     * @param hint Hint view.
     */
    void hideHint(View hint);

    /**
     * Show hint.
     *
     * @param hint Hint view.
     */
    void showHint(View hint);

    /**
     * Set navigation enabled.
     *
     * @param enabled boolean.
     */
    void setNavigationEnabled(boolean enabled);

    void showMainPage();

    /**
     * Index-based navigation, separate from showPrevious/showNext.
     */
    void showPageIndex(int index);

    /**
     * The confirmed index and the count of new pages are passed as separate values.
     */
    void showPageRange(int confirmedIndex, int newPageCount);

    void showSidePanel();

    void hideSidePanel();

    void showToolbar();

    void hideToolbar();

    void showFooter();

    void hideFooter();

    /**
     * A third camera call besides switchCameraFacing and selectCameraFacing. All three take the
     * facing as an argument.
     */
    void setCameraFacing(CameraFacing cameraFacing);

    void onSyncStart();

    void onSyncEnd();

    /**
     * onPageLoaded and onPageReady are separate callbacks, distinct from onPageChanged.
     */
    void onPageLoaded();

    void onPageReady();

    void onPageChanged();

    void refresh();

    void onStart2();

    void onStop();

    void onDestroy();

    void onFinish();

    /**
     * canUndo and canRedo report state as booleans and take no arguments.
     */
    boolean canUndo();

    boolean canRedo();

    // The events of the panel's buttons. A host handles the ones it offers.

    /**
     * Annotation began on the page.
     */
    default void onAnnotationStarted() {
    }

    /**
     * Annotation ended on the page.
     */
    default void onAnnotationFinished() {
    }

    default void onBookmarkChanged(boolean bookmarked) {
    }

    default void onToggleBookmark() {
    }

    /**
     * The camera preview started with the given facing.
     */
    default void onCameraStart(CameraFacing facing) {
    }

    default void onCameraStartFullscreen(CameraFacing facing) {
    }

    default void onCameraSwitched(CameraFacing facing) {
    }

    default void onCameraStop() {
    }

    default void onMinCameraClick(View view, int facing) {
    }

    default void onClipClicked() {
    }

    default void onClipDone(View view) {
    }

    default void onCloseClip(View view) {
    }

    default void onCloseClicked(View view) {
    }

    default void onCommentClicked(View view) {
    }

    default void onDeleteClicked(View view) {
    }

    default void onEditNoteRequested() {
    }

    default void onFileSelect() {
    }

    default void onFinishClicked() {
    }

    default void onMoreClicked(View view) {
    }

    default void onNextButtonClicked() {
    }

    default void onNextPage() {
    }

    default void onPrevPage() {
    }

    default void onPrevPageInGroup() {
    }

    default void onPageGroupClicked() {
    }

    default void onRecordClicked(View view) {
    }

    default void onRecordStarted(View view) {
    }

    default void onRecordResumed() {
    }

    default void onRedoClicked(View view) {
    }

    default void onUndoClicked(View view) {
    }

    default void onSelectedColorClicked(View view) {
    }

    default void onSelectedToolClicked(View view) {
    }

    default void onSignedTitleClicked(View view) {
    }

    default void onSnapClicked(View view) {
    }

    default void onStrokePopupDismissed() {
    }

    default void onTitleClicked(View view) {
    }

    default void onTodoClicked(View view) {
    }
}
