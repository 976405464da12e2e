package com.belrazo.binder.ui.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrazo.sdk.R;

/**
 * Rows of places under the map: each shows the place's title over its address, and the row at
 * selectedPosition is highlighted as the picked one.
 */
public class PlaceAdapter extends ArrayAdapter<PlaceInfo> {
    private static final String TAG = "PlaceAdapter";

    /**
     * The highlighted row; the screen sets it when a row is picked or new results arrive.
     */
    public int selectedPosition = 0;

    public PlaceAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        PlaceInfo place = getItem(position);
        TextView titleView = (TextView) view.findViewById(android.R.id.text1);
        TextView addressView = (TextView) view.findViewById(android.R.id.text2);
        // A place without a title (a bare position) shows its address as the title.
        String title = TextUtils.isEmpty(place.getTitle()) ? place.getAddress() : place.getTitle();
        titleView.setText(title);
        addressView.setText(TextUtils.isEmpty(place.getTitle()) ? null : place.getAddress());
        view.setBackgroundResource(position == selectedPosition ? R.color.location_selected_place : 0);
        return view;
    }
}
