package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.sdk.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import org.parceler.Parcels;

/**
 * The list of the user's to-dos, open ones first, in the order the user sorts them by. A tap opens
 * the to-do through the listener that the host screen set, else through the presenter; the check
 * boxes complete and flag to-dos, and in the custom order the rows can be dragged.
 */
public class TodoListFragment extends PresenterFragment<TodoListActions> implements TodoListView,
        TodoListAdapter.TodoListListener, View.OnClickListener {

    /**
     * The orders the list can be sorted in.
     */
    public enum SortOrder {
        ALPHABETICALLY, ASSIGNEE, PRIORITY, DUE_DATE, CUSTOMIZE
    }

    /**
     * The host screen that opens the to-dos tapped in the list.
     */
    public interface Listener {
        /**
         * @param openDirectly whether the to-do opens by itself rather than beside the list
         */
        void onItemSelected(AbsTodo todo, boolean openDirectly);
    }

    private Listener listener;
    private TodoListAdapter adapter;
    private DragSortListView listView;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBoard board = null;
        Bundle args = getArguments();
        Parcelable parcelable = args != null ? args.getParcelable("UserBinderVO") : null;
        if (parcelable != null) {
            BinderItemVo vo = Parcels.unwrap(parcelable);
            board = vo.toEntity();
        }
        presenter = new TodoListPresenter();
        presenter.attachData(board);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new TodoListAdapter(getActivity(), true, 0, this);
        adapter.setDraggable(true);
        listView = (DragSortListView) view.findViewById(R.id.todo_list);
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AbsTodo todo = adapter.getTodo(position);
                if (todo == null) {
                    return;
                }
                if (listener != null) {
                    listener.onItemSelected(todo, false);
                } else if (presenter != null) {
                    presenter.openTodo(todo);
                }
            }
        });
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to && adapter.canDrag(from)) {
                    adapter.onItemMoved(adapter.toDataPosition(from), adapter.toDataPosition(to));
                }
            }
        });
        presenter.attachView(this);
    }

    /**
     * The creation bar's sort button: offers the orders of the list.
     */
    @Override
    public void onClick(View v) {
        PopupMenu menu = new PopupMenu(getContext(), v);
        final SortOrder[] orders = SortOrder.values();
        String[] labels = getResources().getStringArray(R.array.todo_sort_orders);
        for (int i = 0; i < orders.length && i < labels.length; i++) {
            menu.getMenu().add(0, i, i, labels[i]);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                adapter.setSortOrder(orders[item.getItemId()]);
                return true;
            }
        });
        menu.show();
    }

    @Override
    public void showTodos(List<AbsTodo> todos) {
        adapter.clear();
        adapter.addAll(todos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showTodo(AbsTodo todo) {
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getTodo(position) == todo) {
                adapter.setSelectedPosition(position);
                return;
            }
        }
    }

    // ======================== the rows ========================

    @Override
    public void onTodoMoved(AbsTodo source, AbsTodo dest) {
        presenter.onTodoMoved(source, dest);
    }

    @Override
    public void onTodoCompleted(AbsTodo todo, boolean isCompleted) {
        presenter.completeTodo(todo, isCompleted);
    }

    @Override
    public void onTodoFlagged(AbsTodo todo, boolean isFlagged) {
        presenter.flagTodo(todo, isFlagged);
    }

    @Override
    public void onCompletedExpanded(int position) {
        listView.smoothScrollToPosition(position);
    }
}
