/*
 * Dialog that asks the user to upgrade, with an update button and a later button. The upgrade type
 * and apk name travel in the arguments bundle set by newInstance, and the host activity hears the
 * choice through UpgradeListener when it implements that interface. Either button closes the
 * dialog before the listener is told.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.sdk.R;

public class ForceUpgradeFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Type 1 makes the update button call onUpdateNow; type 2, the field's default, calls
     * onUpdateWithApk with the stored apk name.
     */
    private static final int TYPE_UPGRADE_INFO = 1;
    private static final int TYPE_UPGRADE_APK = 2;

    private UpgradeListener listener;
    private int upgradeType = TYPE_UPGRADE_APK;

    public static ForceUpgradeFragment newInstance(int upgradeType, String apkName) {
        ForceUpgradeFragment fragment = new ForceUpgradeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("upgrade_type", upgradeType);
        bundle.putString("apk_name", apkName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The type is read only when the view is built; getInt returns 0 when the key is missing,
        // and a type other than 1 or 2 makes the update button close the dialog without any
        // callback.
        upgradeType = bundle.getInt("upgrade_type");
        View root = inflater.inflate(R.layout.layout_force_upgrading, container, false);
        Button btnUpgrade = (Button) root.findViewById(R.id.btn_update);
        btnUpgrade.setOnClickListener(this);
        Button btnLater = (Button) root.findViewById(R.id.btn_later);
        btnLater.setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        // A host that does not implement UpgradeListener leaves listener null, so both buttons
        // only dismiss the dialog.
        if (context instanceof UpgradeListener) {
            listener = (UpgradeListener) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to the activity it was detached from.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style and Holo light dialog theme are in place before the dialog
        // is built.
        super.setStyle(1, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_update) {
            // Dismissed before notifying, so the listener's work runs after the dialog has been
            // asked to close.
            super.dismiss();
            if (listener != null) {
                if (upgradeType == TYPE_UPGRADE_INFO) {
                    listener.onUpdateNow();
                } else if (upgradeType == TYPE_UPGRADE_APK) {
                    // The value passed as url is the apk_name argument from newInstance, which may
                    // be null.
                    listener.onUpdateWithApk(getArguments().getString("apk_name"));
                }
            }
        } else if (vid == R.id.btn_later) {
            super.dismiss();
            if (listener != null) {
                listener.onLater();
            }
        }
    }

    /**
     * Implemented by the host activity and picked up in onAttach.
     */
    public interface UpgradeListener {
        void onUpdateNow();

        void onUpdateWithApk(String url);

        void onLater();
    }
}
