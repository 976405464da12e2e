/*
 * Hosts the live-share page view in an Android support fragment. It inflates the layout and a
 * stub-backed action panel, places the meeting's video window, and turns panel events into
 * annotation commands. Panel events arrive through actionListener. Tool, color and stop commands
 * go to the file-presenting annotation tool when MeetManager has a file-presenting provider, and
 * otherwise to the screen-share presenter. The annotating and expanded flags are shared by the tap
 * handler, refreshActionPanel and the listener, and they choose the video frame's margins.
 * setPendingPresentation and setVisibilityChecker only affect creation if they are called before
 * onViewCreated, and refreshActionPanel rebuilds the tool setup from the current share state.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.history.UndoRedoManager;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;
import com.belrazo.binder.ui.meet.video.controller.MeetVideoController;
import com.belrazo.binder.ui.pageview.annotation.tool.AnnotationTool;
import com.belrazo.binder.ui.pageview.annotation.tool.AnnotationToolsFragment;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.TaskItemVo;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.filepresenting.AnnotationSession;
import com.belrazo.meetsdk.filepresenting.AnnotationTool.Tool;
import com.belrazo.meetsdk.screenshare.MeetSdkSharePage;
import com.belrazo.meetsdk.screenshare.ScreenSharePresenter;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class LiveShareAnnotationFragment extends BaseFragment2 {

    private static final String TAG = "a";

    private ProgressBar loadingBar;
    private LiveMeetFragmentContainer pagerContainer;
    private MXVideoFrame videoFrame;
    private LiveSharingActionPanel actionPanel;
    /**
     * Mirrors the panel's expanded state as reported by onPanelExpandedChanged, and picks between
     * the expanded and compact video margins.
     */
    private boolean expanded;
    /**
     * True from onAnnotationStarted until onAnnotationStopped or refreshActionPanel. While it is
     * true, single taps leave the panel alone, and expanding the panel moves the video.
     */
    private boolean annotating;
    private AnnotationHost annotationHost;
    /**
     * Pixel size read in onViewCreated; it is the unit that all video frame margins are built
     * from.
     */
    private int buttonMargin;
    /**
     * Optional outside listener; each single tap reaches it before the fragment's own panel
     * toggling.
     */
    private LiveMeetFragmentContainer.MotionEventListener motionListener;
    /**
     * Read only in onViewCreated: if it is set by then, the video is attached to videoFrame as
     * soon as the view exists.
     */
    private boolean pendingPresentation = false;
    /**
     * When set, it decides whether the panel may be shown; when null, the panel is shown without a
     * check.
     */
    private VisibilityChecker visibilityChecker;

    /**
     * Static, so the icon bitmap is measured once per process and shared by all instances; its
     * width is added into the video frame margins.
     */
    private static int rectIconWidth = 0;

    /**
     * Implemented by the owner of the page view. The fragment reads the current page from it to
     * enable annotate and snapshot, and tells it when to prepare annotation, show or hide the
     * tool, or take a snapshot.
     */
    public interface AnnotationHost {

        void prepareAnnotation();

        void showAnnotationTool();

        void hideAnnotationTool();

        void takeSnapshot();

        BinderPage getCurrentPage();
    }

    /**
     * Lets the owner veto showing the action panel; it is consulted both in the tap handler and in
     * applyNormalToolConfig.
     */
    public interface VisibilityChecker {
        boolean isVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "PageViewFragment onCreateView");
        mRootView = inflater.inflate(R.layout.fragment_liveshare_view, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        loadingBar.setVisibility(View.GONE);
        pagerContainer = (LiveMeetFragmentContainer) view.findViewById(R.id.fl_pager_holder);
        videoFrame = (MXVideoFrame) view.findViewById(R.id.video_container_presenting);
        pagerContainer.setMotionEventListener(new LiveMeetFragmentContainer.MotionEventListener() {
            @Override
            public void onSingleTap() {
                if (motionListener != null) {
                    motionListener.onSingleTap();
                }

                // While annotating, taps only reach motionListener, so drawing on the page never
                // hides the panel.
                if (!annotating) {
                    // A visible panel is hidden only when actionPanel.initViews() returns false.
                    // Otherwise the panel is shown, for example when it is visible and initViews()
                    // is true, or when it is currently gone.
                    if (actionPanel.getVisibility() == View.VISIBLE
                            && !actionPanel.initViews()) {
                        actionPanel.setVisibility(View.GONE);
                    } else {
                        // With a checker, the panel is visible if the checker agrees or
                        // initViews() returns true; with no checker, it is always shown.
                        if (visibilityChecker != null)
                            actionPanel.setVisibility((visibilityChecker.isVisible() || actionPanel.initViews()) ? View.VISIBLE : View.GONE);
                        else
                            actionPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        videoFrame.initialize();
        buttonMargin = SdkDelegate.getDimensionPixelSize(R.dimen.page_detail_button_margin);
        // Zero means not yet measured, so only the first created instance decodes the drawable.
        if (rectIconWidth == 0) {
            BitmapDrawable rectIcon = (BitmapDrawable) SdkDelegate.getDrawable(R.drawable.annotation_rect);
            rectIconWidth = rectIcon.getBitmap().getWidth();
        }
        // Attaches the video now if a presentation was flagged before the view existed.
        if (pendingPresentation) {
            updatePresentingVideo();
        }

        // Runs last so the tool setup reflects the share and presenter state at creation time.
        refreshActionPanel();
    }

    @Override
    public void onDestroyView() {
        if (videoFrame != null && videoFrame.getChildCount() != 0 &&
                MeetManager.getInstance().getVideoView() != null) {
            MeetManager.getInstance().getVideoView().setOwnerView(null);
        }
        super.onDestroyView();
    }

    /**
     * Returns without effect before the view exists or when there is no video controller. When
     * video is joined, it moves the controller into videoFrame in presenting mode and applies
     * margins based on expanded; when it is not joined, it hides the frame.
     */
    public void updatePresentingVideo() {
        if (videoFrame == null) {
            return;
        }
        MeetVideoController videoView = MeetManager.getInstance().getVideoView();
        if (videoView == null) {
            return;
        }
        if (MeetManager.getInstance().isVideoJoined()) {
            videoFrame.setVisibility(View.VISIBLE);
            videoView.setOwnerView(videoFrame);
            videoView.setVideoWindowMode(VideoWindowMode.kAVVideoWindowModePresenting);
            if (expanded) {
                layoutPanelExpanded();
            } else {
                layoutPanelCompact();
            }
        } else {
            videoFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces only the bottom margin and keeps the other three. Any later layoutPanel or
     * resetVideoLayout call overwrites all four margins.
     */
    public void setVideoBottomMargin(int bottomMargin) {
        if (videoFrame != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            videoFrame.setLayoutParams(params);
        }
    }

    public void setPendingPresentation(boolean pendingPresentation) {
        this.pendingPresentation = pendingPresentation;
    }

    /**
     * Has no effect before the action panel is inflated; setRedoEnabled below behaves the same
     * way.
     */
    public void setUndoEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setUndoEnabled(enabled);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setRedoEnabled(enabled);
        }
    }

    private void initViews(View rootView) {
        inflateActionPanel(rootView);
    }

    /**
     * A ViewStub can be inflated only once, so this runs a single time per view. Once inflated,
     * the panel is found inside the inflated view, and the normal tool setup installs
     * actionListener so panel events reach this fragment from the start.
     */
    private void inflateActionPanel(View rootView) {
        ViewStub actionPanelStub = (ViewStub) rootView.findViewById(R.id.MX_ActionPanel_Stub);
        actionPanelStub.setLayoutResource(R.layout.live_sharing_action_panel);
        View actionPanelView = actionPanelStub.inflate();
        actionPanel = (LiveSharingActionPanel) actionPanelView.findViewById(R.id.MX_PageDetail_ActionPanel);
        applyNormalToolConfig();
    }

    /**
     * Leaves annotation mode first and hides the host's tool, then sets up the panel for the
     * current state. Trace: a non-presenter viewing a web-client presenter's screen share, with
     * the DS flag on, gets the DS tools with snapshot off, and annotation stays on unless the
     * session config turns it off.
     */
    public void refreshActionPanel() {
        if (annotating) {
            annotating = false;
            if (annotationHost != null) {
                annotationHost.hideAnnotationTool();
            }
        }

        if (actionPanel != null) {
            // Thumbnails are hidden during a screen share; this method never turns them back on.
            if (MeetManager.getInstance().isScreenSharingStarted()) {
                actionPanel.setThumbnailsVisible(false);
            }

            boolean isPresenter = MeetManager.getInstance().isPresenter();
            // The delete button is shown only to the presenter, and the snapshot button only to
            // non-presenters when screen clipping is allowed.
            boolean showAnnotationScreenShot = !isPresenter && MeetFeatures.canClipScreen();
            boolean isAnnotationEnabled = true;
            boolean isSnapshotEnable = true;

            actionPanel.setDeleteVisible(MeetManager.getInstance().isPresenter());
            actionPanel.setSnapVisible(showAnnotationScreenShot);

            // The session controller is looked up by session id under the key
            // "MeetSessionController" and may be null, so every use is guarded.
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
            if (controller != null && controller.getMeetSessionConfig() != null) {
                actionPanel.setToolFilter(controller.getMeetSessionConfig().getAnnotationToolsConfig());
            }

            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_ds_annotation)
                    && isDsAnnotationSupported()) {
                applyDsToolConfig();
                actionPanel.setAnnotationIconState(true, false);
                isAnnotationEnabled = true;
                isSnapshotEnable = false;
            } else {
                applyNormalToolConfig();
                isAnnotationEnabled = canAnnotateCurrentPage();
                isSnapshotEnable = canSnapCurrentPage();
            }

            // When present, the session config overrides the annotation flag from either branch;
            // the snapshot flag is left as the branch set it.
            if (controller != null && controller.getMeetSessionConfig() != null) {
                isAnnotationEnabled = controller.getMeetSessionConfig().isAnnotationEnabled();
            }

            actionPanel.setAnnotationIconState(isAnnotationEnabled, isSnapshotEnable);

        }
    }

    /**
     * This and the following controller calls require an active file share provider whose
     * controller is an AnnotationTool. Otherwise the dereference or cast throws.
     */
    public void addText(String str) {
        MeetManager.getInstance().getFilePresentingProvider().getToolProvider().setTextValue(str);
    }

    public void dismissPanel() {
        MeetManager.getInstance().getFilePresentingProvider().getToolProvider().dismissPanel();
    }

    public void addBubbleTag(BubbleTagData data) {
        MeetManager.getInstance().getFilePresentingProvider().getToolProvider().setBubbleTag(data);
    }

    public void setColors(int[] colors) {
        MeetManager.getInstance().getFilePresentingProvider().getToolProvider().setColors(colors);
    }

    public void undo() {
        MeetManager.getInstance().getFilePresentingProvider().getToolProvider().undo();
    }

    public void redo() {
        MeetManager.getInstance().getFilePresentingProvider().getToolProvider().redo();
    }

    public void clear() {
        MeetManager.getInstance().getFilePresentingProvider().getToolProvider().clear();
    }

    public void commit() {
        MeetManager.getInstance().getFilePresentingProvider().getToolProvider().commit();
    }

    /**
     * Returns false without a host or a current page; otherwise BinderItemUtils.isSupportedType
     * decides.
     */
    private boolean canAnnotateCurrentPage() {
        if (annotationHost != null) {
            BinderPage page = annotationHost.getCurrentPage();
            if (page == null) {
                return false;
            }
            return BinderItemUtils.isSupportedType(page);
        }
        return false;
    }

    /**
     * Same guards as canAnnotateCurrentPage, but here BinderItemUtils.isSimpleFileType decides.
     */
    private boolean canSnapCurrentPage() {
        if (annotationHost != null) {
            BinderPage page = annotationHost.getCurrentPage();
            if (page == null) {
                return false;
            }
            return BinderItemUtils.isSimpleFileType(page);
        }
        return false;
    }

    public void setAnnotationHost(AnnotationHost host) {
        annotationHost = host;
    }

    public void setMotionListener(LiveMeetFragmentContainer.MotionEventListener listener) {
        this.motionListener = listener;
    }

    /**
     * Returns early for a null page, a page with no original resource name, or a name ending in
     * ".eml" or ".html". Otherwise it fetches the page's vector data asynchronously and opens the
     * editor from the callback.
     */
    private void openWebNote(final BinderPage page) {
        if (null == page) {
            return;
        }

        String filename = page.getOriginalResourceName();
        if (filename == null || filename.endsWith(".eml") || filename.endsWith(".html")) {
            return;
        } else {
            page.fetchVector(new Entity.PropertyCallback() {
                @Override
                public void onStringPropertyChanged(String attributeName, String result) {
                    // The string result is a local file path. The file's text, not the path, is
                    // what is passed on as openWebNoteEditor's vectorPath argument.
                    Log.i(TAG, "downloadVectorPath(), result={}", result);

                    String content = readVectorFile(result);
                    openWebNoteEditor(page, content);
                }

                @Override
                public void onLongPropertyChanged(String attributeName, long oldValue, long newValue) {

                }

                @Override
                public void onIntPropertyChanged(String attributeName, int errorCode, String errMsg) {
                    // On a fetch error it only logs, and the editor is not opened.
                    Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, errMsg);
                }
            });
        }
    }

    // Reads the whole UTF-8 file at vectorPath, joining its lines without separators.
    private String readVectorFile(String vectorPath) {
        // Returns null for a null or empty path. If reading fails, the IOException is logged and
        // whatever was read so far is returned, which may be an empty string.
        if (org.apache.commons.lang3.StringUtils.isEmpty(vectorPath)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        }

        StringBuilder content = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), "UTF-8"));
            String line = br.readLine();
            while (line != null) {
                content.append(line);
                line = br.readLine();
            }
            br.close();
        } catch (IOException e) {
            Log.e(TAG, "readWebContent()", e);
        } finally {
            // The finally block closes the reader even when readLine throws partway through the
            // file.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content.toString();
    }


    /**
     * The editor opens only after the server lock call completes. If the lock fails, a conflict
     * dialog is shown under the tag "dlg_tag_note_editing_conflict" instead.
     */
    private void openWebNoteEditor(final BinderPage page, final String vectorPath) {
        // lock the note in server.
        MeetManager.getInstance().lockWebEditor(page, true, new AsyncCallbacks.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {

                TaskItemVo itemVo = new TaskItemVo();
                itemVo.setId(page.getId());
                itemVo.setObjectId(page.getObjectId());

                // Passes the parent fragment to launchUpdateWebNote when there is one, and this
                // fragment otherwise.
                Fragment fragment = getParentFragment() == null ? LiveShareAnnotationFragment.this : getParentFragment();
                WEditorFragment.launchUpdateWebNote(LiveShareAnnotationFragment.this.getActivity(),
                        fragment, 302, BinderItemUtils.getDisplayName((Entity) page), vectorPath,
                        itemVo);
            }

            @Override
            public void onError(int errorCode, String errMsg) {
                AlertDialogFragment.Builder mBuilder = new AlertDialogFragment.Builder(getActivity());
                mBuilder.setMessage(SdkDelegate.getString(R.string.Another_user_is_editing_this_note))
                        .setPositiveButton(R.string.OK, LiveShareAnnotationFragment.this);
                showDialog(mBuilder.build(), "dlg_tag_note_editing_conflict");
            }
        });
    }

    /**
     * Anchors the video at the bottom right. Example with buttonMargin 10 and rectIconWidth 48:
     * the right margin is 10 and the bottom margin is 10*2+48 = 68.
     */
    private void layoutPanelCompact() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, buttonMargin, buttonMargin * 2 + rectIconWidth);
        videoFrame.setLayoutParams(params);
    }

    /**
     * With the same example values, both margins grow: right is 10*2+48 = 68 and bottom is 10*3+48
     * = 78.
     */
    private void layoutPanelExpanded() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, buttonMargin * 2 + rectIconWidth, buttonMargin * 3 + rectIconWidth);
        videoFrame.setLayoutParams(params);
    }

    /**
     * Sets the same margins as layoutPanelCompact; it is applied when annotation stops.
     */
    private void resetVideoLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, buttonMargin, buttonMargin * 2 + rectIconWidth);
        videoFrame.setLayoutParams(params);
    }

    /**
     * Installed on the panel by applyNormalToolConfig. Every handler runs on panel events, and the
     * handlers that only log have no other effect.
     */
    private LiveSharingActionPanel.ActionEventListener actionListener = new LiveSharingActionPanel.ActionEventListener() {
        @Override
        public void onDoneButtonClicked(View view) {
            Log.d(TAG, "onDoneButtonClicked");
        }

        @Override
        public void onPanelExpandedChanged(boolean isExpanded) {
            expanded = isExpanded;
            if (annotating) {
                if (!expanded) {
                    layoutPanelCompact();
                } else {
                    layoutPanelExpanded();
                }
            }
        }

        @Override
        public void onColorSelectButtonClicked(View view) {
            Log.d(TAG, "onColorSelectButtonClicked");
        }

        @Override
        public void onAnnotationStarted(int id) {
            Log.d(TAG, "onAnnotationStarted");
            annotating = true;
            if (annotationHost != null) {
                annotationHost.prepareAnnotation();
            }
            if (!expanded) {
                layoutPanelCompact();
            } else {
                layoutPanelExpanded();
            }

            ScreenSharePresenter presenter = getPageViewController();
            if (presenter != null) {
                presenter.startAnnotation();
            }
        }

        @Override
        public void onAnnotationToolSelected(int id) {
            Log.d(TAG, "onAnnotationToolSelected id=" + id);
            // The panel id keys actionPanel.buttonToolMap. A tool missing from the chain below is sent
            // as Tool.None.
            ShapeDrawTool tool = actionPanel.buttonToolMap.get(id);
            Tool panAnnotationTool = Tool.None;
            if (tool == ShapeDrawTool.Points) {
                panAnnotationTool = Tool.Handwriting;
            } else if (tool == ShapeDrawTool.Highlight) {
                panAnnotationTool = Tool.Highlight;
            } else if (tool == ShapeDrawTool.Line) {
                panAnnotationTool = Tool.Line;
            } else if (tool == ShapeDrawTool.Rect) {
                panAnnotationTool = Tool.RoundRect;
            } else if (tool == ShapeDrawTool.ArrowLine) {
                panAnnotationTool = Tool.Arrow;
            } else if (tool == ShapeDrawTool.Eraser) {
                panAnnotationTool = Tool.Eraser;
            } else if (tool == ShapeDrawTool.LaserPointer) {
                panAnnotationTool = Tool.LaserPointer;
            } else if (tool == ShapeDrawTool.Ellipse) {
                panAnnotationTool = Tool.Ellipse;
            } else if (tool == ShapeDrawTool.Select) {
                panAnnotationTool = Tool.Select;
            } else if (tool == ShapeDrawTool.Text) {
                panAnnotationTool = Tool.Text;
            } else if (tool == ShapeDrawTool.Image) {
                panAnnotationTool = Tool.Image;
            } else if (tool == ShapeDrawTool.Signature) {
                panAnnotationTool = Tool.Signature;
            } else if (tool == ShapeDrawTool.AudioBubble) {
                panAnnotationTool = Tool.AudioBubble;
            } else if (tool == ShapeDrawTool.VoiceTag) {
                panAnnotationTool = Tool.VoiceTag;
            } else if (tool == ShapeDrawTool.UserPointer) {
                panAnnotationTool = Tool.UserPointer;
            }
            com.belrazo.meetsdk.filepresenting.AnnotationTool ac = getAnnotationController();
            ScreenSharePresenter presenter = getPageViewController();
            // Only one target receives the tool: the file-presenting tool provider when it exists,
            // and the screen-share presenter otherwise.
            if (ac != null) {
                ac.setTool(panAnnotationTool);
            } else if (presenter != null) {
                presenter.setTool(panAnnotationTool);
            }
            if (annotationHost != null) {
                annotationHost.showAnnotationTool();
            }
            if (actionPanel != null) {
                actionPanel.updateSelectedTool();
            }
        }

        @Override
        public void onAnnotationStopped() {
            Log.d(TAG, "onAnnotationStopped");
            annotating = false;
            if (annotationHost != null) {
                annotationHost.hideAnnotationTool();
            }
            com.belrazo.meetsdk.filepresenting.AnnotationTool ac = getAnnotationController();
            ScreenSharePresenter presenter = getPageViewController();
            if (ac != null) {
                ac.setTool(Tool.None);
            } else if (presenter != null) {
                presenter.stopAnnotation();
            }
            resetVideoLayout();
        }

        @Override
        public void onStrokeSizeChanged(int id, int num) {
            Log.d(TAG, "onStrokeSizeChanged");
            if (MeetManager.getInstance().getFilePresentingProvider() != null) {
                MeetManager.getInstance().getFilePresentingProvider().getToolProvider().setLineWidth(num);
            }
            ScreenSharePresenter presenter = getPageViewController();
            if (presenter != null) {
                presenter.setStrokeSize(num);
            }
        }

        @Override
        public void onDeleteButtonClicked(View view) {
            Log.d(TAG, "onDeleteButtonClicked");
            // Show delete confirm dialog
            MXAlertDialog.showConfirmDialog(
                    getContext(),
                    null,
                    getString(R.string.Do_you_want_to_delete_the_file),
                    R.string.Delete,
                    new MXAlertDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            if (MeetManager.getInstance().getFilePresentingProvider() != null) {
                                MeetManager.getInstance().getFilePresentingProvider().checkAnnotationEnabled(new AsyncCallback<Boolean>() {
                                    @Override
                                    public void onCompleted(Boolean aBoolean) {
                                        onDeleteResult(aBoolean);
                                    }

                                    @Override
                                    public void onFailed(MeetError meetError) {

                                    }

                                    public void onDeleteResult(Boolean flag) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void doPostExecute() {

                        }
                    }
            );

        }

        @Override
        public void onColorPicked(int color) {
            Log.d(TAG, "onColorPicked");
            com.belrazo.meetsdk.filepresenting.AnnotationTool ac = getAnnotationController();
            ScreenSharePresenter presenter = getPageViewController();
            if (ac != null) {
                ac.setColors(new int[]{color});
            } else if (presenter != null) {
                presenter.setColor(color);
                actionPanel.setDefaultArrowColor(color);
                actionPanel.setDefaultHighlightColor(color);
                actionPanel.setDefaultPenColor(color);
            }
        }

        @Override
        public void onUndoButtonClicked(View view) {
            Log.d(TAG, "onUndoButtonClicked");
            ScreenSharePresenter presenter = getPageViewController();
            if (presenter != null) {
                presenter.undo();
            } else {
                UndoRedoManager.getInstance().undo();
            }
        }

        @Override
        public void onRedoButtonClicked(View view) {
            Log.d(TAG, "onRedoButtonClicked");
            ScreenSharePresenter presenter = getPageViewController();
            if (presenter != null) {
                presenter.redo();
            } else {
                UndoRedoManager.getInstance().redo();
            }
        }

        @Override
        public void onSnapButtonClicked(View view) {
            Log.d(TAG, "onSnapButtonClicked");
            if (annotationHost != null) {
                annotationHost.takeSnapshot();
            }
        }

        @Override
        public void onToolSelectedClicked(View view) {
            Log.d(TAG, "onToolSelectedClicked");
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            Log.d(TAG, "onStrokeSizeWindowClosed");
        }

        @Override
        public void onAnnotationClicked() {
            Log.d(TAG, "onAnnotationClicked");
        }

        @Override
        public void onLaserPointerClicked(View view, boolean selected) {
            Log.d(TAG, "onLaserPointerClicked");
            if (selected) {
                Tool type = Tool.LaserPointer;
                if (MeetManager.getInstance().getFilePresentingProvider() != null) {
                    MeetManager.getInstance().getFilePresentingProvider().getToolProvider().setTool(type);
                }
                if (annotationHost != null) {
                    annotationHost.showAnnotationTool();
                }
            } else {
                Tool type = Tool.None;
                if (MeetManager.getInstance().getFilePresentingProvider() != null) {
                    MeetManager.getInstance().getFilePresentingProvider().getToolProvider().setTool(type);
                }
                if (annotationHost != null) {
                    annotationHost.hideAnnotationTool();
                }
            }
        }

        @Override
        public void onWebPageEditStarted() {
            Log.d(TAG, "onWebPageEditStarted");
            if (annotationHost != null) {
                BinderPage page = annotationHost.getCurrentPage();
                openWebNote(page);
            }
        }

        @Override
        public boolean isWebNotePage() {
            Log.d(TAG, "isWebNotePage");
            if (annotationHost != null) {
                BinderPage page = annotationHost.getCurrentPage();
                return page != null && page.getPageType() == 20;
            }
            return false;
        }

        @Override
        public void onMoreButtonClicked(View view) {
            Log.d(TAG, "onMoreButtonClicked");

            Bundle bundle = new Bundle();
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
            if (controller != null && controller.getMeetSessionConfig() != null) {
                bundle.putInt("extra_annotation_config", controller.getMeetSessionConfig().getAnnotationToolsConfig());
            }
            NavigationUtils.startStackActivity(
                    getActivity(),
                    FragmentTypes.getActivityClass(8),
                    AnnotationToolsFragment.class.getName(),
                    bundle);
        }
    };

    /**
     * Returns null when there is no file-presenting provider, which callers use to fall back to
     * the screen-share presenter.
     */
    private com.belrazo.meetsdk.filepresenting.AnnotationTool getAnnotationController() {
        AnnotationSession annotationSession = MeetManager.getInstance().getFilePresentingProvider();
        return annotationSession == null ? null : annotationSession.getToolProvider();
    }

    /**
     * Returns null when there is no screen-share provider.
     */
    private ScreenSharePresenter getPageViewController() {
        MeetSdkSharePage sharePage = MeetManager.getInstance().getScreenShareProvider();
        return sharePage == null ? null : sharePage.getPresenter();
    }

    /**
     * Whether DS Server annotation is supported.
     * Only while viewing a screen share as a non-presenter, and only when the presenter uses the web client.
     *
     * @return true if supported, false for else.
     */
    private static boolean isDsAnnotationSupported() {
        if (!MeetManager.getInstance().isScreenSharingStarted()) {
            return false;
        }
        if (MeetManager.getInstance().isPresenter()) {
            return false;
        }

        SessionRoster presenter = MeetManager.getInstance().getPresenter();
        if (presenter == null) {
            return false;
        }
        // The presenter's roster id alone decides web-client use; a null presenter roster has
        // already returned false above.
        if (SessionRoster.isMxWebRoster(presenter.getRosterId())) {
            return true;
        }

        Log.d(TAG, "Disable DS annotation: presenter(" + presenter + ") NOT using Web client.");
        return false;
    }

    /**
     * Called at inflation and from refreshActionPanel's non-DS branch. It resets the default
     * styles, reinstalls actionListener and shows the more button. The panel is visible when
     * annotation may be shown or the user is not an attendee, subject to visibilityChecker, and
     * refreshTools then applies the setup.
     */
    private void applyNormalToolConfig() {
        actionPanel.setDefaultToolStyles();
        actionPanel.setOnActionEventListener(actionListener);
        actionPanel.setAnnotationMoreButtonVisibility(true);
        if (MeetFeatures.canShowAnnotate() || !MeetManager.getInstance().isAttendee()) {
            if (visibilityChecker != null)
                actionPanel.setVisibility((visibilityChecker.isVisible() || actionPanel.initViews()) ? View.VISIBLE : View.GONE);
            else
                actionPanel.setVisibility(View.VISIBLE);
        } else {
            actionPanel.setVisibility(View.GONE);
        }
        actionPanel.refreshTools();
    }

    /**
     * Sets fixed default sizes and colors for pen, highlight and arrow, enables undo and redo, and
     * hides the more button. It then replaces the active tools with eight fixed tool ids, each
     * flagged true. The listener installed at inflation stays in place.
     */
    private void applyDsToolConfig() {
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(-256);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(-256);
        actionPanel.setDefaultArrowSize(1);
        actionPanel.setDefaultArrowColor(-256);
        setUndoEnabled(true);
        setRedoEnabled(true);
        actionPanel.setAnnotationMoreButtonVisibility(false);

        List<AnnotationTool> tools = new ArrayList<AnnotationTool>(8);
        tools.add(new AnnotationTool(11, true));
        tools.add(new AnnotationTool(9, true));
        tools.add(new AnnotationTool(8, true));
        tools.add(new AnnotationTool(4, true));
        tools.add(new AnnotationTool(5, true));
        tools.add(new AnnotationTool(3, true));
        tools.add(new AnnotationTool(2, true));
        tools.add(new AnnotationTool(0, true));

        actionPanel.setActiveTools(tools);
    }

    /**
     * Returns null until onViewCreated has inflated the panel.
     */
    public LiveSharingActionPanel getActionPanel() {
        return actionPanel;
    }

    /**
     * Must be set before onViewCreated for the initial panel visibility to use it; later it
     * affects taps and refreshActionPanel.
     */
    public void setVisibilityChecker(VisibilityChecker visibilityChecker) {
        this.visibilityChecker = visibilityChecker;
    }
}
