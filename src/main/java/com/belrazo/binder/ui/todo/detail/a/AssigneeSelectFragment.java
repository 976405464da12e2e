package com.belrazo.binder.ui.todo.detail.a;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.vo.TodoItemVo;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class AssigneeSelectFragment extends AssigneeListFragment {
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Member member = (Member) listView.getAdapter().getItem(position);
        if (member instanceof BoardMember) {
            BoardMember bm = (BoardMember) member;
            // Unlike the assign screen, disabled members are blocked here too. A blocked click
            // leaves the screen open.
            boolean cannotSelect = isViewer(bm) || isDisabled(bm);
            if (!cannotSelect) {
                Intent intent = new Intent();
                TodoItemVo item = new TodoItemVo();
                item.loadFrom(bm);
                intent.putExtra("vo", Parcels.wrap(item));
                NavigationUtils.setResultAndFinish(getActivity(), Activity.RESULT_OK, intent);
            }
        } else if (member instanceof TeamMember) {
            Intent intent = new Intent();
            ChatItemVo item = new ChatItemVo();
            item.loadFrom((TeamMember) member);
            intent.putExtra("vo", Parcels.wrap(item));
            NavigationUtils.setResultAndFinish(getActivity(), Activity.RESULT_OK, intent);
        } else if (member == null) {
            NavigationUtils.setResultAndFinish(getActivity(), Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            NavigationUtils.setResultAndFinish(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }
}
