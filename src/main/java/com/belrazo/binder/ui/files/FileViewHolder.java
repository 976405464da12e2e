/*
 * Binds one FileItem to a file or folder row or tile and turns taps on that view into selection
 * changes or calls on a FileList.FolderSelectCallback. The constructor looks up each child view
 * once and attaches this holder as click listener to the ones it finds; findViewById returns null
 * for ids a layout lacks, which is why most uses are null-checked. bind stores the item and
 * display mode, fills name, page count, modified text, selection state and icon or preview, then
 * resets the progress, signee, status and action views and re-shows them only for signature files.
 * onClick and bindPreview read the item and viewMode stored by bind, so bind must run before
 * either can do anything useful. Settings from setDimmed and the constructor flags take effect on
 * the next bind.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.fileselect.FileList;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class FileViewHolder extends SelectableHolder implements View.OnClickListener {
    private static final String TAG = "e";
    /**
     * Passed in by the constructor (true through the shorter overloads); a file's checkbox is
     * shown only when this is true.
     */
    private final boolean selectable;
    /**
     * When true, tapping a folder goes through the selection path like a file; when false, it
     * opens via onItemClick.
     */
    private final boolean folderOpenable;
    private final RelativeLayout folderLayout;
    public final ImageView iconView;
    private RelativeLayout fileLayout;
    private final TextView pagesView;
    private final TextView nameView;
    private final TextView detailsView;
    private final ImageView webIndicator;
    private final ImageView whiteboardIndicator;
    public final ProgressBar progressBar;
    private final ImageView cancelButton;
    private final CheckBox checkBox;
    private final ImageView infoButton;
    public final ImageView thumbnailView;
    private final ImageView mediaPlayIcon;
    private final ImageView groupIndicator;
    private final ImageView viewModeButton;
    /**
     * Mode from the last bind; bindModified and bindPreview read it, so calling them before the
     * first bind sees null, which counts as "not TILE".
     */
    private FileList.DisplayMode viewMode;
    private final TextView statusView;
    /**
     * Item from the last bind; onClick ignores every tap while this is still null.
     */
    private FileItem item;
    private FileList.FolderSelectCallback listener;
    private boolean selectionEnabled = true;
    /**
     * Read by bind for the folder alpha and by bindPreview to choose between the type icon and the
     * real preview; changing it needs a rebind to show.
     */
    private boolean dimmed = false;
    private ImageView gifPlayButton;
    /**
     * When false, the info button is never shown by the general rule in bind, though
     * signature-file statuses 0, 20, 30 and 40 still force it visible.
     */
    private boolean showInfo = true;
    private final View actionContainer;
    private final Button declineButton;
    private final Button signButton;
    private final ImageView signIndicator;
    private final LinearLayout signeeContainer;
    private View thumbnailLayout;

    /**
     * Delegates with folderOpenable false, so folders in this holder open on tap instead of being
     * selected.
     */
    public FileViewHolder(View itemView, FileItemSelector selector,
                          FileList.FolderSelectCallback listener, View.OnCreateContextMenuListener ctxMenuListener,
                          boolean showInfo) {
        this(itemView, selector, false, listener, showInfo);
    }

    /**
     * Delegates with selectable true.
     */
    public FileViewHolder(View itemView, FileItemSelector selector, boolean folderOpenable,
                          FileList.FolderSelectCallback listener, boolean showInfo) {
        this(itemView, selector, folderOpenable, true, listener, showInfo);
    }

    public FileViewHolder(View itemView, FileItemSelector selector, boolean folderOpenable, boolean selectable,
                          FileList.FolderSelectCallback listener, boolean showInfo) {
        super(itemView, selector);

        this.folderOpenable = folderOpenable;
        this.selectable = selectable;
        this.listener = listener;
        this.showInfo = showInfo;
        // The whole row is a click target; child buttons registered below get their own ids, and
        // onClick dispatches on those ids.
        itemView.setOnClickListener(this);
        fileLayout = (RelativeLayout) itemView.findViewById(R.id.file_layout);
        folderLayout = (RelativeLayout) itemView.findViewById(R.id.folder_layout);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        pagesView = (TextView) itemView.findViewById(R.id.file_page_nums);
        viewModeButton = (ImageView) itemView.findViewById(R.id.iv_view_mode);
        if (viewModeButton != null) {
            viewModeButton.setOnClickListener(this);
        }
        iconView = (ImageView)itemView.findViewById(R.id.iv_icon);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        infoButton = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }
        detailsView = (TextView) itemView.findViewById(R.id.tv_details);
        groupIndicator = (ImageView) itemView.findViewById(R.id.group_indicator_container);
        progressBar = (ProgressBar)itemView.findViewById(R.id.pb_uploading);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        if (webIndicator != null) {
            webIndicator.setVisibility(View.GONE);
        }
        whiteboardIndicator = (ImageView) itemView.findViewById(R.id.whiteboard_indicator);
        if (whiteboardIndicator != null) {
            whiteboardIndicator.setVisibility(View.GONE);
        }
        cancelButton = (ImageView) itemView.findViewById(R.id.iv_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        mediaPlayIcon = itemView.findViewById(R.id.iv_media_play);
        gifPlayButton = itemView.findViewById(R.id.iv_gif_play_btn);
        if (gifPlayButton != null) {
            gifPlayButton.setOnClickListener(this);
        }
        statusView = itemView.findViewById(R.id.tv_file_status);
        actionContainer = itemView.findViewById(R.id.action_container);
        signeeContainer = itemView.findViewById(R.id.list_signee);
        declineButton = itemView.findViewById(R.id.btn_decline);
        signButton = itemView.findViewById(R.id.btn_sign);
        if (declineButton != null) {
            declineButton.setOnClickListener(this);
        }
        if (signButton != null) {
            signButton.setOnClickListener(this);
        }

        signIndicator = itemView.findViewById(R.id.iv_sign_indicator);
        if (signIndicator != null) {
            signIndicator.setVisibility(View.GONE);
        }

        thumbnailLayout = itemView.findViewById(R.id.layout_thumbnail);

    }


    /**
     * Shows "Modified <date or time>" under the name, built from the item's updated time; skipped
     * when the details view or the item is absent.
     */
    public void bindModified(FileItem item) {
        if (detailsView != null && item != null) {
            String details = new StringBuffer().append(SdkDelegate.getFormattedString(R.string.Modified,
                    new Object[]{AppUtils.formatDateOrTime(SdkDelegate.getContext(), item.getUpdatedTime())}))
                    .toString();
            detailsView.setText(details);
            // Hidden in TILE mode even when text exists, so tiles show no details line.
            detailsView
                    .setVisibility((TextUtils.isEmpty(details) || viewMode == FileList.DisplayMode.TILE) ? View.GONE : View.VISIBLE);

        }
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    /**
     * Call on every reuse of the holder: each optional view is set or reset here, so nothing from
     * a previously bound item stays visible. flags may be null; see the signature-file case below.
     */
    public void bind(FileItem item, int position, boolean signable, FileList.DisplayMode viewMode, PermissionFlags flags) {
        this.item = item;
        this.viewMode = viewMode;
        if (nameView != null) {
            // origin 10 is the emails folder
            if(item.getOrigin() == 10){
                nameView.setText(R.string.Emails_Folder);

            }else{
                nameView.setText(item.getName());

            }
        }

        if (pagesView != null) {

            // The page count comes from the file behind the item's first page, so items without a
            // first page or file show no count.
            if (item.getFirstPage() == null || item.getFirstPage().getFile() == null) {
                pagesView.setVisibility(View.GONE);
            } else {
                int count = item.getFirstPage().getFile().getPageCount();
                // Only multi-page files get a label: a count of 1 hides it, a count of 5 shows the
                // _Pages string formatted with 5 at 60% opacity.
                if (count >= 2) {
                    pagesView.setText(SdkDelegate.getContext().getString(R.string._Pages, count));
                    pagesView.setAlpha(0.6f);
                    pagesView.setVisibility(View.VISIBLE);
                } else {
                    pagesView.setVisibility(View.GONE);
                }
            }
        }

        bindModified(item);

        if (viewModeButton != null) {
            // The image depends only on the current mode: LIST shows file_action_collection, any
            // other mode shows file_action_list.
            viewModeButton.setImageResource(
                    this.viewMode == FileList.DisplayMode.LIST ? R.drawable.file_action_collection : R.drawable.file_action_list);
        }

        if (this.viewMode == FileList.DisplayMode.LIST) {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(0);
            }
        } else {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(R.drawable.list_selector);
            }
        }

        if (folderLayout != null) {
            // While selection is possible and the holder is not dimmed, the folder layout is drawn
            // at 0.3 alpha; otherwise it is fully opaque.
            folderLayout.setAlpha(selection.isSelectable() && !dimmed ? 0.3f : 1.0f);
        }

        if (checkBox != null) {
            // Folders show the checkbox only when they can be selected (folderOpenable) and
            // selection is on; files also need this holder to be selectable and the item to be
            // available or uploading-select allowed.
            if (item.isFolder()) {
                checkBox.setVisibility((folderOpenable && selection.isSelectable())
                        ? View.VISIBLE : View.GONE);

            } else {
                boolean showCheckbox = selection.isSelectable() && selectable && (item.isAvailable() || selection.isUploadingSelect());
                checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
                if (fileLayout != null) {
                    // The border and the checked state below both come from
                    // selection.isSelected(position, 0L), so they agree after a rebind.
                    fileLayout.setBackgroundResource(selection.isSelected(position, 0L) ? R.drawable.file_item_border_selected : R.drawable.item_border);
                }
            }
            checkBox.setChecked((selection.isSelected(position, 0L)));

        }
        if (infoButton != null) {
            // nowAvailable ends up true whenever the info button should be hidden by default:
            // selection mode is on, the item is unavailable, it is a sign folder, or info is
            // turned off.
            boolean nowAvailable = selection.isSelectable();
            if (!item.isAvailable() || item.isSignFolder()) {
                nowAvailable = true;
            }
            if (!showInfo) {
                nowAvailable = true;
            }

            // Example: an available plain file with selection off and showInfo true leaves
            // nowAvailable false, so its info button is visible; a folder with the same state also
            // needs signable to show it.
            if (item.isFolder()) {
                infoButton.setVisibility(signable && !nowAvailable ? View.VISIBLE : View.GONE);
            } else {
                infoButton.setVisibility(nowAvailable ? View.GONE : View.VISIBLE);
            }
        }

        if (viewModeButton != null) {
            // The mode switch is hidden during selection and for items that report they cannot
            // switch view mode.
            viewModeButton.setVisibility(
                    selection.isSelectable() || !item.canSwitchViewMode() ? View.GONE : View.VISIBLE);
        }

        if (mediaPlayIcon != null) {
            mediaPlayIcon.setVisibility(item.isAvailable() ? View.VISIBLE : View.GONE);
        }

        if (item.isFolder()) {
            if (iconView != null) {
                // Sign folders get their own icon in both sizes, and the sign indicator marks ones
                // with a pending signature; other folders clear that indicator, since the holder
                // may have shown it for an earlier item.
                if(item.isSignFolder()){
                    if (this.viewMode == FileList.DisplayMode.LIST) {
                        iconView.setImageResource(R.drawable.sign_folder);
                    } else {
                        iconView.setImageResource(R.drawable.folder_sign_small);
                    }
                    signIndicator.setVisibility(item.hasPendingSignature() ? View.VISIBLE : View.GONE);
                }else{
                    int o = item.getOrigin();
                    if (this.viewMode == FileList.DisplayMode.LIST) {
                        // Origin 10 picks the email folder icon, the same origin that renamed the
                        // folder above; the small variants are used outside LIST mode.
                        iconView.setImageResource(o == 10 ? R.drawable.folder_email : R.drawable.file_folder_indicator_large);
                    } else {
                        iconView.setImageResource(o == 10 ? R.drawable.folder_email_small : R.drawable.folder_small);
                    }
                    signIndicator.setVisibility(View.GONE);
                }
            }

        } else {
            if (iconView != null) {
                // Files send both image views through bindPreview; which of the two actually exist
                // depends on the inflated layout.
                bindPreview(iconView, true);
            }

            if (thumbnailView != null) {
                bindPreview(thumbnailView, false);
            }
        }

        // Progress and cancel views always start hidden after a bind; the bar is tagged with the
        // bound item.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.setTag(item);
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }

        // Signee list, status and actions are cleared here so only the signature branch below can
        // show them again.
        if (signeeContainer != null) {
            signeeContainer.removeAllViews();
            signeeContainer.setVisibility(View.GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.INVISIBLE);
        }
        if (actionContainer != null) {
            actionContainer.setVisibility(View.GONE);
        }

        if (item.isSignatureFile()) {
            // isSignatureFile is taken to mean the entity is a SignatureFile; the cast relies on
            // it.
            SignatureFile sf = (SignatureFile) item.getEntity();
            // Statuses 0 and 40 both render as VOID and 30 as Signed. Status 10 keeps the signee,
            // status and action views hidden.
            switch (sf.getStatus()) {
                // Status 20 shows the live signee list, keeps the status text hidden and forces
                // the info button on.
                case 20: {
                    if (signeeContainer != null) {
                        signeeContainer.setVisibility(View.VISIBLE);
                        bindSignees(sf);
                    }

                    if (statusView != null) {
                        statusView.setVisibility(View.INVISIBLE);
                    }

                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }

                    // Actions appear only when the pending signee is the current user and has not
                    // yet submitted; with no pending signee they stay hidden from the reset above.
                    if (actionContainer != null && sf.getPendingSignee() != null) {
                        actionContainer.setVisibility(sf.getPendingSignee().getActor().isMyself() && !sf.getPendingSignee().isSubmitted() ? View.VISIBLE : View.GONE);

                        // When someone else is pending, bind ends here without touching the sign
                        // and decline buttons; nothing else in bind runs after this switch.
                        if (!(sf.getPendingSignee().getActor().isMyself())) return;
                        // Without flags (the four-argument bind), only the decline color is set;
                        // with flags, flag 0400 both enables the two buttons and picks danger red
                        // or grey for the decline text.
                        if (flags == null) {
                            declineButton.setTextColor(android.support.v4.content.ContextCompat.getColor(declineButton.getContext(), R.color.mxColorDanger));

                        } else {
                            signButton.setEnabled(flags.isFlag0400());
                            declineButton.setEnabled(flags.isFlag0400());
                            declineButton.setTextColor(android.support.v4.content.ContextCompat.getColor(declineButton.getContext(), flags.isFlag0400() ? R.color.mxColorDanger : R.color.mxGrey20));
                        }
                    }
                    break;
                }
                case 10: {
                    break;
                }
                case 0:
                case 40: {
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.VOID);
                    }

                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }

                    if (signeeContainer != null) {
                        signeeContainer.setVisibility(View.GONE);
                    }

                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                }
                case 30: {
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.Signed);
                    }

                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }

                    if (signeeContainer != null) {
                        signeeContainer.setVisibility(View.GONE);
                    }

                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }


    /**
     * Same as the full bind with null flags.
     */
    public void bind(FileItem item, int position, boolean signable, FileList.DisplayMode viewMode) {
        this.bind(item, position, signable, viewMode, null);
    }

    /**
     * Rebuilds the signee list from scratch: one inflated layout_signee_item per signee from
     * loadSignees, in that order, appended to the container.
     */
    private void bindSignees(SignatureFile sf) {
        signeeContainer.removeAllViews();

        for (Signee signee : sf.loadSignees()) {
            View view = LayoutInflater.from(signeeContainer.getContext()).inflate(R.layout.layout_signee_item, signeeContainer, false);
            MXAvatarImageView avatarImageView = view.findViewById(R.id.iv_icon);
            avatarImageView.setShapeType(0);
            // Avatar uses the actor's picture, with initials from NameUtils passed alongside.
            avatarImageView.setAvatar(signee.getActor().getPicture(), NameUtils.getInitials(signee.getActor()));

            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText(NameUtils.getDisplayTitle(signee.getActor()));

            TextView tvStatus = view.findViewById(R.id.tv_status);
            TextView tvSubTitle = view.findViewById(R.id.tv_sub_title);
            TextView tvReason = view.findViewById(R.id.tv_decline_reason);
            // The subtitle and decline reason start hidden for every row; only the declined and
            // signed cases turn them back on.
            tvSubTitle.setVisibility(View.GONE);
            tvReason.setVisibility(View.GONE);

            // Example: status 2 reads YOUR_TURN for the current user and SIGNING for anyone else;
            // status 3 shows DECLINED, a "Declined to sign <date time>" subtitle and the signee's
            // message wrapped in double quotes.
            switch (signee.getSigningStatus()) {
                case 1: {
                    tvStatus.setText(R.string.WAITING_TO_SIGN);
                    break;
                }
                case 2: {
                    if (signee.getActor().isMyself()) {
                        tvStatus.setText(R.string.YOUR_TURN);
                    } else {
                        tvStatus.setText(R.string.SIGNING);
                    }
                    break;
                }
                case 3: {
                    tvStatus.setText(R.string.DECLINED);
                    tvSubTitle.setVisibility(View.VISIBLE);
                    tvReason.setVisibility(View.VISIBLE);
                    tvSubTitle.setText(signeeContainer.getContext().getString(R.string.Declined_to_sign) + " "
                            + AppUtils.formatDateTime(tvSubTitle.getContext(), signee.getUpdatedTime()));
                    tvReason.setText("\"" + signee.getMessage() + "\"");
                    break;
                }
                case 4: {
                    tvStatus.setText(R.string.Signed);
                    tvSubTitle.setVisibility(View.VISIBLE);
                    tvSubTitle.setText(signeeContainer.getContext().getString(R.string.Signed) + " "
                            + AppUtils.formatDateTime(tvSubTitle.getContext(), signee.getUpdatedTime()));
                    break;
                }
                case 5: {
                    tvStatus.setText(R.string.CANCELED);
                    break;
                }
                case 0: {
                    tvStatus.setText(R.string.VOID);
                    break;
                }
                // Unknown statuses leave the status text as inflated from the layout.
                default: {
                    break;
                }
            }

            signeeContainer.addView(view);
        }
    }

    /**
     * Keeps the checkbox in step with the activated state set by the base holder.
     */
    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        if (checkBox != null) {
            checkBox.setChecked(activated);
        }
    }

    @Override
    public void onClick(final View v) {
        // Taps before the first bind are dropped, since every path below needs the bound item.
        if (item == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_info) {
            if (listener != null) {
                // Info, cancel and view-mode taps pass the anchor view, the layout position and
                // the item id; the sign and decline taps below pass only the position.
                listener.onInfoClick(infoButton, FileViewHolder.super.getLayoutPosition(), FileViewHolder.this.getItemId());
            }
            return;
        }

        if (id == R.id.iv_cancel) {
            if (listener != null) {
                listener.onCancelClick(itemView, FileViewHolder.super.getLayoutPosition(), FileViewHolder.this.getItemId());
            }
            return;
        }

        // Set up by bindPreview for a large GIF: tag_key_1 holds the page and tag_key_2 the target
        // image view, so a tap hides the button and starts the deferred load.
        if (id == R.id.iv_gif_play_btn) {
            v.setVisibility(View.GONE);
            BinderItemUtils.loadThumbnail((BinderPage) v.getTag(R.id.tag_key_1), (ImageView) v.getTag(R.id.tag_key_2));
            return;
        }

        if (id == R.id.iv_view_mode) {
            if (listener != null) {
                listener.onViewModeClick(viewModeButton, FileViewHolder.super.getLayoutPosition(), FileViewHolder.this.getItemId());
            }
            return;
        }

        // Binder Signature Implementation
        if (id == R.id.btn_decline) {
            if (listener != null) {
                listener.onDeclineClick(getLayoutPosition());
            }
            return;
        }

        if (id == R.id.btn_sign) {
            if (listener != null) {
                listener.onSignClick(getLayoutPosition());
            }
            return;
        }

        // Any other tap is a tap on the row itself: folders that cannot be selected open through
        // onItemClick.
        if (item.isFolder() && !folderOpenable) {
            if (listener != null) {
                listener.onItemClick(itemView, FileViewHolder.super.getLayoutPosition(), FileViewHolder.this.getItemId());
            }

        } else {
            // tapSelection runs on every such tap before availability is checked; only when it
            // returns true and the item is available or uploading-select is allowed does the row
            // update and report onItemSelected, otherwise the tap falls back to onItemClick.
            if (selection.tapSelection(this) && (item.isAvailable() || selection.isUploadingSelect())) {
                if (checkBox != null) {
                    // Checkbox and border are read back from isActivated after tapSelection, so
                    // they show whatever state the selection left.
                    checkBox.setChecked(FileViewHolder.super.isActivated());
                }

                if (fileLayout != null) {
                    fileLayout.setBackgroundResource(FileViewHolder.super.isActivated() ? R.drawable.file_item_border_selected : R.drawable.item_border);
                }

                if (listener != null) {
                    listener.onItemSelected(itemView, FileViewHolder.super.getLayoutPosition(), FileViewHolder.this.getItemId(), FileViewHolder.super.isActivated());
                }

            } else if (listener != null) {
                listener.onItemClick(itemView, FileViewHolder.super.getLayoutPosition(), FileViewHolder.this.getItemId());
            }
        }
    }

    /**
     * In list-style, undimmed display the view shows only a type icon; in TILE mode or when dimmed
     * it shows the real first-page preview or a large fallback icon.
     */
    private void bindPreview(ImageView imageView, boolean thumbnail) {
        BinderPage page = item.getFirstPage();
        if (gifPlayButton != null) {
            gifPlayButton.setVisibility(View.GONE);
        }
        if (!(viewMode == FileList.DisplayMode.TILE) && !dimmed) {
            if (gifPlayButton != null) {
                gifPlayButton.setVisibility(View.GONE);
            }
            if (imageView != null) {
                // BinderFile entities get their type icon from FileHelper (the false argument
                // here, true in the preview branch); anything else gets the default icon.
                Entity entity = item.getEntity();
                if (entity instanceof BinderFile) {
                    imageView.setImageResource(FileHelper
                            .getFileTypeIcon((BinderFile) entity, false));
                } else {
                    imageView.setImageResource(R.drawable.file_type_default);
                }
            }
        } else {
            if (page == null) {
                // Clearing the glide tag before setting a static drawable drops the tag left by a
                // page previously loaded into this reused view.
                imageView.setTag(R.id.glide_image_view_tag, null);
                Entity entity = item.getEntity();
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                if (entity instanceof BinderFile) {
                    imageView.setImageResource(FileHelper
                            .getFileTypeIcon((BinderFile) entity, true));
                } else {
                    imageView.setImageResource(R.drawable.file_type_default_large);
                }
            } else if (page.getPageType() == 0) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadPageThumbnail(page, imageView);
                if (thumbnailLayout != null) {
                    thumbnailLayout.setBackgroundColor(SdkDelegate.getColor(R.color.file_preview_bg_color));
                }
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (page.isGif()) {
                    // large GIFs wait for a tap before playing
                    if (!AppUtils.isWifiConnected() && !page.isOriginalImageExist() && page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2097152) {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.VISIBLE);
                            gifPlayButton.setTag(R.id.tag_key_1, page);
                            gifPlayButton.setTag(R.id.tag_key_2, imageView);
                        }
                    } else {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.GONE);
                        }
                        BinderItemUtils.loadThumbnail(page, imageView);
                    }
                } else if (page.getPageType() == 60 && !page.hasThumbnail()) {
                    imageView.setTag(R.id.glide_image_view_tag, null);
                    imageView.setImageResource(R.drawable.file_type_url_large);
                } else {
                    ImageLoader.loadPageThumbnail(page, imageView);
                }
                if (thumbnailLayout != null) {
                    thumbnailLayout.setBackgroundColor(SdkDelegate.getColor(R.color.file_preview_bg_color));
                }
            }
        }
    }

    /**
     * Takes effect only on the next bind.
     */
    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

}
