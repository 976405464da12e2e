/*
 * Drives a team-details screen. attachData registers this presenter on the event bus, copies the
 * title and subtitle of the given TitleSubtitle into the shared UserTeam, and creates a
 * TeamManager that reports team changes back here; attachView then shows the cached team and asks
 * that model for the member list. User actions that reach the model or MeetManager show a busy
 * state, make one asynchronous call and clear that state in both the success and error branches.
 * Every view call is guarded, because the view can be detached while a request is still running.
 * release dereferences the model and unregisters from the bus, so it must come after attachData.
 */
package com.belrazo.binder.ui.profile2;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.TeamManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.call.impl.CallManager;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Presenter for {@link TeamDetailsView}.
 *
 */

public class TeamDetailsPresenterImpl implements BinderManager.BinderChangeListener, TeamDetailsPresenter {

    private final static String TAG = "g";
    /**
     * Null before attachView and after detachView; pending callbacks check it and skip UI work
     * while it is null.
     */
    private TeamDetailsView view;
    /**
     * Stays null until attachData; the actions that check it return early without showing
     * progress.
     */
    private BinderManager model;
    /**
     * The one UserTeam instance this presenter works on: attachData fills its ids and hands it to
     * subscribeTeam, attachView and start render it, and requestDeleteTeam reads its member count.
     */
    private UserTeam members = new UserTeam();

    /**
     * Component: View
     */
    @Override
    public void attachView(TeamDetailsView newView) {
        // Progress and the cached team are shown before the load starts, so the screen has content
        // while the member list is fetched.
        this.view = newView;
        if (this.view != null) {
            this.view.showProgress();
            this.view.showMemberDetails(members);
        }

        // If attachView runs before attachData, the model is still null and no member list is
        // requested.
        if (model != null) {
            model.loadFolderItems(new AsyncCallbacks.Callback<List<TeamMember>>() {

                @Override
                public void onCompleted(List<TeamMember> obj) {
                    // A null result is ignored, and the view is left as it is.
                    if (obj == null) {
                        return;
                    }

                    if (view != null) {
                        view.onItemsLoaded(obj);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }

                }
            });
        }
    }

    @Override
    public void detachView() {
        // Only drops the reference; requests already sent are not cancelled, and their callbacks
        // see a null view.
        view = null;
    }

    /**
     * Lifecycle
     */

    @Override
    public void attachData(TitleSubtitle info) {
        // Registration lets onSubscribeEvent receive bus events; release undoes it.
        BusProvider.getBus().register(this);
        // The ids are stored before subscribeTeam receives the same UserTeam instance, and reset
        // is called only after the subscription exists.
        members.setObjectId(info.getTitle());
        members.setId(info.getSubtitle());
        model = new TeamManager();
        model.subscribeTeam(members, this);
        model.reset();
    }

    @Override
    public void start() {
        if (view != null) {
            view.showMembers(members);
        }
    }

    @Override
    public void release() {
        // Throws if attachData never ran, because model is dereferenced without a check.
        model.refresh();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void changeName(String name) {
        if (model == null)
            return;

        if (view != null) {
            view.showProgress();
        }
        model.loadBinder(name, new AsyncCallbacks.Callback<UserTeam>() {

            @Override
            public void onCompleted(UserTeam obj) {
                Log.i(TAG, "onCompleted()");
                if (view != null) {
                    view.hideProgress();
                    view.showMemberInfo(obj);
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showLoadError(errorCode);
                }
            }
        });
    }

    @Override
    public void requestDeleteTeam() {
        // Only a team with at most one member reaches the confirmation. For example, a count of 2
        // shows showTooManyMembers, while a count of 1 or 0 shows showDeleteConfirm with the
        // cached team.
        if (members.getMembersCount() > 1) {
            if (view != null) {
                view.showTooManyMembers();
            }
        } else {
            if (view != null) {
                view.showDeleteConfirm(members);
            }
        }
    }

    @Override
    public void deleteTeam() {
        if (model == null)
            return;

        if (view != null) {
            view.showProgress();
        }
        // Deletion goes through model.loadBinders; only a successful completion tells the view the
        // team is gone.
        model.loadBinders(new AsyncCallbacks.Callback<UserTeam>() {
            @Override
            public void onCompleted(UserTeam team) {
                Log.i(TAG, "onCompleted()");
                if (view != null) {
                    view.hideProgress();
                    view.onTeamDeleted();
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showOperationError(errorCode);
                }

            }
        });
    }

    @Override
    public void onLeftTeam() {
        if (model == null)
            return;

        if (view != null) {
            view.showProgress();
        }
        // Leaving goes through model.deleteBinder, and a failure reports its error code through
        // showRemoveError.
        model.deleteBinder(new AsyncCallbacks.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onCompleted()");
                if (view != null) {
                    view.hideProgress();
                    view.onLeftTeam();
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showRemoveError(errorCode);
                }

            }
        });
    }

    /**
     * Component: Team Manager Callbacks
     */
    @Override
    public void onItemsLoaded(List<TeamMember> items) {
        // Forwards the list to the view's onItemsUpdated.
        Log.d(TAG, "onTeamMembersAdded");
        if (view != null) {
            view.onItemsUpdated(items);
        }
    }

    @Override
    public void onItemsUpdated(List<TeamMember> items) {
        // Forwards the list to the view's onItemsRemoved.
        Log.d(TAG, "onTeamMembersUpdated");
        if (view != null) {
            view.onItemsRemoved(items);
        }
    }

    @Override
    public void onItemsRemoved(List<TeamMember> items) {
        // Forwards the list to the view's removeMembers.
        Log.d(TAG, "onTeamMembersRemoved");
        if (view != null) {
            view.removeMembers(items);
        }
    }

    @Override
    public void onItemChanged(TeamMember item) {
        // Only logs; the view is not refreshed for this change.
        Log.d(TAG, "onTeamOwnerChanged");
    }


    @Override
    public void onReset() {
        // Only logs; nothing is redrawn after a reset.
        Log.d(TAG, "onTeamUpdated");
    }

    /**
     * Pages Communication
     */
    @Subscribe
    public void onSubscribeEvent(final BusEvent event) {
        // event carrying the selected invitees
        if (event.getType() == 144) {
            // The payload is cast unchecked, so any event of this type must carry a List of
            // IndexedItem.
            inviteMembers((List<IndexedItem<?>>) event.getData());
        }
    }

    /**
     * Sorts invitees into emails and user ids. An item with a non-empty subtitle is invited by
     * that subtitle as an email. Otherwise it is invited by user id if its value is a Member. Any
     * other item is skipped. For example, three items with a subtitle, with a Member value and
     * with a plain String value give one email, one user id and no entry.
     */
    public void inviteMembers(final List<IndexedItem<?>> invitees) {
        if (invitees == null || invitees.isEmpty()) {
            Log.w(TAG, "inviteMembers(), no invitees");
            return;
        }

        final InviteesVO inviteesVO = new InviteesVO();
        final List<String> emails = new ArrayList<String>();
        final List<String> userIds = new ArrayList<String>();
        inviteesVO.setEmails(emails);
        inviteesVO.setUserIds(userIds);
        for (IndexedItem in : invitees) {
            if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) in.getSubtitle())) {
                emails.add(in.getSubtitle());
            } else {
                Object value = in.getValue();
                if (value instanceof Member) {
                    Member member = (Member) value;
                    userIds.add(member.getUserId());
                }
            }
        }

        if (view != null) {
            view.showProgress();
        }
        // There is no model null check here; through the bus this runs only after attachData has
        // set the model. If every item was skipped, the request is still sent with empty lists.
        model.inviteMembers(inviteesVO, new AsyncCallbacks.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                }

            }
        });
    }

    @Override
    public void removeMember(TeamMember obj) {
        if (model == null)
            return;

        if (view != null) {
            view.showProgress();
        }
        // Removal is delegated to model.updateBinder; on completion only the progress is cleared.
        model.updateBinder(obj, new AsyncCallbacks.Callback<TeamMember>() {

            @Override
            public void onCompleted(TeamMember obj) {
                if (view != null) {
                    view.hideProgress();
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

    }

    @Override
    public void setAsOwner(TeamMember obj) {
        if (model == null)
            return;

        if (view != null) {
            view.showProgress();
        }
        // Ownership transfer is delegated to model.createBinder, and on success the view is told
        // to detach.
        model.createBinder(obj, new AsyncCallbacks.Callback<TeamMember>() {

            @Override
            public void onCompleted(TeamMember team2) {
                if (view != null) {
                    view.hideProgress();
                    view.detachView();
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                }

            }
        });
    }

    /**
     * Starts a call with the member. When VoIP is available, this is a direct audio call to a
     * UserImpl wrapping the member, and it is stored in CallManager on success. Otherwise a meet
     * is started and the member is invited once it is running.
     */
    @Override
    public void expelMember(final TeamMember obj) {
        if (obj == null) {
            Log.w(TAG, "startMeet: obj is null!");
            return;
        }
        if (MeetFeatures.canUseVoIP()) {
            if (view != null) {
                view.showMeetLoading();
            }
            UserImpl user = new UserImpl(obj);
            MeetManager.getInstance().startAudioCall(null, user, null, new ApiCallback<AudioCall>() {
                @Override
                public void onCompleted(AudioCall meet) {
                    CallManager.getInstance().setMeet(meet);
                    if (view != null) {
                        view.showContact(obj);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (view != null) {
                        view.showMeetError();
                        view.hideProgress();
                    }
                }
            });
        } else {
            if (view != null) {
                view.showMeetPreparing();
            }
            // The meet topic is the _Meet string formatted with the current user's full name.
            String topic = SdkDelegate.getFormattedString(R.string._Meet, MyProfileInteractorImpl.getInstance().getSettings().getFullName());

            MeetManager.getInstance().startMeet(topic, null, new MeetManager.StartCallback() {
                @Override
                public void onStarted(String s) {
                    InviteesVO inviteesVO = new InviteesVO();
                    List<String> emails = new ArrayList<String>();
                    if (!TextUtils.isEmpty(obj.getEmail())) {
                        emails.add(obj.getEmail());
                    }
                    inviteesVO.setEmails(emails);
                    // The email list is always set, and user ids are added only when no email
                    // exists. For example, a member with an empty email gives emails [] and
                    // userIds [their id].
                    if (emails.isEmpty()) {
                        List<String> userIds = new ArrayList<String>();
                        userIds.add(obj.getUserId());
                        inviteesVO.setUserIds(userIds);
                    }
                    MeetManager.getInstance().invite(inviteesVO, null, null);

                    if (view != null) {
                        // The view is released before progress is hidden, after the invite has
                        // been sent.
                        view.release();
                        view.hideProgress();
                    }
                }

                @Override
                public void onStartFailed(int i, String s) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }
}
