/*
 * A horizontal row of a square presenter icon and a single-line, end-ellipsized name, sized from
 * one dimension resource. setName fills in the text and toggles the icon, and updateNameColor
 * recolors the text for size class 0, 1 or 2. Parents read getNameHeight to reserve room for the
 * row.
 */
package com.belrazo.binder.ui.meet.video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.widget.MeetImageView;
import com.belrazo.sdk.R;

public class RosterNameView extends LinearLayout {

	private MeetImageView presenterIcon;
    private TextView nameView;
    
    /**
     * Read once when the class loads; it sets both the icon's square side and the text size in
     * pixels.
     */
    private static final int nameHeight = SdkDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.video_text_name);
    
    public RosterNameView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        presenterIcon = new MeetImageView(getContext());
        presenterIcon.setImageResource(R.drawable.liveshare_presenter_indicator);
        LayoutParams iconParams = new LayoutParams(nameHeight, nameHeight);
        presenterIcon.setLayoutParams(iconParams);
        presenterIcon.setScaleType(ImageView.ScaleType.CENTER);
        addView(presenterIcon);
        
        // Zero width with weight 1 gives the text whatever width the icon leaves, so long names
        // are cut with an ellipsis.
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        nameParams.weight = 1;
        
        nameView = new TextView(getContext());
        addView(nameView);
        nameView.setLayoutParams(nameParams);
        nameView.setTextColor(Color.WHITE);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Without font padding, the line height stays close to nameHeight.
        nameView.setIncludeFontPadding(false);
        
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameHeight);
    }

    /**
     * True shows the presenter icon; false uses GONE, so the name moves into its space.
     */
    public void setName(String name, boolean bReeclare) {
        nameView.setText(name);
        if(bReeclare){
            presenterIcon.setVisibility(View.VISIBLE);
        }else
            presenterIcon.setVisibility(View.GONE);        
    }
    
    /**
     * The color set here replaces the white set in initViews; a negative videoSize also falls
     * through to red.
     */
    public void updateNameColor(int videoSize) {
            
        Log.w("MXRosterNameView", "updateNameColorForVideoSizie videoSize=" + videoSize);
    
        // 2: large video, 1: medium video, anything else: small video
        if (videoSize == 2) {
            nameView.setTextColor(Color.GREEN);
        } else if (videoSize == 1) {
            nameView.setTextColor(Color.WHITE);
        } else {
            nameView.setTextColor(Color.RED);
        }
    }
    
    public static int getNameHeight() {
        return nameHeight;
    }

}
