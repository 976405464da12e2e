package com.belrazo.binder.ui.timeline;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Thumbnail;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ConnectionStatusMonitor;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.core.subscription.SortedSubscriptionList;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the user's binders, meets and invitations for the timeline, and the subscriptions row at
 * its top. The binders come from the user-binders interactor, which pushes later changes; the
 * network state comes from the connection monitor.
 */
public class TimelinePresenterImpl extends BasePresenter<TimelineView, Void>
        implements TimelinePresenter, TimelineItemFormatter, GroupMemberApi.MemberListener,
        SortedSubscriptionList.ChangeListener {
    private static final String TAG = "TimelinePresenterImpl";

    private final SortedSubscriptionList subscriptions;
    private final SubscriptionTimelineItem headerItem;
    /**
     * The binders by board id, in the order they came.
     */
    private final Map<String, UserBoard> binders = new LinkedHashMap<>();
    private GroupMemberApi bindersInteractor;
    private CategoryManager categoriesInteractor;
    private ConnectionStatusMonitor connectionMonitor;
    private boolean loading;
    private boolean loaded;
    private int networkState;

    public TimelinePresenterImpl(SortedSubscriptionList subscriptions) {
        this.subscriptions = subscriptions;
        this.headerItem = new SubscriptionTimelineItem(subscriptions);
    }

    /**
     * Starts following the user's binders, the subscriptions and the connection.
     */
    @Override
    public void attachData(Void data) {
        if (bindersInteractor != null) {
            return;
        }
        bindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        bindersInteractor.addMemberListener(this);
        subscriptions.toRequestCallback(this);
        connectionMonitor = new ConnectionStatusMonitor();
        connectionMonitor.addConnectionListener(new ApiCallbacks.Callback<Integer>() {
            @Override
            public void onCompleted(Integer state) {
                networkState = state;
                if (view != null) {
                    view.setNetworkState(state);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        loadBinders();
    }

    private void loadBinders() {
        loading = true;
        bindersInteractor.listFilteredMembers(false, true, new ApiCallbacks.Callback<Collection<UserBoard>>() {
            @Override
            public void onCompleted(Collection<UserBoard> result) {
                loading = false;
                loaded = true;
                binders.clear();
                if (result != null) {
                    for (UserBoard board : result) {
                        binders.put(board.getBoardId(), board);
                    }
                }
                if (view != null) {
                    view.showBinders(getBinders());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "loadBinders: errorCode={}, message={}", errorCode, message);
                loading = false;
                showErrorMessage(message);
            }
        });
    }

    private List<UserBoard> getBinders() {
        return new ArrayList<>(binders.values());
    }

    @Override
    public void attachView(TimelineView view) {
        super.attachView(view);
        if (networkState != 0) {
            view.setNetworkState(networkState);
        }
        if (loaded) {
            view.showBinders(getBinders());
        }
    }

    @Override
    public void release() {
        super.release();
        if (bindersInteractor != null) {
            bindersInteractor.addMemberListener(null);
            bindersInteractor = null;
        }
        if (categoriesInteractor != null) {
            categoriesInteractor.clear();
            categoriesInteractor = null;
        }
        if (connectionMonitor != null) {
            connectionMonitor.removeConnectionListener();
            connectionMonitor = null;
        }
        subscriptions.removeListener(this);
    }

    // ======================== the subscriptions ========================

    @Override
    public void onChanged() {
        if (view != null) {
            view.refreshAdapter();
        }
    }

    @Override
    public boolean hasHeader() {
        return !subscriptions.getItems().isEmpty();
    }

    @Override
    public SubscriptionTimelineItem getHeaderItem() {
        return headerItem;
    }

    // ======================== the binders' changes ========================

    @Override
    public void onMembersAdded(List<UserBoard> members) {
        List<UserBoard> added = new ArrayList<>();
        for (UserBoard board : members) {
            if (binders.put(board.getBoardId(), board) == null) {
                added.add(board);
            }
        }
        if (view != null) {
            view.appendBinders(added);
        }
    }

    @Override
    public void onMembersUpdated(List<UserBoard> members) {
        for (UserBoard board : members) {
            binders.put(board.getBoardId(), board);
        }
        if (view != null) {
            view.updateBinders(members);
        }
    }

    @Override
    public void onMembersRemoved(List<UserBoard> members) {
        for (UserBoard board : members) {
            binders.remove(board.getBoardId());
        }
        if (view != null) {
            view.showBinders(getBinders());
        }
    }

    // ======================== what the screen asks ========================

    @Override
    public void onBinderSelected(UserBoard item) {
        if (item == null || view == null) {
            return;
        }
        if (item == headerItem) {
            view.openSubscriptionList();
        } else if (item.isMeet()) {
            showItem(item);
        } else {
            openItem(item);
        }
    }

    @Override
    public void openItem(UserBoard item) {
        if (view != null) {
            view.openBinder(item);
        }
    }

    @Override
    public void showItem(UserBoard item) {
        if (view != null) {
            view.showBinderActions(item);
        }
    }

    @Override
    public void onSettingsRequested(UserBoard item) {
        if (view != null) {
            view.openSettings(item);
        }
    }

    @Override
    public void acceptItem(final UserBoard item) {
        showLoading();
        bindersInteractor.acceptBinder(item, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideLoading();
                openItem(item);
            }

            @Override
            public void onError(int errorCode, String message) {
                hideLoading();
                showErrorMessage(message);
            }
        });
    }

    /**
     * Declines the invitation; a declined meet then offers to leave a message for its host.
     */
    @Override
    public void rejectItem(final UserBoard item) {
        showLoading();
        bindersInteractor.declineBinder(item, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideLoading();
                if (view != null && item.isMeet()) {
                    view.showInviteesMessage(hostOf(item));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideLoading();
                showErrorMessage(message);
            }
        });
    }

    /**
     * The meet's host as the invitee: by user id, or by email for a host without one.
     */
    private static InviteesVO hostOf(UserBoard meet) {
        InviteesVO invitees = new InviteesVO();
        BoardMember host = meet.getOwner();
        List<String> hosts = new ArrayList<>();
        if (!TextUtils.isEmpty(host.getUserId())) {
            hosts.add(host.getUserId());
            invitees.setUserIds(hosts);
        } else {
            hosts.add(host.getEmail());
            invitees.setEmails(hosts);
        }
        return invitees;
    }

    @Override
    public void markAsRead(UserBoard item) {
        bindersInteractor.markBinderAsRead(item, newCallback(Void.class, TAG, false));
    }

    @Override
    public void setFavorite(UserBoard item, boolean favorite) {
        bindersInteractor.markBinderAsFavorite(item, favorite, newCallback(Void.class, TAG, false));
    }

    @Override
    public void setItemNotification(UserBoard binderInfo, boolean enable) {
        bindersInteractor.mute(binderInfo, !enable, newCallback(Void.class, TAG, false));
    }

    @Override
    public void removeItem(UserBoard binderInfo) {
        bindersInteractor.deleteBinder(binderInfo, newCallback(Void.class, TAG, false));
    }

    @Override
    public void updateItem(UserBoard binderInfo, boolean includingFeeds) {
        binders.put(binderInfo.getBoardId(), binderInfo);
        if (view == null) {
            return;
        }
        List<UserBoard> updated = new ArrayList<>();
        updated.add(binderInfo);
        view.updateBinders(updated);
        if (includingFeeds) {
            view.refreshAdapter();
        }
    }

    /**
     * Loads the user's categories and opens or closes the filter list with them.
     */
    @Override
    public void refresh() {
        if (categoriesInteractor == null) {
            categoriesInteractor = InteractorFactory.getInstance().makeUserCategoriesInteractor();
        }
        categoriesInteractor.subscribeCategories(new ApiCallbacks.Callback<List<BoardCategory>>() {
            @Override
            public void onCompleted(List<BoardCategory> result) {
                if (view != null) {
                    view.toggleFilterList(result != null ? result : new ArrayList<BoardCategory>());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showErrorMessage(message);
            }
        });
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Public conversations belong to an org, so only its members add them.
     */
    @Override
    public boolean canAddPublicConversations() {
        return MyProfileInteractorImpl.getInstance().isLocked();
    }

    // ======================== the rows' texts ========================

    @Override
    public String getTitle(UserBoard item) {
        return item.isMeet() ? item.getMeetTopic() : BinderUtils.getDisplayName(item);
    }

    @Override
    public long getTime(UserBoard item) {
        if (item.isMeet()) {
            return BinderUtils.getDisplayTime(item);
        }
        long lastFeedTimestamp = item.getLastFeedTimestamp();
        return lastFeedTimestamp > 0 ? lastFeedTimestamp : item.getUpdatedTime();
    }

    @Override
    public String getMeetTitle(UserBoard item) {
        BoardMember host = item.getOwner();
        return SdkDelegate.getFormattedString(R.string._Meet, host != null ? NameUtils.getMemberName(host) : "");
    }

    /**
     * A meet shows its agenda; a binder the names of its other members.
     */
    @Override
    public String getSubtitle(UserBoard item) {
        if (item.isMeet()) {
            return item.getMeetAgenda() == null ? "" : item.getMeetAgenda();
        }
        Thumbnail inner = item.getInnerBoard();
        List<BoardMember> members = inner != null ? inner.getMembers() : null;
        if (members == null) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (BoardMember member : members) {
            if (member != null && !member.isMyself()) {
                names.add(NameUtils.getMemberName(member));
            }
        }
        return TextUtils.join(", ", names);
    }
}
