package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.belrazo.binder.ui.avatar.RoundedDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MXAvatarImageViewTest {

    @Test
    public void showsThePictureFileElseTheInitials() throws Exception {
        File file = File.createTempFile("avatar", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MXAvatarImageView avatar = new MXAvatarImageView(RuntimeEnvironment.getApplication());
        avatar.setAvatar(file.getPath(), "AB");
        assertNotNull(avatar.getDrawable());
        assertTrue(avatar.getDrawable() instanceof RoundedDrawable);
        assertTrue(((RoundedDrawable) avatar.getDrawable()).isOval());

        avatar.setAvatar(new File(file.getParent(), "missing.png").getPath(), "AB");
        assertNull(avatar.getDrawable());
        file.delete();
    }
}
