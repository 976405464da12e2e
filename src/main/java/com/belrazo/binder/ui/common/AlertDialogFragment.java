/*
 * Builds an AlertDialog from a Bundle of arguments and sends each of its callbacks to an activity
 * or fragment that the arguments name as a string, without keeping a reference to it. The nested
 * Builder writes texts, flags and listener targets into that Bundle, and onCreateDialog reads them
 * back. Each click, cancel or dismiss callback calls findListener when the event fires, to find
 * the target and check that it implements the right interface. While the fragment is paused,
 * dismiss() is held back and then run again from onResume or onActivityCreated. The positive
 * button's enabled state is applied in onStart, after the dialog and its buttons exist.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListAdapter;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Set only by applyCustomView during onCreateDialog. It stays null when no "customView" target
     * is named or the target cannot be found.
     */
    private View customView;

    /**
     * True from onPause until the next onResume or onActivityCreated. While it is true, dismiss()
     * only sets pendingDismiss.
     */
    private boolean paused;
    private boolean pendingDismiss;
    /**
     * Static, so Builder.setAdjustSoftInput changes it for every AlertDialogFragment whose
     * onActivityCreated runs later, not only for the dialog that builder makes.
     */
    private static boolean adjustSoftInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        // Always present when the fragment comes from Builder, because its constructor stores the
        // default theme. Arguments merged in with putArguments can replace it, since putAll
        // overwrites the key.
        int theme = args.getInt("theme");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);

        CharSequence title = args.getCharSequence("title");
        if (title != null) {
            builder.setTitle(title);
        }

        CharSequence message = args.getCharSequence("message");
        if (message != null) {
            builder.setMessage(message);
        }

        int icon = args.getInt("icon", 0);
        if (icon != 0) {
            builder.setIcon(icon);
        }

        // Has three states. 0 means the key was never set, so the builder default stays. 1 forces
        // the inverse background. 2, written by setInverseBackground(false), turns it off.
        int background = args.getInt("inverseBackground");
        if (background != 0) {
            builder.setInverseBackgroundForced(background == 1);
        }

        // Each apply step checks its own argument or listener target and does nothing when it is
        // absent, so the dialog gets only the parts that were set. More than one kind of list can
        // be set, and all of them are applied to the same builder in this order.
        applyCustomView(builder);
        applyItems(builder);
        applyAdapter(builder);
        applyMultiChoice(builder);
        applySingleChoice(builder);
        applyPositive(builder);
        applyNegative(builder);
        applyNeutral(builder);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unlike the click listeners, the key listener is looked up only once, when the activity
        // is created, and the wrapper keeps that instance for every key event.
        final KeyListener keyListener = findListener(KeyListener.class, "keyListener");
        if (keyListener != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The wrapper passes this fragment instead of the DialogInterface. Its boolean
                    // result tells the dialog whether the key was consumed.
                    return keyListener.onKey(AlertDialogFragment.this, keyCode, event);
                }
            });
        }
        // paused is cleared here and in onResume. A dismissal deferred by dismiss() while paused is
        // replayed at this point.
        paused = false;
        if (pendingDismiss) {
            pendingDismiss = false;
            dismiss();
        }
        // Read from the static flag, so the value most recently given to any Builder applies here.
        // The mode is set on the window of the dialog that already exists.
        if (adjustSoftInput) {
            getDialog().getWindow().setSoftInputMode(4);
        }
    }

    @Override
    public void onStart() {
        // A BadTokenException from showing the dialog is printed and swallowed, so the rest of
        // onStart still runs.
        try {
            super.onStart();
        } catch (WindowManager.BadTokenException e) {
            System.out.println("!!!!!!! RA-1802: possible duplicate dialog?");
            e.printStackTrace();
        }

        Bundle args = getArguments();

        // Applied only if the Builder called setEnablePositive. It runs on every onStart, so after
        // a stop and start the stored argument is applied again, also over any change made with
        // setPositiveEnabled.
        if (args.containsKey("enable_positive")) {
            boolean enablePositive = args.getBoolean("enable_positive");

            AlertDialog dialog = (AlertDialog) getDialog();
            Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // getButton gives null when no positive text was set, and the flag is then ignored.
            if (btn != null) {
                btn.setEnabled(enablePositive);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (pendingDismiss) {
            pendingDismiss = false;
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // A request made while paused is recorded as one flag, so several calls during a pause
        // still lead to a single dismiss when it is replayed.
        if (paused) {
            pendingDismiss = true;
            return;
        }
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The target is looked up from "cancelListener" at the moment of cancelling. Builder has
        // no setter for this key, so it exists only if it was put in through setArguments or
        // putArguments.
        CancelListener listener = findListener(CancelListener.class, "cancelListener");
        if (listener != null) {
            listener.onCancelled(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is called before the DialogFragment's own dismiss handling in
        // super.onDismiss.
        DismissListener listener = findListener(DismissListener.class, "dismissListener");
        if (listener != null) {
            listener.onDismissed(this);
        }
        super.onDismiss(dialog);
    }

    private void applyCustomView(AlertDialog.Builder builder) {
        CustomViewProvider provider = findListener(AlertDialogFragment.CustomViewProvider.class, "customView");
        if (provider == null) {
            return;
        }
        // The provider is asked again each time the dialog is re-created, and the field keeps the
        // most recent view.
        customView = provider.getView(this);
        builder.setView(customView);
    }

    /**
     * The view that the dialog's CustomViewProvider gave it, e.g. the field of a name dialog;
     * null without one or before the dialog is made.
     */
    public View getContentView() {
        return customView;
    }

    /**
     * Returns the same field as getContentView.
     */
    public View getCustomView() {
        return customView;
    }

    /**
     * Closes the dialog, as dismiss() does.
     */
    public void dismissDialog() {
        // Goes through this class's dismiss(), so it is also held back while the fragment is
        // paused.
        dismiss();
    }

    private void applyAdapter(AlertDialog.Builder builder) {
        AdapterProvider adapterProvider = findListener(AlertDialogFragment.AdapterProvider.class,
                "adapter");
        if (adapterProvider == null) {
            return;
        }
        // The adapter is created once for each dialog build. Clicks report the tapped position to
        // the "adapterListener" target, which is looked up again on every click.
        final ListAdapter adapter = adapterProvider.createAdapter(this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ItemClickListener listener = findListener(ItemClickListener.class,
                        "adapterListener");
                if (listener != null) {
                    listener.onItemClick(AlertDialogFragment.this, which);
                }
            }
        });
    }

    private void applySingleChoice(AlertDialog.Builder builder) {
        Bundle args = getArguments();

        CharSequence[] items = args.getCharSequenceArray("singleChoiceItems");
        // Bundle.getInt gives 0 when "checkedItem" is absent, so the first row starts checked
        // unless the caller stores another index, for example -1 for no checked row.
        int checkedItem = args.getInt("checkedItem");
        // A plain item array wins: when it is present, the "singleChoiceAdapter" target is never
        // looked at. Both branches report to the same "singleChoiceListener" key.
        if (items != null) {
            builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ItemClickListener listener = findListener(ItemClickListener.class,
                            "singleChoiceListener");
                    if (listener != null) {
                        listener.onItemClick(AlertDialogFragment.this, which);
                    }
                }
            });
            return;
        }
        final AdapterProvider adapterProvider = findListener(AdapterProvider.class,
                "singleChoiceAdapter");
        if (adapterProvider == null) {
            return;
        }
        final ListAdapter adapter = adapterProvider.createAdapter(this);
        builder.setSingleChoiceItems(adapter, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ItemClickListener listener = findListener(ItemClickListener.class,
                        "singleChoiceListener");
                if (listener != null) {
                    listener.onItemClick(AlertDialogFragment.this, which);
                }
            }
        });
    }

    private void applyPositive(AlertDialog.Builder builder) {
        Bundle args = getArguments();
        // The button appears only when a label was stored. A label with no "positiveListener"
        // target gives a button whose click reaches no listener.
        CharSequence text = args.getCharSequence("positive");
        if (text == null) {
            return;
        }
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The three buttons use separate keys but the same ButtonListener interface, so
                // one target can handle all three and tell them apart by which method is called.
                ButtonListener listener = findListener(ButtonListener.class, "positiveListener");
                if (listener != null) {
                    listener.onClickPositive(AlertDialogFragment.this);
                }
            }
        });
    }

    private void applyNeutral(AlertDialog.Builder builder) {
        Bundle args = getArguments();
        CharSequence text = args.getCharSequence("neutral");
        if (text == null) {
            return;
        }
        builder.setNeutralButton(text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ButtonListener listener = findListener(ButtonListener.class, "neutralListener");
                if (listener != null) {
                    listener.onClickNeutral(AlertDialogFragment.this);
                }
            }
        });
    }

    private void applyNegative(AlertDialog.Builder builder) {
        Bundle args = getArguments();
        CharSequence text = args.getCharSequence("negative");
        if (text == null) {
            return;
        }
        builder.setNegativeButton(text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ButtonListener listener = findListener(ButtonListener.class, "negativeListener");
                if (listener != null) {
                    listener.onClickNegative(AlertDialogFragment.this);
                }
            }
        });
    }

    private void applyItems(AlertDialog.Builder builder) {
        Bundle args = getArguments();
        CharSequence[] items = args.getCharSequenceArray("items");
        if (items == null) {
            return;
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ItemClickListener listener = findListener(ItemClickListener.class, "itemsListener");
                if (listener != null) {
                    listener.onItemClick(AlertDialogFragment.this, which);
                }
            }
        });
    }

    private void applyMultiChoice(AlertDialog.Builder builder) {
        Bundle args = getArguments();

        final CharSequence[] items = args.getCharSequenceArray("multiChoiceItems");
        boolean[] checkedItems = args.getBooleanArray("checkedItems");

        // All three checks must pass. For example, three items with only two flags are skipped
        // completely, with no error.
        if (items == null || checkedItems == null || items.length != checkedItems.length) {
            return;
        }
        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                MultiChoiceListener listener = findListener(MultiChoiceListener.class, "multiChoiceListener");
                if (listener != null) {
                    listener.onMultiChoiceClick(AlertDialogFragment.this, which, isChecked);
                }
            }
        });
    }

    /**
     * Targets are stored as strings. "activity" means the host activity. "fragment:<tag>" means
     * the fragment with that tag in this dialog's fragment manager, or, if the tag finds nothing,
     * the target fragment and then the parent fragment. The result is null unless the object
     * implements clazz, so a target that lacks the interface is ignored. Example: a fragment
     * tagged "list" passed to setPositiveButton stores "fragment:list", and a click then finds
     * "list" and casts it to ButtonListener.
     */
    private <T> T findListener(Class<T> clazz, String name) {
        Bundle args = getArguments();
        String target = args.getString(name);
        if (target == null) {
            return null;
        }
        if ("activity".equals(target)) {
            return castIfInstance(clazz, getActivity());
        }
        if (target.startsWith("fragment:")) {
            String tag = target.substring("fragment:".length());
            try {
                Fragment f = getFragmentManager().findFragmentByTag(tag);
                if (f == null) {
                    f = super.getTargetFragment();
                    if (f == null) {
                        f = getParentFragment();
                    }
                }
                return castIfInstance(clazz, f);
            } catch (Exception e) {
                Log.e("AlertDialogFragment", "getTargetFragment error");
                return null;
            }
        }
        return null;
    }

    private <T> T castIfInstance(Class<T> clazz, Object value) {
        return value == null || !clazz.isInstance(value) ? null : clazz.cast(value);
    }

    /**
     * Changes only the live button, so it needs the dialog to exist already. onStart applies the
     * "enable_positive" argument again if one was set.
     */
    public void setPositiveEnabled(boolean enable) {
        AlertDialog dialog = (AlertDialog) getDialog();
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setEnabled(enable);
        }
    }

    public interface DismissListener {
        void onDismissed(AlertDialogFragment fragment);
    }

    public interface CancelListener {
        void onCancelled(AlertDialogFragment fragment);
    }

    public interface ItemClickListener {
        void onItemClick(AlertDialogFragment fragment, int which);
    }

    public interface MultiChoiceListener {
        void onMultiChoiceClick(AlertDialogFragment fragment, int which, boolean isChecked);
    }

    /**
     * Implemented by the target of any of the three button keys. Only the method for the clicked
     * button is called.
     */
    public interface ButtonListener {

        void onClickPositive(AlertDialogFragment fragment);

        void onClickNegative(AlertDialogFragment fragment);

        void onClickNeutral(AlertDialogFragment fragment);
    }

    public interface CustomViewProvider {
        View getView(AlertDialogFragment fragment);
    }

    /**
     * Returning true consumes the key inside the dialog.
     */
    public interface KeyListener {
        boolean onKey(AlertDialogFragment fragment, int keyCode, KeyEvent event);
    }

    public interface AdapterProvider {
        ListAdapter createAdapter(AlertDialogFragment fragment);
    }

    /**
     * Collects everything in one Bundle. putListener stores listener targets as strings, so each
     * target must be an Activity or a Fragment that implements the interface, and a fragment must
     * still be findable by its tag when the callback fires. Keys such as "cancelListener",
     * "keyListener", "items", "adapter", "icon" and the choice lists have no setter here and must
     * be added through setArguments or putArguments.
     */
    public static class Builder {

        private final Context context;
        private final Bundle arguments = new Bundle();
        private int softInputMode = 0;

        public Builder(Context context) {
            // The application context is kept, and resource texts are resolved with it when set,
            // so they are stored as CharSequence values, not as resource ids.
            this.context = context.getApplicationContext();
            this.arguments.putInt("theme", R.style.MXAlertDialog);
        }

        public AlertDialogFragment build() {
            AlertDialogFragment ret = new AlertDialogFragment();
            ret.setArguments(arguments);
            if (softInputMode != 0) {
                ret.setCancelable(softInputMode == 1);
            }
            return ret;
        }

        public AlertDialogFragment create() {
            return build();
        }

        /**
         * Adds the arguments, e.g. the ids of what the dialog is about, which the listeners read
         * back from the fragment's arguments.
         */
        public Builder setArguments(Bundle arguments) {
            // Merged with putAll, so the given bundle overwrites keys that are already set, and
            // later setters overwrite its keys in turn.
            putArguments(arguments);
            return this;
        }

        public <T extends Fragment & CustomViewProvider> Builder setCustomViewProvider(T f) {
            return setCustomView(f);
        }

        public Builder setPositiveButtonEnabled(boolean enable) {
            return setEnablePositive(enable);
        }

        public Builder setMessageText(CharSequence text) {
            return setMessage(text);
        }

        public Builder setNegativeButton(int label) {
            return setNegativeText(label);
        }

        public void putArguments(Bundle arguments) {
            this.arguments.putAll(arguments);
        }

        public void show(FragmentManager manager, String tag) {
            AlertDialogFragment ret = build();
            // The built fragment is not returned. Find it later through the manager with the same
            // tag.
            ret.show(manager, tag);
        }

        public Builder setInverseBackground(boolean inverseBackground) {
            // Uses 1 and 2 for true and false so that onCreateDialog can read 0 as unset.
            this.arguments.putInt("inverseBackground", inverseBackground ? 1 : 2);
            return this;
        }

        public Builder setAdjustSoftInput(boolean adjust) {
            // Writes the outer class's static field right away, not the bundle, so it also affects
            // dialogs built later by other builders.
            adjustSoftInput = adjust;
            return this;
        }

        public Builder setTitle(CharSequence text) {
            this.arguments.putCharSequence("title", text);
            return this;
        }

        public Builder setTitle(int text) {
            this.arguments.putCharSequence("title", this.context.getText(text));
            return this;
        }

        public Builder setEnablePositive(boolean enable) {
            // Stored only when this is called, because onStart checks containsKey before applying
            // it.
            this.arguments.putBoolean("enable_positive", enable);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            this.arguments.putCharSequence("message", text);
            return this;
        }

        public Builder setMessage(int text) {
            return setMessage(this.context.getText(text));
        }

        public <T extends Fragment & CustomViewProvider> Builder setCustomView(T f) {
            putListener("customView", f);
            return this;
        }

        public <T extends Activity & CustomViewProvider> Builder setCustomView(T a) {
            putListener("customView", a);
            return this;
        }

        /**
         * The Fragment and Activity overloads differ only in how putListener encodes the target.
         */
        public <T extends Fragment & AlertDialogFragment.ButtonListener> Builder setNegativeButton(CharSequence label, T listener) {
            this.arguments.putCharSequence("negative", label);
            putListener("negativeListener", listener);
            return this;
        }

        public <T extends Fragment & AlertDialogFragment.ButtonListener> Builder setNegativeButton(int label, T listener) {
            return setNegativeButton(this.context.getText(label), listener);
        }

        public <T extends Activity & AlertDialogFragment.ButtonListener> Builder setNegativeButton(CharSequence label, T listener) {
            this.arguments.putCharSequence("negative", label);
            putListener("negativeListener", listener);
            return this;
        }

        public <T extends Activity & AlertDialogFragment.ButtonListener> Builder setNegativeButton(int label, T listener) {
            return setNegativeButton(this.context.getText(label), listener);
        }

        public Builder setNegativeText(CharSequence label) {
            this.arguments.putCharSequence("negative", label);
            return this;
        }

        public Builder setNegativeText(int label) {
            return setNegativeText(this.context.getText(label));
        }

        public <T extends Fragment & AlertDialogFragment.ButtonListener> Builder setNeutralButton(CharSequence label, T listener) {
            this.arguments.putCharSequence("neutral", label);
            putListener("neutralListener", listener);
            return this;
        }

        public <T extends Fragment & AlertDialogFragment.ButtonListener> Builder setPositiveButton(CharSequence label, T listener) {
            this.arguments.putCharSequence("positive", label);
            putListener("positiveListener", listener);
            return this;
        }

        public <T extends Fragment & AlertDialogFragment.ButtonListener> Builder setPositiveButton(int label, T listener) {
            return setPositiveButton(this.context.getText(label), listener);
        }

        public <T extends Activity & AlertDialogFragment.ButtonListener> Builder setPositiveButton(CharSequence label, T listener) {
            this.arguments.putCharSequence("positive", label);
            putListener("positiveListener", listener);
            return this;
        }

        public <T extends Activity & AlertDialogFragment.ButtonListener> Builder setPositiveButton(int label, T listener) {
            return setPositiveButton(this.context.getText(label), listener);
        }

        public Builder setPositiveText(CharSequence label) {
            this.arguments.putCharSequence("positive", label);
            return this;
        }

        public Builder setPositiveText(int label) {
            return setPositiveText(this.context.getText(label));
        }

        public <T extends Fragment & AlertDialogFragment.DismissListener> Builder setDismissListener(T f) {
            putListener("dismissListener", f);
            return this;
        }

        /**
         * Only the tag is stored, and an untagged fragment becomes "fragment:" with an empty tag.
         * findListener then finds the target, if at all, through its lookup and fallbacks.
         */
        private void putListener(String name, Fragment fragment) {
            // A null listener leaves the key unset, so the button or view still appears but its
            // callback finds no target.
            if (fragment != null) {
                String tag = fragment.getTag();
                if (tag == null) {
                    tag = "";
                }
                this.arguments.putString(name, "fragment:" + tag);
            }
        }

        private void putListener(String name, Activity activity) {
            if (activity != null) {
                this.arguments.putString(name, "activity");
            }
        }
    }
}
