/*
 * Drives the signature welcome screen from a view-page URL by calling anonymous and binder APIs
 * and reporting each result to the view. attachData parses the token and the optional sequence
 * from the URL query and creates binderService. attachView then shows progress and reads the view
 * binder with that token, so attachData must run first. That read retries on error, reports the
 * access board id, fetches the original binder, and hides progress. The other methods load
 * signature info or a member, resend invites, create or accept a chat binder, or log out; their
 * callbacks check for a detached view before touching it.
 */
package com.belrazo.binder.ui.files.signature;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.model.api.AnonymousApi;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignaturePresenter implements com.belrazo.binder.ui.files.signature.SignWelcomePresenter {
    private static final String TAG = "d";

    static String getTag() {
        return TAG;
    }

    private com.belrazo.binder.ui.files.signature.SignWelcomeView view;
    private String token;
    /**
     * Stays 0 unless the URL carries a non-empty sequence parameter.
     */
    private long sequence;
    private UserBindersManager binderService;
    /**
     * Counts failures of loadAccessBoard since the last success; it is reset only when a success
     * arrives with a view attached.
     */
    private int retryCount = 0;

    @Override
    public void attachData(String data) {
        parseIntent(data);
    }

    @Override
    public void loadByToken(String token) {
        // Sends the sequence parsed in parseIntent, or 0 if there was none, along with the given
        // token.
        AnonymousApi.querySignatureInfo(token, sequence, new com.belrazo.binder.model.service.ApiCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                Map<String, String> resultMap = (Map)result;
                onSignatureInfo(resultMap);
            }

            @Override
            public void onError(int errorCode, String message) {
                if(view!= null) {
                    view.showError(message);
                }
            }

            public void onSignatureInfo(Map<String, String> resultMap) {
                // A null map is dropped without telling the view; a map without signature_id shows
                // an error with an empty message.
                if(resultMap != null){
                    if(resultMap.containsKey("signature_id")){
                        String signatureId = resultMap.get("signature_id");
                        SignatureFile signatureFile = new SignatureFile();
                        signatureFile.setId(signatureId);
                        // token here is loadByToken's parameter, which shadows the field, so the
                        // shown file's object id is the token passed in.
                        signatureFile.setObjectId(token);
                        if(view != null){
                            view.showSignatureFile(signatureFile);
                        }
                    }else{
                        if(view != null){
                            view.showError("");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onViewToken(String token) {
        AnonymousApi.fetchAnonymousUser(token, new ApiCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                BoardMember member = (BoardMember) result;
                onMember(member);
            }

            @Override
            public void onError(int errorCode, String message) {
                if(view != null) {
                    view.showError(message);
                }
            }

            public void onMember(BoardMember member) {
                // A null member is ignored and the view is not told.
                if(member!= null) {
                    if(view != null) {
                        view.showBinderInfo(member);
                    }
                }
            }
        });
    }

    public void parseIntent(String viewPageurl) {
        // binderService is created here, so acceptBinder and release act on it only after
        // attachData.
        binderService = new UserBindersManager();
        Uri uri = Uri.parse(viewPageurl);

        // getQueryParameter returns null when the URL has no token.
        token = uri.getQueryParameter("token");

        if (!TextUtils.isEmpty(uri.getQueryParameter("sequence"))) {
            // A non-numeric sequence makes parseLong throw NumberFormatException out of
            // attachData.
            sequence = Long.parseLong(uri.getQueryParameter("sequence"));
        }
    }

    @Override
    public void release() {
        if (binderService != null) {
            binderService.reset();
            binderService = null;
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void attachView(SignWelcomeView view) {
        this.view = view;
        if(this.view != null){
            this.view.showProgress();
        }
        // The read starts even when a null view is attached; its results then go unreported.
        loadAccessBoard();
    }

    private void loadAccessBoard() {
        AnonymousApi.readViewBinder(token, new ApiCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                Map<String, String> resultMap = (Map) result;
                onAccessBoardInfo(resultMap);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(getTag(), "errorCode==" + errorCode + " message==" + message);
                // The count goes up before the check, which allows five retries, six attempts in
                // all: the sixth failure sets the count to 6, fails the check, and ends by hiding
                // progress and showing the error.
                retryCount++;
                if (retryCount <= 5) {
                    // Retry up to 5 times, one second apart.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadAccessBoard();
                        }
                    }, 1000L);
                } else {
                    if(view != null){
                        view.hideProgress();
                        view.showError(message);
                    }

                }
            }

            public void onAccessBoardInfo(Map<String, String> resultMap) {
                if (resultMap.containsKey("access_board_id")){
                    String accessBoardId = resultMap.get("access_board_id");
                    if (view != null){
                        view.showAccessBoardId(accessBoardId);
                    }
                }
                if (resultMap.containsKey("original_board_id")){
                    String originalBoardId = resultMap.get("original_board_id");
                    // The original binder is fetched separately; if that fetch fails, the error is
                    // only logged and progress is not affected.
                    BinderUtils.getBinderById(originalBoardId, new com.belrazo.binder.model.service.ApiCallbacks.Callback() {
                        @Override
                        public void onCompleted(Object result) {
                            UserBoard userBoard = (UserBoard) result;
                            onBinder(userBoard);
                        }
                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e("getUserBinderFromBinderId", "errorCode==" + errorCode + " message==" + message);
                        }

                        public void onBinder(UserBoard userBoard) {
                            if(userBoard!= null) {
                                if(view !=  null) {
                                    view.showBinder(userBoard);
                                }
                            }
                        }
                    });
                }

                // Progress hides as soon as the map is handled, without waiting for the original
                // binder fetch.
                if(view!= null) {
                    view.hideProgress();
                    retryCount = 0;
                }
            }
        });

    }

    /**
     * Resends invites to the current user's email and the member's email. Each is added only when
     * StringUtils.isNotEmpty accepts it. The first returned binder decides the screen: status 10
     * opens a private chat and any other status shows the chat binder. A null or empty list shows
     * the empty chat. Errors are ignored.
     */
    @Override
    public void openInvitee(BoardMember boardMember) {
        // A fresh manager serves this request instead of binderService, so it does not depend on
        // parseIntent having run.
        GroupMemberApi mService = new UserBindersManager();
        String email = MyProfileInteractorImpl.getInstance().getSettings().getEmail();
        InviteesVO inviteesVO = new InviteesVO();

        List<String> emails = new ArrayList<>();
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(email)) {
            emails.add(email);
        }
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(boardMember.getEmail())) {
            emails.add(boardMember.getEmail());
        }
        inviteesVO.setEmails(emails);

        mService.resendInvites(inviteesVO, new com.belrazo.binder.model.service.ApiCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                List<UserBoard> binders = (List<UserBoard>)result;
                onMembersFound(binders);
            }

            @Override
            public void onError(int errorCode, String message) {
            }

            public void onMembersFound(List<UserBoard> binderResultSet) {
                if(binderResultSet != null && !binderResultSet.isEmpty()) {
                    UserBoard binder = binderResultSet.get(0);
                    if (binder.getStatus() == 10) {
                        if(view != null) {
                            view.openPrivateChat(binder);
                        }
                    } else {
                        if(view != null) {
                            view.showChatBinder(binder);
                        }
                    }
                } else if (view != null) {
                    view.confirmStartChat();
                }
            }
        });
    }

    @Override
    public void addFileToBinder(String binderId, UserBoard userBinder) {
        // Makes no request: it shows progress and then the given binder.
        if(view != null) {
            view.showProgress();
        }
        if(view != null) {
            view.showChatBinder(userBinder);
        }
    }

    /**
     * Adds the current user's email to the list from getEmails when it is missing, then needs at
     * least two entries before inviting. For example, [me@x] with current email me@x stays at one
     * entry, logs an error and returns, while [a@x] becomes [a@x, me@x] and goes ahead. A null or
     * empty list does nothing.
     */
    @Override
    public void createBinderWith(String binderName, InviteesVO inviteesVO) {
        String email = MyProfileInteractorImpl.getInstance().getSettings().getEmail();
        List<String> emailList = inviteesVO.getEmails();
        if (emailList != null && !emailList.isEmpty()) {
            boolean isAddCurrentUser = false;
            for (String chatName : emailList) {
                // The match uses equals, so it is case-sensitive.
                if (chatName.equals(email)) {
                    isAddCurrentUser = true;
                    break;
                }
            }
            if (!isAddCurrentUser) {
                emailList.add(email);
            }
            if (emailList.size() <= 1) {
                Log.e(TAG, "Error startPrivateChat emails is less than one");
                return;
            }
            if (inviteesVO == null) {
                return;
            }
            if(view != null) {
                view.showProgress();
            }
            // An error only hides progress; on success the new binder is shown before progress
            // hides.
            new UserBindersManager().inviteLegacy(inviteesVO, new com.belrazo.binder.model.service.ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object result) {
                    UserBoard userBoard = (UserBoard) result;
                    onBinderCreated(userBoard);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if(view != null) {
                        view.hideProgress();
                    }
                }

                public void onBinderCreated(UserBoard userBoard) {
                    if(view != null) {
                        view.showChatBinder(userBoard);
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * binder is final so the success callback shows the same binder that was accepted; with no
     * binderService no request is sent.
     */
    @Override
    public void acceptBinder(final UserBoard binder) {
        if(view != null) {
            view.showProgress();
        }
        if(binderService != null) {
            binderService.acceptBinder(binder, new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object result) {
                    Void nothing = (Void) result;
                    onAccepted(nothing);
                }

                public void onAccepted(Void aVoid) {
                    if(view != null) {
                        view.showChatBinder(binder);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(getTag(), "acceptBinder errorCode {} message {}", errorCode, message);
                    if(view != null) {
                        view.hideProgress();
                    }
                }
            });
        }

    }

    @Override
    public void logOut() {
        // Unlike the other actions, logOut needs an attached view and throws IllegalStateException
        // without one.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showProgress();
        BinderInfoService binderInfoService = MyProfileInteractorImpl.getInstance();
        if (binderInfoService != null) {
            // On success the view hides progress and handles logout, and then startUpgrade runs
            // even if the view has detached; an error only hides progress.
            binderInfoService.getCount(new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object result) {
                    Void nothing = (Void) result;
                    onLoggedOut(nothing);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if(view != null) {
                        view.hideProgress();
                    }
                }

                public void onLoggedOut(Void aVoid) {
                    if(view != null) {
                        view.hideProgress();
                        view.onLogout();
                    }
                    MyProfileInteractorImpl.getInstance().startUpgrade();
                }
            });
        }
    }
}
