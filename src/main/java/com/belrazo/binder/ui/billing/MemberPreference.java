package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

/**
 * Preference row with a member avatar
 */
public class MemberPreference extends Preference {

    private MXAvatarImageView avatarView;
    private String title;
    private String subtitle;

    public MemberPreference(Context context) {
        super(context);
        initLayout(context);
    }

    public MemberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    @Override
    public void onBindViewHolder(android.support.v7.preference.PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        avatarView = (MXAvatarImageView) holder.findViewById(R.id.user_avatar);
        // The avatar is rebuilt from the stored values on every bind, so values set before the row
        // is bound still appear.
        avatarView.setAvatar(title, subtitle);
    }

    /**
     * Sets the values shown by the avatar; refreshes the row when one of them changes.
     * @param name - first avatar value
     * @param team - second avatar value
     */
    public void setMemberInfo(String name, String team) {
        boolean update = false;
        // TextUtils.equals treats two nulls as equal, so passing null again counts as no change.
        if (!TextUtils.equals(name, title)) {
            title = name;
            update = true;
        }

        if (!TextUtils.equals(team, subtitle)) {
            subtitle = team;
            update = true;
        }

        // Changing both values still leads to a single a_ call.
        if (update) {
            super.notifyChanged();
        }
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_member_pref);
    }
}
