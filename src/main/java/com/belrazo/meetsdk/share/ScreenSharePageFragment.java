/*
 * Builds the view for one shared page. Type 80 gets a ScreenSharePageView that is also handed to
 * the current session's screen-share provider, and other types come from PageViewFactory. After
 * the view is created, it tells a screen-share view that it became visible when the fragment is
 * user-visible, and it switches position comments off. onDestroyView drops the provider reference
 * and cleans up the screen-share view.
 */
package com.belrazo.meetsdk.share;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.PageView;
import com.belrazo.binder.ui.page.PageViewFactory;
import com.belrazo.binder.ui.pager.CorePageVO;
import com.belrazo.meetsdk.screenshare.MeetSdkSharePage;
import com.belrazo.meetsdk.screenshare.ScreenSharePageView;
import com.belrazo.meetsdk.session.SessionManager;
import com.belrazo.util.Log;

/**
 * Page fragment that uses the screen share view for page type 80.
 */
public class ScreenSharePageFragment extends PageFragment {
    private static final String logTag = "a";
    private ScreenSharePageView pageView;
    private MeetSdkSharePage screenShareProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // pageView is set only by createPageView for type 80, so other page types get no
        // visibility notice.
        notifyPageViewIfVisible();
        // disable position comments
        setPositionCommentEnabled(false);
    }

    @Override
    protected PageView createPageView(int pageType) {
        if(pageType == 80) {
            ScreenSharePageView sharePageView = new ScreenSharePageView(getContext());
            // The field keeps the view so onViewCreated and onDestroyView can reach it.
            pageView = sharePageView;
            // With no session or no provider, the view is still returned, just not linked to a
            // provider.
            if(SessionManager.getInstance().getSession() != null) {
                screenShareProvider = SessionManager.getInstance().getSession().getScreenShareProvider();
                if(screenShareProvider != null) {
                    screenShareProvider.setPageView(sharePageView);
                }
            }
            return sharePageView;
        }

        return PageViewFactory.getInstance().createPageView(getContext(), pageType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(logTag, "onDestroyView mScreenShareProvider=" +  screenShareProvider);
        if(screenShareProvider != null) {
            screenShareProvider = null;
        }

        // cleanup runs once per created view; the field is nulled so a repeat call skips it.
        if(this.pageView != null) {
            this.pageView.cleanup();
            this.pageView = null;
        }
    }

    private void notifyPageViewIfVisible() {
        if(getUserVisibleHint()) {
            if (pageView != null) {
                pageView.onBecameVisible();
            }
        }
    }

    /**
     * "position" is always set. "entity" is set only for BinderPage, as a CorePageVO with id and object
     * id; other Entity kinds get no "entity" argument.
     */
    public static ScreenSharePageFragment newInstance2(Entity page, int position) {
        ScreenSharePageFragment fragment = new ScreenSharePageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        if (page instanceof BinderPage) {
            CorePageVO vo = new CorePageVO();
            vo.setId(page.getId());
            vo.setObjectId(page.getObjectId());
            args.putParcelable("entity", vo);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPositionCommentEnabled(boolean enable) {
        // The enable argument is ignored: the page view is always given false, so the call in
        // onViewCreated and any later call both keep position comments off.
        if (getPageView() != null) {
            getPageView().setPositionCommentEnable(false);
        }
    }
}
