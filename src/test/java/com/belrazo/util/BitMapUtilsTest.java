package com.belrazo.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pictures of a signing field: its type's icon at the height the field asks for, and the
 * avatar of the member who signs it, size times scale pixels across.
 */
@RunWith(RobolectricTestRunner.class)
public class BitMapUtilsTest {

    @Test
    public void theIconTakesTheAskedHeightAndTheAvatarTheScaledSize() {
        Bitmap icon = BitMapUtils.getInstance().getItemBitMap(R.drawable.field_signature_two, 20.4f);
        assertEquals(20, icon.getHeight());
        assertEquals(20, icon.getWidth());

        Bitmap avatar = BitMapUtils.getInstance().getBitmap("AB", 10f, 2.5f, false, false);
        assertEquals(25, avatar.getWidth());
        assertEquals(25, avatar.getHeight());
    }
}
