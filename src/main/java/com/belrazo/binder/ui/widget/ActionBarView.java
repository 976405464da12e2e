package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;

/**
 * The bar on top of a stacked screen: a title between a left and a right slot. Each slot shows
 * either a text button (R.id.btn_left_text, R.id.btn_right_text) or an image button
 * (R.id.btn_left_image, R.id.btn_right_image); the right slot can hold a custom view instead.
 * One click listener serves every button, which tells them apart by view id and, where a button
 * was shown with a tag, by view tag.
 */
public class ActionBarView extends RelativeLayout {
    private static final String TAG = "ActionBarView";

    private TextView titleView;
    private Button leftTextButton;
    private ImageButton leftImageButton;
    private Button rightTextButton;
    private ImageButton rightImageButton;
    private FrameLayout rightCustomizeLayout;
    /**
     * The right view shown last: the text button, the image button or the custom layout. A plain
     * showRightButton() shows this one again.
     */
    private View lastRightView;
    private View lastLeftView;

    public ActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mx_action_bar, this);
        if (getBackground() == null) {
            setBackgroundResource(R.color.mx_action_bar_bg);
        }
        titleView = (TextView) findViewById(R.id.tv_title);
        leftTextButton = (Button) findViewById(R.id.btn_left_text);
        leftImageButton = (ImageButton) findViewById(R.id.btn_left_image);
        rightTextButton = (Button) findViewById(R.id.btn_right_text);
        rightImageButton = (ImageButton) findViewById(R.id.btn_right_image);
        rightCustomizeLayout = (FrameLayout) findViewById(R.id.right_customize_layout);
        lastLeftView = leftTextButton;
        lastRightView = rightTextButton;
        reset();
    }

    /**
     * The bar is as high as an action bar, unless its layout gives it an exact height: its
     * buttons fill its height, so a bar that wrapped them would fill the screen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getResources().getDimensionPixelSize(R.dimen.mx_action_bar_height), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Lets the configuration set the bar up for the screen now on top, from a clean bar.
     */
    public void setActionBarConfiguration(ActionBarConfig config) {
        reset();
        if (config != null) {
            config.configure(this);
        }
    }

    /**
     * Hides both slots (the custom right view stays, hidden, for the screen that placed it to show
     * again), clears the title and drops the tags.
     */
    public void reset() {
        titleView.setText(null);
        leftTextButton.setTag(null);
        rightTextButton.setTag(null);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightTextButton.setEnabled(true);
        rightImageButton.setPadding(0, 0, 0, 0);
        hideLeftButton();
        hideRightButton();
    }

    /**
     * One listener for the bar, its title and all of its buttons.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        titleView.setOnClickListener(listener);
        leftTextButton.setOnClickListener(listener);
        leftImageButton.setOnClickListener(listener);
        rightTextButton.setOnClickListener(listener);
        rightImageButton.setOnClickListener(listener);
    }

    /**
     * Enables or disables every button along with the bar.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        leftTextButton.setEnabled(enabled);
        leftImageButton.setEnabled(enabled);
        rightTextButton.setEnabled(enabled);
        rightImageButton.setEnabled(enabled);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setTitle(int resId) {
        setTitle(resId == 0 ? null : getContext().getString(resId));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /**
     * Shows the left text button with the given text and no tag.
     */
    public void showLeftTextButton(int resId) {
        showLeftTextButton(resId, null);
    }

    /**
     * Shows the left text button with the given text; the tag is what a click listener reads.
     */
    public void showLeftTextButton(int resId, Object tag) {
        showLeftTextButton(resId == 0 ? null : getContext().getString(resId), tag, false);
    }

    public void showLeftTextButton(CharSequence text) {
        showLeftTextButton(text, null, false);
    }

    private void showLeftTextButton(CharSequence text, Object tag, boolean back) {
        leftTextButton.setText(text);
        leftTextButton.setTag(tag);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(back ? R.drawable.mx_action_bar_back : 0, 0, 0, 0);
        showLeft(leftTextButton);
    }

    /**
     * Shows the left text button as a back button: the back mark followed by the text, or the
     * mark alone for resId 0.
     */
    public void showLeftBackButton(int resId) {
        showLeftTextButton(resId == 0 ? null : getContext().getString(resId), null, true);
    }

    public void showLeftBackButton(CharSequence text) {
        showLeftTextButton(text, null, true);
    }

    /**
     * Shows the left image button with the given picture; 0 shows the back mark.
     */
    public void showLeftImageButton(int resId) {
        leftImageButton.setImageResource(resId == 0 ? R.drawable.mx_action_bar_back : resId);
        showLeft(leftImageButton);
    }

    /**
     * Shows the left view that was shown last.
     */
    public void showLeftButton() {
        showLeft(lastLeftView);
    }

    public void hideLeftButton() {
        leftTextButton.setVisibility(View.GONE);
        leftImageButton.setVisibility(View.GONE);
    }

    public void hideLeftIcon() {
        leftImageButton.setVisibility(View.GONE);
    }

    public void setLeftButtonVisibility(int visibility) {
        lastLeftView.setVisibility(visibility);
    }

    private void showLeft(View view) {
        leftTextButton.setVisibility(view == leftTextButton ? View.VISIBLE : View.GONE);
        leftImageButton.setVisibility(view == leftImageButton ? View.VISIBLE : View.GONE);
        lastLeftView = view;
    }

    /**
     * Shows the right text button with the given text and no tag.
     */
    public void showRightTextButton(int resId) {
        showRightTextButton(resId, null);
    }

    /**
     * Shows the right text button with the given text; the tag is what a click listener reads.
     */
    public void showRightTextButton(int resId, Object tag) {
        rightTextButton.setText(resId == 0 ? null : getContext().getString(resId));
        rightTextButton.setTag(tag);
        showRight(rightTextButton);
    }

    /**
     * Shows the right image button with the given picture.
     */
    public void showRightImageButton(int resId) {
        rightImageButton.setImageResource(resId);
        showRight(rightImageButton);
    }

    /**
     * Shows the right image button with the given picture, inset by the padding in pixels.
     */
    public void showRightImageButton(int resId, int padding) {
        setRightImageButtonPadding(padding);
        showRightImageButton(resId);
    }

    public void showRightImageButton() {
        showRight(rightImageButton);
    }

    public void setRightImageButtonPadding(int padding) {
        rightImageButton.setPadding(padding, padding, padding, padding);
    }

    /**
     * Shows the right view that was shown last.
     */
    public void showRightButton() {
        showRight(lastRightView);
    }

    public void hideRightButton() {
        rightTextButton.setVisibility(View.GONE);
        rightImageButton.setVisibility(View.GONE);
        rightCustomizeLayout.setVisibility(View.GONE);
    }

    public void hideRightIcon() {
        rightImageButton.setVisibility(View.GONE);
    }

    public void setRightButtonVisibility(int visibility) {
        lastRightView.setVisibility(visibility);
    }

    public void setRightButtonEnabled(boolean enabled) {
        rightTextButton.setEnabled(enabled);
        rightImageButton.setEnabled(enabled);
    }

    public void setRightButtonTextColor(int color) {
        rightTextButton.setTextColor(color);
    }

    /**
     * Puts a custom view into the right slot in place of its buttons.
     */
    public void setRightCustomizeLayout(View view) {
        rightCustomizeLayout.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            rightCustomizeLayout.addView(view);
            showRight(rightCustomizeLayout);
        }
    }

    public void setRightCustomizeVisible(boolean visible) {
        if (visible) {
            showRight(rightCustomizeLayout);
        } else {
            rightCustomizeLayout.setVisibility(View.GONE);
        }
    }

    public void clearRightCustomize() {
        rightCustomizeLayout.removeAllViews();
        rightCustomizeLayout.setVisibility(View.GONE);
        if (lastRightView == rightCustomizeLayout) {
            lastRightView = rightTextButton;
        }
    }

    private void showRight(View view) {
        rightTextButton.setVisibility(view == rightTextButton ? View.VISIBLE : View.GONE);
        rightImageButton.setVisibility(view == rightImageButton ? View.VISIBLE : View.GONE);
        rightCustomizeLayout.setVisibility(view == rightCustomizeLayout ? View.VISIBLE : View.GONE);
        lastRightView = view;
    }
}
