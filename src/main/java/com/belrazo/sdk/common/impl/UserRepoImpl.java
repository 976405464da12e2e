/*
 * Supplies the lists of contacts and teams as public User and Team objects. The constructor
 * creates a contacts interactor, initialises it with the SDK and creates a teams interactor. Both
 * list methods run asynchronously on these interactors and wrap each result entity, and cleanup
 * releases them. cleanup sets both fields to null, so the list methods are for use only before it
 * is called.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.model.service.UserTeamsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserRepoImpl implements UserRepo {

    private static final String logTag = UserRepoImpl.class.getSimpleName();
    private ContactManager contactsInteractor;
    private UserTeamsInteractor teamsInteractor;

    public UserRepoImpl() {
        contactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        // The contacts interactor is initialised once here, so every getUserList call reuses the
        // same instance.
        contactsInteractor.init(BinderSdk.getSdk(), null);
        teamsInteractor = InteractorFactory.getInstance().makeUserTeamsInteractor();
    }

    @Override
    public void getUserList(ApiCallback<List<User>> apiCallback) {
        Log.i(logTag, "getUserList() called with: apiCallback = {}", apiCallback);
        contactsInteractor.loadContacts(new AsyncCallbacks.Callback<Collection<DefaultMember>>() {
            @Override
            public void onCompleted(Collection<DefaultMember> defaultMembers) {
                handleMembers(defaultMembers);
            }

            // Wraps each DefaultMember in a UserImpl in iteration order. An empty collection gives
            // an empty list, but the collection must be non-null because size() is called on it
            // first.
            public void handleMembers(Collection<DefaultMember> members) {
                Log.i(logTag, "getUserList: onCompleted with User size = {}", members.size());
                List<User> users = new ArrayList<>();
                for (DefaultMember m : members) {
                    users.add(new UserImpl(m));
                }

                apiCallback.onCompleted(users);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "getUserList: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);
                // The message is taken from the converted code, so the interactor's own text
                // reaches only the log.
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void getTeamList(ApiCallback<List<Team>> apiCallback) {
        Log.i(logTag, "getTeamList() called with: apiCallback = {}", apiCallback);
        teamsInteractor.retrieveTeams(new AsyncCallbacks.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> teams) {
                handleTeams(teams);
            }

            // Each UserTeam becomes a TeamImpl, which builds its member list and owner right away,
            // so this loop also walks every team's members.
            public void handleTeams(Collection<UserTeam> teams) {
                Log.i(logTag, "getTeamList: onCompleted with User size = {}", teams.size());
                List<Team> teamList = new ArrayList<>();
                for (UserTeam team : teams) {
                    teamList.add(new TeamImpl(team));
                }

                apiCallback.onCompleted(teamList);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "getUserList: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void cleanup() {
        // Each interactor is freed and set to null behind a null check, so a second cleanup call
        // does nothing.
        if (contactsInteractor != null) {
            contactsInteractor.release();
            contactsInteractor = null;
        }

        if (teamsInteractor != null) {
            teamsInteractor.close();
            teamsInteractor = null;
        }
    }
}
