package com.belrazo.binder.ui.emoji;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The emoji picker puts the picked emoji where the cursor is.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiPickerTest {

    @Test
    public void aPickedEmojiReplacesTheSelectionOfTheMessage() {
        Emojicon smile = Emojicon.getEmojicons(Emojicon.PEOPLE)[0];
        EditText message = new EditText(RuntimeEnvironment.getApplication());
        message.setText("hi there");
        // Selected backwards, from "there" back to after "hi ".
        message.setSelection(8, 3);
        EmojiPickerFragment.insertEmojicon(message, smile);
        assertEquals("hi " + smile.getEmoji(), message.getText().toString());
        assertEquals(new String(Character.toChars(0x1F600)), smile.getEmoji());
    }
}
