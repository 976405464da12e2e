/*
 * A page detail toolbar used during live sharing that turns its PageDetailView callbacks into
 * ActionEventListener events for its owner. onFinishInflate registers actionPanelListener with the
 * superclass and wires the extra snap and delete buttons, whose clicks go through the inherited
 * eventListener. Annotation, stroke, colour, laser, undo, redo, more, snap, delete and title
 * events are forwarded, each only while a listener is set. The bookmark, camera, clip, navigation
 * and other page callbacks are left empty. setAnnotationIconState keeps the annotation icon and
 * the laser pointer box in step with what the session allows.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.ui.pageview.PageDetailView;
import com.belrazo.binder.ui.pageview.PageViewCallbacks;
import com.belrazo.meetsdk.camera.CameraFacing;
import com.belrazo.sdk.R;

/**
 * The action panel for live sharing.
 */

public class LiveSharingActionPanel extends PageDetailView {

    /**
     * Null until onFinishInflate finds it, which is why the visibility setters check it first.
     */
    private ImageView snapButton;
    private ImageView deleteButton;

    /**
     * Callback for action panel event.
     */
    public interface ActionEventListener {

        /**
         * Whether the shared page is a web note, which the panel can open for editing.
         */
        boolean isWebNotePage();

        /**
         * A tool was picked; the id is the tool button's, as the panel's buttonToolMap keys it.
         */
        void onAnnotationToolSelected(int id);

        /**
         * Sent with the same tool id that onAnnotationToolSelected receives, together with the new
         * size.
         */
        void onStrokeSizeChanged(int id, int size);

        /**
         * Reached from the callbacks' setLoading, with its flag passed through unchanged.
         */
        void onPanelExpandedChanged(boolean isExpanded);

        void onColorPicked(int color);

        /**
         * From this panel the id is always 0, since the onAnnotationStarted callback has no tool
         * to pass.
         */
        void onAnnotationStarted(int id);

        /**
         * Sent both when annotating finishes and when its close button is clicked.
         */
        void onAnnotationStopped();

        void onToolSelectedClicked(View view);

        void onLaserPointerClicked(View view, boolean selected);

        void onMoreButtonClicked(View view);

        void onUndoButtonClicked(View view);

        void onColorSelectButtonClicked(View view);

        void onSnapButtonClicked(View view);

        void onDeleteButtonClicked(View view);

        void onStrokeSizeWindowClosed();

        void onRedoButtonClicked(View view);

        void onAnnotationClicked();

        /**
         * Sent only while isWebNotePage returns true.
         */
        void onWebPageEditStarted();

        void onDoneButtonClicked(View view);
    }

    private ActionEventListener actionEventListener;

    public LiveSharingActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveSharingActionPanel(Context context) {
        super(context);
    }

    /**
     * Can be set or replaced at any time; every forwarded event reads the current value, and null
     * drops them.
     */
    public void setOnActionEventListener(ActionEventListener listener) {
        actionEventListener = listener;
    }

    /**
     * Whether the shared page is a web note, which is edited in its editor rather than annotated;
     * false when no listener is set.
     */
    public boolean isEditing() {
        return actionEventListener != null && actionEventListener.isWebNotePage();
    }

    @Override
    protected void onFinishInflate() {
        // actionPanelListener is set by a field initializer during construction, so it is ready
        // here. Registering it before super.onFinishInflate means any callback the superclass
        // makes while finishing inflation already reaches it.
        setOnActionPanelEventListener(actionPanelListener);
        View v = super.findViewById(R.id.MX_PageDetail_Secondary1);
        super.onFinishInflate();

        snapButton = (ImageView) super.findViewById(R.id.page_snap);
        // Snap clicks go to the inherited eventListener's onSnapClicked and are dropped while it
        // is null; the delete button below works the same way.
        snapButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onSnapClicked(v);
                }
            }
        });

        deleteButton = (ImageView) super.findViewById(R.id.detail_page_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onDeleteClicked(v);
                }
            }
        });
    }

    @Override
    protected void showNormalLayout() {
        super.showNormalLayout();
    }

    /**
     * Uses VISIBLE or GONE, so a hidden button takes no space; calls made before inflation do
     * nothing.
     */
    public void setSnapVisible(boolean visible) {
        if (snapButton != null) {
            snapButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDeleteVisible(boolean visible) {
        if (deleteButton != null) {
            deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setAnnotationIconState(boolean enabled, boolean laserPointerEnabled) {


        // The icon resource is reset only while an eventListener exists.
        if (annotationIcon != null) {
            if (eventListener != null) {
                annotationIcon.setImageResource(R.drawable.meet_annotation);
            }
            // Enabling while an annotation is active ends it before the icon is shown; disabling
            // only hides the icon.
            if (enabled) {
                if (isAnnotating()) {
                    exitAnnotation();
                }
                annotationIcon.setVisibility(View.VISIBLE);
            } else {
                annotationIcon.setVisibility(View.GONE);
            }
        }
        if (laserPointerBox != null) {
            // The box shows only when the laser pointer is allowed and the panel is not paused;
            // disabling also unchecks it, so initViews reports false afterwards.
            laserPointerBox.setVisibility(
                    laserPointerEnabled && !isPaused() ? View.VISIBLE : View.GONE);
            if (!laserPointerEnabled) {
                laserPointerBox.setChecked(false);
            }
        }
    }

    /**
     * True only when the laser pointer box is both shown and checked, so a checked box that a
     * pause has hidden gives false.
     */
    boolean initViews() {
        return laserPointerBox.getVisibility() == View.VISIBLE && laserPointerBox.isChecked();
    }

    @Override
    protected boolean shouldShowAlert() {
        return false;
    }

    /**
     * Forwards the page detail view's events to actionEventListener. Empty methods are events this
     * panel ignores.
     */
    private PageViewCallbacks actionPanelListener = new PageViewCallbacks() {

        // A tool button was picked; annotating starts with the checked one, before the tools show.
        @Override
        public void showMessageRes(int toolId) {
            // Each forward below checks actionEventListener at call time, so events that arrive
            // before setOnActionEventListener, or after it is cleared, are dropped.
            if (actionEventListener != null) {
                actionEventListener.onAnnotationToolSelected(toolId);
            }
        }

        // The stroke size of a tool was set.
        @Override
        public void showPageRange(int toolId, int size) {
            if (actionEventListener != null) {
                actionEventListener.onStrokeSizeChanged(toolId, size);
            }
        }

        // A colour was picked.
        @Override
        public void showTitleRes(int color) {
            if (actionEventListener != null) {
                actionEventListener.onColorPicked(color);
            }
        }

        // The tool panel closed back to the main toolbar.
        @Override
        public void setLoading(boolean expanded) {
            if (actionEventListener != null) {
                actionEventListener.onPanelExpandedChanged(expanded);
            }
        }

        // The laser pointer was switched on or off.
        @Override
        public void setViewEnabled(View view, boolean enabled) {
            // The laser pointer's view and its new state pass through as onLaserPointerClicked.
            if (actionEventListener != null) {
                actionEventListener.onLaserPointerClicked(view, enabled);
            }
        }

        // The annotation's done button.
        @Override
        public void showView(View view) {
            if (actionEventListener != null) {
                actionEventListener.onDoneButtonClicked(view);
            }
        }

        @Override
        public void onAnnotationStarted() {
            if (actionEventListener != null) {
                actionEventListener.onAnnotationStarted(0);
            }
        }

        @Override
        public void onAnnotationFinished() {
            if (actionEventListener != null) {
                actionEventListener.onAnnotationStopped();
            }
        }

        @Override
        public void onCloseClicked(View view) {
            // Closing is reported the same way as a finished annotation, so the listener cannot
            // tell the two apart.
            if (actionEventListener != null) {
                actionEventListener.onAnnotationStopped();
            }
        }

        @Override
        public void onSelectedToolClicked(View view) {
            if (actionEventListener != null) {
                actionEventListener.onToolSelectedClicked(view);
            }
        }

        @Override
        public void onSelectedColorClicked(View view) {
            if (actionEventListener != null) {
                actionEventListener.onColorSelectButtonClicked(view);
            }
        }

        @Override
        public void onStrokePopupDismissed() {
            if (actionEventListener != null) {
                actionEventListener.onStrokeSizeWindowClosed();
            }
        }

        @Override
        public void onMoreClicked(View view) {
            if (actionEventListener != null) {
                actionEventListener.onMoreButtonClicked(view);
            }
        }

        @Override
        public void onUndoClicked(View view) {
            if (actionEventListener != null) {
                actionEventListener.onUndoButtonClicked(view);
            }
        }

        @Override
        public void onRedoClicked(View view) {
            if (actionEventListener != null) {
                actionEventListener.onRedoButtonClicked(view);
            }
        }

        // The snapshot of the shared page.
        @Override
        public void onSnapClicked(View view) {
            if (actionEventListener != null) {
                actionEventListener.onSnapButtonClicked(view);
            }
        }

        // Record clicks are ignored by this panel.
        @Override
        public void onRecordClicked(View view) {
        }

        @Override
        public void onDeleteClicked(View view) {
            if (actionEventListener != null) {
                actionEventListener.onDeleteButtonClicked(view);
            }
        }

        @Override
        public void onTitleClicked(View view) {
            // A title click reaches the listener as onAnnotationClicked, without the view.
            if (actionEventListener != null) {
                actionEventListener.onAnnotationClicked();
            }
        }

        // Only a web note can be edited from here.
        @Override
        public void onEditNoteRequested() {
            if (actionEventListener != null && actionEventListener.isWebNotePage()) {
                actionEventListener.onWebPageEditStarted();
            }
        }

        // Editing and showing both follow the annotation state, so the two always agree.
        @Override
        public boolean isEditing() {
            return isAnnotating();
        }

        @Override
        public boolean isShowing() {
            return isAnnotating();
        }

        @Override
        public boolean canUndo() {
            // Both answer false whatever the annotation state.
            return false;
        }

        @Override
        public boolean canRedo() {
            return false;
        }

        // From here to onFinish, these page, navigation, overlay, camera and lifecycle callbacks
        // do nothing in this panel.
        @Override
        public void showPageIndex(int toolId) {
        }

        @Override
        public void showViewAt(View view, int position) {
        }

        @Override
        public void hideView(View view) {
        }

        @Override
        public void removeView(View view) {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showPrevious() {
        }

        @Override
        public void switchCameraFacing(CameraFacing cameraFacing) {
        }

        @Override
        public void selectCameraFacing(CameraFacing cameraFacing) {
        }

        @Override
        public void showNext() {
        }

        @Override
        public void showTopView(View page) {
        }

        @Override
        public void showBottomView(View page) {
        }

        @Override
        public void hideBottomView(View view) {
        }

        @Override
        public void showOverlay(View popupMenu) {
        }

        @Override
        public void hideOverlay(View popupMenu) {
        }

        @Override
        public void showTooltip(View tip) {
        }

        @Override
        public void hideTooltip(View tip) {
        }

        @Override
        public void showPopup(View popupMenu) {
        }

        @Override
        public void showBadge(View badge) {
        }

        @Override
        public void hideBadge(View badge) {
        }

        @Override
        public void clearSelection() {
        }

        @Override
        public void hideHint(View hint) {
        }

        @Override
        public void showHint(View hint) {
        }

        @Override
        public void setNavigationEnabled(boolean enabled) {
        }

        @Override
        public void showMainPage() {
        }

        @Override
        public void showSidePanel() {
        }

        @Override
        public void hideSidePanel() {
        }

        @Override
        public void showToolbar() {
        }

        @Override
        public void hideToolbar() {
        }

        @Override
        public void showFooter() {
        }

        @Override
        public void hideFooter() {
        }

        @Override
        public void setCameraFacing(CameraFacing cameraFacing) {
        }

        @Override
        public void onSyncStart() {
        }

        @Override
        public void onSyncEnd() {
        }

        @Override
        public void onPageLoaded() {
        }

        @Override
        public void onPageReady() {
        }

        @Override
        public void onPageChanged() {
        }

        @Override
        public void refresh() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onFinish() {
        }

        // Sent only by the controls of PageDetailActionPanel (bookmark, comments, More menu, page
        // position, sign panel, clip and camera), which this panel has not.

        @Override
        public void onBookmarkChanged(boolean bookmarked) {
        }

        @Override
        public void onToggleBookmark() {
        }

        @Override
        public void onCameraStart(CameraFacing facing) {
        }

        @Override
        public void onCameraStartFullscreen(CameraFacing facing) {
        }

        @Override
        public void onCameraSwitched(CameraFacing facing) {
        }

        @Override
        public void onCameraStop() {
        }

        @Override
        public void onMinCameraClick(View view, int facing) {
        }

        @Override
        public void onClipClicked() {
        }

        @Override
        public void onClipDone(View view) {
        }

        @Override
        public void onCloseClip(View view) {
        }

        @Override
        public void onCommentClicked(View view) {
        }

        @Override
        public void onFileSelect() {
        }

        @Override
        public void onFinishClicked() {
        }

        @Override
        public void onNextButtonClicked() {
        }

        @Override
        public void onNextPage() {
        }

        @Override
        public void onPrevPage() {
        }

        @Override
        public void onPrevPageInGroup() {
        }

        @Override
        public void onPageGroupClicked() {
        }

        @Override
        public void onRecordStarted(View view) {
        }

        @Override
        public void onRecordResumed() {
        }

        @Override
        public void onSignedTitleClicked(View view) {
        }

        @Override
        public void onTodoClicked(View view) {
        }
    };
}
