/*
 * Base preview screen for a recorded clip. onCreate reads the fragment arguments into a VideoInfo,
 * and when a binder is given it also builds the presenter; it can show a message dialog too.
 * onViewCreated reads the clip's duration, size and one frame from the file. It writes a
 * background and a thumbnail image beside the clip, shows the thumbnail and a duration and size
 * line, and then attaches itself to the presenter. Back and discard delete the clip file, and
 * discard also finishes the activity. The presenter calls back through ClipPreviewView to open the
 * saved file and close the preview, and subclasses add the share action.
 */
package com.belrazo.binder.ui.pageview.clip;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.FileUriUtil;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.vo.VideoInfo;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.parceler.Parcels;

public abstract class ClipPreviewFragment extends BaseFragment2 implements View.OnClickListener, BaseActivity.BackPressListener, ActionBarProvider, ClipPreviewView {
    private static final String TAG = "a";

    /**
     * Looked up only when a binder argument was given; stays null otherwise.
     */
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    /**
     * Set only when the "entity" argument unwraps to a TitleSubtitle; openEntity does nothing
     * while it is null.
     */
    private Binder entity = null;
    /**
     * Taken from a PageItemVo "folder" argument and passed to saveClip as is, so it can be null.
     */
    protected BinderFolder folder = null;
    /**
     * Created in initArguments, so it is non-null from onCreate on; extraction later fills its
     * size, length and image paths.
     */
    protected VideoInfo clip;
    private ImageView thumbnailView;
    /**
     * Null when no binder was given, and again after onDestroy; callers check it before use.
     */
    protected ClipPreviewPresenter presenter;
    private Button shareButton;
    private Button discardButton;
    private TextView infoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first so that clip and presenter exist before onViewCreated uses
        // them.
        initArguments();
        String message = null;
        Bundle args = getArguments();
        if (args != null) {
            message = args.getString("message");
        }
        // A non-empty "message" argument is shown in a dialog whose OK button reports to this
        // fragment as its listener.
        if (message != null && !message.isEmpty()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.OK, this);
            super.showDialog(builder.build(), "dialog_message");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Leaving with back removes the recorded file from disk before returning false.
        deleteClipFile();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mRootView = inflater.inflate(R.layout.fragment_clip_preview, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        thumbnailView = (ImageView) rootView.findViewById(R.id.iv_thumbnail);
        infoView = (TextView) rootView.findViewById(R.id.tv_info);
        rootView.findViewById(R.id.image_play).setOnClickListener(this);

        shareButton = (Button) rootView.findViewById(R.id.clip_share_button);
        shareButton.setOnClickListener(this);

        discardButton = (Button) rootView.findViewById(R.id.clip_discard_button);
        discardButton.setOnClickListener(this);

        // Metadata extraction runs before binding, so the thumbnail and info text use the values
        // it writes into clip.
        refreshPreview();

        // attach view
        if (presenter != null) {
            // The view attaches only after the widgets exist, so presenter callbacks find them
            // ready.
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaching before the view goes away lets a late save result skip UI calls.
            presenter.detachView();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // The presenter is released and dropped with the fragment, which stops its repository
            // from saving.
            presenter.release();
            presenter = null;
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isSideMenuIndicator) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                setupActionBar(actionBarView);
            }
        };
    }

    /**
     * Clears the action bar and sets the Preview title; subclasses can override it to add more.
     */
    protected void setupActionBar(ActionBarView actionBarView) {
        actionBarView.reset();
        actionBarView.setTitle(R.string.Preview);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_play) {
            // Play opens the clip file through a content URI; a clip with an empty path does
            // nothing.
            if (!TextUtils.isEmpty(clip.getPath())) {
                NavigationUtils.playMedia(SdkDelegate.getContext(), FileUriUtil.getUriForFile(SdkDelegate.getContext(), new File(clip.getPath())));
            }
        } else if (id == R.id.clip_discard_button) {
            // Discard deletes the file first and then finishes the activity.
            deleteClipFile();
            dismissPreview();
        }
    }

    @Override
    public void dismissPreview() {
        // Finishes the whole hosting activity, not only this fragment.
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void openEntity(BinderFile document) {
        // Opening needs both the binder built from the arguments and the file from the presenter.
        if (entity != null && document != null) {
            FragmentTypes.openEntityFragment(getActivity(), entity, document, true);
        }
    }

    private void deleteClipFile() {
        // This is a no-op when clip has no path. An IOException from FileUtils.forceDelete is printed and
        // swallowed, never passed to the caller.
        if (clip != null && !TextUtils.isEmpty(clip.getPath())) {
            Log.i(TAG, "deleting clip: {}", clip.getPath());
            try {
                FileUtils.forceDelete(new File(clip.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void extractClipMetadata(VideoInfo clip) {
        // The do/while(false) lets each check break out and skip the remaining steps; a break
        // inside try still runs the finally block.
        do {
            if (TextUtils.isEmpty(clip.getPath())) {
                break;
            }
            File srcFile = new File(clip.getPath());
            if (!srcFile.exists()) {
                break;
            }
            File parentFile = srcFile.getParentFile();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The clip path must point to an existing file; the two checks above stop before
                // the retriever is given a missing one.
                retriever.setDataSource(clip.getPath());
                String timeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    // A missing or non-numeric duration leaves the length from the "duration"
                    // argument in place.
                    clip.setLength(Long.parseLong(timeStr));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The first try takes a frame at 500000 microseconds, i.e. half a second in.
                Bitmap bitmap = retriever.getFrameAtTime((int) 0.5E6f);
                if (bitmap == null) {
                    // The negative time lets the retriever return any frame it considers
                    // representative.
                    bitmap = retriever.getFrameAtTime((int) -0.5E6f);
                }
                if (bitmap == null) {
                    bitmap = retriever.getFrameAtTime();
                }
                // Without any frame, the size and images are skipped, so the width, height and
                // image paths keep their earlier values.
                if (bitmap == null) {
                    break;
                }
                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                try {
                    int width = Integer.valueOf(widthStr);
                    clip.setWidth(width);
                } catch (NumberFormatException e) {
                    // Missing or non-numeric width metadata falls back to 1024; height below does
                    // the same.
                    clip.setWidth(1024);
                }

                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    int height = Integer.valueOf(heightStr);
                    clip.setHeight(height);
                } catch (NumberFormatException e) {
                    clip.setHeight(1024);
                }

                // Both images share one timestamp prefix, e.g. 12345 gives 12345background.jpg and
                // 12345thumbnail.jpg in the clip's folder.
                String pathPrefix = String.valueOf(System.currentTimeMillis());
                //Generate background image file path
                File destFile = new File(parentFile, pathPrefix + "background.jpg");
                // The background size is computed from the clip's size with 1024 by 1024 as the
                // limits; the saved file's path is stored on clip.
                int[] size = MediaInfo.computeSize(clip.getWidth(), clip.getHeight(), 1024, 1024);
                // generate background image.
                clip.setBackgroundPath(ImageUtils.saveBitmap(bitmap, destFile, size[0], size[1], 85));

                destFile = new File(srcFile.getParentFile(), pathPrefix + "thumbnail.jpg");
                // The thumbnail uses 380 by 336 as its limits, and its saved path is what
                // bindClipInfo loads.
                size = MediaInfo.computeSize(clip.getWidth(), clip.getHeight(), 380, 336);
                clip.setThumbnailPath(ImageUtils.saveThumbnail(bitmap, destFile, size[0], size[1], 90));

            } catch (Exception e) {
                // Any failure is logged and ends extraction; fields set before it keep their
                // values.
                Log.e(TAG, "createRecord()", e);

            } finally {
                try {
                    // The retriever is released on every path out of the try, including the break.
                    retriever.release();
                } catch (IOException e) {
                    Log.e(TAG, "createRecord()", e);
                }
            }
        } while (false);
    }

    private void initArguments() {
        clip = new VideoInfo();
        final Bundle args = super.getArguments();
        if (args != null) {
            // Missing keys fall back to a length of 0 and an empty name and path; an empty path
            // makes play and delete do nothing.
            clip.setLength(args.getLong("duration", 0));
            clip.setName(args.getString("recordName", ""));
            clip.setPath(args.getString("path", ""));
            Object entityObj = Parcels.unwrap(args.getParcelable("entity"));
            TitleSubtitle titleSubtitle = null;
            if (entityObj instanceof TitleSubtitle) {
                titleSubtitle = (TitleSubtitle) entityObj;
            }
            if (titleSubtitle != null) {
                entity = new Binder();
                // Only the TitleSubtitle's title is copied, as the binder's object id.
                entity.setObjectId(titleSubtitle.getTitle());
            }
            Object folderObj = Parcels.unwrap(args.getParcelable("folder"));
            if (folderObj != null && folderObj instanceof PageItemVo) {
                folder = ((PageItemVo) folderObj).toEntity();
            }
        }
        if (entity != null) {
            // The presenter exists only when a binder was built, so share and save are inert
            // without one.
            presenter = new ClipPresenterImpl();
            presenter.attachData(entity);
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(entity.getUserBoard().getId(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }
    }

    private void refreshPreview() {
        extractClipMetadata(clip);
        bindClipInfo();
    }

    private void bindClipInfo() {
        // Nothing is drawn once the fragment is detached.
        if (clip == null || super.isDetached()) {
            return;
        }
        // The thumbnail path is whatever extraction wrote, and it is unset when extraction stopped
        // early.
        thumbnailView.setImageDrawable(Drawable.createFromPath(clip.getThumbnailPath()));
        String checksum = null;
        if (!TextUtils.isEmpty(clip.getPath())) {
            File file = new File(clip.getPath());
            if (file.exists()) {
                // Despite its name, checksum holds the file size as display text, e.g. 2048 bytes
                // gives "2 KB".
                checksum = FileUtils.byteCountToDisplaySize(FileUtils.sizeOf(file));
            }
        }
        if (TextUtils.isEmpty(checksum)) {
            // A missing file shows "0" as its size, so the line reads like "<duration> | 0".
            checksum = "0";
        }
        infoView.setText(String.format("%s | %s", AppUtils.formatDuration(clip.getLength()), checksum));
    }

}
