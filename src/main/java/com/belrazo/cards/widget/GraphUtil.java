package com.belrazo.cards.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.belrazo.cards.CardsViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a graph component: its values as a line across the view, lowest value at the bottom.
 */
public class GraphUtil {

    public View createGraphView(Context context, ComponentEntity entity) {
        List<Double> values = entity.getValues() == null ? new ArrayList<Double>() : entity.getValues();
        int color = CardsViewFactory.getLayoutMode() != 0 ? CardsViewFactory.getLayoutMode()
                : context.getResources().getColor(R.color.card_text_color_2);
        return new GraphView(context, values, color);
    }

    private static class GraphView extends View {

        private final List<Double> values;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        GraphView(Context context, List<Double> values, int color) {
            super(context);
            this.values = values;
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (values.size() < 2) {
                return;
            }
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (Double value : values) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
            float inset = paint.getStrokeWidth();
            float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * inset;
            float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * inset;
            // Equal values draw a flat line through the middle.
            double range = max > min ? max - min : 1;
            double base = max > min ? min : min - 0.5;
            path.reset();
            for (int i = 0; i < values.size(); i++) {
                float x = getPaddingLeft() + inset + width * i / (values.size() - 1);
                float y = getPaddingTop() + inset + height * (float) (1 - (values.get(i) - base) / range);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
