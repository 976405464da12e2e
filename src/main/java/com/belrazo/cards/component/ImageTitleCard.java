/*
 * Card showing a title beside an image that Glide loads from the entity's image URL and always
 * crops to a circle. With a null entity, nothing is set and the layout's own content stays.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * <d> Image Title Card </d>
 */

public class ImageTitleCard extends BaseCard {
    public ImageTitleCard(Context context, ComponentEntity entity, String feedId, boolean isFeedList) {
        super(context, entity, feedId, isFeedList);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_he_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_he_1_d;
    }

    @Override
    public void bindData() {
        // Both ids must exist in the feed and the detail layout returned above.
        ImageView ivAvatar = (ImageView) findViewById(R.id.image_view);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if(entity != null){
            tvTitle.setText(entity.getTitle());
            // The URL is passed to Glide as it stands, and the load finishes asynchronously after
            // this method returns.
            String imgUrl = entity.getImg_url();
            // This always applies RequestOptions.circleCropTransform(), the preset ImageShapeCard uses for round
            // shapes. The image shape is not read here.
            Glide.with(this)
                    .load(imgUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(ivAvatar);
        }
    }
}
