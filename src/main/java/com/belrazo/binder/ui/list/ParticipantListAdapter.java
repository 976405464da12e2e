/*
 * Filterable adapter over entities such as members and bots. Every add path drops hidden board
 * members before anything is stored. createView inflates a participant row and attaches a
 * ParticipantViewHolder as its tag, and bindView hands each item to that holder's bind method.
 * Filtering compares the filter text against an "@"-prefixed, lowercased display name. A team
 * board member also matches when any member of its team matches.
 */
package com.belrazo.binder.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Filterable list of entities. Board members with status 10 are dropped on every add path: the
 * constructor, add, addItem and addAll.
 */
public class ParticipantListAdapter<T extends Entity> extends FilterableListAdapter<T> {

    /**
     * The override routes single adds through addItem so they pass the hidden check too.
     */
    @Override
    public void add(T item) {
        addItem(item);
    }

    /**
     * The list's filter keeps the items that matchesFilterText keeps.
     */
    @Override
    protected boolean matches(T item) {
        return matchesFilterText(item);
    }

    /**
     * Calls super.add directly because the overridden add would send each item back through
     * addItem.
     */
    public ParticipantListAdapter(Context context, List<T> list) {
        super(context);
        if (list != null) {
            for (T item : list) {
                if (isHidden(item)) {
                    continue;
                }
                super.add(item);
            }
        }
    }

    /**
     * Hidden items are dropped silently, and all other items go straight to the base list.
     */
    public void addItem(T item) {
        if (isHidden(item)) {
            return;
        }
        super.add(item);
    }

    @Override
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            for (T item : collection) {
                if (isHidden(item)) {
                    continue;
                }
                super.add(item);
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Entity member = (Entity) super.getItem(position);

        // The holder was attached in createView, so each reused row keeps its own holder.
        ParticipantViewHolder holder = (ParticipantViewHolder)view.getTag();
        //Bind the data
        holder.bind((T) member, context);
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int layout) {
        // Every row uses the same layout and gets its holder exactly once, when it is inflated.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_participant_list, null);
        view.setTag(new ParticipantViewHolder(view));
        return view;
    }

    protected boolean matchesFilterText(T object) {
        boolean ret = true;
        if (!TextUtils.isEmpty(filterText)) {
            ret = false;
            if(object instanceof BoardMember) {
                BoardMember boardMember = (BoardMember)object;
                if(boardMember.isEditor()) {  //the BoardMemebr is a Group/Team member
                    ret = matchesName(object);
                    if(!ret) {
                        UserTeam group = boardMember.getGroup();
                        if(group != null) {
                            List<TeamMember> groupMembers = group.getMembers();
                            if(groupMembers != null) {
                                for(TeamMember member : groupMembers) {
                                    // Each team member is tested with the same name rule, and the
                                    // loop stops at the first match.
                                    if(matchesName((T)member)) {
                                        ret = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    return ret;
                }
            }
            ret = matchesName(object);
        }
        return ret;
    }

    @Override
    public CharSequence toDisplayString(Object item) {
        if (item instanceof Member) {
            Member member = (Member) item;
            if (!member.isDisabled()) {
                return NameUtils.getDisplayTitle(member);
            }
            else {
                return null;
            }
        }
        else if (item instanceof Bot) {
            Bot bot = (Bot) item;
            return bot.getName();
        }

        return super.toDisplayString(item);
    }

    private boolean matchesName(T object) {
        String displayName = null;
        if (object instanceof Member) {
            displayName = NameUtils.getDisplayTitle((Member) object);
        }
        else if (object instanceof Bot){
            Bot bot = (Bot) object;
            displayName = bot.getName();
        }

        if (!TextUtils.isEmpty(displayName)) {
            displayName = String.format("@%s", displayName.toLowerCase());
            return displayName.startsWith(filterText.toString().toLowerCase());
        }

        return false;
    }

    /**
     * Returns the field itself rather than a copy, so it may be null.
     */
    public ArrayList getOriginalItems() {
        return originalItems;
    }

    private boolean isHidden(T item) {
        // board members with status 10 are not listed
        return item instanceof BoardMember
                && ((BoardMember) item).getStatus() == 10;
    }

    /**
     * Binds one participant row. The constructor looks up the views once and hides the generic
     * indicator icon.
     */
    public class ParticipantViewHolder {

        private MXAvatarImageView avatar;
        private TextView titleText;
        private TextView subtitleText;
        private Space spacer;
        private ImageView externalIndicator;

        public ParticipantViewHolder(View itemView) {
            avatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xFFdddddd);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleText = (TextView) itemView.findViewById(R.id.tv_subtitle);
            itemView.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) itemView.findViewById(R.id.spacer);
            externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        }

        /**
         * Opacity is set explicitly on both branches because rows are reused between bindings.
         */
        public void bind(T object, Context context) {
            if (object instanceof Member) {
                Member member = (Member) object;

                String indicate = NameUtils.getDisplayTitle(member);

                if (member.isDisabled()) {
                    titleText.setAlpha(0.2f);
                    avatar.setAlpha(0.2f);
                    subtitleText.setAlpha(0.2f);
                    titleText.setText(
                            context.getResources().getString(
                                    R.string.disabled, indicate));
                } else {
                    titleText.setAlpha(1.0f);
                    avatar.setAlpha(1.0f);
                    subtitleText.setAlpha(1.0f);
                    titleText.setText(indicate);
                }

                subtitleText.setVisibility(View.VISIBLE);
                if (externalIndicator != null) {
                    externalIndicator.setVisibility(View.GONE);
                }

                if (object instanceof BoardMember) {
                    BoardMember boardMember = (BoardMember) object;
                    // Team rows return early, so they never get a picture, an email subtitle, or a
                    // change to the external indicator beyond hiding it.
                    if (boardMember.isEditor()) {
                        avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                        subtitleText.setText(R.string.Team);
                        spacer.setVisibility(View.GONE);
                        return;
                    } else if(externalIndicator != null) {
                        if(FeatureFlags.getInstance().isEnabled(R.bool.enable_external_indicator)
                                && MyProfileInteractorImpl.getInstance().isLocked()
                                && !boardMember.getGroupId().equals(MyProfileInteractorImpl.getInstance().getUrl())) {
                            externalIndicator.setVisibility(View.VISIBLE);
                        } else {
                            externalIndicator.setVisibility(View.GONE);
                        }
                    }
                }

                String picture = member.getPicture2x();
                String code = NameUtils.getIndexLetter(member);
                avatar.setAvatar(picture, code);
                subtitleText.setText(member.getEmail());
                // The spacer is shown only for TeamMember entries.
                spacer.setVisibility(object instanceof TeamMember ? View.VISIBLE : View.GONE);
            } else if (object instanceof Bot) {
                // Bot rows show the bot's name as the title with no subtitle, and take the avatar
                // initials from that name.
                Bot bot = (Bot) object;
                String name = bot.getName();
                if (object instanceof Member && ((Member) object).isDisabled()) {
                    titleText.setAlpha(0.2f);
                    titleText.setText(
                            context.getResources().getString(
                                    R.string.disabled, name));
                } else {
                    titleText.setAlpha(1.0f);
                    avatar.setAlpha(1.0f);
                    titleText.setText(name);
                }
                subtitleText.setText("");
                subtitleText.setVisibility(View.GONE);
                String code = NameUtils.getInitials(bot.getName(), null);
                avatar.setAvatar(bot.fetchName(), code);
            }
        }

    }


    /** All the items, the ones that the filter hides as well. */
    public ArrayList<T> getItems() {
        // When there is no original list, a new copy of the visible items is returned, so changes
        // made to that copy do not reach the adapter.
        return originalItems != null ? originalItems : new ArrayList<T>(items);
    }

    /**
     * Alias for getItems.
     */
    public ArrayList<T> getAllItems() {
        return getItems();
    }

    /**
     * Alias for getItems.
     */
    public ArrayList<T> getMembers() {
        return getItems();
    }

    public void setNotifyOnChangeEnabled(boolean notifyOnChange) {
        // Wraps the base setter that controls whether changes to the list refresh the view
        // automatically.
        setNotifyOnChange(notifyOnChange);
    }

    public void clearItems() {
        clear();
    }
}
