package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;
import com.belrazo.binder.ui.widget.indexFastScrollView.util.SectionKeyMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Touching a key of the index bar beside a list of people scrolls the list to that key's people.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexBarTest {

    static class People extends ArrayAdapter<String> implements SectionIndexer {
        static final String[] KEYS = {"A", "B", "C", "#"};

        People() {
            super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                    new String[]{"Ada", "Alan", "Bob", "Carl", "Cleo", "Dan", "3M"});
        }

        @Override
        public Object[] getSections() {
            return KEYS;
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                if (SectionKeyMatcher.matches(getItem(i).substring(0, 1), KEYS[section])) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }

    /** Records where the bar scrolls it. */
    static class PeopleList extends ListView {
        int selection = -1;

        PeopleList() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void setSelection(int position) {
            selection = position;
            super.setSelection(position);
        }
    }

    @Test
    public void touchingAKeyScrollsToItsPeople() {
        PeopleList list = new PeopleList();
        People people = new People();
        list.setAdapter(people);
        IndexFastScrollSectionView bar = new IndexFastScrollSectionView(RuntimeEnvironment.getApplication());
        bar.setListview(list);
        bar.setAdapter(people);
        bar.layout(0, 0, 20, 400);

        // Four keys of 100 pixels each: 250 is in the third, "C".
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 250, 0));
        assertEquals(3, list.selection);

        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 390, 0));
        assertEquals(6, list.selection);
    }
}
