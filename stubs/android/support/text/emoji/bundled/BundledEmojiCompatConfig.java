package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

/**
 * Stand-in for the support library's BundledEmojiCompatConfig: the configuration that uses the
 * emoji font bundled with the app, which the stand-in EmojiCompat has no need of.
 */
public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
    }
}
