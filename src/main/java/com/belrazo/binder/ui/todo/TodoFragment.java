/*
 * Lays out a to-do list and a to-do creation box as two child fragments that both receive this
 * fragment's arguments, which must hold a Parceler-wrapped BinderItemVo under "UserBinderVO".
 * Children are added on a fresh start and found by container id after recreation. The list
 * fragment is then set as the creation fragment's sort click listener, so a tap on the sort icon
 * reaches the list.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.todo.creation.TodoCreationFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class TodoFragment extends BaseFragment2 {

    private TodoListFragment todoListFragment;
    private TodoCreationFragment todoCreationFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws if the arguments are missing or the entry does not unwrap to a BinderItemVo,
        // because both calls assume them.
        Parcelable parcelable = getArguments().getParcelable("UserBinderVO");
        BinderItemVo vo = Parcels.unwrap(parcelable);
        vo.toEntity();
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtils.addFragmentById(getChildFragmentManager(), todoListFragment, getArguments(), R.id.todo_list_container);
            todoCreationFragment = new TodoCreationFragment();
            FragmentUtils.addFragmentById(getChildFragmentManager(), todoCreationFragment, getArguments(), R.id.todo_creation_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
            todoCreationFragment = (TodoCreationFragment) FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.todo_creation_container);
        }

        // After recreation either lookup may return null; the sort wiring runs only when the
        // creation fragment was found.
        if (todoCreationFragment != null) {
            todoCreationFragment.setSortClickListener(todoListFragment);
        }

    }

    /**
     * Null until onViewCreated has run.
     */
    public TodoListFragment getTodoListFragment() {
        return todoListFragment;
    }

}
