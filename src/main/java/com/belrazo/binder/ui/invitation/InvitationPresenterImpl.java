/*
 * Holds the invitee selection for the invite screens and turns it into requests. Bus events add
 * items to the selected list (type 102) or take them out through addMember (type 103), and each
 * change updates the attached InvitationView and its invite button. Binder contacts wait in
 * pending until buildMemberList or getInvitees merges them into selected, and start() hands both
 * results to the view as a summary. attachData must run first to set up the team model, the self
 * invitee and bus registration, and release undoes them. The action methods post the selection on
 * a bus under their own event codes.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.BinderManager;
import com.belrazo.binder.model.service.UserTeamsInteractor;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.TeamManager;
import com.belrazo.binder.model.service.UserTeamsManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.LabeledItem;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InvitationPresenterImpl implements InvitePresenter {
    private static final String TAG = "b";

    /**
     * Invitees in the order they were chosen. Every action method posts this list, and
     * mergePending appends to it.
     */
    private List<IndexedItem<?>> selected = new ArrayList<IndexedItem<?>>();
    /**
     * Binder members queued by addContact. They join selected only when mergePending runs, and
     * nothing here clears this list, so the indexOf check in mergePending is what keeps them from
     * being added twice.
     */
    private List<IndexedItem<?>> pending = new ArrayList<IndexedItem<?>>();
    private InvitationView view;
    private UserTeamsInteractor model;
    private BinderInfoService userModel;
    /**
     * The current user as an invitee, built in attachData from the profile settings.
     * buildMemberList and getInvitees dereference it, so they need attachData to have run.
     */
    private IndexedItem selfInvitee;
    /**
     * Set by event 164 whether or not the view is active.
     */
    private String meetName;

    /**
     * attachData takes the profile service from here, the MyProfileInteractorImpl singleton.
     */
    BinderInfoService getUserModel() {
        return MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachData(Void arg) {
        // attachData must run before setTeamName, start or getInvitees, since it creates the
        // model and selfInvitee. Until it registers with the bus, no events reach this presenter.
        model = new UserTeamsManager();
        userModel = getUserModel();
        selfInvitee = IndexedItem.fromContact(userModel.getSettings());
        BusProvider.getBus().register(this);
    }

    @Override
    public void release() {
        // Unregistering first means no bus event reaches the presenter once its services are gone.
        // The view stays attached; detachView clears it separately.
        BusProvider.getBus().unregister(this);
        if (model != null) {
            model.close();
            model = null;
        }
        userModel = null;
    }

    @Override
    public void attachView(InvitationView v) {
        view = v;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getType()) {
            case 102:
                if (view != null && !view.isActive()) {
                    return;
                }
                IndexedItem<?> item = (IndexedItem<?>) event.getData();
                Object entity = item.getValue();

                // ignore invitees that are already selected
                for (int i = 0; i < selected.size(); i++) {
                    Object exist = selected.get(i).getValue();
                    if (entity instanceof Entity && exist instanceof Entity) {
                        if (entity.equals(exist))
                            return;
                    } else if (entity instanceof ContentEntry && exist instanceof ContentEntry) {
                        if (((ContentEntry)entity).getId()
                                .equals(((ContentEntry)exist).getId()))
                            return;
                    } else if (entity instanceof LabeledItem && exist instanceof LabeledItem) {
                        if (((LabeledItem)entity).getId()
                                .equals(((LabeledItem)exist).getId()))
                            return;
                    }
                }
                if (item != null) {
                    selected.add(item);
                }
                if (view != null) {
                    view.addInvitee(item);
                    view.setInviteEnabled(!selected.isEmpty());
                }
                break;
            case 103:
                if (view != null && !view.isActive()) {
                    return;
                }
                IndexedItem<?> remove = (IndexedItem<?>) event.getData();
                // addMember takes the item out of selected and clears its selected flag; the view
                // is then told to drop the exact object received.
                addMember(remove);
                if (view != null) {
                    view.removeInvitee(remove);
                    view.setInviteEnabled(!selected.isEmpty());
                }
                break;
            case 164:
                meetName = (String) event.getData();
                break;
            case 194:
                if (view != null) {
                    view.onBinderCreated();
                }
                break;
        }
    }

    @Override
    public void addMember(IndexedItem<?> remove) {
        if (remove != null) {

            // First try removal by equals. Only if that finds nothing, match an entity by its
            // getObjectId() and getId() (its copy), other items by getId(), and tell the view about
            // the matched copy.
            if (!selected.remove(remove)) {
                Object removeEntity = remove.getValue();

                // Walking from the end lets selected.remove(i) shift later items without skipping
                // any, so every matching copy goes, not just the first. With matches at 1 and 3,
                // index 3 is removed first and index 1 is still valid.
                for (int i = selected.size() - 1; i >= 0; i--) {
                    Object loop = selected.get(i).getValue();
                    if (removeEntity instanceof Entity && loop instanceof Entity) {
                        if ((((Entity) removeEntity).getObjectId()).equals(((Entity) loop).getObjectId())
                                && ((Entity) removeEntity).getId().equals(((Entity) loop).getId())) {
                            if (view != null)
                                view.removeInvitee(selected.get(i));
                            selected.remove(i);
                        }
                    } else if (removeEntity instanceof ContentEntry && loop instanceof ContentEntry) {
                        if (((ContentEntry)removeEntity).getId()
                                .equals(((ContentEntry)loop).getId())) {
                            if (view != null)
                                view.removeInvitee(selected.get(i));
                            selected.remove(i);
                        }
                    } else if (removeEntity instanceof LabeledItem && loop instanceof LabeledItem) {
                        if (((LabeledItem)removeEntity).getId()
                                .equals(((LabeledItem)loop).getId())) {
                            if (view != null)
                                view.removeInvitee(selected.get(i));
                            selected.remove(i);
                        }
                    }
                }
            }
            // Posted even when nothing matched, so listeners hear about the deselection either
            // way.
            BusEvent event = new BusEvent(remove, 104);
            remove.setSelected(false);
            BusProvider.getBus().post(event);
        }
        if (view != null) {
            view.setInviteEnabled(!selected.isEmpty());
        }
    }

    @Override
    public void setTeamName(String name) {
        // Creates a team named name. This does nothing before attachData or after release().
        if (model != null) {
            if (view != null) {
                view.showProgress();
            }
            // Progress is shown before the request and hidden in both callbacks, but only if a
            // view is attached at that moment.
            model.createTeam(name, new ApiCallbacks.Callback<UserTeam>() {
                @Override
                public void onCompleted(UserTeam team) {
                    onTeamCreated(team);
                }

                public void onTeamCreated(UserTeam team) {
                    if (view != null) {
                        view.hideProgress();
                        view.onTeamCreated(team);
                    }
                    // Event 143 is posted on success even with no view attached; an error posts
                    // nothing.
                    BusEvent event = new BusEvent(143);
                    BusProvider.getBus().post(event);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                        view.showCreateTeamError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void addTeam(UserTeam team) {
        if (!selected.isEmpty()) {
            BinderManager manager = new TeamManager();
            manager.subscribeTeam(team, null);
            InviteesVO invitees = new InviteesVO();
            List<String> inviteEmails = new ArrayList<String>();
            List<String> inviteMembers = new ArrayList<String>();
            invitees.setEmails(inviteEmails);
            invitees.setUserIds(inviteMembers);
            for (IndexedItem<?> selected : this.selected) {
                // Items for which StringUtils.isEmpty(subtitle) is false are invited by that subtitle as an email.
                // The rest count only if their entity is a Member, added by user id; teams and
                // labels are not sent here, unlike in getInvitees.
                if (!StringUtils.isEmpty(selected.getSubtitle())) {
                    inviteEmails.add(selected.getSubtitle());
                    continue;
                }
                Object entity = selected.getValue();
                if (entity instanceof Member) {
                    inviteMembers.add(((Member) entity).getUserId());
                }
            }
            if (view != null) {
                view.showProgress();
            }
            manager.inviteMembers(invitees, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onInvited(aVoid);
                }

                public void onInvited(Void ret) {
                    if (view != null) {
                        view.hideProgress();
                        view.finishInvite();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                        view.showInviteError(errorCode);
                    }
                }
            });
        } else {
            Log.w(TAG, "inviteMembers(), no invitees");
            if (view != null) {
                view.finishInvite();
            }
        }
    }

    /**
     * Builds the list that start() shows: the self invitee first, then each item of the merged
     * selection. Items whose value is an OrderedItem marked isMyself are skipped, so the user
     * appears once; for example selected [A, self] gives [self, A].
     */
    private ArrayList<Object> buildMemberList() {
        ArrayList<Object> members = new ArrayList<Object>();
        List<IndexedItem<?>> merged = mergePending();

        members.add(selfInvitee.toListItem());

        for (IndexedItem<?> member : merged) {
            if (member.getValue() instanceof OrderedItem && ((OrderedItem) member.getValue()).isMyself()) {
                continue;
            }
            Object item = member.toListItem();
            members.add(item);
        }
        return members;
    }

    @Override
    public InviteesVO getInvitees(boolean excludeSelf) {
        InviteesVO invitees = new InviteesVO();
        List<String> inviteEmails = new ArrayList<String>();
        List<String> inviteMembers = new ArrayList<String>();
        List<String> inviteTeams = new ArrayList<String>();
        List<String> inviteLabels = new ArrayList<String>();
        invitees.setEmails(inviteEmails);
        invitees.setUserIds(inviteMembers);
        invitees.setTeamIds(inviteTeams);
        invitees.setLabels(inviteLabels);
        List<IndexedItem<?>> mergePending = mergePending();
        if (!excludeSelf) {
            // The self invitee goes in as an email when its subtitle is non-empty; otherwise its
            // getAvatarUrl() value is added to the user id list.
            if (!TextUtils.isEmpty(selfInvitee.getSubtitle())) {
                inviteEmails.add(selfInvitee.getSubtitle());
            } else
                inviteMembers.add(selfInvitee.getAvatarUrl());
        }
        for (IndexedItem<?> selected : mergePending) {
            if (!StringUtils.isEmpty(selected.getSubtitle())) {
                inviteEmails.add(selected.getSubtitle());
                continue;
            }
            // Entities that are neither Member nor UserTeam add nothing.
            Object entity = selected.getValue();
            if (entity instanceof Member) {
                inviteMembers.add(((Member) entity).getUserId());
            }
            if (entity instanceof UserTeam) {
                inviteTeams.add(((UserTeam) entity).getTeamId());
            }
        }
        return invitees;
    }

    @Override
    public void start() {
        // Needs an attached view and a prior attachData. Both calls merge pending into selected,
        // and the second finds nothing new to add.
        view.showInviteesSummary(buildMemberList(), getInvitees(false));
    }

    @Override
    public void submit() {
        BusEvent event = new BusEvent(selected, 105);
        BusProvider.getBus().post(event);
    }

    @Override
    public void resetSelection() {
        BusEvent event = new BusEvent(selected, 166);
        BusProvider.getBus().post(event);
    }

    @Override
    public void createTeam() {
        BusEvent event = new BusEvent(selected, 151);
        BusProvider.getBus().post(event);
    }

    @Override
    public void sendInvitationEmails() {
        BusEvent event = new BusEvent(selected, 161);
        BusProvider.getBus().post(event);
    }

    @Override
    public void restore(Bundle save) {
        BusEvent event = new BusEvent(selected, 112);
        // The saved state travels as the event's extras alongside the selection.
        event.setExtras(save);
        BusProvider.getBus().post(event);
    }

    public void addPending(IndexedItem<?> invitee) {
        // Null invitees are dropped.
        if (invitee == null) {
            return;
        }
        if (pending != null) {
            pending.add(invitee);
        }
    }

    @Override
    public void addContact(Binder binderEntity) {
        // Queues each non-null member of the binder other than the current user. They are not
        // shown in the view, and reach selected only when mergePending runs.
        for (BoardMember member : binderEntity.getMembers()) {
            if (member != null && !member.isMyself()) {
                addPending(new IndexedItem<BoardMember>(member));
            }
        }
    }

    @Override
    public void finishInvites() {
        BusEvent event = new BusEvent(selected, 117);
        BusProvider.getBus().post(event);
    }

    @Override
    public void startChat() {
        // Goes to MeetEventBus rather than the main bus, so only that bus's subscribers see it.
        MeetEventBus.post(new BusEvent(selected, 137));
    }

    @Override
    public void createBinder() {
        BusEvent event = new BusEvent(selected, 138);
        BusProvider.getBus().post(event);
    }

    @Override
    public void skip() {
        BusEvent event = new BusEvent(selected, 144);
        BusProvider.getBus().post(event);
    }

    // moves pending invitees into the selection, skipping ones already selected
    private List<IndexedItem<?>> mergePending() {
        // Returns selected itself, so callers share the live list, and pending is left unchanged.
        // indexOf uses equals: pending [A, B] with selected [B] gives selected [B, A].
        if (pending != null) {
            for (IndexedItem<?> invitee : pending) {
                if (selected.indexOf(invitee) == -1)
                    selected.add(invitee);
            }
        }
        return selected;
    }

    @Override
    public void addMembers(List<Object> invitees) {
        // Each supported kind is wrapped and added without the duplicate check used for bus
        // events, and other types are ignored. A TitleSubtitle is the member whose object id is
        // its title and id its subtitle, as the screens that pass members write them.
        for (Object invitee : invitees) {
            if (invitee instanceof TitleSubtitle) {
                Member member = new Member();
                TitleSubtitle contact = (TitleSubtitle) invitee;
                member.setObjectId(contact.getTitle());
                member.setId(contact.getSubtitle());
                IndexedItem<Member> item = IndexedItem.fromContact(member);
                selected.add(item);
                if (view != null)
                    view.addInvitee(item);
            } else if (invitee instanceof ContentEntry) {
                // ContentEntry values are wrapped with fromLabel and LabeledItem values with
                // fromMember; the view hears about each item as it is added.
                IndexedItem<ContentEntry> item = IndexedItem.fromLabel((ContentEntry) invitee);
                selected.add(item);
                if (view != null)
                    view.addInvitee(item);
            } else if (invitee instanceof LabeledItem) {
                IndexedItem<LabeledItem> item = IndexedItem.fromMember((LabeledItem) invitee);
                selected.add(item);
                if (view != null)
                    view.addInvitee(item);
            }
        }
    }
}
