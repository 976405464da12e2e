/*
 * Container that renders one media item from its entity, choosing a child layout by media type. It
 * can also hold a fixed aspect ratio. The constructor stores the entity and listener before
 * calling setupView, which needs both, so the content is built during construction. Subclasses
 * only supply getRatio(), which onMeasure reads on every measure pass.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.belrazo.cards.CardsViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.widget.GraphUtil;

/**
 * <d> Media Card </d>
 */

public abstract class MediaCard extends RelativeLayout {
    private ComponentEntity entity;
    private CardsViewFactory.CardActionListener listener;

    public MediaCard(Context context, ComponentEntity entity, CardsViewFactory.CardActionListener listener) {
        super(context);
        this.entity = entity;
        this.listener = listener;
        setupView(context);

    }

    /**
     * Width divided by height; zero or a negative value turns ratio sizing off and leaves
     * measuring to RelativeLayout.
     */
    public abstract double getRatio() ;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        double ratio = getRatio();
        if(ratio > 0){
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpec = MeasureSpec.getSize(heightMeasureSpec);
            // The ratio is applied to the content box, and padding is added back afterwards.
            // Example: exact width 1000, padding 20 on every side, ratio 2.0 gives content 960 by
            // (int)(960 / 2.0 + 0.5) = 480, measured as 1000 by 520.
            widthSpec = widthSpec - getPaddingLeft() - getPaddingRight();
            heightSpec = heightSpec - getPaddingBottom() - getPaddingTop();
            if(widthMode == MeasureSpec.EXACTLY) {
                heightSpec = (int) (widthSpec / ratio + 0.5);
            } else if(heightMode == MeasureSpec.EXACTLY) {
                widthSpec = (int) (heightSpec * ratio + 0.5);
            }
            // Both specs become EXACTLY, so when neither incoming mode was exact the offered sizes
            // are used unchanged.
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSpec + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpec + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void setupView(Context context){
        // The brand colour shows behind any media, and it is all that shows for map media or an
        // unmatched type.
        setBackgroundColor(getResources().getColor(R.color.card_branding_color));
        if(entity.getType() == CardsDef.MediaType.img_url){
            LayoutInflater.from(context).inflate(R.layout.layout_media_image, this, true);
            ImageView imageView = (ImageView) findViewById(R.id.image_view);
            Glide.with(this)
                    .load(entity.getUrl())
                    .into(imageView);
        }else if(entity.getType() == CardsDef.MediaType.video_url){
            LayoutInflater.from(context).inflate(R.layout.layout_media_video, this, true);
            ImageView imageView = (ImageView) findViewById(R.id.image_view);
            // The play button hands the clicked view and the media URL to the listener; nothing is
            // played here.
            findViewById(R.id.iv_video_play).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onViewAction(v, entity.getUrl());
                    }
                }
            });
            Glide.with(this)
                    .load(entity.getUrl())
                    .into(imageView);
        }else if(entity.getType() == CardsDef.MediaType.file){
            LayoutInflater.from(context).inflate(R.layout.layout_media_image, this, true);
            ImageView imageView = (ImageView) findViewById(R.id.image_view);
            // File media is loaded by the listener, which gets the ImageView and the file id, so
            // without a listener the image stays empty.
            if(listener != null){
                listener.onImageAction(imageView, entity.getFile_id());
            }
        }else if(entity.getType() == CardsDef.MediaType.map){
            // map media is not rendered
        }else if(entity.getType() == CardsDef.MediaType.graph){
            GraphUtil graphUtil = new GraphUtil();
            View view = graphUtil.createGraphView(context, entity);
            // The graph view fills this container in both directions.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            addView(view);
        }

    }
}
