/*
 * Shows a page whose content has no preview. It shows one of two things: file facts (name with
 * size, type icon, a message, an optional password button), or, for files
 * FileDisplayUtils.isSupportedFile accepts, a contact card built by VCardLoader. Everything keys
 * off the BinderFile set as the view's tag. onAttachedToWindow chooses the card or the file
 * layout, setValidatingPassword and notifyFileUpdated act only when the given file equals the tag,
 * and the buttons ask pageControl for a password or open a file-info screen.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.files.FileInfoFragment;
import com.belrazo.binder.ui.util.FileDisplayUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.vcard.VCardLoader;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.Photo;

import java.util.List;

import org.parceler.Parcels;

public class UnknownPageView extends PageView implements View.OnClickListener {
    private static final String TAG = "l";
    private TextView messageView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageView iconView;
    private Button enterPasswordButton;
    private TextView statusView;
    private ProgressBar progressBar;
    private LinearLayout fileInfoLayout;
    private LinearLayout contactInfoLayout;
    private MXAvatarImageView avatarView;
    private TextView contactNameView;
    private BrandingBgButton detailsButton;

    public UnknownPageView(Context context) {
        super(context);
        // Views are looked up right after the base constructor, so the layout from getLayoutRes
        // must already hold them.
        this.initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons act only when the tag set by the fragment is a BinderFile.
        if (id == R.id.btn_enter_pwd) {
            // The tag is read on each click, so it reflects the entity set by the hosting
            // fragment.
            Object tag = this.getTag();
            if (tag instanceof BinderFile && this.pageControl != null) {
                // Asking for the password is left to the page control; nothing happens when none
                // is set.
                this.pageControl.requestPassword((BinderFile) tag);
            }
        } else if (id == R.id.btn_details) {
            Object tag = this.getTag();
            if (tag instanceof BinderFile) {
                Bundle args = new Bundle();
                // The file is copied into a SignatureVo and wrapped with Parceler so it fits in
                // the Bundle under "vo" for the file-info screen.
                SignatureVo file = new SignatureVo();
                file.loadFrom((BinderFile) tag);
                args.putParcelable("vo", Parcels.wrap(file));
                NavigationUtils.startStackActivity(this.getContext(), MXStackActivity.class, FileInfoFragment.class.getName(), args);
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.pageControl != null) {
            // The branding colour is applied on each attach, and only when a page control is set
            // by then.
            this.statusView.setTextColor(this.pageControl.getBrandingColor());
        }

        final Object tag = this.getTag();
        if (tag instanceof BinderFile) {
            BinderFile file = (BinderFile) tag;
            // Accepted files take the contact-card path; all others show file facts through
            // bindFile.
            if (FileDisplayUtils.isSupportedFile(file)) {
                final Attachment attachment = file.getOriginalResource();
                if (attachment == null) {
                    // Returning here changes neither layout's visibility, so both keep their state
                    // from the layout.
                    return;
                }

                // Only the string callback acts: its value goes to VCardLoader on the shared
                // thread pool. Content longer than 64000 bytes sets the loader's first argument to
                // true, for example 70000 gives true and 64000 gives false.
                attachment.uploadContent(new Entity.PropertyCallback() {
                    @Override
                    public void onStringPropertyChanged(String key, String value) {
                        (new VCardLoader(attachment.getContentLength() > 64000L, new VCardLoader.Callback() {
                            @Override
                            public void onLoaded(VCard card) {
                                UnknownPageView.this.setContactInfo(card);
                            }
                        })).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{value});
                    }

                    @Override
                    public void onIntPropertyChanged(String key, int current, String total) {
                    }

                    @Override
                    public void onLongPropertyChanged(String key, long current, long total) {
                    }
                });
                // The card layout shows at once, before any card arrives; setContactInfo falls
                // back to bindFile when loading yields null.
                if (this.fileInfoLayout != null) {
                    this.fileInfoLayout.setVisibility(View.GONE);
                }

                if (this.contactInfoLayout != null) {
                    this.contactInfoLayout.setVisibility(View.VISIBLE);
                }
            } else {
                this.bindFile(tag);
            }
        }

    }

    private void bindFile(Object tag) {
        if (this.fileInfoLayout != null) {
            this.fileInfoLayout.setVisibility(View.VISIBLE);
        }

        if (this.contactInfoLayout != null) {
            this.contactInfoLayout.setVisibility(View.GONE);
        }

        // Callers pass the tag only after it was found to be a BinderFile at attach time.
        BinderFile file = (BinderFile) tag;
        boolean enablePasswordUI = FileHelper.isPasswordProtected(file);

        // The separate size view is hidden and the size joins the name line instead, for example
        // "report.pdf - 1.2 MB"; notifyFileUpdated shows the size view again.
        if (this.fileSizeView != null) {
            this.fileSizeView.setVisibility(View.GONE);
            if (this.fileNameView != null) {
                this.fileNameView.setText(String.format("%s - %s", file.getName(), this.formatFileSize(file)));
            }
        }

        if (this.messageView != null) {
            // The password message needs both a password-protected file and the enable_native_pdf
            // flag; otherwise the no-preview text is shown.
            this.messageView.setText(enablePasswordUI && FeatureFlags.getInstance().isEnabled(R.bool.enable_native_pdf) ? R.string.Msg_Enter_Password_to_View : R.string.Preview_not_available);
        }

        if (this.iconView != null) {
            this.iconView.setImageResource(FileHelper.getFileTypeIcon(file, true));
        }

        if (this.enterPasswordButton != null) {
            // Visible only under the same two conditions as the password message above.
            this.enterPasswordButton.setVisibility(!enablePasswordUI || !FeatureFlags.getInstance().isEnabled(R.bool.enable_native_pdf) ? View.GONE : View.VISIBLE);
        }

    }

    private void setContactInfo(VCard vCard) {
        if (vCard == null) {
            this.bindFile(this.getTag());
        } else if (!this.isShown()) {
            // A card that arrives while the view is not shown is dropped and nothing changes.
            ;
        } else {
            // Each name part may be null; the shown name comes from the formatted name, while the
            // initials use the given and family names.
            String name = vCard.getFormattedName() != null ? vCard.getFormattedName().getValue() : null;
            String first = vCard.getStructuredName() != null ? vCard.getStructuredName().getGiven() : null;
            String last = vCard.getStructuredName() != null ? vCard.getStructuredName().getFamily() : null;
            List photos = vCard.getPhotos();
            if (photos != null && !photos.isEmpty()) {
                // Only the first photo is used for the avatar.
                Photo photo = (Photo) photos.get(0);
                byte[] bytes = photo.getData();
                if (this.avatarView != null) {
                    this.avatarView.setAvatarData(bytes, NameUtils.getInitials(first, last));
                }
            } else if (this.avatarView != null) {
                // Without a photo the avatar gets no image source, only the initials.
                this.avatarView.setAvatar((String) null, NameUtils.getInitials(first, last));
            }

            if (this.contactNameView != null) {
                this.contactNameView.setText(name);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_unknown_page;
    }

    @Override
    public void setValidatingPassword(BinderFile file) {

        // With enable_native_pdf off, no validating state is shown.
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_native_pdf)) {
            Log.w(TAG, "setValidatingPassword: radaee pdf disabled!");
            return;
        }

        Object tag = this.getTag();
        // Only a call for the file this view shows has an effect, compared with equals.
        if (tag instanceof BinderFile && tag.equals(file)) {
            if (this.enterPasswordButton != null) {
                this.enterPasswordButton.setVisibility(View.GONE);
            }

            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
            }

            if (this.statusView != null) {
                this.statusView.setVisibility(View.VISIBLE);
                this.statusView.setText(R.string.Msg_Validating_Password);
            }
        }

    }

    @Override
    public void notifyFileUpdated(BinderFile file) {
        Object tag = this.getTag();
        if (tag instanceof BinderFile && tag.equals(file)) {
            // Status 80 hides progress and status and shows the password button when the flag is
            // on. 20 shows only the progress bar and hides the button, status and message. 30
            // leaves those views as they are. Any other value shows the no-preview message and
            // hides the rest.
            int status = file.getCovertStatus();
            Log.i(TAG, "notifyFileUpdated: status={}", Integer.valueOf(status));
            if (status == 80) {
                if (this.progressBar != null) {
                    this.progressBar.setVisibility(View.GONE);
                }

                if (this.statusView != null) {
                    this.statusView.setVisibility(View.GONE);
                }

                if (this.enterPasswordButton != null) {
                    this.enterPasswordButton.setVisibility(FeatureFlags.getInstance().isEnabled(R.bool.enable_native_pdf) ? View.VISIBLE : View.GONE);
                }
            } else if (file.getCovertStatus() == 20) {
                if (this.enterPasswordButton != null) {
                    this.enterPasswordButton.setVisibility(View.GONE);
                }

                if (this.progressBar != null) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }

                if (this.statusView != null) {
                    this.statusView.setVisibility(View.GONE);
                }

                if (this.messageView != null) {
                    this.messageView.setVisibility(View.GONE);
                }
            } else if (file.getCovertStatus() != 30) {
                if (this.messageView != null) {
                    this.messageView.setText(R.string.Preview_not_available);
                    this.messageView.setVisibility(View.VISIBLE);
                }

                if (this.progressBar != null) {
                    this.progressBar.setVisibility(View.GONE);
                }

                if (this.statusView != null) {
                    this.statusView.setVisibility(View.GONE);
                }

                if (this.enterPasswordButton != null) {
                    this.enterPasswordButton.setVisibility(View.GONE);
                }
            }

            // In every case the size view comes back and the name, size and icon are refreshed
            // from the tag, so the size then appears in both views.
            if (this.fileSizeView != null) {
                this.fileSizeView.setVisibility(View.VISIBLE);
            }

            if (this.fileNameView != null) {
                this.fileNameView.setText(String.format("%s - %s", new Object[]{((BinderFile) tag).getName(), this.formatFileSize((BinderFile) tag)}));
            }

            if (this.iconView != null) {
                this.iconView.setImageResource(FileHelper.getFileTypeIcon((BinderFile) tag, true));
            }
        }

    }

    protected void initViews() {
        this.fileNameView = (TextView) super.findViewById(R.id.tv_file_name);
        this.fileSizeView = (TextView) super.findViewById(R.id.tv_file_size);
        this.iconView = (ImageView) super.findViewById(R.id.files_unknown_big);
        this.messageView = (TextView) super.findViewById(R.id.tv_msg);
        // Starts with the no-preview text, while status and progress stay hidden until validation
        // or conversion updates arrive.
        this.messageView.setText(R.string.Preview_not_available);
        this.enterPasswordButton = (Button) super.findViewById(R.id.btn_enter_pwd);
        // These lookups are used without null checks, so the layout must contain the password
        // button, the status view, the progress bar and the details button.
        this.enterPasswordButton.setOnClickListener(this);
        this.statusView = (TextView) super.findViewById(R.id.tv_status);
        this.statusView.setVisibility(View.GONE);
        this.progressBar = (ProgressBar) super.findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.GONE);
        this.fileInfoLayout = (LinearLayout) super.findViewById(R.id.layout_file_info);
        this.contactInfoLayout = (LinearLayout) super.findViewById(R.id.layout_contact_info);
        this.avatarView = (MXAvatarImageView) super.findViewById(R.id.iv_contact_avatar);
        this.contactNameView = (TextView) super.findViewById(R.id.tv_contact_name);
        this.detailsButton = (BrandingBgButton) super.findViewById(R.id.btn_details);
        this.detailsButton.setOnClickListener(this);
    }

    private String formatFileSize(BinderFile file) {
        Attachment attachment = file.getOriginalResource();
        // Empty when the file has no original resource, so the name line then ends in " - ".
        return null != attachment ? Formatter.formatFileSize(this.getContext(), attachment.getContentLength()) : "";
    }
}
