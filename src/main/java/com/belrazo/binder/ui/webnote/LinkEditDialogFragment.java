package com.belrazo.binder.ui.webnote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.sdk.R;

/**
 * Asks for the address and the text of a link to insert in a note.
 */
public class LinkEditDialogFragment extends DialogFragment {
    private WebNoteCallback callback;

    public static LinkEditDialogFragment newInstance(WebNoteCallback callback) {
        LinkEditDialogFragment fragment = new LinkEditDialogFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_link_edit, null);
        final EditText urlField = (EditText) view.findViewById(R.id.et_link_url);
        final EditText titleField = (EditText) view.findViewById(R.id.et_link_title);
        urlField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Insert_Link)
                .setView(view)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = urlField.getText().toString().trim();
                        if (callback != null && !url.isEmpty()) {
                            callback.insertLink(url, titleField.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
