/*
 * Shows the user's public boards in a list with an add row on top and sends row actions to a
 * PublicConversationPresenter. Subscribing goes straight to the presenter, while unsubscribing and
 * deleting first show a confirmation dialog whose arguments carry the board's org id and id.
 * onClickPositive tells the dialogs apart by tag and rebuilds a PublicBoard from those two strings
 * before calling the presenter. The presenter is created and given data in onCreate, attached to
 * the view in onViewCreated, detached in onDestroyView and released in onDestroy.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.timeline.review.ReviewFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.Collection;

public class PublicConversationsFragment extends PresenterFragment<PublicConversationPresenter>
        implements PublicConversationView {
    private final static String TAG = "h";

    /**
     * Lives from onCreate to onDestroy, longer than the view it is attached to.
     */
    private PublicConversationPresenter conversationsPresenter;
    private PublicConversationAdapter adapter;

    /**
     * Created with the fragment and handed to each adapter built in onViewCreated.
     */
    private final PublicConversationAdapter.Listener adapterListener = new PublicConversationAdapter.Listener() {
        @Override
        public void onSubscribe(PublicBoard subscription) {
            conversationsPresenter.subscribe(subscription);
        }

        @Override
        public void onUnsubscribe(PublicBoard subscription) {
            showUnsubscribeDialog(subscription);
        }

        @Override
        public void onDelete(PublicBoard subscription) {
            showDeleteDialog(subscription);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationsPresenter = new PublicConversationPresenterImpl();
        conversationsPresenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_public_conversations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarView actionBarView = view.findViewById(R.id.public_conversations_action_bar);
        actionBarView.setTitle(R.string.Public_Conversations);
        actionBarView.showLeftTextButton(R.string.Close);
        // Only the left text button, labeled Close, finishes the activity; other clicks on the bar
        // are ignored.
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.btn_left_text == v.getId()) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });

        // The add row is inflated without a parent and given to the adapter as its header; tapping
        // it opens the review screen in a stack activity.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.add_public_conversation_item, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    NavigationUtils.startStackActivityWithFragment(getActivity(), FragmentTypes.getActivityClass(8), ReviewFragment.class, null);
                }
            }
        });
        adapter = new PublicConversationAdapter(headerView, adapterListener);

        RecyclerView listView = view.findViewById(R.id.public_conversation_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider is added only while the fragment has an activity.
        if (getActivity() != null) {
            DividerItemDecoration mItemDecoration = new DividerItemDecoration(listView.getContext(), LinearLayoutManager.VERTICAL);
            mItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_bg));
            listView.addItemDecoration(mItemDecoration);
        }

        listView.setAdapter(adapter);

        // Attached last, after the adapter is set, because showPublicConversations writes into the
        // adapter.
        conversationsPresenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        conversationsPresenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        conversationsPresenter.release();
        super.onDestroy();
    }

    /**
     * Only the two confirmation tags act here; any other positive click only reaches the base
     * class.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        Bundle args = dialog.getArguments();
        String dlgTag = dialog.getTag();
        PublicBoard subscription = getSubscriptionFromArgs(args);
        if ("unsubscribe_dlg".equals(dlgTag)) {
            conversationsPresenter.unsubscribe(subscription);
        } else if ("delete_dlg".equals(dlgTag)) {
            conversationsPresenter.delete(subscription);
        }
    }

    /**
     * Copies the collection into an array that replaces the adapter's current rows.
     */
    @Override
    public void showPublicConversations(Collection<PublicBoard> items) {
        this.adapter.setItems(items.toArray(new PublicBoard[0]));
    }

    /**
     * Without an activity this only logs a warning. Both dialog buttons report back to this
     * fragment, and onClickPositive reads the tag and arguments.
     */
    private void showUnsubscribeDialog(PublicBoard subscription) {
        if (getActivity() == null) {
            Log.w(TAG, "showUnsubscribeDialog failed, activity does not exist");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Unsubscribe);
        builder.setMessage(R.string.Are_You_Sure_You_Want_To_Unsubscribe);
        builder.setPositiveButton(R.string.Unsubscribe, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.putArguments(buildArgs(subscription));

        showDialog(builder.build(), "unsubscribe_dlg");
    }

    /**
     * Follows the same flow as the unsubscribe dialog, under the delete_dlg tag.
     */
    private void showDeleteDialog(PublicBoard subscription) {
        if (getActivity() == null) {
            Log.w(TAG, "showDeleteDialog failed, activity does not exist");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Delete);
        builder.setMessage(SdkDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.putArguments(buildArgs(subscription));

        showDialog(builder.build(), "delete_dlg");
    }

    private static Bundle buildArgs(PublicBoard subscription) {
        Bundle args = new Bundle();
        // getOrgId is stored under "org_id". getSubscriptionFromArgs reads these same keys
        // back, so both must change together.
        args.putString("org_id", subscription.getOrgId());
        args.putString("id", subscription.getId());

        return args;
    }

    /**
     * The rebuilt board carries only the org id and id; no other state of the tapped board is
     * passed on.
     */
    private static PublicBoard getSubscriptionFromArgs(Bundle args) {
        String orgId = args.getString("org_id");
        String subscriptionId = args.getString("id");

        return new PublicBoard(orgId, subscriptionId);
    }
}
