/*
 * Connects a live-meeting screen to each way of adding content: a menu dialog of add-file actions,
 * pickers and capture screens gated by permissions, and the results that come back through
 * activity results, the event bus and a message dispatcher. Choices made in showFileSelector start
 * other screens. Their results arrive either in handleActivityResult, which the host fragment must
 * forward, or as bus events filtered by onSubscribeEvent, and each ends as a call on
 * MeetFileListener. The host fragment is the shared state, and most paths first check that it is
 * still attached to an activity. The constructor registers with the bus, so unregister must be
 * called when the host goes away.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.agent.AgentLoginFragment;
import com.belrazo.binder.ui.agent.DesktopSelection;
import com.belrazo.binder.ui.app.LocationPickerProvider;
import com.belrazo.binder.ui.app.ScreenProvider;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.localimport.LocalImportFragment;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.fileimport.AddFileFragment;
import com.belrazo.binder.ui.fileimport.RepositoryFragment;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.PlaceInfo;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.binder.ui.contract.ItemListContract;
import com.belrazo.binder.ui.util.ActivityResultUtils;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.FileUriUtil;
import com.belrazo.binder.ui.util.MediaCaptureUtils;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.TaskItemVo;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.parceler.Parcels;

public class MeetFileHandler {
    private static final String logTag = "l";
    /**
     * Host fragment. It supplies the context, starts activities for result so that results return
     * to it, and is the liveness check in isFragmentDestroyed.
     */
    private final Fragment fragment;

    /**
     * Receives every outcome of this handler. Each call is made only while the listener is set, so
     * none arrive after unregister.
     */
    public interface MeetFileListener {
        void onMeetSessionUpdated(ClientDevice device, BinderEntry binder);

        void onFileAdded(String filePath);
        void onWebPageAdded(String url, String name);
        void onMeetCaptureRequested();
        void onWebNoteCreated(String path, String fileName);
        void onPagesImported(String binderId, List<BinderFile> pages);
        void onVideoPicked(MediaInfo.VideoInfo videoInfo);
        void onLocationAttached(MediaInfo.ImageInfo info, String label);
    }

    /**
     * Gates each picker and capture behind a runtime permission request; the actual work runs only
     * in its granted callback.
     */
    private final PermissionHelper actionHandler;
    private MeetFileListener listener;
    /**
     * Built on the first showFileSelector call and reused afterwards, so the board id and action
     * callback captured then stay in force for later showings.
     */
    private AddFileFragment actionDialog;

    public MeetFileHandler(Fragment fragment, PermissionHelper actionHandler, MeetFileListener listener) {
        this.fragment = fragment;
        this.actionHandler = actionHandler;
        this.listener = listener;
        BusProvider.getBus().register(this);
    }

    /**
     * Clearing the listener makes any callback still in flight a no-op, since every listener call
     * checks for null.
     */
    public void unregister() {
        listener = null;
        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only three event types are handled; any other type passes through without effect.
        switch (event.getType()) {
            // Accepted only when isMeetRequest finds the MEET tag in the extras. Each path in the
            // item list is reported as its own onFileAdded call, in list order.
            case 123:
                if(isMeetRequest(event)) {
                    BinderFolder result = (BinderFolder) event.getData();
                    List<String> docPaths = (List<String>) event.getItem();
                    for (int i = 0; i < docPaths.size(); i++) {
                        if (listener != null) {
                            listener.onFileAdded(docPaths.get(i));
                        }
                    }
                }
                break;
            // Uses the same value importBinderPages passes as action_id. Unlike type 123, this
            // case does not check REQUEST_FROM. A null page list or a missing binder_id is logged
            // and returns without calling the listener.
            case 140:
                List<FileItem> pages = (List<FileItem>) event.getData();
                String binderId = event.getExtras().getString("binder_id", null);
                if(pages == null || binderId == null) {
                    Log.e(logTag, "Error, files or binder is null when import pages from binder.");
                    return;
                }
                List<BinderFile> doc2Pages = new ArrayList<>();
                for(FileItem fileItem : pages) {
                    // Each item's entity must be a BinderFile, or the cast throws.
                    doc2Pages.add((BinderFile)fileItem.getEntity());
                }
                if (listener != null) {
                    listener.onPagesImported(binderId, doc2Pages);
                }
                break;
            // Matches the value the agent-pages menu action sets with
            // DesktopSelection.setRequestCode. The device and binder entry are passed to the
            // listener unchanged.
            case 160:
                ClientDevice device = (ClientDevice) event.getData();
                BinderEntry binderEntry = (BinderEntry) event.getItem();

                if (listener != null) {
                    listener.onMeetSessionUpdated(device, binderEntry);
                }
                break;
        }
    }

    /**
     * Opens the add-content menu. It does nothing while the host fragment is detached.
     */
    public void showFileSelector(FragmentManager fragmentManager) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        if (actionDialog == null) {
            // Read only when the dialog is first built, so a later board change does not reach the
            // existing dialog.
            String boardId = MeetManager.getInstance().getBinderObject().getUserBoard().getBoardId();
            actionDialog = AddFileFragment.newInstance(new AddFileFragment.AddFileListener() {
                @Override
                public void onAddFileAction(int actionId, View view, Bundle bundle) {
                    switch (actionId) {
                        case 320:  {
                            takePhoto();
                            break;
                        }
                        case 330: { // shoot a video
                            takeVideo();
                            break;
                        }
                        case 300: { // pictures from gallery
                            pickPhotos();
                            break;
                        }
                        case 310: {
                            pickVideos();
                            break;
                        }
                        case 80:  // Web Clip
                            // Request code 301 sends the result to the web-page and web-clip case
                            // of handleActivityResult.
                            WebClipFragment.launchForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET");
                            break;
                        case 60:  // create web note
                            // Request code 300 brings the created note back to the web-note case
                            // of handleActivityResult.
                            WEditorFragment.launchCreateForLiveMeet(fragment.getContext(), fragment, 300, null, null);
                            break;
                        case 70:
                            if (listener != null) {
                                listener.onMeetCaptureRequested();
                            }
                            break;
                        case 40:   // device file
                            openLocalStorage();
                            break;
                        case 120:   // add binder file
                            importBinderPages();
                            break;
                        case 500:   // add repository file
                            // Tries the sharing-files action registered for this session first.
                            // Only when none is registered does it open the repository screen,
                            // carrying the menu's bundle plus the MEET tag.
                            if (!addSharingFiles(fragment.getContext(), null)) {
                                // Fallback if failed add files routine!!
                                Bundle repositoryBundle = new Bundle();
                                if (bundle != null)
                                    repositoryBundle.putAll(bundle);
                                repositoryBundle.putString("REQUEST_FROM", "MEET");
                                NavigationUtils.startStackActivity(fragment.getContext(), FragmentTypes.getActivityClass(8), RepositoryFragment.class.getName(), repositoryBundle);
                            }
                            break;
                        case 110:    // geo location
                            openLocation();
                            break;
                        case 130:   // pages from agent
                            DesktopSelection.setRequestCode(160);
                            NavigationUtils.startStackActivity(fragment.getContext(), FragmentTypes.getActivityClass(2), AgentLoginFragment.class.getName(), null);
                            break;
                        default:
                            // Any other action id is handed to the host app's search screen with
                            // the download folder and the MEET tag. If the screen provider or its
                            // search screen is missing, the action is dropped without notice.
                            ScreenProvider screen = SdkDelegate.getInstance().getMeetSdkDelegate();
                            if (screen != null) {
                                ItemListContract searchPage = screen.getSearchScreen();
                                if (searchPage != null) {
                                    Bundle opt = new Bundle();
                                    opt.putString("downloads", SdkDelegate.getInstance().getAppDataFolder());
                                    opt.putString("REQUEST_FROM", "MEET");
                                    opt.putBoolean("flattened", true);
                                    searchPage.openItem(fragment.getContext(), actionId, opt);
                                }
                            }
                            break;
                    }
                    if (actionDialog != null) {
                        actionDialog.dismissDialog();
                    }
                }
            }, boardId, true);
        }
        Bundle bundle = actionDialog.getArguments();
        // The MEET tag is written into the dialog's arguments on every showing, not just at
        // creation.
        bundle.putString("REQUEST_FROM", "MEET");
        actionDialog.setArguments(bundle);
        // Show file selection menu
        actionDialog.show(fragmentManager, null);
    }

    /**
     * Must be forwarded from the host fragment's onActivityResult. The switch handles four request
     * codes directly. Every result, handled there or not, is then also passed to
     * ActivityResultUtils.dispatch, whose messages drive the photo, video and location paths.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        switch(requestCode) {
            case 300:
                // Only the create-web-note action is accepted. The note's content URI is turned
                // into a file path before it reaches the listener.
                if (resultCode == Activity.RESULT_OK) {
                    String action = intent.getAction();
                    if ("com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET".equals(action)) {
                        Uri uri = intent.getData();
                        String filename = intent.getExtras().getString("file_name");
                        if (listener != null) {
                            listener.onWebNoteCreated(FileUriUtil.getPath(SdkDelegate.getContext(), uri), filename);
                        }
                    }
                }
                break;
            case 302: {
                // The page is rebuilt from a TaskItemVo in the entity extra.
                // togglePageEditor(page, false) runs on every result, including a cancelled one or
                // a null intent, and page is then null. The web note is updated only on OK with
                // the update action and a URI.
                BinderPage page = null;
                if (intent != null) {
                    Object pageItem = Parcels.unwrap(intent.getParcelableExtra("entity"));
                    if (pageItem instanceof TaskItemVo) {
                        page = new BinderPage();
                        TaskItemVo taskItemVo = (TaskItemVo) pageItem;
                        page.setId(taskItemVo.getId());
                        page.setObjectId(taskItemVo.getObjectId());
                    }
                }
                MeetManager.getInstance().togglePageEditor(page, false);

                if (resultCode == Activity.RESULT_OK) {
                    String action = intent.getAction();
                    if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(action)) {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            MeetManager.getInstance().updateWebNote(page, FileUriUtil.getPath(SdkDelegate.getContext(), uri));
                        }
                    }
                }
            }
            break;
            case 301:
                // A web URL takes precedence: when web_url is present the case ends before
                // web_clip_path is looked at.
                if (resultCode == Activity.RESULT_OK) {
                    // Case for Web URL page!!
                    if (intent.getExtras().containsKey("web_url")) {
                        String url = intent.getExtras().getString("web_url");

                        if (listener != null) {
                            listener.onWebPageAdded(url, SdkDelegate.getString(R.string.Web_Page));
                        }
                        break;
                    }

                    // Case for Web clip!!
                    if (intent.getExtras().containsKey("web_clip_path")) {
                        String path = intent.getExtras().getString("web_clip_path");
                        if (listener != null) {
                            listener.onFileAdded(path);
                        }
                    }
                }
                break;
            case 132:// pick up local file
                // Copies the picked file into the SDK temp folder so the listener gets a local
                // path. The name is the last path segment: a content path such as
                // /storage/docs/a.pdf gives a.pdf, and a path with no separator is used whole. A
                // null path, another scheme or no resolvable name falls back to a random UUID.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String displayName = null;

                        if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                            String path = FileUriUtil.getPath(uri, fragment.getActivity().getContentResolver());
                            displayName = path;
                            if (path != null && path.contains(File.separator)) {
                                String[] tokens = path.split(File.separator);
                                displayName = tokens[tokens.length - 1];
                            }
                        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                            displayName = FileHelper.lastPathPart(uri.getLastPathSegment());
                        }

                        if (displayName == null) {
                            Log.d(logTag, "use UUID as file name");
                            displayName = UUID.randomUUID().toString();
                        }
                        File file = new File(BinderSdk.getSdk().getTempFolder(), displayName);
                        FileHelper.copyUriToFile(fragment.getContext(), uri, file);
                        Log.d(logTag, "pick file, uri=" + uri + ", name=" + file.getName());

                        if (listener != null) {
                            listener.onFileAdded(file.getAbsolutePath());
                        }
                    }
                }
                break;
        }

        ActivityResultUtils.dispatch(fragment.getContext(), new ActivityResultUtils.ResultListener() {
            @Override
            public void onMessage(Message msg) {
                // Messages are recognised by what 1012 and non-null data. arg1 picks both the
                // handler and the type obj is cast to.
                if (msg.what == 1012 && msg.getData() != null) {

                    if (msg.arg1 == 2) {
                        List<MediaInfo.ImageInfo> pics = (List<MediaInfo.ImageInfo>) msg.obj;
                        onPickPhotos(pics);
                    } else if (msg.arg1 == 4) {
                        MediaInfo.VideoInfo videoInfo = (MediaInfo.VideoInfo) msg.obj;
                        onPickVideos(videoInfo);
                    } else if (msg.arg1 == 5) {
                        MediaInfo.VideoInfo videoInfo = (MediaInfo.VideoInfo) msg.obj;
                        onTakeVideo(videoInfo);
                    } else if (msg.arg1 == 1 || msg.arg1 == 6) {
                        MediaInfo.ImageInfo imageInfo = (MediaInfo.ImageInfo) msg.obj;
                        onTakePhoto(imageInfo);
                    } else if (msg.arg1 == 8) {
                        MediaInfo.ImageInfo imageInfo = (MediaInfo.ImageInfo) msg.obj;
                        onGeoLocation(imageInfo);
                    }
                }
            }
        }, requestCode, resultCode, intent);
    }

    /**
     * Photo library
     */
    private void pickPhotos() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;

        actionHandler.requestPermission(activity, 20151, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // The container feature flag chooses the picker call and request code: 7 with a
                // context when the flag is off, and 2 when it is on.
                if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_app_in_container)) {
                    MediaPicker.pickPhotos(fragment.getContext(), fragment, 7);
                } else {
                    MediaPicker.pickPhotos(fragment, 2);
                }
            }
        });
    }

    private void openLocalStorage() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;

        actionHandler.requestPermission(activity, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(logTag, "openLocalStorage: original fragment is destroyed!!");
                    return;
                }

                // Without the container flag, the app's own local-import screen opens. With the
                // flag, the system document picker returns to request code 132 in
                // handleActivityResult.
                if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_app_in_container)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("REQUEST_FROM", "MEET");
                    NavigationUtils.startStackActivity(fragment.getContext(), FragmentTypes.getActivityClass(8), LocalImportFragment.class.getName(), bundle);
                } else {
                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Any MIME type, restricted to openable and local-only content, so
                    // copyUriToFile can read the URI as a stream.
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

                    fragment.startActivityForResult(intent, 132);
                }
            }
        });

    }

    /*
     * Video library
     */
    private void pickVideos() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;

        actionHandler.requestPermission(activity, 20152, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(logTag, "pickVideos: original fragment is destroyed!!");
                    return;
                }
                Log.d(logTag, "pickVideos()");

                MediaPicker.pickVideos(fragment, 5);
            }
        });
    }

    private void takePhoto() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;

        actionHandler.requestPermission(activity, 20170, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(logTag, "takePhoto: original fragment is destroyed!!");
                    return;
                }
                Log.d(logTag, "takePhoto()");

                AppUtils.setOrientationLocked(true, fragment.getActivity());
                MediaCaptureUtils.startImageCapture(fragment, 3);
            }
        });

    }

    private void takeVideo() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;

        actionHandler.requestPermission(activity, 20171, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(logTag, "takeVideo: original fragment is destroyed!!");
                    return;
                }
                Log.d(logTag, "takeVideo()");

                AppUtils.setOrientationLocked(true, fragment.getActivity());
                MediaCaptureUtils.startVideoCapture(fragment, 6);
            }
        });

    }

    /**
     * Opens the binder chooser with files shown and both binder creation and the current binder
     * hidden. action_id 140 matches the bus event type that onSubscribeEvent treats as imported
     * pages.
     */
    private void importBinderPages() {
        // Binder pages
        if (isFragmentDestroyed()) {
            Log.w(logTag, "importBinderPages: original fragment is destroyed!!");
            return;
        }
        Bundle data = new Bundle();
        data.putBoolean("show_files", true);
        data.putBoolean("show_create_binder", false);
        data.putBoolean("show_current_binder", false);
        data.putInt("action_id", 140);
        NavigationUtils.startStackActivity(fragment.getContext(), FragmentTypes.getActivityClass(8), SelectBinderFragment.class.getName(), data, "select_binder_fragment");
    }

    private void openLocation() {
        UserBoard board = MeetManager.getInstance().getBinderObject().getUserBoard();
        // When a bundle listener is registered and the meeting has a board, the board is opened
        // through it instead. No permission request or location screen follows.
        if (MeetState.getBundleListener() != null && board != null) {
            MeetState.getBundleListener().openBinder(board.getBoardId(), null);
            return;
        }


        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;

        actionHandler.requestPermission(activity, 20180, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(logTag, "openLocation: original fragment is destroyed!!");
                    return;
                }
                Log.d(logTag, "openLocation()");

                // Request code 10 is the same one requestLocation feeds into handleActivityResult.
                NavigationUtils.startFragmentForResult(fragment.getContext(), fragment, 10, FragmentTypes.getActivityClass(8), LocationFragment.class.getName(), null, null);
            }
        });

    }

    /**
     * Each picked image is reported separately by path. A null list is logged and ignored, and an
     * empty list produces no calls.
     */
    private void onPickPhotos(List<MediaInfo.ImageInfo> pics) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onPickPhotos: original fragment is destroyed!!");
            return;
        }
        Log.d(logTag, "onPickPhotos()");

        if (pics == null) {
            Log.e(logTag, "Invalid parameters pics=" + pics);
            return;
        }

        for(int i = 0; i<pics.size(); i++) {
            MediaInfo.ImageInfo pic = pics.get(i);
            if (listener != null) {
                listener.onFileAdded(pic.path);
            }
        }
    }

    private void onPickVideos(MediaInfo.VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }

        if (isFragmentDestroyed()) {
            Log.w(logTag, "onPickVideos: original fragment is destroyed!!");
            return;
        }

        // A video available only as a URI is copied into the temp folder, and uri is cleared so
        // the listener sees only path. This changes the object that was passed in.
        if (TextUtils.isEmpty(videoInfo.path) && videoInfo.uri != null) {
            // The temp folder itself is passed as the target, and the path is taken from the File
            // that copyUriToFile returns.
            videoInfo.path = FileHelper.copyUriToFile(fragment.getContext(), videoInfo.uri, new File(BinderSdk.getSdk().getTempFolder())).getAbsolutePath();
            videoInfo.uri = null;
        }

        Log.d(logTag, "onPickVideos() - succeed");
        if (listener != null) {
            listener.onVideoPicked(videoInfo);
        }
    }

    private void onTakeVideo(MediaInfo.VideoInfo videoInfo) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onTakeVideo: original fragment is destroyed!!");
            return;
        }
        // Orientation is unlocked before the null check, so a capture that returns no video still
        // releases the lock taken in takeVideo.
        AppUtils.setOrientationLocked(false, fragment.getActivity());
        if (videoInfo == null) {
            return;
        }

        // Same URI-to-temp-file conversion as onPickVideos, and it also changes the object passed
        // in.
        if (TextUtils.isEmpty(videoInfo.path) && videoInfo.uri != null) {
            videoInfo.path = FileHelper.copyUriToFile(fragment.getContext(),videoInfo.uri, new File(BinderSdk.getSdk().getTempFolder())).getAbsolutePath();
            videoInfo.uri = null;
        }

        if (listener != null) {
            listener.onVideoPicked(videoInfo);
        }
    }

    private void onTakePhoto(MediaInfo.ImageInfo imageInfo) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onTakePhoto: original fragment is destroyed!!");
            return;
        }
        // Orientation is unlocked before the null check, so a cancelled capture still releases the
        // lock taken in takePhoto.
        AppUtils.setOrientationLocked(false, fragment.getActivity());
        if (imageInfo == null) {
            return;
        }

        if (listener != null) {
            listener.onFileAdded(imageInfo.path);
        }
    }

    private void onGeoLocation(MediaInfo.ImageInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onGeoLocation: original fragment is destroyed!!");
            return;
        }
        Log.d(logTag, "onGeoLocation()");

        if (info == null) {
            Log.e(logTag, "Invalid parameters info=" + info);
            return;
        }

        // The label is derived from the image info through BinderItemUtils and delivered together
        // with it.
        String labelName = BinderItemUtils.getLocationLabel(info, fragment.getActivity());
        if (listener != null) {
            listener.onLocationAttached(info, labelName);
        }
    }

    /**
     * True when there is no host fragment or it is no longer attached to an activity. It guards
     * uses of the fragment's context or activity.
     */
    private boolean isFragmentDestroyed() {
        return fragment == null || fragment.getActivity() == null;
    }

    /**
     * A missing extras bundle, or any REQUEST_FROM other than exactly MEET, counts as not a
     * meeting request.
     */
    private boolean isMeetRequest(BusEvent event) {
        if (event.getExtras() != null) {
            String typeStr = event.getExtras().getString("REQUEST_FROM");
            return "MEET".equals(typeStr);
        }
        return false;
    }

    /**
     * Session info is stored in MeetState before the lookup, so it is set even when false is
     * returned. Returns true only when a MeetSessionController is registered under the current
     * session id and has an add-sharing-files listener, which is then invoked with null arguments.
     */
    public boolean addSharingFiles(Context context, BinderFolder folder) {
        MeetState.setSessionInfo(MeetManager.getInstance().getBinderObject(), folder);
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(),
                        "MeetSessionController");

        if (controller != null && controller.getAddSharingFilesActionListener() != null) {
            controller.getAddSharingFilesActionListener().onAction(null, null);
            return true;
        }

        return  false;
    }

    /**
     * Picks a place through the host app's location provider rather than LocationFragment. If the
     * fragment implements ProgressView, a progress indicator shows while picking and is hidden on
     * both success and error. An absent callback holder ends the flow without notice.
     */
    public void requestLocation() {
        final Context context = fragment.getContext();
        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;

        actionHandler.requestPermission(activity, 20180, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                LocationPickerProvider callbackHolder = SdkDelegate.getInstance().getCallbackHolder();
                if (callbackHolder == null)
                    return;
                if (fragment instanceof ProgressView)
                    ((ProgressView)fragment).showProgress();
                callbackHolder.getProvider().pickLocation(context, new AsyncCallbacks.Callback<PlaceInfo>() {

                    @Override
                    public void onCompleted(PlaceInfo place) {
                        onPlaceSelected(place);
                    }

                    public void onPlaceSelected(PlaceInfo place) {
                        if (fragment instanceof ProgressView)
                            ((ProgressView)fragment).hideProgress();

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("place", place);
                        intent.putExtras(bundle);
                        // The place is wrapped as an activity result and pushed through
                        // handleActivityResult with request code 10. It then reaches the same
                        // ActivityResultUtils path as a result from openLocation's screen, and the
                        // fragment check there applies too.
                        handleActivityResult(10, Activity.RESULT_OK, intent);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag, "errorCode:" + errorCode + ", message:" + errorMessage);
                        if (fragment instanceof ProgressView)
                            ((ProgressView)fragment).hideProgress();
                    }
                });
            }
        });
    }
}
