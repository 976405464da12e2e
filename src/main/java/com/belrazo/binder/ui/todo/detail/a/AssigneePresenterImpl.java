/*
 * Builds the ordered list of possible assignees from the binder's members, pushes it to the
 * attached view, and sends assignment requests. attachData must come before attachView, because
 * attachView loads at once from the stored binder. Member added, updated and removed events
 * rebuild the list, and the other listener events are ignored.
 */
package com.belrazo.binder.ui.todo.detail.a;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.TodoModel;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AssigneePresenterImpl extends BasePresenter<AssigneeView, Binder> implements BinderInteractor.BinderListener, AssigneePresenter {
    private static final String TAG = "e";
    private Binder model;

    /**
     * A new request object is made for every assignment.
     */
    BinderApi createAssignmentRequest() {
        BinderApi request = new TodoModel();
        return request;
    }

    /**
     * Orders members by full name, ignoring case. A null name sorts as the empty string, so it
     * comes before any named member.
     */
    private static Comparator<BoardMember> NAME_COMPARATOR = new Comparator<BoardMember>() {
        public int compare(BoardMember bm1, BoardMember bm2) {
            String n1 = bm1.getFullName();
            String n2 = bm2.getFullName();
            if (n1 == null) {
                n1 = "";
            }
            if (n2 == null) {
                n2 = "";
            }
            return n1.compareToIgnoreCase(n2);
        }
    };

    @Override
    public void attachData(Binder data) {
        this.model = data;
    }

    @Override
    public void attachView(AssigneeView v) {
        super.attachView(v);
        loadAssignees();
    }

    /**
     * Sorts the members by name and drops null entries and those whose user type is 100 from the
     * list getMembers returned. Each editor is listed followed directly by the non-null members of
     * its group. Example: alice and editor bob with group [x, y] give [alice, bob, x, y], which
     * the adapter shows under the "No one" row.
     */
    private void loadAssignees() {
        List<Member> assignees = new ArrayList<>();
        List<BoardMember> members = model.getMembers();
        if (members != null && members.size() > 1) {
            Collections.sort(members, NAME_COMPARATOR);
        }
        if (members != null) {
            Iterator<BoardMember> iter = members.iterator();
            while (iter.hasNext()) {
                BoardMember m = iter.next();
                if (m == null || m.getUserType() == 100) {
                    iter.remove();
                    continue;
                }
                if (m.isEditor()) {
                    assignees.add(m);
                    UserTeam grp = m.getGroup();
                    if (grp != null) {
                        List<TeamMember> grpMembers = grp.getMembers();
                        if (grpMembers != null) {
                            for (TeamMember grpMember : grpMembers) {
                                if (grpMember == null) {
                                    continue;
                                }
                                assignees.add(grpMember);
                            }
                        }
                    }
                }
                else {
                    assignees.add(m);
                }
            }
        }

        // Reads the view once into a local; with no view attached, the built list is dropped.
        AssigneeView v = view;
        if (v != null) {
            v.setAssignees(assignees);
        }
    }

    /**
     * Shows loading, then saves the member through a fresh request bound to the to-do. A null
     * member comes from the "No one" row.
     */
    @Override
    public void assignTo(BinderTodo binderTodo, Member userObject) {
        Log.i(TAG, "assignTo called with: binderTodo = {}, userObject = {}", binderTodo, userObject);
        // hideLoading happens only in setLoading.
        showLoading();
        BinderApi request = createAssignmentRequest();
        request.attachListener(binderTodo, null);
        request.saveProfile(userObject, newCallback(Void.class, TAG));
    }

    /**
     * Hides loading and rebuilds the list from the current binder members.
     */
    @Override
    public void setLoading(boolean isReload) {
        hideLoading();
        loadAssignees();
    }

    @Override
    public void onFatalError(int errorCode, String error) {

    }

    @Override
    public void onUserEntered(BinderInteractor.BinderEvent event) {

    }

    /**
     * Each membership change rebuilds the whole list, so the lists passed in are not used.
     */
    @Override
    public void onMembersAdded(List<BoardMember> addedMembers) {
        loadAssignees();
    }

    @Override
    public void onMembersUpdated(List<BoardMember> members) {
        loadAssignees();
    }

    @Override
    public void onUserTyping(BoardMember newBoardMember, long preUserId) {

    }

    @Override
    public void onMembersRemoved(List<BoardMember> members) {
        loadAssignees();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {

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
    public void onThumbnailUpdated() {

    }
}
