/*
 * Shows an alert dialog with a six-line text field filled with a description from the fragment
 * arguments, and passes the edited text to a ChatPresenter when Done is pressed. Create it with
 * newInstance so the arguments exist, then call setListener. Both buttons hide the keyboard, and
 * the dialog closes after either one.
 */
package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

public class EditDescriptionDialog extends DialogFragment {

    /**
     * Held only in this field and not saved with the arguments. A dialog recreated by the system
     * has no listener until setListener is called again, and until then Done changes nothing.
     */
    private ChatPresenter listener;

    public EditDescriptionDialog() {

    }

    public static EditDescriptionDialog newInstance(String description) {
        EditDescriptionDialog f = new EditDescriptionDialog();

        Bundle args = new Bundle();
        args.putString("description", description);

        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);

        builder.setTitle(R.string.Edit);

        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) root.findViewById(R.id.editText);
        editText.setMinLines(6);

        // Requires the arguments set by newInstance. The empty default also covers a null
        // description.
        String description = getArguments().getString("description", "");
        editText.setText(description);
        if (!TextUtils.isEmpty(description)) {
            // Puts the cursor after the existing text.
            editText.setSelection(description.length());
        }
        builder.setView(root);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onDescriptionChanged(editText.getText().toString());
                }
                NavigationUtils.hideKeyboard(getActivity(), editText);
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NavigationUtils.hideKeyboard(getActivity(), editText);
            }
        });

        return builder.create();
    }

    public void setListener(ChatPresenter listener) {
        this.listener = listener;
    }
}
