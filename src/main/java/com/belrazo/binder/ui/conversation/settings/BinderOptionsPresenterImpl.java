package com.belrazo.binder.ui.conversation.settings;

import java.io.File;

import android.text.TextUtils;

import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of a binder's settings: loads the binder, its members, bots and capabilities, and
 * carries out the member and binder actions that the settings screen offers. The action names
 * are those the screen calls: removeMember makes an editor, onMemberAdded a viewer, onMemberRemoved
 * removes, addMember re-invites, updateMember sets or unsets the owner delegate, onMemberSelected
 * hands the ownership over and showError copies the binder under the given name.
 */
public class BinderOptionsPresenterImpl extends BasePresenter<MemberListView, BinderItemVo>
        implements BinderSettingsView, BinderOptionsState, BinderSettingsPresenter,
        BinderInteractor.BinderListener {

    private static final String TAG = "BinderOptionsPresenter";

    /**
     * Tag that keeps whether new members wait for the owner's approval ("1") or not.
     */
    private static final String TAG_APPROVE_NEW_MEMBERS = "Approve_New_Members";

    private UserBoard userBoard;
    private BinderInteractor binderInteractor;
    private List<BoardMember> members = new ArrayList<>();
    private PermissionFlags permissionFlags;
    private Map<String, String> tags = new HashMap<>();
    private boolean ownerDelegation;
    private boolean inviting;
    private boolean loaded;

    @Override
    public void attachData(BinderItemVo vo) {
        userBoard = vo == null ? null : vo.toEntity();
        if (userBoard != null) {
            binderInteractor = new BinderModelImpl();
            binderInteractor.setListeners(this);
        }
    }

    @Override
    public void loadData() {
        if (binderInteractor == null) {
            return;
        }
        showLoading();
        binderInteractor.switchBinder(userBoard, null);
    }

    /**
     * The members changed on the screen's side: they are read again.
     */
    @Override
    public void reloadMembers() {
        loadMembers();
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.release();
            binderInteractor = null;
        }
        loaded = false;
    }

    @Override
    public void release() {
        cleanup();
        super.release();
    }

    private Binder getBinder() {
        return binderInteractor == null ? null : binderInteractor.getBinder();
    }

    private void onBinderReady() {
        loaded = true;
        hideLoading();
        if (view == null) {
            return;
        }
        view.buildSettingsTable();
        view.onBinderUpdated(userBoard.getCategory());
        if (view instanceof BinderOptionsView) {
            ((BinderOptionsView) view).updateBinder(userBoard);
            ((BinderOptionsView) view).refreshBinderState(getBinder());
        }
        loadMembers();
        loadCapabilities();
    }

    /**
     * Members first; the user-type-100 entries, which the member list leaves out, are the bots.
     */
    private void loadMembers() {
        if (binderInteractor == null || !loaded) {
            return;
        }
        binderInteractor.loadMembersList(true, new ApiCallbacks.Callback<List<BoardMember>>() {
            @Override
            public void onCompleted(final List<BoardMember> response) {
                members = response == null ? new ArrayList<BoardMember>() : response;
                if (view != null) {
                    view.onMembersLoaded(members, false);
                }
                loadBots();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "loadMembers: errorCode={}, message={}", errorCode, errorMessage);
                showErrorMessage(errorMessage);
            }
        });
    }

    private void loadBots() {
        if (binderInteractor == null) {
            return;
        }
        binderInteractor.loadMembersList(false, new ApiCallbacks.Callback<List<BoardMember>>() {
            @Override
            public void onCompleted(List<BoardMember> response) {
                List<BoardMember> bots = new ArrayList<>();
                if (response != null) {
                    for (BoardMember member : response) {
                        if (!members.contains(member)) {
                            bots.add(member);
                        }
                    }
                }
                if (view != null) {
                    view.setShowBots(!bots.isEmpty());
                    view.onBotsLoaded(bots, false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "loadBots: errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * The owner capabilities: owner delegation, the binder's tags and the privileges of its role.
     */
    private void loadCapabilities() {
        binderInteractor.fetchOwnerCap(new ApiCallbacks.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> response) {
                if (response.containsKey("has_board_owner_delegate")) {
                    ownerDelegation = (Boolean) response.get("has_board_owner_delegate");
                }
                if (response.containsKey("tags")) {
                    tags = (Map<String, String>) response.get("tags");
                }
                String key = userBoard.getAccessType() == 300 ? "board_owner_privileges"
                        : userBoard.getAccessType() == 200 ? "board_editor_privileges" : "board_viewer_privileges";
                if (response.containsKey(key)) {
                    permissionFlags = (PermissionFlags) response.get(key);
                }
                if (view != null) {
                    view.onPermissionsChanged();
                    if (view instanceof BinderOptionsView) {
                        ((BinderOptionsView) view).onDelegateChanged(getBinder(), ownerDelegation);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "loadCapabilities: errorCode={}, message={}", errorCode, errorMessage);
                if (view instanceof BinderOptionsView) {
                    ((BinderOptionsView) view).clearDelegate();
                }
            }
        });
    }

    private ApiCallbacks.Callback<Void> memberActionCallback(final String action) {
        showLoading();
        return new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "{} done", action);
                hideLoading();
                loadMembers();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "{}: errorCode={}, message={}", action, errorCode, errorMessage);
                hideLoading();
                showErrorMessage(errorMessage);
            }
        };
    }

    // BinderSettingsView

    /**
     * Makes the member an editor.
     */
    @Override
    public void makeEditor(BoardMember user) {
        if (binderInteractor != null) {
            binderInteractor.changeMemberRole(user, 200, memberActionCallback("makeEditor"));
        }
    }

    /**
     * Makes the member a viewer.
     */
    @Override
    public void makeViewer(BoardMember user) {
        if (binderInteractor != null) {
            binderInteractor.changeMemberRole(user, 100, memberActionCallback("makeViewer"));
        }
    }

    /**
     * Removes the member from the binder.
     */
    @Override
    public void removeMember(BoardMember user) {
        if (binderInteractor != null) {
            binderInteractor.removeMember(user, memberActionCallback("removeMember"));
        }
    }

    /**
     * Invites the member again.
     */
    @Override
    public void reinviteMember(BoardMember invitee) {
        InviteesVO vo = new InviteesVO();
        vo.setUserIds(Collections.singletonList(invitee.getUserId()));
        addInvitees(vo, false);
    }

    /**
     * Sets or unsets the member as the owner delegate.
     */
    @Override
    public void updateMember(BoardMember member, boolean toBeDelegate) {
        if (binderInteractor != null) {
            binderInteractor.setMemberAsDelegate(member, toBeDelegate, memberActionCallback("setDelegate"));
        }
    }

    /**
     * Hands the ownership over to the member.
     */
    @Override
    public void makeOwner(BoardMember user) {
        if (binderInteractor != null) {
            binderInteractor.setMemberAsOwner(user, memberActionCallback("setOwner"));
        }
    }

    /**
     * True when the host app took the tap on the member itself.
     */
    @Override
    public boolean dispatchMemberClick(BoardMember user) {
        ChatControllerImpl controller = userBoard == null ? null : (ChatControllerImpl) ActionListenerManager
                .getInstance().getObject(userBoard.getBoardId(), "ChatController");
        if (controller != null && controller.getMemberAvatarClickedActionListener() != null) {
            controller.getMemberAvatarClickedActionListener().onAction(null, new UserImpl(user));
            return true;
        }
        return false;
    }

    /**
     * Invites people (or, with isBot, bots) to the binder as editors.
     */
    @Override
    public void addInvitees(InviteesVO users, final boolean isBot) {
        if (binderInteractor == null || users == null) {
            return;
        }
        inviting = true;
        binderInteractor.inviteWithOptions(users, 200, null, false, true, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                inviting = false;
                if (view != null) {
                    if (isBot) {
                        view.onInviteSentSuccess();
                    } else {
                        view.onInviteSent();
                    }
                }
                loadMembers();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                inviting = false;
                if (view != null) {
                    view.onInviteSentFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Whether an invite is on its way; a second one waits for it.
     */
    @Override
    public boolean isInviting() {
        return inviting;
    }

    @Override
    public PermissionFlags getPermissionFlags() {
        return permissionFlags;
    }

    /**
     * Copies the binder under the given name.
     */
    @Override
    public void copyBinder(String newName) {
        if (binderInteractor == null) {
            return;
        }
        showLoading();
        binderInteractor.duplicateBinder(newName, new ApiCallbacks.Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard response) {
                hideLoading();
                if (view != null) {
                    view.showCopyDone();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showErrorMessage(errorMessage);
            }
        });
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void requestDeleteBinder() {
        if (view instanceof BinderOptionsView && getBinder() != null) {
            ((BinderOptionsView) view).showDeleteOrLeaveConfirm(getBinder());
        }
    }

    /**
     * The header shows the new cover once it is uploaded.
     */
    @Override
    public void updateCover(final String path) {
        if (binderInteractor == null || TextUtils.isEmpty(path)) {
            return;
        }
        showLoading();
        binderInteractor.uploadBoardCover(path, new File(path).getName(), new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideLoading();
                if (view instanceof BinderOptionsView) {
                    ((BinderOptionsView) view).setImagePath(path);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showErrorMessage(errorMessage);
            }
        });
    }

    /**
     * Owners delete the binder for everyone; the others leave it.
     */
    @Override
    public void deleteOrLeaveBinder() {
        Binder binder = getBinder();
        if (binder == null) {
            return;
        }
        ApiCallbacks.Callback<Void> callback = new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideLoading();
                if (view != null) {
                    view.openTimeline();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showErrorMessage(errorMessage);
            }
        };
        showLoading();
        if (binder.getOwner() != null && binder.getOwner().isMyself()) {
            binderInteractor.deleteBinder(callback);
        } else {
            binderInteractor.removeMember(binder.getSelfMember(), callback);
        }
    }

    // BinderOptionsState

    @Override
    public boolean canEdit() {
        return userBoard != null && userBoard.getAccessType() >= 200;
    }

    @Override
    public boolean canInvite() {
        return canEdit() || canManage();
    }

    @Override
    public boolean canManage() {
        Binder binder = getBinder();
        BoardMember self = binder == null ? null : binder.getSelfMember();
        return self != null && self.isOwnerDelegate();
    }

    @Override
    public boolean isAdminMode() {
        return ownerDelegation;
    }

    // BinderSettingsPresenter

    @Override
    public boolean canLeave() {
        Binder binder = getBinder();
        return binder != null && (binder.getOwner() == null || !binder.getOwner().isMyself());
    }

    @Override
    public boolean getApproveState() {
        return "1".equals(tags.get(TAG_APPROVE_NEW_MEMBERS));
    }

    @Override
    public String getCreatedInfo() {
        Binder binder = getBinder();
        if (binder == null || binder.getOwner() == null || userBoard == null) {
            return null;
        }
        String ownerName = binder.getOwner().getFullName();
        String createdTime = DateUtils.formatDateTime(SdkDelegate.getContext(), userBoard.getCreatedTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return SdkDelegate.getFormattedString(R.string.This_conversation_was_initiated_by,
                new Object[]{ownerName == null ? "" : ownerName, createdTime});
    }

    // SettingsHost

    @Override
    public boolean hasSignedElements() {
        return userBoard != null && userBoard.getBoardTotalSignatures() > 0;
    }

    @Override
    public boolean isTeam() {
        return userBoard != null && userBoard.getCategory() != null && userBoard.getCategory().isTeamCategory();
    }

    @Override
    public void onApproveSwitchChanged(boolean on) {
        if (binderInteractor == null) {
            return;
        }
        final Map<String, String> newTags = new HashMap<>();
        newTags.put(TAG_APPROVE_NEW_MEMBERS, on ? "1" : "0");
        binderInteractor.createTags(newTags, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                tags.putAll(newTags);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showErrorMessage(errorMessage);
            }
        });
    }

    // BinderInteractor.BinderListener

    @Override
    public void setLoading(boolean upToDate) {
        if (!loaded) {
            onBinderReady();
        }
    }

    @Override
    public void onUpToDate() {
        loadMembers();
    }

    @Override
    public void onThumbnailUpdated() {
        if (view instanceof BinderOptionsView) {
            ((BinderOptionsView) view).updateHeader(userBoard);
        }
    }

    @Override
    public void onBoardUpdated() {
        if (view instanceof BinderOptionsView) {
            ((BinderOptionsView) view).refreshBinderState(getBinder());
        }
    }

    @Override
    public void onUserTyping(BoardMember member, long timestamp) {
    }

    /**
     * The binder is gone: the screen closes.
     */
    @Override
    public void onBoardDeleted() {
        if (view != null) {
            view.closeScreen();
        }
    }

    @Override
    public void onUserEntered(BinderInteractor.BinderEvent event) {
    }

    @Override
    public void onMembersAdded(List<BoardMember> added) {
        if (view != null) {
            loadMembers();
        }
    }

    @Override
    public void onMembersUpdated(List<BoardMember> updated) {
        if (view != null) {
            loadMembers();
        }
    }

    @Override
    public void onMembersRemoved(List<BoardMember> removed) {
        if (view != null) {
            loadMembers();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TAG, "binder error: errorCode={}, message={}", errorCode, message);
        hideLoading();
    }

    @Override
    public void onFatalError(int errorCode, String message) {
        Log.e(TAG, "binder fatal error: errorCode={}, message={}", errorCode, message);
        hideLoading();
        if (view != null) {
            view.closeScreen();
        }
    }
}
