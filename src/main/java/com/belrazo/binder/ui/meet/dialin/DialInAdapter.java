/*
 * List adapter for the dial-in region picker that shows each phone number's location and a check
 * icon on the row matching the current selection. newView inflates a row and caches its views in a
 * holder on the row's tag, and bindView reuses that holder to fill in the row's item.
 */
package com.belrazo.binder.ui.meet.dialin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.meetsdk.MeetSdkTypes.PhoneNumber;
import com.belrazo.sdk.R;

public class DialInAdapter extends ItemListAdapter<PhoneNumber> {

    /**
     * The location and number passed in by the caller that mark the preselected row; they are
     * fixed for the adapter's lifetime.
     */
    private String selectedLocation;
    private String selectedNumber;

    public DialInAdapter(Context context, String selectedLocation, String selectedNumber) {
        super(context);
        this.selectedLocation = selectedLocation;
        this.selectedNumber = selectedNumber;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        PhoneNumber region = getItem(position);
        // The tag is always a ViewHolder, because newView sets it on every row it inflates.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(region);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dial_in_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.locationText = (TextView) view.findViewById(R.id.tv_location);
        holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_select);
        view.setTag(holder);
        return view;
    }

    private class ViewHolder {

        public TextView locationText;
        public ImageView selectedIcon;

        public void bind(PhoneNumber region) {
            locationText.setText(region.location);

            // The icon shows only when both location and number match, so two regions sharing a
            // location but with different numbers are not both marked; TextUtils.equals treats two
            // nulls as equal.
            selectedIcon.setVisibility(
                    TextUtils.equals(region.location, selectedLocation)
                            && TextUtils.equals(region.number, selectedNumber) ? View.VISIBLE : View.GONE);
        }
    }
}
