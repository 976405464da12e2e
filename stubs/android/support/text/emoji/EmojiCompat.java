package android.support.text.emoji;

/**
 * Stand-in for the support library's EmojiCompat, which no registry serves at 28.0.0. It exists
 * to draw emojis that the system font of an Android older than O lacks; the Android that the app
 * runs on here has them all in its own font, so the configured instance has nothing to replace.
 */
public class EmojiCompat {

    private static volatile EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                }
            }
        }
        return instance;
    }

    /** The instance that {@link #init} made; throws before it. */
    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized");
        }
        return instance;
    }

    /** The text as it is; the system font draws its emojis. */
    public CharSequence process(CharSequence text) {
        return text;
    }

    public abstract static class Config {
    }
}
