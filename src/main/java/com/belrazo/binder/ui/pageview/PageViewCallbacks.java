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

    void onStart();

    void onStop();

    void onDestroy();

    void onFinish();

    /**
     * canUndo and canRedo report state as booleans and take no arguments.
     */
    boolean canUndo();

    boolean canRedo();

    // The events of the panel's buttons and of PageDetailActionPanel's own controls (comments,
    // bookmark, More, page position, the sign panel, clip and camera). The host answers each; a
    // control that its panel does not show sends nothing.

    /**
     * Annotation began on the page.
     */
    void onAnnotationStarted();

    /**
     * Annotation ended on the page.
     */
    void onAnnotationFinished();

    /**
     * The bookmark was tapped; it now shows the given flag.
     */
    void onBookmarkChanged(boolean bookmarked);

    /**
     * The page's sign button (page_sign) was tapped.
     */
    void onToggleBookmark();

    /**
     * The camera preview started with the given facing.
     */
    void onCameraStart(CameraFacing facing);

    void onCameraStartFullscreen(CameraFacing facing);

    void onCameraSwitched(CameraFacing facing);

    void onCameraStop();

    void onMinCameraClick(View view, int facing);

    void onClipClicked();

    void onClipDone(View view);

    void onCloseClip(View view);

    void onCloseClicked(View view);

    void onCommentClicked(View view);

    void onDeleteClicked(View view);

    void onEditNoteRequested();

    void onFileSelect();

    void onFinishClicked();

    void onMoreClicked(View view);

    /**
     * The sign panel's next signature button.
     */
    void onNextButtonClicked();

    /**
     * The sign panel's next and previous page buttons.
     */
    void onNextPage();

    void onPrevPage();

    /**
     * The sign panel's previous signature button.
     */
    void onPrevPageInGroup();

    /**
     * The page indicator was tapped.
     */
    void onPageGroupClicked();

    void onRecordClicked(View view);

    void onRecordStarted(View view);

    void onRecordResumed();

    void onRedoClicked(View view);

    void onUndoClicked(View view);

    void onSelectedColorClicked(View view);

    void onSelectedToolClicked(View view);

    void onSignedTitleClicked(View view);

    void onSnapClicked(View view);

    void onStrokePopupDismissed();

    void onTitleClicked(View view);

    void onTodoClicked(View view);
}
