package com.belrazo.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.component.AmountCard;
import com.belrazo.cards.component.TripleButtonCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardsViewFactoryTest {

    private static final String JSON = "{\"data\":["
            + "{\"id\":\"BF1\",\"title\":\"Invoice\",\"subtitle\":\"May\",\"currency\":\"$\",\"amount\":\"120\",\"amount_color\":\"red\"},"
            + "{\"id\":\"AA1\",\"buttons\":[{\"title\":\"Pay\",\"type\":\"postback\",\"payload\":\"pay-1\"},"
            + "{\"title\":\"Later\",\"type\":\"postback\",\"payload\":\"later-1\"}]},"
            + "{\"id\":\"BA1\",\"view\":\"detail\",\"text\":\"Only in detail\"},"
            + "{\"id\":\"ZZ9\",\"title\":\"unknown kind\"}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> actions = new ArrayList<>();

    private final CardsViewFactory.CardActionListener listener = new CardsViewFactory.CardActionListener() {
        @Override
        public void onViewAction(View view, String actionType) {
            actions.add("view " + actionType);
        }

        @Override
        public void onImageAction(ImageView imageView, String actionType) {
            actions.add("image " + actionType);
        }

        @Override
        public void onButtonAction(CardsDef.ButtonType buttonType, String actionType) {
            actions.add(buttonType + " " + actionType);
        }
    };

    @Test
    public void feedViewShowsTheFeedCardsAndAViewMoreRow() {
        ViewGroup container = (ViewGroup) CardsViewFactory.createFeedView(context, JSON, true, listener);

        // The detail-only card and the unknown kind are left out; a "View more" row ends the feed.
        assertEquals(3, container.getChildCount());
        AmountCard amount = (AmountCard) container.getChildAt(0);
        assertEquals("120", ((TextView) amount.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals(context.getResources().getColor(R.color.card_color_red),
                ((TextView) amount.findViewById(R.id.tv_amount)).getCurrentTextColor());
        assertTrue(((TextView) container.getChildAt(2).findViewById(R.id.text_view)).getText().toString()
                .startsWith(context.getString(R.string.View_more)));

        TripleButtonCard buttons = (TripleButtonCard) container.getChildAt(1);
        Button later = (Button) buttons.findViewById(R.id.button_2);
        assertEquals(View.VISIBLE, later.getVisibility());
        assertEquals(View.GONE, buttons.findViewById(R.id.button_3).getVisibility());
        later.performClick();
        assertEquals("[postback later-1]", actions.toString());
    }

    @Test
    public void detailViewShowsDetailCardsWithoutViewMore() {
        ViewGroup container = (ViewGroup) CardsViewFactory.createDetailView(context, JSON, false, listener);

        assertEquals(3, container.getChildCount());
        assertEquals("Only in detail",
                ((TextView) container.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void cardsWithFewerButtonsThanTheirPlacesAreShown() {
        String json = "{\"data\":["
                + "{\"id\":\"AF1\",\"buttons\":[{\"title\":\"Pay\",\"type\":\"postback\",\"payload\":\"pay-1\"}]},"
                + "{\"id\":\"AG1\",\"buttons\":[{\"title\":\"Open\",\"type\":\"postback\",\"payload\":\"open-1\"}]},"
                + "{\"id\":\"AI1\"}]}";
        ViewGroup container = (ViewGroup) CardsViewFactory.createFeedView(context, json, true, listener);

        assertEquals(3, container.getChildCount());
        assertEquals("Pay", ((Button) container.getChildAt(0).findViewById(R.id.button_1)).getText().toString());
        assertEquals("Open", ((Button) container.getChildAt(1).findViewById(R.id.button_1)).getText().toString());
    }

    @Test
    public void aTappedQuickReplyIsSentAsItsAction() {
        String json = "{\"data\":[{\"id\":\"AQ1\",\"quick_replies\":[{\"title\":\"Yes\",\"type\":\"reply\",\"payload\":\"yes-1\"},"
                + "{\"title\":\"No\",\"type\":\"reply\",\"payload\":\"no-1\"}]}]}";
        Activity screen = Robolectric.setupActivity(Activity.class);
        screen.setContentView(CardsViewFactory.createFeedView(screen, json, true, listener));
        shadowOf(Looper.getMainLooper()).idle();

        SignedIn.tap(SignedIn.withText(screen.getWindow().getDecorView(), "No"));
        assertEquals("[reply no-1]", actions.toString());
    }
}
