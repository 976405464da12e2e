/*
 * Provides the input row for adding a to-do to one binder: a text field with mention suggestions,
 * a send button shown only while the field has text, and a sort icon wired to a listener from the
 * parent. onCreate unwraps the binder from the arguments and hands it to a new presenter, and
 * onViewCreated attaches this view to it as its last step. The presenter then fills the mention
 * adapter with members and bots and asks for visibility refreshes through the view callbacks.
 */
package com.belrazo.binder.ui.todo.creation;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.list.ParticipantListAdapter;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoCreationFragment extends PresenterFragment<TodoCreationPresenter> implements TodoCreationView {
    public static final String TAG = "a";

    private ViewGroup rootLayout;
    private ImageView sortIcon;
    private AutoMentionedTextView inputView;
    private BrandingImageButton sendButton;
    private View.OnClickListener sortClickListener;
    private ParticipantListAdapter mentionAdapter;
    private UserBoard binder;

    /**
     * The listener is read once in onViewCreated, so it must be set before the view is built to
     * take effect.
     */
    public void setSortClickListener(View.OnClickListener sortClickListener) {
        this.sortClickListener = sortClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Parcelable parcelable = getArguments().getParcelable("UserBinderVO");
        BinderItemVo vo = Parcels.unwrap(parcelable);
        binder = vo.toEntity();
        // Starts empty and is filled by onMentionsLoaded and onMembersLoaded when the presenter's
        // fetches complete.
        mentionAdapter = new ParticipantListAdapter(getActivity(), new ArrayList<BoardMember>());
        // The presenter gets the binder here, before any view is attached, because attachView
        // switches its model to that binder.
        presenter = new TodoCreationPresenterImpl();
        presenter.attachData(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = (ViewGroup) view.findViewById(R.id.layout_todo_creation_root);
        sortIcon = (ImageView) view.findViewById(R.id.iv_sort);
        inputView = (AutoMentionedTextView) view.findViewById(R.id.et_input);
        inputView.setAdapter(mentionAdapter);
        inputView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMentioned(CharSequence number) {
                // Narrows the suggestions to the text the field reports for the current mention.
                if (mentionAdapter != null) {
                    mentionAdapter.setFilterText(number.toString());
                }
            }
        });
        sendButton = (BrandingImageButton) view.findViewById(R.id.btn_send);

        sortIcon.setOnClickListener(sortClickListener);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is hidden whenever the field is empty: typing "a" shows it, and deleting it
                // hides it again.
                if(sendButton!=null){
                    sendButton.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text passes the first check but trims to empty, so nothing is
                // sent; "  buy milk " is sent as "buy milk".
                if (!TextUtils.isEmpty(inputView.getText())) {
                    String inputString = inputView.getText().toString().trim();
                    if (!TextUtils.isEmpty(inputString)) {
                        // Mentioned names are matched against all members and bots the adapter
                        // currently holds.
                        presenter.addTodo(inputString, MemberListHelper.findMentionedNames(inputString, mentionAdapter.getAllItems()));
                        // Input is cleared as soon as the request is issued, not on success;
                        // failures come back through the presenter's error message.
                        clearInput();
                    }
                }
            }
        });
        // Attached last, after every view field is assigned, because the presenter's callbacks use
        // inputView and sendButton.
        presenter.attachView(this);
    }

    private void clearInput() {
        inputView.setText("");
        AppUtils.hideKeyboard(getContext(), inputView);
    }

    /**
     * Member updates only trigger the same visibility refresh as a state change.
     */
    @Override
    public void onDataReady() {
        onStateChanged();
    }

    @Override
    public void onStateChanged() {
        // Input and send are visible only while the presenter reports loading, which is whether
        // its binder model is active; with no presenter both are hidden.
        boolean isLoading = (presenter != null ? presenter.isLoading() : false);
        inputView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMentionsLoaded(List<BoardMember> mentions) {
        MemberListHelper.reloadBinderMembers(mentionAdapter, mentions);
    }

    @Override
    public void onMembersLoaded(List<Bot> participants) {
        MemberListHelper.reloadBots(mentionAdapter, participants);
    }
}
