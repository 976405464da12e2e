/*
 * Presenter contract for a conversation screen, bound to a ConversationView and a UserBoard
 * through Presenter. It groups capability checks such as inviting, adding files and meeting,
 * member data for calls, and actions that create files, pages, images and videos in a folder.
 * Other actions start or join meets, invite members, answer action callbacks and fetch an item by
 * sequence. Results are expected to come back through the view rather than as return values, apart
 * from the boolean and list queries.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.binder.ui.vo.TitleSubtitle;

import java.util.ArrayList;
import java.util.List;

public interface ConversationPresenter extends Presenter<ConversationView, UserBoard> {
    List<BoardMember> getMembers();
    boolean handleMoreFilesAction(Context context, BinderFolder folder);
    void uploadFileWithName(BinderFolder parent, String filePath, String fileName);
    boolean canMeetNow();
    boolean canScheduleMeet();
    /**
     * Returns the list type that ConversationView.showCallMembers takes.
     */
    ArrayList<TitleSubtitle> getMemberVOs();

    /**
     * Calls the one peer of a two-member binder; otherwise the view is asked to pick members.
     */
    void startAudioCall();

    void createVideo(MediaInfo.VideoInfo selectedVideoInfo, BinderFolder folder);

    /**
     * The image is created inside the given folder.
     */
    void createImageFile(MediaInfo.ImageInfo selectedImageInfo, BinderFolder folder);

    /**
     * Same as createImageFile but with a caller-given name.
     */
    void createLocationFile(MediaInfo.ImageInfo selectedImageInfo, BinderFolder folder, String name);

    void handleActionCallback(String callbackId, int choice);

    void joinMeet(UserBoard userBinderVO);

    void refreshTodoVisibility();

    void startScheduledMeet(UserBoard targetBinder);

    /**
     * type is a long, matching ConversationView.openItemByType.
     */
    void fetchEntityBySequence(String itemId, long type);

    void createImagesWithGroup(List<MediaInfo.ImageInfo> images, BinderFolder parent);

    boolean isBinderLoading();

    void inviteMembers(InviteesVO inviteesVO);

    boolean canAddFile();

    void createPage(BinderFolder parent, int width, int height, String name);

    boolean isReadOnly();

    /**
     * Whether the binder is an org's public conversation.
     */
    boolean isOrgBinder();

    boolean canInvite();

    boolean isMeetAllowed();

    boolean isVideoMeetAllowed();
}
