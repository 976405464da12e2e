/*
 * Card showing a title, a subtitle and an image that Glide loads from the entity's image URL with
 * no RequestOptions, so the fit comes from the ImageView's own scale type.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * <d> Image Title Subtitle Card </d>
 */

public class ImageTitleSubtitleCard extends BaseCard {

    public ImageTitleSubtitleCard(Context context, ComponentEntity entity, String feedId, boolean isFeedList) {
        super(context, entity, feedId, isFeedList);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_hc_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_hc_1_d;
    }

    @Override
    public void bindData() {
        ImageView ivAvatar = (ImageView) findViewById(R.id.image_view);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        // With a null entity, all three views keep the content their layout defines.
        if(entity != null){
            tvTitle.setText(entity.getTitle());
            tvSubTitle.setText(entity.getSubtitle());
            String imgUrl = entity.getImg_url();
            // Loading is asynchronous and tied to this view's lifecycle through Glide.with(this).
            Glide.with(this)
                    .load(imgUrl)
                    .into(ivAvatar);
        }
    }
}
