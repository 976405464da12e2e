package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;

public class TodoDetailActivity extends BaseActivity implements View.OnClickListener, TodoController.TodoDetailActionListener {

    public static final String TAG = "TodoDetailActivity";
    private ActionBarView actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_detail);

        actionBar = (ActionBarView) findViewById(R.id.action_bar);
        actionBar.hideLeftButton();
        actionBar.hideLeftIcon();
        actionBar.showRightTextButton(R.string.Close);
        actionBar.setOnClickListener(this);

        TodoDetailFragment fragment = (TodoDetailFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null) {
            Bundle args = getIntent().getExtras();
            // Without extras no fragment is added and the title is never set, so the screen shows
            // only the bare action bar.
            if (args == null)
                return;
            actionBar.setTitle(R.string.ToDo_Info);
            fragment = new TodoDetailFragment();
            fragment.setActionListener(this);
            FragmentUtils.addFragmentById(getSupportFragmentManager(), fragment, args, R.id.content_frame);

        } else {
            fragment.setActionListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            finish();
        }
    }

    @Override
    public void onClose() {
        setResult(RESULT_OK);
        finish();
    }
}
