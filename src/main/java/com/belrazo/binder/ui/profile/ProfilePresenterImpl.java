package com.belrazo.binder.ui.profile;

import android.text.TextUtils;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.ContactApi;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.call.impl.CallManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the user profile. The member comes in through attachData; the profile interactor
 * is bound to it there, so attachData must run before attachView and the actions.
 */
public class ProfilePresenterImpl implements ProfilePresenter {
    private static final String TAG = "ProfilePresenterImpl";

    private ProfileView view;
    private Member member;
    private ContactApi interactor;

    @Override
    public void attachData(Member member) {
        this.member = member;
        interactor = InteractorFactory.getInstance().makeMemberProfileInteractor();
        interactor.bind(BinderSdk.getSdk(), member);
    }

    @Override
    public void attachView(ProfileView view) {
        this.view = view;
        // Without a member there is nothing to show; the screen stays empty.
        if (view == null || member == null) {
            return;
        }
        view.bindUser(member);
        List<String> units = member.getAllUnits();
        if (units != null && !units.isEmpty()) {
            view.showUnits(TextUtils.join(", ", units));
        }
        // Meet boards are left out; the row counts the chats that both users are in.
        if (!member.isMyself() && !TextUtils.isEmpty(member.getUserId())) {
            interactor.fetchSharedBinders(new ApiCallbacks.Callback<List<UserBoard>>() {
                @Override
                public void onCompleted(List<UserBoard> binders) {
                    List<UserBoard> chats = new ArrayList<>();
                    if (binders != null) {
                        for (UserBoard binder : binders) {
                            if (binder != null && !binder.isMeet()) {
                                chats.add(binder);
                            }
                        }
                    }
                    if (ProfilePresenterImpl.this.view != null) {
                        ProfilePresenterImpl.this.view.setSharedBinders(chats);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchSharedBinders: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void release() {
        if (interactor != null) {
            interactor.release();
            interactor = null;
        }
    }

    /**
     * A chat is started with the member's user id, or with the email of a member who has none.
     */
    @Override
    public void onChatRequested() {
        if (view == null || member == null) {
            return;
        }
        InviteesVO invitees = new InviteesVO();
        List<String> userIds = new ArrayList<>();
        if (!TextUtils.isEmpty(member.getUserId())) {
            userIds.add(member.getUserId());
        }
        invitees.setUserIds(userIds);
        if (userIds.isEmpty()) {
            List<String> emails = new ArrayList<>();
            emails.add(member.getEmail());
            invitees.setEmails(emails);
        }
        view.inviteMembers(invitees, member);
    }

    @Override
    public void onCallNumber(Member userObject, String number) {
        if (view == null) {
            return;
        }
        if (userObject == null && TextUtils.isEmpty(number)) {
            view.showCallError();
            return;
        }
        view.openCallPage(userObject, number);
    }

    /**
     * A call needs a member with a user id; others get the call error. The audio call is started
     * and handed to the call manager before the call screen opens, as that screen shows the call
     * the manager holds; a call that fails to start gets the call error.
     */
    @Override
    public void onCallConfirmed(boolean check) {
        if (view == null) {
            return;
        }
        if (member == null || TextUtils.isEmpty(member.getUserId())) {
            view.showCallError();
            return;
        }
        view.showConnectingProgress();
        MeetManager.getInstance().startAudioCall(null, new UserImpl(member), null, new ApiCallback<AudioCall>() {
            @Override
            public void onCompleted(AudioCall session) {
                CallManager.getInstance().setMeet(session);
                if (view != null) {
                    view.makeCall(member);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "startAudioCall: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.showCallError();
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public boolean isExternalUser(Member userObject) {
        return userObject != null && userObject.isExternal();
    }

    @Override
    public void onRemoveContactConfirmed() {
        if (interactor == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        interactor.removeContact(new ApiCallbacks.Callback<Member>() {
            @Override
            public void onCompleted(Member removed) {
                if (view != null) {
                    view.hideProgress();
                    view.onBackRequested();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "removeContact: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                }
            }
        });
    }
}
