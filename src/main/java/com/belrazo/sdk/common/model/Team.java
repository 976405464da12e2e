package com.belrazo.sdk.common.model;

import android.os.Parcelable;

import java.util.List;

/**
 * A team of users as the SDK shows it to the host app.
 */
public interface Team extends Parcelable {

    String getTeamId();

    String getTeamName();

    List<User> getMembers();

    User getOwner();
}
