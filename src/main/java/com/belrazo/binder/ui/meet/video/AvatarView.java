package com.belrazo.binder.ui.meet.video;

import android.content.Context;

import com.belrazo.binder.ui.widget.MXAvatarImageView;

/**
 * Stands for a participant's video while there is none to show: the participant's initials over
 * the default avatar picture.
 */
public class AvatarView extends MXAvatarImageView {

    public AvatarView(Context context) {
        super(context);
    }

    public void setRoster(Roster roster) {
        if (roster != null) {
            setAvatarInfo(roster.getName(), null);
        }
    }
}
