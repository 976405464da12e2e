package com.belrazo.binder.ui.todo.detail.comment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.list.ParticipantListAdapter;
import com.belrazo.binder.ui.todo.detail.TodoDetailBaseFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * View for displaying the todo activities
 */
public class TodoCommentsFragment extends TodoDetailBaseFragment<CommentsPresenter> implements View.OnClickListener, View.OnLongClickListener, ActionBarProvider, CommentsView {

    private static final String TAG = "b";

    /**
     * The comment entry bar, shown only when canWrite is set.
     */
    private View sendLayout;
    private ListView listView;
    private TodoActivityAdapter adapter;
    private EmojiconAutoMentionedTextView commentInput;
    /**
     * The people offered while a mention is typed; showMembers fills it.
     */
    private ParticipantListAdapter mentionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Created before the presenter attaches, so showMembers has an adapter to fill.
        mentionAdapter = new ParticipantListAdapter<>(getActivity(), new ArrayList<BoardMember>());
        // The presenter is created with the fragment rather than its view, so it exists before
        // onViewCreated calls attachView.
        presenter = new CommentsPresenterImpl();
        presenter.attachData(todoEntity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private boolean shouldOpenKeyboard() {
        // Reads the "openKeyboard" argument; gives false when no arguments were set or the key is
        // absent.
        return (super.getArguments() == null) ? false : super.getArguments().getBoolean("openKeyboard", false);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_comments, container, false);
        return mRootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(null);
        BinderTodo todo = todoEntity;
        // The adapter starts empty; rows arrive when the presenter calls showActivities.
        List<Feed> feeds = new ArrayList<>();
        // The fragment itself is the long-click listener for comment rows; see onLongClick.
        adapter = new TodoActivityAdapter(feeds, getActivity(), this);
        listView.setAdapter(adapter);

        final Button sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        commentInput = (EmojiconAutoMentionedTextView) view.findViewById(R.id.edt_send_comment);
        commentInput.setAdapter(mentionAdapter);
        commentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMentioned(CharSequence mentionChars) {
                if (mentionAdapter != null) {
                    // Narrows the mention suggestions to the characters the input reports.
                    mentionAdapter.setFilterText(mentionChars.toString());
                }
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    // The send button is hidden while the input is empty; for example, it
                    // disappears again when the last character is deleted.
                    sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendLayout = view.findViewById(R.id.layout_send_comment);
        // Users without write access get no entry bar at all.
        sendLayout.setVisibility(canWrite ? View.VISIBLE : View.GONE);

        // Called last, because attachView starts the load and calls showMembers, which need
        // adapter and mentionAdapter already set.
        presenter.attachView(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shouldOpenKeyboard()) {
            // The input is focused only when the opener asked for the keyboard.
            commentInput.requestFocus();
            AppUtils.hideSoftInput(getActivity());
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // Paired with the unlock in onPause.
        AppUtils.setOrientationLocked(true, getActivity());

    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.setOrientationLocked(false, getActivity());

    }


    @Override
    public ActionBarConfig getActionBarConfig(boolean floatMode) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.reset();
                // The right text button carries the id that onClick checks to close the screen.
                actionBarView.showRightTextButton(R.string.Close);
                actionBarView.setTitle(R.string.Activities);

            }
        };
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    private void sendComment() {
        // Empty input is ignored; the text watcher also hides the send button in that case.
        if (commentInput == null) {
            return;
        }
        String comment = commentInput.getText().toString();
        if (comment.isEmpty()) {
            return;
        }

        BinderTodo todo = todoEntity;
        if (todo == null) {
            return;
        }

        // The list is not changed here; new rows appear only when the presenter calls
        // showActivities.
        presenter.createComment(comment);
        // Clearing the input also hides the send button, through the text watcher.
        commentInput.setText("");
        NavigationUtils.hideKeyboard(commentInput.getContext(), commentInput);
    }

    @Override
    public void showActivities(List<Feed> activities) {
        adapter.setActivities(activities);
    }

    @Override
    public void showMembers(List<BoardMember> boardMembers) {
        if (mentionAdapter != null) {
            // Change notices are paused while the list is rebuilt, then sent once by
            // notifyDataSetChanged at the end.
            mentionAdapter.setNotifyOnChangeEnabled(false);
            mentionAdapter.clearItems();
            if (boardMembers != null) {
                Iterator<BoardMember> it = boardMembers.iterator();
                while (it.hasNext()) {
                    BoardMember boardMember = it.next();
                    if (boardMember == null) {
                        // Null entries are removed from the caller's list itself, not just
                        // skipped.
                        it.remove();
                        continue;
                    }
                    // An editor is offered along with each member of its team except the current
                    // user; other members are offered unless they are the current user. For
                    // example, an editor whose team holds the current user and two others adds
                    // three entries.
                    if (boardMember.isEditor()) {
                        mentionAdapter.addItem(boardMember);
                        UserTeam team = boardMember.getGroup();
                        List<TeamMember> members = team != null ? team.getMembers() : null;
                        if (members != null) {
                            for (TeamMember member : members) {
                                if (member != null && !member.isMyself()) {
                                    mentionAdapter.addItem(member);
                                }
                            }
                        }
                    } else {
                        if (!boardMember.isMyself()) {
                            mentionAdapter.addItem(boardMember);
                        }
                    }
                }
            }
            mentionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True only for the current user's own comment created within the last 30 minutes. A comment
     * created 10 minutes ago gives 600,000 ms, within 1,800,000, so it is true; the adapter uses
     * the same window to allow the long click.
     */
    private boolean canModifyComment(FeedItem feedItem) {
        if (feedItem == null) {
            return false;
        }
        if (TextUtils.equals(feedItem.getActor().getUserId(), BinderSdk.getSdk().getUserId())) {
            return System.currentTimeMillis() - feedItem.getCreatedTime() <= 30 * 60 * 1000;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        final FeedItem feedItem = (FeedItem) view.getTag();
        if (canModifyComment(feedItem)) {
            // Item id 1 is Edit and 2 is Delete; both use the same check, so the menu has both or
            // neither.
            popupMenu.getMenu().add(Menu.NONE, 1, 0, R.string.Edit);
        }
        if (canModifyComment(feedItem)) {
            popupMenu.getMenu().add(Menu.NONE, 2, 0, R.string.Delete);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                    builder.setTitle(R.string.Edit);
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    View editView = layoutInflater.inflate(R.layout.dialog_with_edit, null);
                    final EditText text = (EditText) editView.findViewById(R.id.editText);
                    // The dialog opens with the current text, so the user edits it rather than
                    // retyping it.
                    text.setText(feedItem.getText());
                    builder.setView(editView);
                    builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NavigationUtils.hideKeyboard(getActivity(), text);
                            String comment = text.getText().toString();
                            if (presenter != null) {
                                presenter.updateComment(feedItem, comment);
                            }
                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NavigationUtils.hideKeyboard(getActivity(), text);
                        }
                    });
                    Dialog dialog = builder.create();
                    // Asks for the soft keyboard to show as soon as the dialog opens.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                } else if (item.getItemId() == 2) {
                    if (presenter != null) {
                        // Deletes at once, with no confirmation dialog.
                        presenter.deleteComment(feedItem);
                    }
                }
                return true;
            }
        });
        popupMenu.show();

        // Returning true consumes the long click, so no normal click follows.
        return true;
    }


}
