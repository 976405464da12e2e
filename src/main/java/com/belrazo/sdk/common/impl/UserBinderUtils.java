/*
 * Static helpers over the user-binders interactor and BinderInteractor. Two of them collect an
 * asynchronous callback's result into a local list and return it at once, so what they return
 * depends on whether the callback fired before the return. The other two forward results to an
 * ApiCallback. Each error path that reports maps the code with ErrorCodeUtils and then derives the
 * message from the mapped code.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserBinderUtils {

    static public List<UserBoard> getAllUserBinders() {
        final List<UserBoard> binders = new ArrayList<>();

        // The list is filled only if the callback runs before this method returns.
        InteractorFactory.getInstance().makeUserBindersInteractor().listActiveMembers(false, new AsyncCallbacks.Callback<Collection<UserBoard>>() {
            @Override
            public void onCompleted(Collection<UserBoard> userBoards) {
                // A null collection and an error both leave the list empty.
                if (userBoards != null) binders.addAll(userBoards);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });

        return binders;
    }

    static public UserBoard getUserBinder(String binderId) {
        final List<UserBoard> binders = new ArrayList<>();

        // The list is filled only if the callback runs before this method returns.
        InteractorFactory.getInstance().makeUserBindersInteractor().fetchUserBinder(binderId, new AsyncCallbacks.Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard userBoard) {
                // The board is added even when it is null, so the result below can be null either
                // because no callback ran or because the result was null.
                binders.add(userBoard);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });

        // Returns the first and only entry if the callback has already run, otherwise null.
        return !binders.isEmpty()? binders.get(0): null;
    }

    static public void loadBinder(
            final BinderInteractor binderInteractor, String binderId,
            final ApiCallback<Binder> callback) {
        // The listener is registered before switchBinderById() so a result delivered during
        // loading reaches it. Only setLoading and onError are forwarded; onFatalError and the
        // other events are ignored.
        binderInteractor.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void setLoading(boolean success) {
                // The callback is optional in both forwarded events. onCompleted receives whatever
                // getBinder() holds when loading is reported, whatever the value of the success
                // flag.
                if (callback != null) {
                    callback.onCompleted(binderInteractor.getBinder());
                }
            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onMembersAdded(List<BoardMember> addedMembers) {
            }

            @Override
            public void onMembersRemoved(List<BoardMember> removedMembers) {
            }

            @Override
            public void onMembersUpdated(List<BoardMember> members) {

            }

            @Override
            public void onUserTyping(BoardMember member, long modifyType) {

            }

            @Override
            public void onUpToDate() {

            }

            @Override
            public void onBoardDeleted() {

            }

            @Override
            public void onThumbnailUpdated() {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    // The message is rebuilt from the converted code, so the original text is
                    // dropped.
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {

            }

            @Override
            public void onFatalError(int errorCode, String errorMessage) {

            }
        });
        binderInteractor.switchBinderById(binderId, null);
    }


    public static void queryMeetByMeetId(String sessionKey, final ApiCallback<UserBoard> callback) {
        // Looks up the meet by its session key through a new interactor. The board, even a null
        // one, is passed straight through, and only errors are converted.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(sessionKey, new AsyncCallbacks.Callback<UserBoard>() {

            @Override
            public void onCompleted(UserBoard userBoard) {
                callback.onCompleted(userBoard);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }
}
