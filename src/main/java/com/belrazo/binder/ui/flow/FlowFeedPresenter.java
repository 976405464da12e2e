package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Checklist;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.service.AgentService;
import com.belrazo.binder.model.service.AgentServiceImpl;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileCreator;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.CommentInteractor;
import com.belrazo.binder.model.service.FeedService;
import com.belrazo.binder.model.service.FileImportInteractor;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.FlowController;
import com.belrazo.binder.model.service.FlowManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.bbcode.BBCodeMapping;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.ListUtil;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * K is the type of the object the flow is about; baseObject of that type comes from the flow once
 * subscribeFlow succeeds, or from setBaseObject.
 */
public abstract class FlowFeedPresenter<T extends FeedView, K extends Entity> extends
		BasePresenter<T, BinderFlow> implements CommentInteractor.FeedListener,
		FlowController.FlowListener, FlowController.ChecklistTaskListener,
		FlowController.ActivityListener, FlowController.ChecklistListener, BinderInteractor.BinderListener {
	static final String TAG = "c";
	protected BinderInteractor dataInteractor;
	protected BinderFlow binderFlow;
	protected K baseObject;

	/**
	 * Null until initFlowInteractor runs and null again after release; it is replaced, not reused,
	 * each time initFlowInteractor runs.
	 */
	protected FlowController todoInteractor;
	protected FileImportInteractor fileImportInteractor;
	protected CommentInteractor commentInteractor;
	/**
	 * A Binder that carries only an object id; file creation, copyFiles and importDesktopFiles
	 * read it, so those need attachData or attachView to have set it first.
	 */
	protected Binder flowEntity;
	/**
	 * Voice message feed built by loadDraft and sent by sendPendingComment, which clears it right
	 * after the call.
	 */
	protected Feed draftActivity;

	/**
	 * Set true when subscribeFlow completes and false when it fails; onUpToDate starts a new flow
	 * controller only while it is false.
	 */
	private boolean flowValid;
	/**
	 * Filled from the has_board_owner_delegate capability in onUpToDate; stays false until that
	 * fetch succeeds.
	 */
	private boolean boardOwnerDelegate;
	/**
	 * Tag map from the owner capabilities; while it is null, every is...Shown or is...Allowed
	 * check below returns true.
	 */
	private Map<String, String> flowSettings;
	/**
	 * A fresh BinderFlow built in setLoading from binderFlow's ids; the flow controller is
	 * initialized with it and onFlowDeleted posts it.
	 */
	protected BinderFlow todoItem;

	/**
	 * Called by initFlowInteractor each time a new flow controller is needed.
	 */
	FlowController createTodoInteractor() {
		return new FlowManager();
	}

	protected BinderInteractor createDataInteractor() {
		return new BinderModelImpl();
	}

	/**
	 * The bus registration and the data interactor happen before the null check, so even a null
	 * flow leaves this registered until release runs. With a flow, the file creator and comment
	 * service are bound to a Binder holding only its binder id, and this presenter becomes the
	 * comment service's feed listener.
	 */
	@Override
	public void attachData(BinderFlow todoItem) {
		BusProvider.getBus().register(this);
		dataInteractor = createDataInteractor();

		if (todoItem == null) {
			return;
		}
		this.binderFlow = todoItem;
		flowEntity = new Binder();
		flowEntity.setObjectId(todoItem.getBinderId());
		fileImportInteractor = new BinderFileCreator();
		fileImportInteractor.setBinder(flowEntity);
		commentInteractor = new FeedService();
		commentInteractor.initialize(flowEntity, this);
	}

	@Override
	public void release() {
		// Each interactor is unsubscribed or released and then nulled, so that the null checks in
		// the actions turn later calls into no-ops.
		super.release();
		if (todoInteractor != null) {
			todoInteractor.unsubscribeAll();
			todoInteractor = null;
		}
		if (dataInteractor != null) {
			dataInteractor.release();
			dataInteractor = null;
		}
		if (commentInteractor != null) {
			commentInteractor.unsubscribe();
			commentInteractor = null;
		}
		draftActivity = null;
		fileImportInteractor = null;
		// Any exception thrown while unregistering from the bus is caught and only logged, so
		// release still finishes.
		try {
			BusProvider.getBus().unregister(this);
		} catch (Exception e) {
			Log.e(TAG, "unregister error");
		}
	}

	@Override
	public void attachView(T v) {
		super.attachView(v);
		this.view = v;
		// The binder id comes from the flow and, when that id is empty, from a BinderTodo base
		// object.
		String binderId = binderFlow != null ? binderFlow.getBinderId() : null;
		if (TextUtils.isEmpty(binderId) && baseObject != null
				&& baseObject instanceof BinderTodo) {
			binderId = ((BinderTodo) baseObject).getBinderId();
		}

		// Nothing is fetched or listened to without a binder id. onUpToDate() then never
		// fires, and the flow interactor is never started from there.
		if (!TextUtils.isEmpty(binderId)) {
			// This presenter is registered for binder events before the switch, so onUpToDate and
			// member callbacks can reach it. flowEntity and the file creator are rebuilt for this
			// id, while the comment service stays as attachData set it.
			dataInteractor.setListeners(this);
			dataInteractor.switchBinderById(binderId, null);
			flowEntity = new Binder();
			flowEntity.setObjectId(binderId);
			fileImportInteractor = new BinderFileCreator();
			fileImportInteractor.setBinder(flowEntity);
		}
	}

	/**
	 * Does nothing before the flow controller exists; success is ignored and errors are only
	 * logged.
	 */
	public void setBookmark(boolean turnOn) {
		if (todoInteractor != null) {
			todoInteractor.setBookmarked(turnOn, new ApiCallbacks.Callback<Void>() {
				@Override
				public void onCompleted(Void result) {
				}
				
				@Override
				public void onError(int errorCode, String message) {
					Log.e(TAG, "setBookmark errorCode = {}, message = {}", errorCode, message);
				}
			});
		}
	}

	/**
	 * Each BBCode mapping key is applied as a regex and replaced by its value, in the map's
	 * iteration order. If no replacement changed the text, the rich text is sent as null, so for
	 * an input without mapped tags only the plain text goes out. The call runs only once the flow
	 * controller exists, but the message itself is sent through the comment service together with
	 * baseObject.
	 */
	public void sendTextMessage(String richText, List<String> mentions) {
		if (todoInteractor != null) {
			String normalText = richText;
			Set<?> entries = BBCodeMapping.getMappings().entrySet();
			for (Iterator<?> iterator = entries.iterator(); iterator.hasNext();) {
				Map.Entry mapEntry = (Map.Entry) iterator.next();
				normalText = normalText.replaceAll(mapEntry.getKey().toString(), mapEntry.getValue().toString());
			}
			if (normalText.equals(richText)) {
				richText = null;
			}
			commentInteractor.sendTextMessage(normalText, richText, mentions,baseObject, new ApiCallbacks.Callback<Void>() {
				@Override
				public void onCompleted(Void result) {
					Log.i(TAG, "sendTextMessage success");
				}

				@Override
				public void onError(int errorCode, String message) {
					Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
				}
			});
		}
	}

	/**
	 * The draft is cleared as soon as the send is started, whatever the result, so a second call
	 * without a new loadDraft passes a null draft.
	 */
	public void sendPendingComment(String message, long duration, String path) {
		if (commentInteractor != null) {
			commentInteractor.sendVoiceMessage(draftActivity,message, duration, path,baseObject, new ApiCallbacks.Callback<Void>() {
				@Override
				public void onCompleted(Void result) {
				}
				
				@Override
				public void onError(int errorCode, String message) {
					clearDraft();
				}
			});
		}
		clearDraft();
	}

	/**
	 * The text is reduced the same way as in sendTextMessage, but the edit goes through the flow
	 * controller rather than the comment service.
	 */
	public void updateTextMessage(FeedItem activity, String richText, List<String> mentions) {
		if (todoInteractor != null) {
			String normalText = richText;
			Set<?> entries = BBCodeMapping.getMappings().entrySet();
			for (Iterator<?> iterator = entries.iterator(); iterator.hasNext();) {
				Map.Entry mapEntry = (Map.Entry) iterator.next();
				normalText = normalText.replaceAll(mapEntry.getKey().toString(), mapEntry.getValue().toString());
			}
			if (normalText.equals(richText)) {
				richText = null;
			}
			todoInteractor.updateTextMessage(activity, normalText, richText, mentions, new ApiCallbacks.Callback<Void>() {
				@Override
				public void onCompleted(Void result) {
				}
				
				@Override
				public void onError(int errorCode, String message) {
					Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
				}
			});
		}
	}

	/**
	 * Activities of type 102 that are flow replies are deleted as comments through the comment
	 * service; every other activity is deleted as a text message through the flow controller. Each
	 * path does nothing while its interactor is null.
	 */
	public void deleteComment(Feed activity) {
		FeedItem item = FeedMessageUtils.commentOf(activity);
		if (activity.getType() == 102 && activity.isFlowReply()) {
			if (commentInteractor != null) {
				commentInteractor.deleteComment(item, new ApiCallbacks.Callback<Void>() {
					@Override
					public void onCompleted(Void result) {
						Log.i(TAG, "deleteComment: success");
					}
					
					@Override
					public void onError(int errorCode, String message) {
						Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, message);
					}
				});
			}
		} else if (todoInteractor != null) {
			todoInteractor.deleteTextMessage(item , new ApiCallbacks.Callback<Void>() {
				@Override
				public void onCompleted(Void result) {
				}
				
				@Override
				public void onError(int errorCode, String message) {
					Log.e(TAG, "deleteTextMessage errorCode = {}, message = {}", errorCode, message);
				}
			});
		}
	}

	/**
	 * The loading indicator is shown only when the call is actually made and is hidden by both
	 * callbacks.
	 */
	public void setDueDate(long dueDate) {
		if (todoInteractor != null) {
			showLoading();
			todoInteractor.setDueDate(dueDate, new ApiCallbacks.Callback<Void>() {
				@Override
				public void onCompleted(Void result) {
					hideLoading();
				}
				
				@Override
				public void onError(int errorCode, String message) {
					Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
					hideLoading();
				}
			});
		}
	}

	@Override
	public void onActivitiesAdded(List<Feed> list) {
		Log.i(TAG, "onActivitiesCreated");
		if (view != null) {
			view.onNewFeeds(list);
		}
	}

	@Override
	public void onActivitiesUpdated(List<Feed> list) {
		Log.i(TAG, "onActivitiesUpdated");
		if (view != null) {
			view.onFeedsUpdated(list);
		}
	}

	/**
	 * The view always learns of the removal first. The loop stops at the first deleted activity
	 * whose type is in the listed set; for types 102 then 641 the second one sets the flag. Only
	 * then are the flow dialog event posted and a full feed refresh requested.
	 */
	@Override
	public void onActivitiesDeleted(List<Feed> list) {
		Log.i(TAG, "onActivitiesDeleted");
		if (view != null) {
			view.onFeedsRemoved(list);
		}
		boolean needUpdateFlow = false;
		for (Feed activity : list) {
			switch (activity.getType()) {
			case 640:
			case 641:
			case 642:
			case 645:
			case 646:
			case 647:
				needUpdateFlow = true;
				break;
			case 606:
				needUpdateFlow = true;
				break;
			default:
				break;
			}
			if (needUpdateFlow) {
				break;
			}
		}
		if(!needUpdateFlow){
			return;
		}
		showFlowDialog();
		if (view != null) {
			view.onFeedsChanged();
		}
	}

	@Override
	public void onFlowUpdated() {
		Log.i(TAG, "onBinderFlowUpdated");
		if (view != null) {
			view.refreshFlow();
			view.onFeedsChanged();
		}
	}

	@Override
	public void onFlowDeleted() {
		if (view != null) {
			view.onBinderDeleted();
		}
		BusEvent event = new BusEvent(todoItem, 193);
		BusProvider.getBus().post(event);
	}

	@Override
	public void onFatalError(int errCode, String message) {
	}

	@Override
	public void onReferencesAdded(List<ReferenceFiles> references) {
		if (view != null) {
			view.onFeedsChanged();
		}
	}

	@Override
	public void onReferencesUpdated(List<ReferenceFiles> references) {
		if (view != null) {
			view.onFeedsChanged();
		}
	}

	@Override
	public void onReferencesDeleted(List<ReferenceFiles> references) {
		if (view != null) {
			view.onFeedsChanged();
		}
	}

	@Override
	public void onTodoUpdated() {
		Log.i(TAG, "onFlowTodoUpdated");
		if (view != null) {
			view.onFeedsChanged();
		}
	}

	/**
	 * These listener callbacks do nothing here.
	 */
	@Override
	public void onThumbnailUpdated() {
	}

	@Override
	public void onTooManyFeeds() {
	}

	@Override
	public void onFeedsCreated(List<Feed> list) {
	}

	@Override
	public void onFeedsUpdated(List<Feed> list) {
	}

	@Override
	public void onFeedsDeleted(List<Feed> list) {
	}

	@Override
	public void onUserEntered(BinderInteractor.BinderEvent event) {
	}

	/**
	 * Member changes only refresh the flow's visibility from whether the binder is active.
	 */
	@Override
	public void onMembersUpdated(List<BoardMember> list) {
		refreshLoadingState();
	}

	@Override
	public void onMembersRemoved(List<BoardMember> list) {
	}

	@Override
	public void onMembersAdded(List<BoardMember> list) {
	}

	@Override
	public void onUserTyping(BoardMember member, long timestamp) {
	}

	@Override
	public void onBoardUpdated() {
		if (view != null) {
			view.refreshFlow();
		}
	}

	/**
	 * Runs each time the data interactor reports the binder up to date. The capability fetch is
	 * asynchronous, and a missing key leaves the earlier value in place; errors are ignored and
	 * the view is refreshed only on success. Independently of that fetch, a new flow controller is
	 * started whenever the last flow subscription has not succeeded, so a failed flow is tried
	 * again on the next up-to-date event.
	 */
	@Override
	public void onUpToDate() {
		dataInteractor.fetchOwnerCap(new ApiCallbacks.Callback<Map<String, Object>>() {
			@Override
			public void onCompleted(Map<String, Object> result) {
				if (result.containsKey("has_board_owner_delegate")) {
					boardOwnerDelegate = (Boolean) result.get("has_board_owner_delegate");
				}
				if (result.containsKey("tags")) {
					flowSettings = (Map<String, String>) result.get("tags");
				}
				if (view != null) {
					view.onFlowRefresh();
				}
			}

			@Override
			public void onError(int errorCode, String message) { }
		});

		Log.i(TAG, "onBinderUpToDate: mIsFlowValid={}", this.flowValid);
		if (!this.flowValid) {
			initFlowInteractor();
		}
	}

	@Override
	public void onError(int errCode, String message) {
	}

	@Override
	public void onBoardDeleted() {
	}

	@Override
	public void setLoading(boolean reload) {
		if (dataInteractor != null) {
			dataInteractor.loadMembers(new ApiCallbacks.Callback<List<BoardMember>>() {
				@Override
				public void onCompleted(List<BoardMember> members) {
					if (view != null) {
						view.onMembersAdded(members);
					}
				}
				
				@Override
				public void onError(int errorCode, String message) { }
			});
			dataInteractor.fetchBots(new ApiCallbacks.Callback<List<Bot>>() {
				@Override
				public void onCompleted(List<Bot> bots) {
					if (view != null) {
						view.onBotsAdded(bots);
					}
				}
				
				@Override
				public void onError(int errorCode, String message) { }
			});
		}

		todoItem = new BinderFlow();
		if (binderFlow != null) {
			todoItem.setId(binderFlow.getId());
			todoItem.setObjectId(binderFlow.getBinderId());
		}
		initFlowInteractor();
	}

	public boolean isLoaded() {
		if (dataInteractor != null) {
			return dataInteractor.isBinderActive();
		}
		return false;
	}

	/**
	 * Subscribes to the flow's checklists and, when there is at least one, to the tasks of the
	 * first only. The inner null check covers release having run before the callback arrives.
	 */
	private void loadBinderDetails() {
		if (todoInteractor != null) {
			todoInteractor.subscribeChecklists(new ApiCallbacks.Callback<List<Checklist>>() {
				@Override
				public void onCompleted(List<Checklist> list) {
					if (todoInteractor != null && list != null && !list.isEmpty()) {
						todoInteractor.subscribeChecklistTasks(list.get(0), new ApiCallbacks.Callback<List<ChecklistTask>>() {
							@Override
							public void onCompleted(List<ChecklistTask> result) { }
							
							@Override
							public void onError(int errorCode, String message) { }
						});
					}
				}
				@Override
				public void onError(int errorCode, String message) { }
			});
		}
	}

	/**
	 * New checklists trigger loadBinderDetails again, so the first checklist's tasks get
	 * subscribed once checklists exist.
	 */
	@Override
	public void onChecklistsAdded(List<Checklist> list) {
		loadBinderDetails();
		if (view != null) {
			view.onFeedDataChanged();
		}
	}

	@Override
	public void onChecklistsUpdated(List<Checklist> list) {
		if (view != null) {
			view.onFeedDataChanged();
		}
	}

	@Override
	public void onChecklistsDeleted(List<Checklist> list) {
		if (view != null) {
			view.onFeedDataChanged();
		}
	}

	@Override
	public void onChecklistTasksAdded(List<ChecklistTask> list) {
		if (view != null) {
			view.onFeedDataChanged();
		}
	}

	@Override
	public void onChecklistTasksUpdated(List<ChecklistTask> list) {
		if (view != null) {
			view.onFeedDataChanged();
		}
	}

	@Override
	public void onChecklistTasksDeleted(List<ChecklistTask> list) {
		if (view != null) {
			view.onFeedDataChanged();
		}
	}

	/**
	 * When UsageLimits.checkFileSize returns true the image is dropped with no callback or error.
	 * The gif path is passed only when isGif is set, and a valid gifPath sets it here. The
	 * returned response is handled at once, while the callbacks only log or report errors.
	 */
	public void createImage(MediaInfo.ImageInfo imageInfo) {
		if (UsageLimits.checkFileSize(imageInfo.path)) {
			return;
		}

		if (fileImportInteractor != null) {
			if (AppUtils.isGifPath(imageInfo.gifPath)) {
				imageInfo.isGif = true;
			}
			JsonResponse response = fileImportInteractor.createImageFile(null, imageInfo.path, null,
							imageInfo.width, imageInfo.height, imageInfo.name,
							imageInfo.isGif ? imageInfo.gifPath : null, true,
							new ApiCallbacks.Callback<BinderFile>() {
								@Override
								public void onCompleted(BinderFile result) {
									Log.i(TAG, "createImageFile onCompleted()");
								}

								@Override
								public void onError(int errorCode, String message) {
									Log.e(TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, message);
									if (view != null) {
										view.onError(errorCode, message);
									}
								}
							});
			handleCreateFileResponse(response);
		}
	}

	/**
	 * Only a PENDING response is acted on. The id is the item_id of the first file_id list entry,
	 * or the plain file_id string when that list is null or empty; for data
	 * {file_id:[{item_id:"f1"}]} the id is "f1". A null first entry or an empty id creates
	 * nothing, and otherwise the new file is given the binder's object id and referenced in the
	 * flow.
	 */
	protected void handleCreateFileResponse(JsonResponse response) {
		if (response == null)
			return;
		// A pending response already carries the new file id, so the reference is created from it.
		if (response.getStatus() == JsonResponse.ResponseStatus.PENDING) {
			ResponseData data = response.getData();
			BinderFile newFile = null;
			if (data != null) {
				String id = null;

				List<ResponseData> idsArray = data.getList("file_id");
				if (null != idsArray && !idsArray.isEmpty()) {
					ResponseData idResponse = idsArray.get(0);
					if (null != idResponse) {
						id = idResponse.getString("item_id");
					}
				} else {
					id = data.getString("file_id");
				}
				Log.d(TAG, "handleCreateFileResponse(), id={}", id);

				if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) id)) {
					newFile = new BinderFile();
					newFile.setId(id);
					newFile.setObjectId(flowEntity.getObjectId());
				}
			}
			if (newFile != null) {
				createReferences(Arrays.asList(newFile), null);
			}
		}
	}

	/**
	 * A null list is logged and an empty one ignored; each image then goes through createImage on
	 * its own, with no shared progress dialog.
	 */
	public void createImagesWithGroup(List<MediaInfo.ImageInfo> modelList) {
		if (modelList == null) {
			Log.e(TAG, "Oops! createImageWithGroup(), model is null");
			return;
		}

		int count = modelList.size();
		if (count <= 0) {
			return;
		}
		for (MediaInfo.ImageInfo model : modelList) {
			createImage(model);
		}
	}

	/**
	 * Checks run in order: null info, empty path, size limit, missing file; any failure returns
	 * with no callback.
	 */
	public void createVideo(MediaInfo.VideoInfo mode) {
		if (mode == null) {
			Log.e(TAG, "createVideo(), info is null");
			return;
		}
		if (TextUtils.isEmpty(mode.path)) {
			return;
		}
		if (UsageLimits.checkFileSize(mode.path)) {
			return;
		}
		File file = new File(mode.path);
		if (!file.exists()) {
			return;
		}
		if (fileImportInteractor != null) {
			// Progress is shown once the upload starts, and only the callbacks hide it.
			if (ListUtil.isLarge(Arrays.asList(mode.path)) && view != null) {
				view.showImportingDialog();
			}
			JsonResponse response = fileImportInteractor.createVideoFile(null, file.getAbsolutePath(),
							null, mode.width, mode.height, mode.name,
							mode.thumbnail, mode.duration, true,
							new ApiCallbacks.Callback<BinderFile>() {
								@Override
								public void onCompleted(BinderFile result) {
									Log.i(TAG, "createVideoFile onCompleted()");
									if (view != null) {
										view.dismissImportingDialog();
									}
								}

								@Override
								public void onError(int errorCode, String message) {
									Log.e(TAG, "createVideoFile onError(), errorCode={}, message={}", errorCode, message);
									if (view != null) {
										view.dismissImportingDialog();
									}
									if (view != null) {
										view.onError(errorCode, message);
									}
								}
							});
			handleCreateFileResponse(response);
		}
	}

	/**
	 * The created file comes back in the callback, so the view is told first and the reference is
	 * made there rather than from a response.
	 */
	public void createWhiteboardFile(int pageId, int pageCount, String binderId) {
		if (fileImportInteractor != null) {
			fileImportInteractor.createWhiteboardFile(null, pageId, pageCount, binderId, true,
					new ApiCallbacks.Callback<BinderFile>() {
						@Override
						public void onCompleted(BinderFile file) {
							if (view != null) {
								view.onDocumentAdded(file);
							}
							if (file != null) {
								createReferences(Arrays.asList(file), null);
							}
						}

						@Override
						public void onError(int errorCode, String message) {
							Log.e(TAG, "createWhiteboardFile onError(), errorCode={}, message={}", errorCode, message);
						}
					});
		}
	}

	public void createWebFile(String id, String pageTitle, int pageId,
			int fileType, String file_title) {
		if (fileImportInteractor != null) {
			// As with the whiteboard, the file is referenced in the flow from the callback's
			// result.
			fileImportInteractor.createWebFile(null, id, pageTitle, pageId, fileType, file_title, true,
							new ApiCallbacks.Callback<BinderFile>() {
								@Override
								public void onCompleted(BinderFile file) {
									if (file != null) {
										createReferences(Arrays.asList(file), null);
									}
								}

								@Override
								public void onError(int errorCode, String message) {
									Log.e(TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, message);
								}
							});
		}
	}

	/**
	 * Files already in the flow's binder are only referenced. Otherwise a file repository bound to
	 * the source binder copies them into flowEntity's board, the copies are referenced, and the
	 * repository is reset in both callbacks.
	 */
	public void copyFiles(final String binderId, final List<BinderFile> files) {
		if (TextUtils.equals(binderId, flowEntity.getObjectId())) {
			createReferences(files, null);
		} else {
			final BinderFileFolderInteractor interactor = new FileRepositoryImpl();
			Binder binder = new Binder();
			binder.setObjectId(binderId);
			interactor.initialize(binder, null, null);
			interactor.copyFiles(files, flowEntity.getUserBoard(), null, true,
							new ApiCallbacks.Callback<List<BinderFile>>() {
								@Override
								public void onCompleted(List<BinderFile> result) {
									if (interactor != null) {
										interactor.reset();
									}
									if (result != null) {
										createReferences(result, null);
									}
								}

								@Override
								public void onError(int errorCode, String message) {
									Log.e(TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, message);
									if (interactor != null) {
										interactor.reset();
									}
								}
							});
		}
	}

	/**
	 * The map image's path, size, name and attributes are sent with the address, and the result
	 * goes through handleCreateFileResponse like an image.
	 */
	public void createLocationFile(MediaInfo.ImageInfo map, String address) {
		if (fileImportInteractor != null) {
			JsonResponse response = fileImportInteractor.createLocationFile(null, map.path,
							address, map.width, map.height, map.name,
							map.attributes, true, new ApiCallbacks.Callback<BinderFile>() {
								@Override
								public void onCompleted(BinderFile result) {
									Log.i(TAG, "createLocationFile onCompleted()");
								}

								@Override
								public void onError(int errorCode, String message) {
									Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, message);
								}
							});
			handleCreateFileResponse(response);
		}
	}

	/**
	 * Returns early, with a log entry, when there is no file creator or the url is empty.
	 */
	public void createUrlFile(String path, String title) {
		if (fileImportInteractor == null) {
			Log.e(TAG, "createUrlFile mFileImportInteractor is null");
			return;
		}
		if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) path)) {
			Log.w(TAG, "createUrlFile(), <url> must not be empty!");
			return;
		}
		JsonResponse response = fileImportInteractor.createUrlFile(null, path, title, true,
						new ApiCallbacks.Callback<BinderFile>() {
							@Override
							public void onCompleted(BinderFile result) {
								Log.i(TAG, "createUrlFile onCompleted()");
							}

							@Override
							public void onError(int errorCode, String message) {
								Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
							}
						});
		handleCreateFileResponse(response);

	}

	/**
	 * Progress is shown before the flowEntity check. The agent service is set up with the current
	 * user's settings, imports the entry into flowEntity's board, and both callbacks hide the
	 * progress and unsubscribe it.
	 */
	public void importDesktopFiles(ClientDevice device, BinderEntry entry) {
		if (device == null || entry == null)
			return;
		if (view != null) {
			view.showProgress();
		}

		final OrgUser orgUser = MyProfileInteractorImpl.getInstance().getSettings();
		final AgentService agentService = new AgentServiceImpl();
		agentService.setListener(orgUser, null);
		if (flowEntity != null && agentService != null) {
			agentService.importEntryTo(device, entry, flowEntity.getUserBoard().getId(),
							new ApiCallbacks.Callback<Void>() {
								@Override
								public void onCompleted(Void result) {
									Log.i(TAG, "import desktop files - import files successfully!");
									if (view != null) {
										view.hideProgress();
									}
									if (agentService != null) {
										agentService.unsubscribe();
									}
								}

								@Override
								public void onError(int errorCode, String message) {
									Log.e(TAG, "import desktop files failed and error code is "
											+ errorCode + ", error message is " + message);
									if (view != null) {
										view.hideProgress();
									}
									if (view != null) {
										view.onError(errorCode, message);
									}
									if (agentService != null) {
										agentService.unsubscribe();
									}
								}
							});
		}

	}

	/**
	 * When UsageLimits.checkUploadSize returns true the whole batch is dropped. The importing
	 * dialog is shown once for a large batch, and every upload's callbacks dismiss it, so it
	 * closes when the first upload finishes.
	 */
	public void uploadFiles(BinderFolder folder, List<String> list) {
		if (list == null || list.isEmpty()) {
			Log.e(TAG, "uploadFile path is null");
			return;
		}
		if (UsageLimits.checkUploadSize(list)) {
			return;
		}
		if (ListUtil.isLarge(list) && view != null) {
			view.showImportingDialog();
		}
		for (String path : list) {
			uploadFile(folder, path);
		}
	}

	/**
	 * Goes through the flow controller rather than the file creator, using the last segment of the
	 * path as the file name; without a flow controller nothing happens and no callback fires.
	 */
	public void uploadFile(BinderFolder folder, String path) {
		if (todoInteractor != null) {
			File file = new File(path);
			todoInteractor.uploadResourceFile(folder, path, file.getName(), new ApiCallbacks.Callback<TaskReference>() {
				@Override
				public void onCompleted(TaskReference result) {
					if (view != null) {
						view.dismissImportingDialog();
					}
				}

				@Override
				public void onError(int errorCode, String message) {
					Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, message);
					if (view != null) {
						view.dismissImportingDialog();
					}
					if (view != null) {
						view.onError(errorCode, message);
					}
				}
			});
		}
	}

	/**
	 * Links files or pages to the flow; while the flow controller is null this does nothing, so
	 * files created before initFlowInteractor ran are not referenced.
	 */
	protected void createReferences(List<BinderFile> files, List<BinderPage> pages) {
		if (todoInteractor != null) {
			todoInteractor.createReferences(files, pages, new ApiCallbacks.Callback<Void>() {
				@Override
				public void onCompleted(Void result) {
				}

				@Override
				public void onError(int errorCode, String message) {
					Log.e(TAG, "createReferences onError(), errorCode={}, message={}", errorCode, message);
				}
			});
		}
	}

	/**
	 * Needs dataInteractor to be set.
	 */
	private void refreshLoadingState() {
		boolean active = dataInteractor.isBinderActive();
		if (view != null) {
			view.onFlowVisibilityChanged(active);
		}
	}

	public void deleteAttachment(ReferenceFiles item) {
		showLoading();
		todoInteractor.deleteReference(item, new ApiCallbacks.Callback<Void>() {
			@Override
			public void onCompleted(Void result) {
				hideLoading();
			}
			
			@Override
			public void onError(int errorCode, String message) {
				Log.e(TAG, "deleteFlowAttachment errorCode = {}, message = {}", errorCode, message);
				hideLoading();
			}
		});
	}

	private void initFlowInteractor() {
		if (binderFlow == null) {
			return;
		}
		if (todoInteractor != null) {
			todoInteractor.unsubscribeAll();
			todoInteractor = null;
		}
		todoInteractor = createTodoInteractor();
		todoInteractor.initialize(todoItem, this, this, this, this);

		todoInteractor.subscribeFlow(new ApiCallbacks.Callback<Void>() {
			@Override
			public void onCompleted(Void result) {
				Log.i(TAG, "initFlowInteractor: success");
				flowValid = true;
				baseObject = (K) todoItem.getBaseObject();
				todoInteractor.subscribeActivities(new ApiCallbacks.Callback<List<Feed>>() {
					@Override
					public void onCompleted(List<Feed> list) {
						if(view!=null){
							view.setFeeds(list);
						}
					}
					@Override
					public void onError(int errorCode, String message) {}
					
				});
				loadBinderDetails();
				if (view != null) {
					view.onFlowLoaded(todoItem);
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.e(TAG, "initFlowInteractor: errorCode={}, message={}", errorCode, message);
				flowValid = false;
			}
		});
		todoInteractor.subscribeReferences(null);
	}

	/**
	 * A value set here is replaced when subscribeFlow next succeeds.
	 */
	public void setBaseObject(K value) {
		baseObject = value;
	}

	public void makeTodo(String id, List<String> list) {
		if (todoInteractor != null) {
			todoInteractor.makeTodo(true, id, list, null);
		}
	}

	public void removeTodo() {
		if (todoInteractor != null) {
			todoInteractor.makeTodo(false, todoItem.getObjectId(), null, null);
		}
	}

	public void addTodoUsers(String binderId, List<String> members) {
		if (todoInteractor != null) {
			todoInteractor.updateFlowInfo(binderId, members, todoItem.getNote(), todoItem.isMarked(), null);
		}
	}

	public void setTodoTitle(String title) {
		if (todoInteractor != null) {
			todoInteractor.updateFlowInfo(todoItem.getObjectId(), null, title, todoItem.isMarked(), null);
		}
	}

	public void completeTodo(boolean turnOn) {
		Log.i(TAG, "completeTodo: isCompleted={}", turnOn);
		if (todoInteractor != null) {
			todoInteractor.setCompleted(turnOn, null);
		}
	}

	public void flagTodo(boolean turnOn) {
		Log.i(TAG, "flagTodo: isFlag={}", turnOn);
		if (todoInteractor != null) {
			// The flow's own name and note are passed back, so only the flag changes.
			todoInteractor.updateFlowInfo(todoItem.getName(), null, todoItem.getNote(), turnOn, null);
		}
	}

	/**
	 * The call passes a null callback, so the result of the assignment is not reported.
	 */
	public void assignTo(Member newAssignee) {
		Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, baseObject);
		if (todoInteractor != null) {
			todoInteractor.assignTo(newAssignee, null);
		}
	}

	/**
	 * The reminder time is passed straight through with a null callback.
	 */
	public void setRemindMe(long timeInMillis) {
		Log.i(TAG, "setRemindMe: timeInMillis={}", timeInMillis);
		if (todoInteractor != null) {
			todoInteractor.setReminderMe(timeInMillis, null);
		}
	}

	/**
	 * Posts event 194 with no payload for bus subscribers to act on.
	 */
	public void showTodoDialog() {
		BusEvent event = new BusEvent(194);
		BusProvider.getBus().post(event);
	}

	/**
	 * Always false here; a subclass can override it.
	 */
	public boolean canEditFlow() {
		return false;
	}

	/**
	 * True when either the self board user or the self member is an owner delegate or has limited
	 * access; the board user is checked first, and the answer is false when flowEntity is null.
	 */
	public boolean isFlowEditable() {
		if (flowEntity != null) {
			if (flowEntity.getSelfBoardUser() != null && (flowEntity.getSelfBoardUser().isOwnerDelegate()
							|| flowEntity.getSelfBoardUser().isLimitedAccess())) {
				return true;
			}
			if (flowEntity.getSelfMember() != null && (flowEntity.getSelfMember().isOwnerDelegate()
							|| flowEntity.getSelfMember().isLimitedAccess())) {
				return true;
			}
		}
		return false;
	}

	public boolean hasBoardOwnerDelegate() {
		return boardOwnerDelegate;
	}

	/**
	 * Posts event 197, which onActivitiesDeleted uses after matching a listed deletion type.
	 */
	private void showFlowDialog() {
		BusEvent event = new BusEvent(197);
		BusProvider.getBus().post(event);
	}

	/**
	 * Builds the draft from the activity id through the comment service; with no comment service
	 * the previous draft stays.
	 */
	public void loadDraft(String activityId) {
		if (commentInteractor != null) {
			draftActivity = commentInteractor.createVoiceMessageFeed(activityId);
		}
	}

	public void clearDraft() {
		this.draftActivity = null;
	}

	/**
	 * update the offline's comment.
	 */
	public void updateCommentOffline(Feed activity, String message, List<String> mentions) {
		// Unlike the other text paths, the rich text is an empty string rather than null when no
		// mapping changed the message, and otherwise it is the original message. For an input
		// without mapped tags, the normal text equals the message and the rich text is "".
		if (commentInteractor != null) {
			String normalText = message;
			Set<?> entries = BBCodeMapping.getMappings().entrySet();
			for (Iterator<?> iterator = entries.iterator(); iterator.hasNext();) {
				Map.Entry mapEntry = (Map.Entry) iterator.next();
				normalText = normalText.replaceAll(mapEntry.getKey().toString(), mapEntry.getValue().toString());
			}
			String richText = "";
			if (!normalText.equals(message)) {
				richText = message;
			}

			commentInteractor.updateTextMessage(activity, normalText, richText, mentions,
					new ApiCallbacks.Callback<Void>() {
						@Override
						public void onCompleted(Void result) { }

						@Override
						public void onError(int errorCode, String message) {
							Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, message);
						}
					});
		}
	}

	/**
	 * Each such check returns true unless the tag is present with a value other than "1"; with
	 * tags {"Show_Todo":"0"}, isTodoShown is false and the other checks stay true.
	 */
	public boolean isAddFileShown() {
		return flowSettings == null || !flowSettings.containsKey("Show_Add_File") 
			|| flowSettings.get("Show_Add_File").equals("1");
	}

	public boolean isTodoShown() {
		return flowSettings == null || !flowSettings.containsKey("Show_Todo") 
			|| flowSettings.get("Show_Todo").equals("1");
	}

	public boolean isShareShown() {
		return flowSettings == null || !flowSettings.containsKey("Show_Share") 
			|| flowSettings.get("Show_Share").equals("1");
	}

	public boolean isCopyMoveAllowed() {
		return flowSettings == null || !flowSettings.containsKey("Allow_CopyMove_AnotherBinder") 
			|| flowSettings.get("Allow_CopyMove_AnotherBinder").equals("1");
	}

	/**
	 * Needs flowEntity's user board to be set whenever flowEntity is.
	 */
	public boolean isFlowBinder() {
		return flowEntity != null && flowEntity.getUserBoard().isBoard();
	}
}
