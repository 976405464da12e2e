/*
 * Date picker dialog that can add an extra Remove button next to its done button. The button is
 * added in onCreateView only when the arguments set showCustomButton and the layout has a
 * done_background container. It takes the branding color. A click on a view with id custom
 * dismisses the dialog and passes the dialog's tag to the optional listener. Other clicks go to
 * the base dialog.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.wdullaer.materialdatetimepicker.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class CustomButtonDatePickerDialog extends DatePickerDialog {

    public interface OnCustomButtonListener {
        public void onCustomButtonClick(String tag, View customButton);
    }

    private CustomButtonDatePickerDialog.OnCustomButtonListener listener;

    public void setListener(CustomButtonDatePickerDialog.OnCustomButtonListener l) {
        this.listener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup doneButton = (ViewGroup) dialog.findViewById(R.id.done_background);
        // Without arguments, or without the container, the dialog looks like the plain picker.
        if (doneButton != null && hasCustomButton()) {
            Button customButton = (Button) inflater.inflate(com.belrazo.sdk.R.layout.datepicker_custom_button, null, false);
            customButton.setOnClickListener(this);
            customButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
            customButton.setText(com.belrazo.sdk.R.string.Remove);
            // Index 1 places the button after the container's first child.
            doneButton.addView(customButton, 1);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.belrazo.sdk.R.id.custom) {
            dismissWithCustom(v);
        } else {
            super.onClick(v);
        }
    }

    private void dismissWithCustom(View v) {
        // The dialog is dismissed before the listener runs. The tag lets one listener tell several
        // dialogs apart.
        super.dismiss();
        if (this.listener != null) {
            this.listener.onCustomButtonClick(this.getTag(), v);
        }
    }

    private boolean hasCustomButton() {
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean("showCustomButton", false);
    }

}
