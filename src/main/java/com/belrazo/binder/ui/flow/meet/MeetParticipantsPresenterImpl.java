/*
 * Loads, removes and invites the participants of one meet on behalf of a MeetParticipantsView.
 * attachData registers this object on the event bus and creates the invite service, the profile
 * interactor reference and the members model. attachView then installs a listener on the members
 * model and switches the model to the meet. Member-change callbacks all lead to reloadMembers,
 * which pushes a fresh list to the view, while bus event 105 carries selected items into
 * inviteMembers. attachData must run before attachView, which uses the members model directly;
 * release tears the services down and unregisters from the bus.
 */
package com.belrazo.binder.ui.flow.meet;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.MeetManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.TaskService;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MeetParticipantsPresenterImpl implements MeetParticipantsPresenter {

	private static final String TAG = "k";

	/**
	 * detachView clears this field, and every callback checks it before use, so results that
	 * arrive after detach are dropped.
	 */
	private MeetParticipantsView view;
	private TaskService inviteService;
	private BinderInfoService meetService;

	private UserBoard meet;

    private BinderInteractor membersService;

    public MeetParticipantsPresenterImpl() {

	}

	static String getTag() {
		return TAG;
	}

	@Override
	public void attachData(UserBoard meet) {
		// Registering lets onSubscribeEvent receive bus events. release holds the matching
		// unregister.
		BusProvider.getBus().register(this);
		inviteService = createInviteService();
		meetService = MyProfileInteractorImpl.getInstance();
		this.meet = meet;
		membersService = new BinderModelImpl();
	}

	/**
	 * Package-private and overridable, so a subclass in this package can supply another
	 * TaskService.
	 */
	TaskService createInviteService() {
		return new MeetManager();
	}

	@Override
	public void attachView(MeetParticipantsView view) {
		this.view = view;

        // setLoading (whatever its flag), onMembersAdded, onMembersRemoved and onMembersUpdated
        // each reload the full member list. Board deletion closes the view, and the remaining
        // callbacks do nothing.
        membersService.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void onUserEntered(BinderInteractor.BinderEvent binderEvent) {

            }

            @Override
            public void setLoading(boolean success) {
                reloadMembers();
            }

            @Override
            public void onMembersAdded(List<BoardMember> members) {
                reloadMembers();
            }

            @Override
            public void onMembersRemoved(List<BoardMember> members) {
                reloadMembers();
            }

            @Override
            public void onUserTyping(BoardMember member, long lastTime) {

            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onFatalError(int errorCode, String errorMsg) {

            }

            @Override
            public void onUpToDate() {

            }

            @Override
            public void onThumbnailUpdated() {

            }

            @Override
            public void onBoardDeleted() {
                Log.d(getTag(), "onBinderDeleted");
                if (MeetParticipantsPresenterImpl.this.view != null) {
                    MeetParticipantsPresenterImpl.this.view.close();
                }
            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onMembersUpdated(List<BoardMember> members) {
                reloadMembers();
            }
        });

        // Called after the listener is installed, so notifications caused by the switch already
        // reach it.
        membersService.switchBinder(meet, null);
	}

	@Override
	public void detachView() {
        view = null;
	}

	@Override
	public void release() {
		if (inviteService != null) {
			// Calls unsubscribeAll before dropping the reference, so it is not called again on a
			// second release.
			inviteService.unsubscribeAll();
			inviteService = null;
		}

		if (meetService != null) {
			meetService = null;
		}

        if (membersService != null) {
            membersService.release();
            membersService = null;
        }

		BusProvider.getBus().unregister(this);
	}

	@Subscribe
	public void onSubscribeEvent(BusEvent event) {
		// Only type 105 is acted on. Its payload is cast unchecked to a list of indexed items and
		// passed to inviteMembers.
		switch (event.getType()) {
		// selected invitees
		case 105:
			List<IndexedItem<?>> items = (List<IndexedItem<?>>) event.getData();
			inviteMembers(items);
			break;
		default:
			break;
		}
	}

	@Override
	public void removeMembers(List<BoardMember> members) {
		// Each member is removed by its own call, and a null members service skips the call.
		// Outcomes are only logged; the view refreshes through onMembersRemoved.
		for (BoardMember m : members) {
            if (membersService != null) {
                membersService.removeMember(m, new ApiCallbacks.Callback<Void>() {

					@Override
					public void onCompleted(Void result) {
						Log.d(getTag(), "removeMember success");
					}

					@Override
					public void onError(int errorCode, String message) {
						Log.e(getTag(), "removeMember errorCode{} message{}", errorCode, message);
					}

				});
			}
		}
	}

	/**
	 * Sorts items into three invite lists. Teams and editor members go by team id; other items go
	 * by their subtitle as an email, or failing that by their avatar URL as a user id; items with
	 * neither are dropped. Example: a team T1, an editor in group G, an item with subtitle s1, and
	 * an item with an empty subtitle and avatar URL u1 give team ids [T1, G], emails [s1] and user
	 * ids [u1].
	 */
	public void inviteMembers(final List<IndexedItem<?>> items) {
		if (items == null || meet == null)
			return;
		List<String> emails = new ArrayList<String>();
		List<String> usernames = new ArrayList<String>();
		List<String> groupIds = new ArrayList<String>();
		for (IndexedItem<?> item : items) {
			if (item == null) {
				continue;
			}

			// If this is a team, we should put it into the group id list used
			// for inviting.
			if (item.getValue() instanceof UserTeam) {
				groupIds.add(((UserTeam) item.getValue()).getTeamId());
				continue;
			}
			// Such a member is invited through its group id.
			else if (item.getValue() instanceof BoardMember
					&& ((BoardMember) item.getValue()).isEditor()) {
				groupIds.add(((BoardMember) item.getValue()).getGroup().getTeamId());
				continue;
			}

			String email = item.getSubtitle();
			String username = item.getAvatarUrl();
			if (!TextUtils.isEmpty(email)) {
				emails.add(email);
			} else if (!TextUtils.isEmpty(username)) {
				usernames.add(username);
			}
		}

		InviteesVO invitee = new InviteesVO();
		invitee.setEmails(emails);
		invitee.setUserIds(usernames);
		invitee.setTeamIds(groupIds);
		// On success the original item list goes to the view, which appends it and adds
		// items.size() to the count, null entries included. Errors are only logged.
		inviteService.inviteToMeet(meet, null, invitee, new ApiCallbacks.Callback<Void>() {

			@Override
			public void onCompleted(Void report) {
				Log.d(getTag(), "inviteToMeet success");
				if (view != null) {
					view.onInvited(items);
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.e(getTag(), "inviteToMeet errorCode{} message{}", errorCode, message);
			}

		});
	}

	/**
	 * Fetches the whole member list each time. Load errors are dropped, leaving the view's current
	 * list in place.
	 */
	private void reloadMembers() {
        if (membersService != null) {
            membersService.loadMembers(new ApiCallbacks.Callback<List<BoardMember>>() {
                @Override
                public void onCompleted(List<BoardMember> members) {
                    if (view != null) {
                        view.showMembers(members);
                    }
                }

                @Override
                public void onError(int i, String errorMsg) {

                }
            });
        }
	}
}
