/*
 * Builds a sign-flow action bar from the sign_action_bar layout, inflated into this LinearLayout.
 * It has left and right slots that each hold a text button or an image button, a one-line title, a
 * separate signing-title container and a bookmark icon. Colours come from BrandingManager at
 * construction: the nav foreground colour when navigation is customised, otherwise the branding
 * colour. The rightTextVisible and rightImageVisible flags record which right-hand button was last
 * chosen, so hideRightButtons and showRightButtons toggle only that one. setOnClickListener fans
 * one listener out to the bar and its six clickable children.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.sdk.R;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SignActionBarView extends LinearLayout {
    private Button leftTextButton;
    private Button rightTextButton;
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;
    private TextView signedTitleView;
    private TextView signingTitleView;
    private View contentView;
    /**
     * Set by setRightText, setBoldRightText and setRightImage. Each sets both flags at once, so at
     * most one of the two is true.
     */
    private boolean rightTextVisible;
    private boolean rightImageVisible;
    private View signTitleContainer;
    private BrandingStateImageView bookmarkView;

    public SignActionBarView(Context context) {
        super(context);

        initViews(context);
    }

    public SignActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    /**
     * Called from both constructors. Inflating with this as root attaches the layout's children to
     * this bar, so contentView is the bar itself.
     */
    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        contentView = layoutInflater.inflate(R.layout.sign_action_bar, this);
        leftTextButton = (Button) contentView.findViewById(R.id.btn_left_text);
        rightTextButton = (Button) contentView.findViewById(R.id.btn_right_text);
        leftImageButton = (ImageButton) contentView.findViewById(R.id.btn_left_image);
        rightImageButton = (ImageButton) contentView.findViewById(R.id.btn_right_image);
        signedTitleView = (TextView) contentView.findViewById(R.id.tv_signed_title);
        signingTitleView = (TextView) contentView.findViewById(R.id.tv_signing_title);
        // Together with the Calligraphy bold face and the following calls, this keeps the title on
        // one line, cut off with an ellipsis at the end.
        signedTitleView.setEllipsize(TextUtils.TruncateAt.END);
        bookmarkView = (BrandingStateImageView) contentView.findViewById(R.id.iv_flow_book_mark);
        CalligraphyUtils.applyFontToTextView(context, signedTitleView, "fonts/ProximaNova-Bold.otf");
        signedTitleView.setHorizontallyScrolling(true);
        signedTitleView.setLines(1);
        signTitleContainer = contentView.findViewById(R.id.sign_title_container);

        if (BrandingManager.getInstance().isNavCustomized()) {
            leftTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            rightTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            signedTitleView.setTextColor(BrandingManager.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
            rightTextButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
            rightImageButton.setColorFilter(BrandingManager.getInstance()
                    .getBrandingColorFilter());
            leftImageButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        }
    }

    /**
     * One listener serves every control, so it tells them apart by the clicked view. The
     * signing-title container is left out and gets its listener from setSignTitleOnClickListener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        bookmarkView.setOnClickListener(l);
        signedTitleView.setOnClickListener(l);
    }

    /**
     * Shows the one-line title. setSignTitle hides it again in favour of the signing title.
     */
    public void setTitle(CharSequence title) {
        signedTitleView.setText(title);
        signedTitleView.setVisibility(View.VISIBLE);
    }

    public void setTitle(int resId) {
        signedTitleView.setText(resId);
        signedTitleView.setVisibility(View.VISIBLE);
    }

    public void setTitleTextColor(int color) {
        signedTitleView.setTextColor(color);
    }

    public void setLeftText(int resId) {
        setLeftTextWithTag(resId, null);
    }

    /**
     * Switching the left slot to text hides the left image button and clears any compound
     * drawables, so only the text shows.
     */
    private void setLeftTextWithTag(int resId, Object tag) {
        Typeface tf = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        leftTextButton.setTypeface(tf, Typeface.NORMAL);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(resId);
        leftTextButton.setTag(tag);
        leftTextButton.setVisibility(View.VISIBLE);
        leftImageButton.setVisibility(View.GONE);
    }

    /**
     * Image and text share the right slot: choosing one hides the other and updates the flags that
     * showRightButtons and hideRightButtons read.
     */
    public void setRightImage(int resId) {
        rightTextVisible = false;
        rightImageVisible = true;
        rightImageButton.setImageResource(resId);
        rightImageButton.setVisibility(View.VISIBLE);
        rightTextButton.setVisibility(View.GONE);
    }

    public void setRightText(int resId) {
        rightTextVisible = true;
        rightImageVisible = false;
        setRightTextWithTag(resId, null);
        rightTextButton.setVisibility(View.VISIBLE);
        rightImageButton.setVisibility(View.GONE);
    }

    public void setBoldRightText(int resId) {
        rightTextVisible = true;
        rightImageVisible = false;
        setBoldRightTextWithTag(resId, null);
        rightTextButton.setVisibility(View.VISIBLE);
        rightImageButton.setVisibility(View.GONE);
    }

    /**
     * Sets the regular face and then the text. Visibility is left to the public callers.
     */
    private void setRightTextWithTag(int resId, Object tag) {
        rightTextVisible = true;
        rightImageVisible = false;

        Typeface tf = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        rightTextButton.setTypeface(tf, Typeface.NORMAL);
        setRightTextOnly(resId, tag);
    }

    /**
     * Same as the regular variant, but with the bold font and Typeface.BOLD.
     */
    private void setBoldRightTextWithTag(int resId, Object tag) {
        rightTextVisible = true;
        rightImageVisible = false;

        Typeface tf = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Bold.otf");
        rightTextButton.setTypeface(tf, Typeface.BOLD);
        setRightTextOnly(resId, tag);
    }

    /**
     * setTitle does not hide this container again, so a later setTitle shows both titles unless
     * setSignTitleVisible(false) is also called.
     */
    public void setSignTitle(String title) {
        signedTitleView.setVisibility(GONE);
        signTitleContainer.setVisibility(VISIBLE);
        signingTitleView.setText(title);
    }

    public void setSignTitleOnClickListener(OnClickListener listener) {
        if (signTitleContainer != null) {
            signTitleContainer.setOnClickListener(listener);
        }
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        if (signedTitleView != null) {
            signedTitleView.setOnClickListener(listener);
        }
    }

    public void setSignTitleVisible(boolean visible) {
        signTitleContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A disabled right text button turns mxGrey20. Enabling it restores the colour initViews
     * chose: nav foreground when customised, otherwise branding.
     */
    public void setRightTextEnabled(boolean enabled) {
        rightTextButton.setEnabled(enabled);
        if (!enabled) {
            rightTextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mxGrey20));
        } else {
            if (BrandingManager.getInstance().isNavCustomized()) {
                rightTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            } else {
                rightTextButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
            }
        }
    }

    /**
     * Re-shows only the button the last right-hand setter chose. If no setter has been called yet,
     * neither flag is set and nothing changes.
     */
    public void showRightButtons() {
        if (rightTextVisible) {
            rightTextButton.setVisibility(View.VISIBLE);
        }
        if (rightImageVisible) {
            rightImageButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideRightButtons() {
        if (rightTextVisible) {
            rightTextButton.setVisibility(View.GONE);
        }
        if (rightImageVisible) {
            rightImageButton.setVisibility(View.GONE);
        }
    }

    public void setBookmarkVisible(boolean visible) {
        if (bookmarkView != null) {
            bookmarkView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setBookmarkActivated(boolean activated) {
        if (bookmarkView != null) {
            bookmarkView.setActivated(activated);
        }
    }

    /**
     * Changes only text and tag; typeface and visibility stay with the callers.
     */
    private void setRightTextOnly(int resId, Object tag) {
        rightTextButton.setText(resId);
        rightTextButton.setTag(tag);
    }
}
