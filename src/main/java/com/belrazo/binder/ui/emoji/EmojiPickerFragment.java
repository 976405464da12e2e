/*
 * Shows an emoji picker: each of five emoji categories is split into pages of up to 32 icons, and
 * all pages sit end to end in one pager with a tab per category. tabOffsets, the first pager index
 * of each category, is shared by three parts: tab clicks jump to it, onPageSelected maps a page
 * back to its tab, and the adapter reports section sizes and starts to the page indicator.
 * Backspace clicks go to a host activity or parent fragment that implements BackspaceListener, and
 * static helpers edit an EditText.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.ui.widget.CustomViewPager;
import com.belrazo.binder.ui.widget.EmojIconPageIndicator;
import com.belrazo.binder.ui.widget.IconProvider;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * EmojiPicker Fragment: contains several emojicon view fragments
 *
 */
public class EmojiPickerFragment extends Fragment implements
        ViewPager.OnPageChangeListener,
        EmojiClickListener {

    private CustomViewPager emojiPager;
    private EmojIconPageIndicator pageIndicator;
    private PagerAdapter pagerAdapter;
    /**
     * Index of the highlighted tab; it stays -1 until the first onPageSelected, so no earlier tab
     * is deselected.
     */
    private int selectedTab = -1;
    /**
     * Page counts per category, left at 0 when a category has no icons.
     */
    private int peopleCount = 0;
    private int natureCount = 0;
    private int objectsCount = 0;
    private int carsCount = 0;
    private int punctuationCount = 0;
    private BackspaceListener backspaceListener;
    private View[] tabViews;

    /**
     * First pager index of each category, filled in onCreateView. Example: page counts 3, 2, 4, 2,
     * 1 give offsets 0, 3, 5, 9, 11.
     */
    protected int[] tabOffsets = new int[5];

    public static EmojiPickerFragment newInstance() {
        EmojiPickerFragment fragment = new EmojiPickerFragment();
        // The arguments bundle is empty; the fragment takes no parameters.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicons, container, false);

        emojiPager = (CustomViewPager) view.findViewById(R.id.emojis_pager);

        emojiPager.addOnPageChangeListener(this);
        emojiPager.setAutoAdjust(true);
        pageIndicator = (EmojIconPageIndicator) view.findViewById(R.id.pagerIndicator);
        List<EmojiconsFragment> pages = new ArrayList<EmojiconsFragment>();
        // Pages are appended in category order 1 to 5, the order tabOffsets relies on; a null
        // result (an empty category) adds nothing and keeps its count at 0.
        List<EmojiconsFragment> peoplePages = createPages(1);
        if (peoplePages != null) {
            peopleCount = peoplePages.size();
            pages.addAll(peoplePages);
        }
        List<EmojiconsFragment> naturePages = createPages(2);
        if (naturePages != null) {
            natureCount = naturePages.size();
            pages.addAll(naturePages);
        }
        List<EmojiconsFragment> objectPages = createPages(3);
        if (objectPages != null) {
            objectsCount = objectPages.size();
            pages.addAll(objectPages);
        }
        List<EmojiconsFragment> carPages = createPages(4);
        if (carPages != null) {
            carsCount = carPages.size();
            pages.addAll(carPages);
        }
        List<EmojiconsFragment> punctuationPages = createPages(5);
        if (punctuationPages != null) {
            punctuationCount = punctuationPages.size();
            pages.addAll(punctuationPages);
        }

        pagerAdapter = new EmojiPagerAdapter(getFragmentManager(), pages);
        emojiPager.setAdapter(pagerAdapter);

        tabViews = new View[5];

        tabViews[0] = view.findViewById(R.id.emojis_tab_1_people);
        // Each offset is the previous offset plus the previous category's page count. An empty
        // category gets the same offset as the next one, so its tab jumps to the next category's
        // first page.
        tabOffsets[0] = 0;
        tabViews[1] = view.findViewById(R.id.emojis_tab_2_nature);
        tabOffsets[1] = peopleCount;
        tabViews[2] = view.findViewById(R.id.emojis_tab_3_objects);
        tabOffsets[2] = tabOffsets[1] + natureCount;
        tabViews[3] = view.findViewById(R.id.emojis_tab_4_cars);
        tabOffsets[3] = tabOffsets[2] + objectsCount;
        tabViews[4] = view.findViewById(R.id.emojis_tab_5_punctuation);
        tabOffsets[4] = tabOffsets[3] + carsCount;

        for (int i = 0; i < tabViews.length; i++) {
            // Copies the loop index into a final local so each listener keeps its own tab.
            final int tabIndex = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emojiPager.setCurrentItem(tabOffsets[tabIndex]);
                }
            });
        }

        View backspaceView = view.findViewById(R.id.emojis_tab_6_backspace);
        // The backspace button is optional in the layout; clicks are passed on only while a
        // listener is attached.
        if (backspaceView != null) {
            backspaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (backspaceListener != null) {
                        backspaceListener.onBackspaceClick(view);
                    }
                }
            });
        }

        pageIndicator.setViewPager(emojiPager);
        // Highlights the tab for page 0 right away instead of waiting for a page change.
        onPageSelected(0);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity wins over the parent fragment when both implement BackspaceListener;
        // if neither does, backspace clicks are ignored.
        if (getActivity() instanceof BackspaceListener) {
            backspaceListener = (BackspaceListener) getActivity();
        } else if (getParentFragment() instanceof BackspaceListener) {
            backspaceListener = (BackspaceListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the fragment keeps no reference to its former host.
        backspaceListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (emojiPager != null) {
            // emojiPager is null if no view was ever created.
            emojiPager.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }

    public static void insertEmojicon(EditText editText, Emojicon emojiIcon) {
        // A null text field or emoji leaves the text untouched.
        if (editText == null || emojiIcon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection start means there is no cursor, so the emoji is appended. Otherwise
        // the selected range is replaced, ordered with min and max because a selection can run
        // backwards, e.g. start 5 and end 2 replace characters 2 to 5.
        if (start < 0) {
            editText.append(emojiIcon.getEmoji());
        } else {
            editText.getText().replace(
                    Math.min(start, end), Math.max(start, end),
                    emojiIcon.getEmoji(), 0,
                    emojiIcon.getEmoji().length());
        }
    }

    /*
     * Emulates a press of the "Delete" key.
     */
    public static void deleteChar(EditText editText) {
        // Sends only a key-down event (action 0) with the delete key code, flagged as coming from
        // the soft keyboard.
        editText.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    public interface BackspaceListener {
        /**
         * Notifies that backspace has been clicked
         *
         * @param v backspace button that was clicked.
         */
        void onBackspaceClick(View v);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Defaults to the last tab, so any page at or past tabOffsets[4] maps to punctuation.
        // Example with offsets 0, 3, 5, 9, 11: page 6 falls in 5 to 8 and selects tab 2.
        int newTab = 4;
        if (position >= tabOffsets[0] && position < tabOffsets[1]) {
            newTab = 0;
        } else if (position >= tabOffsets[1] && position < tabOffsets[2]) {
            newTab = 1;
        } else if (position >= tabOffsets[2] && position < tabOffsets[3]) {
            newTab = 2;
        } else if (position >= tabOffsets[3] && position < tabOffsets[4]) {
            newTab = 3;
        }
        // Paging within one category does not redraw the tabs.
        if (selectedTab == newTab) {
            return;
        }
        switch (newTab) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // The bounds check skips deselection on the first call, when selectedTab is still
                // -1.
                if (selectedTab >= 0 && selectedTab < tabViews.length) {

                    tabViews[selectedTab].setSelected(false);
                }
                tabViews[newTab].setSelected(true);
                selectedTab = newTab;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Splits the emojicons of a category into pages of up to 32 items.
    private List<EmojiconsFragment> createPages(int category) {
        Emojicon[] emojicons = Emojicon.getEmojicons(category);
        // An empty category yields null rather than an empty list, and onCreateView checks for it.
        if (emojicons.length <= 0) {
            return null;
        }
        List<EmojiconsFragment> pages = new ArrayList<EmojiconsFragment>();

        // The array is used only for its length, which is the page count: the icon count divided
        // by 32, plus one for a partial page. Example: 70 icons give 3 pages of 32, 32 and 6.
        int[] fullLengths = new int[emojicons.length / 32];
        if (emojicons.length % 32 != 0) {
            fullLengths = new int[emojicons.length / 32 + 1];
        }
        int current = 0;
        for (int i = 0; i < fullLengths.length; i++) {
            Emojicon[] pageList;
            // The last page takes whatever remains when fewer than 32 icons are left.
            if (emojicons.length - current < 32) {
                pageList = new Emojicon[emojicons.length - current];
            } else {
                pageList = new Emojicon[32];
            }
            System.arraycopy(emojicons, current, pageList, 0, pageList.length);
            pages.add(EmojiconsFragment.newInstance(0, pageList, this));
            // current moves on by a full page each time; once it passes the icon count no icons
            // remain, which is also where the loop's own bound ends.
            current += 32;
            if (current > emojicons.length) {
                break;
            }
        }
        return pages;
    }

    private class EmojiPagerAdapter extends FragmentStatePagerAdapter implements IconProvider {

        private List<EmojiconsFragment> pages;

        public EmojiPagerAdapter(FragmentManager fm, List<EmojiconsFragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getPageIconResId(int page) {
            // Every page uses the same indicator drawable.
            return R.drawable.selector_emoji_icon_indicator;
        }

        // Number of pages in the tab that contains the given page.
        @Override
        public int getSectionPageCount(int page) {
            // With offsets 0, 3, 5, 9, 11, page 6 returns objectsCount (4); pages past the cars
            // range fall through to punctuationCount.
            if (page >= tabOffsets[0] && page < tabOffsets[1]) {
                return peopleCount;
            } else if (page >= tabOffsets[1] && page < tabOffsets[2]) {
                return natureCount;
            } else if (page >= tabOffsets[2] && page < tabOffsets[3]) {
                return objectsCount;
            } else if (page >= tabOffsets[3] && page < tabOffsets[4]) {
                return carsCount;
            }
            return punctuationCount;
        }

        // First page of the tab that contains the given page.
        @Override
        public int getSectionStartPosition(int page) {
            // Uses the same ranges as getSectionPageCount: in the example page 6 returns 5, and
            // anything past the cars range returns tabOffsets[4].
            if (page >= tabOffsets[0] && page < tabOffsets[1]) {
                return tabOffsets[0];
            } else if (page >= tabOffsets[1] && page < tabOffsets[2]) {
                return tabOffsets[1];
            } else if (page >= tabOffsets[2] && page < tabOffsets[3]) {
                return tabOffsets[2];
            } else if (page >= tabOffsets[3] && page < tabOffsets[4]) {
                return tabOffsets[3];
            }
            return tabOffsets[4];
        }

        @Override
        public int getCount() {
            // Total pages across all categories.
            return pages.size();
        }
    }
}
