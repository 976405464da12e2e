/*
 * Shows SearchTag items as rows, each with an icon and a title inflated from one layout. A
 * TagHolder stored in the row's tag carries the looked-up views from newView to bindView, and each
 * row's id comes from its tag rather than its position.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.vo.SearchTag;
import com.belrazo.sdk.R;

public class TagSearchAdapter extends ItemListAdapter<SearchTag> {

    public TagSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SearchTag tag = super.getItem(position);
        // The holder comes from newView. The subtitle is looked up there but never set, so it
        // keeps the layout's content.
        TagHolder holder = (TagHolder) view.getTag();
        holder.avatar.setImageResource(tag.getIcon());
        holder.title.setText(tag.getTitle());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup container, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root layout parameters are not resolved against the
        // list.
        View view = inflater.inflate(R.layout.layout_search_tag, null);
        TagHolder tag = new TagHolder();
        tag.avatar = (ImageView) view.findViewById(R.id.avatar);
        tag.title = (TextView) view.findViewById(R.id.tv_title);
        tag.subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        view.setTag(tag);
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Returns the tag's own id rather than the row position.
        return super.getItem(position).getId();
    }
    /**
     * Holds the views looked up once per row in newView.
     */
    private class TagHolder {
        ImageView avatar;
        TextView title;
        TextView subtitle;
    }
}
