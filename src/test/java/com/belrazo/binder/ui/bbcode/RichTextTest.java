package com.belrazo.binder.ui.bbcode;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.ImageView;

import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class RichTextTest {

    @Test
    public void formattedMessagesShowTheirSpansAndTellTheirButtons() {
        FlexibleRichTextView view = new FlexibleRichTextView(RuntimeEnvironment.getApplication());
        final RichTextElement[] tapped = new RichTextElement[1];
        view.setOnViewClickListener(new FlexibleRichTextView.RichTextClickListener() {
            @Override
            public void onElementClick(RichTextElement element) {
                tapped[0] = element;
            }
        });
        view.setText("[b]Hi[/b] [button=approve]Approve[/button] [x]");
        Spanned shown = (Spanned) view.getText();
        assertEquals("Hi Approve [x]", shown.toString());
        assertEquals(1, shown.getSpans(0, 2, StyleSpan.class).length);
        ClickableSpan[] buttons = shown.getSpans(3, 10, ClickableSpan.class);
        assertEquals(1, buttons.length);
        buttons[0].onClick(view);
        assertEquals("approve", tapped[0].getValue());
        assertEquals(RichTextElement.TYPE_BUTTON, tapped[0].getType());
    }

    /**
     * A tag that a message opens and never closes is shown as it was written.
     */
    @Test
    public void aTagNeverClosedIsShownAsWritten() {
        FlexibleRichTextView view = new FlexibleRichTextView(RuntimeEnvironment.getApplication());
        view.setText("[b]Hi [i]there[/b]");
        assertEquals("Hi [i]there", view.getText().toString());
    }

    /**
     * A picture of a message is loaded by the screen into the view it is given, and then shows in
     * the text in place of its url.
     */
    @Test
    public void picturesAreLoadedByTheScreenAndShowInTheText() {
        FlexibleRichTextView view = new FlexibleRichTextView(RuntimeEnvironment.getApplication());
        final ImageView[] asked = new ImageView[1];
        view.setOnViewClickListener(new FlexibleRichTextView.ViewClickListener() {
            @Override
            public void onLoadImage(ImageView image) {
                asked[0] = image;
            }
        });
        view.setText("see [img]https://x.example/a.png[/img]");
        assertEquals("https://x.example/a.png", asked[0].getTag(R.id.tag_img_url));

        ColorDrawable picture = new ColorDrawable(0xFF00FF00);
        asked[0].setImageDrawable(picture);
        Spanned shown = (Spanned) view.getText();
        ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(4, shown.getSpanStart(images[0]));
        assertEquals(picture, images[0].getDrawable());
    }
}
