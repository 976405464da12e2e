/*
 * Reads a team's name, member count, type and flags from entity properties, and lists its members
 * through a request sent by the client.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.isdk.SdkApi;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

/**
 * A team read through Entity properties. getTeamId returns the "id" property, which is also the
 * object id used when listing members.
 */
public class UserTeam extends Entity {
    private static final String TAG = "ap";

    public UserTeam() {
    }

    public UserTeam(String objectId, String id) {
        super(objectId, id);
    }

    public String getTeamId() {
        return super.getStringProperty("id");
    }

    public String getName() {
        return super.getStringProperty("name");
    }

    public List<TeamMember> getMembers() {
        // Each call sends its own request with a new random request id and returns a new list;
        // nothing is kept between calls.
        final List<TeamMember> groupUsers = new ArrayList<>();
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(this.getTeamId());
        request.addParam("property", "group_users");
        Log.i(TAG, "getMembers(), request={}", request);
        // The returned list is the same one the listener appends to. Each TeamMember gets the user
        // id, with the team id as its object id.
        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String subject) {
                // Only a SUCCESS status adds members; any other status adds nothing to the list.
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    List<ResponseData> result = response.getData().getList("group_users");
                    if (result != null) {
                        ListIterator<ResponseData> li = result.listIterator();
                        while (li.hasNext()) {
                            ResponseData responseData = li.next();
                            String userId = responseData.getString("id");
                            TeamMember groupUser = new TeamMember();
                            groupUser.setId(userId);
                            // getTeamId is read again for each member, so each object id is the
                            // team's id property at that moment.
                            groupUser.setObjectId(getTeamId());
                            groupUsers.add(groupUser);
                        }
                    }
                }
            }
        });
        return groupUsers;
    }

    public int getMembersCount() {
        // The stored count is read as a long and cast to int; it is not the size of the list
        // getMembers returns.
        return (int) super.getLongProperty("members_count");
    }

    public boolean isOwner() {
        return super.getBooleanProperty("is_owner");
    }

    public int getType() {
        return super.getIntProperty("type");
    }

    public boolean isPublicTeam() {
        return super.getBooleanProperty("is_public_team");
    }

    public boolean isRestricted() {
        return super.getBooleanProperty("is_restricted");
    }

    public boolean isArchived() {
        return super.getBooleanProperty("is_archived");
    }
}
