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

    private ImageView snapButton;
    private ImageView deleteButton;

    /**
     * Callback for action panel event.
     */
    public interface ActionEventListener {

        boolean isActive();

        void onPageIndexChanged(int index);

        void onPageRangeChanged(int start, int end);

        void onLoadingChanged(boolean loading);

        void onTitleChanged(int resId);

        void onMessageChanged(int resId);

        void onHideRequested();

        void onToolClicked(View v);

        void onViewEnabledChanged(View v, boolean enabled);

        void onDetailClicked(View v);

        void onSizeClicked(View v);

        void onColorClicked(View v);

        void onSnapClicked(View v);

        void onDeleteClicked(View v);

        void onSnapRequested();

        void onOptionClicked(View v);

        void onShowPanel();

        void onExitMode();

        void onViewShown(View view);
    }

    /**
     * Receives the forwarded panel events. While it is null, those events are dropped.
     */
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

    public void setOnActionEventListener(ActionEventListener listener) {
        actionEventListener = listener;
    }

    /**
     * Whether an annotation is being edited on the panel, as its listener reports.
     */
    public boolean isEditing() {
        return actionEventListener != null && actionEventListener.isActive();
    }

    /**
     * The forwarder is registered before super.onFinishInflate, so callbacks raised during the
     * parent's setup already reach it.
     */
    @Override
    protected void onFinishInflate() {
        setOnActionPanelEventListener(actionPanelListener);
        View v = super.findViewById(R.id.MX_PageDetail_Secondary1);
        super.onFinishInflate();

        snapButton = (ImageView) super.findViewById(R.id.page_snap);
        // The snap and delete buttons report through the inherited eventListener, not
        // actionEventListener.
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
                eventListener.onDeleteClicked(v);
            }
        });
    }

    @Override
    protected void showNormalLayout() {
        super.showNormalLayout();
    }

    /**
     * Does nothing before inflation finishes, while the button is still null.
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

    /**
     * Enabling exits annotation mode if it is active, then shows the icon. Disabling hides it. The
     * laser pointer box shows only when enabled and not paused. Disabling it also unchecks it, so
     * initViews then returns false.
     */
    @Override
    public void setAnnotationIconState(boolean enabled, boolean laserPointerEnabled) {


        if (annotationIcon != null) {
            if (eventListener != null) {
                // The icon image is reset only when an eventListener is set.
                annotationIcon.setImageResource(R.drawable.meet_annotation);
            }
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
            laserPointerBox.setVisibility(
                    laserPointerEnabled && !isPaused() ? View.VISIBLE : View.GONE);
            if (!laserPointerEnabled) {
                laserPointerBox.setChecked(false);
            }
        }
    }

    /**
     * True only when the laser pointer box is both visible and checked.
     */
    boolean initViews() {
        return laserPointerBox.getVisibility() == View.VISIBLE && laserPointerBox.isChecked();
    }

    @Override
    protected boolean shouldShowAlert() {
        return false;
    }

    /**
     * Forwards page-view callbacks to actionEventListener. Empty methods are events this panel
     * ignores.
     */
    private PageViewCallbacks actionPanelListener = new PageViewCallbacks() {


        @Override
        public void showPageIndex(int index) {
            if (actionEventListener != null) {
                actionEventListener.onPageIndexChanged(index);
            }
        }

        @Override
        public void showPageRange(int start, int end) {
            if (actionEventListener != null) {
                actionEventListener.onPageRangeChanged(start, end);
            }
        }


        @Override
        public void showPrevious() {

        }

        @Override
        public void showNext() {

        }

        @Override
        public void showTitleRes(int message) {
            if (actionEventListener != null) {
                actionEventListener.onTitleChanged(message);
            }
        }

        @Override
        public void showMessageRes(int message) {
            if (actionEventListener != null) {
                actionEventListener.onMessageChanged(message);
            }
        }

        @Override
        public void showView(View toolbox) {
            if (actionEventListener != null) {
                actionEventListener.onViewShown(toolbox);
            }
        }

        @Override
        public void showViewAt(View view, int resid) {

        }

        @Override
        public void clearSelection() {

        }

        @Override
        public void setLoading(boolean loading) {
            if (actionEventListener != null) {
                actionEventListener.onLoadingChanged(loading);
            }
        }

        @Override
        public void setViewEnabled(View v, boolean enabled) {
            if (actionEventListener != null) {
                actionEventListener.onViewEnabledChanged(v, enabled);
            }
        }

        @Override
        public void onSaveClicked(View view) {

        }

        @Override
        public void onStart2() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDetailClicked(View v) {
            if (actionEventListener != null) {
                actionEventListener.onDetailClicked(v);
            }
        }

        @Override
        public void onToolClicked(View v) {
            if (actionEventListener != null) {
                actionEventListener.onToolClicked(v);
            }
        }

        @Override
        public void onExitMode() {
            if (actionEventListener != null) {
                actionEventListener.onExitMode();
            }
        }

        @Override
        public void onFlagChanged(boolean flagChanged) {

        }

        @Override
        public void onPageLoaded() {

        }

        @Override
        public void onPageChanged() {

        }

        @Override
        public void onPageUnloaded() {

        }

        @Override
        public void onReset() {

        }

        @Override
        public void onRestore() {

        }

        @Override
        public void refresh() {

        }

        // Undo and redo are always reported unavailable for this panel.
        @Override
        public boolean canUndo() {
            return false;
        }

        @Override
        public boolean canRedo() {
            return false;
        }

        @Override
        public void onHide() {
            if (actionEventListener != null) {
                actionEventListener.onHideRequested();
            }
        }

        @Override
        public void onShareClicked(View v) {

        }

        @Override
        public void onSizeClicked(View v) {
            if (actionEventListener != null) {
                actionEventListener.onSizeClicked(v);
            }
        }

        @Override
        public void onColorClicked(View v) {
            if (actionEventListener != null) {
                actionEventListener.onColorClicked(v);
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onDeleteClicked(View v) {
            if (actionEventListener != null) {
                actionEventListener.onDeleteClicked(v);
            }
        }

        @Override
        public void onPrintClicked(View v) {

        }

        @Override
        public void onSnapClicked(View v) {
            if (actionEventListener != null) {
                actionEventListener.onSnapClicked(v);
            }
        }

        @Override
        public void onConfigChanged() {

        }

        @Override
        public void onNextClicked(View v) {

        }

        @Override
        public void onBackClicked(View v) {

        }

        // Editing maps to the listener's isActive. It is false when no listener is set.
        @Override
        public boolean isEditing() {
            if (actionEventListener != null) {
                return actionEventListener.isActive();
            }

            return false;
        }

        @Override
        public void onHintClicked(View v) {

        }

        @Override
        public void onDetached() {

        }

        @Override
        public void onCameraSwitched(CameraFacing cameraFacing) {

        }

        @Override
        public void onOptionClicked(View v) {
            if (actionEventListener != null) {
                actionEventListener.onOptionClicked(v);
            }
        }

        @Override
        public void onTimeout() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onShowPanel() {
            if (actionEventListener != null) {
                actionEventListener.onShowPanel();
            }
        }

        @Override
        public void onAttached() {

        }

        @Override
        public void onCameraOpened(CameraFacing cameraFacing) {

        }

        @Override
        public void onSnapRequested() {
            if (actionEventListener != null) {
                actionEventListener.onSnapRequested();
            }
        }

        @Override
        public void onCameraChanged(CameraFacing cameraFacing) {

        }

        @Override
        public void onMenuClicked(View v) {

        }

        // Showing uses the same isActive check as isEditing, so the two always agree.
        @Override
        public boolean isShowing() {
            if (actionEventListener != null) {
                return actionEventListener.isActive();
            }

            return false;
        }
    };
}
