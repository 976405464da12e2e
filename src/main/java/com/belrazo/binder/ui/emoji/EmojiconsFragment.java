/*
 * Shows one page of up to 32 emojis in an 8-column, 4-row grid and routes taps on it.
 * onViewCreated picks the page's items by type (default data when there are no arguments, the
 * passed array for type 0, a loaded set otherwise), pads the rest with EMPTY, binds an
 * EmojiconAdapter and sizes the grid. onAttach resolves the click and backspace listeners from the
 * context or the parent fragment, onItemClick uses them, and onDetach clears them. Pages are meant
 * to be built through newInstance so that the arguments are present.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.belrazo.sdk.R;

import java.util.Arrays;

public class EmojiconsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private Emojicon[] emojicons;
    private OnEmojiconClickListener listener;
    private EmojiPickerFragment.BackspaceListener actionListener;
    private EmojiClickListener host;
    private int emojiconType;

    public interface OnEmojiconClickListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /**
     * Arguments carry the page type and the emojicons, which onViewCreated reads back; the host is
     * only stored in a field.
     */
    protected static EmojiconsFragment newInstance(int type, Emojicon[] emojicons,
            EmojiClickListener host) {
        EmojiconsFragment emojiconsFragment = new EmojiconsFragment();
        Bundle args = new Bundle();
        args.putInt("emojiconType", type);
        args.putParcelableArray("emojicons", emojicons);
        emojiconsFragment.setArguments(args);
        emojiconsFragment.setHost(host);
        return emojiconsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicon_grid, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        GridView gridView = (GridView) rootView.findViewById(R.id.Emoji_GridView);
        // 8 columns by 4 rows
        emojicons = new Emojicon[32];
        // Every cell starts as EMPTY, so slots the copies below leave untouched render blank and
        // are ignored on click.
        Arrays.fill(emojicons, EmojiconAdapter.EMPTY);
        Bundle args = getArguments();
        if (args == null) {
            emojiconType = 0;
            // Copies at most 32 items: a 40-item default set fills all cells with its first 32,
            // while a 20-item set leaves cells 20 to 31 as EMPTY.
            System.arraycopy(DefaultEmojicons.DATA, 0, emojicons, 0, DefaultEmojicons.DATA.length < 32 ? DefaultEmojicons.DATA.length : 32);
        } else {
            emojiconType = args.getInt("emojiconType");
            // Type 0 takes the items passed through newInstance; any other type loads its set from
            // Emojicon.getEmojicons, capped at 32 the same way.
            if (emojiconType == 0) {
                Parcelable[] parcels = args.getParcelableArray("emojicons");
                for (int i = 0; i < parcels.length; i++) {
                    emojicons[i] = (Emojicon) parcels[i];
                }
            } else {
                Emojicon[] ems = Emojicon.getEmojicons(emojiconType);
                System.arraycopy(ems, 0, emojicons, 0, ems.length < 32 ? ems.length : 32);
            }
        }

        EmojiconAdapter adapter = new EmojiconAdapter(rootView.getContext(), emojicons);
        gridView.setNumColumns(8);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Runs after setAdapter because adjustHeight measures the adapter's first cell; with no
        // adapter it would return without resizing.
        adjustHeight(gridView);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArray("emojicons", emojicons);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener comes from the hosting context first and the parent fragment second; if
        // neither implements the interface, attaching fails with IllegalArgumentException.
        if (context instanceof OnEmojiconClickListener) {
            listener = (OnEmojiconClickListener) context;
        } else if (getParentFragment() instanceof OnEmojiconClickListener) {
            listener = (OnEmojiconClickListener) getParentFragment();
        } else {
            throw new IllegalArgumentException(context + " must implement interface "
                    + OnEmojiconClickListener.class.getSimpleName());
        }

        if (context instanceof EmojiPickerFragment.BackspaceListener) {
            actionListener = (EmojiPickerFragment.BackspaceListener) getActivity();
        } else if (getParentFragment() instanceof EmojiPickerFragment.BackspaceListener) {
            actionListener = (EmojiPickerFragment.BackspaceListener) getParentFragment();
        } else {
            throw new IllegalArgumentException(context + " must implement interface "
                    + EmojiPickerFragment.BackspaceListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that clicks arriving after detach are dropped by the null checks in
        // onItemClick.
        listener = null;
        actionListener = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Filler cells do nothing, the DELETE cell sends a backspace, and only real emojis reach
        // the emojicon listener.
        if (EmojiconAdapter.EMPTY.equals(parent.getItemAtPosition(position))) {
            return;
        }
        if (EmojiconAdapter.DELETE.equals(parent.getItemAtPosition(position))) {
            if (actionListener != null) {
                actionListener.onBackspaceClick(view);
            }
            return;
        }

        if (listener != null) {
            listener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
        }
    }

    private void setHost(EmojiClickListener host) {
        this.host = host;
    }

    /**
     * Sets the grid to exactly four rows high from the first cell measured with unspecified
     * constraints: a 40 px cell gives a 160 px grid. It treats every cell as being as tall as the
     * first.
     */
    public void adjustHeight(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight;
        View listItem = listAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalHeight = listItem.getMeasuredHeight() * 4;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }
}
