/*
 * Adapts a list of UserBoard items into rows for a horizontal strip, and displayMode picks one of
 * two looks: a cover row with a thumbnail and a name, or a conversation row with a member avatar
 * and no name. newView inflates the layout for the current mode and stores a ViewHolder as the
 * view's tag. bindView fetches the item and hands it to that holder. sortBinders orders the items
 * newest first, using a timestamp picked according to the kind of item. newView and
 * ViewHolder.bind both read displayMode, so setDisplayMode should be called before any row is
 * created.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.Comparator;

public class BinderListAdapter extends ItemListAdapter<UserBoard> {

    /**
     * Mode 5 selects the conversation row and any other value selects the cover row; the field
     * starts at 5 until setDisplayMode changes it.
     */
    private int displayMode = 5;

    public BinderListAdapter(Context context) {
        super(context);

    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserBoard binder = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(context, binder, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = null;
        ViewHolder holder = this.new ViewHolder();
        // Only the view for the chosen layout is looked up, so the other of thumbnail and avatar
        // stays null in the holder; bind checks for null before using either one.
        if (displayMode != 5) {
            view = LayoutInflater.from(context).inflate(R.layout.row_binder_cover, null);
            holder.thumbnail = (RoundedImageView) view.findViewById(R.id.iv_binder_thumbnail);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.row_conversation_cover, null);
            holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_binder_thumbnail);
        }
        holder.nameText = (TextView) view.findViewById(R.id.tv_binder_name);
        holder.badgeText = (TextView) view.findViewById(R.id.tv_badge);
        ViewBinder.bind(this, view);
        if (view != null) {
            // bindView casts this tag back to ViewHolder, so every view this adapter returns must
            // carry it.
            view.setTag(holder);
        }
        return view;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }


    /**
     * Inner and non-static so that bind reads the adapter's current displayMode when it runs, not
     * the value from when the row was inflated.
     */
    public class ViewHolder {
        public RoundedImageView thumbnail;
        public MXAvatarImageView avatar;
        public TextView nameText;
        public TextView badgeText;

        public void bind(Context context, UserBoard binder, int position) {
            if (binder == null) {
                return;
            }

            // Stores the bound item on the name view; a recycled row gets its tag replaced on
            // every bind.
            nameText.setTag(binder);
            nameText.setText(BinderUtils.getDisplayName(binder));
            int unreadCount = binder.getFeedUnreadCount();
            // INVISIBLE rather than GONE keeps the badge's space in the row, so the layout does
            // not shift when the count falls to zero.
            badgeText.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);

            // Counts above 100 show "...", so 101 shows the ellipsis while 100 still shows "100";
            // the text is set even when the badge is hidden.
            if (unreadCount > 100) {
                badgeText.setText("...");
            } else {
                badgeText.setText(String.valueOf(unreadCount));
            }

            if (displayMode != 5) {
                if (thumbnail != null) {
                    String url = binder.getCoverPath();
                    // A board with no cover path of its own falls back to the shared cover path
                    // from CoverLoader.
                    if (TextUtils.isEmpty(url)) {
                        url = CoverLoader.getInstance().getCoverPath();
                    }
                    ImageLoader.loadTeamPersonaCover(thumbnail, url, false);
                }
                nameText.setVisibility(View.VISIBLE);
            } else {
                if (avatar != null) {
                    // pick the avatar from the board members
                    boolean setPresenceVisible = false;
                    // The first member that is either an editor or not the current user decides
                    // the avatar, and the loop stops there; members who are the current user are
                    // skipped. An editor gives the team avatar with status hidden. Any other
                    // member gives their picture and index letter, with presence shown only when
                    // that member is external and the participant panel is allowed. If no member
                    // qualifies, the avatar keeps whatever it showed before.
                    for (BoardMember m : binder.getInnerBoard().getMembers()) {
                        if (m.isEditor()) {
                            avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                            avatar.setShowStatus(false);
                            break;
                        } else if (!m.isMyself()) {
                            avatar.setShapeType(0);
                            String url = m.getPicture();
                            avatar.setAvatar(url, NameUtils.getIndexLetter(m));
                            setPresenceVisible = m.isExternal() && MeetFeatures.canShowParticipantPanel();
                            avatar.setShowStatus(setPresenceVisible);
                            break;
                        }
                    }

                }
                // GONE, unlike the badge's INVISIBLE, takes the name out of the conversation row's
                // layout entirely.
                nameText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Orders newest first, since a larger ts1 returns -1 and puts lhs earlier. A meet uses its
     * start time once started and its creation time otherwise; any other board uses its last feed
     * time, falling back to the inner board's timestamp when that is zero or negative. Example:
     * lhs has last feed 200 and rhs is an unstarted meet created at 100, so ts1=200 and ts2=100,
     * the result is -1 and lhs comes first.
     */
    private Comparator<UserBoard> binderComparator = new Comparator<UserBoard>() {
        @Override
        public int compare(UserBoard lhs, UserBoard rhs) {
            long ts1 = 0, ts2 = 0;

            if (lhs.isMeet()) {
                if (lhs.isMeetStarted())
                    ts1 = lhs.getMeetStartTime();
                else
                    ts1 = lhs.getCreatedTime();
            } else {
                ts1 = lhs.getLastFeedTimestamp();
                if (ts1 <= 0) {
                    ts1 = lhs.getInnerBoard().getTimestamp();
                }
            }

            if (rhs.isMeet()) {
                if (rhs.isMeetStarted())
                    ts2 = rhs.getMeetStartTime();
                else
                    ts2 = rhs.getCreatedTime();
            } else {
                ts2 = rhs.getLastFeedTimestamp();
                if (ts2 <= 0) {
                    ts2 = rhs.getInnerBoard().getTimestamp();
                }
            }

            if (ts1 < ts2) {
                return 1;
            } else if (ts1 > ts2) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Sorts the adapter's items in place with binderComparator; call it after addAll so the newly
     * added items are ordered too.
     */
    public void sortBinders() {
        super.sort(binderComparator);
    }
}
