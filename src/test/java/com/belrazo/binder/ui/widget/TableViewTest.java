package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.adapter.TableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.SectionHeader;
import com.belrazo.binder.ui.widget.uitableview.model.TableItem;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * A settings table shows its sections' headers and rows from its adapter, tells which row is
 * tapped, and shows a changed row again on reload.
 */
@RunWith(RobolectricTestRunner.class)
public class TableViewTest {

    static class SettingsAdapter extends TableViewAdapter<TableCellView> {
        final List<TableItem> rows;
        int binds;

        SettingsAdapter(TableItem... rows) {
            this.rows = Arrays.asList(rows);
        }

        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public int getRowCount(int section) {
            return rows.size();
        }

        @Override
        public int getItemType(IndexPath indexPath) {
            return rows.get(indexPath.getRow()).getType();
        }

        @Override
        public TableItem getItem(Context context, IndexPath indexPath) {
            return rows.get(indexPath.getRow());
        }

        @Override
        public SectionHeader createSectionHeader(Context context, IndexPath indexPath) {
            SectionHeader header = new SectionHeader();
            header.setTitle("General");
            return header;
        }

        @Override
        public TableCellView bindItemView(Context context, IndexPath indexPath, TableItem item, TableCellView view) {
            if (view == null) {
                view = new TableCellView(context, indexPath);
            }
            if (item.hasChanged()) {
                binds++;
                view.setTitle(item.getTitle());
                view.setSubtitle(item.getSubtitle());
            }
            view.setAccessory(item.getAccessory());
            view.setEnabled(item.isEnabled());
            return view;
        }
    }

    private static TableItem row(int type, String title) {
        TableItem item = new TableItem();
        item.setType(type);
        item.setTitle(title);
        item.setAccessory(AccessoryType.DISCLOSURE);
        return item;
    }

    @Test
    public void theTableShowsTheRowsAndTellsWhichIsTapped() {
        ListViewLayout table = new ListViewLayout(RuntimeEnvironment.getApplication());
        TableItem email = row(7, "Email");
        TableItem category = row(2, "Category");
        final SettingsAdapter adapter = new SettingsAdapter(email, category);
        final IndexPath[] tapped = new IndexPath[1];
        table.setOnCellClickListener(new OnCellClickListener() {
            @Override
            public void onCellClick(View cell, IndexPath indexPath) {
                tapped[0] = indexPath;
            }
        });
        table.setAdapter(adapter);

        assertEquals(3, table.getChildCount());
        assertEquals("General", ((TableHeaderView) table.getChildAt(0)).getTitleView().getText().toString());
        TableCellView second = (TableCellView) table.getChildAt(2);
        assertEquals("Category", second.getTitleView().getText().toString());
        assertEquals(View.VISIBLE, second.getChildAt(second.getChildCount() - 1).getVisibility());

        second.performClick();
        assertEquals(2, adapter.getItemType(tapped[0]));

        // A reload binds only the row that changed, in the view it had.
        category.setSubtitle("Projects");
        table.reloadData();
        assertEquals(3, adapter.binds);
        assertSame(second, table.getChildAt(2));
        assertEquals("Projects", second.getSubtitleView().getText().toString());

        // A disabled row tells nothing when tapped.
        tapped[0] = null;
        email.setEnabled(false);
        table.reloadData();
        table.getChildAt(1).performClick();
        assertNull(tapped[0]);
    }
}
