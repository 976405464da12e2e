/*
 * Fills two side-by-side columns from the entity's left and right ColumnEntity. Each column gets a
 * title and up to two lines, and the same rules apply to both sides.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ColumnEntity;
import com.belrazo.cards.entity.ComponentEntity;

public class TwoColumnCard extends TextCard {

    public TwoColumnCard(Context context, ComponentEntity item, String feedType, boolean detailed) {
        super(context, item, feedType, detailed);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bc_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bc_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvLeftTitle = (TextView) findViewById(R.id.tv_left_title);
        TextView tvLeftLine1 = (TextView) findViewById(R.id.tv_left_line_1);
        TextView tvLeftLine2 = (TextView) findViewById(R.id.tv_left_line_2);

        TextView tvRightTitle = (TextView) findViewById(R.id.tv_right_title);
        TextView tvRightLine1 = (TextView) findViewById(R.id.tv_right_line_1);
        TextView tvRightLine2 = (TextView) findViewById(R.id.tv_right_line_2);

        if (entity != null) {
            // Both columns are read with no null check, so a bound entity must carry both.
            ColumnEntity left = entity.getLeft_col();
            ColumnEntity right = entity.getRight_col();

            tvLeftTitle.setText(left.getTitle());
            String leftLine1 = left.getLine1();
            String leftLine2 = left.getLine2();

            // A line is written and made visible only when it is non-empty. For example, with
            // line1 "A" and line2 "", the column shows its title and one line, and tv_left_line_2
            // keeps the layout's visibility.
            if (!TextUtils.isEmpty(leftLine1)) {
                tvLeftLine1.setText(leftLine1);
                tvLeftLine1.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(leftLine2)) {
                tvLeftLine2.setText(leftLine2);
                tvLeftLine2.setVisibility(View.VISIBLE);
            }

            tvRightTitle.setText(right.getTitle());
            String rightLine1 = right.getLine1();
            String rightLine2 = right.getLine2();

            // The right column follows the same rule: each of its lines appears only when it is
            // non-empty.
            if (!TextUtils.isEmpty(rightLine1)) {
                tvRightLine1.setText(rightLine1);
                tvRightLine1.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(rightLine2)) {
                tvRightLine2.setText(rightLine2);
                tvRightLine2.setVisibility(View.VISIBLE);
            }
        }
    }
}
