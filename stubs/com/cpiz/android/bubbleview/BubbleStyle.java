package com.cpiz.android.bubbleview;

/**
 * Stand-in for BubbleView's BubbleStyle, which no registry serves: what a bubble-shaped view group
 * that a {@link BubblePopupWindow} shows its content in is.
 */
public interface BubbleStyle {
}
