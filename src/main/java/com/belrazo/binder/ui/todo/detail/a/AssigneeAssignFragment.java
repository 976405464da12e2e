/*
 * Lets the user pick who a to-do is assigned to, applies the choice at once through the presenter,
 * and then closes the hosting activity. A board member passing isViewer is not assigned, but any
 * other board member or team member is. The top null "No one" row assigns null. The right text
 * button just finishes, and the left one pops back a fragment.
 */
package com.belrazo.binder.ui.todo.detail.a;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

public class AssigneeAssignFragment extends AssigneeListFragment {
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Member data = (Member) listView.getAdapter().getItem(position);
        if (data instanceof BoardMember) {
            if (!isViewer((BoardMember) data)) {
                presenter.assignTo(todoEntity, data);
                finishSelection();
            }
        } else if (data instanceof TeamMember) {
            presenter.assignTo(todoEntity, data);
            finishSelection();
        } else if (data == null) {
            presenter.assignTo(todoEntity, null);
            finishSelection();
        }
    }

    private void finishSelection() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            finishSelection();
        } else if (id == R.id.btn_left_text) {
            NavigationUtils.popFragment(getActivity());
        }
    }
}
