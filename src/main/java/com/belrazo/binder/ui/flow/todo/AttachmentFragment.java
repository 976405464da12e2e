package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.FileItemVo;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class AttachmentFragment extends PresenterFragment<AttachmentPresenter> implements View.OnClickListener, ActionBarProvider, AttachmentView {
    public static final String TAG = "b";

    private ContextMenuRecyclerView attachmentList;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private AttachmentAdapter adapter;

    /**
     * Only getBaseObject sets this: true for an arg_todo argument, false for arg_base_object. It
     * stays false when neither key is present.
     */
    private boolean isTodo = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists. attachData registers the presenter on the event bus and
        // sets up the loader that matches the base object's type.
        presenter = new AttachmentPresenter();
        presenter.attachData(getBaseObject());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_todo_attachments, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        attachmentList = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        // Long presses on the list reach onCreateContextMenu from here on. onDestroyView undoes
        // this.
        super.registerForContextMenu(attachmentList);

        adapter = new AttachmentAdapter(getBaseObject());

        // This observer ignores changes. It is added and removed in pairs, in onViewCreated and
        // onDestroyView.
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // nothing to do.
            }
        };
        adapter.registerAdapterDataObserver(adapterObserver);

        // just use linear list layout here
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        attachmentList.setLayoutManager(manager);
        attachmentList.setAdapter(adapter);
        // This must come after the adapter is set. attachView starts a load whose result goes to
        // showAttachments, and that result is dropped while the adapter is null.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.unregisterForContextMenu(attachmentList);
        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Decodes a fresh base object from the arguments on each long press, instead of reusing
        // the one given to the presenter.
        AbsTodo baseObject = getBaseObject();
        Binder binder = new Binder();
        binder.setObjectId(baseObject.getBinderId());

        if (binder.isLocked() && !baseObject.isCompleted()) {
            menu.add(0, 256, 0, R.string.Delete);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 256) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (adapter != null) {
                // A position outside the list gives null, and confirmDelete then does nothing.
                Entity attachment = adapter.getItem(menuInfo.position);
                confirmDelete(attachment);
            }
            return true;
        }
        // Items not added here are passed on so their owning handler can see them.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The right action-bar button has no action. The left one pops this fragment.
        int id = v.getId();
        if (id == R.id.btn_right_image) {
            onRightClick();
        } else if (R.id.btn_left_text == id) {
            goBack();
        }
    }

    private void onRightClick() {
        // nothing to do.
    }

    /*
     * Implementation of AttachmentView
     */

    @Override
    public void showAttachments(List<Entity> attachments) {
        // Results that arrive before onViewCreated builds the adapter are dropped.
        if (adapter != null) {
            adapter.setData(attachments);
        }
    }

    /*
     * Implementation of ActionBarProvider
     */

    @Override
    public ActionBarConfig getActionBarConfig(boolean titleChanged) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {

                actionBar.setRightButtonVisibility(View.VISIBLE);
                actionBar.showLeftButton();

                actionBar.setTitle(getString(R.string.Attachments));
            }
        };
    }

    /**
     * pop up and go back to last page
     */
    protected void goBack() {
        NavigationUtils.popFragment(getActivity());
    }

    private AbsTodo getBaseObject() {
        if (getArguments() == null) {
            return null;
        }

        AbsTodo baseObject = null;
        if (getArguments().containsKey("arg_base_object")) {
            FileItemVo fileItem = Parcels.unwrap(getArguments().getParcelable("arg_base_object"));
            if (fileItem != null) {
                baseObject = fileItem.toEntity();
            }
            isTodo = false;
        } else if (getArguments().containsKey("arg_todo")) {
            MemberItemVo memberItemVo = Parcels.unwrap(getArguments().getParcelable("arg_todo"));
            if (memberItemVo != null) {
                baseObject = memberItemVo.toEntity();
            }
            isTodo = true;
        }
        return baseObject;
    }

    /**
     * Only the two id strings are passed on in the dialog arguments. onClickPositive rebuilds the
     * entity from them because the entity itself does not travel with the dialog.
     */
    protected void confirmDelete(Entity entity) {
        if (entity == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(SdkDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle data = new Bundle();
        data.putString("objectId", entity.getObjectId());
        data.putString("itemId", entity.getId());
        builder.putArguments(data);

        AlertDialogFragment dialog = builder.build();
        // onClickPositive matches this tag to tell this dialog apart from others that use the
        // fragment as their listener.
        super.showDialog(dialog, "delete_flow_attachment_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Only confirmation acts. Cancel has no handler here, so the row stays.
        if ("delete_flow_attachment_dlg".equals(dialog.getTag())) {
            if (presenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");

                if (isTodo) {
                    TaskReference entity = new TaskReference();
                    entity.setObjectId(objectId);
                    entity.setId(itemId);
                    removeAttachment(entity);   // remove it from list
                } else {
                    ReferenceFiles entity = new ReferenceFiles();
                    entity.setObjectId(objectId);
                    entity.setId(itemId);
                    removeAttachment(entity);   // remove it from list
                }
            }
        }
    }

    /**
     * The row is removed from the adapter first, so the list updates at once. The presenter delete
     * runs only when an adapter exists.
     */
    private void removeAttachment(Entity entity) {
        if (adapter != null) {
            adapter.removeAttachment(entity);

            if (presenter != null) {
                presenter.deleteAttachment(entity);
            }
        }
    }


}
