/*
 * Feeds a paging view the pages of a binder, and picks one source from what the params carry: a
 * workflow's references, a flow's activities, a to-do list's members, or the board's files.
 * attachContainer must run first, because it sets the fields and creates the binder and folder
 * interactors. onItemAdded then attaches the view and switches the binder by id, and setLoading,
 * as a BinderListener callback, calls reload, which subscribes folders and calls loadPages. Each
 * source's callback turns references into entities through collectSectionPages or
 * collectGroupPages, and reload's completion expands the current file into its pages before it
 * hands the list to the view. Later change callbacks from the services are passed to the view's
 * add, update, remove or refreshAll calls while a view is set; detachView releases the services
 * and stopReload blocks further loading.
 */
package com.belrazo.binder.ui.pager;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderFileService;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.FlowController;
import com.belrazo.binder.model.service.FlowManager;
import com.belrazo.binder.model.service.PageLoader;
import com.belrazo.binder.model.service.TodoModel;
import com.belrazo.binder.model.service.TransactionManager;
import com.belrazo.binder.model.service.TransactionManagerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PagerPresenterImpl implements BinderFileFolderInteractor.FileListener, BinderFileFolderInteractor.FolderSubscriptionListener, FlowController.FlowListener, FlowController.ActivityListener, BinderInteractor.BinderListener, PagerPresenter {
    private static final String TAG = "c";
    protected Binder binder;
    protected BinderFolder board;
    /**
     * Holds the entity the view should open. attachContainer, and each reload completion while a
     * view is set, pass it through resolveCurrentPage, so it becomes a BinderPage once its file
     * has pages.
     */
    protected Entity current;
    /**
     * Created lazily by loadPages, either for the board's files or, in the collection branch, for
     * the folder of the first referenced entity; detachView releases it and sets it to null.
     */
    protected PageLoader pageLoader;
    /**
     * Set by onItemAdded and cleared by destroy; every callback checks it for null, so results
     * that arrive after destroy are dropped.
     */
    protected PagerView view;
    private FlowController flowLoader;
    private BinderApi todoLoader;
    private BinderFlow flow;
    private Workflow collection;
    private BinderTodo todoList;
    /**
     * Created once by loadPages for a collection and kept for later reloads, which call bind again
     * with the same transactionListener.
     */
    private TransactionManager subscriber;
    protected BinderInteractor listLoader;
    private BinderFileFolderInteractor folderSubscriber;
    /**
     * Starts true; stopReload clears it and nothing here sets it back, so afterwards reload,
     * loadPages and any reload completion still pending all return early.
     */
    private boolean reloadEnabled = true;

    /**
     * Hears the transaction's steps and references; its references' callbacks share their names
     * with the flow's, so they come through this listener.
     */
    private final TransactionManager.TransactionListener transactionListener = new TransactionManager.TransactionListener() {
        @Override
        public void onStepsAdded(List<Workflow.WorkflowStep> steps) {
            onWorkflowStepsAdded(steps);
        }

        @Override
        public void onStepsUpdated(List<Workflow.WorkflowStep> steps) {
            onWorkflowStepsUpdated(steps);
        }

        @Override
        public void onStepsRemoved(List<Workflow.WorkflowStep> steps) {
            onWorkflowStepsDeleted(steps);
        }

        @Override
        public void onReferencesAdded(List<TaskReference> references) {
            onTaskReferencesAdded(references);
        }

        @Override
        public void onReferencesUpdated(List<TaskReference> references) {
            onTaskReferencesUpdated(references);
        }

        @Override
        public void onReferencesRemoved(List<TaskReference> references) {
            onTaskReferencesDeleted(references);
        }
    };

    public PagerPresenterImpl() {
    }

    /**
     * Must run before onItemAdded and reload, because they use binder, listLoader and
     * folderSubscriber, which are set here; onItemAdded reads binder's object id, so params needs
     * a binder.
     */
    @Override
    public void attachContainer(PagerParams params) {
        Log.w(TAG, "initialize value=" + params);
        this.binder = params.getBinder();
        this.board = params.getBoard();
        this.current = params.getItem();
        // Runs right after current is set, so a BinderFile item with pages is swapped for its
        // first page before any loading starts.
        this.resolveCurrentPage();
        this.collection = params.getCollection();
        this.flow = params.getFlow();
        this.todoList = params.getTodoList();
        this.listLoader = new BinderModelImpl();
        // This presenter is the binder listener, so setLoading and the other BinderListener
        // callbacks arrive here.
        this.listLoader.setListeners(this);
        this.folderSubscriber = new FileRepositoryImpl();
        this.folderSubscriber.initialize(this.binder, this, null);
    }

    /**
     * Swaps a BinderFile for its first page, or leaves it if the document has no pages yet. Once
     * current is a BinderPage this does nothing. Calling it again after a reload only matters when the
     * document had no pages at attach time.
     */
    private void resolveCurrentPage() {
        if(this.current instanceof BinderFile) {
            BinderFile document = (BinderFile)this.current;
            BinderPage page = document.getFirstPage();
            if(page != null) {
                this.current = page;
            }
        }

    }

    /**
     * Each field is set to null after its release call, so a second detachView does nothing and a
     * later loadPages creates fresh loaders. loadPages does not recreate listLoader or
     * folderSubscriber, so a reload after detachView needs attachContainer to run again first.
     */
    @Override
    public void detachView() {
        Log.w(TAG, "cleanup");
        if(this.pageLoader != null) {
            this.pageLoader.cleanup();
            this.pageLoader = null;
        }

        if(this.flowLoader != null) {
            this.flowLoader.unsubscribeAll();
            this.flowLoader = null;
        }

        if(this.subscriber != null) {
            this.subscriber.unsubscribe();
            this.subscriber = null;
        }

        if(this.folderSubscriber != null) {
            this.folderSubscriber.reset();
            this.folderSubscriber = null;
        }

        if(this.listLoader != null) {
            this.listLoader.release();
            this.listLoader = null;
        }

        if(this.todoLoader != null) {
            this.todoLoader.refresh();
            this.todoLoader = null;
        }

    }

    /**
     * Progress shown here is hidden only by a reload completion or a reload error. A null or empty
     * object id skips switchBinderById, and the progress then stays until something else calls
     * reload.
     */
    @Override
    public void onItemAdded(PagerView view) {
        this.view = view;
        this.view.showProgress();
        if(!TextUtils.isEmpty(this.binder.getObjectId())) {
            this.listLoader.switchBinderById(this.binder.getObjectId(), null);
        }

    }

    /**
     * Only drops the view; the services stay subscribed until detachView, and their callbacks skip
     * the view while it is null.
     */
    @Override
    public void destroy() {
        this.view = null;
    }

    @Override
    public void loadPages(final ApiCallbacks.Callback<List<Entity>> callback) {
        Log.i(TAG, "reload: mReload={}, mFlow={}", Boolean.valueOf(this.reloadEnabled), this.flow);
        // Returns without calling callback, so a caller waiting on it gets neither a completion
        // nor an error.
        if(!this.reloadEnabled) {
            return;
        }

        if(this.collection != null) {
            if(this.subscriber == null) {
                this.subscriber = new TransactionManagerImpl();
            }

            this.subscriber.bind(this.collection, transactionListener);
            this.subscriber.subscribeReferences(new ApiCallbacks.Callback<List<TaskReference>>() {
                @Override
                public void onCompleted(List<TaskReference> result) {
                    ArrayList entities = new ArrayList();
                    if(result != null) {
                        Iterator iterator = result.iterator();

                        while(iterator.hasNext()) {
                            TaskReference reference = (TaskReference)iterator.next();
                            // References whose original file is deleted are skipped here;
                            // collectSectionPages also drops references that are themselves marked
                            // deleted.
                            if(!reference.isOriginalFileDeleted()) {
                                entities.addAll(PagerPresenterImpl.this.collectSectionPages(reference));
                            }
                        }
                    }

                    // The callback gets the list before the file subscription below starts, so the
                    // list the view receives is built from the references alone.
                    if(callback != null) {
                        callback.onCompleted(entities);
                    }

                    // Only the folder of the first entity is subscribed. For example, the list
                    // [page p1 of a file in folder F, page p2 of a file in folder G] subscribes F
                    // only, so later file and page changes are heard for F and not for G.
                    if(!entities.isEmpty()) {
                        BinderFolder folder = null;
                        Entity entity = (Entity)entities.get(0);
                        if(entity instanceof BinderFile) {
                            folder = ((BinderFile) entity).getParentFolder();
                        } else if(entity instanceof BinderPage) {
                            folder = ((BinderPage) entity).getFile().getParentFolder();
                        }

                        if(folder != null) {
                            if(PagerPresenterImpl.this.pageLoader == null) {
                                PagerPresenterImpl.this.pageLoader = new BinderFileService();
                                // This presenter is passed as the listener, so file and page
                                // changes arrive in onFilesAdded, onPagesCreated and the related
                                // callbacks.
                                PagerPresenterImpl.this.pageLoader.setBinder(PagerPresenterImpl.this.binder, PagerPresenterImpl.this);
                            }

                            // The callback is null here because the list was already delivered
                            // above.
                            PagerPresenterImpl.this.pageLoader.subscribeFiles(folder, null);
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    if(callback != null) {
                        callback.onError(errorCode, message);
                    }

                }
            });
        } else if(this.flow != null) {
            Log.i(TAG, "reload: show flow attachments");
            if(this.flowLoader == null) {
                this.flowLoader = new FlowManager();
            }

            // This presenter is passed twice, and it implements both FlowListener and
            // ActivityListener.
            this.flowLoader.initialize(this.flow, this, this, null, null);
            this.flowLoader.subscribeFlow(new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // Activities are requested only after the flow subscription completes, and
                    // reloadFlowAttachments relies on flowLoader, which this branch has just set.
                    PagerPresenterImpl.this.reloadFlowAttachments(callback);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if(callback != null) {
                        callback.onError(errorCode, message);
                    }

                }
            });
        } else if(this.todoList != null) {
            Log.i(TAG, "reload: show todo attachments");
            if(this.todoLoader == null) {
                this.todoLoader = new TodoModel();
            }

            // Of all the to-do events, only item updates are acted on; they go to
            // onActivitiesUpdated, which removes items whose attachment is gone.
            this.todoLoader.attachListener(this.todoList, new BinderApi.BinderListener() {
                @Override
                public void onItemsAdded(List<Feed> items) {
                }

                @Override
                public void onItemsUpdated(List<Feed> items) {
                    PagerPresenterImpl.this.onActivitiesUpdated(items);
                }

                @Override
                public void onItemsRemoved(List<Feed> items) {
                }

                @Override
                public void onMembersAdded(List<TaskReference> members) {
                }

                @Override
                public void onMembersUpdated(List<TaskReference> members) {
                }

                @Override
                public void onMembersRemoved(List<TaskReference> members) {
                }

                @Override
                public void onLoading() {
                }

                @Override
                public void onLoaded() {
                }

                @Override
                public void onReset() {
                }
            });
            // listItems has a null callback, so only the members result below builds the page
            // list.
            this.todoLoader.listItems(null);
            this.todoLoader.listMembers(new ApiCallbacks.Callback<List<TaskReference>>() {
                @Override
                public void onCompleted(List<TaskReference> result) {
                    ArrayList entities = new ArrayList();
                    if(result != null) {
                        Iterator iterator = result.iterator();

                        while(iterator.hasNext()) {
                            TaskReference reference = (TaskReference)iterator.next();
                            if(!reference.isOriginalFileDeleted()) {
                                entities.addAll(PagerPresenterImpl.this.collectSectionPages(reference));
                            }
                        }
                    }

                    if(callback != null) {
                        callback.onCompleted(entities);
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    if(callback != null) {
                        callback.onError(errorCode, message);
                    }

                }
            });
        } else if(this.current != null) {
            Log.i(TAG, "reload: show normal pages");
            if(this.pageLoader == null) {
                this.pageLoader = new BinderFileService();
                this.pageLoader.setBinder(this.binder, this);
            }

            // The subscription target is the board, not current; current only decides that this
            // branch runs, and reload later finds current's file in the result.
            this.pageLoader.subscribeFiles(this.board, callback);
        } else {
            Log.w(TAG, "reload: no opened page!");
        }

    }

    private void reloadFlowAttachments(final ApiCallbacks.Callback<List<Entity>> callback) {
        if(this.flowLoader != null) {
            this.flowLoader.subscribeActivities(new ApiCallbacks.Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> result) {
                    ArrayList entities = new ArrayList();
                    if(result != null) {
                        Iterator iterator = result.iterator();

                        while(iterator.hasNext()) {
                            Feed activity = (Feed)iterator.next();
                            int type = activity.getType();
                            // 606 carries a todo reference; 640-647 and 720-726 carry flow reference files
                            if(type == 606) {
                                if(!activity.isTodoAttachmentDeleted()) {
                                    TaskReference reference = activity.getTodoReference();
                                    entities.addAll(PagerPresenterImpl.this.collectSectionPages(reference));
                                }
                            } else if((type >= 640 && type <= 647 || type >= 720 && type <= 726) && !activity.isFlowAttachmentDeleted()) {
                                ReferenceFiles flowReference = activity.getFlowReference();
                                entities.addAll(PagerPresenterImpl.this.collectGroupPages(flowReference));
                            }
                        }
                    }

                    if(callback != null) {
                        callback.onCompleted(entities);
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    if(callback != null) {
                        callback.onError(errorCode, message);
                    }

                }
            });
        }

    }

    /**
     * Calls addItems with null instead of a list of pages, once for each qualifying activity, so
     * three matching activities make three calls.
     */
    @Override
    public void onActivitiesAdded(List<Feed> activities) {
        if(activities != null && !activities.isEmpty()) {
            Iterator iterator = activities.iterator();

            while(iterator.hasNext()) {
                Feed activity = (Feed)iterator.next();
                int type = activity.getType();
                if(type == 606) {
                    if(this.view != null && !activity.isTodoAttachmentDeleted()) {
                        this.view.addItems(null);
                    }
                } else if((type >= 640 && type <= 647 || type >= 720 && type <= 726) && this.view != null && !activity.isFlowAttachmentDeleted()) {
                    this.view.addItems(null);
                }
            }
        }
    }

    @Override
    public void onActivitiesUpdated(List<Feed> activities) {
        if(activities != null && !activities.isEmpty()) {
            Iterator iterator = activities.iterator();

            while(iterator.hasNext()) {
                Feed activity = (Feed)iterator.next();
                int type = activity.getType();
                if(type == 606) {
                    if(this.view != null && (activity.isTodoAttachmentDeleted() || this.isAttachmentDeleted(activity))) {
                        this.view.removeItems((List)null);
                    }
                } else if((type >= 640 && type <= 647 || type >= 720 && type <= 726) && this.view != null && (activity.isFlowAttachmentDeleted() || this.isAttachmentDeleted(activity))) {
                    this.view.removeItems((List)null);
                }
            }
        }
    }

    /**
     * Loads the pages again, as the user asked.
     */
    @Override
    public void refresh() {
        reload(true);
    }

    @Override
    public void stopReload() {
        this.reloadEnabled = false;
    }

    /**
     * Starts two independent requests together: a folder subscription whose results are only
     * logged, and loadPages, whose completion builds the view's list. When reloadEnabled is false
     * nothing happens and progress stays as it is.
     */
    @Override
    public void reload(boolean isManualReloading) {
        if(this.reloadEnabled) {
            // Relies on folderSubscriber from attachContainer; after detachView it is null.
            this.folderSubscriber.subscribeFolders((BinderFolder)null, new ApiCallbacks.Callback<List<BinderFolder>>() {
                @Override
                public void onCompleted(List<BinderFolder> result) {
                    Log.e(PagerPresenterImpl.TAG, "subscribeSubFolders: completed!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(PagerPresenterImpl.TAG, "subscribeSubFolders: errorCode={}, message={}", Integer.valueOf(errorCode), message);
                }
            });
            this.loadPages(new ApiCallbacks.Callback<List<Entity>>() {
                @Override
                public void onCompleted(List<Entity> response) {
                    // A result that arrives after stopReload is dropped here, before the view is
                    // touched.
                    if(!PagerPresenterImpl.this.reloadEnabled) {
                        return;
                    }

                    Log.i(PagerPresenterImpl.TAG, "reload - onCompleted called with: response = {}", response);
                    // Replace the current document in the list with its pages
                    if(PagerPresenterImpl.this.current != null && PagerPresenterImpl.this.current instanceof BinderPage) {
                        BinderFile document = ((BinderPage)PagerPresenterImpl.this.current).getFile();
                        if(document != null) {
                            List<BinderPage> pages = document.fetchPages();
                            // A file with no pages stays in the list as itself.
                            if(pages != null && !pages.isEmpty()) {
                                int i = 0;
                                Iterator iterator = response.iterator();

                                while(iterator.hasNext()) {
                                    Entity entity = (Entity)iterator.next();
                                    // Only the first BinderFile with the same id is expanded; an
                                    // entity of another type with that id is passed over.
                                    if(entity instanceof BinderFile && TextUtils.equals(document.getId(), entity.getId())) {
                                        // Inserting the pages after index i before removing index
                                        // i puts them in the file's slot in their own order. For
                                        // example, the response [A, F, B] with F's pages [p1, p2]
                                        // at i=1 becomes [A, F, p1, p2, B] and then [A, p1, p2,
                                        // B]. The response list must allow addAll and remove at an
                                        // index.
                                        response.addAll(i + 1, pages);
                                        response.remove(i);
                                        // The loop must end at once because the list was changed
                                        // under the iterator; another next() would throw
                                        // ConcurrentModificationException for a java.util list
                                        // such as ArrayList.
                                        break;
                                    }

                                    ++i;
                                }
                            }
                        }
                    } else if(PagerPresenterImpl.this.current != null && PagerPresenterImpl.this.current instanceof BinderFile) {
                        // Same expansion when current is still a BinderFile, that is, one that had
                        // no pages when resolveCurrentPage last ran.
                        List<BinderPage> pages = ((BinderFile)PagerPresenterImpl.this.current).fetchPages();
                        if(pages != null && !pages.isEmpty()) {
                            int i = 0;
                            Iterator iterator = response.iterator();

                            while(iterator.hasNext()) {
                                Entity entity = (Entity)iterator.next();
                                if(entity instanceof BinderFile && TextUtils.equals(((BinderFile)PagerPresenterImpl.this.current).getId(), entity.getId())) {
                                    response.addAll(i + 1, pages);
                                    response.remove(i);
                                    break;
                                }

                                ++i;
                            }
                        }
                    }

                    if(PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.hideProgress();
                        PagerPresenterImpl.this.view.setListItems(response);
                        // resolveCurrentPage runs after setListItems, so a file that gained pages
                        // since attach is shown as its first page. When the view is gone, this
                        // step is skipped together with the rest.
                        PagerPresenterImpl.this.resolveCurrentPage();
                        if(PagerPresenterImpl.this.current != null) {
                            PagerPresenterImpl.this.view.showItem(PagerPresenterImpl.this.current);
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    // Errors only hide progress; the list is left as it was.
                    Log.e(PagerPresenterImpl.TAG, "reload - onError called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), message);
                    if(PagerPresenterImpl.this.view != null) {
                        PagerPresenterImpl.this.view.hideProgress();
                    }

                }
            });
        }
    }

    /**
     * File and page changes from pageLoader are passed to the view with the same list they came
     * with; the removed and added variants go through onFilesDeleted, onPagesCreated and
     * onPagesDeleted.
     */
    @Override
    public void onFilesAdded(List<BinderFile> items) {
        if(this.view != null) {
            this.view.addItems(items);
        }

    }

    @Override
    public void onFilesUpdated(List<BinderFile> items) {
        if(this.view != null) {
            this.view.updateItems(items);
        }

    }

    @Override
    public void onFilesRemoved(List<BinderFile> items) {
        onFilesDeleted(items);
    }

    @Override
    public void onPagesAdded(List<BinderPage> items) {
        onPagesCreated(items);
    }

    @Override
    public void onPagesRemoved(List<BinderPage> items) {
        onPagesDeleted(items);
    }

    @Override
    public void onFilesDeleted(List<BinderFile> items) {
        if(this.view != null) {
            this.view.removeItems(items);
        }

    }

    /**
     * An order change redraws the whole view, whichever folder it came from.
     */
    @Override
    public void onFileOrderUpdated(BinderFolder endedFolder) {
        if(this.view != null) {
            this.view.refreshAll();
        }

    }

    @Override
    public void onPagesCreated(List<BinderPage> items) {
        if(this.view != null) {
            this.view.addItems(items);
        }

    }

    @Override
    public void onPagesUpdated(List<BinderPage> items) {
        if(this.view != null) {
            this.view.updateItems(items);
        }

    }

    @Override
    public void onPagesDeleted(List<BinderPage> items) {
        if(this.view != null) {
            this.view.removeItems(items);
        }

    }

    @Override
    public void onReferencesAdded(List<ReferenceFiles> transactions) {
    }

    @Override
    public void onReferencesUpdated(List<ReferenceFiles> transactions) {
    }

    @Override
    public void onReferencesDeleted(List<ReferenceFiles> transactions) {
    }

    /**
     * Reached through transactionListener. The added, updated and deleted reference callbacks all
     * make the same addItems(null) call, whatever the list holds.
     */
    public void onTaskReferencesAdded(List<TaskReference> references) {
        if(this.view != null) {
            this.view.addItems(null);
        }

    }

    public void onTaskReferencesUpdated(List<TaskReference> references) {
        if(this.view != null) {
            this.view.addItems(null);
        }

    }

    public void onTaskReferencesDeleted(List<TaskReference> references) {
        if(this.view != null) {
            this.view.addItems(null);
        }

    }

    /**
     * The flow's own fields (its title or due date) changed; its pages are told apart by the
     * reference callbacks, so there is nothing to show anew.
     */
    @Override
    public void onFlowUpdated() {
    }

    /**
     * A deleted flow has no pages left to page through.
     */
    @Override
    public void onFlowDeleted() {
        if (this.view != null) {
            this.view.setListItems(new ArrayList<Entity>());
        }
    }

    /**
     * The flow's to-do part changed; its pages stay.
     */
    @Override
    public void onTodoUpdated() {
    }

    @Override
    public void onPageOrderUpdated() {
        if(this.view != null) {
            this.view.refreshAll();
        }

    }

    /**
     * Looks only at the first referenced entity. A BinderFile with pages yields its pages, a
     * BinderFile without pages yields itself, and a BinderPage yields itself. A null or deleted
     * reference, or any other entity type, yields an empty list. Never returns null.
     */
    private List<Entity> collectSectionPages(TaskReference reference) {
        ArrayList entities = new ArrayList();
        if(reference != null && !reference.isDeleted()) {
            List references = reference.fetchReferences();
            if(references != null && !references.isEmpty()) {
                Entity entity = (Entity)references.get(0);
                if(entity instanceof BinderFile) {
                    List<BinderPage> pages = ((BinderFile)entity).fetchPages();
                    if(pages != null && !pages.isEmpty()) {
                        entities.addAll(pages);
                    } else {
                        entities.add(entity);
                    }
                } else if(entity instanceof BinderPage) {
                    entities.add(entity);
                }
            }
        }

        return entities;
    }

    /**
     * Follows the same rule as collectSectionPages but reads a ReferenceFiles' file list: only the
     * first entry counts, a file expands to its pages or stays as itself, and the result is never
     * null. For example, the entries [fileX with pages p1 and p2, fileY] give [p1, p2].
     */
    private List<Entity> collectGroupPages(ReferenceFiles reference) {
        ArrayList entities = new ArrayList();
        if(reference != null && !reference.isDeleted()) {
            List references = reference.getReferenceFiles();
            if(references != null && !references.isEmpty()) {
                Entity entity = (Entity)references.get(0);
                if(entity instanceof BinderFile) {
                    List<BinderPage> pages = ((BinderFile)entity).fetchPages();
                    if(pages != null && !pages.isEmpty()) {
                        entities.addAll(pages);
                    } else {
                        entities.add(entity);
                    }
                } else if(entity instanceof BinderPage) {
                    entities.add(entity);
                }
            }
        }

        return entities;
    }

    private boolean isAttachmentDeleted(Feed activity) {
        TaskReference tr = activity.getTodoReference();
        if(tr != null) {
            return tr.isOriginalFileDeleted();
        } else {
            ReferenceFiles rf = activity.getFlowReference();
            return rf != null?rf.isOriginalFileDeleted():false;
        }
    }

    @Override
    public void onMembersRemoved(List<BoardMember> boardMembers) {
    }

    @Override
    public void onMembersUpdated(List<BoardMember> boardMembers) {
    }

    @Override
    public void onMembersAdded(List<BoardMember> boardMembers) {
    }

    /**
     * The binder is loaded: its pages are loaded for the view. The board calls this once as it
     * opens, with false when it was ready first (its UPTODATE then comes as onUpToDate) or with
     * true when it came up to date at once, so the pages load whichever flag comes.
     */
    @Override
    public void setLoading(boolean upToDate) {
        reload(false);
    }

    @Override
    public void onUserTyping(BoardMember boardMember, long timestamp) {
    }

    @Override
    public void onUpToDate() {
    }

    @Override
    public void onBoardUpdated() {
    }

    @Override
    public void onBoardDeleted() {
    }

    @Override
    public void onThumbnailUpdated() {
    }

    /**
     * Not one of the binder's callbacks any more; nothing resets here.
     */
    public void onBinderReset() {
    }

    /**
     * Not one of the binder's callbacks any more; the pages stay as they are.
     */
    public void onBinderSynced() {
    }

    public void onWorkflowStepsAdded(List<Workflow.WorkflowStep> steps) {
    }

    public void onWorkflowStepsUpdated(List<Workflow.WorkflowStep> steps) {
    }

    public void onWorkflowStepsDeleted(List<Workflow.WorkflowStep> list) {
    }

    @Override
    public void onActivitiesDeleted(List<Feed> activities) {
    }

    @Override
    public void onFoldersAdded(List<BinderFolder> cachedSubFolders) {
    }

    @Override
    public void onFoldersUpdated(List<BinderFolder> subFolders) {
    }

    /**
     * Acts only when the deleted list includes the current board, matched by object id. It then
     * passes the whole deleted list to removeItems and stops at the first match, so deleting [F1,
     * board] makes one removeItems([F1, board]) call. A null list or a null board does nothing.
     */
    @Override
    public void onFoldersDeleted(List<BinderFolder> folders) {
        if(folders != null && this.board != null) {
            Iterator iterator = folders.iterator();

            while(iterator.hasNext()) {
                BinderFolder folder = (BinderFolder)iterator.next();
                if(folder.getObjectId().equals(this.board.getObjectId())) {
                    if(this.view != null) {
                        this.view.removeItems(folders);
                    }

                    return;
                }
            }

        }
    }

    @Override
    public void onUserEntered(BinderInteractor.BinderEvent result) {
    }

    @Override
    public void onFatalError(int errorCode, String message) {
    }

    @Override
    public void onError(int errorCode, String message) {
    }
}
