/*
 * Hosts one task-list fragment in a fullscreen stack activity and lets it see back presses first.
 * The fragment is pushed under "tag_task_list" on a fresh start and found again by that same tag
 * after recreation.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Hosts the My To-Dos task list.
 */
public class MyTodoActivity extends MXStackActivity {

    private TaskListFragment taskListFragment;

    @Override
    protected void setupPrimaryFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            taskListFragment = new TaskListFragment();

            super.push(taskListFragment, "tag_task_list");
        } else {
            taskListFragment = (TaskListFragment) super.findFragmentByTag("tag_task_list");
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers a failed tag lookup; in that case the press goes straight to the
        // stack handling.
        boolean cleared = taskListFragment != null ? taskListFragment.onBackPressed() : false;
        if (cleared)
            return;
        super.onBackPressed();
    }

    @Override
    protected boolean isForceFullscreen() {
        return true;
    }

}
