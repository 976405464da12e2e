/*
 * Shows a topic editor in an alert dialog. The text field starts with the "topic" argument, fully
 * selected, so typing replaces it. Done passes the entered text to the listener and hides the
 * keyboard, and Cancel only hides the keyboard. The listener comes through the package-private
 * constructor; the public no-arg one leaves it null, and then Done only closes the dialog.
 */
package com.belrazo.binder.ui.timeline.review;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.NavigationUtils;

public class TopicEditDialog extends DialogFragment {

    /**
     * May be null, in which case Done reports nothing.
     */
    private final TopicListener listener;

    interface TopicListener {
        void onTopicEntered(String topic);
    }

    public TopicEditDialog() {
        this(null);
    }

    TopicEditDialog(TopicListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Edit);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) dialogLayout.findViewById(R.id.editText);
        if (getArguments() != null) {
            // An absent key gives an empty field.
            editText.setText(super.getArguments().getString("topic", ""));
            editText.selectAll();
        }
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The text is passed exactly as typed and may be empty; the review screen's
                    // createBinder falls back to another topic when it is empty.
                    listener.onTopicEntered(editText.getText().toString());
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
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
