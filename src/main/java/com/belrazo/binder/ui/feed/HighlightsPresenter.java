package com.belrazo.binder.ui.feed;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ConversationEvent;
import com.belrazo.binder.model.service.EntityListApi;
import com.belrazo.binder.model.service.MentionManager;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Works out whether there are unread mentions and posts the result as a bus event. It also relays
 * bus events that toggle the header button.
 */
public class HighlightsPresenter extends BasePresenter<HighlightsView,Void> implements EntityListApi.ListListener, BinderInfoService.BinderEventListener, HighlightsPresenterView {
    private static final String TAG = "e";
    private HighlightsView attachedView;
    private EntityListApi highlightsLoader;

    @Override
    public void attachData(Void data) {
        // Paired with unregister in release; onSubscribeEvent gets events only while registered.
        BusProvider.getBus().register(this);

        highlightsLoader = new MentionManager();
        OrgUser settings = MyProfileInteractorImpl.getInstance().getSettings();
        highlightsLoader.loadItems(settings, this);

        highlightsLoader.loadEntitiesFiltered(new AsyncCallbacks.Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> items) {
                publishUnreadState();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        }, false);
    }

    @Override
    public void attachView(HighlightsView view) {
        attachedView = view;
        // Removed only in release, so member updates keep reaching publishUnreadState after
        // detachView.
        MyProfileInteractorImpl.getInstance().addListener(this);
    }

    @Override
    public void detachView() {
        attachedView = null;
    }

    @Override
    public void release() {
        if (highlightsLoader != null) {
            highlightsLoader.refresh();
            highlightsLoader = null;
        }
        MyProfileInteractorImpl.getInstance().removeListener(this);
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onChanged() {

    }

    @Override
    public void onBinderChanged(Binder binder) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDeleted() {

    }

    @Override
    public void onLocked() {

    }

    @Override
    public void onUnlocked() {

    }

    @Override
    public void onUpgraded() {

    }


    @Override
    public void onItemsAdded(List<Feed> items) {
        publishUnreadState();
    }

    @Override
    public void onItemsRemoved(List<Feed> items) {
        publishUnreadState();
    }

    @Override
    public void onItemsUpdated(List<Feed> items) {
        publishUnreadState();
    }

    private void publishUnreadState() {
        // Unread means the latest mention time is after the stored access time. For example, read
        // at 1000 with latest 1500 gives true, and equal times give false. With no stored access
        // time, any nonzero mention time counts as unread. The result is posted as a type 195
        // event.
        long latestUpdatedTime = MyProfileInteractorImpl.getInstance().getSettings().getLatestMentionmeTime();
        ConversationEvent event =  findAccessTimestamp();
        boolean has_new = false;
        if (event == null) {
            has_new = latestUpdatedTime != 0;
        } else {
            // The value must parse as a long, or NumberFormatException is thrown.
            long lastReadTime = Long.valueOf(event.getValue());
            has_new =  lastReadTime < latestUpdatedTime;
        }

        BusEvent busEvent = new BusEvent(has_new, 195);

        BusProvider.getBus().post(busEvent);
    }

    private ConversationEvent findAccessTimestamp() {
        // Returns the first member with the access-timestamp key, or null if there is none. The
        // list must not be null.
        List<ConversationEvent> events = MyProfileInteractorImpl.getInstance().getMembers();
        for (ConversationEvent event : events) {
            if ("highlights_access_timestamp".equals(event.getKey())) {
                return event;
            }
        }
        return null;
    }

    @Override
    public void onMemberAdded(ConversationEvent member) {
        publishUnreadState();
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // 201 drives the button for page 0 and 202 the one for page 1. The data must be a non-null
        // Boolean, or unboxing fails.
        switch (event.getType()) {
            case 201:
                boolean dismiss_visible = (boolean) event.getData();
                if (attachedView != null) {
                    attachedView.updateRightButton(0, dismiss_visible);
                }
                break;
            case 202:
                boolean unlock_visible = (boolean) event.getData();
                if (attachedView != null) {
                    attachedView.updateRightButton(1, unlock_visible);
                }
                break;
            default:
                break;
        }
    }
}
