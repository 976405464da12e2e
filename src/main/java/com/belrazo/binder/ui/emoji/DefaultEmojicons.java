package com.belrazo.binder.ui.emoji;

/**
 * The emoji that a page shows when it is made without any: the most used faces and signs.
 */
class DefaultEmojicons {
    static final Emojicon[] DATA = {
            Emojicon.fromCodePoint(0x1F600), Emojicon.fromCodePoint(0x1F602), Emojicon.fromCodePoint(0x1F60A),
            Emojicon.fromCodePoint(0x1F60D), Emojicon.fromCodePoint(0x1F618), Emojicon.fromCodePoint(0x1F609),
            Emojicon.fromCodePoint(0x1F60E), Emojicon.fromCodePoint(0x1F622), Emojicon.fromCodePoint(0x1F62D),
            Emojicon.fromCodePoint(0x1F621), Emojicon.fromCodePoint(0x1F44D), Emojicon.fromCodePoint(0x1F44E),
            Emojicon.fromCodePoint(0x1F44F), Emojicon.fromCodePoint(0x1F64F), Emojicon.fromCodePoint(0x1F4AA),
            Emojicon.fromCodePoint(0x2764), Emojicon.fromCodePoint(0x1F389), Emojicon.fromCodePoint(0x1F525),
            Emojicon.fromCodePoint(0x2705), Emojicon.fromCodePoint(0x274C)
    };

    private DefaultEmojicons() {
    }
}
