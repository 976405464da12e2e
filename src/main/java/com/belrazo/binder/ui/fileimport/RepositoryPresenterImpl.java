package com.belrazo.binder.ui.fileimport;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.ScreenProvider;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.vo.FileOption;

import java.util.List;

/**
 * Shows the file sources with their choice and saves what the user chooses, which the add-file
 * panel picks up through its preference listener.
 */
public class RepositoryPresenterImpl extends BasePresenter<RepositoryView, ScreenProvider> implements RepositoryPresenter {
    private final SharedPreferences preferences;
    private final List<FileOption> items;

    public RepositoryPresenterImpl(Context context, List<FileOption> items) {
        this.preferences = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        this.items = items;
    }

    @Override
    public void attachData(ScreenProvider data) {
        // The sources come with the constructor and the choice lives in the preferences, so the
        // screen's data adds nothing.
    }

    @Override
    public void attachView(RepositoryView view) {
        super.attachView(view);
        view.showItems(items);
    }

    @Override
    public void showItems(List<FileOption> chosen) {
        ItemSelection.saveSelection(preferences, chosen);
    }
}
