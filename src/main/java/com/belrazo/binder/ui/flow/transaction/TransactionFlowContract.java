/*
 * Pairs the transaction flow screen's view callbacks with its presenter. The presenter follows a
 * workflow through a TransactionManager: step changes become pending, completed or rejected lists
 * on the view, and a deleted matching workflow becomes onTransactionClosed. It also shows
 * attachments posted on the bus as event type 203, builds shareable viewer links for an attachment
 * or a set of pages, and fetches a page's SVG elements. It submits a step both to the
 * transaction's callback URL and through the manager. release tears down the manager and the file
 * repository.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.PageServiceImpl;
import com.belrazo.binder.model.service.TransactionManager;
import com.belrazo.binder.model.service.TransactionManagerImpl;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.binder.ui.flow.FeedView;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public interface TransactionFlowContract {

    /**
     * Called by TransactionFlowPresenter and by TransactionSubmitter; the submit results and
     * hideProgress from the latter arrive on OkHttp's background callback thread.
     */
    interface TransactionFlowView extends FeedView {

        void onTransactionClosed();

        void showShareLink( String url, String name );

        void showAttachment(Entity item);

        void onShareError(int code, String message);

        void onSubmitStarted();

        void onSubmitError(String message);

        void onSubmitFailed();

        void onSubmitSuccess();


        void showCompletedSteps( List<Workflow.WorkflowStep> steps );

        void showRejectedSteps( List<Workflow.WorkflowStep> steps );

        void showPendingSteps( List<Workflow.WorkflowStep> steps );


    }

    class TransactionFlowPresenter extends FlowFeedPresenter<TransactionFlowView, Workflow> implements BinderInteractor.BinderLoadListener, TransactionManager.TransactionListener , FileActionListener {

        private static final String TAG = "f$a";
        private TransactionManager transactionManager;

        /**
         * Created lazily by requestPublicViewUrl on first use and reused after that; release
         * resets it and clears the field.
         */
        protected BinderFileFolderInteractor fileRepository;
        /**
         * Holds the element list last delivered to getSvgTags' subscription callback.
         */
        private AtomicReference<List<SvgTag>> elementsRef = new AtomicReference<>();
        /**
         * Page that elementsRef's list belongs to; getSvgTags compares against it before returning
         * the list.
         */
        private BinderPage elementsPage;

        @Override
        public void attachData(BinderFlow flowData) {
            super.attachData(flowData);
            // loadBinderDetails and submitStep depend on the manager created here.
            // loadBinderDetails must not run before attachData.
            transactionManager = new TransactionManagerImpl();;
        }

        public void loadBinderDetails() {
            // Binds the manager to baseObject with this presenter as its listener, so the step and
            // reference callbacks below can come from it once subscribed.
            transactionManager.bind(baseObject, this);
            transactionManager.subscribe();
        }


        public void refreshLoadingState() {
            // Does nothing when the base presenter has no data interactor; otherwise this
            // presenter becomes its transaction listener and it subscribes with a null argument.
            if (dataInteractor != null) {
                dataInteractor.setTransactionListener(this);
                dataInteractor.subscribeTransactions(null);
            }
        }

        @Override
        public void release() {
            super.release();
            // Both fields are nulled, so submitStep does nothing afterwards and
            // requestPublicViewUrl would build a fresh repository.
            if (transactionManager != null) {
                transactionManager.unsubscribe();
                transactionManager = null;
            }
            if( fileRepository != null){
                fileRepository.reset();
                fileRepository = null;
            }
        }


        /**
         * The transaction's references and the flow's (which the base presenter redraws on) share
         * this name, so one raw-typed method takes both.
         */
        @Override
        public void onReferencesAdded(List list) {
            super.onReferencesAdded(list);
        }

        @Override
        public void onReferencesUpdated(List list) {
            super.onReferencesUpdated(list);
        }

        /**
         * Removals are not passed to the base presenter, unlike adds and updates.
         */
        @Override
        public void onReferencesRemoved(List<TaskReference> list) {

        }

        /**
         * Added steps are shown as pending, updated ones as completed and removed ones as
         * rejected.
         */
        @Override
        public void onStepsAdded(List<Workflow.WorkflowStep> list) {
            if (view != null) {
                view.showPendingSteps(list);
            }
        }

        @Override
        public void onStepsUpdated(List<Workflow.WorkflowStep> list) {
            if (view != null) {
                view.showCompletedSteps(list);
            }
        }

        @Override
        public void onStepsRemoved(List<Workflow.WorkflowStep> list) {
            if (view != null) {
                view.showRejectedSteps(list);
            }
        }

        @Override
        public void onTransactionsAdded(List<Workflow> list) {

        }

        @Override
        public void onTransactionsDeleted(List<Workflow> list) {
            // The view gets onTransactionClosed once for each deleted entry equal to this
            // presenter's workflow.
            if (list != null) {
                for (Workflow workflow : list) {
                    if (baseObject != null && baseObject.equals(workflow)) {
                        if (view != null) {
                            view.onTransactionClosed();
                        }
                    }
                }
            }
        }

        @Override
        public void onTransactionsUpdated(List<Workflow> list) {

        }


        @Subscribe
        public void onSubscribeEvent(BusEvent event) {
            // Type 203 is posted by TransactionAttachmentsPresenter.onAttachmentSelected with the
            // chosen entity as its data.
            if (event.getType() == 203) {
                Entity entity = (Entity) event.getData();
                showAttachment(entity);
            }
        }

        private void showAttachment(Entity entity) {
            if( view != null){
                view.showAttachment(entity);
            }
        }

        /**
         * The link is the server URL, then /board/, the flow's object id, the caller's serverUrl
         * path, and the tail of the third callback value from its last "&t=". For example, server
         * S, id 7, path "/v" and a value ending "x&t=k" give S/board/7/v&t=k. Progress shows
         * before the request and hides on success or error. A null attachment or a missing data
         * interactor does nothing.
         */
        public void sharePublicView(String serverUrl, Attachment attachment) {
            if (attachment == null) {
                return;
            }
            final String fileName = attachment.getFullName();
            if (dataInteractor != null) {
                if (view != null) {
                    view.showProgress();
                }
                dataInteractor.fetchPublicViewUrl(attachment, new UrlCallback() {
                    @Override
                    public void onUrlReady(String publicViewUrl, String downLoadUrl, String expirationDate) {
                        Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", publicViewUrl, downLoadUrl, expirationDate);
                        String prefixUrl = SdkDelegate.getInstance().getServerUrl() + "/board/" + flowEntity.getObjectId() + serverUrl;
                        String viewUrl = prefixUrl + expirationDate.substring(expirationDate.lastIndexOf("&t="), expirationDate.length());
                        if (view != null) {
                            view.showShareLink(viewUrl, fileName);
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", code, message);
                        if (view != null) {
                            view.onShareError(code, message);
                            view.hideProgress();
                        }
                    }
                });
            }
        }

        /**
         * Requests a public link for the pages and names it after the first page's file, or else
         * its page number. Pages of type 70 get .mp4 appended, and when isFile is false everything
         * from the first dot on is replaced by .pdf. For example, "Report.v2.docx" with isFile
         * false becomes "Report.pdf", and a nameless page 3 with isFile true stays "3".
         */
        public void requestPublicViewUrl(String serverUrl, List<BinderPage> pages, final boolean isFile) {
            if (pages == null || pages.isEmpty()) {
                return;
            }
            final BinderPage page = pages.get(0);
            BinderFile doc = page.getFile();
            String docName = null;
            if (doc != null) {
                docName = doc.getName();
            }
            if (TextUtils.isEmpty(docName)) {
                docName = String.valueOf(page.getPageNumber());
            }
            if (page.getPageType() == 70) {
                docName = docName + ".mp4";
            }
            if (!isFile) {
                // A shared page is named as a PDF
                if (docName.contains(".")) {
                    docName = docName.substring(0, docName.indexOf("."));
                }
                docName = docName + ".pdf";
            }
            final String name = docName;
            if (view != null) {
                view.showProgress();
            }
            if (fileRepository == null) {
                fileRepository = new FileRepositoryImpl();
                fileRepository.initialize(this.flowEntity, null, null);
            }

            fileRepository.requestPublicUrl(null, pages, new UrlCallback() {
                @Override
                public void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    String prefixUrl = SdkDelegate.getInstance().getServerUrl() + "/board/" + flowEntity.getObjectId() + serverUrl;
                    // Same link layout as sharePublicView, with the tail taken from downloadUrl.
                    String viewerUrl = prefixUrl + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    if (view != null) {
                        view.hideProgress();
                        view.showShareLink(viewerUrl, name);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.onShareError(errorCode, errorMessage);
                    }
                }
            });
        }

        /**
         * Starts a fresh element retrieval for the page and returns right away. The returned list
         * is whatever the last completed callback stored, and only if that callback was for a page
         * equal to this one; otherwise the result is null.
         */
        @Override
        public List<SvgTag> getSvgTags(final BinderPage page) {

            ElementSubscriber elementSubscriber = new PageServiceImpl();
            elementSubscriber.attach(page, null);
            elementSubscriber.retrieveElements(new ApiCallbacks.Callback<List<SvgTag>>() {
                @Override
                public void onCompleted(List<SvgTag> object) {
                    handleElements(object);
                }

                public void handleElements(List<SvgTag> object) {
                    elementsPage = page;
                    elementsRef.set(object);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
                }
            });
            return page != null && page.equals(elementsPage) ? elementsRef.get() : null;
        }

        /**
         * Constructing TransactionSubmitter posts the data to its callback URL straight away, and
         * its results reach the view directly. The same step and button are also submitted through
         * the manager, and the view is told the submit started only after both requests have been
         * started.
         */
        public void handleTransaction(TransactionData data) {

            new TransactionSubmitter(data, view);

            submitStep(data.getStepId(), data.getButtonId());

            if( view != null ){
                view.onSubmitStarted();
            }
        }

        public void submitStep(String stepId, String buttonId) {
            if( transactionManager != null ){
                // The manager's outcome is only logged; the view hears the result only from
                // TransactionSubmitter.
                transactionManager.submitStep(stepId, buttonId,  new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        onSubmitCompleted(aVoid);
                    }

                    public void onSubmitCompleted(Void aVoid) {
                        Log.i(TAG, "submitStep onCompleted");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.i(TAG, "submitStep onError message = " + s);
                    }
                });
            }
        }

    }
}
