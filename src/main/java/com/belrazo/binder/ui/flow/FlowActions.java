/*
 * Routes the choices made in the add-file selector of a flow screen to pickers, capture screens
 * and other screens, and turns what comes back into calls on a FlowCallback. showFileSelector
 * shows an AddFileFragment that reports each chosen action code to chatButtonsListener; the
 * listener starts a permission request or a screen, then hides the selector. Results return in two
 * ways: through onActivityResult, which the host fragment must forward, and as bus events received
 * by onSubscribeEvent. Both paths end in FlowCallback methods such as uploadFile or
 * createImageFiles. The instance registers on the event bus when it is built, and release() must
 * be called so the bus stops delivering events to it.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.ui.fileimport.AddFileFragment;
import com.belrazo.binder.ui.fileimport.RepositoryFragment;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.app.ScreenProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.localimport.LocalImportFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.media.MediaInfo.ImageInfo;
import com.belrazo.binder.ui.media.MediaInfo.VideoInfo;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.contract.ItemListContract;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.ContactUtils;
import com.belrazo.binder.ui.util.FileUriUtil;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.LocationUtils;
import com.belrazo.binder.ui.util.MediaCaptureUtils;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.MediaResultUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.TaskItemVo;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ezvcard.Ezvcard;

import org.parceler.Parcels;

/**
 * Every screen this class opens uses the host fragment as its context, and most use it as the
 * target for the result, so results only arrive if the host forwards onActivityResult here.
 */
public class FlowActions {

    private static final String TAG = "r";

    /**
     * Gates each media, storage, contact, location and scan launch; each action passes its own
     * request code, such as 20151 for picking images.
     */
    private final PermissionHelper<BaseFragment2> permissions;

    private final Fragment fragment;

    /**
     * Cached selector, null until showFileSelector first runs; it is either found in the
     * layout_chat_buttons container or created there.
     */
    private AddFileFragment chatButtonsFragment;

    /**
     * Built once in the constructor and handed to every AddFileFragment created by
     * showFileSelector.
     */
    private AddFileFragment.AddFileListener chatButtonsListener = null;

    /**
     * Set through setBinderId and read only by openLocation; showFileSelector takes its own
     * binderId argument and does not use this field.
     */
    private String binderId;
    /**
     * Cleared by release(); every use checks for null, so results that arrive after release are
     * dropped quietly.
     */
    private FlowCallback callback;

    private FlowVisibilityListener visibilityListener;

    public FlowActions(final Fragment fragment,
                       final PermissionHelper<BaseFragment2> permissionHelper,
                       FlowCallback callback, FlowVisibilityListener listener) {
        this.fragment = fragment;
        this.permissions = permissionHelper;
        this.callback = callback;
        this.visibilityListener = listener;
        // Registering in the constructor means onSubscribeEvent can fire at once; without a
        // matching release() the bus keeps this object, and through it the fragment, reachable.
        BusProvider.getBus().register(this);
        // The listener must exist before any selector is created, because
        // AddFileFragment.newInstance receives it.
        initListener();
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    private void initListener() {
        chatButtonsListener = new AddFileFragment.AddFileListener() {
            @Override
            public void onAddFileAction(final int action, final View view, final Bundle args) {
                // Each case starts one flow, and its result returns later with a fixed request
                // code: 60 returns with 300 and 80 with 301, both handled in onActivityResult.
                switch (action) {
                    case 10:
                        scanDoc();
                        break;
                    case 40:
                        openLocalStorage();
                        break;
                    case 60:
                        // The web note editor reports back with request code 300; onActivityResult
                        // then expects the CREATE_WEB_NOTE_FOR_FLOW action on the result intent.
                        WEditorFragment.launchCreateForFlow(fragment.getContext(), fragment, 300, null, null);
                        break;
                    case 70:
                        if (callback != null) {
                            callback.createWhiteboardFile();
                        }
                        break;
                    case 80:
                        // The result comes back under request code 301 and carries either web_url
                        // or web_clip_path.
                        WebClipFragment.launchForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
                        break;
                    case 100:
                        openLocalContact();
                        break;
                    case 110:
                        openLocation();
                        break;
                    case 120:
                        // The select-binder screen is opened with action_id 184, the same event
                        // type that onSubscribeEvent turns into onCopyBinderFiles.
                        importBinderPages();
                        break;
                    case 130:
                        // Action 130 starts nothing; it only falls through to hiding the selector.
                        break;
                    case 300:
                        pickImages();
                        break;
                    case 310:
                        pickVideos();
                        break;
                    case 320:
                        takePhoto();
                        break;
                    case 330:
                        takeVideo();
                        break;
                    case 500:
                        // shouldHandleAction returns false in this class, so the repository screen
                        // opens unless a subclass overrides that method; args from the selector
                        // are passed on unchanged.
                        if (!shouldHandleAction(fragment.getContext(), null)) {
                            NavigationUtils.startStackActivity(fragment.getContext(), FragmentTypes.getActivityClass(8),
                                    RepositoryFragment.class.getName(), args);
                        }
                        break;
                    default:
                        // Any code without its own case goes to the search screen of the delegate;
                        // if there is no delegate or no search screen, the action does nothing.
                        final ScreenProvider provider = SdkDelegate.getInstance().getMeetSdkDelegate();
                        if (provider != null) {
                            ItemListContract contract = provider.getSearchScreen();
                            if (contract != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("downloads", SdkDelegate.getInstance().getAppDataFolder());

                                bundle.putString("REQUEST_FROM", "FLOW");
                                // Enable flatten down.
                                bundle.putBoolean("flattened", true);
                                contract.openItem(fragment.getContext(), action, bundle);
                            }
                        }
                        break;
                }

                // Runs after every action, unknown codes included, so the selector closes as soon
                // as a choice is made, even while a permission request is still pending.
                hideChatButtons();
            }
        };
    }

    /**
     * Clearing the callback first means any result still in flight is ignored; the selector
     * fragment and listener are left as they are.
     */
    public void release() {
        callback = null;
        BusProvider.getBus().unregister(this);
    }

    /**
     * Otto calls this for each posted BusEvent, but only while this object is registered on the
     * bus.
     */
    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getType()) {
            case 123:
                // Uploads only when REQUEST_FROM is MEET, the value openLocalStorage gives the
                // local import screen; events with other or no extras are ignored.
                if (isMeetRequest(event)) {
                    // Data and item are cast without checks, so a type-123 event carrying other
                    // types throws ClassCastException here.
                    BinderFolder folder = (BinderFolder) event.getData();
                    List<String> paths = (List<String>) event.getItem();
                    if (callback != null) {
                        callback.uploadFile(folder, paths);
                    }
                }
                break;
            case 183:
                final ClientDevice uploadInfo = (ClientDevice) event.getData();
                final BinderEntry entry = (BinderEntry) event.getItem();
                if (callback != null) {
                    callback.createRemoteDesktopFile(uploadInfo, entry);
                }
                break;
            case 184:
                List<FileItem> files = (List<FileItem>) event.getData();
                Bundle bundle = event.getExtras();
                // This local binderId is read from the event extras and hides the field of the
                // same name; it is the binder the copied files go to.
                String binderId = bundle.getString("binder_id", null);
                if (files != null && binderId != null) {
                    List<BinderFile> docs = new ArrayList<>();
                    for (FileItem file : files) {
                        // Each FileItem must wrap a BinderFile, or the cast throws.
                        docs.add((BinderFile) file.getEntity());
                    }
                    if (callback != null) {
                        callback.onCopyBinderFiles(binderId, docs);
                    }
                } else {
                    // A missing file list or binder id is only logged; the callback is not called.
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                }
                break;
            default:
                break;
        }
    }

    /**
     * True only while the cached selector exists and is visible; a selector never created counts
     * as not showing.
     */
    public boolean isChatButtonsShowing() {
        return chatButtonsFragment != null && chatButtonsFragment.isVisible();
    }

    /**
     * The hidden notice goes out only when the selector really was visible, so calling this twice
     * does not notify twice.
     */
    public void hideChatButtons() {
        if (chatButtonsFragment != null && chatButtonsFragment.isVisible()) {
            chatButtonsFragment.hide();
            if (visibilityListener != null) {
                visibilityListener.onFileSelectorHidden();
            }
        }
    }

    /**
     * Works as a toggle: a visible selector is hidden, otherwise it is shown and the listener
     * hears onFileSelectorShown.
     */
    public void showFileSelector(FragmentManager fragmentManager, String binderId) {
        // With no activity the fragment manager and context are unusable, so the call is ignored.
        if (isFragmentGone()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }
        if (chatButtonsFragment != null && chatButtonsFragment.isVisible()) {
            chatButtonsFragment.hide();
            if (visibilityListener != null) {
                visibilityListener.onFileSelectorHidden();
            }

        } else {
            // Reuses a selector already in the container, for example one left there by an earlier
            // show, so a second copy is not added.
            chatButtonsFragment = (AddFileFragment) FragmentUtils.findFragmentById(
                    fragmentManager, R.id.layout_chat_buttons);

            if (chatButtonsFragment == null) {
                // The arguments that newInstance made are extended before the fragment is added,
                // so the selector sees REQUEST_FROM as FLOW.
                chatButtonsFragment = AddFileFragment.newInstance(chatButtonsListener, binderId, false);
                Bundle bundle = chatButtonsFragment.getArguments();
                bundle.putString("REQUEST_FROM", "FLOW");
                // An empty or null binderId leaves current_binder_id out of the arguments.
                if (!TextUtils.isEmpty(binderId)) {
                    bundle.putString("current_binder_id", binderId);
                }
                FragmentUtils.addFragmentById(
                        fragmentManager,
                        chatButtonsFragment,
                        bundle,
                        R.id.layout_chat_buttons);
            } else {
                // The found fragment is shown again rather than re-added.
                chatButtonsFragment.show(fragmentManager, null);
            }
            if (visibilityListener != null) {
                visibilityListener.onFileSelectorShown();
            }
        }
    }

    /**
     * The host must forward its own onActivityResult here. Codes 300, 135, 140, 301 and 302 are
     * handled in the switch; every call, whatever the code, is then also given to MediaResultUtils
     * for the picker and capture results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFragmentGone()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }
        switch (requestCode) {
            case 300:
                // The result code is checked first, so a cancelled editor is ignored even when it
                // returns an intent.
                if (resultCode == Activity.RESULT_OK && "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW".equals(data.getAction())) {
                    // Add the created file to binder
                    final Uri contentUri = data.getData();
                    final String docId = data.getExtras().getString("file_name");
                    if (callback != null) {
                        // The content URI is turned into a file path before the callback gets it,
                        // with file_name from the extras as the document id.
                        callback.createWebNote(FileUriUtil.getPath(SdkDelegate.getContext(), contentUri), docId);
                    }

                }
                break;
            case 135:
                if (data != null) {
                    // user has picked a contact
                    final Uri contactData = data.getData();
                    if (contactData != null) {
                        Cursor c = fragment.getActivity().getContentResolver().query(contactData, null, null, null, null);
                        try {
                        if (c.moveToFirst()) {
                            // The lookup key from the picked row is used to build the vCard URI of
                            // that contact.
                            String lookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                            AssetFileDescriptor fd = null;
                            FileInputStream fis = null;
                            FileOutputStream mFileOutputStream = null;
                            try {
                                fd = fragment.getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");
                                fis = fd.createInputStream();
                                // The buffer is sized from the declared length of the descriptor
                                // and filled by one read.
                                byte[] buf = new byte[(int) fd.getDeclaredLength()];
                                fis.read(buf);
                                String VCard = new String(buf);
                                // Wrapping the formatted name in a File and taking getName keeps
                                // only the part after the last separator; a name "A/B" gives
                                // "B.vcf", so the file stays in the data folder.
                                String name = new File(Ezvcard.parse(VCard).first().getFormattedName().getValue() + ".vcf").getName();
                                final String path = SdkDelegate.getDataFolder() + File.separator + name;
                                // Append is false, so a vCard file with the same name is
                                // overwritten.
                                mFileOutputStream = new FileOutputStream(path, false);
                                mFileOutputStream.write(VCard.toString().getBytes());
                                if (callback != null) {
                                    // A null folder is passed, as for the scan and web clip
                                    // uploads, leaving the target folder to the callback.
                                    callback.uploadFile(null, Arrays.asList(path));
                                }
                                Log.d(TAG, VCard);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Upload contact error:", e);
                                // Could not read the contact as a vCard; upload the contact data from the cursor instead.
                                String path = ContactUtils.saveContact(fragment.getContext(), c);
                                if (callback != null) {
                                    callback.uploadFile(null, Arrays.asList(path));
                                }
                            } finally {
                                // Streams are closed quietly in reverse order of opening, so a
                                // failure while closing cannot hide the upload result or the
                                // fallback.
                                org.apache.commons.io.IOUtils.closeQuietly(mFileOutputStream);
                                org.apache.commons.io.IOUtils.closeQuietly(fis);
                                org.apache.commons.io.IOUtils.closeQuietly(fd);
                            }
                        }
                        } finally {
                            // The cursor is closed whether the vCard path or the fallback ran.
                            c.close();
                        }
                    }
                }
                break;
            case 140:
                // A missing intent or missing file_name leaves resultFile null, and nothing is
                // uploaded.
                String resultFile = null;
                if (data != null) {
                    resultFile = data.getStringExtra("file_name");
                }
                Log.d(TAG, "Doc Scan file created: " + resultFile);

                // upload the received doc scan file
                if (!TextUtils.isEmpty(resultFile)) {
                    File file = new File(resultFile);
                    if (callback != null) {
                        // The absolute path is sent, so a relative name from the scanner resolves
                        // against the working directory.
                        callback.uploadFile(null, Collections.singletonList(file.getAbsolutePath()));
                    }
                }
                break;
            case 301:
                if (resultCode == Activity.RESULT_OK) {
                    // web_url is checked first, so if both extras are present the result is stored
                    // as a link, not as a saved page.
                    if (data.getExtras().containsKey("web_url")) {   // Web Link
                        String webUrl = data.getExtras().getString("web_url");
                        if (callback != null) {
                            // No title is passed for the link.
                            callback.createUrlFile(webUrl, null);
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {  // Web Page
                        String path = data.getExtras().getString("web_clip_path");
                        if (callback != null) {
                            callback.uploadFile(null, Arrays.asList(path));
                        }
                    }
                }
                break;
            case 302:
                // A page is built only when the entity unwraps to a TaskItemVo, copying just its
                // id and object id; otherwise page stays null.
                BinderPage page = null;
                if (data != null) {
                    Object entity = Parcels.unwrap(data.getParcelableExtra("entity"));
                    if (entity instanceof TaskItemVo) {
                        page = new BinderPage();
                        TaskItemVo itemVo = (TaskItemVo) entity;
                        page.setId(itemVo.getId());
                        page.setObjectId(itemVo.getObjectId());
                    }
                }
                // Called for every 302 result, cancelled ones included, and may be passed a null
                // page.
                MeetManager.getInstance().togglePageEditor(page, false);
                // Only an OK result with the UPDATE_WEB_NOTE action saves the edited note, using
                // the path of the returned URI.
                if (resultCode == Activity.RESULT_OK && "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                    // Update the file to binder
                    final Uri contentUri = data.getData();
                    if (contentUri != null) {
                        MeetManager.getInstance().updateWebNote(page, contentUri.getPath());
                    }
                }
                break;
            default:
                break;
        }

        // Media pick/capture results are delivered back through this callback.
        MediaResultUtils.handleResult(fragment.getContext(), new MediaResultUtils.ResultCallback() {
            @Override
            public void onResult(Message message) {
                // Only message 1012 with a data bundle counts; arg1 then selects the kind: 2
                // picked photos, 4 picked video, 5 recorded video, 1 taken photo, 8 location.
                if (message.what != 1012 || message.getData() == null) {
                    return;
                }
                if (message.arg1 == 2) {
                    onPickPhotos((List<ImageInfo>) message.obj);
                } else if (message.arg1 == 4) {
                    onPickVideos((VideoInfo) message.obj);
                } else if (message.arg1 == 5) {
                    onTakeVideo((VideoInfo) message.obj);
                } else if (message.arg1 == 1) {
                    onTakePhoto((ImageInfo) message.obj);
                } else if (message.arg1 == 8) {
                    onGeoLocation((ImageInfo) message.obj);
                }
            }
        }, requestCode, resultCode, data);
    }

    /**
     * Like the other launchers, it stops when there is no activity, asks for its permission, and
     * opens the picker only once that permission is granted.
     */
    private void pickImages() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissions.requestPermission(activity, 20151, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                MediaPicker.pickPhotos(fragment.getContext(), fragment, 7);
            }
        });
    }

    private void openLocalStorage() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissions.requestPermission(activity, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (isFragmentGone()) {
                    Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
                    return;
                }
                Bundle bundle = new Bundle();
                // MEET here is what makes the later type-123 upload event pass isMeetRequest.
                bundle.putString("REQUEST_FROM", "MEET");
                NavigationUtils.startStackActivity(fragment.getContext(), FragmentTypes.getActivityClass(8),
                        LocalImportFragment.class.getName(), bundle);
            }
        });
    }

    private void pickVideos() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissions.requestPermission(activity, 20152, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (isFragmentGone()) {
                    Log.w(TAG, "pickVideos: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "pickVideos()");
                MediaPicker.pickVideos(fragment, 5);
            }
        });
    }

    private void takePhoto() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissions.requestPermission(activity, 20170, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (isFragmentGone()) {
                    Log.w(TAG, "takePhoto: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "takePhoto()");
                // Orientation stays locked while the camera is open; onTakePhoto unlocks it when
                // the result arrives.
                AppUtils.setOrientationLocked(true, fragment.getActivity());
                MediaCaptureUtils.startImageCapture(fragment, 3);
            }
        });
    }

    private void takeVideo() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissions.requestPermission(activity, 20171, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (isFragmentGone()) {
                    Log.w(TAG, "takeVideo: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "takeVideo()");
                // Locked for the recording; onTakeVideo unlocks it.
                AppUtils.setOrientationLocked(true, fragment.getActivity());
                MediaCaptureUtils.startVideoCapture(fragment, 6);
            }
        });
    }

    /**
     * Opens the binder chooser with file listing on and the create and current-binder options off;
     * the choice returns as bus event 184.
     */
    private void importBinderPages() {
        if (isFragmentGone()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }

        Bundle data = new Bundle();
        data.putBoolean("show_files", true);
        data.putBoolean("show_create_binder", false);
        data.putBoolean("show_current_binder", false);
        data.putInt("action_id", 184);
        NavigationUtils.startStackActivity(fragment.getContext(), FragmentTypes.getActivityClass(8), SelectBinderFragment.class.getName(),
                data, "select_binder_fragment");
    }

    private void openLocation() {
        // When a bundle listener exists and binderId is set, the binder is opened instead of the
        // location picker, and no permission is requested.
        if (MeetState.getBundleListener() != null && !TextUtils.isEmpty(binderId)) {
            MeetState.getBundleListener().openBinder(binderId, null);
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissions.requestPermission(activity, 20180, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (isFragmentGone()) {
                    Log.w(TAG, "openLocation: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "openLocation()");
                // The location screen is opened for a result with request code 10, using the host
                // fragment as target.
                NavigationUtils.startFragmentForResult(fragment.getContext(), fragment, 10,
                        FragmentTypes.getActivityClass(8), LocationFragment.class.getName(), null, null);
            }
        });
    }

    private void onPickPhotos(final List<ImageInfo> pics) {
        if (isFragmentGone()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onPickPhotos()");

        // Only a null list stops here; an empty list is still passed to createImageFiles.
        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }

        if (callback != null) {
            callback.createImageFiles(pics);
        }
    }

    private void onPickVideos(VideoInfo info) {
        // A null result is dropped before the fragment check, so nothing is logged for it.
        if (info == null) return;
        if (isFragmentGone()) {
            Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onPickVideos() - succeed");

        /**
         * If there's no path found for the selected video, copy the video to data folder to upload.
         */
        if (TextUtils.isEmpty(info.path) && info.uri != null) {
            // The video is copied into the data folder; path is set and uri cleared, so the
            // callback sees a plain file path.
            File file = FileHelper.copyUriToFile(SdkDelegate.getContext(), info.uri, new File(SdkDelegate.getDataFolder()));
            info.path = file.getAbsolutePath();
            info.uri = null;
        }

        if (callback != null) {
            callback.createVideoFile(info);
        }
    }

    private void onTakeVideo(final VideoInfo info) {
        if (isFragmentGone()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }
        // Unlocking comes before the null check, so orientation is released even when the
        // recording returned nothing.
        AppUtils.setOrientationLocked(false, fragment.getActivity());
        if (info == null) {
            return;
        }

        /**
         * If there's no path found for the taken video, copy the video to data folder to upload.
         */
        if (TextUtils.isEmpty(info.path) && info.uri != null) {
            File file = FileHelper.copyUriToFile(SdkDelegate.getContext(), info.uri, new File(SdkDelegate.getDataFolder()));
            info.path = file.getAbsolutePath();
            info.uri = null;
        }

        if (callback != null) {
            callback.createVideoFile(info);
        }
    }

    private void onTakePhoto(ImageInfo info) {
        if (isFragmentGone()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }
        // As with video, orientation is unlocked before the null check so a cancelled photo does
        // not leave the screen locked.
        AppUtils.setOrientationLocked(false, fragment.getActivity());
        if (info == null) {
            return;
        }
        if (callback != null) {
            // A single photo is wrapped in a one-element list so both photo paths share
            // createImageFiles.
            callback.createImageFiles(Arrays.asList(info));
        }
    }

    private void onGeoLocation(ImageInfo info) {
        if (isFragmentGone()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onGeoLocation()");

        if (info == null) {
            Log.e(TAG, "Invalid parameters info=" + info);
            return;
        }

        // The label is derived from the location info with the activity as context and passed with
        // it to the callback.
        String label = LocationUtils.getLocationLabel(info, fragment.getActivity());
        if (callback != null) {
            callback.createGeoLocation(info, label);
        }
    }

    /**
     * A fragment without an activity is detached, and launching screens or reading its context
     * would fail.
     */
    private boolean isFragmentGone() {
        return fragment == null || fragment.getActivity() == null;
    }

    /**
     * Check if the request is from Meet.
     *
     * @param event The bus event
     * @return true if the request is from Meet, otherwise false.
     */
    private boolean isMeetRequest(BusEvent event) {
        // Events with no extras count as not from Meet, so they are ignored by the type-123 case.
        if (event.getExtras() != null) {
            return "MEET".equals(event.getExtras().getString("REQUEST_FROM"));
        } else {
            return false;
        }
    }

    /**
     * Returns true if the web page action was handled here and the repository screen should not be opened.
     */
    public boolean shouldHandleAction(Context context, BinderFolder bookmarkFolder) {
        // The false result means action 500 opens the repository screen; neither parameter is read
        // here.
        return false;
    }

    /**
     * The contact picker runs only after the permission is granted; the chosen contact returns
     * with request code 135.
     */
    protected void openLocalContact() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissions.requestPermission(activity, 20130, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                Log.d(TAG, "openLocalContact()");
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                fragment.startActivityForResult(intent, 135);
            }
        });
    }

    /**
     * setPackage limits the scan intent to this app's own package, and the scanned file path
     * returns with request code 140 in the file_name extra.
     */
    private void scanDoc() {
        Log.d(TAG, "scanDoc()");
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissions.requestPermission(activity, 20290, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                Intent intent = new Intent("com.belrazo.action.SCAN_DOC");
                intent.setPackage(activity.getPackageName());
                fragment.startActivityForResult(intent, 140);
            }
        });
    }

    /**
     * Told when the selector appears or disappears, as long as this class did the showing or
     * hiding.
     */
    public interface FlowVisibilityListener {
        void onFileSelectorShown();

        void onFileSelectorHidden();
    }

    /**
     * Every finished flow ends in one of these methods; a folder is passed to uploadFile only for
     * type-123 events, and the other uploads pass null.
     */
    public interface FlowCallback {
        void createWhiteboardFile();

        void createRemoteDesktopFile(ClientDevice uploadInfo, BinderEntry entry);

        void uploadFile(BinderFolder folder, List<String> files);

        void createGeoLocation(ImageInfo info, String label);

        void createVideoFile(VideoInfo info);

        void createUrlFile(String url, String title);

        void onCopyBinderFiles(String binderId, List<BinderFile> docs);

        void createWebNote(String filePath, String docId);

        void createImageFiles(List<ImageInfo> imageInfos);
    }
}
