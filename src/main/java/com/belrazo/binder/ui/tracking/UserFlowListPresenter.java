/*
 * Keeps a list screen of user flows in step with a UserFlowService and the event bus. attachData
 * creates the service, makes the presenter its listener and registers it on the bus. attachView
 * then loads the full list, and later service callbacks add, update or remove rows one batch at a
 * time. Flows reported deleted over the bus are kept in mDeletedFlows and filtered out of each
 * later full load until release clears them. Each load also stores the newest update time as the
 * profile's highlights tag, and each add or update compares against that time to show or hide the
 * highlights marker.
 */
package com.belrazo.binder.ui.tracking;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.ConversationEvent;
import com.belrazo.binder.model.service.FlowController;
import com.belrazo.binder.model.service.FlowManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.UserFlowService;
import com.belrazo.binder.model.service.UserFlowServiceImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class UserFlowListPresenter extends BasePresenter<UserFlowListView, Void> implements UserFlowService.UserFlowListener {

    private static final String TAG = "g";
    private UserFlowService mFlowsModel;

    /**
     * Holds flows announced by bus event type 193. removeDeletedUserFlows matches them by flow id
     * and binder id, and only release empties the list.
     */
    private List<BinderFlow> mDeletedFlows = new ArrayList();
    /**
     * Holds the newest updated time from the last successful load. The highlights checks take the
     * larger of this and the stored profile tag, so this locally known time still counts when the
     * tag holds an older value.
     */
    private long mLastAccessTime = 0l;
    /**
     * Sorts newest first: it returns 1 when n1 is older, so with times 5 and 9 the flow at 9 comes
     * first. Comparing the values instead of subtracting them keeps large long values from
     * overflowing.
     */
    private Comparator<UserFlow> mUpdatedTimeComparator = new Comparator<UserFlow>() {
        public int compare(UserFlow n1, UserFlow n2) {
            long time1 = n1.getUpdatedTime();
            long time2 = n2.getUpdatedTime();
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Must run before attachView, because loadUserFlows calls mFlowsModel without a null check.
     * The bus registration made here is undone in release.
     */
    @Override
    public void attachData(Void extra) {
        mFlowsModel = new UserFlowServiceImpl();
        mFlowsModel.setListener(this);

        BusProvider.getBus().register(this);
    }

    @Override
    public void attachView(UserFlowListView view) {
        super.attachView(view);
        loadUserFlows();
    }

    /**
     * Replaces the whole list. On success the view is cleared and refilled; on error it is only
     * cleared, so a failed load leaves an empty list. Results that arrive while view is null are
     * dropped.
     */
    public void loadUserFlows() {
        view.showProgress();
        // call API to get user flows
        mFlowsModel.subscribe(new ApiCallbacks.Callback<List<UserFlow>>() {
            @Override
            public void onCompleted(List<UserFlow> userFlows) {
                if (view != null) {
                    view.hideProgress();
                    view.clearUserFlows();
                    view.showUserFlows(removeDeletedUserFlows(userFlows));
                    // removeDeletedUserFlows removes entries from the same list and returns it, so
                    // the highlights time is taken from the flows left after filtering.
                    updateHighlightsAccessTime(userFlows);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    view.clearUserFlows();
                }
            }
        });
    }

    /**
     * Removes matching entries in place through the iterator and returns the same list object.
     * When nothing is recorded as deleted, the list comes back untouched, and entries whose
     * getFlow is null are always kept.
     */
    private List<UserFlow> removeDeletedUserFlows(List<UserFlow> userFlows) {
        Log.i(TAG, "Before removeDeletedUserFlow userFlows.size() = {} ", userFlows.size());
        if (mDeletedFlows == null || mDeletedFlows.isEmpty()) {
            Log.i(TAG, "mDeleteFlows is null. After removeDeletedUserFlow userFlows.size() = {} ", userFlows.size());
            return userFlows;
        }
        if (userFlows != null) {
            final Iterator<UserFlow> itu = userFlows.iterator();
            BinderFlow flow;
            while (itu.hasNext()) {
                flow = itu.next().getFlow();
                if (flow != null) {
                    for (BinderFlow deleteFlow : mDeletedFlows) {
                        // Both ids must match: the flow's id against the deleted flow's id, and
                        // its binder id against the deleted flow's object id. The break stops
                        // after the first match, so the iterator's remove runs at most once per
                        // entry.
                        if (flow.getId().equals(deleteFlow.getId()) && flow.getBinderId().equals(deleteFlow.getObjectId())) {
                            itu.remove();
                            break;
                        }
                    }
                }
            }
        }
        Log.i(TAG, "After removeDeletedUserFlow userFlows.size() = {} ", userFlows.size());
        return userFlows;
    }

    /**
     * Receives bus events through the registration made in attachData. Only types 188 and 193 are
     * handled; every other type is ignored.
     */
    @Subscribe
    public void processEvent(final BusEvent event) {
        switch (event.getType()) {
            // The payload is cast to BinderTodo, so events of this type must carry one.
            case 188:
                if (view != null) {
                    BinderTodo todo = (BinderTodo) event.getData();
                    view.showDetails(todo);
                }
                break;

            // Records the flow before asking the view to refresh, so any later full load filters
            // it out. A null payload is not recorded but still triggers the refresh.
            case 193:
                final BinderFlow flow = (BinderFlow) event.getData();
                if (mDeletedFlows != null && flow != null) {
                    mDeletedFlows.add(flow);
                }
                if (view != null) {
                    view.refreshFlows();
                }
                break;
        }
    }


    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void release() {
        // Cancelling and nulling the service turns deleteUserFlow into a no-op afterwards.
        // Clearing mDeletedFlows means a later attachData starts with no filtered flows.
        super.release();
        if (mFlowsModel != null) {
            mFlowsModel.cancel();
            mFlowsModel = null;
        }
        mDeletedFlows.clear();

        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onAdded(List<UserFlow> userFlows) {
        Log.i(TAG, "onUserFlowsCreated: flows={}", userFlows);
        if (view != null) {
            view.addUserFlows(userFlows);
        }
        // Only the first added flow decides the highlights marker; a null or empty list leaves the
        // marker unchanged.
        if (userFlows != null && !userFlows.isEmpty()) {
            checkHighlightsForNewFlow(userFlows.get(0));
        }
    }

    @Override
    public void onUpdated(List<UserFlow> userFlows) {
        Log.i(TAG, "onUserFlowsUpdated: flows={}", userFlows);
        if (view != null) {
            view.updateUserFlows(userFlows);
        }
        // As in onAdded, only the first flow is checked, here with the extra rule about who made
        // its latest activity.
        if (userFlows != null && !userFlows.isEmpty()) {
            checkHighlightsForUpdatedFlow(userFlows.get(0));
        }
    }

    @Override
    public void onDeleted(List<UserFlow> userFlows) {
        Log.i(TAG, "onUserFlowsDeleted: flows={}", userFlows);
        if (view != null) {
            view.removeUserFlows(userFlows, false);
        }
    }

    /**
     * If the flow is bookmarked, the bookmark is cleared first with a null callback, then the flow
     * is dismissed through the service. A null userFlow does nothing.
     */
    public void dismiss(final UserFlow userFlow) {
        Log.i(TAG, "dismiss: userFlow={}", userFlow);
        if (userFlow != null) {
            BinderFlow flow = userFlow.getFlow();
            if (flow != null && flow.isBookmarked()) {
                FlowController flowController = new FlowManager();
                flowController.initialize(flow, null, null, null, null);
                flowController.setBookmarked(false, null);
            }
            deleteUserFlow(userFlow);
        }
    }

    /**
     * Only the success path removes the row, passing true as the notify flag; on error the row
     * stays and the message is shown. With no service, as after release, nothing happens and no
     * progress is shown.
     */
    private void deleteUserFlow(final UserFlow userFlow) {
        if (mFlowsModel != null) {
            if (view != null) {
                view.showProgress();
            }
            mFlowsModel.dismiss(userFlow, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideLoading();
                    if (view != null) {
                        view.removeUserFlows(Arrays.asList(userFlow), true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideLoading();
                    showErrorMessage(errorMessage);
                }
            });
        }
    }

    /**
     * Sends the inverse of the flow's current bookmark state, with the callback built by
     * BasePresenter.newCallback. A null userFlow or a null flow does nothing and shows no
     * progress.
     */
    public void toggleBookmark(UserFlow userFlow) {
        Log.i(TAG, "toggleBookmark: userFlow={}", userFlow);
        if (userFlow != null) {
            BinderFlow flow = userFlow.getFlow();
            if (flow != null) {
                if (view != null) {
                    view.showProgress();
                }
                FlowController controller = new FlowManager();
                controller.initialize(flow, null, null, null, null);
                controller.setBookmarked(!flow.isBookmarked(), super.newCallback(Void.class, TAG));
            }
        }
    }

    /**
     * Opens the binder only when the flow, its board and the board's UserBoard are all non-null;
     * otherwise the call is silently ignored.
     */
    public void openBinder(UserFlow userFlow) {
        Log.i(TAG, "openBinder: userFlow={}", userFlow);
        if (userFlow != null) {
            Binder binder = userFlow.getUserFlowBoard();
            if (binder != null) {
                UserBoard userBoard = binder.getUserBoard();
                if (userBoard != null) {
                    if (view != null) {
                        view.openBinderPage(userBoard, userFlow.getFlow());
                    }
                }
            }
        }
    }

    /**
     * Switches an interactor to the flow's board and deletes the flow once the listener reports
     * setLoading(true) or onUpToDate. Each listener path that finishes releases the interactor.
     * userFlow must not be null, because its board id is read without a check.
     */
    public void deleteFlow(final UserFlow userFlow, final boolean deleted) {
        if (view != null) {
            view.showProgress();
        }
        final BinderInteractor interactor = new BinderModelImpl();
        interactor.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void onThumbnailUpdated() {
                // No need to implement

            }

            @Override
            public void onBoardUpdated() {
                // No need to implement

            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {
                // No need to implement

            }

            @Override
            public void setLoading(boolean isUserOnly) {
                // setLoading(false) is ignored; only true goes on to the delete.
                if (isUserOnly) {
                    removeUserFlow(userFlow, deleted);
                    interactor.release();
                }
            }

            @Override
            public void onUserTyping(BoardMember member, long endTime) {
                // No need to implement

            }

            @Override
            public void onMembersAdded(List<BoardMember> users) {
            }

            @Override
            public void onMembersUpdated(List<BoardMember> users) {
            }

            @Override
            public void onMembersRemoved(List<BoardMember> users) {
            }

            @Override
            public void onFatalError(int errorCode, String errorMessage) {
                // Errors only hide progress: the flow stays in the view and no refresh is
                // requested.
                if (view != null) {
                    view.hideProgress();
                }
                interactor.release();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                }
                interactor.release();
            }

            @Override
            public void onUpToDate() {
                removeUserFlow(userFlow, deleted);
                interactor.release();
            }

            @Override
            public void onBoardDeleted() {
                //No need to implement

            }
        });
        interactor.switchBinderById(userFlow.getBoardId(), null);
    }

    /**
     * Builds a bare BinderFlow that holds just the flow id, with the board id as its object id,
     * and gives only that to the controller before the delete. userFlow.getFlow() must be
     * non-null. On failure the view is asked to refresh instead of removing the row.
     */
    private void removeUserFlow(final UserFlow userFlow, final boolean deleted) {
        final FlowController controller = new FlowManager();
        BinderFlow flow = new BinderFlow();
        flow.setId(userFlow.getFlow().getId());
        flow.setObjectId(userFlow.getBoardId());
        controller.initialize(flow, null, null, null, null);
        controller.delete(new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onUserFlowRemoved(userFlow, deleted);
                }
                // The controller is unsubscribed after either outcome, so it keeps no listeners
                // once the delete has settled.
                controller.unsubscribeAll();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    view.refreshFlows();
                }
                controller.unsubscribeAll();
            }
        });
    }

    /**
     * Example: loaded times 300, 700, 500 sort to 700, 500, 300, so 700 becomes mLastAccessTime
     * and the tag value "700". The tag is created with grant when absent and changed with
     * updateTag otherwise, both with a null callback. A null or empty list changes nothing.
     */
    private void updateHighlightsAccessTime(List<UserFlow> userFlows) {
        if (userFlows != null && !userFlows.isEmpty()) {
            Collections.sort(userFlows, mUpdatedTimeComparator);
            long time = userFlows.get(0).getUpdatedTime();
            mLastAccessTime = time;
            Log.i(TAG, "updateHighlightsAccessTime time = {}", time);
            ConversationEvent event = findHighlightsTag();
            if (event == null) {
                MyProfileInteractorImpl.getInstance().grant("highlights_access_timestamp", String.valueOf(time), null);
            } else {
                MyProfileInteractorImpl.getInstance().updateTag(event, String.valueOf(time), null);
            }
        }
    }

    /**
     * Scans the profile's entries for the key highlights_access_timestamp and returns the first
     * match, or null when that key was never stored.
     */
    private ConversationEvent findHighlightsTag() {
        BinderInfoService profile = MyProfileInteractorImpl.getInstance();
        List<ConversationEvent> events = profile.getMembers();
        for (final ConversationEvent arg : events) {
            if ("highlights_access_timestamp".equals(arg.getKey())) {
                return arg;
            }
        }
        return null;
    }

    private void checkHighlightsForNewFlow(UserFlow userFlow) {
        ConversationEvent event = findHighlightsTag();
        boolean visible = true;
        if (event != null) {
            Log.i(TAG, "checkHighLightsTag time = {}, userFlow.getUpdatedTime() = {} ", event.getValue(), userFlow.getUpdatedTime());
            // The tag's value must parse as a long. The marker hides when the newer of the two
            // times is at least the flow's update time. With mLastAccessTime 1000, tag 1200 and
            // update 1100, lastTime is 1200 and the marker hides; with update 1300 it shows. With
            // no tag the marker always shows.
            long lastTime = mLastAccessTime > Long.valueOf(event.getValue()) ? mLastAccessTime : Long.valueOf(event.getValue());
            if (lastTime >= userFlow.getUpdatedTime()) {
                visible = false;
            }
        }
        if (view != null) {
            view.setHighlightsTagVisible(visible);
        }
    }

    private void checkHighlightsForUpdatedFlow(UserFlow userFlow) {
        ConversationEvent event = findHighlightsTag();
        boolean visible = true;
        if (event != null) {
            BoardMember member = null;
            BinderFlow flow = userFlow.getFlow();
            if (flow != null) {
                List<Feed> feeds = flow.getActivities();
                if (feeds != null && !feeds.isEmpty()) {
                    // The last activity in the list is taken as the latest one. With no
                    // activities, member stays null, which hides the marker.
                    member = feeds.get(feeds.size() - 1).getActor();
                }
            }
            Log.i(TAG, "checkHighLightsTag time = {}, userFlow.getUpdatedTime() = {} ", event.getValue(), userFlow.getUpdatedTime());
            // Besides the time check used for new flows, the marker also hides when the actor is
            // unknown or is the current user. For example, an update at 1300 after tag 1200 made
            // by the current user stays hidden. With no tag the marker shows whatever the actor.
            long lastTime = mLastAccessTime > Long.valueOf(event.getValue()) ? mLastAccessTime : Long.valueOf(event.getValue());
            // no highlight when the latest activity was made by the current user
            if (lastTime >= userFlow.getUpdatedTime() || member == null || member.isMyself()) {
                visible = false;
            }
        }
        if (view != null) {
            view.setHighlightsTagVisible(visible);
        }
    }
}
