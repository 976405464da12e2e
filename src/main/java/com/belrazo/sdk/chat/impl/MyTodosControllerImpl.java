package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.todo.TaskListFragment;
import com.belrazo.binder.ui.vo.ContactItemVo;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.parceler.Parcels;

public class MyTodosControllerImpl implements MyTodosController {
    private ActionListener<Todo> openTodoActionListener;

    public MyTodosControllerImpl() {
        // register listener to ActionListenerManager.
        ActionListenerManager.getInstance().putObject(null, "MyTodosController", this);
    }

    @Override
    public void cleanup() {
        setOpenTodoActionListener(null);

        // remove from ActionListenerManager
        ActionListenerManager.getInstance().removeObject(null, "MyTodosController");
    }

    @Override
    public Fragment createMyTodosFragment() {
        // The bundle carries the current user's id and object id as a Parceler-wrapped
        // ContactItemVo under the key entity, the same argument shape the mentions and favorites
        // controllers build; a null settings Member throws here.
        Member me = InteractorFactory.getInstance().makeMyProfileInteractor().getSettings();
        ContactItemVo contactItemVo = new ContactItemVo();
        contactItemVo.setId(me.getId());
        contactItemVo.setObjectId(me.getObjectId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", Parcels.wrap(contactItemVo));

        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener) {
        this.openTodoActionListener = openTodoActionListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }
}
