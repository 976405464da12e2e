/*
 * Shows details of one binder file: its name, uploader, type and created time. onCreate rebuilds
 * the file from the Parceler-wrapped SignatureVo stored under the vo argument and hands it to
 * FileInfoPresenter. onViewCreated binds the text views before attaching the view, because
 * attachView calls showFileInfo at once, and showFileInfo writes to those views.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.util.FileDisplayUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

/**
 * Show file information.
 */
public class FileInfoFragment extends PresenterFragment<FileContract.Presenter>
        implements View.OnClickListener, ActionBarProvider, FileContract.FileInfoView {

    private ImageView iconView;
    private TextView nameView;
    private TextView uploadedByView;
    private TextView typeView;
    private TextView createdView;
    private TextView modifiedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BinderFile file = loadFileFromArguments();
        presenter = new FileInfoPresenter();
        presenter.attachData(file);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_file_info, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        uploadedByView = (TextView) view.findViewById(R.id.tv_uploaded_by);
        typeView = (TextView) view.findViewById(R.id.tv_type);
        createdView = (TextView) view.findViewById(R.id.tv_created);
        modifiedView = (TextView) view.findViewById(R.id.tv_modified);

        // The modified row is always hidden, because showFileInfo never fills it.
        modifiedView.setVisibility(View.GONE);

        // Must stay after the findViewById calls, because the presenter calls showFileInfo
        // synchronously from attachView.
        presenter.attachView(this);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isChild) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.File_Info);
                actionBarView.showLeftTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.btn_left_text == id) {
            // Close finishes the whole hosting activity.
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public void showFileInfo(final BinderFile file) {
        // Expects a non-null file, since every field is read from it directly.
        nameView.setText(FileDisplayUtils.getItemName(file));
        if (file.getCreator() != null) {
            uploadedByView.setText(file.getCreator().getFullName());
        } else {
            // A file without a creator shows an empty uploader instead of keeping stale text.
            uploadedByView.setText("");
        }

        String fileTypeName = FileDisplayUtils.getFileDisplayName(file);
        if (!TextUtils.isEmpty(fileTypeName)) {
            typeView.setText(fileTypeName);
        } else {
            // A null or empty type name falls back to the Unknown string.
            typeView.setText(R.string.Unknown);
        }

        createdView.setText(TimeUtils.formatTime(file.getCreatedTime()));
    }

    private BinderFile loadFileFromArguments() {
        // Returns null when there are no arguments or no vo entry; a selected SignatureVo becomes
        // its signature-file form through toSignatureFile, and any other one becomes its plain
        // entity through toEntity.
        if (getArguments() == null) {
            return null;
        }
        SignatureVo signatureVo = Parcels.unwrap(getArguments().getParcelable("vo"));
        if (signatureVo != null) {
            return signatureVo.isSelected() ? signatureVo.toSignatureFile() : signatureVo.toEntity();
        }
        return null;
    }

}
