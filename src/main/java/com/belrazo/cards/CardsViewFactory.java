/*
 * Builds a vertical LinearLayout of card views from a JSON document that Gson parses into a
 * CardsEntity. The feed and detail entry points differ only in the expected view string, which
 * filters the components. Components tagged for the other view are skipped, and in the feed any
 * skipped detail component adds a single "view more" footer at the end. Each kept component's id
 * picks a card class, and the listener goes to the interactive cards. A static layout mode is held
 * process-wide through its setter and getter.
 */
package com.belrazo.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.component.AmountCard;
import com.belrazo.cards.component.AmountCard2;
import com.belrazo.cards.component.AmountLabelCard;
import com.belrazo.cards.component.AmountVariationCard;
import com.belrazo.cards.component.BrandedAmountCard;
import com.belrazo.cards.component.ButtonAndImageCard;
import com.belrazo.cards.component.ButtonWithTwoImagesCard;
import com.belrazo.cards.component.DualButtonCard;
import com.belrazo.cards.component.ImageShapeCard;
import com.belrazo.cards.component.ImageTitleCard;
import com.belrazo.cards.component.ImageTitleSubtitleCard;
import com.belrazo.cards.component.ItemListCard;
import com.belrazo.cards.component.PlainSingleButtonCard;
import com.belrazo.cards.component.QuickRepliesView;
import com.belrazo.cards.component.Ratio16x9Card;
import com.belrazo.cards.component.Ratio1x1Card;
import com.belrazo.cards.component.Ratio3x4Card;
import com.belrazo.cards.component.Ratio4x3Card;
import com.belrazo.cards.component.SimpleTitleCard;
import com.belrazo.cards.component.SingleButtonCard;
import com.belrazo.cards.component.StockTickerCard;
import com.belrazo.cards.component.TitleCard;
import com.belrazo.cards.component.TitleCard2;
import com.belrazo.cards.component.TitleLinesCard;
import com.belrazo.cards.component.TitleSubtitleCard;
import com.belrazo.cards.component.TripleButtonCard;
import com.belrazo.cards.component.TwoColumnCard;
import com.belrazo.cards.entity.CardsEntity;
import com.belrazo.cards.entity.ComponentEntity;

public class CardsViewFactory {
    private static int sLayoutMode;

    /**
     * Feed layout: detail-only components are left out, and a single view-more footer marks that
     * more exists.
     */
    public static View createFeedView(Context context, String json, boolean isScrollable, CardActionListener listener) {
        return createView(context, json, "feed", isScrollable, listener);
    }

    /**
     * Detail layout: feed-only components are dropped with no footer.
     */
    public static View createDetailView(Context context, String json, boolean isScrollable, CardActionListener listener) {
        return createView(context, json, "detail", isScrollable, listener);
    }

    private static View createView(Context context, String json, String expectView, boolean isScrollable, CardActionListener listener) {
        // Cards are appended in data-list order, so the screen order follows the JSON.
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        Gson gson = new Gson();
        // The JSON must parse to an entity with a data list; the loop does not guard against a
        // null entity or list.
        CardsEntity entity = gson.fromJson(json, CardsEntity.class);
        // Any detail component seen during a feed build sets this flag, wherever it sits in the
        // list.
        boolean needShowViewMore = false;
        for (ComponentEntity component : entity.getData()) {
            // Null entries in the data list are skipped.
            if (component == null) continue;
            String actualView = component.getView();
            // A component with an empty view tag is shown in both layouts. Example: with
            // expectView "feed" and tags feed, detail and empty, the first and third become cards
            // and the second only sets needShowViewMore.
            if (!TextUtils.isEmpty(actualView)) {
                if (TextUtils.equals(actualView, "feed") && TextUtils.equals(expectView, "detail")) {
                    continue;
                }

                if (TextUtils.equals(actualView, "detail") && TextUtils.equals(expectView, "feed")) {
                    needShowViewMore = true;
                    continue;
                }
            }

            View view = null;
            // The id must be non-null, because a switch on a null String throws
            // NullPointerException. Unknown ids produce no view and are dropped. Only the button,
            // list, quick-reply and media cards get the listener. The media cards also ignore
            // expectView and isScrollable.
            switch (component.getId()) {
                case "HA1":
                    view = new ImageShapeCard(context, component, expectView, isScrollable);
                    break;
                case "HB1":
                    view = new TitleSubtitleCard(context, component, expectView, isScrollable);
                    break;
                case "HC1":
                    view = new ImageTitleSubtitleCard(context, component, expectView, isScrollable);
                    break;
                case "HD1":
                    view = new TitleCard2(context, component, expectView, isScrollable);
                    break;
                case "HE1":
                    view = new ImageTitleCard(context, component, expectView, isScrollable);
                    break;
                case "HF1":
                    view = new SimpleTitleCard(context, component, expectView, isScrollable);
                    break;
                case "BA1":
                    view = new TitleCard(context, component, expectView, isScrollable);
                    break;
                case "BB1":
                    view = new TitleLinesCard(context, component, expectView, isScrollable);
                    break;
                case "BC1":
                    view = new TwoColumnCard(context, component, expectView, isScrollable);
                    break;
                case "BD1":
                    view = new AmountVariationCard(context, component, expectView, isScrollable);
                    break;
                case "BE1":
                    view = new AmountLabelCard(context, component, expectView, isScrollable);
                    break;
                case "BF1":
                    view = new AmountCard(context, component, expectView, isScrollable);
                    break;
                case "BG1":
                    view = new BrandedAmountCard(context, component, expectView, isScrollable);
                    break;
                case "BH1":
                    view = new AmountCard2(context, component, expectView, isScrollable);
                    break;
                case "BI1":
                    view = new StockTickerCard(context, component, expectView, isScrollable);
                    break;
                case "AA1":
                    view = new TripleButtonCard(context, component, expectView, isScrollable, listener);
                    break;
                case "AD1":
                    view = new SingleButtonCard(context, component, expectView, isScrollable, listener);
                    break;
                case "AE1":
                    view = new PlainSingleButtonCard(context, component, expectView, isScrollable, listener);
                    break;
                case "AF1":
                    view = new DualButtonCard(context, component, expectView, isScrollable, listener);
                    break;
                case "AG1":
                    view = new ButtonAndImageCard(context, component, expectView, isScrollable, listener);
                    break;
                case "AH1":
                    view = new ButtonWithTwoImagesCard(context, component, expectView, isScrollable, listener);
                    break;
                case "AI1":
                    view = new ItemListCard(context, component, expectView, isScrollable, listener);
                    break;
                case "AQ1":
                    view = new QuickRepliesView(context, component, expectView, isScrollable, listener);
                    break;
                case "MA1":
                    view = new Ratio16x9Card(context, component, listener);
                    break;
                case "MB1":
                    view = new Ratio4x3Card(context, component, listener);
                    break;
                case "MC1":
                    view = new Ratio3x4Card(context, component, listener);
                    break;
                case "MD1":
                    view = new Ratio1x1Card(context, component, listener);
                    break;
                default:
                    break;
            }

            // Ids that match no case leave view null and add nothing; each card added fills the
            // width and wraps its height.
            if (view != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                container.addView(view);
            }
        }

        // Added once, after all cards, however many detail components were skipped.
        if (needShowViewMore) {
            // Inflated with no parent, so the layout params set below are the ones applied.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_ak_1, null, false);
            TextView tv = (TextView) view.findViewById(R.id.text_view);
            // The label is the localized View_more text, four spaces and an arrow character.
            tv.setText(context.getString(R.string.View_more) + "    " + "\u2192");
            if (view != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                container.addView(view);
            }
        }

        // The container is returned even when no card was built, giving an empty layout.
        return container;
    }

    public static void setLayoutMode(int layoutMode) {
        // Static, so one value is shared by every caller in the process.
        sLayoutMode = layoutMode;
    }

    public static int getLayoutMode() {
        return sLayoutMode;
    }

    /**
     * Callbacks for view, image and button actions, each carrying an action type string.
     */
    public interface CardActionListener {
        void onViewAction(View view, String actionType);

        void onImageAction(ImageView imageView, String actionType);

        void onButtonAction(CardsDef.ButtonType buttonType, String actionType);
    }
}
