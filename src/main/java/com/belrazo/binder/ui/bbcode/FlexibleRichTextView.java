package com.belrazo.binder.ui.bbcode;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.sdk.R;

import com.belrazo.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a formatted message: bold, italic, underlined, struck and coloured text, links, pictures
 * and the buttons of a bot's message, from the message's formatting tags. Taps on a link, a
 * picture or a button, and on the rest of the text, go to the listener.
 */
public class FlexibleRichTextView extends TextView {
    private static final String TAG = "FlexibleRichTextView";

    /**
     * Buttons drawn as boxes, as in a chat.
     */
    public static final int BUTTON_STYLE = 0;
    /**
     * Buttons drawn as bold links, as in a flow.
     */
    public static final int BUTTON_STYLE_FLOW = 1;

    private static final Pattern TAG_PATTERN = Pattern.compile("\\[(/?)([a-zA-Z]+)(?:=([^\\]]*))?\\]");

    /**
     * Told of the taps on the text and its parts; each method does nothing unless overridden.
     */
    public abstract static class OnViewClickListener {
        public void onViewClick(View view) {
        }

        public void onViewTap(View view) {
        }

        public boolean onViewLongClick(View view) {
            return false;
        }

        public void onButtonClick(View view) {
        }

        public void onLinkClick(RichTextElement element) {
        }

        public void onElementClick(RichTextElement element) {
        }

        public void onImageClick(ImageView view) {
        }

        /**
         * Asked to load a picture of the text into the view: its url is the view's tag (also under
         * R.id.tag_img_url). The picture then shows in the text in place of its url.
         */
        public void onLoadImage(ImageView view) {
        }
    }

    public abstract static class ViewClickListener extends OnViewClickListener {
    }

    public abstract static class RichTextClickListener extends OnViewClickListener {
    }

    private OnViewClickListener listener;
    private int buttonStyle = BUTTON_STYLE;
    private boolean imgClickable = true;
    private boolean elementTapped;
    private boolean highlightMentionMe;
    private boolean linkClickable = true;

    public FlexibleRichTextView(Context context) {
        super(context);
        init();
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elementTapped) {
                    elementTapped = false;
                    return;
                }
                if (listener != null) {
                    listener.onViewTap(v);
                    listener.onViewClick(v);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onViewLongClick(v);
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public void setButtonStyle(int buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public void setImgClickable(boolean clickable) {
        this.imgClickable = clickable;
    }

    /**
     * Whether the mentions of the signed-in user (by name, first name or team) stand out, in
     * white on the link colour. Applies to the texts set afterwards.
     */
    public void setNeedHighLightMentionMe(boolean highlight) {
        this.highlightMentionMe = highlight;
    }

    /**
     * Whether taps on the links, pictures and buttons of the text act on them; when not, a tap on
     * them is a tap on the view.
     */
    public void setLinkClickable(boolean clickable) {
        this.linkClickable = clickable;
        setMovementMethod(clickable ? LinkMovementMethod.getInstance() : null);
        // Without a movement method the view stops taking taps; keep them for the view's own
        // listeners.
        setClickable(true);
        setLongClickable(true);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text instanceof String ? render((String) text) : text, BufferType.SPANNABLE);
    }

    /**
     * The text with its tags turned into spans; an unknown or unclosed tag is shown as it is.
     */
    CharSequence render(String source) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        Deque<Object[]> open = new ArrayDeque<>();
        Matcher matcher = TAG_PATTERN.matcher(source);
        int last = 0;
        while (matcher.find()) {
            out.append(source, last, matcher.start());
            last = matcher.end();
            String name = matcher.group(2).toLowerCase();
            if (!isKnown(name)) {
                out.append(matcher.group());
                continue;
            }
            if (matcher.group(1).isEmpty()) {
                open.push(new Object[]{name, matcher.group(3), out.length(), matcher.group()});
                continue;
            }
            Object[] start = findOpen(open, name);
            if (start == null) {
                out.append(matcher.group());
                continue;
            }
            applySpan(out, name, (String) start[1], (Integer) start[2], out.length());
        }
        out.append(source, last, source.length());
        for (Object[] tag : open) {
            out.insert((Integer) tag[2], (String) tag[3]);
        }
        if (highlightMentionMe) {
            markMentionsOfMe(out);
        }
        return out;
    }

    /**
     * Marks each "@name" of the signed-in user: the full name, the first name and the names of
     * the user's teams.
     */
    private void markMentionsOfMe(SpannableStringBuilder out) {
        OrgUser me = MyProfileInteractorImpl.getInstance().getSettings();
        if (me == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        names.add(me.getFullName());
        names.add(me.getFirstName());
        List<UserTeam> teams = me.getTeams();
        if (teams != null) {
            for (UserTeam team : teams) {
                names.add(team.getName());
            }
        }
        int background = getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : Color.BLUE;
        String text = out.toString();
        for (String name : names) {
            if (name == null || name.trim().isEmpty()) {
                continue;
            }
            String mention = "@" + name;
            for (int at = text.indexOf(mention); at >= 0; at = text.indexOf(mention, at + mention.length())) {
                out.setSpan(new BackgroundColorSpan(background), at, at + mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                out.setSpan(new ForegroundColorSpan(Color.WHITE), at, at + mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static boolean isKnown(String name) {
        switch (name) {
            case "b": case "i": case "u": case "s": case "color": case "url": case "img": case "button":
            case "size": case "quote": case "code":
                return true;
            default:
                return false;
        }
    }

    private static Object[] findOpen(Deque<Object[]> open, String name) {
        for (Object[] tag : open) {
            if (tag[0].equals(name)) {
                open.remove(tag);
                return tag;
            }
        }
        return null;
    }

    private void applySpan(SpannableStringBuilder out, String name, String param, int start, int end) {
        if (start >= end && !"img".equals(name)) {
            return;
        }
        final String text = out.subSequence(start, end).toString();
        int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        switch (name) {
            case "b":
                out.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
                break;
            case "i":
                out.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flags);
                break;
            case "u":
                out.setSpan(new UnderlineSpan(), start, end, flags);
                break;
            case "s":
                out.setSpan(new StrikethroughSpan(), start, end, flags);
                break;
            case "code":
            case "quote":
                out.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flags);
                break;
            case "color":
                try {
                    out.setSpan(new ForegroundColorSpan(Color.parseColor(param)), start, end, flags);
                } catch (IllegalArgumentException | NullPointerException e) {
                    Log.d(TAG, "not a colour: {}", param);
                }
                break;
            case "url":
                out.setSpan(new ElementSpan(new RichTextElement(RichTextElement.TYPE_LINK, text,
                        param != null ? param : text)), start, end, flags);
                break;
            case "img":
                ElementSpan imageSpan = new ElementSpan(new RichTextElement(RichTextElement.TYPE_IMAGE, text, text));
                out.setSpan(imageSpan, start, end, flags);
                if (listener != null && start < end) {
                    listener.onLoadImage(new InlineImage(text, imageSpan));
                }
                break;
            case "button":
                out.setSpan(new ElementSpan(new RichTextElement(RichTextElement.TYPE_BUTTON, text, param)), start, end, flags);
                if (buttonStyle == BUTTON_STYLE) {
                    out.setSpan(new BackgroundColorSpan(0x221F6FD0), start, end, flags);
                } else {
                    out.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives a picture of the text: once the loader sets its drawable, the drawable replaces the
     * picture's url in the text, scaled down to the view's width.
     */
    private class InlineImage extends ImageView {
        private final ElementSpan span;

        InlineImage(String url, ElementSpan span) {
            super(FlexibleRichTextView.this.getContext());
            this.span = span;
            setTag(url);
            setTag(R.id.tag_img_url, url);
            int textMax = FlexibleRichTextView.this.getMaxWidth();
            int width = textMax > 0 && textMax < Integer.MAX_VALUE ? textMax
                    : getResources().getDisplayMetrics().widthPixels / 2;
            setLayoutParams(new ViewGroup.LayoutParams(width, width * 3 / 4));
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            CharSequence current = FlexibleRichTextView.this.getText();
            if (drawable == null || !(current instanceof Spannable)) {
                return;
            }
            Spannable text = (Spannable) current;
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start < 0 || end <= start) {
                return;
            }
            int maxWidth = getLayoutParams().width;
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : maxWidth;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getLayoutParams().height;
            if (width > maxWidth) {
                height = height * maxWidth / width;
                width = maxWidth;
            }
            drawable.setBounds(0, 0, width, height);
            for (ImageSpan old : text.getSpans(start, end, ImageSpan.class)) {
                text.removeSpan(old);
            }
            text.setSpan(new ImageSpan(drawable), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            FlexibleRichTextView.this.requestLayout();
            FlexibleRichTextView.this.invalidate();
        }
    }

    /**
     * A tappable part of the message.
     */
    private class ElementSpan extends ClickableSpan {
        private final RichTextElement element;

        ElementSpan(RichTextElement element) {
            this.element = element;
        }

        @Override
        public void onClick(View widget) {
            if (!linkClickable) {
                return;
            }
            elementTapped = true;
            switch (element.getType()) {
                case RichTextElement.TYPE_IMAGE:
                    if (imgClickable && listener != null) {
                        ImageView image = new ImageView(getContext());
                        image.setTag(element.getValue());
                        listener.onImageClick(image);
                    }
                    break;
                case RichTextElement.TYPE_BUTTON:
                    if (listener != null) {
                        // the button's type, URL, label and id ride on the view, from
                        // [button=type|url|id]label[/button]
                        String[] button = (element.getValue() == null ? "" : element.getValue()).split("\\|", -1);
                        setTag(R.id.tag_key_1, button[0]);
                        setTag(R.id.tag_key_2, button.length > 1 ? button[1] : null);
                        setTag(R.id.tag_key_3, element.getText());
                        setTag(R.id.tag_key_4, button.length > 2 ? button[2] : null);
                        listener.onButtonClick(FlexibleRichTextView.this);
                        listener.onElementClick(element);
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.onLinkClick(element);
                        listener.onElementClick(element);
                    }
                    openLink(element.getValue());
                    break;
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setUnderlineText(element.getType() == RichTextElement.TYPE_LINK);
        }
    }

    private void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app opens {}", url);
        }
    }
}
