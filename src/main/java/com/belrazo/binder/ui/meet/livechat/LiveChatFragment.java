/*
 * Screen for the meeting's live chat: a list of comments above an input box with a send button.
 * onCreate makes the presenter and registers it for events. onViewCreated builds the adapter and
 * only then attaches the view, because attaching loads the existing messages straight into that
 * adapter. The presenter then calls back through the LiveChatView methods to add, refresh or
 * remove rows, and sendMessage hands typed text to it. onDestroyView detaches the view, and
 * onDestroy releases and drops the presenter.
 */
package com.belrazo.binder.ui.meet.livechat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.CommentRoster;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.sdk.R;

import java.util.List;

public class LiveChatFragment extends BaseSupportFragment implements View.OnClickListener, View.OnLongClickListener, LiveChatView {
    private LiveChatAdapter adapter;
    private EditText commentInput;
    private Listener listener;
    private LiveChatPresenter presenter;
    /**
     * Built as a field so the same listener is set on the list in onViewCreated; it looks up the
     * pressed comment and returns when there is none.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            CommentRoster comment = (CommentRoster) LiveChatFragment.this.getListView().getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
            if (comment == null) {
                return;
            }
        }
    };

    public LiveChatFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new LiveChatPresenterImpl();
        // Passing null fits the Void data type; in the implementation this registers the presenter
        // on the meeting event bus.
        this.presenter.attachData(null);
    }

    @Override
    public void onDestroy() {
        AppUtils.hideKeyboard(this.getActivity(), this.getView());
        if (this.presenter != null) {
            this.presenter.release();
            this.presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        return this.mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getListView().setDivider(null);
        adapter = new LiveChatAdapter(this.getContext());
        this.getListView().setAdapter(this.adapter);
        this.getListView().setOnCreateContextMenuListener(this.contextMenuListener);

        final ImageButton sendButton = view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        this.commentInput = view.findViewById(R.id.et_comments);
        this.commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean notBlank = !TextUtils.isEmpty(s);
                if (sendButton != null) {
                    // The button shows for any non-empty text, spaces only included; sendMessage
                    // then rejects text that trims to nothing.
                    sendButton.setVisibility(notBlank ? View.VISIBLE : View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends only for editor action id 4, and when a key event comes with it, only for
                // action 1; returning false leaves the default editor handling in place.
                if (actionId == 4 && (event == null || event.getAction() == 1)) {
                    LiveChatFragment.this.sendMessage(sendButton);
                }
                return false;
            }
        });
        if (this.presenter != null) {
            // This must follow the adapter setup, because attachView loads the chat's current
            // messages into this adapter at once.
            this.presenter.attachView(this);
        }

    }

    @Override
    public void onDestroyView() {
        if (this.presenter != null) {
            this.presenter.detachView();
        }

        super.onDestroyView();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    @Override
    public void loadMessages(List<ChatMessage> messages) {

        if (messages != null && !messages.isEmpty()) {
            // Rows are added one by one with notification off, and the list is told once after the
            // loop. Unlike addMessages, this makes no duplicate check.
            this.adapter.setNotifyOnChange(false);

            for (ChatMessage message : messages) {
                this.adapter.add((CommentRoster) message);
            }

            this.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void addMessages(List<ChatMessage> messages) {
        if (this.adapter != null && messages != null) {
            for (ChatMessage message : messages) {
                // A message that the server sends again is shown once.
                if (this.adapter.getPosition((CommentRoster) message) < 0) {
                    this.adapter.add((CommentRoster) message);
                }
            }
        }

    }

    @Override
    public void refreshMessages(List<ChatMessage> messages) {
        // The list passed in is not read; every row is redrawn from the adapter's items.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void removeMessages(List<ChatMessage> messages) {
        if (this.adapter != null && messages != null) {
            for (ChatMessage message : messages) {
                this.adapter.remove((CommentRoster) message);
            }
        }

    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            this.sendMessage(v);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        CommentRoster comment = null;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // A null menu info or a bad position throws inside the try, which leaves comment null and
        // makes the method return false.
        try {
            comment = (CommentRoster) super.getListView().getItemAtPosition(info.position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (comment == null) {
            return false;
        } else {
            // Menu items are told apart by their order: order 0 copies the comment's text to the
            // clipboard, and other orders go to the default handling.
            switch (item.getOrder()) {
                case 0:
                    ClipboardUtils.copyText(this.getContext(), comment.getText());
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
    }

    private void sendMessage(View v) {
        // The keyboard is hidden first, even when nothing is sent.
        AppUtils.hideKeyboard(v.getContext(), v);
        Editable textMessage = this.commentInput.getText();
        if (TextUtils.isEmpty(textMessage)) {
            return;
        }

        // Surrounding whitespace is dropped, so "  hi " is sent as "hi", and text of spaces only
        // is neither sent nor cleared.
        String message = textMessage.toString().trim();
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (this.presenter != null) {
            this.presenter.sendChat(message);
        }
        // The box is cleared as soon as the text is handed over, before the send completes, and
        // also when there is no presenter.
        this.commentInput.setText("");
    }

    public interface Listener {
    }
}
