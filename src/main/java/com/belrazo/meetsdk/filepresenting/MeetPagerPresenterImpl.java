/*
 * A pager presenter for meetings that takes its pages and current item from the active session
 * rather than loading them itself. attachContainer reads binder, board and item from the params.
 * If SessionManager has a session, it switches to that session's settings service, registers as
 * its item listener and takes the current item from it. It also subscribes to board events, so
 * that a page-sharing switch re-reads the current item and shows it. When the view arrives through
 * onItemAdded(PagerView), resolveCurrentPage fills it from the session's entities. detachView
 * undoes the registration and the subscription.
 */
package com.belrazo.meetsdk.filepresenting;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BoardEventSubscriber;
import com.belrazo.binder.ui.pager.PagerParams;
import com.belrazo.binder.ui.pager.PagerPresenterImpl;
import com.belrazo.binder.ui.pager.PagerView;
import com.belrazo.meetsdk.session.SessionManager;
import com.belrazo.util.Log;

import java.util.List;

public class MeetPagerPresenterImpl extends PagerPresenterImpl implements BinderService.ItemListener {
    static final String TAG = "c";
    private BinderService sharing;

    @Override
    public void attachContainer(PagerParams value) {
        Log.d(TAG, "MeetPagerPresenterImpl->initialize value=" + value + " MeetPagerPresenterImpl");
        binder = value.getBinder();
        // A missing binder is only logged; setup continues, and the event subscription below is
        // skipped.
        if (binder == null || binder.getObjectId() == null) {
            Log.e(TAG, "MeetPagerPresenterImpl->initialize binderId is null!");
        }

        board = value.getBoard();
        current = value.getItem();

        if (SessionManager.getInstance().getSession() != null) {
            sharing = SessionManager.getInstance().getSession().getSettings();
            sharing.setItemListener(this);
            // When a session exists, the item from the params is replaced by the one the session
            // reports as current.
            this.current = sharing.getCurrentUser();
        }

        // The null check keeps repeated attaches from subscribing twice. detachView resets the
        // field, so attaching again subscribes again.
        if (sharingSwitch == null && binder != null) {
            sharingSwitch = new BoardEventSubscriber(BinderSdk.getSdk(), binder.getObjectId());
            sharingSwitch.setPageShareListener(new BoardEventSubscriber.PageShareListener() {
                @Override
                public void onPageSharingSwitched() {
                    Log.d(TAG, "onPageSharingSwitched MeetPagerPresenterImpl");
                    // Without a session there is no source for the current item, so the switch is
                    // ignored.
                    if (MeetPagerPresenterImpl.this.sharing == null) {
                        return;
                    }
                    MeetPagerPresenterImpl.this.current = MeetPagerPresenterImpl.this.sharing.getCurrentUser();
                    // The view is set only once onItemAdded(PagerView) has run, so an earlier
                    // event only updates current.
                    if (MeetPagerPresenterImpl.this.view != null && MeetPagerPresenterImpl.this.current != null) {
                        MeetPagerPresenterImpl.this.view.showItem(MeetPagerPresenterImpl.this.current);
                    }
                }

                @Override
                public void onPageSharingStopped() {
                }

                @Override
                public void onVideoStatusUpdated(String pageId, int position, long duration) {
                }

                @Override
                public void onLaserPointCleared(String pageId) {

                }

                @Override
                public void onLaserPointMoved(String pageId, long x, long y) {

                }
            });
            sharingSwitch.subscribeEvents();
        }
    }

    /**
     * Does nothing: page data comes from the session, not from a reload.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void detachView() {
        Log.d(TAG, "cleanup");
        super.detachView();
        // The session keeps this presenter as item listener until here; the subscriber is cleaned
        // up and cleared so that a new attach can create a fresh one.
        if (sharing != null) {
            sharing.removeItemListener(this);
        }
        if (sharingSwitch != null) {
            sharingSwitch.cleanup();
            sharingSwitch = null;
        }
    }

    @Override
    public void onItemAdded(PagerView view) {
        Log.d(TAG, "onViewCreate");
        this.view = view;
        this.view.showProgress();

        // Runs after the view is stored, because the load callback writes to it.
        resolveCurrentPage();
    }

    @Override
    public void loadPages(final ApiCallbacks.Callback<List<Entity>> callback) {
        Log.d(TAG, "reload");
        // Without a session the callback is never invoked, so the view stays in its progress
        // state. onError is never called from here.
        if (sharing != null) {
            callback.onCompleted(sharing.getEntities());
        }
    }

    @Override
    public void onItemAdded(BinderFile document) {
        Log.d(TAG, "onFileCreated");
    }

    @Override
    public void onItemRemoved(BinderFile document) {
        Log.d(TAG, "onFileDeleted");
    }

    @Override
    public void onItemUpdated(BinderFile document) {
    }

    @Override
    public void onItemsAdded(List<BinderPage> pages) {
        // The page list is used only for the count in the log; the view is told to add or remove
        // items with null.
        Log.d(TAG, "onPageCreated page=" + pages.size());
        if (view != null) {
            view.addItems(null);
        }
    }

    @Override
    public void onItemsRemoved(List<BinderPage> pages) {
        Log.d(TAG, "onPageDeleted page=" + pages.size());
        if (view != null) {
            view.removeItems((List<Entity>) null);
        }
    }

    private BoardEventSubscriber sharingSwitch;

    public void resolveCurrentPage() {
        loadPages(new ApiCallbacks.Callback<List<Entity>>() {
            @Override
            public void onError(int errCode, String errMsg) {
            }

            @Override
            public void onCompleted(List<Entity> result) {
                // Uses view without a null check, relying on it having been set, as it is when
                // this runs from onItemAdded.
                view.setListItems(result);
                Log.d(TAG, "reload() mOpenedPage=" + current);

                view.showItem(current);
            }
        });
    }
}
