package com.belrazo.binder.ui.drawable;

import com.belrazo.binder.ui.avatar.TextAvatarModel;

/**
 * The round avatar of someone without a picture: their initials on their colour. It stands in
 * while their picture loads.
 */
public class AvatarDrawable extends TextAvatarModel {

    public AvatarDrawable(String name) {
        super(name, true);
    }
}
