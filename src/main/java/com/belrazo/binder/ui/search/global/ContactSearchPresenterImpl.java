/*
 * Contact search presenter: attachData() creates the search service and registers on the bus, so
 * SubscribeEvent posts run search(). The last keyword outlives detachView(), which lets
 * attachView() repeat that search for a new view. selectContact() turns a chosen contact into
 * invitees for the view.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.FeedListService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.SearchServiceImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.SubscribeEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchPresenterImpl implements ContactSearchPresenter {

    private static final String TAG = "g";

    /**
     * Latest query; contact responses are compared with it so that stale ones are dropped.
     */
    private String keyword;
    private ContactSearchView view;

    private FeedListService searchService;

    /**
     * Clears shown results, then sends independent member, team and contact requests. Member and
     * team callbacks report the query they were started with, even after a newer search; contact
     * responses for an older query are ignored. Member and team errors are dropped.
     */
    public void search(final String query) {
        if (view != null) {
            view.stopLoading();
        }
        keyword = query;
        searchService.fetchTopics(keyword, new ApiCallbacks.Callback<List<DefaultMember>>() {
            @Override
            public void onCompleted(List<DefaultMember> members) {
                if (view != null) {
                    view.showMembers(members, query);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        searchService.fetchGroups(keyword, new ApiCallbacks.Callback<List<UserTeam>>() {
            @Override
            public void onCompleted(List<UserTeam> teams) {
                if (view != null) {
                    view.showTeams(teams, query);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });

        // The contact request and the progress indicator run only when the profile service exists
        // and reports isLocked(); only this request hides progress.
        BinderInfoService binderInfoService = MyProfileInteractorImpl.getInstance();
        boolean isMemberFeatureOn = binderInfoService != null && binderInfoService.isLocked();
        if (isMemberFeatureOn) {
            if (view != null) {
                view.showProgress();
            }
            searchService.fetchMembers(keyword, new ApiCallbacks.Callback<List<OrderedItem>>() {
                @Override
                public void onCompleted(List<OrderedItem> contacts) {
                    // Example: searching 'an' then 'ann' leaves the 'an' response unmatched, so it
                    // is ignored and progress stays until the 'ann' response arrives.
                    if (view != null && org.apache.commons.lang3.StringUtils.equals(query, keyword)) {
                        view.hideProgress();
                        view.showContacts(contacts);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // An error for the current query only stops progress; nothing else is shown.
                    if (view != null && org.apache.commons.lang3.StringUtils.equals(query, keyword)) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {
        search(event.getBinder());
    }

    @Override
    public void attachData(Void args) {
        searchService = new SearchServiceImpl();
        BusProvider.getBus().register(this);
    }

    /**
     * Only unregisters from the bus; the service and keyword are kept.
     */
    @Override
    public void release() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(ContactSearchView view) {
        this.view = view;
        // An empty or null keyword skips the repeat; otherwise the results are cleared and all
        // requests are sent again.
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) keyword)) {
            search(keyword);
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Builds invitees from one contact. With a user id, userIds holds it and emails is not set;
     * without one, userIds is empty and emails holds the given email, even a null one.
     */
    @Override
    public void selectContact(String userId, String email) {
        InviteesVO invitees = new InviteesVO();
        List<String> memberIds = new ArrayList<>();
        // The user id is added only when present.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(userId)) {
            memberIds.add(userId);
        }

        invitees.setUserIds(memberIds);

        if (memberIds.isEmpty()) {
            List<String> emails = new ArrayList<>();
            emails.add(email);
            invitees.setEmails(emails);
        }

        if (view != null) {
            view.showInvitees(invitees);
        }
    }
}
