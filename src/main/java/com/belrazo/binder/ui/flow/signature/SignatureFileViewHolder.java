/*
 * Binds one signature request row: the file name, type and icon, its signees or a waiting button,
 * and the Sign and Decline buttons. onBind shows the header, name, time and spacer and calls
 * refreshChecklist only while signInfoVisible is true, and otherwise hides the whole sign-info
 * layout. refreshChecklist reads the entity's status and signees to pick which parts show, with
 * waitingListMode choosing between a waiting button and a full signee list. Taps on Sign and
 * Decline go to the SignActionListener, taps on the preview or header open the file, and all other
 * taps go to the base class.
 */
package com.belrazo.binder.ui.flow.signature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.util.FileDisplayUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

public class SignatureFileViewHolder extends TodoItemViewHolder<SignatureFile> implements
        View.OnClickListener {
    private static final String TAG = "d";
    /**
     * Both flags start true and are read only in onBind and refreshChecklist, so a change takes
     * effect on the next bind.
     */
    private boolean signInfoVisible = true;
    private boolean waitingListMode = true;

    private ViewGroup signInfoLayout;
    private final View signHeader;
    private TextView fileInfoText;
    private final TextView fileNameText;
    private final LinearLayout signeeListLayout;
    private final View signButtonsLayout;
    private final ImageView filePreview;
    private final Button declineButton;
    private final Button signButton;
    private Button waitingButton;
    private final View divider;
    private SignActionListener actionListener;
    private final Space spacer;

    /**
     * Each callback receives the tapped button's view; with a null listener both buttons do
     * nothing.
     */
    public interface SignActionListener {

        void onSign(View v);

        void onDecline(View v);
    }

    public SignatureFileViewHolder(Context context, View itemView, TodoItemListener listener,
                                   SignActionListener actionListener) {
        // No new-feed mark unless the five-argument constructor is used.
        this(context, itemView, listener, actionListener, false);
    }

    public SignatureFileViewHolder(Context context, View itemView, TodoItemListener listener,
                                   SignActionListener actionListener, boolean showNewFeedMark) {
        super(context, itemView, listener, showNewFeedMark);

        signInfoLayout = (ViewGroup) itemView.findViewById(R.id.layout_sign_info);
        signHeader = itemView.findViewById(R.id.sign_header);
        signHeader.setOnClickListener(this);
        // Header, button row and preview start hidden; onBind and refreshChecklist turn them on.
        signHeader.setVisibility(View.GONE);
        fileInfoText = (TextView) itemView.findViewById(R.id.tv_file_info);
        fileNameText = (TextView) itemView.findViewById(R.id.tv_title);
        signeeListLayout = (LinearLayout) itemView.findViewById(R.id.layout_signee_list);
        // Keeps long presses on the signee list from reaching any other handler.
        signeeListLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) // Return true to indicate that the callback consumed the long click
            {
                // do nothing.
                return true;
            }
        });
        signButtonsLayout = itemView.findViewById(R.id.layout_buttons);
        signButtonsLayout.setVisibility(View.GONE);
        filePreview = (ImageView) itemView.findViewById(R.id.iv_pic_src);
        filePreview.setVisibility(View.GONE);
        declineButton = (Button) itemView.findViewById(R.id.btn_decline);
        declineButton.setOnClickListener(this);
        signButton = (Button) itemView.findViewById(R.id.btn_sign);
        signButton.setOnClickListener(this);
        waitingButton = (Button) itemView.findViewById(R.id.btn_waiting_to_sign);
        divider = itemView.findViewById(R.id.divider1);

        this.actionListener = actionListener;
        // The preview, like the header, opens the file in onClick.
        filePreview.setOnClickListener(this);
        spacer = (Space) itemView.findViewById(R.id.space1);
    }

    public void setSignInfoVisible(boolean visible) {
        this.signInfoVisible = visible;
    }


    /**
     * True shows the waiting button instead of the signee list in refreshChecklist.
     */
    public void setWaitingListMode(boolean boo) {
        this.waitingListMode = boo;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_decline) {
            if (actionListener != null) {
                actionListener.onDecline(v);
            }
        } else if (id == R.id.btn_sign) {
            if (actionListener != null) {
                actionListener.onSign(v);
            }
        } else if (id == R.id.iv_pic_src || id == R.id.sign_header) {
            SignatureFile file = entity;
            // A deleted file is not opened.
            if (file.isDeleted()) return;

            // openFile receives a new Binder that carries only the id of the file's binder.
            Binder binder = new Binder();
            binder.setObjectId(entity.getObjectId());
            FragmentTypes.openFile(context, binder, entity, false);

        } else {
            super.onClick(v);
        }
    }

    public void refreshChecklist() {
        if (entity != null) {
            // Name, time, file name and file type are refreshed before the sign state, so each
            // bind starts from the current entity.
            bindNameAndTime(entity.getCreatorActor(), entity.getCreatedTime());
            setFileName(FileDisplayUtils.getFileName((BinderFile) entity));
            refreshTodo();
            // update the sign state
            switch (entity.getStatus()) {
                // Every status first hides the buttons, and only 20 can show them, when the
                // pending signee is the current user and has not submitted. For example a pending
                // signee who is the current user with isSubmitted false shows them, while
                // isSubmitted true keeps them hidden. A status outside these five leaves the
                // buttons as they were.
                case 0:
                    showSignButtons(false);
                    break;
                case 10:
                    showSignButtons(false);
                    break;
                case 20:
                    showSignButtons(false);
                    Signee pendingSignee = entity.getPendingSignee();
                    if (pendingSignee != null && pendingSignee.getActor() != null) {
                        showSignButtons(pendingSignee.getActor().isMyself() && !pendingSignee.isSubmitted());
                    }
                    break;
                case 30:
                    showSignButtons(false);
                    break;
                case 40:
                    showSignButtons(false);
                    break;
            }

            // Display the signees
            if (waitingListMode) {
                // Both branches are given getSignedSignees.
                updateWaitingButton(entity.getSignedSignees());
            } else {
                showSignees(entity.getSignedSignees());
            }

            // show the file type icon
            showThumbnail();

            // The divider is hidden on each refresh.
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);
        // Only this branch refreshes the row's content.
        if (signInfoVisible) {
            if (signHeader != null) {
                signHeader.setVisibility(View.VISIBLE);
            }
            if (nameAndTime != null) {
                nameAndTime.setVisibility(View.VISIBLE);
            }
            if (spacer != null) {
                spacer.setVisibility(View.VISIBLE);
            }
            refreshChecklist();
        } else if (signInfoLayout != null) {
            signInfoLayout.setVisibility(View.GONE);
        }
    }

    protected void refreshTodo() {
        // With no entity the label is hidden; otherwise it always shows, with an extension such as
        // pdf uppercased to PDF inside the x_file string, or Unknown when there is no extension.
        if (entity == null) {
            fileInfoText.setVisibility(View.GONE);
        } else {
            String fileInfo = FileDisplayUtils.getFileExtension(entity);
            if (!StringUtils.isNullOrEmpty(fileInfo)) {
                fileInfoText.setVisibility(View.VISIBLE);
                fileInfoText.setText(context.getString(R.string.x_file, fileInfo.toUpperCase()));
            } else {
                fileInfoText.setVisibility(View.VISIBLE);
                fileInfoText.setText(context.getString(R.string.Unknown));
            }
        }
    }

    /**
     * Set the file name
     *
     * @param name The file name
     */
    void setFileName(String name) {
        Log.i(TAG, "setFileName: fileName={}", name);
        if (fileNameText != null) {
            // A null or empty name clears the text rather than leaving the previous one.
            fileNameText.setText(StringUtils.isNullOrEmpty(name) ? "" : name);
        }
    }

    /**
     * Display multiple signees
     *
     * @param signeeList The signees will be shown
     */
    void showSignees(List<Signee> signeeList) {
        Log.i(TAG, "setSigneeList: signeeList={}", signeeList);
        if (signeeListLayout != null) {
            // Old rows are removed first so repeated refreshes do not stack rows; the list is
            // hidden when null or empty, and one inflated row is added per signee.
            signeeListLayout.removeAllViews();
            signeeListLayout.setVisibility(
                    (signeeList == null || signeeList.isEmpty()) ? View.GONE : View.VISIBLE);

            if (signeeList != null) {
                for (Signee Signee : signeeList) {
                    View signeeView = createSigneeView(Signee);
                    signeeListLayout.addView(signeeView);
                }
            }
        }
    }

    void updateWaitingButton(List<Signee> signeeList) {
        Log.i(TAG, "showWaitingBtn: signeeList={}", signeeList);

        boolean show = false;
        // The button shows if at least one signee is the current user with signing status 1, and
        // the loop stops at the first match; a null or empty list hides it.
        if (signeeList != null && signeeList.size() > 0) {
            for (Signee signee : signeeList) {
                if (signee.getActor().isMyself() && signee.getSigningStatus() == 1) {
                    // There is signer is the current user, and he is waiting for the signing
                    show = true;
                    break;
                }
            }
        }

        // Display the waiting button when the request is waiting for the current use to sign
        waitingButton.setVisibility(show ? View.VISIBLE : View.GONE);

    }

    /**
     * Display the sign buttons
     *
     * @param show true is to show the sign buttons
     */
    void showSignButtons(boolean show) {
        Log.i(TAG, "showSignButtons: show={}", show);
        // enableSignButtons runs whether or not the buttons are shown, so they are re-enabled on
        // every call.
        if (signButtonsLayout != null) {
            signButtonsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        enableSignButtons();
    }

    /**
     * Display the file type icon of the current file
     */
    void showThumbnail() {
        if (entity == null) {
            Log.w(TAG, "showPageThumbnail: no base object!");
            return;
        }

        if (filePreview != null) {
            filePreview.setVisibility(View.VISIBLE);
        }
        entity.getFirstPage();

        if (entity != null) {
            // Shows the preview with the file-type icon that FileHelper picks for this entity.
            filePreview.setImageResource(FileHelper.getFileTypeIcon((BinderFile) entity, true));
        } else {
            filePreview.setImageResource(R.drawable.file_type_default);
        }

    }

    /**
     * Create a signee Item view by a {@linkplain Signee} object
     *
     * @param signee An {@linkplain Signee}
     * @return A signee item view
     */
    private View createSigneeView(Signee signee) {
        // Inflated against signeeListLayout for its layout params without attaching; showSignees
        // adds it.
        View root = LayoutInflater.from(context).inflate(
                R.layout.layout_flow_signee_item, signeeListLayout, false);
        MXAvatarImageView iconImageView = (MXAvatarImageView) root.findViewById(R.id.iv_icon);
        iconImageView.setShapeType(0);
        iconImageView.setAvatar(signee.getActor().getPicture(), NameUtils.getInitials(signee.getActor()));

        TextView nameTextView = (TextView) root.findViewById(R.id.tv_name);
        nameTextView.setText(NameUtils.getMemberName(signee.getActor()));

        TextView statusTextView = (TextView) root.findViewById(R.id.tv_status);
        // Status codes 0 to 5 map to labels, with 2 reading YOUR_TURN for the current user and
        // SIGNING for anyone else; any other code leaves the layout's default text.
        switch (signee.getSigningStatus()) {
            case 0:
                statusTextView.setText(R.string.VOID);
                break;
            case 1:
                statusTextView.setText(R.string.WAITING_TO_SIGN);
                break;
            case 2:
                if (signee.getActor().isMyself()) {
                    statusTextView.setText(R.string.YOUR_TURN);
                } else {
                    statusTextView.setText(R.string.SIGNING);
                }
                break;
            case 3:
                statusTextView.setText(R.string.DECLINED);
                break;
            case 4:
                statusTextView.setText(R.string.Signed);
                break;
            case 5:
                statusTextView.setText(R.string.CANCELED);
                break;
        }
        return root;
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // Sign buttons are re-enabled after any editable change, even a change to false.
        enableSignButtons();
    }

    private void enableSignButtons() {
        if (declineButton != null) {
            // The decline text colour is reset each time, along with enabling the button.
            declineButton.setEnabled(true);
            declineButton.setTextColor(SdkDelegate.getColor(R.color.mxGrey60));
        }

        if (signButton != null) {
            signButton.setEnabled(true);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
    }
}
