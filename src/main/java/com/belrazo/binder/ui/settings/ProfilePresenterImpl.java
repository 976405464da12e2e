/*
 * Drives the profile screen. It pushes profile values from the MyProfileInteractorImpl singleton
 * into a ProfileView, runs account actions through that interactor's callbacks, and derives a
 * website domain and a plan-change flag from the same data. attachData must run first to fetch the
 * interactor. attachView then fills the view and registers this object as an event listener, which
 * detachView undoes. Callbacks check the view field each time, since it is cleared on detach while
 * calls may still be pending.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.ConversationEvent;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.common.ConfigPrefs;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class ProfilePresenterImpl implements BinderInfoService.BinderEventListener, ProfilePresenter {
    private final static String TAG = "af";

    /**
     * Set by attachData and cleared by release.
     */
    private BinderInfoService interactor;
    private ProfileView view;

    @Override
    public void attachData(Void v) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachView(ProfileView view) {
        this.view = view;
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        // attachView reads the interactor without a check, so attachData has to be called before
        // it.
        this.view.showUserInfo(interactor.getSettings());

        String modifiedAt = MyProfileInteractorImpl.getInstance().getModifiedAt();
        this.view.showEmail(modifiedAt);

        boolean autoJoin = ConfigPrefs.getBoolean("join_audio_auto", false);
        this.view.setAudioAutoJoin(autoJoin);

        // Registered after the first fill, so later profile events refresh the view; detachView
        // removes the registration.
        interactor.addListener(this);

        String personalRoomUrl = MyProfileInteractorImpl.getInstance().getThumbnail();
        this.view.showPersonalRoomId(personalRoomUrl);

        refreshAccountInfo();
    }

    @Override
    public void detachView() {
        // Cleared before unregistering, so any callback still pending finds null and skips its
        // screen update.
        view = null;

        interactor.removeListener(this);
    }

    @Override
    public void onChanged() {
        if (view != null) {
            view.showUserInfo(interactor.getSettings());
        }
    }

    @Override
    public void onRefresh() {
        if (view != null) {
            view.showLogoutPrompt();
        }
    }

    @Override
    public void onDeleted() {
        refreshPlanInfo();
    }

    @Override
    public void onUpgraded() {
        refreshPlanInfo();
    }

    /**
     * The remaining listener events have no effect on this screen.
     */
    @Override
    public void onMemberAdded(ConversationEvent member) {
        // do nothing
    }

    @Override
    public void onBinderChanged(Binder binder) {
        // do nothing
    }

    @Override
    public void onLocked() {
        // do nothing
    }

    @Override
    public void onUnlocked() {
        // do nothing
    }

    @Override
    public void release() {
        // After release, updateEmail and updateUserAlias return early, while sendVerification and
        // logout throw.
        interactor = null;
    }

    @Override
    public void sendVerification() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // StringUtils.isEmpty treats both null and "" as missing, and then the view is asked for
        // an email instead of starting the call.
        String email = interactor.getSettings().getEmail();
        if (StringUtils.isEmpty((CharSequence) email)) {
            view.showEmailInput();
            return;
        }

        // Success finishes the view; errors are dropped, leaving the screen open.
        interactor.delete(new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) view.finishView();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    public void updateEmail(String email) {
        // Null or empty input is ignored.
        if (interactor == null || TextUtils.isEmpty(email)) {
            return;
        }
        interactor.unlink(email, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // sendVerification throws when the view or the interactor is null, so it runs only
                // while both still exist.
                if (view != null && interactor != null) {
                    sendVerification();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    public void createPersonalRoom(String pin) {
        // Progress is shown before the call and hidden on both success and error. The room id is
        // read again from the singleton only when a non-empty session key comes back.
        if (view != null) {
            view.showProgress();
        }

        if (interactor != null) {
            interactor.createBinder(new ApiCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String sessionKey) {
                    Log.i(TAG, "createPersonalRoom: sessionKey={}", sessionKey);
                    if (view != null && !StringUtils.isEmpty((CharSequence) sessionKey)) {
                        view.showPersonalRoomId(MyProfileInteractorImpl.getInstance().getThumbnail());
                    }
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    Log.e(TAG, "createPersonalRoom: errorCode={}, message={}", errorCode, message);
                }
            }, pin);
        }
    }

    @Override
    public void updateUserAlias(String alias) {
        if (view != null) {
            view.showProgress();
        }

        // An unchanged alias skips the call; StringUtils.equals is null-safe, so a null alias with
        // a null description also counts as unchanged. The progress shown above is hidden before
        // returning.
        if (interactor == null || StringUtils.equals(alias, interactor.getDescription())) {
            if (view != null) {
                view.hideProgress();
            }
            return;
        }

        interactor.hide(alias, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "updateUserAlias() success");
                if (view != null) {
                    view.showPersonalRoomId(interactor.getThumbnail());
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) view.hideProgress();
                Log.e(TAG, "updateUserAlias: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void logout() {
        // This check comes first, so during a meeting the dialog is shown and nothing else
        // happens, even with no view attached.
        if (MeetManager.isMeetInProgress()) {
            if (view != null) {
                view.showUpgradeDialog();
            }
            return;
        }

        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        view.showProgress();

        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // Both outcomes only hide the progress shown above; the error is logged.
        interactor.getCount(new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "logout completed, mView = {}", view);
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "logout error with errorCode = {}, message = {}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Joins all units with ", ", so units A and B give "A, B"; nothing is shown without settings
     * or a view.
     */
    private void refreshAccountInfo() {
        Member member = interactor.getSettings();
        if (member != null && view != null) {
            String alias = StringUtils.join(member.getAllUnits(), ", ");
            view.showAlias(alias);
        }
    }

    private void refreshPlanInfo() {
        if (view != null) {
            // Reads the singleton directly, so this still works after release has cleared the
            // interactor.
            String modifiedAt = MyProfileInteractorImpl.getInstance().getModifiedAt();
            view.showEmail(modifiedAt);

            Member member = MyProfileInteractorImpl.getInstance().getSettings();
            view.showPlanInfo(member);
        }
    }

    /**
     * This getter and the three below read the singleton directly, independent of attachData and
     * release.
     */
    @Override
    public String getDisplayName() {
        return MyProfileInteractorImpl.getInstance().getPersonalUrl();
    }

    @Override
    public String getPersonalRoomId() {
        return MyProfileInteractorImpl.getInstance().getThumbnail();
    }

    @Override
    public String getEmail() {
        return MyProfileInteractorImpl.getInstance().getTitle();
    }

    @Override
    public String getPhone() {
        return MyProfileInteractorImpl.getInstance().getDescription();
    }

    @Override
    public String getWebsiteDomain() {
        UserBoard userBoard = MyProfileInteractorImpl.getInstance().getOwner();
        if (userBoard != null) {
            UserBoard board = userBoard;
            String meetUrl = board.getMeetUrl();
            if (meetUrl == null) {
                return null;
            }
            if (meetUrl != null && meetUrl.indexOf("www") != -1) {
                String domain = substringToLastSlash(meetUrl, meetUrl.indexOf("www") + 4);
                return domain;
            }
            if (meetUrl.startsWith("https://")) {
                String domain = substringToLastSlash(meetUrl, meetUrl.indexOf("https://") + 8);
                return domain;
            }
            if (meetUrl.startsWith("http://")) {
                String domain = substringToLastSlash(meetUrl, meetUrl.indexOf("http://") + 7);
                return domain;
            }
        }
        return null;
    }

    private static String substringToLastSlash(String url, int start) {
        start = Math.min(start, url.length());
        int end = url.lastIndexOf("/");
        if (end < start) {
            end = url.length();
        }
        return url.substring(start, end);
    }

    @Override
    public boolean canChangePlan() {
        // Missing settings give true; otherwise user types 50, 20, 80, 60 and 70 give false and
        // any other type gives true.
        OrgUser user = MyProfileInteractorImpl.getInstance().getSettings();
        return user == null || !(user.getUserType() == 50 ||
                user.getUserType() == 20 || user.getUserType() == 80
                || user.getUserType() == 60 || user.getUserType() == 70);
    }
}
