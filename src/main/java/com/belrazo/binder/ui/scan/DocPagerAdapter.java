/*
 * Pager adapter that turns each file path in a list into a full-size ImageView decoded from that
 * file when the pager asks for the page. setPages swaps the list, turning null into an empty one,
 * and the pager only notices after notifyDataSetChanged. Because getItemPosition reports
 * POSITION_NONE, each notify makes the pager destroy and rebuild every existing page view.
 */
package com.belrazo.binder.ui.scan;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

class DocPagerAdapter extends PagerAdapter {

    private List<String> mPages = new ArrayList<>();
    private Context mContext;
    private int mChildCount = 0;

    DocPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is stored by reference, so later changes to it show up in getCount and
     * instantiateItem.
     */
    void setPages(List<String> pages) {
        if (pages == null) {
            mPages = new ArrayList<>();
        } else {
            mPages = pages;
        }
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Decoding runs on the calling thread for every instantiation; a file that fails to decode
        // gives a null bitmap and an empty image view.
        imageView.setImageBitmap(BitmapFactory.decodeFile(mPages.get(position)));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    String getPage(int pos) {
        return mPages.get(pos);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself, so an identity check is enough.
        return view == object;
    }
}
