/*
 * Shows settings for one public board. onCreate builds the board from the title and subtitle in
 * the "vo" argument and passes it to a new presenter. onViewCreated binds the widgets and attaches
 * this fragment as the view, after which the presenter calls showBinder, showCover and close.
 * Owners get an editable name and a delete action, others an unsubscribe action. Each action first
 * opens a confirmation dialog whose tag picks the presenter call in onClickPositive, and
 * onDestroyView releases the presenter.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.UriScheme;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class PublicConversationSettingsFragment extends PresenterFragment<ConversationSettingsPresenter>
        implements View.OnClickListener, ConversationSettingsView, ActionBarProvider {
    private static final String TAG = "org_binder_settings";
    private View nameLayout;
    private BinderCoverContainer coverContainer;
    private TextView nameText;
    private TextView descText;
    private View nameArrow;
    private View emailLayout;
    private View deleteView;
    private View unsubscribeView;

    /**
     * Stays null if the arguments are missing or hold no BinderItemVo. It is reused to fill the
     * edit screen's argument.
     */
    private PublicBoard binder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created and given data in onCreate, so the board is stored before onViewCreated attaches
        // the view, which is the order the presenter needs.
        presenter = new ConversationSettingsPresenterImpl();


        Bundle args = getArguments();
        if (args != null) {
            // The argument is a Parceler-wrapped object under key "vo". Only a BinderItemVo yields
            // a board, with its title and subtitle as the two constructor values.
            Object p = Parcels.unwrap(args.getParcelable("vo"));
            if (p instanceof BinderItemVo) {
                BinderItemVo vo = (BinderItemVo) p;
                binder = new PublicBoard(vo.getTitle(), vo.getSubtitle());
            }
        }
        if (binder == null) {
            Log.w(TAG, "can not load binder data, null UserBinder in args");
        }
        // Called even with a null board; the presenter then skips the load when the view attaches.
        presenter.attachData(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_public_conversation_settings, container, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the interactors and drops the view, so any callback arriving later finds no
        // view.
        presenter.release();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        nameLayout = v.findViewById(R.id.layout_binder_name);
        coverContainer = (BinderCoverContainer) v.findViewById(R.id.binder_cover);
        nameText = (TextView) v.findViewById(R.id.tv_binder_name);
        descText = (TextView) v.findViewById(R.id.tv_binder_des);
        nameArrow = v.findViewById(R.id.iv_binder_name_arrow);
        emailLayout = v.findViewById(R.id.layout_email);
        deleteView = v.findViewById(R.id.tv_delete_binder);
        unsubscribeView = v.findViewById(R.id.tv_unsubscribe_binder);

        // Attached only after every widget is found, because attaching starts the board load whose
        // callbacks call showBinder on these fields.
        presenter.attachView(this);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean withBackground) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.reset();
                actionBar.showRightTextButton(R.string.Close);
                String titleText = SdkDelegate.getString(R.string.Settings);
                actionBar.setTitle(titleText);
            }
        };
    }

    @Override
    public void showBinder(PublicBoard binder) {
        // Ownership decides the layout: for an owner the name row shows its arrow and is
        // clickable, delete is visible and unsubscribe is hidden; for anyone else it is the
        // reverse.
        boolean bOwner = binder.isOwner();
        coverContainer.setShowBackground(false);
        coverContainer.setBoardCover(binder);

        // Name and description come from the presenter, not from the passed board, so the
        // description reflects the interactor's loaded board and may be null.
        nameText.setText(presenter.getBinderName());
        descText.setText(presenter.getBinderDescription());

        nameArrow.setVisibility(bOwner ? View.VISIBLE : View.GONE);
        nameLayout.setOnClickListener(bOwner ? this : null);

        // The email row is clickable whether or not the user owns the board.
        emailLayout.setOnClickListener(this);

        deleteView.setVisibility(bOwner ? View.VISIBLE : View.GONE);
        unsubscribeView.setVisibility(bOwner ? View.GONE : View.VISIBLE);

        // Both action rows get the listener, but only the visible one can be tapped.
        deleteView.setOnClickListener(this);
        unsubscribeView.setOnClickListener(this);
    }

    @Override
    public void showCover(String url) {
        coverContainer.setShowBackground(false);
        // The url is wrapped in the file scheme before parsing, so it is treated as a file path.
        coverContainer.setCoverUri(Uri.parse(UriScheme.FILE.wrap(url)));
    }

    @Override
    public void close() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        // The dialog tag, given in showDialog by the two dialog builders, picks the action. Any
        // other tag, or the Cancel button, triggers no presenter call here.
        super.onClickPositive(fragment);
        String fragmentTag = fragment.getTag();
        if ("unsubscribe_dlg".equals(fragmentTag)) {
            presenter.unfollowBinder();
        } else if ("delete_dlg".equals(fragmentTag)) {
            presenter.deleteBinder();
        }
    }

    @Override
    public void onClick(View v) {
        // The Close text button id is also handled here, so that press finishes the activity just
        // as a successful delete does.
        switch (v.getId()) {
            case R.id.btn_right_text:
                close();
                break;
            case R.id.layout_binder_name:
                editBinderInfo();
                break;
            case R.id.layout_email:
                openEmail();
                break;
            case R.id.tv_delete_binder:
                showDeleteDialog();
                break;
            case R.id.tv_unsubscribe_binder:
                showUnsubscribeDialog();
                break;
        }
    }

    /**
     * Builds the same "vo" argument shape that onCreate reads, filled from the stored board field,
     * and pushes the edit screen under its own tag.
     */
    private void editBinderInfo() {
        BinderInfoEditFragment binderEditFragment = new BinderInfoEditFragment();
        Bundle args = new Bundle();
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(binder);

        args.putParcelable("vo", Parcels.wrap(vo));
        NavigationUtils.pushFragment(getActivity(), binderEditFragment, args,
                true, "binder_info_edit_fragment");
    }

    private void showUnsubscribeDialog() {
        // Returns without a dialog when no activity exists, since the builder is constructed from
        // it.
        if (getActivity() == null) {
            Log.w(TAG, "showUnsubscribeDialog failed, activity does not exist");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Unsubscribe).setMessage(R.string.Are_You_Sure_You_Want_To_Unsubscribe)
                .setPositiveButton(R.string.Unsubscribe, this)
                .setNegativeButton(R.string.Cancel, this);
        AlertDialogFragment f = builder.build();
        // This tag must match the one checked in onClickPositive, or confirming does nothing; the
        // delete dialog below uses "delete_dlg" the same way.
        showDialog(f, "unsubscribe_dlg");
    }

    private void showDeleteDialog() {
        if (getActivity() == null) {
            Log.w(TAG, "showDeleteDialog failed, activity does not exist");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        String messageText = SdkDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
        builder.setTitle(R.string.Delete).setMessage(messageText)
                .setPositiveButton(R.string.Delete, this)
                .setNegativeButton(R.string.Cancel, this);
        AlertDialogFragment f = builder.build();
        showDialog(f, "delete_dlg");
    }

    private void openEmail() {
        BinderEmailFragment emailFragment = new BinderEmailFragment();
        Bundle args = new Bundle();
        // The value may be null when the presenter has no loaded board or has been released.
        args.putString("binder_email", presenter.getBinderEmail());
        NavigationUtils.pushFragment(getActivity(), emailFragment, args, true);
    }
}
