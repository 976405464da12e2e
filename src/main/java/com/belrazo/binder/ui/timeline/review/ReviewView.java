/*
 * Callbacks the presenter uses to show the category, similar binders and invite results, on top of
 * the progress display.
 */
package com.belrazo.binder.ui.timeline.review;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface ReviewView extends ProgressView {

    void showCategory(BoardCategory category);

    void showSimilarBinders(List<UserBoard> binders);

    void onInviteesSaved(boolean success, InviteesVO request);
}
