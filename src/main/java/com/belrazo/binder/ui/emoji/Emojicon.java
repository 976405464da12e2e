package com.belrazo.binder.ui.emoji;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One emoji of the picker, as the text that it inserts. The picker's categories are 1 people,
 * 2 nature, 3 objects, 4 places and travel, 5 symbols; each is made of runs of code points.
 */
public class Emojicon implements Parcelable {
    public static final int PEOPLE = 1;
    public static final int NATURE = 2;
    public static final int OBJECTS = 3;
    public static final int PLACES = 4;
    public static final int SYMBOLS = 5;

    /** The runs of each category, first and last code point. */
    private static final int[][][] RANGES = {
            {},
            {{0x1F600, 0x1F64F}, {0x1F910, 0x1F92F}, {0x1F44A, 0x1F450}},
            {{0x1F400, 0x1F43F}, {0x1F330, 0x1F344}, {0x1F31E, 0x1F320}},
            {{0x1F380, 0x1F393}, {0x1F4A1, 0x1F4BF}, {0x1F4F1, 0x1F4FC}},
            {{0x1F680, 0x1F6A4}, {0x1F3E0, 0x1F3F0}},
            {{0x2764, 0x2764}, {0x1F493, 0x1F49F}, {0x2705, 0x2705}, {0x274C, 0x274C}, {0x2753, 0x2757},
                    {0x1F51F, 0x1F52F}}
    };

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    protected Emojicon(Parcel in) {
        emoji = in.readString();
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }

    /**
     * The emoji of the category, in order; an unknown category has none.
     */
    public static Emojicon[] getEmojicons(int category) {
        if (category < 1 || category >= RANGES.length) {
            return new Emojicon[0];
        }
        List<Emojicon> list = new ArrayList<>();
        for (int[] range : RANGES[category]) {
            for (int cp = range[0]; cp <= range[1]; cp++) {
                list.add(fromCodePoint(cp));
            }
        }
        return list.toArray(new Emojicon[0]);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emojicon && (emoji == null ? ((Emojicon) o).emoji == null : emoji.equals(((Emojicon) o).emoji));
    }

    @Override
    public int hashCode() {
        return emoji == null ? 0 : emoji.hashCode();
    }

    @Override
    public String toString() {
        return emoji;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(emoji);
    }

    public static final Creator<Emojicon> CREATOR = new Creator<Emojicon>() {
        @Override
        public Emojicon createFromParcel(Parcel in) {
            return new Emojicon(in);
        }

        @Override
        public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };
}
