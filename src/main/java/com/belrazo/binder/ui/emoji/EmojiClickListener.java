package com.belrazo.binder.ui.emoji;

/**
 * Marks the host of the emoji pages, the picker that a page is made for. A page reports its taps
 * to the screen that shows the picker (EmojiconsFragment.OnEmojiconClickListener), not to its
 * host.
 */
public interface EmojiClickListener {
}
