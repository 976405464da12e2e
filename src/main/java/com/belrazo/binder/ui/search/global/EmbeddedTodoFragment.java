/*
 * Shows the task list inside its own layout with an action bar. The stubbed bar is inflated with a
 * To-Dos title and a left button that pops the fragment back stack.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.ui.todo.TaskListFragment;
import com.belrazo.sdk.R;

public class EmbeddedTodoFragment extends TaskListFragment {


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setBackgroundResource(R.color.middlegray);

        //Inflate head view
        View headView = ((ViewStub) view.findViewById(R.id.stub_actionbar)).inflate();
        View leftBtn = headView.findViewById(R.id.btn_left_text);
        leftBtn.setOnClickListener(this);

        TextView titleBar = (TextView) headView.findViewById(R.id.tv_title);
        titleBar.setText(R.string.My_To_Dos);

        // The bar is inflated before the parent's view setup runs.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the parent's root view field as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_embed_task_list, container, false);
        return mRootView;
    }

    /**
     * Does not call super, so only the left button reacts to clicks here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            popFragment();
        }
    }

    private void popFragment() {
        getFragmentManager().popBackStack();
    }
}
