/*
 * Feeds MyContactsView from several sources: the contact manager, the team manager, profile
 * settings, the org directory search and the event bus. attachData must run before attachView. It
 * creates the contact interactor, registers with the profile service and joins the bus; attachView
 * then loads the contacts and, once they are shown, the teams. Each callback that touches the view
 * checks the view field first, and detachView clears that field, so results that arrive after a
 * detach are dropped. release undoes what attachData registered. Selection changes go out as bus
 * events and come back through onSubscribeEvent.
 */
package com.belrazo.binder.ui.contacts;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.model.service.ContactManagerImpl;
import com.belrazo.binder.model.service.ConversationEvent;
import com.belrazo.binder.model.service.FolderManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.OrgUnitRepository;
import com.belrazo.binder.model.service.UserTeamsManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.StringHolder;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.call.impl.CallManager;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyContactsPresenterImpl implements BinderInfoService.BinderEventListener, ContactManager.ContactListener, MyContactsPresenter {
    private static final String TAG_PRESENTER = "j";
    /**
     * Null while no view is attached; async callbacks read it when they complete, not when the
     * request was made.
     */
    private MyContactsView view;
    /**
     * Created in attachData and nulled in release; addContact throws while it is null.
     */
    private ContactManager interactor;
    /**
     * The profile singleton, kept so release can unregister from it and onDeleted can read the
     * lock state and owner id.
     */
    private BinderInfoService contactsManager;
    /**
     * Created lazily on the first non-empty search and reused for later searches.
     */
    private FolderManager searchInteractor;

    @Override
    public void attachData(Void v) {
        interactor = new ContactManagerImpl();
        // Passing this makes the presenter the ContactListener that receives onContactsAdded,
        // onContactsUpdated and onContactsDeleted.
        interactor.init(BinderSdk.getSdk(), this);
        contactsManager = MyProfileInteractorImpl.getInstance();
        contactsManager.addListener(this);
        // Once registered, onSubscribeEvent also receives the events this presenter posts itself
        // in selectItem and deselectItem.
        BusProvider.getBus().register(this);
    }

    @Override
    public void attachView(MyContactsView view) {
        this.view = view;
        // If attachData has not run, interactor is null and attachView only stores the view,
        // loading nothing.
        if (interactor != null) {
            interactor.loadContacts(new AsyncCallbacks.Callback< Collection<DefaultMember>>() {
                @Override
                public void onCompleted(Collection<DefaultMember> defaultMembers) {
                    handleResult(defaultMembers);
                }

                private void handleResult(Collection<DefaultMember> defaultMembers) {
                    // Checked at completion, because the view may have been detached while the
                    // contacts loaded.
                    if (MyContactsPresenterImpl.this.view != null) {
                        List<Entity> mList = new ArrayList<>();
                        mList.addAll(defaultMembers);
                        MyContactsPresenterImpl.this.view.showMembers(mList);
                        // the teams join the list after the contacts, which showMembers puts in
                        // place of all it held
                        loadTeams();
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    /**
     * Lists my teams once into the view, where the Teams filter shows them.
     */
    private void loadTeams() {
        // A new UserTeamsManager is made on each call. The teams go to showFirstList, the same
        // view method that onContactsAdded later uses for newly added contacts.
        new UserTeamsManager().retrieveTeams(new AsyncCallbacks.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> teams) {
                if (view != null) {
                    // Copied into a List of Entity because the view takes Entity, not UserTeam.
                    view.showFirstList(new ArrayList<Entity>(teams));
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.i(TAG_PRESENTER, "errorCode=" + i + " ,message==" + s);
            }
        });
    }

    @Override
    public void detachView() {
        // Drops only the view. The listeners and the bus registration stay until release, so
        // events keep arriving and are skipped by the null checks.
        this.view = null;
    }

    @Override
    public void release() {
        if (interactor != null) {
            interactor.release();
            // Each reference is nulled after it is released, so a later release call skips that
            // block.
            interactor = null;
        }
        if (contactsManager != null) {
            contactsManager.removeListener(this);
            contactsManager = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void addContact(String email) {
        // addContact needs attachData to have run first; without it, this fails loudly rather than
        // doing nothing.
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            // The progress shown here is hidden in both outcomes below, but only if a view is
            // still attached at that point.
            view.showProgress();
        }

        // The email goes to the interactor's addContact as the first value of a StringHolder.
        StringHolder holder = new StringHolder();
        holder.setFirst(email);

        interactor.addContact(holder, new AsyncCallbacks.Callback< DefaultMember>() {
            @Override
            public void onCompleted(DefaultMember defaultMember) {
                handleContact(defaultMember);
            }

            private void handleContact(DefaultMember member) {
                if (MyContactsPresenterImpl.this.view != null) {
                    MyContactsPresenterImpl.this.view.hideProgress();
                    MyContactsPresenterImpl.this.view.showMember(member);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (MyContactsPresenterImpl.this.view != null) {
                    MyContactsPresenterImpl.this.view.hideProgress();
                    // Only the numeric code reaches the view; the message string is not passed on.
                    MyContactsPresenterImpl.this.view.showError(i);
                }
            }
        });
    }

    // Event types: 102 selects an item, 103 deselects it, 104 removes it
    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getType()) {
            case 102:
                // The cast assumes that every event typed 102 to 104 carries an IndexedItem; any
                // other payload throws ClassCastException.
                IndexedItem item = (IndexedItem) event.getData();
                if (view != null) {
                    view.setItemSelected(true, item);
                }
                break;
            case 103:
                IndexedItem item1 = (IndexedItem) event.getData();
                if (view != null) {
                    view.setItemSelected(false, item1);
                }
                break;
            case 104:
                IndexedItem item2 = (IndexedItem) event.getData();
                if (view != null) {
                    // selectItem and deselectItem post 102 and 103, but no method in this class
                    // posts 104.
                    view.removeItem(item2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void selectItem(IndexedItem item) {
        // The view is not updated here. It changes when onSubscribeEvent receives this post, which
        // also reaches every other subscriber to BusEvent.
        BusEvent event = new BusEvent(item, 102);
        BusProvider.getBus().post(event);
    }

    @Override
    public void deselectItem(IndexedItem item1) {
        BusEvent event = new BusEvent(item1, 103);
        BusProvider.getBus().post(event);
    }

    @Override
    public void callContact(final Member mContact) {
        if (mContact == null) {
            Log.w(TAG_PRESENTER, "startAudioCall: obj is null!");
            return;
        }

        // With VoIP available, the contact is called directly; otherwise a meet is started and the
        // contact is invited to it.
        if (MeetFeatures.canUseVoIP()) {
            if (view != null) {
                view.showConnecting();
            }

            // UserImpl wraps the member as the callee; the other two arguments are passed as null.
            MeetManager.getInstance().startAudioCall(null, new UserImpl(mContact), null, new ApiCallback<AudioCall>() {
                @Override
                public void onCompleted(AudioCall session) {
                    // The session is handed to CallManager before the view check, so it is stored
                    // even when no view is attached.
                    CallManager.getInstance().setMeet(session);
                    if (MyContactsPresenterImpl.this.view != null) {
                        MyContactsPresenterImpl.this.view.showContact(mContact);
                        MyContactsPresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (MyContactsPresenterImpl.this.view != null) {
                        MyContactsPresenterImpl.this.view.showCallError();
                        MyContactsPresenterImpl.this.view.hideProgress();
                    }
                }
            });
        } else {
            // start meet and invite the selected contact
            if (view != null) {
                view.showStarting();
            }
            // The meet title is the _Meet string formatted with the user's full name from the
            // profile settings.
            String title = SdkDelegate.getFormattedString(R.string._Meet, MyProfileInteractorImpl.getInstance().getSettings().getFullName());
            MeetManager.getInstance().startMeet(title, null, new MeetManager.StartCallback() {
                @Override
                public void onStarted(String chatId) {
                    InviteesVO inviteesVO = new InviteesVO();

                    List<String> emails = new ArrayList<String>();
                    // A null or empty email is left out, which leaves the list empty and triggers
                    // the user-id branch below.
                    if (!TextUtils.isEmpty(mContact.getEmail())) {
                        emails.add(mContact.getEmail());
                    }
                    inviteesVO.setEmails(emails);

                    // invite by user id when the contact has no email
                    if (emails.isEmpty()) {
                            List<String> ids = new ArrayList<String>();
                            ids.add(mContact.getUserId());
                            inviteesVO.setUserIds(ids);
                    }

                    // The invite is sent without a callback, so the dialog appears right after the
                    // request is made, not after it succeeds.
                    MeetManager.getInstance().invite(inviteesVO, null, null);
                    if (MyContactsPresenterImpl.this.view != null) {
                        MyContactsPresenterImpl.this.view.showInviteDialog();
                        MyContactsPresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onStartFailed(int errCode, String errMsg) {
                    // On failure only the progress is hidden; no error is shown, unlike the VoIP
                    // path, which calls showCallError.
                    if (MyContactsPresenterImpl.this.view != null) {
                        MyContactsPresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Added, updated and deleted contacts go to the view's first, second and third lists, each as
     * a fresh List of Entity.
     */
    @Override
    public void onContactsAdded(List<DefaultMember> members) {
        if (view != null) {
            view.showFirstList(toContactList(members));
        }
    }

    @Override
    public void onContactsUpdated(List<DefaultMember> members) {
        if (view != null) {
            view.showSecondList(toContactList(members));
        }
    }

    @Override
    public void onContactsDeleted(List<DefaultMember> members) {
        if (view != null) {
            view.showThirdList(toContactList(members));
        }
    }

    private List<Entity> toContactList(List<DefaultMember> members) {
        // Sized to the member count so addAll does not need to grow the list; a null members list
        // throws here.
        List<Entity> contacts = new ArrayList<>(members.size());
        contacts.addAll(members);
        return contacts;
    }

    /**
     * This handler and the others down to onUpgraded, except onDeleted, have empty bodies and only
     * satisfy the listener interfaces.
     */
    @Override
    public void onChanged() {

    }

    @Override
    public void onDeleted() {
        if (view != null) {
            // Redraws the header from the service's current lock state and owner id.
            view.setHeaderText(contactsManager.isLocked(), contactsManager.getOwnerId());
        }
    }

    @Override
    public void onMemberAdded(ConversationEvent event) {

    }

    @Override
    public void onBinderChanged(Binder binder) {

    }

    @Override
    public void onRefresh() {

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
    public void refresh() {
        // Lists the profile service's ordered items into the view's search results.
        MyProfileInteractorImpl.getInstance().listItems(new AsyncCallbacks.Callback<List<OrderedItem>>() {
            @Override
            public void onCompleted(List<OrderedItem> orderedItems) {
                handleItems(orderedItems);
            }

            private void handleItems(List<OrderedItem> items) {
                // A null result is ignored and leaves the view as it was, whereas the error path
                // passes null to showSearchResults.
                if (items != null && MyContactsPresenterImpl.this.view != null) {
                    MyContactsPresenterImpl.this.view.showSearchResults(items);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (MyContactsPresenterImpl.this.view != null) {
                    MyContactsPresenterImpl.this.view.showSearchResults(null);
                }
                Log.i(TAG_PRESENTER , "errorCode=" + i + " ,message==" + s);
            }
        });
    }

    @Override
    public void setSearchText(String text) {
        // Empty or null text sends no request and calls showRecentList with null.
        if (TextUtils.isEmpty(text)) {
            if (view != null) {
                view.showRecentList(null);
            }
            return;
        }
        if (searchInteractor == null) {
            searchInteractor = new OrgUnitRepository();
        }
        // Each non-empty text starts a new request, and nothing cancels an earlier one.
        searchInteractor.searchChildren(null, text, 0, 200, new AsyncCallbacks.Callback< List<OrderedItem>>() {
            @Override
            public void onCompleted(List<OrderedItem> items) {
                handleResults(items);
            }

            private void handleResults(List<OrderedItem> items) {
                // Results are copied into a List of Entity for showRecentList.
                List<Entity> mList = new ArrayList<>();
                mList.addAll(items);
                if (view != null) {
                    view.showRecentList(mList);
                }
            }

            @Override
            public void onError(int i, String s) {
                // no directory to search (no org): the contacts are still filtered by the text
                if (view != null) {
                    // Sends an empty list here, whereas empty search text sends null.
                    view.showRecentList(new ArrayList<Entity>());
                }
            }
        });
    }
}
