/*
 * Lets the user switch file sources on and off on a screen of its own. onCreate parses the
 * "available-entries" argument, in the "type=checked;..." form that joinEntries writes, into
 * options for a RepositoryPresenterImpl. onViewCreated attaches this view, and showItems adds
 * whatever list it is given to the adapter. Tapping a row flips that option's checked state, and
 * the Done button passes every row to the presenter's showItems and finishes the activity.
 */
package com.belrazo.binder.ui.fileimport;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.FileOption;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose which file sources are available.
 */
public class RepositoryFragment extends BaseSupportFragment implements View.OnClickListener,
        ActionBarProvider, RepositoryView {
    private RepositoryPresenter presenter;
    private RepositoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null; a missing or empty entry string gives an empty list.
        final String entries = getArguments().getString("available-entries");
        this.presenter = new RepositoryPresenterImpl(SdkDelegate.getContext(),
                TextUtils.isEmpty(entries) ? new ArrayList<FileOption>(0) : parseEntries(entries));
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        // Only the Done button is handled; other clicks are ignored.
        if (viewId == R.id.btn_right_text) {
            //Done button clicked
            final List<FileOption> items = new ArrayList<>();
            // Collects every row, checked or not, with the state the user left it in, so the
            // presenter gets the full list and not only the switched-on sources.
            for (int i = 0, l = adapter.getCount(); i < l; i++) {
                final FileOption item = adapter.getItem(i);
                if (item != null) {
                    items.add(item);
                }
            }
            if (presenter != null) {
                presenter.showItems(items);
            }
            // The activity is finished right after the presenter's showItems returns.
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public void showItems(List<FileOption> items) {
        // Null or empty lists are ignored; others are appended to the adapter, not swapped in.
        if (items != null && !items.isEmpty()) {
            adapter.addAll(items);
        }
    }

    /**
     * Splits on ";" and then on "=", so "20=true;30=false" gives two options, the first checked.
     * Pieces without exactly one "=" are skipped; a non-numeric type makes Integer.valueOf throw;
     * any value other than "true" (in any letter case) reads as unchecked.
     */
    private static List<FileOption> parseEntries(String entries) {
        final String[] entriesArray = entries.split(";");

        final List<FileOption> result = new ArrayList<>(entriesArray.length);
        for (String entry : entriesArray) {
            final String[] tokens = entry.split("=");
            if (tokens.length == 2) {
                final int type = Integer.valueOf(tokens[0]);
                final FileOption item = new FileOption(type, Boolean.valueOf(tokens[1]));
                // Disables the same types that FileImportPresenterImpl disables when selected,
                // which also makes the adapter pick the row layout without the colour filter.
                if (FileImportTypes.isSelectableType(type)) {
                    item.setEnabled(false);
                }

                result.add(item);
            }
        }
        return result;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean backVisible) {
        // The title comes with no left button and a right "Done" text button.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView ui) {
                ui.setTitle(R.string.Repositories);
                ui.hideLeftButton();
                ui.showRightTextButton(R.string.Done);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_repositories, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new RepositoryAdapter(getActivity());
        getListView().setAdapter(adapter);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (adapter != null) {
            final FileOption item = adapter.getItem(position);
            if (item != null) {
                item.setChecked(!item.isChecked());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the form that parseEntries reads, putting ";" only between entries, so a type 20
     * checked and a type 30 unchecked give "20=true;30=false" and an empty list gives "". The
     * capacity of total times 8 is only a starting size.
     */
    public static String joinEntries(List<FileOption> items) {
        final int total = items.size();

        int current = 0;
        final StringBuilder result = new StringBuilder(total * 8);
        for (FileOption option : items) {
            result.append(String.valueOf(option.getType()))
                    .append("=")
                    .append(String.valueOf(option.isChecked()));
            current++;
            if (current != total) {
                result.append(";");
            }
        }

        return result.toString();
    }

    private static class RepositoryAdapter extends ItemListAdapter<FileOption> {
        RepositoryAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            final FileOption item = super.getItem(position);
            return item.getType();
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            final RepositoryRowHolder holder = (RepositoryRowHolder) view.getTag();
            final FileOption item = super.getItem(position);
            holder.bind(item);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Enabled options use view type 0 and the row_app layout; disabled ones use type 1 and the
         * layout without the colour filter, matching the two types declared above.
         */
        @Override
        public int getItemViewType(int position) {
            final FileOption item = super.getItem(position);
            if (item.isEnabled()) {
                return 0;
            }

            return 1;
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int type) {
            final View result;
            // The layout is chosen again from the position rather than from the type argument.
            if (getItemViewType(position) == 0) {
                result = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            } else {
                result = LayoutInflater.from(context).inflate(R.layout.row_app_no_colorfilter, null);
            }

            final RepositoryRowHolder holder = new RepositoryRowHolder(result);
            // The holder is stored as the view's tag so bindView can reuse it when the row is
            // recycled.
            result.setTag(holder);
            return result;
        }

        private static class RepositoryRowHolder {
            final ImageView icon;
            final TextView title;
            final SwitchCompat stateSwitch;

            RepositoryRowHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                title = (TextView) view.findViewById(R.id.text);
                stateSwitch = (SwitchCompat) view.findViewById(R.id.switch_app_state);
            }

            void bind(FileOption item) {
                final int type = item.getType();
                icon.setImageResource(FileImportTypes.Presentation.getIconRes(type));
                title.setText(FileImportTypes.Presentation.getTitleRes(type));
                // The switch only shows the option's checked state; toggling happens through the
                // row click.
                stateSwitch.setChecked(item.isChecked());
            }
        }
    }
}
