package com.belrazo.binder.ui.flowtodo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.todo.TodoDetailFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * Implementation of flow todo list view
 */
public class FlowTodosFragment extends PresenterFragment<TodosPresenter> implements TodosView, TodoViewHolder.TodoItemListener {
    
    private static final String TAG = "b";
    private SwipeRefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private TodoAdapter adapter;

    /**
     * Stores the type under the key that getType reads back, so the presenter and the adapter both
     * get the type chosen here.
     */
    public static FlowTodosFragment newInstance(String type) {
        FlowTodosFragment fragment = new FlowTodosFragment();
        Bundle args = new Bundle();
        args.putString("extra_key_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases any binder sync object the presenter still holds from opening a to-do, for
        // example when the user comes back from the detail screen.
        if (presenter != null) {
            presenter.cancelLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TodosPresenterImpl();
        presenter.attachData(getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_flow_todos, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter keeps the type so that rows can add the assignee line for the created-by-me
        // list.
        adapter = new TodoAdapter(getType());
        adapter.setListener(this);

        this.recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_purple);

        View emptyView = view.findViewById(R.id.empty);
        recyclerView.setEmptyView(emptyView);

        // Attaching refreshes the repository and starts the first fetch, so it must come after the
        // adapter is set up; otherwise showTodos finds a null adapter and drops the result.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Scrolls to the top and empties the adapter, which also resets its binder cache, before
     * asking the presenter to reload, so old rows don't stay visible during the fetch. Used by
     * pull-to-refresh and after the deleted-item dialog.
     */
    public void refresh() {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
        if (adapter != null)
            adapter.clearItems();
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void showTodos(List<BinderTodo> response) {
        if (adapter != null)
            adapter.setItems(response);
    }

    @Override
    public void hideRefreshing() {
        // The callback can arrive after the fragment has left its activity; in that case the
        // spinner is left untouched.
        if (getActivity() == null)
            return;

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onBinderNameClick(View v, BinderTodo todo) {
        Log.i(TAG, "onBinderClick: todo={}", todo);
        // When the device is not online, both click handlers return here without calling the
        // presenter.
        if (!AppUtils.checkNetworkAndOnline(getContext()))
            return;

        if (presenter != null) {
            presenter.onTodoClicked(todo);
        }
    }

    @Override
    public void openBinder(UserBoard binder, BinderTodo todo) {
        if (binder != null) {
            Navigator.navigateToBinderWithEntity(getActivity(), binder, todo);
        }
    }

    @Override
    public void onTodoClick(View v, BinderTodo todo, boolean clickCheck) {
        if (!AppUtils.checkNetworkAndOnline(getContext()))
            return;

        if (todo instanceof BinderTodo) {
            BinderTodo binderTodo = todo;
            if (presenter != null) {
                presenter.openTodo(binderTodo);
            }
        }
    }

    @Override
    public void showTodoDetail(BinderTodo todo) {
        // Hands the detail screen a MemberItemVo copy of the to-do, wrapped with Parcels, plus
        // display flags. The screen opens in a stack activity whose class FragmentTypes returns
        // for 8.
        Bundle args = new Bundle();
        MemberItemVo todoVO = new MemberItemVo();
        todoVO.loadFrom(todo);
        args.putParcelable("BinderTodoVO", Parcels.wrap(todoVO));
        args.putBoolean("arg_flow_detail_show_keyboard", false);
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        args.putInt("arg_start_from_tag", 1);
        args.putBoolean("arg_flow_detail_show_binder_name", true);
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), TodoDetailFragment.class.getName(), args, TodoDetailFragment.TAG);
    }

    @Override
    public void showDeletedMessage() {
        // Closing the dialog reloads the list, and the presenter's fetch then leaves out the to-do
        // it has just added to its hidden list.
        MXAlertDialog.showSimpleMessageDialog(getContext(), getString(R.string.This_item_has_been_deleted), new MXAlertDialog.DialogCallback() {
            @Override
            public void doPostExecute() {
                refresh();
            }
        });
    }

    /**
     * Called from both onCreate and onViewCreated; it reads the value that newInstance stored.
     */
    private String getType() {
        return (String) getArguments().get("extra_key_type");
    }
}
