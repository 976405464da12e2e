package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.todo.TodoDetailFragment;
import com.belrazo.binder.ui.search.global.GlobalSearchTabsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.FileItemVo;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

public class TaskListFragment extends BaseFragment2 implements View.OnClickListener,
    BaseActivity.BackPressListener,
    ActionBarProvider, TodoListFragment.Listener {
    private static final String TAG = "a";

    private ActionBarView actionBar;
    private TodoListFragment todoListFragment;

    /**
     * Item id and object id of an open to-do; both are saved only when both are non-empty, and
     * both are reset by onBackPressed.
     */
    private String openTodoItemId;
    private String openTodoObjectId;
    private GlobalSearchControllerImpl globalSearchController;
    private MyTodosControllerImpl myTodosController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Present only after recreation; on a fresh start both ids stay null.
        if (savedInstanceState != null) {
            openTodoItemId = savedInstanceState.getString("open_todo_itemId_key");
            openTodoObjectId = savedInstanceState.getString("open_todo_objectId_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If either id is empty neither is written, so a restore yields null for both rather than
        // a half-filled pair.
        if (!TextUtils.isEmpty(openTodoItemId) && !TextUtils.isEmpty(openTodoObjectId)) {
            outState.putString("open_todo_itemId_key", openTodoItemId);
            outState.putString("open_todo_objectId_key", openTodoObjectId);
        }
    }

    @Override
    public void onClick(View view) {
        // The action bar is the click target; only the left text button id acts, and it ends the
        // hosting activity.
        if (view.getId() == R.id.btn_left_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        if (actionBar != null) {
            actionBar.hideRightButton();
            actionBar.hideRightIcon();
            actionBar.setTitle(R.string.My_To_Dos);
            actionBar.showLeftTextButton(R.string.Back);
            actionBar.setOnClickListener(this);
        }
        initFragment(savedInstanceState);

        if (!TextUtils.isEmpty(openTodoObjectId) && !TextUtils.isEmpty(openTodoItemId)) {
            BinderTodo todo = new BinderTodo();
            todo.setObjectId(openTodoObjectId);
            todo.setId(openTodoItemId);
        }
        // Both controllers are looked up with a null first argument and may come back null;
        // onItemSelected checks each one before use.
        globalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null,
            "GlobalSearchController");
        myTodosController = (MyTodosControllerImpl) ActionListenerManager.getInstance().getObject(null, "MyTodosController");

    }

    private void initFragment(Bundle savedInstanceState) {
        // On a fresh start the list is added to the container; after recreation the child manager
        // already holds it, so it is found by container id instead of being added twice.
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtils.addFragmentById(getChildFragmentManager(), todoListFragment, null, R.id.todo_list_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
        }

        // Set on both paths so that a restored list fragment also reports taps to this fragment.
        todoListFragment.setListener(this);
    }

    /**
     * Only clears the open to-do ids; returning false lets MyTodoActivity go on with the normal
     * stack back handling.
     */
    @Override
    public boolean onBackPressed() {
        openTodoObjectId = null;
        openTodoItemId = null;
        return false;
    }

    @Override
    public void onItemSelected(AbsTodo vo, boolean openTodoInChat) {
        if (isTodoContext()
            && globalSearchController != null
            && globalSearchController.getOpenTodoActionListener() != null) {
            globalSearchController.getOpenTodoActionListener().onAction(null, new TodoImpl(vo));
            return;
        } else if (myTodosController != null && myTodosController.getOpenTodoActionListener() != null) {
            myTodosController.getOpenTodoActionListener().onAction(null, new TodoImpl(vo));
            return;
        }

        // With provider name "Belrazo SDK" and no listener registered, the click opens nothing.
        if ("Belrazo SDK".equals(SdkDelegate.getInstance().getProfileHolder().getProvider().getName())) {
            // Do not handle this click event
            return;
        }
        // Items reaching this point are taken to be either BinderTodo or BinderFlow; everything
        // that is not a BinderTodo goes to the flow cast.
        if (vo instanceof BinderTodo) {
            showTodoDetail((BinderTodo) vo);
        } else {
            showFlowDetail((BinderFlow) vo);
        }
    }

    private void showTodoDetail(BinderTodo todo) {

        Bundle bundle = new Bundle();
        MemberItemVo vo = new MemberItemVo();
        vo.loadFrom(todo);
        bundle.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        bundle.putInt("arg_start_from_tag", 1);
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
            TodoDetailFragment.class.getName(), bundle, TodoDetailFragment.TAG);
    }

    private void showFlowDetail(BinderFlow todo) {
        Bundle bundle = new Bundle();
        FileItemVo vo = new FileItemVo();
        vo.loadFrom(todo);
        bundle.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        // The flow screen is opened by FragmentTypes.openFlow with the entity itself and three
        // fixed flags.
        FragmentTypes.openFlow(getActivity(), todo, false, false, true);
    }

    /**
     * True when hosted by MyTodoActivity or nested in GlobalSearchTabsFragment; only then is the
     * global search listener consulted.
     */
    private boolean isTodoContext() {
        return getActivity() instanceof MyTodoActivity
            || getParentFragment() instanceof GlobalSearchTabsFragment;
    }

    /**
     * Applies the same title and Back button as onViewCreated for hosts that configure the bar
     * through this provider; isSubshown is not read.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean isSubshown) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.My_To_Dos);
                actionBar.hideRightButton();
                actionBar.showLeftTextButton(R.string.Back);
            }
        };
    }
}
