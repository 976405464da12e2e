package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.SvgTag;

import java.util.List;

import org.json.JSONArray;

/**
 * The elements, position comments and signees of one page, kept up to date by its
 * subscriptions. Pushed changes go to the ElementRepositoryListener given to attach.
 */
public interface ElementSubscriber extends ApiCallbacks {

    /**
     * Receives the changes of the page, its elements and its position comments.
     */
    interface ElementRepositoryListener {
        void onElementsAdded(List<SvgTag> elements);

        void onElementsUpdated(List<SvgTag> elements);

        void onElementsDeleted(List<SvgTag> elements);

        void onPageVectorUpdated();

        void onPageUpdated();

        void onPageDeleted();

        void onPositionCommentsAdded(List<PositionComment> comments);

        void onPositionCommentsUpdated(List<PositionComment> comments);

        void onPositionCommentsDeleted(List<PositionComment> comments);
    }

    void attach(BinderPage m, ElementRepositoryListener listener);

    void subscribe();

    void retrieveElements(Callback<List<SvgTag>> callback);

    void retrievePositionComments(Callback<List<PositionComment>> callback);

    void createElement(String svgTag, int type, List<String> resourceNames, List<String> resourcePaths, Callback<SvgTag> callback);

    void createSignatureElement(String svgTag, int type, Callback<SvgTag> callback);

    void updateSignatureElement(SvgTag element, String svgTag, List<String> resourceNames, List<String> resourcePaths, Callback<Void> callback);

    void deleteSignatureElements(List<SvgTag> elements, Callback<Void> callback);

    void deleteElement(SvgTag element, Callback<Void> callback);

    void createComment(String text, List<String> mentionedUserIds, String filePath, long dataLength, Callback<FeedItem> callback);

    void createCommentWithOriginal(String text, List<String> mentionedUserIds, String filePath, long dataLength, FeedItem orignalFeedItem, Callback<FeedItem> callback);

    void updateComment(FeedItem comment, String text, List<String> mentionedUserIds, Callback<Void> callback);

    void updateCommentWithIndex(FeedItem comment, int index_x, int index_y, String text, List<String> mentionedUserIds, Callback<Void> callback);

    void deleteComment(FeedItem comment, Callback<Void> callback);

    void rotatePage(long rotate, Callback<Void> callback);

    void updateVector(String filePath, boolean generateFeed, Callback<Void> callback);

    void requestPageEditor(Callback<Void> callback);

    void removePageEditorLock(Callback<Void> callback);

    void rename(String name, Callback<Void> callback);

    void createPositionComment(int index_x, int index_y, String text, String filePath, long dataLength, List<String> mentionedUserIds, Callback<PositionComment> callback);

    void reset();

    void createSigneeByUserId(Member member, Callback<Signee> callback);

    void createSigneeByEmail(String email, Callback<Signee> callback);

    void createSignees(JSONArray array, Callback<Signee> callback);

    void assignSignatureElementTo(SvgTag element, Member member, Callback<Void> callback);

    void unassignSignatureElement(SvgTag element, Callback<Void> callback);

    void signElementOffline(SignatureElement element, String svgTag, String pngPath, String svgPath, Callback<Void> callback);

    void signElement(SignatureElement element, String svgTag, String pngPath, String svgPath, Callback<Void> callback);

    void uploadSignatureElementResource(SignatureElement element, String svgTag, String resourceName, String resourcePath, boolean isOffline, Callback<Void> callback);

    void updateElement(SvgTag element, String svgTag, List<String> resourceNames, List<String> resourcePaths, Callback<SvgTag> callback);

    void updateSigneeInitials(Signee signee, String initialsText, boolean isClearSignature, Callback<Void> callback);

    void updateSigneeSignature(Signee signee, String resourcePath, String resourceName, Callback<Void> callback);

    void submitSigneeViewTime(Signee signee, Callback<Void> callback);
}
