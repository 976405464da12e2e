/*
 * Shared list screen for choosing a to-do assignee; row and button clicks are left to subclasses.
 * It creates the presenter on the fragment's binder in onCreate and shows the members the
 * presenter pushes through setAssignees. The presenter is attached to the view only in
 * onViewCreated, after the adapter exists, because attaching loads the list into the adapter at
 * once. Row zero is always a synthetic "No one" entry whose item is null, and every other row maps
 * to the member one position down.
 */
package com.belrazo.binder.ui.todo.detail.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.todo.detail.TodoDetailLegacyFragment;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AssigneeListFragment
    extends TodoDetailLegacyFragment<AssigneePresenter>
    implements View.OnClickListener, ActionBarProvider, AssigneeView {

    /**
     * View type ids for the "No one" row (0, by default) and for member rows (1). Both must stay
     * below getViewTypeCount, which is 2.
     */
    private static int headerViewType;
    private static int itemViewType = 1;

    protected AssigneeAdapter adapter;

    /**
     * Caches a row's child views; one holder is stored as the row's tag and rebound when the row
     * is reused.
     */
    private class AssigneeViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;
        public Space spacer;

        public AssigneeViewHolder(View view) {
            avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xFFDDDDDD);
            title = (TextView) view.findViewById(R.id.tv_title);
            subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
            view.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) view.findViewById(R.id.spacer);
        }

        /**
         * Fills a row from a member. Members that isTeamOrGroup accepts show their team name, the
         * team avatar and a member count. OrderedItem and TeamMember entries get their own picture
         * and a visible spacer that indents them, and other board members get their picture plus
         * labels. For example, a viewer named Ann becomes "Ann (Viewer)", and if she is also
         * disabled, that text is then passed through the disabled format string.
         */
        public void bind(Member data) {
            String nameText = data.getFullName();
            if (isTeamOrGroup(data)) {
                nameText = ((BoardMember) data).getTeamName();
            }

            StringBuffer uid = new StringBuffer(10);
            String uidText;
            String imageUrl = data.getPicture();
            if (isSpecialAssignee(data)) {
                uidText = IndexedItem.displayNameOf(data);
                avatar.setAvatar(imageUrl, uidText);
                spacer.setVisibility(View.VISIBLE);
            } else {
                if (isTeamOrGroup(data)) {
                    avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else if (data instanceof BoardMember) {
                    uidText = IndexedItem.displayNameOf(data);
                    avatar.setAvatar(imageUrl, uidText);
                }
                if (data instanceof BoardMember) {
                    if (isViewer((BoardMember) data)) {
                        nameText = nameText + " (" + getString(R.string.Viewer) + ")";
                    }
                    if (isDisabled((BoardMember) data)) {
                        nameText = String.format(getString(R.string.disabled), nameText);
                    }
                }
                spacer.setVisibility(View.GONE);
            }
            title.setText(nameText);
            if (isTeamOrGroup(data)) {
                BoardMember bm = (BoardMember) data;
                // A member that isTeamOrGroup accepts may have no group; it then counts as empty.
                int size = bm.getGroup() == null ? 0 : bm.getGroup().getMembersCount();
                subtitle.setText(SdkDelegate.getQuantityString(R.plurals.team_members, size, size));
            } else {
                subtitle.setVisibility(View.VISIBLE);
                uid.append(data.getSubtitle());
                subtitle.setText(uid.toString());
            }
        }

        public void bindNoOne() {
            avatar.setAvatarPictureResource(R.drawable.todo_no_one);
            title.setText(R.string.No_one);
            subtitle.setVisibility(View.GONE);
        }
    }

    private class AssigneeAdapter extends BaseAdapter {

        private List<Member> items = new ArrayList<>();

        public void clear() {
            items.clear();
        }

        /**
         * Appends members in the given order, skipping board members whose status is 10; other
         * member kinds are always kept, and a null list adds nothing. Callers clear first to
         * replace the contents.
         */
        public void addItems(List<Member> newItems) {
            if (newItems != null) {
                for (Member data : newItems) {
                    if (data instanceof BoardMember) {
                        BoardMember m = (BoardMember) data;
                        if (m.getStatus() != 10) {
                            items.add(data);
                        }
                    } else {
                        items.add(data);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // the first row is the "No one" entry
            return items.size() + 1;

        }

        /**
         * Position 0 returns null, which the subclasses' click handlers read as the "No one"
         * choice. Position 3 returns items.get(2).
         */
        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            } else if (position == 0) {
                return null;
            } else {
                return items.get(position - 1);
            }
        }

        /**
         * Every row reports id 0, so the id argument of a row click carries no information.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return headerViewType;
            } else {
                return itemViewType;
            }
        }

        /**
         * Both view types inflate the same row layout. A view is reused only when its tag is
         * already a holder; otherwise a fresh row and holder are made.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AssigneeViewHolder holder = null;
            if (view == null || !(view.getTag() instanceof AssigneeViewHolder)) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_todo_assignee_list, null);
                holder = new AssigneeViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (AssigneeViewHolder) view.getTag();
            }
            if (getItemViewType(position) == itemViewType) {
                holder.bind((Member) getItem(position));
            } else {
                holder.bindNoOne();
            }
            return view;
        }
    }

    /**
     * The presenter receives the binder here, before any view exists, and loads nothing until
     * attachView.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        presenter = new AssigneePresenterImpl();
        presenter.attachData(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        mRootView = view;
        return view;
    }

    /**
     * Creates the adapter before attaching the view, since attachView loads assignees at once and
     * setAssignees writes into the adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new AssigneeAdapter();
        getListView().setAdapter(adapter);
        presenter.attachView(this);
    }

    /**
     * True only for board members that are editors or admins; any other member kind gives false.
     */
    private boolean isTeamOrGroup(Member member) {
        if (member instanceof BoardMember) {
            BoardMember bm = (BoardMember) member;
            if(bm.isEditor() || bm.isAdmin()) {
                return true;
            }
        }
        return false;
    }

    /**
     * OrderedItem and TeamMember entries are drawn with their own picture and an indenting spacer.
     */
    private boolean isSpecialAssignee(Member member) {
        return (member instanceof OrderedItem || member instanceof TeamMember);
    }

    /**
     * Null gives false; otherwise this returns the member's isFullAccess value. Subclasses ignore
     * clicks on members for which this is true.
     */
    protected boolean isViewer(BoardMember member) {
        return member != null && member.isFullAccess();
    }

    /**
     * Null gives false; otherwise this returns the member's own disabled flag.
     */
    protected boolean isDisabled(BoardMember member) {
        return member != null && member.isDisabled();
    }

    /**
     * Replaces the whole list: clear it, refill it through the status filter, then notify so the
     * ListView redraws.
     */
    @Override
    public void setAssignees(List<Member> list) {
        adapter.clear();
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the title and a right text button labelled Close.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean isBinderRoot) {
        ActionBarConfig config = new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.reset();
                actionBar.showRightTextButton(R.string.Close);
                actionBar.setTitle(R.string.Assign_to);
            }
        };
        return config;
    }
}
