package com.belrazo.binder.ui.timeline.cover;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets the user pick a binder cover among the pictures that the application registers. The pick
 * is copied to a file and handed to the target fragment as a file URI, with the picture's name
 * under "binder_cover_image"; the target closes the picker.
 */
public class CoverPickerFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {
    private static final String TAG = "CoverPickerFragment";

    /**
     * The cover pictures by name: their raw resource ids, in the order they are registered.
     */
    public static final Map<String, Integer> COVERS = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cover_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ArrayList<String> names = new ArrayList<>();
        synchronized (COVERS) {
            for (Map.Entry<String, Integer> cover : COVERS.entrySet()) {
                // A name without a raw resource (id 0) has no picture to offer.
                if (cover.getValue() != null && cover.getValue() != 0) {
                    names.add(cover.getKey());
                }
            }
        }
        GridView grid = (GridView) view.findViewById(R.id.grid_covers);
        grid.setAdapter(new ArrayAdapter<String>(getContext(), 0, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cover = (ImageView) (convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_cover_picker, parent, false));
                cover.setImageResource(COVERS.get(getItem(position)));
                cover.setContentDescription(getItem(position));
                return cover;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                pickCover(names.get(position));
            }
        });
    }

    private void pickCover(String name) {
        String path = AppUtils.copyRawResourceToFile(SdkDelegate.getContext(), COVERS.get(name),
                String.format("%s.png", name), "cover_images");
        Log.d(TAG, "pickCover(), name={}, path={}", name, path);
        Intent data = new Intent();
        if (path != null) {
            data.setData(Uri.fromFile(new File(path)));
        }
        data.putExtra("binder_cover_image", name);
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            NavigationUtils.setResultAndFinish(getActivity(), Activity.RESULT_OK, data);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Choose_Cover);
                actionBar.showLeftTextButton(R.string.Cancel);
                actionBar.setOnClickListener(CoverPickerFragment.this);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            NavigationUtils.popFragment(getActivity());
        }
    }
}
