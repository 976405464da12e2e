/*
 * Card showing a title, a subtitle and an image that Glide loads from the entity's image URL. The
 * crop is chosen from the entity's image shape. With a null entity, nothing is set and the views
 * keep their layout content.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

public class ImageShapeCard extends BaseCard {

    public ImageShapeCard(Context context, ComponentEntity entity, String feedId, boolean isFeedList) {
        super(context, entity, feedId, isFeedList);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ha_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ha_1_d;
    }

    @Override
    public void bindData() {
        // All three ids must exist in both the feed and the detail layout returned above, because
        // the setText calls below run on whatever findViewById returns.
        ImageView ivAvatar = (ImageView) findViewById(R.id.image_view);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        if(entity != null){
            tvTitle.setText(entity.getTitle());
            tvSubTitle.setText(entity.getSubtitle());
            String imgUrl = entity.getImg_url();
            RequestOptions options;
            // Round shapes use the RequestOptions.circleCropTransform() preset. Every other shape, including a null
            // one, is centre-cropped.
            if(entity.getImg_shape() == CardsDef.ImageShape.round) {
                options = RequestOptions.circleCropTransform();
            }else {
                options = new RequestOptions();
                options.centerCrop();
            }
            // Glide ties the request to this view's lifecycle and loads asynchronously, so the
            // image can appear after bindData has returned.
            Glide.with(this)
                    .load(imgUrl)
                    .apply(options)
                    .into(ivAvatar);
        }

    }
}
