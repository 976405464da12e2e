package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

public class TodoImpl implements Todo {

    private static final String TAG = "TodoImpl";

    private final String title;
    private final User creator;
    private final User assignee;
    private final long dueTime;
    private final long createdTime;
    private final boolean flagged;
    private final boolean completed;
    private final AbsTodo absTodo;

    public TodoImpl(AbsTodo absTodo) {
        this.absTodo = absTodo;
        // A missing creator or assignee stays null instead of being wrapped.
        this.creator = absTodo.getCreator() != null ? new UserImpl(absTodo.getCreator()) : null;
        this.assignee = absTodo.getAssignee() != null ? new UserImpl(absTodo.getAssignee()) : null;
        this.title = absTodo.getName();
        this.dueTime = absTodo.getDueDate();
        this.createdTime = absTodo.getCreatedTime();
        this.flagged = absTodo.isMarked();
        this.completed = absTodo.isCompleted();
    }

    @Override
    public User getCreator() {
        return creator;
    }

    @Override
    public User getAssignee() {
        return assignee;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public long getDueTime() {
        return dueTime;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public Chat getChat() {
        // Each call looks the binder up by the entity's binder id and returns a new ChatImpl, or
        // null when no binder is found.
        UserBoard userBinder = UserBinderUtils.getUserBinder(absTodo.getBinderId());
        return userBinder != null ? new ChatImpl(userBinder) : null;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    public AbsTodo getAbsTodo() {
        return absTodo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TodoImpl todo = (TodoImpl) o;

        return absTodo.equals(todo.absTodo);
    }

    @Override
    public int hashCode() {
        return absTodo.hashCode();
    }

    @Override
    public String toString() {
        // The mChat entry shows the entity's binder id, not a Chat object.
        return "Todo{" +
                "mCreator=" + creator +
                ", mAssignee=" + assignee +
                ", mTitle='" + title + '\'' +
                ", mDueDate=" + dueTime +
                ", mCreateDate=" + createdTime +
                ", mChat=" + absTodo.getBinderId() +
                ", mFlag=" + flagged +
                ", mCompleted=" + completed +
                '}';
    }

    public static final Parcelable.Creator<TodoImpl> CREATOR = new Parcelable.Creator<TodoImpl>() {
        public TodoImpl createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public TodoImpl[] newArray(int size) {
            return newTodoArray(size);
        }

        // Reads in the order writeToParcel writes: type int, then id, then object id. Type 0 gives
        // a BinderTodo and any other value gives a BinderFlow, so a BinderTodo written as 0 comes
        // back as a BinderTodo.
        public TodoImpl readFromParcel(Parcel in) {
            int type = in.readInt();

            String id = in.readString();
            String objId = in.readString();

            AbsTodo entity;

            if (type == 0) {
                entity = new BinderTodo();
            } else {
                entity = new BinderFlow();
            }
            entity.setId(id);
            entity.setObjectId(objId);
            // The constructor runs on the bare entity, so title, times, flags and users are
            // whatever that entity returns with only id and object id set.
            return new TodoImpl(entity);
        }

        public TodoImpl[] newTodoArray(int size) {
            return new TodoImpl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any entity that is not a BinderTodo, BinderFlow included, is written as 1.
        if (absTodo instanceof BinderTodo) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        // These two strings must stay in this order to match readFromParcel.
        dest.writeString(absTodo.getId());
        dest.writeString(absTodo.getObjectId());
    }
}
