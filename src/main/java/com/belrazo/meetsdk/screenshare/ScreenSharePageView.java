package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.view.ViewGroup;

import com.belrazo.binder.ui.page.PageView;
import com.belrazo.meetsdk.session.Session;
import com.belrazo.meetsdk.session.SessionManager;

/**
 * The page of a screen share (page type 80): it holds the view the screen share shows the shared
 * screen in, once the session's screen share hands it one.
 */
public class ScreenSharePageView extends PageView {

    public ScreenSharePageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    /**
     * Shows the shared screen in this page, in place of any view shown before.
     */
    public void setShareView(ViewGroup shareView) {
        removeAllViews();
        addView(shareView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Asks the screen share to draw its current frame again, now that the page is seen.
     */
    public void onBecameVisible() {
        MeetSdkSharePage sharePage = getSharePage();
        if (sharePage != null) {
            sharePage.refreshSharing();
        }
    }

    /**
     * Drops the shared screen's view; the screen share stops drawing into it.
     */
    public void cleanup() {
        if (getChildCount() > 0) {
            MeetSdkSharePage sharePage = getSharePage();
            if (sharePage != null) {
                sharePage.setViewContainer(null);
            }
            removeAllViews();
        }
    }

    private MeetSdkSharePage getSharePage() {
        Session session = SessionManager.getInstance().getSession();
        return session == null ? null : session.getScreenShareProvider();
    }
}
