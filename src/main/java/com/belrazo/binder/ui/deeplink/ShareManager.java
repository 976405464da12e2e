package com.belrazo.binder.ui.deeplink;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.binder.ui.util.ShareHelper;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * Shares the public link of a binder's file, page, folder or files, once the screen has it: the
 * screen sets what it shares (reset first, since the manager is shared), then hands over the
 * link, which goes to the apps that send texts with the item's name as subject.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";
    /** What is shared: pages, a file to sign, a file, folder or files. */
    public static final int TYPE_PAGES = 1;
    public static final int TYPE_SIGNATURE = 2;
    public static final int TYPE_FILES = 3;

    private static ShareManager instance;

    private Activity activity;
    private FileActionListener listener;
    private BinderFile document;
    private BinderPage page;
    private BinderFolder folder;
    private Attachment attachment;
    private Object data;

    protected ShareManager() {
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Forgets what was shared before, and the screen that shared it.
     */
    public void reset() {
        activity = null;
        listener = null;
        document = null;
        page = null;
        folder = null;
        attachment = null;
        data = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }

    public void setDocument(BinderFile document) {
        this.document = document;
    }

    public void setPage(BinderPage page) {
        this.page = page;
    }

    public void setFolder(BinderFolder folder) {
        this.folder = folder;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /** Several files or folders, as a list. */
    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The name of what is shared, the subject of the message.
     */
    String getSubject() {
        if (page != null) {
            return page.getName();
        }
        if (document != null) {
            return document.getName();
        }
        if (attachment != null) {
            return attachment.getName();
        }
        if (folder != null) {
            return folder.getName();
        }
        if (data instanceof List && !((List<?>) data).isEmpty()) {
            Object first = ((List<?>) data).get(0);
            if (first instanceof BinderFile) {
                return ((BinderFile) first).getName();
            }
            if (first instanceof BinderFolder) {
                return ((BinderFolder) first).getName();
            }
        }
        return null;
    }

    /**
     * Shares the public link of what is set.
     *
     * @param asLink          whether the link is what goes, as the screens ask
     * @param withAnnotations whether the file's pages carry annotations; the link shows them
     * @param link            the public link that the screen got for it
     * @param type            TYPE_PAGES, TYPE_SIGNATURE or TYPE_FILES
     */
    public void share(boolean asLink, boolean withAnnotations, String link, int type) {
        Log.i(TAG, "share(), type={}, annotated={}", type, withAnnotations);
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(link)) {
            Toast.makeText(activity, type == TYPE_PAGES ? R.string.Pages_are_not_ready_for_sharing_Please_try_again
                    : R.string.Resource_are_not_ready_for_sharing_Please_try_again, Toast.LENGTH_LONG).show();
            return;
        }
        ShareHelper.shareLink(activity, Uri.parse(link), getSubject());
    }

    public void shareLink(String link, int type) {
        share(true, false, link, type);
    }

    /**
     * Sets what to share: a page, a file (a file to sign as its converted copy) or a folder.
     */
    public void open(Entity entity) {
        if (entity instanceof BinderPage) {
            setPage((BinderPage) entity);
        } else if (entity instanceof BinderFile) {
            setDocument((BinderFile) entity);
        } else if (entity instanceof BinderFolder) {
            setFolder((BinderFolder) entity);
        } else {
            Log.w(TAG, "open(), cannot share {}", entity);
        }
    }

    /**
     * Asks the binder of what is set for its public link, and shares the link when it comes: a
     * file whose pages carry annotations as its pages, so that they show.
     */
    public void dispatch() {
        final Entity item = page != null ? page : document != null ? document : folder;
        if (item == null || activity == null) {
            return;
        }
        Binder binder = new Binder();
        binder.setObjectId(item.getObjectId());
        BinderFileFolderInteractor files = new FileRepositoryImpl();
        files.initialize(binder, null, null);
        final int type = page != null ? TYPE_PAGES : TYPE_FILES;
        final boolean annotated = document != null && ShareHelper.hasAnnotations(listener, document.fetchPages());
        UrlCallback callback = new UrlCallback() {
            @Override
            public void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl) {
                share(true, annotated, viewUrl, type);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "dispatch(), no link for {}: {} {}", item, errorCode, message);
                share(true, annotated, null, type);
            }
        };
        if (page != null) {
            files.requestPublicUrl(null, Collections.singletonList(page), callback);
        } else if (document != null && annotated) {
            files.requestPublicUrl(null, document.fetchPages(), callback);
        } else if (document != null) {
            files.requestPublicUrl(document, callback);
        } else {
            files.requestPublicUrl(folder, callback);
        }
    }
}
