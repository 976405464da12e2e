/*
 * Lets the user pick the signers for a signature file and send them off. onCreate reads the binder
 * id and the parceled SignatureVo, wraps the id in a bare Binder and hands it to a
 * SignersPresenter; onViewCreated builds the views, gives the presenter the signature file and
 * only then attaches itself as the view. The presenter pushes candidate members into the filter
 * list through showSigners. Picking a candidate moves it into the SignerAdapter list, which can be
 * reordered by dragging or trimmed by swiping. Continue sends that list back to the presenter, and
 * onSignersSaved closes the activity with RESULT_OK.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.DragableRecyclerView;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.menu.SwipeMenu;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.menu.SwipeMenuCreator;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.menu.SwipeMenuItem;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class SelectSignersFragment extends BaseFragment2 implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, MXStackActivity.TouchListener,
        ActionBarProvider, SignerFilterAdapter.SignerSelectListener, SignersView {
    private String binderId;
    /**
     * Holds nothing but the object id set in onCreate; the presenter looks the binder up by that
     * id when the view is attached.
     */
    private Binder binder;
    private EditText searchInput;
    private RecyclerView filterList;
    private SignerFilterAdapter filterAdapter;
    private DragableRecyclerView signersList;
    private SignerAdapter signerAdapter;
    private BrandingBgButton continueButton;

    private SignerSelectView presenter;
    /**
     * Stays null when the BinderFileVO argument unwraps to null; it is passed on unchanged to the
     * presenter in onViewCreated.
     */
    private SignatureFile signatureFile;

    private TextView signerListTitle;
    private Switch orderSwitch;
    private TextView orderSwitchTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        binderId = args.getString("binder_id");
        Parcelable parcelable = args.getParcelable("BinderFileVO");
        SignatureVo signatureVo = Parcels.unwrap(parcelable);
        if (signatureVo != null) {
            signatureFile = signatureVo.toSignatureFile();
        }
        // A fresh Binder carrying only the id is enough here, because the presenter's attachView
        // calls switchBinderById with getObjectId.
        binder = new Binder();
        binder.setObjectId(binderId);

        // The presenter gets its data now but no view; attachView waits until onViewCreated so no
        // callback reaches views that do not exist yet.
        presenter = new SignersPresenter();
        presenter.attachData(binder);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.select_signers_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MXStackActivity) getActivity()).addTouchListener(this);
        initSearch();
        initSignerList();
        initOrderSwitch();
        continueButton = (BrandingBgButton) mRootView.findViewById(R.id.select_signer_continue);
        continueButton.setOnClickListener(this);
        // Continue stays disabled until the first signer is picked; showSignerControls turns it on
        // and off with the list.
        continueButton.setEnabled(false);

        // The file must be stored before attachView. attachView must also come after initSearch,
        // since member callbacks reach showSigners, which uses filterAdapter without a null check.
        presenter.showSignature(signatureFile);
        presenter.attachView(this);
    }

    /**
     * The fragment is both the focus and the text listener of the search box, and the filter
     * adapter reports picks back through onSignerSelected.
     */
    private void initSearch() {
        searchInput = (EditText) mRootView.findViewById(R.id.select_signer_input);
        searchInput.setOnFocusChangeListener(this);
        searchInput.addTextChangedListener(this);

        filterList = (RecyclerView) mRootView.findViewById(R.id.filter_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        filterList.setLayoutManager(layoutManager);
        filterAdapter = new SignerFilterAdapter();
        filterAdapter.setSignerSelectListener(this);
        filterList.setAdapter(filterAdapter);
    }

    /**
     * The two titles and the switch found here are the controls that showSignerControls hides
     * until a signer exists.
     */
    private void initOrderSwitch() {
        signerListTitle = (TextView) mRootView.findViewById(R.id.signer_list_title);
        orderSwitchTitle = (TextView) mRootView.findViewById(R.id.signer_order_switch_title);
        orderSwitch = (Switch) mRootView.findViewById(R.id.select_signer_switch);
        orderSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Sets up the chosen-signer list with a swipe-to-remove menu and long-press drag. Drag starts
     * on, matching the adapter's default of showing order numbers; onCheckedChanged changes both
     * together later.
     */
    private void initSignerList() {
        signersList = (DragableRecyclerView) mRootView.findViewById(R.id.select_signers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SdkDelegate.getContext());
        signersList.setLayoutManager(layoutManager);

        SwipeMenuCreator mMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu menu) {
                // This is the menu's only item, so it arrives as index 0 in the swiped-item click
                // handler below.
                SwipeMenuItem removeItem = new SwipeMenuItem(SdkDelegate.getContext());
                removeItem.setBackground(R.color.item_remove_bg);
                removeItem.setWidth(SdkDelegate.getDimensionPixelSize(R.dimen.dimen_82));
                removeItem.setTitle(SdkDelegate.getString(R.string.Remove));
                removeItem.setTitleSize(18);
                removeItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(removeItem);
            }
        };
        signersList.setMenuCreator(mMenuCreator);
        signersList.setSwipeEnable(true);
        signersList.setLongPressDragEnabled(true);
        signerAdapter = new SignerAdapter();
        signersList.setAdapter(signerAdapter);

        signersList.setOnItemDragListener(new DragableRecyclerView.OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder vh, int position) {
                if (vh != null) {
                    vh.itemView.setBackgroundResource(R.drawable.select_signer_drag_bg);
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView parent, RecyclerView.ViewHolder source, int fromPosition, RecyclerView.ViewHolder target, int toPosition, int x, int y) {
                // Each move event overwrites the stored pair, so onItemDragEnd applies only the
                // last from/to reported during the drag.
                SelectSignersFragment.this.fromPosition = fromPosition;
                SelectSignersFragment.this.toPosition = toPosition;
            }

            @Override
            public void onItemDragEnd(RecyclerView parent, RecyclerView.ViewHolder vh) {
                // Every row is rebound after the move because order numbers come from position +
                // 1. Moving row 3 to the top makes all of rows 1 to 3 show new numbers.
                signerAdapter.moveSigner(fromPosition, toPosition);
                signerAdapter.notifyItemRangeChanged(0, signerAdapter.getItemCount());
                // Reset so the next drag starts clean. A drag with no move event then calls
                // moveSigner(0, 0), which takes out the first signer and puts it back in the same
                // place.
                fromPosition = 0;
                toPosition = 0;
                if (vh != null) {
                    vh.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public boolean isDragEnabled() {
                return false;
            }
        });

        signersList.setOnSwipedMenuItemClickListener(new DragableRecyclerView.OnSwipedMenuItemClickListener() {

            @Override
            public void onItemClick(int position, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        if (signerAdapter != null) {
                            List<Member> signers = signerAdapter.getSigners();
                            // The Member is read before removeSigner, because removal shifts the
                            // later positions.
                            Member signer = signers.get(position);
                            if (filterAdapter != null) {
                                // When the removed signer is the current user, the filter
                                // adapter's add-yourself flag is set to false; the signer is then
                                // given back to the filter adapter through removeSelected.
                                if (signer.isMyself()) {
                                    filterAdapter.setAddYourselfShown(false);
                                }
                                filterAdapter.removeSelected(signer);
                            }
                            signerAdapter.removeSigner(position);
                            // Removing the last signer hides the order controls and disables
                            // Continue again.
                            if (signerAdapter.getSigners().size() == 0) {
                                showSignerControls(false);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shared between onItemDragMoving, which writes them, and onItemDragEnd, which applies and
     * resets them.
     */
    int toPosition;
    int fromPosition;

    @Override
    public ActionBarConfig getActionBarConfig(boolean enablePaging) {
        // Shows a Cancel text button on the left; onClick handles a click from btn_left_text by
        // asking whether to leave.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showLeftTextButton(R.string.Cancel);
                actionBarView.setTitle(R.string.Select_Signers);
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (filterList != null && filterList.getVisibility() == View.GONE) {
            filterList.setVisibility(View.VISIBLE);
        }
        if (filterAdapter != null) {
            filterAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.select_signer_input) {
            if (hasFocus) {
                filterList.setVisibility(View.VISIBLE);
                if (searchInput != null && filterAdapter != null) {
                    filterAdapter.getFilter().filter(searchInput.getText().toString());
                }
            } else {
                filterList.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NavigationUtils.hideKeyboard(getActivity());
                    }
                }, 100);
            }
        }
    }

    @Override
    public void showSigners(List<Member> signers) {
        filterAdapter.setSigners(signers);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            confirmLeave();
        } else if (v.getId() == R.id.select_signer_continue) {
            if (presenter != null) {
                // Passes the adapter's own list in its current order; the presenter turns it into
                // the signee request.
                presenter.showSigners(signerAdapter.getSigners());
            }
        }
    }

    @Override
    public void onSignerSelected(Member signer, int position) {
        showSignerControls(true);
        clearSearch();
        NavigationUtils.hideKeyboard(getActivity());
        if (signerAdapter != null) {
            signerAdapter.addSigner(signer);
        }
    }

    /**
     * The switch turns order numbers and long-press drag on or off together. It also sends the new
     * state to the presenter's setSignByOrder.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (signerAdapter != null) {
            signerAdapter.setShowOrderNumbers(b);
            // Every row is rebound so the order number and drag handle visibility change on all
            // rows at once.
            signerAdapter.notifyDataSetChanged();
        }
        if (signersList != null) {
            signersList.setLongPressDragEnabled(b);
        }
        if (presenter != null) {
            presenter.setSignByOrder(b);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden controls keep their space in the layout.
     */
    private void showSignerControls(boolean show) {
        if (signerListTitle != null) {
            signerListTitle.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (orderSwitchTitle != null) {
            orderSwitchTitle.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (orderSwitch != null) {
            orderSwitch.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (continueButton != null) {
            continueButton.setEnabled(show);
        }
    }

    /**
     * Leave finishes the activity without setting a result; Stay leaves the screen as it is.
     */
    private void confirmLeave() {
        String message = SdkDelegate.getString(R.string.Are_you_sure_you_want_to_leave_All_changes_will_be_lost);
        MXAlertDialog.showConfirmDialogWithCancel(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Cancel_Signature), message, R.string.Leave, R.string.Stay, new MXAlertDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                NavigationUtils.finishActivity(SelectSignersFragment.this.getActivity());
            }

            @Override
            public void doPostExecute() {

            }
        });
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        NavigationUtils.hideKeyboard(getActivity());
        if (filterList != null && filterList.getVisibility() == View.VISIBLE) {
            int[] listLocation = new int[2];
            filterList.getLocationOnScreen(listLocation);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The touch point is compared with the list's on-screen bounds from
                // getLocationOnScreen, edges included.
                if (event.getX() >= listLocation[0] && event.getX() <= listLocation[0] + filterList.getWidth() &&
                        event.getY() >= listLocation[1] && event.getY() <= listLocation[1] + filterList.getHeight()) {
                    // touch inside the filter list keeps it open
                } else {
                    if (searchInput != null) {
                        int[] inputLocation = new int[2];
                        searchInput.getLocationOnScreen(inputLocation);
                        if (event.getX() >= inputLocation[0] && event.getX() <= inputLocation[0] + searchInput.getWidth() &&
                                event.getY() >= inputLocation[1] && event.getY() <= inputLocation[1] + searchInput.getHeight()) {
                            // A touch on the search box itself must not clear the search it is
                            // about to edit.
                            return false;
                        }
                    }
                    if (!NavigationUtils.isKeyboardShown(getActivity())) {
                        clearSearch();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MXStackActivity) getActivity()).removeTouchListener(this);
    }

    /**
     * The order of steps matters here. setText("") fires onTextChanged, which makes the list
     * visible again; clearFocus fires onFocusChange(false). The final GONE leaves the list hidden
     * whatever those callbacks did.
     */
    private void clearSearch() {
        if (searchInput != null) {
            searchInput.setText("");
            searchInput.clearFocus();
        }
        if (filterList != null) {
            filterList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSignersSaved() {
        // The result carries no data; the caller only learns that the signers were saved.
        getActivity().setResult(Activity.RESULT_OK, null);
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onSignersError() {

    }

    @Override
    public void onSignatureResult(boolean success) {

    }
}
