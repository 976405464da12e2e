/*
 * Hosts a swipeable pager of binder pages and serves as the callback target for the annotation
 * page fragments and views inside it. onCreate turns the fragment arguments, or a saved current
 * entity, into a PagerParams. onCreateView attaches that object to the pager as its tag, and
 * onItemsLoaded later uses it to sort the loaded items. Page fragments call back here to show
 * selection menus, text-style and audio popups, and to open the signature, bubble and image
 * pickers. Results come back through onActivityResult and are pushed into the primary page
 * fragment, while subclasses supply the layout and may override the empty hooks.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.annotation.element.SvgToggleElement;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationPageView;
import com.belrazo.binder.ui.annotation.pageview.widget.BubbleTextView;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.CommonListeners;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.PageAdapter;
import com.belrazo.binder.ui.pager.PageView;
import com.belrazo.binder.ui.pager.PagerParams;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleSelectFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.SpeechBubbleEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.pageview.sign.SignFieldButton;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.FileDisplayUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.FileItemVo;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.vo.TaskItemVo;
import com.belrazo.binder.ui.vo.TransactionItemVo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

/**
 * Abstract base whose only abstract member is getLayoutResId. One instance acts as the pager's
 * page-change, drag and container listener and as the page-view listener of its PageFragments, so
 * all these callbacks share the same fields.
 */
public abstract class BinderPageFragment extends BaseFragment2 implements
		ViewPager.OnPageChangeListener, View.OnClickListener, View.OnDragListener,
		AnnotationPageView.CommentSelectListener, CommonListeners.DismissListener,
		BinderPager.PageContainerListener, PageView.PagerViewListener {

	private static final String logTag = "b";
	/**
	 * Request codes are matched in onActivityResult, where REQUEST_SIGNATURE and REQUEST_CHAT
	 * share one branch.
	 */
	private static final int REQUEST_IMAGE_PICK = 201;
	private static final int REQUEST_SIGNATURE = 202;
	private static final int REQUEST_CHAT = 204;
	private static final int REQUEST_BUBBLE_PICK = 203;

	/**
	 * Static, so one handler is shared by every instance; it posts the delayed document-title
	 * toast.
	 */
	private static Handler uiHandler = new Handler();

	protected BinderPager pager;
	protected PageAdapter pagerAdapter;

	private BinderFolder folder;
	protected Entity entity;
	private PagerParams sortConfig;
	protected Binder binderModel;

	private PopupWindow textStylePopup;
	/**
	 * Kept while showing so that a repeated onElementChanged returns early instead of stacking a
	 * second menu.
	 */
	private com.coderhour.tooltip.Tooltip contextMenuTooltip;
	private com.coderhour.tooltip.Tooltip bubbleTextTooltip;
	private View contextMenuView;
	private DataSetObserver pagerObserver;
	/**
	 * Set when a signature or initials is requested while no stored path exists.
	 */
	private boolean signatureRequested = false;
	private boolean initialsRequested = false;
	private Toast pageToast;
	/**
	 * Document of the page last selected; showPageIndex compares the new page against it before
	 * onPageSelected replaces it.
	 */
	private BinderFile lastShownEntity;

	private ImageView audioPlayIndicator;
	private PopupWindow audioIndicatorPopup;
	/**
	 * Screen position of the text-style popup, updated as it is dragged.
	 */
	private int popupX;
	private int popupY;

	private boolean fullScreen;

	private Button bringToFrontButton;
	private View bringToFrontSplit;
	private Button editButton;
	private View editSplit;
	/**
	 * Original delete-button text, saved so it can be restored after the sign-field branch
	 * relabels the button Remove.
	 */
	private CharSequence deleteLabel;

	/**
	 * Reads sortConfig on every comparison, so a change to its index or ordering affects the next
	 * sort. It assumes sortConfig is not null, which onItemsLoaded checks before sorting.
	 */
	public Comparator<Entity> entityComparator = new Comparator() {

		@Override
		public int compare(Object obj1, Object obj2) {
			Entity entity1 = (Entity) obj1;
			Entity entity2 = (Entity) obj2;
			return compareEntities(entity1, entity2);
		}

		public int compareEntities(Entity entity1, Entity entity2) {
			int sortIndex = sortConfig.getSelectedIndex();
			int result;

			// 0 sorts by name, 2 by title, anything else by time
			if (sortIndex == 0) {
				result = compareByName(entity1, entity2);
			} else if (sortIndex == 2) {
				result = compareByTitle(entity1, entity2);
			} else {
				result = compareByTime(entity1, entity2);
			}
			return result;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(logTag, "onCreate()");

		// Without arguments nothing is configured and sortConfig stays null.
		if (getArguments() != null) {
			sortConfig = new PagerParams();
			Object configEntity = null;
			// A saved entity wins over the argument, so after recreation the pager is configured
			// with the page that was current when state was saved.
			if (savedInstanceState != null) {
				configEntity = Parcels.unwrap(savedInstanceState
						.getParcelable("entity"));
			}
			if (configEntity == null) {
				configEntity = Parcels.unwrap(getArguments().getParcelable(
						"entity"));
			}
			BinderFile document = null;
			// Only TaskItemVo (made into a BinderPage) and SignatureVo (made into a BinderFile) are
			// understood. Any other value leaves entity and document null, so folder can then come
			// only from the "folder" argument.
			if (configEntity instanceof TaskItemVo) {
				TaskItemVo taskItemVo = (TaskItemVo) configEntity;
				entity = new BinderPage();
				entity.setId(taskItemVo.getId());
				entity.setObjectId(taskItemVo.getObjectId());
				document = ((BinderPage) entity).getFile();
			} else if (configEntity instanceof SignatureVo) {
				SignatureVo signatureVo = (SignatureVo) configEntity;
				entity = new BinderFile();
				entity.setId(signatureVo.getId());
				entity.setObjectId(signatureVo.getObjectId());
				document = (BinderFile) entity;
			}

			// An explicit folder argument takes precedence; otherwise the folder comes from the
			// opened document.
			Object folderEntity = Parcels.unwrap(getArguments().getParcelable(
					"folder"));
			if (folderEntity instanceof PageItemVo) {
				PageItemVo folderItemVo = (PageItemVo) folderEntity;
				folder = folderItemVo.toEntity();
			} else if (document != null) {
				folder = document.getParentFolder();
			}

			Workflow transactionModel = null;
			TransactionItemVo transactionVo = (TransactionItemVo) Parcels
					.unwrap(getArguments().getParcelable("transaction"));
			if (transactionVo != null) {
				transactionModel = transactionVo.toEntity();
			}
			Log.i(logTag, "onCreate: transaction={}", transactionModel);

			BinderFlow flow = null;
			FileItemVo flowVo = (FileItemVo) Parcels.unwrap(getArguments()
					.getParcelable("flow"));
			if (flowVo != null) {
				flow = flowVo.toEntity();
			}
			Log.i(logTag, "onCreate: flow={}", flow);

			BinderTodo todo = null;
			MemberItemVo todoVo = (MemberItemVo) Parcels.unwrap(getArguments()
					.getParcelable("todo"));
			if (todoVo != null) {
				todo = todoVo.toEntity();
			}
			Log.i(logTag, "onCreate: todo={}", todo);

			binderModel = new Binder();
			binderModel.setObjectId(getArguments().getString("binderId"));
			// sortType defaults to -1, which onItemsLoaded treats as no sorting. sortOrdering
			// defaults to 0, which the compare methods treat as ascending.
			sortConfig.setSelectedIndex(getArguments().getInt("sortType", -1));
			sortConfig.setPageCount(getArguments().getInt("sortOrdering", 0));
			sortConfig.setItem(entity);
			sortConfig.setBoard(folder);
			sortConfig.setBinder(binderModel);
			sortConfig.setFlow(flow);
			sortConfig.setTodoList(todo);
			sortConfig.setCollection(transactionModel);

		}

		// Registered on the adapter in onCreateView and unregistered in onDestroyView; it routes
		// adapter changes to the onPagerDataChanged hook.
		pagerObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				onPagerDataChanged();
			}
		};
	}

	@Override
	public void onPageChanged(int position) {
		// Container events take the same path as ViewPager selection, so the title toast and
		// lastShownEntity stay in step.
		onPageSelected(position);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, which runs again with a new adapter if the
		// view is recreated.
		if (pagerAdapter != null)
			pagerAdapter.unregisterDataSetObserver(pagerObserver);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the current page is stored; onCreate reads it back under the same key.
		if (pager != null) {
			int currentPosition = pager.getCurrentItem();
			if (pagerAdapter != null) {
				Entity entity = pagerAdapter.getPage(currentPosition);
				// This saves the same value-object type that onCreate unwraps: BinderPage becomes
				// TaskItemVo and BinderFile becomes SignatureVo. Any other type saves nothing, so
				// onCreate falls back to the argument.
				if (entity instanceof BinderPage) {
					TaskItemVo taskItemVo = new TaskItemVo();
					taskItemVo.loadFrom((BinderPage) entity);
					outState.putParcelable("entity", Parcels.wrap(taskItemVo));
				} else if (entity instanceof BinderFile) {
					SignatureVo sigatureVo = new SignatureVo();
					sigatureVo.loadFrom((BinderFile) entity);
					outState.putParcelable("entity", Parcels.wrap(sigatureVo));
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		Log.d(logTag, "onDestroy()");
		super.onDestroy();

		// Listeners are removed so the pager stops calling back into this destroyed fragment.
		if (pager != null) {
			pager.removeAllViews();
			pager.removeOnPageChangeListener(this);
		}

		// Each popup is dismissed and cleared only if it is showing; one that exists but is hidden
		// keeps its reference.
		if (contextMenuTooltip != null && contextMenuTooltip.isShowing()) {
			contextMenuTooltip.dismiss();
			contextMenuTooltip = null;
		}

		if (textStylePopup != null && textStylePopup.isShowing()) {
			textStylePopup.dismiss();
			textStylePopup = null;
		}

		if (bubbleTextTooltip != null && bubbleTextTooltip.isShowing()) {
			bubbleTextTooltip.dismiss();
			bubbleTextTooltip = null;
		}

		if (audioIndicatorPopup != null && audioIndicatorPopup.isShowing()) {
			audioIndicatorPopup.dismiss();
			audioIndicatorPopup = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(logTag, "onCreateView()");

		// The layout comes from the subclass and must contain a BinderPager with id pager.
		mRootView = inflater.inflate(getLayoutResId(), container, false);

		pager = (BinderPager) mRootView.findViewById(R.id.pager);
		pager.setOnDragListener(this);
		pager.setOnCorePagerListener(this);
		pager.setOnPageContainerListener(this);
		if (pager == null) {
			throw new IllegalStateException("No pager component found!");
		} else {
			// Page changes reach onPageSelected, and the sort config travels on the pager as its
			// tag so code holding only the pager can reach it.
			pager.addOnPageChangeListener(this);
			pager.setOffscreenPageLimit(0);
			pager.setTag(sortConfig);
			pagerAdapter = new PageAdapter(super.getChildFragmentManager());
			pagerAdapter.setPageViewListener(this);
			// Page fragments restored by the child fragment manager were not created through this
			// new adapter, so the listener is set on them directly.
			if (getChildFragmentManager().getFragments() != null) {
				for (Fragment frag : getChildFragmentManager().getFragments()) {
					if (frag instanceof PageFragment) {
						((PageFragment) frag).setPageViewListener(this);
					}
				}
			}

			// The observer is attached before the adapter is handed to the pager.
			pagerAdapter.registerDataSetObserver(pagerObserver);
			pager.setAdapter(pagerAdapter);
		}

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(logTag, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Returns the adapter's current page fragment, which can be null; the cast requires that
	 * fragment to be a PageFragment.
	 */
	public PageFragment getPrimaryFragment() {
		PageFragment fragment = (PageFragment) pagerAdapter
				.getPrimaryFragment();
		return fragment;
	}

	/**
	 * Returns the current page's entity, or null with no adapter; with no pager the position
	 * passed to the adapter is -1.
	 */
	public Entity getCurrentSignature() {
		int position = getCurrentPosition();
		return pagerAdapter != null ? pagerAdapter.getPage(position) : null;
	}

	/**
	 * Context-menu buttons act on the selection held by the current page fragment.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBringToFront) {
			getPrimaryFragment().bringToFront();
		} else if (v.getId() == R.id.btnEdit) {
			getPrimaryFragment().startEdit();
		} else if (v.getId() == R.id.btnDelete) {
			getPrimaryFragment().deleteSelection();
		} else if (v.getId() == R.id.btnDone) {
			getPrimaryFragment().finishEditing();
		}
	}

	@Override
	public void onItemsLoaded(List<Entity> items) {
		// Sorts the list in place. Example: with sort index 0 and ordering 0, items named apple
		// and Banana end up as apple, Banana.
		if (sortConfig != null && sortConfig.getSelectedIndex() != -1)
			Collections.sort(items, entityComparator);
	}

	protected void onPagerDataChanged() {

	}

	@Override
	public void onPageSelected(int position) {
		// showPageIndex runs before lastShownEntity is updated, so it compares the new page with
		// the previously selected document.
		Log.d(logTag, "onPageSelected(), position={}", position);
		showPageIndex(position);
		if (pagerAdapter != null) {
			lastShownEntity = toPageEntity(pagerAdapter
					.getPage(position));
		}

	}

	@Override
	public void onPageMessage(String message) {

	}

	protected int getCurrentPosition() {
		// -1 means the view has no pager yet.
		return pager != null ? pager.getCurrentItem() : -1;
	}

	/**
	 * Jumps straight to the page with no scroll animation.
	 */
	protected void setCurrentPosition(int position) {
		if (pager != null) {
			pager.setCurrentItem(position, false);
		}
	}

	protected boolean isBinderClosed() {
		return binderModel == null ? false : binderModel.getAccessType() == 200
				|| binderModel.getAccessType() == 300;
	}

	/**
	 * Shows the document name as a centered toast one second later, when the new page belongs to a
	 * different document than the last one and a neighbouring page belongs to it too. Example:
	 * with pages A1, A2, B1, B2, moving from A2 to B1 gives current B, last A and next B, so B's
	 * name is shown. Moving from B1 to B2 keeps current equal to last, so any toast is cancelled
	 * instead. A single-page document gets no toast.
	 */
	private void showPageIndex(int position) {
		if (pagerAdapter == null) {
			return;
		}
		final BinderFile prevEntity = toPageEntity(pagerAdapter
				.getPage(position - 1));
		final BinderFile nextEntity = toPageEntity(pagerAdapter
				.getPage(position + 1));
		final BinderFile currentEntity = toPageEntity(pagerAdapter
				.getPage(position));

		if (currentEntity != null && !currentEntity.equals(lastShownEntity)) {
			if ((prevEntity != null && prevEntity.equals(currentEntity))
					|| (nextEntity != null && nextEntity.equals(currentEntity))) {
				final String title = currentEntity.getName();
				if (!TextUtils.isEmpty(title)) {
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// A single toast is reused, so a new title replaces the text already
							// on screen instead of queueing another toast.
							if (pageToast == null) {
								pageToast = Toast.makeText(
										SdkDelegate.getContext(), title,
										Toast.LENGTH_LONG);
								pageToast.setGravity(Gravity.CENTER, 0, 0);
							} else {
								pageToast.setText(title);
							}
							pageToast.show();
						}
					}, 1000);
				}
			}
		} else if (lastShownEntity != null
				&& lastShownEntity.equals(currentEntity) && pageToast != null) {
			pageToast.cancel();
		}
	}

	/**
	 * Returns null for a null entity or any type other than BinderPage and BinderFile. A BinderPage maps to
	 * its document.
	 */
	protected BinderFile toPageEntity(Entity entity) {
		BinderFile document = null;
		if (entity instanceof BinderPage) {
			document = ((BinderPage) entity).getFile();
		} else if (entity instanceof BinderFile) {
			document = (BinderFile) entity;
		}
		return document;
	}

	/**
	 * -1 when no adapter exists; otherwise whatever position the adapter reports.
	 */
	protected int indexOfEntity(Entity entity) {
		if (pagerAdapter != null) {
			return pagerAdapter.getPagePosition(entity);
		}
		return -1;
	}

	protected boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Screen orientation is locked while full screen and unlocked when leaving it.
	 */
	protected void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		if (fullScreen) {
			AppUtils.setOrientationLocked(true, getActivity());
		} else {
			AppUtils.setOrientationLocked(false, getActivity());
		}
	}

	private void updateEditButton() {
		// type 100 is a checkbox shape
		if (AnnotationManager.getInstance().getCurrentShape() != null
				&& AnnotationManager.getInstance().getCurrentShape().getType() == 100) {
			// The cast relies on every type-100 shape being a SvgToggleElement. editButton must
			// already be inflated by onElementChanged.
			if (((SvgToggleElement) AnnotationManager.getInstance()
					.getCurrentShape()).isChecked()) {
				editButton.setText(R.string.Uncheck);
			} else {
				editButton.setText(R.string.Check);
			}
		} else {
			editButton.setText(R.string.Edit);
		}
	}

	/**
	 * Shows the black context menu over the selected annotation. The view is inflated once and
	 * reused. Each call first resets done, delete and the delete split to visible, restores the
	 * saved delete label and sets the edit text to Edit, so earlier relabelling is undone before
	 * the shape branch hides or renames buttons. It returns early while the menu is already
	 * showing, so a newer selection does not move it until dismissPopup runs.
	 */
	@Override
	public void onElementChanged(RectF rectF,
			ShapeDrawTool shapeDrawStyle, boolean isMultipleSelect) {
		// In mode 2, a Sign shape gets no menu at all.
		if (shapeDrawStyle == ShapeDrawTool.Sign
				&& AnnotationManager.getInstance().getMode() == 2) {
			return;
		}
		// Click listeners and split views are looked up only on the first call; later calls change
		// only visibility and text.
		if (contextMenuView == null) {
			contextMenuView = LayoutInflater.from(getActivity()).inflate(
					R.layout.popup_annotation_select_context_control, null);
			contextMenuView.findViewById(R.id.btnDelete)
					.setOnClickListener(this);
			contextMenuView.findViewById(R.id.btnDone)
					.setOnClickListener(this);
			deleteLabel = ((Button) contextMenuView
					.findViewById(R.id.btnDelete)).getText();
			bringToFrontSplit = contextMenuView
					.findViewById(R.id.btnBringToFrontSplit);
			editSplit = contextMenuView.findViewById(R.id.btnEditSplit);
			bringToFrontButton = (Button) contextMenuView
					.findViewById(R.id.btnBringToFront);
			editButton = (Button) contextMenuView.findViewById(R.id.btnEdit);
			bringToFrontButton.setOnClickListener(this);
			editButton.setOnClickListener(this);
		}

		if (contextMenuTooltip != null && contextMenuTooltip.isShowing()) {
			return;
		}

		Log.d(logTag,
				"showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}",
				rectF, shapeDrawStyle, isMultipleSelect);

		contextMenuView.findViewById(R.id.btnDone).setVisibility(View.VISIBLE);
		contextMenuView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
		((Button) contextMenuView.findViewById(R.id.btnDelete))
				.setText(deleteLabel);
		contextMenuView.findViewById(R.id.btnDeleteSplit)
				.setVisibility(View.VISIBLE);
		editButton.setText(R.string.Edit);

		// Signature, text and audio-bubble selections get both bring-to-front and edit.
		if (shapeDrawStyle == ShapeDrawTool.Signature
				|| shapeDrawStyle == ShapeDrawTool.Text
				|| shapeDrawStyle == ShapeDrawTool.AudioBubble) {

			bringToFrontButton.setVisibility(View.VISIBLE);
			bringToFrontSplit.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			editSplit.setVisibility(View.VISIBLE);

		} else if (shapeDrawStyle == ShapeDrawTool.Sign) {
			// Sign fields get neither bring-to-front nor done. In modes 1 and 4 the delete button
			// reads Remove and edit is hidden.
			bringToFrontButton.setVisibility(View.GONE);
			bringToFrontSplit.setVisibility(View.GONE);
			contextMenuView.findViewById(R.id.btnDone).setVisibility(
					View.GONE);
			if (AnnotationManager.getInstance().getMode() == 1) {
				contextMenuView.findViewById(R.id.btnDelete)
						.setVisibility(View.VISIBLE);
				((Button) contextMenuView.findViewById(R.id.btnDelete))
						.setText(R.string.Remove);
				contextMenuView.findViewById(R.id.btnDeleteSplit)
						.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				editSplit.setVisibility(View.GONE);
			} else if (AnnotationManager.getInstance().getMode() == 4) {
				contextMenuView.findViewById(R.id.btnDelete)
						.setVisibility(View.VISIBLE);
				((Button) contextMenuView.findViewById(R.id.btnDelete))
						.setText(R.string.Remove);
				contextMenuView.findViewById(R.id.btnDeleteSplit)
						.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				editSplit.setVisibility(View.GONE);
				updateEditButton();
			} else if (AnnotationManager.getInstance().getMode() == 2) {
				contextMenuView.findViewById(R.id.btnDelete)
						.setVisibility(View.GONE);
				contextMenuView.findViewById(R.id.btnDeleteSplit)
						.setVisibility(View.GONE);
				editSplit.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				updateEditButton();
			}
		} else {
			// For other shapes, bring-to-front appears only for a single selection, and edit is
			// always hidden.
			bringToFrontButton
					.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
			bringToFrontSplit
					.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
			editButton.setVisibility(View.GONE);
			editSplit.setVisibility(View.GONE);

		}

		// The anchor rect is set only when the tooltip is built. dismissPopup drops the
		// tooltip, so the next selection is positioned again.
		if (contextMenuTooltip == null) {
			contextMenuTooltip = new com.coderhour.tooltip.Tooltip(
					contextMenuView,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT)
					.setPosition(4)
					.setAnchorRect(adjustRectForScroll(rectF))
					.setBackgroundColor(Color.BLACK);
		}
		// The menu is shown over the whole activity window rather than inside the pager, which is
		// why the anchor was shifted by the page fragment's on-screen y.
		contextMenuTooltip.showOn(getActivity()
				.getWindow().getDecorView());
	}

	@Override
	public void dismissPopup() {
		if (contextMenuTooltip != null && contextMenuTooltip.isShowing()) {
			Log.d(logTag, "hideSelectContextMenu()");
			contextMenuTooltip.dismiss();
			contextMenuTooltip = null;
		}
	}

    @Override
    public void openImagePicker() {
        FragmentActivity context = getActivity();
        if(null == context) return;
        mPermissionHelper.requestPermission(context, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_check_unsupported_file)) {
                    intent.setType("image/*");
                } else {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES,
                            getSupportedMimeTypes());
                }
                startActivityForResult(intent, REQUEST_IMAGE_PICK);
            }
        });
    }

	@Override
	public String getInitialsPath() {
		return null;
	}

	@Override
	public String getSignaturePath() {
		return null;
	}

	@Override
	public void requestSignature() {
		if (getSignaturePath() == null) {
			signatureRequested = true;
		}
		// The signature screen opens on every call. Its result returns under REQUEST_SIGNATURE,
		// and the file path goes to setSignature.
		NavigationUtils.startFragmentForResult(getActivity(), this,
				REQUEST_SIGNATURE, FragmentTypes.getActivityClass(8),
				SignatureFragment.class.getName(), null);
	}

	@Override
	public void requestSignFieldInput() {
		// Only records the request; nothing is opened here.
		if (getInitialsPath() == null) {
			initialsRequested = true;
		}
	}

	@Override
	public void onBubbleSelected(BubbleTagData bubbleTagData) {
		Log.d(logTag, "createAudioBubble() called with: bubbleTagData = ["
				+ bubbleTagData + "]");
		// The bubble data travels under the same key that onActivityResult reads from the result,
		// so the chosen data reaches setBubbleTagData.
		Bundle args = new Bundle();
		args.putParcelable("BubbleTagData", bubbleTagData);
		NavigationUtils.startFragmentForResult(getActivity(), this,
				REQUEST_BUBBLE_PICK, FragmentTypes.getActivityClass(8),
				BubbleSelectFragment.class.getName(), args,
				BubbleSelectFragment.class.getName());
	}

	@Override
	public void playAudioBubble(BubbleTagData bubbleTagData) {
		Log.d(logTag, "editAudioBubble() called with: bubbleTagData = ["
				+ bubbleTagData + "]");
		Bundle args = new Bundle();
		args.putParcelable("BubbleTagData", bubbleTagData);
		// Speech bubbles open the speech editor and other bubbles the tag editor; both use
		// REQUEST_BUBBLE_PICK and so share one result branch.
		Class<?> clazz = bubbleTagData.isSpeechBubble ? SpeechBubbleEditFragment.class
				: TagEditFragment.class;
		NavigationUtils.startFragmentForResult(getActivity(), this,
				REQUEST_BUBBLE_PICK, FragmentTypes.getActivityClass(8),
				clazz.getName(), args, clazz.getName());
	}

	@Override
	public void showBubblePlayIndicator(boolean isShow, RectF rectF) {
		Log.d(logTag,
				"showBubblePlayIndicator() called with: isShow = [" + isShow
						+ "], rectF = [" + rectF + "]");
		// getResources needs an attached fragment, so calls made after detach are dropped.
		if (!isAdded()) {
			return;
		}
		int size = (int) getResources().getDimension(
				R.dimen.audio_play_indicator_size);
		// The popup and image are built once; hiding only dismisses the popup, so the next show
		// reuses both.
		if (audioIndicatorPopup == null) {
			audioPlayIndicator = new ImageView(getContext());
			LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
					size, size);
			audioPlayIndicator.setLayoutParams(imageViewParams);
			audioPlayIndicator.getLayoutParams().height = size;
			audioPlayIndicator.getLayoutParams().width = size;
			audioPlayIndicator.setImageResource(R.drawable.audio_play_indicator);
			audioPlayIndicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			audioIndicatorPopup = new PopupWindow(audioPlayIndicator,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The cast requires the indicator drawable resource to be an animation drawable.
		AnimationDrawable audioIndicatorAnim = (AnimationDrawable) audioPlayIndicator
				.getDrawable();
		if (isShow) {
			RectF adjustedRectF = adjustRectForScroll(rectF);
			// Centers the indicator on the bubble. Example: with size 40 and an adjusted rect
			// centered at (200, 400), the popup's top-left lands at (180, 380).
			int offsetX = size / 2;
			int offsetY = size / 2;
			audioIndicatorPopup.showAtLocation(
					getActivity().getWindow().getDecorView(),
					Gravity.TOP | Gravity.LEFT, (int) adjustedRectF.centerX()
							- offsetX, (int) adjustedRectF.centerY() - offsetY);
			audioIndicatorAnim.start();
		} else {
			audioIndicatorAnim.stop();
			audioIndicatorPopup.dismiss();
		}
	}

	@Override
	public void showBubbleText(String text, float offsetX, float offsetY,
			Integer textColor, float textSize, Integer strokeColor,
			float strokeSize, Typeface typeface) {
		Log.d(logTag, "showBubbleText() called with: text = [" + text
				+ "], x = [" + offsetX + "], y = [" + offsetY + "]"
				+ ", fontColor = [" + textColor + "], fontSize = [" + textSize
				+ "], strokeColor = [" + strokeColor + "], strokeWidth = ["
				+ strokeSize + "], typeface = [" + typeface + "]");
		// A new tooltip is built on each call, anchored to a zero-size rect at the given point.
		// The offsets are used as given, without adjustRectForScroll.
		LinearLayout rootView = new LinearLayout(getActivity());
		LinearLayout.LayoutParams rootViewParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		rootView.setOrientation(LinearLayout.VERTICAL);

		BubbleTextView bubbleTextView = new BubbleTextView(getActivity(),
				textColor, textSize, strokeColor, strokeSize, typeface);
		bubbleTextView.setText(text);
		rootView.addView(bubbleTextView, rootViewParams);
		bubbleTextTooltip = new com.coderhour.tooltip.Tooltip(
				rootView,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT)
				.setPosition(4)
				.setAnchorRect(new RectF(offsetX, offsetY, offsetX, offsetY))
				.setBackgroundColorResource(R.color.white).setDismissOnTouchOutside(true);

		bubbleTextTooltip.showOn(getActivity()
				.getWindow().getDecorView());
		// Swiping is locked while the text is shown and unlocked by the dismiss listener, which
		// also fires when the user touches outside.
		pager.setScrollLocked(true);
		bubbleTextTooltip.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pager.setScrollLocked(false);
			}
		});
	}

	@Override
	public void showTextStyleSelectView(final TextTagData textTagData,
			float offsetX, float offsetY) {
		Log.d(logTag, "showTextStyleSelectView() called with: textTagData = ["
				+ textTagData + "], x = [" + offsetX + "], y = [" + offsetY
				+ "]");

		// A new view and a new popup are built on each call.
		final TextStyleSelectView textStyleSelectView = new TextStyleSelectView(
				getActivity());
		textStyleSelectView.init();
		textStyleSelectView.setOnTouchListener(new View.OnTouchListener() {

			private float y;
			private float x;

			// drags the popup with the finger
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// On down, stores the gap between the popup origin and the finger; on move,
					// adds that gap back so the popup keeps its place under the finger. Example:
					// popup at (300, 680) and finger down at (350, 700) store (-50, -20), so
					// moving to (400, 760) puts the popup at (350, 740).
					x = popupX - event.getRawX();
					y = popupY - event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					popupX = (int) (event.getRawX() + x);
					popupY = (int) (event.getRawY() + y);
					textStylePopup.update(popupX, popupY,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					break;
				}
				// Returning true consumes every event delivered to this listener, including up and
				// cancel.
				return true;
			}
		});
		textStyleSelectView.setTextTagData(textTagData);
		// Measuring with unspecified specs gives the natural size before the view is shown, which
		// the position below needs.
		textStyleSelectView.measure(0, 0);
		// Each style change edits textTagData in place and then passes the same object to the
		// current page fragment.
		textStyleSelectView
				.setListener(new TextStyleSelectView.TextStyleListener() {
					@Override
					public void onFontNameChanged(String fontName) {
						textTagData.fontName = fontName;
						getPrimaryFragment().updateTextTag(textTagData);
					}

					@Override
					public void onBoldChanged(boolean isBold) {
						textTagData.bold = isBold;
						getPrimaryFragment().updateTextTag(textTagData);
					}

					@Override
					public void onItalicChanged(boolean isItalic) {
						textTagData.italic = isItalic;
						getPrimaryFragment().updateTextTag(textTagData);
					}

					@Override
					public void onOutlineColorChanged(int strokeColor) {
						textTagData.strokeColor = strokeColor;
						getPrimaryFragment().updateTextTag(textTagData);
					}

					@Override
					public void onFontColorChanged(int fontColor) {
						textTagData.fontColor = fontColor;
						getPrimaryFragment().updateTextTag(textTagData);
					}

					@Override
					public void onFontFamilyChanged(String fontFamily) {
						textTagData.fontFamily = fontFamily;
						getPrimaryFragment().updateTextTag(textTagData);
					}

					@Override
					public void onRemoveRequested() {
						getPrimaryFragment().deleteSelection();
					}

					@Override
					public void onTextSizeDecreased() {
						// Each tap changes the size by exactly one.
						textTagData.fontSize--;
						getPrimaryFragment().updateTextTag(textTagData);
					}

					@Override
					public void onTextSizeIncreased() {
						textTagData.fontSize++;
						getPrimaryFragment().updateTextTag(textTagData);
					}
				});
		// Centers the popup horizontally on the point and puts its bottom at the point. Example:
		// offset (500, 800) with a measured size of 400 by 120 gives (300, 680).
		popupX = (int) offsetX - textStyleSelectView.getMeasuredWidth() / 2;
		popupY = (int) offsetY - textStyleSelectView.getMeasuredHeight();
		textStylePopup = new PopupWindow(textStyleSelectView,
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		textStylePopup.setOutsideTouchable(false);
		textStylePopup.showAtLocation(getActivity().getWindow().getDecorView(),
				Gravity.TOP | Gravity.LEFT, popupX, popupY);

	}

	@Override
	public void hideTextStyleSelectView() {
		Log.d(logTag, "hideTextStyleSelectView() called with: ");
		// Clearing the reference means the next show builds a fresh popup.
		if (textStylePopup != null) {
			textStylePopup.dismiss();
			textStylePopup = null;
		}
	}


	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * onCreateView inflates this layout and looks the pager up in it.
	 */
	protected abstract int getLayoutResId();

	/**
	 * Hook that receives the field code after a drop and 0 when any drag ends; empty in this
	 * class.
	 */
	public void onToolDropped(int drawTool) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_IMAGE_PICK:
			if (resultCode == Activity.RESULT_OK) {
                // With the flag on, the picked item's MIME type is checked. An unsupported type
                // shows a dialog inside isSupportedImageType and adds nothing. A null Uri skips
                // the check.
                if (FeatureFlags.getInstance().isEnabled(R.bool.enable_check_unsupported_file)) {
                    Uri path = data.getData();
                    if (path != null
							&& !isSupportedImageType(getContext()
                                    .getContentResolver().getType(path))) {
                        Log.e(logTag, "The image file is not supported.");
                        return;
                    }
                }
				// A file path is required. If none resolves, or no primary fragment exists, the
				// pick is only logged.
				String filePath = AppUtils.getImagePathFromIntent(getContext(), data);
				if (filePath != null) {
					if (getPrimaryFragment() != null) {
						getPrimaryFragment().addImage(filePath);
					} else {
						Log.i(logTag, "getPrimaryFragment() is null.");
					}
				} else {
					Log.e(logTag, "The image path is null when add image annotation.");
				}
			}
			break;

		case REQUEST_SIGNATURE:
		case REQUEST_CHAT:
			if (resultCode == Activity.RESULT_OK) {
				// Both request codes expect the file path under KEY_SIGN_FILE_PATH.
				String filePath = data
						.getStringExtra("KEY_SIGN_FILE_PATH");
				getPrimaryFragment().setSignature(filePath);

			}
			break;
		case REQUEST_BUBBLE_PICK:
			if (resultCode == Activity.RESULT_OK) {
				// Reads the bubble data under the same key used to open the editor.
				BubbleTagData bubbleTagData = data
						.getParcelableExtra("BubbleTagData");
				getPrimaryFragment().setBubbleTagData(bubbleTagData);

			}
			break;
		default:
			break;
		}

	}

	/**
	 * Copies the rect and shifts only top and bottom by the primary page's on-screen y, leaving x
	 * unchanged. Example: top 50 and bottom 90, with the page at screen y 120, become 170 and 210.
	 * A primary fragment must exist.
	 */
	public RectF adjustRectForScroll(RectF rectF) {
		RectF newRect = new RectF(rectF);
		int[] location = new int[2];
		getPrimaryFragment().fillLocationOnScreen(location);
		newRect.top += location[1];
		newRect.bottom += location[1];
		return newRect;
	}

	@Override
	public void showNetworkError() {
		// The OK callback does nothing, so the dialog only informs the user.
		MXAlertDialog.showMessageDialog(getContext(), getContext().getString(
				R.string.No_network_connection_Please_try_again), R.string.OK,
				new MXAlertDialog.DialogCallback() {

					@Override
					public void doPostExecute() {

					}
				});
	}

	@Override
	public String formatDate(Date date) {
		// English gives month/day/year and Chinese year/month/day, both with four-digit years;
		// other languages use the device's date format. The formatters are created on each call.
		if (Locale.getDefault().getLanguage()
				.equals(new Locale("en").getLanguage())) {
			return new SimpleDateFormat("MM/dd/yyyy").format(date);
		} else if (Locale.getDefault().getLanguage()
				.equals(new Locale("zh").getLanguage())) {
			return new SimpleDateFormat("yyyy/MM/dd").format(date);
		} else {
			return DateFormat.getDateFormat(getContext()).format(date);
		}
	}

	@Override
	public void refreshPager() {
		// Does nothing before the view and pager exist.
		if (this.pager != null) {
			this.pager.refreshPages();
		}
	}

	public Entity getEntity() {
		return entity;
	}

	@Override
	public boolean hasPagerData() {
		return this.sortConfig != null && this.sortConfig.getTodoList() != null;
	}

	private void showUnsupportedFileDialog() {
		MXAlertDialog.showSimpleMessageDialog(getContext(),
                getString(R.string.file_not_support), null);
	}

	/**
	 * Returns false and shows the unsupported-file dialog for a null type, a non-image type, or
	 * one missing from the supported list. Matching is exact, so image/jpeg and image/JPEG count
	 * as different types.
	 */
	private boolean isSupportedImageType(String type) {
		boolean supported = false;
		if (type == null || !type.startsWith("image/")) {
			showUnsupportedFileDialog();
			return supported;
		}
		String[] types = getSupportedMimeTypes();
		for (String mimeType : types) {
			if (TextUtils.equals(mimeType, type)) {
				supported = true;
				break;
			}
		}
		if (!supported) {
			showUnsupportedFileDialog();
		}
		return supported;
	}

	/**
	 * The same list filters the picker and validates its result, so the two stay in step.
	 */
	private String[] getSupportedMimeTypes() {
		return getResources().getStringArray(
				R.array.supported_image_mime_types_for_annotation);
	}

	/**
	 * Compares names case-insensitively, ascending when the ordering is 0 and reversed for any
	 * other ordering or with no config. Example: apple against Banana gives a negative result, so
	 * apple comes first with ordering 0 and Banana comes first with ordering 1. Equal names, or an
	 * empty name on either side, fall back to time.
	 */
	private int compareByName(Entity entity1, Entity entity2) {
		String name1 = FileDisplayUtils.getItemName(entity1);
		String name2 = FileDisplayUtils.getItemName(entity2);
		int result = 0;
		if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
			result = name1.compareToIgnoreCase(name2);
			if (result != 0) {
				result = sortConfig == null
						|| sortConfig.getPageCount() != 0 ? -result
						: result;
				return result;
			}
		}
		return compareByTime(entity1, entity2);
	}

	/**
	 * Ordering 0 puts older items first; any other ordering, or no config, puts newer items first.
	 * Example: times 100 and 200 give -1 with ordering 0, so the first item sorts ahead; with
	 * ordering 1 they give 1. Equal times give 0.
	 */
	private int compareByTime(Entity entity1, Entity entity2) {
		long time1 = 0;
		long time2 = 0;
		int result = 0;
		// An item with no document, or one that is neither BinderPage nor BinderFile, gets time 0 and so
		// counts as the oldest.
		if (entity1 instanceof BinderPage) {
			BinderFile document = ((BinderPage) entity1).getFile();
			if (document != null) {
				time1 = document.getUpdatedTime();
			}
		} else if (entity1 instanceof BinderFile) {
			time1 = ((BinderFile) entity1).getUpdatedTime();
		}

		if (entity2 instanceof BinderPage) {
			BinderFile document = ((BinderPage) entity2).getFile();
			if (document != null) {
				time2 = document.getUpdatedTime();
			}
		} else if (entity2 instanceof BinderFile) {
			time2 = ((BinderFile) entity2).getUpdatedTime();
		}

		if (time1 < time2) {
			result = sortConfig != null
					&& sortConfig.getPageCount() == 0 ? -1
					: 1;
			return result;
		} else if (time1 > time2) {
			result = sortConfig == null
					|| sortConfig.getPageCount() != 0 ? -1
					: 1;
			return result;
		} else
			return result;
	}

	/**
	 * Uses the same scheme as compareByName but keys on getEntityTitle; ties and empty titles are
	 * resolved by time.
	 */
	private int compareByTitle(Entity entity1, Entity entity2) {
		String typeKey1 = getEntityTitle(entity1);
		String typeKey2 = getEntityTitle(entity2);
		int result = 0;
		if (!TextUtils.isEmpty(typeKey1) && !TextUtils.isEmpty(typeKey2)) {
			result = typeKey1.compareToIgnoreCase(typeKey2);
			if (result != 0) {
				result = sortConfig == null
						|| (sortConfig.getPageCount() != 0) ? -result
						: result;
				return result;
			}
		}
		return compareByTime(entity1, entity2);
	}

	public String getEntityTitle(Entity entity) {
		// Types other than BinderPage and BinderFile get the non-empty title "UNKNOWN", so they still
		// take part in title sorting.
		String typeKey = "UNKNOWN";
		if (entity instanceof BinderPage) {
			typeKey = BinderItemUtils.getTypeKey((BinderPage) entity);
		} else if (entity instanceof BinderFile) {
			typeKey = FileDisplayUtils.getFileTitle((BinderFile) entity);
		}
		return typeKey;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Returning true for ACTION_DRAG_STARTED keeps this view receiving the rest of the drag,
		// including the drop.
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			return true;
		case DragEvent.ACTION_DRAG_ENTERED:
			Log.i(logTag, "----ACTION_DRAG_ENTERED---");
			return true;
		case DragEvent.ACTION_DRAG_EXITED:
			Log.i(logTag, "----ACTION_DRAG_EXITED----");
			return true;
		case DragEvent.ACTION_DRAG_LOCATION:
			return true;
		case DragEvent.ACTION_DROP:
			Log.i(logTag, "----ACTION_DROP----");
			ClipData clipData = event.getClipData();
			// The drag must carry a SignFieldButton as its local state; that button's size becomes
			// the field size.
			SignFieldButton button = (SignFieldButton) event.getLocalState();
			if (clipData != null) {
				// The first clip item's text selects the field code, which goes to both
				// addSignField and onToolDropped; unknown text adds nothing. The field is centered
				// on the drop point: a drop at (300, 400) with a 120 by 40 button gives origin
				// (240, 380).
				if (TextUtils.equals(clipData.getItemAt(0).getText()
						.toString(), "signature")) {
					getPrimaryFragment().addSignField(
							60,
							(int) event.getX() - button.getWidth() / 2,
							(int) event.getY() - button.getHeight() / 2,
							button.getWidth(), button.getHeight());
					onToolDropped(60);
				} else if (TextUtils.equals(clipData.getItemAt(0).getText()
						.toString(), "ab")) {
					getPrimaryFragment().addSignField(
							70,
							(int) event.getX() - button.getWidth() / 2,
							(int) event.getY() - button.getHeight() / 2,
							button.getWidth(), button.getHeight());
					onToolDropped(70);
				} else if (TextUtils.equals(clipData.getItemAt(0).getText()
						.toString(), "date")) {
					getPrimaryFragment().addSignField(
							80,
							(int) event.getX() - button.getWidth() / 2,
							(int) event.getY() - button.getHeight() / 2,
							button.getWidth(), button.getHeight());
					onToolDropped(80);
				} else if (TextUtils.equals(clipData.getItemAt(0).getText()
						.toString(), "checkbox")) {
					getPrimaryFragment().addSignField(
							100,
							(int) event.getX() - button.getWidth() / 2,
							(int) event.getY() - button.getHeight() / 2,
							button.getWidth(), button.getHeight());
					onToolDropped(100);
				} else if (TextUtils.equals(clipData.getItemAt(0).getText()
						.toString(), "text")) {
					getPrimaryFragment().addSignField(
							90,
							(int) event.getX() - button.getWidth() / 2,
							(int) event.getY() - button.getHeight() / 2,
							button.getWidth(), button.getHeight());
					onToolDropped(90);
				}
			}
			return true;
		// Runs after every drag, dropped or not, so onToolDropped(0) follows any field code sent
		// on a drop.
		case DragEvent.ACTION_DRAG_ENDED:
			Log.i(logTag, "----ACTION_DRAG_ENDED----");
			onToolDropped(0);
			return true;
		}
		// Other drag actions are reported as not handled.
		return false;
	}

	/**
	 * The remaining callbacks are empty in this class; subclasses override the ones they need.
	 */
	@Override
	public void onPause2() {

	}

	@Override
	public void onAudioProgress(String url, long position, long duration) {

	}

	@Override
	public void onWarning(Integer textColor, float fontSize) {

	}

	@Override
	public void onTextChanged(String text) {

	}

	@Override
	public void onTouchStart(MotionEvent event) {

	}

	@Override
	public void onTouchEnd(MotionEvent event) {

	}

	@Override
	public void onReset() {

	}

	@Override
	public void setRedoEnabled(boolean enable) {

	}

	@Override
	public void setShapeDrawTool(ShapeDrawTool shape) {

	}

	@Override
	public void setUndoEnabled(boolean enable) {

	}

	@Override
	public void onFileOpen(String fileName, String filePath) {
	}

}
