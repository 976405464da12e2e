/*
 * Builds the call log screen's top bar from the calllog_action_bar layout. The bar has a title, a
 * left and a right slot that each hold a text or an image button, a right progress bar, and a
 * voicemail button with a count badge and a small dot indicator. Construction inflates the layout,
 * looks up every child once and colors them from BrandingManager. After that, the owner switches
 * slots with the show and hide methods. One click listener set on the bar is shared by the bar and
 * all five buttons, so the owner tells them apart by view id.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.BadgeView;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class CallLogActionBarView extends LinearLayout {
    private Button leftTextButton;
    private Button rightTextButton;
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;
    private ImageButton voiceMailButton;
    private BadgeView voiceMailBadge;
    private View badgeIndicator;
    private ProgressBar rightProgressBar;
    private TextView titleView;
    private View leftView;
    private View rightView;
    private View headerView;

    private ShapeDrawable badgeDrawable;

    private View rootView;

    public CallLogActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public CallLogActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors end here, so every child field is set once construction returns. The
     * public methods rely on that and do no null checks.
     */
    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.calllog_action_bar, this);
        leftTextButton = (Button) rootView.findViewById(R.id.btn_left_text);
        rightTextButton = (Button) rootView.findViewById(R.id.btn_right_text);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.btn_left_image);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right_image);
        voiceMailButton = (ImageButton) rootView.findViewById(R.id.btn_voice_mail);
        voiceMailBadge = (BadgeView) rootView.findViewById(R.id.tv_badge);
        badgeIndicator = rootView.findViewById(R.id.badge_indicator);
        // This must run after badgeIndicator is looked up, because setBadgeBackground assigns the
        // drawable to it. The diameter is given in dp.
        setBadgeBackground(9, SdkDelegate.getColor(R.color.mxColorDanger));
        rightProgressBar = (ProgressBar) rootView.findViewById(R.id.btn_right_progressbar);
        leftView = rootView.findViewById(R.id.view_left);
        rightView = rootView.findViewById(R.id.view_right);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        // Ellipsizing at the end, horizontal scrolling and a single line together keep a long
        // title on one line, cut off with an ellipsis instead of wrapping.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        CalligraphyUtils.applyFontToTextView(context, this.titleView, "fonts/ProximaNova-Bold.otf");
        titleView.setHorizontallyScrolling(true);
        titleView.setLines(1);

        headerView = rootView.findViewById(R.id.action_bar_header);
        headerView.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        // With a customized nav bar, the buttons and the title all take the nav foreground color.
        // Otherwise only the buttons take the branding color, and the title keeps the color from
        // the layout.
        if (BrandingManager.getInstance().isNavCustomized()) {
            leftTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            rightTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());

            leftImageButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            rightImageButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());

            titleView.setTextColor(BrandingManager.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
            rightTextButton.setTextColor(BrandingManager.getInstance().getBrandingColor());

            rightImageButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            leftImageButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        }
    }

    /**
     * Fans the one listener out to the five buttons as well as to the bar itself. Each button
     * keeps its own id, which is what CallLogFragment.onClick switches on.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        voiceMailButton.setOnClickListener(l);
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitle(int res) {
        titleView.setText(res);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * The left slot shows either its image or its text button, so showing the image hides the text
     * button.
     */
    public void showLeftImage(int resId) {
        leftImageButton.setImageResource(resId);
        leftImageButton.setVisibility(View.VISIBLE);
        leftTextButton.setVisibility(View.GONE);
        rightProgressBar.setVisibility(View.GONE);
    }

    /**
     * Also makes the whole right container visible again, which undoes hideRightView.
     */
    public void showRightImage(int resId) {
        rightImageButton.setImageResource(resId);
        rightImageButton.setVisibility(View.VISIBLE);
        rightTextButton.setVisibility(View.GONE);
        rightProgressBar.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
    }

    public void showLeftView() {
        leftView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE, so the container keeps its space in the bar.
     */
    public void hideLeftView() {
        leftView.setVisibility(View.INVISIBLE);
    }

    public void hideRightView() {
        rightView.setVisibility(View.INVISIBLE);
    }

    /**
     * The badge, the dot and the button always get the same visibility here.
     */
    public void setVoiceMailVisible(boolean visible) {
        voiceMailBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
        badgeIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        voiceMailButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts from 1 to 9 are shown as a number with the dot hidden. A count of 0 or anything above
     * 9 clears the number and shows the plain dot instead. For example, 4 shows "4", while 12
     * shows only the dot. Negative counts take the number branch.
     */
    public void setVoiceMailBadge(int voiceMailCount) {
        if (voiceMailCount > 9 || voiceMailCount == 0) {
            voiceMailBadge.setText("");
            badgeIndicator.setVisibility(View.VISIBLE);
        } else {
            voiceMailBadge.setBadgeCount(voiceMailCount);
            badgeIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * The circle is built once and cached, so only the first call's diameter and color take
     * effect, and later calls just reassign the cached drawable. The dp diameter is converted to
     * pixels and used for both intrinsic width and height, which makes the oval a circle.
     */
    private void setBadgeBackground(int diameter, int color) {
        if (badgeDrawable == null) {
            OvalShape circle = new OvalShape();
            badgeDrawable = new ShapeDrawable(circle);

            final int pixel = NavigationUtils.dpToPx(getContext(), (float) diameter);
            badgeDrawable.setIntrinsicWidth(pixel);
            badgeDrawable.setIntrinsicHeight(pixel);
            badgeDrawable.getPaint().setColor(color);
        }
        badgeIndicator.setBackgroundDrawable(badgeDrawable);
    }
}
