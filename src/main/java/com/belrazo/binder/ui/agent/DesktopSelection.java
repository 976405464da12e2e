package com.belrazo.binder.ui.agent;

import android.app.Activity;
import android.content.Context;

import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.filebrowser.FileBrowserCallbacks;
import com.belrazo.binder.ui.filebrowser.FileBrowserManager;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

/**
 * Used as computer authentication provider
 */
public class DesktopSelection implements FileBrowserManager.AuthProvider {

    /**
     * This value is static and starts at -1 until setRequestCode is called.
     */
    private static int requestCode = -1;
    private static volatile DesktopSelection instance;

    private ClientDevice computer = null;

    public static int getRequestCode() {
        return requestCode;
    }

    public static void setRequestCode(int requestCode) {
        DesktopSelection.requestCode = requestCode;
    }

    /**
     * Double-checked locking: volatile ensures other threads see the instance only once it is
     * fully constructed.
     */
    public static DesktopSelection getInstance() {
        if (instance == null) {
            synchronized (DesktopSelection.class) {
                if (instance == null) {
                    instance = new DesktopSelection();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTitle() {
        if (computer != null) {
            return computer.getName();
        } else {
            // With no computer selected, the title falls back to the same Desktops string the list
            // screen uses.
            return SdkDelegate.getString(R.string.Desktops);
        }
    }

    @Override
    public int getBackTextRes() {
        return R.string.Back;
    }

    @Override
    public void onBack(Activity activity) {
        NavigationUtils.popFragment(activity);
    }

    @Override
    public void authenticate(android.support.v4.app.FragmentManager fragment, Context context, String rootPath, String targetPath) {}

    @Override
    public FileProvider createProvider(FileBrowserCallbacks callbacks) {
        // Each call builds a new provider that captures the computer at that moment; a later
        // setComputer does not change providers that already exist.
        return (new EntryBrowserPresenter(computer, callbacks));
    }

    public void setComputer(ClientDevice computer) {
        this.computer = computer;
    }
}
