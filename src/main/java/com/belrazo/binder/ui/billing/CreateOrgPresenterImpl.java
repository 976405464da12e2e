/*
 * Creates an organization in two chained asynchronous steps: updateMember with the name and a
 * fixed plan string, then, only on success, inviteMembers with recipients built from the member
 * list. Member lists arrive as bus events of type 138 and are forwarded to the attached view. Bus
 * registration lasts from attachData to release, while the view is held only between attachView
 * and detachView. Every callback checks for a null view, so results that arrive after detach are
 * dropped.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import com.belrazo.isdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateOrgPresenterImpl implements CreateOrgPresenter {

    private static final String TAG = "g";

    private CreateOrgView view;

    @Override
    public void attachData(Void aVoid) {
        BusProvider.getBus().register(this);
    }

    @Override
    public void release() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(CreateOrgView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Otto delivers each BusEvent posted while registered; only type 138 is handled, and its data
     * is cast unchecked to the member list.
     */
    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getType()) {
            case 138: {
                List<IndexedItem<?>> list = (List<IndexedItem<?>>) event.getData();
                if (view != null) {
                    view.showMembers(list);
                }
                break;
            }
        }
    }
    @Override
    public void createOrg(String name, final List<IndexedItem<?>> members) {
        // Guards direct callers; an empty name logs a warning and starts nothing.
        if (StringUtils.isEmpty(name)){
            Log.w(TAG, "createOrg(), <orgName> cannot be empty!");
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        // On success progress is hidden and the invite step starts, which shows it again; on error
        // progress is hidden and the code is logged, so no invites are sent and the screen stays
        // open.
        MyProfileInteractorImpl.getInstance().updateMember(name, "belrazo-business-free", new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "createOrg(), success");
                if (view != null) {
                    view.hideProgress();
                }
                inviteMembers(members);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createOrg(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

    }

    private void inviteMembers(final List<IndexedItem<?>> members) {
        if (view != null) {
            view.showProgress();
        }
        // Recipients are built before the call, from the same list reference passed to createOrg.
        InviteesVO vo = buildInvitees(members);
        // Success hides progress and closes the screen; failure only hides progress and logs.
        MyProfileInteractorImpl.getInstance().inviteMembers(vo, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "inviteOrgMembers(), success");
                if (view != null) {
                    view.hideProgress();
                    view.close();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteOrgMembers(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Each item lands in one bucket at most. A non-empty subtitle counts as an email. Otherwise
     * members give user ids, UserTeam values give team ids, and anything else is dropped. A null
     * list returns a VO with no lists set, while an empty list sets three empty ones.
     */
    private InviteesVO buildInvitees(List<IndexedItem<?>> list) {
        InviteesVO vo = new InviteesVO();
        if (list == null){
            return vo;
        }
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        vo.setEmails(emails);
        vo.setUserIds(userIds);
        vo.setTeamIds(teamIds);
        // Example: a member with subtitle "x@y", a member without one and a team without one give
        // one email, one user id and one team id.
        for (IndexedItem<?> item : list){
            if (!StringUtils.isEmpty(item.getSubtitle())){
                emails.add(item.getSubtitle());
            } else {
                Object obj = item.getValue();
               if (obj instanceof Member){
                   Member contact = (Member) obj;
                   userIds.add(contact.getUserId());
               }
               if (obj instanceof UserTeam){
                   UserTeam team = (UserTeam)obj;
                   teamIds.add(team.getTeamId());
               }
            }
        }
        return vo;
    }

}
