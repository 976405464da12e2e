package com.belrazo.sdk.common.repo;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * The current user's contacts and teams.
 */
public interface UserRepo {

    void getUserList(ApiCallback<List<User>> apiCallback);

    void getTeamList(ApiCallback<List<Team>> apiCallback);

    void cleanup();
}
