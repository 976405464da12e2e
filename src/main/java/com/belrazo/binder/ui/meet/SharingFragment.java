package com.belrazo.binder.ui.meet;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.common.ConfigPrefs;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.meetsdk.share.FileShareFragment;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * The sharing panel of the meet screen. What is shared, a file's pages or the presenter's screen,
 * sits in its pager holder under the annotation panel and the presenter's video. The annotation
 * context menu's actions and the pictures, signatures and bubbles that the meet screen picks go
 * to the page that is shown.
 */
public class SharingFragment extends LiveShareAnnotationFragment {
    private static final String TAG = "SharingFragment";

    private MeetViewCallback listener;
    private boolean flipEnabled = true;
    private boolean colorPickEnabled = true;

    public void setListener(MeetViewCallback listener) {
        this.listener = listener;
    }

    public void setBottomMargin(int margin) {
        setVideoBottomMargin(margin);
    }

    /**
     * Shows the presenter's video over the sharing, now or once the view exists.
     */
    public void setPageState(boolean presenting) {
        setPendingPresentation(presenting);
        if (presenting) {
            updatePresentingVideo();
        }
    }

    public void refreshToolbar() {
        refreshActionPanel();
        applyFlags();
    }

    public void refreshSharingView() {
        updatePresentingVideo();
        applyFlags();
    }

    public void deleteSelection() {
        PageFragment page = getCurrentPage();
        if (page != null) {
            page.deleteSelection();
        }
        if (listener != null) {
            listener.hideSelectContextMenu();
        }
    }

    public void finishEditing() {
        PageFragment page = getCurrentPage();
        if (page != null) {
            page.finishEditing();
        }
        if (listener != null) {
            listener.hideSelectContextMenu();
        }
    }

    public void bringToFront() {
        PageFragment page = getCurrentPage();
        if (page != null) {
            page.bringToFront();
        }
    }

    public void editSelection() {
        PageFragment page = getCurrentPage();
        if (page != null) {
            page.startEdit();
        }
        if (listener != null) {
            listener.hideSelectContextMenu();
        }
    }

    /**
     * Inserts the picture at the given path into the shown page.
     */
    public void addImage(String path) {
        PageFragment page = getCurrentPage();
        if (page == null) {
            Log.w(TAG, "addImage: no page is shown");
            return;
        }
        page.addImage(path);
    }

    /**
     * The user saved a signature: the shown page's signature fields take it.
     */
    public void onSignatureAdded() {
        String path = ConfigPrefs.getString("KEY_SIGNATURE_PATH", null);
        if (path == null) {
            return;
        }
        PageFragment page = getCurrentPage();
        if (page != null) {
            page.setSignature(path);
        }
    }

    public void updateBubble(BubbleTagData data) {
        PageFragment page = getCurrentPage();
        if (page != null && data != null) {
            page.setBubbleTagData(data);
        }
    }

    /**
     * Whether the shared file's pages may be flipped here.
     */
    public void setFlipEnabled(boolean enabled) {
        flipEnabled = enabled;
        applyFlags();
    }

    /**
     * Whether the annotation panel offers its colours.
     */
    public void setColorPickEnabled(boolean enabled) {
        colorPickEnabled = enabled;
        applyFlags();
    }

    /**
     * The annotation tool of the shared file, for the meet screen to ask whether it is editing.
     */
    public LiveSharingActionPanel getAnnotationController() {
        return getActionPanel();
    }

    /**
     * Where the panel sits in the window; it stays 0, 0 before the view exists.
     */
    public void getLocationInWindow(int[] location) {
        View view = getView();
        if (view != null) {
            view.getLocationInWindow(location);
        }
    }

    private void applyFlags() {
        FileShareFragment share = getShareFragment();
        if (share != null) {
            share.setSwipeEnabled(flipEnabled && MeetManager.getInstance().isPresenter());
        }
        LiveSharingActionPanel panel = getActionPanel();
        if (panel != null) {
            View colors = panel.findViewById(R.id.color_button_group);
            if (colors != null) {
                colors.setVisibility(colorPickEnabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The shared file's fragment, which the meet screen puts in the pager holder.
     */
    private FileShareFragment getShareFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return null;
        }
        Fragment fragment = fm.findFragmentById(R.id.fl_pager_holder);
        return fragment instanceof FileShareFragment ? (FileShareFragment) fragment : null;
    }

    private PageFragment getCurrentPage() {
        FileShareFragment share = getShareFragment();
        return share != null ? share.getCurrentPageFragment() : null;
    }
}
