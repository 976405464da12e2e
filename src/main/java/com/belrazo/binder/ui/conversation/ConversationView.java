package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Feed2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Todo3;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.TitleSubtitle;

import java.util.ArrayList;

/**
 * Screen contract the conversation presenter drives; progress calls are declared here alongside
 * ProgressView.
 */
public interface ConversationView extends ProgressView {
    void showMessage(String message);

    void showPage(Page2 entity);

    void showDocument(Document2 document2);

    void showFeed(Feed feed);

    void showError(int errorCode, String errorMessage);

    void showSignatureDialog();

    void showTabWithTitle(int index, String title);

    void clearList();

    void showMember(BoardMember boardMember);

    void showTabAt(int position);

    void showDialog(String title, String message);

    void showTitles(ArrayList<TitleSubtitle> titleSubtitles);

    void showProgress();

    void hideProgress();

    void showEditor();

    void showToast(String message);

    void setLoading(boolean isLoading);

    void closeScreen();

    void refreshTabs();

    void notifyChanged();

    void showTodo(Todo2 todo2);

    void showFeedItem(Feed2 feed2);

    void showTodoItem(Todo3 todo3);

    void showPermissionDenied();

    void restoreState();

    /**
     * The parameter is named isAutoEditable but sets whether the screen is editable.
     */
    void setEditable(boolean isAutoEditable);

    void setTodoEnabled(boolean todoEnabled);

    void showEmpty();

    void setChatVisible(boolean visible);

    /**
     * itemType is a long, matching the type passed to ConversationPresenter.openItemByType.
     */
    void showItem(String itemId, long itemType);

    void onSignedOut();

    void showConfirmation(String message);

    void finishAction();
}
