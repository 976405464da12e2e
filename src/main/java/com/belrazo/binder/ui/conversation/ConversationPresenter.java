package com.belrazo.binder.ui.conversation;

import android.content.Context;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.binder.ui.vo.TitleSubtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter bound to a ConversationView and driven by a UserBoard.
 */
public interface ConversationPresenter extends Presenter<ConversationView, UserBoard> {
    List<BoardMember> getMembers();
    boolean canCreateIn(Context context, Folder2 folder);
    void createFolder(Folder2 parent, String folderName, String description);
    boolean isMeetEnabled();
    boolean isTodoEnabled();
    ArrayList<TitleSubtitle> getTitleSubtitles();

    void uploadVideo(MediaInfo.VideoInfo selectedVideoInfo, Folder2 folder);

    void uploadImage(MediaInfo.ImageInfo selectedImageInfo, Folder2 folder);

    /**
     * Same as uploadImage but with a caller-given name.
     */
    void uploadImageWithName(MediaInfo.ImageInfo selectedImageInfo, Folder2 folder, String name);

    void openPageAt(String pageId, int position);

    void openBinder(UserBoard userBinderVO);

    void refresh();

    void openTargetBinder(UserBoard targetBinder);

    /**
     * type is a long, matching ConversationView.showItem.
     */
    void openItemByType(String itemId, long type);

    /**
     * Uploads a batch of images into the given parent folder.
     */
    void uploadImages(List<MediaInfo.ImageInfo> images, Folder2 parent);

    boolean isInCall();

    void startPrivateChat(InviteesVO inviteesVO);

    boolean canSendMessage();

    void uploadPage(Folder2 parent, int resId, int requestCode, String name);

    boolean isEditable();
}
