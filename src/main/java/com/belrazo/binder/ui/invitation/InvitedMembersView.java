/*
 * Shows invited items as a row of clickable avatars inside the layout_avatar container, which init
 * inflates. showMember picks the avatar form from the type of the item's value and adds the new
 * avatar at the front of the row; each avatar's layout is tagged with its IndexedItem. Clicking an
 * avatar removes it and reports the item to the MemberViewListener, while removeMember finds an
 * avatar by that tag and removes it without notifying anyone.
 */
package com.belrazo.binder.ui.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.LabeledItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class InvitedMembersView extends LinearLayout {

    public interface MemberViewListener {
        void onMemberClicked(IndexedItem member);
    }

    private Context context;
    private LinearLayout avatarContainer;
    private MemberViewListener listener;

    public InvitedMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InvitedMembersView(Context context) {
        super(context);
        init(context);
    }

    public void setOnMemberViewListener(MemberViewListener listener) {
        this.listener = listener;
    }

    public ViewGroup getAvatarContainer() {
        return this.avatarContainer;
    }

    /**
     * Returns null and adds nothing for a null item; otherwise the object must be an IndexedItem,
     * because the click handler and findMemberView cast it to one.
     */
    private MXAvatarImageView addAvatarMember(String path, String name,
            final Object binderObject, boolean showPicture) {

        if (binderObject == null) {
            return null;
        }

        final IndexedItem member = (IndexedItem) binderObject;
        LayoutInflater inflater = LayoutInflater.from(context);
        View avatarLayout = inflater.inflate(R.layout.invited_member_avatar, null);

        MXAvatarImageView avatarView = (MXAvatarImageView) avatarLayout
                .findViewById(R.id.iv_avatar);
        // Items without a picture get a plain square avatar with no border or rounding.
        if (!showPicture) {
            avatarView.setBorderWidth(0);
            avatarView.setCornerRadius(0);
        }
        avatarView.setTag(binderObject);

        // findMemberView matches avatars through this tag on the outer layout, not through the one
        // on the image view.
        avatarLayout.setTag(binderObject);
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view removes its own avatar before telling the listener, so the listener
                // sees the item after it has already left the row.
                InvitedMembersView.this.removeAvatarView(view);
                AppUtils.hideKeyboard(getContext(), view);
                if (listener != null) {
                    listener.onMemberClicked(member);
                }
            }
        });

        avatarView.setAvatar(path, name);

        TextView labelView = (TextView) avatarLayout.findViewById(R.id.tv_name);
        String itemName = member.getName();
        // An empty name leaves the label with whatever text the layout gives it.
        if (!TextUtils.isEmpty(itemName)) {
            labelView.setText(itemName);
        }
        // Index 0 places the newest avatar first, so the row shows items in reverse order of
        // addition.
        avatarContainer.addView(avatarLayout, 0);

        // The avatar was inflated without a parent, so its layout params exist only after addView
        // has given it default LinearLayout params; reading them before the add would return null.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) avatarLayout
                .getLayoutParams();
        layoutParams.rightMargin = 10;

        return avatarView;
    }

    private MXAvatarImageView addAvatarResource(int resourceId, String name,
            final Object binderObject, boolean showPicture) {

        if (binderObject == null) {
            return null;
        }

        final IndexedItem member = (IndexedItem) binderObject;
        LayoutInflater inflater = LayoutInflater.from(context);
        View avatarLayout = inflater.inflate(R.layout.invited_member_avatar, null);

        MXAvatarImageView avatarView = (MXAvatarImageView) avatarLayout
                .findViewById(R.id.iv_avatar);
        if (!showPicture) {
            avatarView.setBorderWidth(0);
            avatarView.setCornerRadius(0);
        }
        avatarView.setTag(binderObject);

        avatarLayout.setTag(binderObject);
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InvitedMembersView.this.removeAvatarView(view);
                AppUtils.hideKeyboard(getContext(), view);
                if (listener != null) {
                    listener.onMemberClicked(member);
                }
            }
        });
        avatarView.setAvatarPictureResource(resourceId);

        TextView labelView = (TextView) avatarLayout.findViewById(R.id.tv_name);
        // Unlike addAvatarMember, the name given here is always set, even when empty.
        labelView.setText(name);

        avatarContainer.addView(avatarLayout, 0);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) avatarLayout
                .getLayoutParams();
        layoutParams.rightMargin = 10;

        return avatarView;
    }

    /**
     * A Member shows its picture and index letter, a UserTeam the team drawable, and a
     * ContentEntry or LabeledItem its initials with no picture; a value of any other type adds no
     * avatar.
     */
    public void showMember(final IndexedItem indexedObject) {

        final Object object = indexedObject.getValue();
        if (object instanceof Member) {
            final Member contact = (Member) object;
            addAvatarMember(contact.getPicture(),
                    NameUtils.getIndexLetter(contact), indexedObject, true);
        } else if (object instanceof UserTeam) {
            addAvatarResource(R.drawable.mx_team_avatar, indexedObject.getName(), indexedObject,
                    true);
        } else if (object instanceof ContentEntry) {
            addAvatarMember(null, NameUtils.getInitials(((ContentEntry) object).getName(), null),
                    indexedObject, false);
        } else if (object instanceof LabeledItem) {
            addAvatarMember(null, NameUtils.getInitials(((LabeledItem) object).getName(), null),
                    indexedObject, false);
        }
    }

    public void removeMember(final IndexedItem member) {
        View view = findMemberView(member);
        if (view != null) {
            removeAvatarView(view);
        }
    }

    /**
     * Matching uses ==, so only the same IndexedItem instance that was passed to showMember is
     * found; an equal but separate object returns null.
     */
    private View findMemberView(final IndexedItem member) {

        if (member == null) {
            return null;
        }

        int count = avatarContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = avatarContainer.getChildAt(i);

            if (view != null) {
                // Assumes every child of the container was added by the avatar methods and so
                // carries an IndexedItem tag.
                IndexedItem obj = (IndexedItem) view.getTag();
                if (obj == member) {
                    return view;
                }
            }
        }

        return null;
    }

    private void removeAvatarView(View view) {
        if (this.avatarContainer != null) {
            this.avatarContainer.removeView(view);
        }
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this view as the root attaches the layout directly, so layout_avatar can
        // be found right after and must exist before any avatar is added.
        LayoutInflater.from(context).inflate(R.layout.invited_members, this);
        this.avatarContainer = (LinearLayout) super.findViewById(R.id.layout_avatar);
    }
}
