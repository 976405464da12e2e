package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.UserBoard;

import java.io.File;

/**
 * A person's or a group's avatar: the picture when there is one, else the initials on a plain
 * shape. It is a circle unless set to the rounded rect shape, and can show a presence dot and a
 * highlight ring.
 */
public class MXAvatarImageView extends RoundedImageView {
    private static final String TAG = "MXAvatarImageView";

    public static final int SHAPE_ROUNDED_RECT = 0;
    public static final int SHAPE_CIRCLE = 1;

    /**
     * Pictures are decoded down to about this many pixels on their longer side.
     */
    private static final int MAX_PICTURE_SIZE = 256;

    private String initials;
    private boolean showInitials = true;
    private boolean statusVisible;
    private boolean highlighted;
    private boolean borderEnabled = true;
    private int borderWidth;
    private boolean oval;

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint initialsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shapeRect = new RectF();

    public MXAvatarImageView(Context context) {
        super(context);
        init();
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MXAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private boolean defaultImageEnabled = true;
    private UserBoard boundBinder;

    private void init() {
        borderWidth = getBorder();
        setScaleType(ScaleType.CENTER_CROP);
        setOval(true);
        setCornerRadius(getResources().getDimensionPixelSize(R.dimen.mx_avatar_corner_radius));
        shapePaint.setColor(getResources().getColor(R.color.mx_avatar_bg));
        initialsPaint.setColor(getResources().getColor(R.color.mx_avatar_initials));
        initialsPaint.setTextAlign(Paint.Align.CENTER);
        statusPaint.setColor(getResources().getColor(R.color.mx_avatar_status));
        ringPaint.setColor(getResources().getColor(R.color.mx_avatar_highlight));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dpToPx(2));
    }

    /**
     * Shows the picture at the path, a local file; without a readable picture, the initials.
     */
    public void setAvatar(String path, String initials) {
        this.initials = initials;
        setImageBitmap(decodeFile(path));
        invalidate();
    }

    /**
     * Shows the picture in the encoded bytes; without a readable picture, the initials.
     */
    public void setAvatarData(byte[] data, String initials) {
        this.initials = initials;
        Bitmap bitmap = null;
        if (data != null && data.length > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        setImageBitmap(bitmap);
        invalidate();
    }

    /**
     * Shows the picture resource, with no initials; 0 clears the picture.
     */
    public void setAvatarPictureResource(int resId) {
        initials = null;
        if (resId == 0) {
            setImageDrawable(null);
        } else {
            setImageResource(resId);
        }
    }

    /**
     * Shows the callee of a call, who has no picture: the initials of the name, else of the
     * email address.
     */
    public void setAvatarInfo(String name, String email) {
        setAvatar(null, initialsOf(TextUtils.isEmpty(name) ? email : name));
    }

    public void setShapeType(int shapeType) {
        setOval(shapeType != SHAPE_ROUNDED_RECT);
        invalidate();
    }

    /**
     * A border of the width in dp and the colour.
     */
    public void setBorder(int widthDp, int color) {
        setBorderColor(color);
        setBorderWidth(dpToPx(widthDp));
    }

    @Override
    public void setBorderWidth(int width) {
        borderWidth = width;
        super.setBorderWidth(borderEnabled ? width : 0);
    }

    public void setBorderEnabled(boolean enabled) {
        borderEnabled = enabled;
        super.setBorderWidth(enabled ? borderWidth : 0);
    }

    public void setShowInitials(boolean show) {
        showInitials = show;
        invalidate();
    }

    /**
     * Shows or hides the presence dot at the lower right.
     */
    public void setShowStatus(boolean visible) {
        statusVisible = visible;
        invalidate();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    /**
     * A disabled avatar is drawn faded and takes no clicks.
     */
    public void setEnabledState(boolean enabled) {
        setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        shapeRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (getDrawable() == null && defaultImageEnabled && shapeRect.width() > 0 && shapeRect.height() > 0) {
            drawInitials(canvas);
        }
        super.onDraw(canvas);
        if (highlighted) {
            float inset = ringPaint.getStrokeWidth() / 2;
            RectF ring = new RectF(shapeRect.left + inset, shapeRect.top + inset,
                    shapeRect.right - inset, shapeRect.bottom - inset);
            drawShape(canvas, ring, ringPaint);
        }
        if (statusVisible) {
            float radius = Math.min(shapeRect.width(), shapeRect.height()) / 8;
            canvas.drawCircle(shapeRect.right - radius, shapeRect.bottom - radius, radius, statusPaint);
        }
    }

    private void drawInitials(Canvas canvas) {
        drawShape(canvas, shapeRect, shapePaint);
        if (showInitials && !TextUtils.isEmpty(initials)) {
            initialsPaint.setTextSize(Math.min(shapeRect.width(), shapeRect.height()) * 0.4f);
            float y = shapeRect.centerY() - (initialsPaint.descent() + initialsPaint.ascent()) / 2;
            canvas.drawText(initials, shapeRect.centerX(), y, initialsPaint);
        }
    }

    private void drawShape(Canvas canvas, RectF rect, Paint paint) {
        if (isOval()) {
            canvas.drawOval(rect, paint);
        } else {
            canvas.drawRoundRect(rect, getCornerRadius(), getCornerRadius(), paint);
        }
    }

    public boolean isOval() {
        return oval;
    }

    @Override
    public void setOval(boolean oval) {
        this.oval = oval;
        super.setOval(oval);
    }

    private static Bitmap decodeFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_PICTURE_SIZE) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The first letters of the first two words, upper case.
     */
    private static String initialsOf(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (!word.isEmpty() && sb.length() < 2) {
                sb.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
            }
        }
        return sb.toString();
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Whether the shape with the initials shows while there is no picture (the default); without
     * it, the view stays empty until its picture comes.
     */
    public void setDefaultImageEnabled(boolean enabled) {
        if (defaultImageEnabled != enabled) {
            defaultImageEnabled = enabled;
            invalidate();
        }
    }

    /**
     * Shows the picture at the uri (a file, content or resource uri); null clears it.
     */
    public void setImageUri(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            setAvatar(uri.getPath(), initials);
        } else {
            setImageURI(uri);
        }
    }

    /**
     * Shows a binder's cover with the initials of its name until the cover is there: the cover is
     * downloaded when the binder has none on the device yet.
     */
    public void setBinder(final UserBoard binder) {
        boundBinder = binder;
        if (binder == null) {
            setAvatar(null, null);
            return;
        }
        final String name = initialsOf(binder.getDisplayName());
        String path = binder.getCoverPath();
        setAvatar(path, name);
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            binder.uploadCover(new Entity.PropertyCallback() {
                @Override
                public void onIntPropertyChanged(String property, int value, String appData) {
                }

                @Override
                public void onLongPropertyChanged(String property, long value, long sequence) {
                }

                @Override
                public void onStringPropertyChanged(String property, final String value) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Still showing that binder: a recycled view may show another by now.
                            if (boundBinder == binder) {
                                setAvatar(value, name);
                            }
                        }
                    });
                }
            });
        }
    }
}
