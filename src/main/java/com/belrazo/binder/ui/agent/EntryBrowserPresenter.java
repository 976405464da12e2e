/*
 * Backs a file browser view with an agent device's folders. listFiles asks AgentService to list
 * the root or a given BinderEntry; on completion, loadChildren fetches the entries, converts them
 * to FileItem view models and hands them to the view. A 40301 error marks the passcode session
 * unverified and prompts for a passcode, which is cached in PasscodeManager and sent with
 * setPasscode; other errors are shown as messages. Choosing an item posts a BusEvent carrying the
 * entry and closes the browser instead of downloading.
 */
package com.belrazo.binder.ui.agent;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.service.AgentService;
import com.belrazo.binder.model.service.AgentServiceImpl;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.filebrowser.DownloadException;
import com.belrazo.binder.ui.filebrowser.FileProvider.DownloadListener;
import com.belrazo.binder.ui.filebrowser.FileBrowserView;
import com.belrazo.binder.ui.filebrowser.FileItem;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.filebrowser.LoadException;
import com.belrazo.binder.ui.filebrowser.PasscodeAware;
import com.belrazo.binder.ui.filebrowser.ThumbnailException;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeTypeResolver;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter for the browsing a binder.
 */
public class EntryBrowserPresenter implements FileProvider,  PasscodeAware{
    private static final String TAG = "a";

    private Context context;
	private ClientDevice binder = null;
	private FileBrowserView view = null;

	/**
	 * Items whose thumbnail path was empty when requested, each held at most once by identity.
	 */
	private List<FileItem> displayedItems = null;
    private PasscodeManager passcodeGuard = null;

    private AgentService repository;

	/**
	 * @param computer
	 *            the binder to be browsed.
	 * @param view
	 *            the view to be rendered.
	 */
	EntryBrowserPresenter(ClientDevice computer, FileBrowserView view) {
		this.binder = computer;
		this.view = view;

		if (view != null) {
			view.setLoading(true);
		}

		displayedItems = new ArrayList<FileItem>();
		// Registered on the bus here and again in attach; detach unregisters.
		BusProvider.getBus().register(this);

        OrgUser me = MyProfileInteractorImpl.getInstance().getSettings();
        repository = new AgentServiceImpl();
        // The same repository is handed to the PasscodeManager below, so passcode calls from both
        // go to one AgentService instance.
        repository.setListener(me, null);

        passcodeGuard = new PasscodeManager(computer, repository);
	}

	/**
	 * @see FileProvider#listFiles(String, Object)
	 */
	public ArrayList<FileItem> listFiles(String type, Object parent) throws LoadException {
		if (binder != null) {
            // Only a "/" type with no parent lists the root; a non-null parent is cast to
            // BinderEntry, so it must be one; any other combination sends no request.
            if ("/".equals(type) && parent == null) {
                repository.listAgentRootFolder(binder, new AgentService.AgentFolderCallback() {
                    @Override
                    public void onCompleted(ClientDevice clientDevice) {
                        loadChildren(null);
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        handleError(errorCode, s);
                    }
                });
            } else if (parent != null) {
                BinderEntry entry = (BinderEntry)parent;
                repository.listFolder(entry, new AgentService.EntryFolderCallback() {
                    @Override
                    public void onCompleted(BinderEntry entry) {
                        loadChildren(entry);
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        handleError(errorCode, s);
                    }
                });
			}
		}

		// Results arrive through loadChildren, so this method always returns null, matching the
		// Asynchronous mode from getMode.
		return null;
	}

    /**
     * @see FileProvider#getMode()
     */
    public ProviderMode getMode() {
        return ProviderMode.Asynchronous;
    }

    /**
     * @see FileProvider#download(FileItem, String, DownloadListener, Bundle)
     */
    public void download(FileItem item, String type, DownloadListener action, Bundle args) throws DownloadException {
		// Nothing is fetched here: the chosen entry is posted on the bus with the binder and
		// DesktopSelection's request code, then the browser closes.
		BusEvent be = new BusEvent(binder, DesktopSelection.getRequestCode());
        BinderEntry entry = (BinderEntry)item.entry;
        be.setItems(entry);

		BusProvider.getBus().post(be);
		if (view != null) {
			view.closeBrowser();
		}
	}

	/**
	 * @see FileProvider#getDownloadMode()
	 */
	public ProviderMode getDownloadMode() {
		return ProviderMode.Asynchronous;
	}

	/**
	 * @see FileProvider#loadThumbnail(FileItem, String, ThumbnailListener)
	 */
	public void loadThumbnail(FileItem item, String type, final ThumbnailListener listener) throws ThumbnailException {
        BinderEntry entry = (BinderEntry)item.entry;
		if (entry != null) {
            // The path is read before loadThumbnail starts, so it reflects the value already
            // present on the entry.
            String thumbnailPath = entry.getThumbnailPath();
            // Property changes map onto the listener: int changes become errors, string changes
            // become successes with the local path, and long changes become progress with current
            // and total.
            entry.loadThumbnail(new Entity.PropertyCallback() {
                @Override
                public void onIntPropertyChanged(String property, int statusCode, String errString) {
                    if (listener != null) {
                        listener.onError(property, statusCode, errString);
                    }
                }

                @Override
                public void onStringPropertyChanged(String property, String localPath) {
                    if (listener != null) {
                        listener.onSuccess(property, localPath);
                    }
                }

                @Override
                public void onLongPropertyChanged(String property, long now, long total) {
                    if (listener != null) {
                        listener.onProgress(property, now, total);
                    }
                }
            });

            if (TextUtils.isEmpty(thumbnailPath)) {
				boolean added = false;
				// Identity comparison, not equals, decides whether the item is already tracked, so
				// the same FileItem object is added only once.
				for (FileItem searchItem : this.displayedItems) {
					if (searchItem == item) {
						added = true;
						break;
					}
				}

				if (!added) {
					this.displayedItems.add(item);
				}

			} else {
				// With a path already known the item gets it right away, and loadThumbnail has
				// still been called in this case.
				item.thumbnailPath = thumbnailPath;
			}
		}
	}

	/**
	 * @see FileProvider#getThumbnailMode()
	 */
	public ProviderMode getThumbnailMode() {
		return ProviderMode.Asynchronous;
	}

	/**
	 * @see FileProvider#attach(android.app.Activity)
	 */
	public void attach(android.app.Activity context) {
		BusProvider.getBus().register(this);
		this.context = context;
	}

	/**
	 * @see FileProvider#detach()
	 */
	public void detach() {
		BusProvider.getBus().unregister(this);
		this.context = null;
	}

    private void handleError(int errorCode, String errMsg) {
        if (view != null) {
            if (errorCode == 40301) { // agent passcode invalid
                // The session is marked unverified first, so needsPasscode returns false and
                // promptPasscode shows the dialog instead of resending the cached passcode.
                passcodeGuard.markVerified(false);
                promptPasscode();
                view.showPasscodePrompt();
            } else {
                view.showError(errMsg);
            }
        }
    }

	private void loadChildren(BinderEntry entry) {
        // Reaching here means the listing succeeded, so the session is marked verified and the
        // next promptPasscode can resend the cached passcode without a dialog.
        passcodeGuard.markVerified(true);

        if (binder != null) {
            List<BinderEntry> entries = null;
            if (entry == null) {
                // A null entry means the root, whose entries come from the ClientDevice itself.
                entries = binder.fetchEntries();
            } else {
                entries = entry.fetchEntries();
            }

            if (entries != null) {
                ArrayList<FileItem> list = toViewModels(entries);
                if (view != null)
                    view.showItems(list);
            }
        }
	}

    private ArrayList<FileItem> toViewModels(List<BinderEntry> entries) {
        ArrayList<FileItem> list = new ArrayList<FileItem>();

        for (BinderEntry entry: entries) {
            FileItem fileItem = new FileItem();
            fileItem.name = entry.getName();

            // Codes map as 10 file, 20 folder, 30 drive; any other code leaves fileItem.type
            // unchanged, and isFolder below is true for anything but ENTRY_FILE.
            switch (entry.getType()) {
                case 20:
                {
                    fileItem.type = FileItem.EntryType.ENTRY_FOLDER;
                }
                break;

                case 10:
                {
                    fileItem.type = FileItem.EntryType.ENTRY_FILE;
                }
                break;

                case 30:
                {
                    fileItem.type = FileItem.EntryType.ENTRY_DRIVE;
                }
                break;
            }

            fileItem.isFolder = (fileItem.type != FileItem.EntryType.ENTRY_FILE);
            fileItem.modifiedTime = AppUtils.formatDateOrTime(SdkDelegate.getContext(), entry.getModified());
            fileItem.size = entry.getLength();
            fileItem.container = entry.isContainer();
            fileItem.selected = false;
            // The MIME type is looked up with the lowercased name, so Report.PDF is passed as
            // report.pdf.
            fileItem.mimeType = MimeTypeResolver.getMimeType(entry.getName().toLowerCase());
            fileItem.enabled = true;
            fileItem.entry = entry;

            list.add(fileItem);
        }

        return list;
    }
    /**
     *
     * @return true if it is unlocked then return true.
     */
    public boolean isUnlocked(){
        // Returns true when no unexpired passcode is cached or no binder is set, and false when a
        // cached one was resent or the binder has no passcode.
        return  passcodeGuard.unlockBinder();
    }


    @Override
    public void onResume(){
        // Each resume re-runs the passcode check, which may resend the cached passcode or show the
        // dialog.
        promptPasscode();
    }

    private void promptPasscode() {
        // case 1: there is not passcode so unlock it. case2: has  passcode but still needs to do.
        if (binder == null) return;
        // The cached passcode is resent without a dialog only when it is not empty and
        // needsPasscode holds, that is, the session is marked verified.
        if(binder.hasPasscode()) {
            String passcode = passcodeGuard.getCachedPasscode();
            if (!org.apache.commons.lang3.StringUtils.isEmpty(passcode) && passcodeGuard.needsPasscode()) {
                repository.setPasscode(binder, passcode);
                passcodeGuard.touchSession();
                view.showPasscodePrompt();
                view.hideProgress();
                return;
            }
        }

        // The dialog is reached when the binder has no passcode, when no unexpired passcode is
        // cached, or when the session is not marked verified.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_with_edit, null);
        final EditText passcodeField = (EditText) dialogView.findViewById(R.id.editText);
        passcodeField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        MXAlertDialog.showCustomViewDialog(getContext(),
                SdkDelegate.getString(R.string.Enter_Passcode),
                dialogView, R.string.Unlock, new MXAlertDialog.SimpleConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        NavigationUtils.hideKeyboard(getContext(), passcodeField);

                        String password = passcodeField.getText().toString();
                        // An empty entry skips caching and sending, but the prompt and progress
                        // updates below still run.
                        if(password!=null && password.length() != 0) {
                            passcodeGuard.cachePasscode(password);
                            repository.setPasscode(binder, password);
                            passcodeGuard.touchSession();
                        }

                        view.showPasscodePrompt();
                        view.hideProgress();
                    }

                    @Override
                    public void doPostExecute() {
                        NavigationUtils.hideKeyboard(getContext(), passcodeField);
                    }
        });

    }

    private Context getContext(){
        // Falls back to the SDK context when no activity is attached, for example before attach or
        // after detach.
        return context == null ? SdkDelegate.getContext() :  context;
    }

}
