/*
 * Binds an array of Emojicon items to grid cells built from the emojicon_item layout, reusing
 * recycled cells through a ViewHolder kept in each view's tag. Two shared sentinel items mark
 * special cells: EMPTY shows nothing, DELETE shows only the image view, and any other item shows
 * its emoji text with the image removed from layout.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.sdk.R;

class EmojiconAdapter extends ArrayAdapter<Emojicon> {
    /**
     * Sentinel compared with equals in getView and in the grid's click handler; cells holding it
     * render blank and ignore taps.
     */
    public static Emojicon EMPTY = new Emojicon("Emoji_empty");
    public static Emojicon DELETE = new Emojicon("Emoji_delete");

    public EmojiconAdapter(Context context, Emojicon[] data) {
        super(context, R.layout.emojicon_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
            holder = new ViewHolder();
            holder.emojiText = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_other);
            // Storing the holder lets a recycled view skip the findViewById lookups in the else
            // branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Emojicon emoji = getItem(position);
        // The text is made INVISIBLE rather than GONE so the cell keeps its size and filler and
        // delete cells line up with emoji cells.
        if (emoji.equals(EMPTY) || emoji.equals(DELETE)) {
            holder.emojiText.setVisibility(View.INVISIBLE);
            holder.imageView.setVisibility(emoji.equals(DELETE)?View.VISIBLE:View.INVISIBLE);
        } else {
            holder.emojiText.setVisibility(View.VISIBLE);
            holder.emojiText.setText(emoji.getEmoji());
            holder.imageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        EmojiconTextView emojiText;
        ImageView imageView;
    }
}
