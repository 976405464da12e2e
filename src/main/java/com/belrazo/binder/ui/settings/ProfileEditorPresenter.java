package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.ItemInfo;

/**
 * Presenter for the profile screen. It attaches a ProfileView and takes no attach data (Void).
 */
public interface ProfileEditorPresenter extends Presenter<ProfileEditorView, Void> {

    /**
     * Removes the current user's avatar.
     */
    void removeAvatar();

    /**
     * Updates the user's profile from the given info; email and title are only sent when they changed.
     */
    void updateProfile(ItemInfo info);

    /**
     * Updates the user's name and title.
     */
    void updateName(String firstName, String lastName, String newTitle);

    /**
     * @return whether the profile can be edited
     */
    boolean canEditProfile();

}
