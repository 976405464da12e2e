/*
 * Operations a checklist screen asks of its presenter: creating, editing, cancelling and deleting
 * a checklist, and adding, changing, checking or deleting single tasks.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.Checklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.EntityItem;

import java.util.List;

/**
 * Drives a ChecklistView for the single BinderFlow flow passed to attachData.
 */
public interface ChecklistPresenter extends Presenter<ChecklistView, BinderFlow> {

void cancelEdit();

void deleteChecklist(Checklist checklist);

void deleteItem(Checklist checklist, EntityItem removed);

void addTask(Checklist checklist, String entity, List<String> mentions);

/**
 * ChecklistFragment passes null for addedItems or updatedItems when there are none.
 */
void updateChecklist(Checklist checklist, String name, List<String> users, List<EntityItem> addedItems, List<EntityItem> updatedItems, List<EntityItem> removedItems);

void updateItem(EntityItem item);

void setItemChecked(EntityItem item,  boolean checked);

void createChecklist(String data, List<String> namesFromContacts, List<EntityItem> itemsNamesFromContacts);
}
