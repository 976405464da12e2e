/*
 * Loads the organization's public boards and keeps them in a sorted set that it hands to the
 * attached view. attachData starts a load: it reads the org id from the session singleton,
 * registers a group listener and asks the manager to list groups. Both the list callback and the
 * listener replace the whole set, so the newest delivery wins. Subscribe, unsubscribe and delete
 * only show progress, call the manager and hide progress again. They leave the cached set as it
 * is.
 */
package com.belrazo.binder.ui.conversation;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.ConversationEvent;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * Implementation of {@link PublicConversationPresenter}
 */
final class PublicConversationPresenterImpl extends BasePresenter<PublicConversationView, Object> implements PublicConversationPresenter {
    private static final String TAG = "j";

    /**
     * Each presenter gets its own manager instance, while the session service is a shared
     * singleton.
     */
    private final GroupMemberApi conversationManager = new UserBindersManager();
    private final BinderInfoService sessionManager = MyProfileInteractorImpl.getInstance();
    /**
     * Orders boards newest first. Boards with the same created time are ordered by identity hash,
     * so the TreeSet keeps each of them.
     */
    private static final Comparator<PublicBoard> TIME_DESC_COMPARATOR = new Comparator<PublicBoard>() {
        @Override
        public int compare(PublicBoard lhs, PublicBoard rhs) {
            return compareByTimeDesc(lhs, rhs);
        }

        // Sorts larger created times first. For example, with lhs created at 100 and rhs at 200,
        // lt < rt returns 1, so the older lhs sorts after rhs.
        public int compareByTimeDesc(PublicBoard lhs, PublicBoard rhs) {
            final long lt = lhs.getCreatedTime();
            final long rt = rhs.getCreatedTime();
            if (lt != rt) {
                // This compares the two values instead of subtracting them, so no long difference
                // is narrowed to int.
                return lt < rt ? 1 : -1;
            }
            return Integer.compare(System.identityHashCode(lhs), System.identityHashCode(rhs));
        }
    };
    /**
     * The TreeSet finds duplicates with the comparator, not equals, so the same object added twice
     * is stored once.
     */
    private final Collection<PublicBoard> publicConversations = new TreeSet<>(TIME_DESC_COMPARATOR);

    private final GroupMemberApi.GroupListener conversationManagerCallback = new GroupMemberApi.GroupListener() {
        @Override
        public void onGroupsLoaded(Collection<PublicBoard> boards) {
            // This clears the set before adding the boards, so a delivery replaces the old
            // contents rather than merging with them. The view receives the live set, not a copy.
            publicConversations.clear();
            publicConversations.addAll(boards);
            if (view != null) {
                view.showPublicConversations(publicConversations);
            }
        }
    };

    @Override
    public void attachData(Object param) {
        // The parameter is ignored, and attaching data always starts a fresh load.
        loadPublicConversations();
    }

    @Override
    public void attachView(PublicConversationView view) {
        super.attachView(view);
        // Shows the cached set straight away, so a re-attached view sees the last result without
        // waiting. The set is empty if no load has completed yet.
        this.view.showPublicConversations(publicConversations);
    }

    @Override
    public void release() {
        super.release();
        // Resets the manager after the base release.
        conversationManager.reset();
    }

    @Override
    public void subscribe(PublicBoard publicBoard) {
        Log.d(TAG, "subscribe org public binder...");
        if (view != null) {
            view.showProgress();
        }
        // Following is the only action that passes the org id. Unfollow and delete send only the
        // board.
        conversationManager.followOrgPublicBinder(sessionManager.getUrl(), publicBoard, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.d(TAG, "subscribe org public binder completed");
                // The view can be detached before the asynchronous callback arrives, so every
                // callback checks it for null.
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "subscribe org public binder error, code={}, msg={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void unsubscribe(PublicBoard publicBoard) {
        Log.d(TAG, "unsubscribe org public binder...");
        if (view != null) {
            view.showProgress();
        }
        conversationManager.unfollowOrgPublicBinder(publicBoard, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.d(TAG, "unsubscribe org public binder completed");
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "unsubscribe org public binder error, code={}, msg={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void delete(PublicBoard publicBoard) {
        Log.d(TAG, "delete org public binder...");
        if (view != null) {
            view.showProgress();
        }
        // The board stays in the cached set after a delete until a later load or group update
        // replaces the set.
        conversationManager.deleteBinder(publicBoard, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.d(TAG, "delete org public binder completed");
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "delete org public binder error, code={}, msg={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Only an upgrade event does anything: it reloads the list. Every other event is ignored.
     */
    private final BinderInfoService.BinderEventListener sessionListener = new BinderInfoService.BinderEventListener() {
        @Override
        public void onUpgraded() {
            loadPublicConversations();
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onBinderChanged(Binder binder) {

        }

        @Override
        public void onLocked() {

        }

        @Override
        public void onUnlocked() {

        }

        @Override
        public void onDeleted() {

        }

        @Override
        public void onChanged() {

        }

        @Override
        public void onMemberAdded(ConversationEvent event) {
        }
    };

    private void loadPublicConversations() {
        // stop runs before the org id check, so it still runs when the load is aborted.
        conversationManager.stop();
        String orgId = sessionManager.getUrl();
        // A null or empty org id aborts the load. The cached set and the view are left unchanged.
        if (TextUtils.isEmpty(orgId)) {
            Log.i(TAG, "subscribePublicConversations aborted, empty org id");
            return;
        }

        // The listener is registered before listing, so group updates that arrive later also
        // replace the set.
        conversationManager.addGroupListener(conversationManagerCallback);
        conversationManager.listGroups(orgId, new ApiCallbacks.Callback<Collection<PublicBoard>>() {
            @Override
            public void onCompleted(Collection<PublicBoard> data) {
                Log.d(TAG, "subscribePublicConversations completed, {} binders retrieved.", data.size());
                // The result is applied the same way as in the group listener: clear, refill, then
                // show it if a view is attached.
                publicConversations.clear();
                publicConversations.addAll(data);
                if (view != null) {
                    view.showPublicConversations(publicConversations);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors are only logged. The previous set stays, and the view gets no message and
                // no progress change.
                Log.w(TAG, "subscribePublicConversations error, code={}, msg={}", errorCode, errorMsg);
            }
        });
    }
}
