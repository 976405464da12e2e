/*
 * Supplies the signer screen's candidate list, then submits the chosen signers and the
 * sign-by-order setting. attachData stores the binder and creates a BinderModelImpl; attachView
 * registers as its listener and switches to the binder by id, after which member and loading
 * callbacks rebuild the candidates through loadSigners. showSigners turns the chosen members into
 * a JSON array and creates signees on the signature file's first page, while setSignByOrder
 * updates the file itself. The fragment calls attachData, showSignature and attachView in that
 * order, since each later step relies on what the earlier ones set.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.PageServiceImpl;
import com.belrazo.binder.model.api.ParticipantUtils;
import com.belrazo.binder.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignersPresenter extends BasePresenter<SignersView, Binder> implements SignerSelectView, BinderInteractor.BinderListener {
    private static final String TAG = "d";
    /**
     * Created in attachData; attachView and setSignByOrder both use it, so attachData must run
     * before them.
     */
    private BinderModelImpl signatureManager;
    private int unusedCount = 0;
    private Binder binder;
    private SignatureFile signatureFile;

    public SignersPresenter() {
    }

    @Override
    public void attachData(Binder binder) {
        this.binder = binder;
        signatureManager = new BinderModelImpl();
    }

    @Override
    public void attachView(SignersView view) {
        super.attachView(view);
        signatureManager.setListeners(this);
        // From here on the presenter's listener methods receive this binder's events.
        signatureManager.switchBinderById(binder.getObjectId(), null);
    }

    /**
     * Only stores the file. showSigners and setSignByOrder read it later, so this has to run first;
     * the fragment calls it before attachView.
     */
    @Override
    public void showSignature(SignatureFile signatureFile) {
        this.signatureFile = signatureFile;
    }

    /**
     * Builds the candidate list from the binder's members. Null, already-listed and disabled
     * entries are dropped, and an editor entry adds its group's enabled members in place of
     * itself. Removals go through the iterators, so the lists from toBoardMemberList and
     * getMembers are changed in place. A null or empty member list gives an empty list to the
     * view.
     */
    private void loadSigners() {
        List<Member> members = new ArrayList<>();
        List<BoardMember> boardMembers = ParticipantUtils.toBoardMemberList(binder.getMembers());
        if (boardMembers != null) {
            Iterator<BoardMember> it1 = boardMembers.iterator();
            while (it1.hasNext()) {
                BoardMember member = it1.next();
                if (member == null) {
                    it1.remove();
                    continue;
                }

                // Checks the entries already collected, so a later board member equal to one of
                // them is dropped.
                if (members.contains(member)) {
                    it1.remove();
                    continue;
                }

                if (member.isDisabled()) {
                    it1.remove();
                    continue;
                }

                if (member.isEditor()) {
                    // a group entry is replaced by its own members
                    UserTeam team = member.getGroup();
                    if (team != null) {
                        List<TeamMember> groupMembers = team.getMembers();
                        if (groupMembers != null) {
                            Iterator<TeamMember> it2 = groupMembers.iterator();
                            while (it2.hasNext()) {
                                TeamMember groupMember = it2.next();
                                // Null group members are skipped but, unlike null board members,
                                // stay in the group's list.
                                if (groupMember == null)
                                    continue;
                                if (members.contains(groupMember)) {
                                    it2.remove();
                                    continue;
                                }
                                if (groupMember.isDisabled()) {
                                    it2.remove();
                                    continue;
                                }
                                // For example, board members [Alice, editor group {Bob, disabled
                                // Carol}, null] give the candidates [Alice, Bob].
                                members.add(groupMember);
                            }
                        }
                    }
                } else {
                    members.add(member);
                }
            }
        }
        if (view != null) {
            view.showSigners(members);
        }
    }

    @Override
    public void setLoading(boolean photoChanged) {
        loadSigners();
    }

    @Override
    public void onMembersAdded(List<BoardMember> boardMembers) {
        loadSigners();
    }

    @Override
    public void onMembersRemoved(List<BoardMember> boardMembers) {
        loadSigners();
    }

    @Override
    public void onMembersUpdated(List<BoardMember> boardMembers) {
        loadSigners();
    }

    @Override
    public void showSigners(List<Member> signers) {
        if (view != null) {
            view.showProgress();
        }
        if (signers != null) {
            JSONArray userArray = new JSONArray();
            for (Member signer : signers) {
                try {
                    // signers without an alias are identified by user id, or by email when they have none
                    if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) signer.getAlias())) {
                        if (TextUtils.isEmpty(signer.getUserId())) {
                            JSONObject jsonObject = new JSONObject().put("email", signer.getEmail());
                            userArray.put(jsonObject);
                        } else {
                            JSONObject jsonObject = new JSONObject().put("user_id", signer.getUserId());
                            userArray.put(jsonObject);
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject().put("email", signer.getAlias());
                        userArray.put(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ElementSubscriber pageService = new PageServiceImpl();
            // Signees are created against the first page of the file stored by showSignature.
            pageService.attach(signatureFile.getFirstPage(), null);
            pageService.createSignees(userArray, new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object receipt) {
                    // The Signee receipt is cast but not read further; success hides progress and
                    // tells the view the signers were saved.
                    onSigneesCreated((Signee) receipt);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSignersError();
                    }
                }

                public void onSigneesCreated(Signee signee) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSignersSaved();
                    }
                }
            });
        }
    }

    @Override
    public void setSignByOrder(boolean signByOrder) {
        if (signatureManager != null) {
            signatureManager.updateSignatureFile(signatureFile, signatureFile.getName(), signatureFile.getOrderNumber(), signByOrder, new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object o) {
                    onSignatureUpdated((Void) o);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.onSignatureResult(false);
                    }
                }

                public void onSignatureUpdated(Void unused) {
                    if (view != null) {
                        view.onSignatureResult(true);
                    }
                }
            });
        }
    }

    @Override
    public void onUpToDate() {

    }

    @Override
    public void onBoardDeleted() {

    }

    @Override
    public void onBoardUpdated() {

    }

    @Override
    public void onError(int errorCode, String errorMsg) {

    }

    @Override
    public void onFatalError(int errorCode, String errorMsg) {

    }

    @Override
    public void onThumbnailUpdated() {

    }

    @Override
    public void onUserEntered(BinderInteractor.BinderEvent event) {

    }

    @Override
    public void onUserTyping(BoardMember boardMember, long unreadCount) {

    }
}
