/*
 * Edits a text or voice tag. The user swipes through five tag icons in a ViewPager, picks a left
 * or right side, types text or records audio, and on confirm the screen returns a new
 * BubbleTagData as the activity result. onCreate copies the kind, index, side and text or audio
 * path from the incoming BubbleTagData, and onViewCreated builds one pager page per icon and
 * applies the saved side. A side change sets every BubbleItem's selected flag and notifies the
 * adapter, whose getItemPosition recreates each page whose side differs. onEditConfirm reads the
 * index from the adapter's current page and picks the icon from VOICE_ICONS or TEXT_ICONS by side.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TagEditFragment extends AbstractBubbleEditFragment implements View.OnClickListener {
    private static final String TAG12 = "d";
    /**
     * Row 0 holds the left-side icons and row 1 the right-side ones. Each row follows the order
     * voice, good, warning, question, like, and that column index is the one BubbleSelectFragment
     * and the pager pages use.
     */
    public static final int[][] VOICE_ICONS = {
            new int[] {
                    R.drawable.voice_tag_voice,
                    R.drawable.good_tag_voice,
                    R.drawable.warning_tag_voice,
                    R.drawable.question_tag_voice,
                    R.drawable.like_tag_voice
            },
            new int[] {
                    R.drawable.voice_tag_voice_right,
                    R.drawable.good_tag_voice_right,
                    R.drawable.warning_tag_voice_right,
                    R.drawable.question_tag_voice_right,
                    R.drawable.like_tag_voice_right
            }
    };

    /**
     * Laid out like VOICE_ICONS: the row is picked by side and the column by tag index 0 to 4.
     */
    public static final int[][] TEXT_ICONS = {
            new int[] {
                    R.drawable.text_tag_text,
                    R.drawable.good_tag_text,
                    R.drawable.warning_tag_text,
                    R.drawable.question_tag_text,
                    R.drawable.like_tag_text
            },
            new int[] {
                    R.drawable.text_tag_text_right,
                    R.drawable.good_tag_text_right,
                    R.drawable.warning_tag_text_right,
                    R.drawable.question_tag_text_right,
                    R.drawable.like_tag_text_right
            }
    };

    private View rootView;

    private boolean isVoiceTag = false;
    private int selectedIndex = 0;
    /**
     * The side chosen for the icon; true means row 1 of the icon tables, the right-hand icons.
     */
    private boolean isRight = false;
    private String textContent;

    private ViewPager viewPager;
    private TagPagerAdapter pagerAdapter;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private FrameLayout bubbleTypesContainer;
    private ResizeLinearLayout resizeLayout;
    private Handler handler;

    @Override
    protected int getTitleResId() {
        return isVoiceTag? R.string.Voice_Tag : R.string.Text_Tag;
    }

    @Override
    protected void showStylePanel() {
        // The style panel and the bubble-type container are shown one at a time; the container is
        // null-checked because findViewById may not have found it.
        stylePanel.setVisibility(View.VISIBLE);
        if (bubbleTypesContainer != null) {
            bubbleTypesContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showVoicePanel() {
        stylePanel.setVisibility(View.GONE);
        if (bubbleTypesContainer != null) {
            bubbleTypesContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults (text tag, index 0, left side), and
        // tagData is not assigned here.
        if (getArguments() != null) {
            tagData = (BubbleTagData) getArguments().getParcelable("BubbleTagData");
            isVoiceTag = tagData.hasAudio;
            selectedIndex = tagData.bubbleIndex;
            isRight = tagData.direction;
            // Only one of audioPath or textContent is taken, depending on whether the tag has
            // audio.
            if (isVoiceTag) {
                audioPath = tagData.audioPath;
            } else {
                textContent = tagData.bubbleText;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tag_edit, container, false);
        resizeLayout = (ResizeLinearLayout) rootView.findViewById(R.id.rll_root);
        if (resizeLayout != null) {
            resizeLayout.setOnResizeListener(this);
        }

        bubbleTypesContainer = (FrameLayout) rootView.findViewById(R.id.fl_bubble_types);

        recordPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);
        if (recordPanel != null) {
            recordPanel.setOnEventListener(this);
            recordPanel.setVisibility(isVoiceTag ? View.VISIBLE : View.GONE);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        editText = (OutlinedEditText) rootView.findViewById(R.id.edt_tag_text);
        // For voice tags the text field is hidden but editText is still set, so onResume still
        // focuses it.
        if (editText != null && isVoiceTag) editText.setVisibility(View.GONE);

        stylePanel = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        // stylePanel is used without a null check, so the layout must provide textPanel.
        stylePanel.setListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }

        // Adds one item per icon column, each with an index equal to its position; getItemPosition
        // relies on that when it looks an item up by a page's index. All items start with selected
        // false, and the tab selection below sets the real side.
        ArrayList<BubbleItem> items = new ArrayList<>();
        items.add(new BubbleItem(0, false));
        items.add(new BubbleItem(1, false));
        items.add(new BubbleItem(2, false));
        items.add(new BubbleItem(3, false));
        items.add(new BubbleItem(4, false));
        pagerAdapter = new TagPagerAdapter(getFragmentManager());
        pagerAdapter.setItems(items);
        viewPager.setAdapter(pagerAdapter);
        // Opens the pager on the page of the incoming bubbleIndex.
        viewPager.setCurrentItem(selectedIndex);

        // selectVoiceTab leaves isRight true and selectTextTab leaves it false, so the side read
        // in onCreate is applied again to the buttons and the pages.
        if (isRight) {
            selectVoiceTab();
        } else {
            selectTextTab();
        }

        if (isVoiceTag) {
            loadAudioDuration();
        } else if (textContent != null) {
            editText.setText(textContent);
        }

        applyStyle();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (editText != null) {
            editText.requestFocus();
            // Shows the keyboard 500 ms after resume so the request comes once the view is on
            // screen. This also runs for voice tags, whose text field is hidden. onPause removes
            // the request, so a screen closed before then asks for no keyboard.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Removing all pending messages cancels the delayed keyboard request posted in
            // onResume.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // btn_left sets the left side (isRight false) and btn_right sets the right side (isRight
        // true).
        if (viewId == R.id.btn_left_text) {
            onEditCancel();
        } else if (viewId == R.id.btn_right_text) {
            onEditConfirm();
        } else if (viewId == R.id.btn_left) {
            selectTextTab();
        } else if (viewId == R.id.btn_right) {
            selectVoiceTab();
        }
    }

    private void onEditCancel() {
        closeEditor();
        releaseAudio();
    }

    private void onEditConfirm() {
        // A voice tag without a recording is not confirmed: the method returns, the screen stays
        // open and no result is set.
        if (isVoiceTag && audioPath == null) {
            Log.w(TAG12, "onTextEditDone, don't have voice");
            return;
        }

        releaseAudio();

        // A new BubbleTagData is filled rather than the incoming one, so only the fields copied
        // below reach the result.
        BubbleTagData data = new BubbleTagData(false);
        // The index comes from the page the pager last reported through setPrimaryItem, so swiping
        // changes which icon is saved. For example, a text tag on the right side at page 2 gives
        // TEXT_ICONS[1][2], warning_tag_text_right.
        BubbleTypeFragment fragment = (BubbleTypeFragment) pagerAdapter.getCurrentFragment();
        int index = fragment.getIndex();

        data.direction = isRight;
        data.hasAudio = isVoiceTag;
        data.bubbleIndex = index;
        // The style values are taken from tagData as it stands when the user confirms.
        data.bold = tagData.bold;
        data.italic = tagData.italic;
        data.textSize = tagData.textSize;
        data.fontColor = tagData.fontColor;
        data.outlineColor = tagData.outlineColor;
        data.fontName = tagData.fontName;
        data.align = tagData.align;

        if (!isVoiceTag) {
            data.bubbleText = editText.getText().toString();
            data.bubbleResId = TEXT_ICONS[isRight ? 1 : 0][index];
        } else {
            data.bubbleResId = VOICE_ICONS[isRight ? 1 : 0][index];
            data.audioPath = audioPath;
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("BubbleTagData", data);
        // The result goes to this activity's caller, or further back when the activity that
        // started this one forwarded its result, as BubbleSelectFragment does.
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        closeEditor();
    }

    protected void closeEditor() {
        getActivity().finish();
    }

    private void selectTextTab() {
        // Clears leftButton's selected state, sets rightButton's, and moves every page to the left
        // side.
        leftButton.setSelected(false);
        rightButton.setSelected(true);
        setBubbleSide(true);
    }

    private void selectVoiceTab() {
        leftButton.setSelected(true);
        rightButton.setSelected(false);
        setBubbleSide(false);
    }

    private void setBubbleSide(boolean isLeft) {
        // Nothing changes, not even isRight, while the adapter has no item list.
        if (pagerAdapter.getItems() == null) return;

        isRight = !isLeft;
        for (BubbleItem item : pagerAdapter.getItems()) {
            // selected true on an item means the left side. Every item gets the same value, so all
            // five pages show the same side.
            item.selected = isLeft;
        }
        // This makes the pager call getItemPosition for each live page. Pages on the other side
        // return POSITION_NONE, so getItem rebuilds them with the new flag.
        pagerAdapter.notifyChanged();
    }

    /**
     * Pairs a page's icon index with its side flag; selected true means left.
     */
    private class BubbleItem {
        public int index;
        public boolean selected;

        public BubbleItem(int index, boolean selected) {
            this.index = index;
            this.selected = selected;
        }
    }

    /**
     * Builds each page as a BubbleTypeFragment from the BubbleItem list and remembers the page the
     * pager shows as primary.
     */
    public class TagPagerAdapter extends FragmentStatePagerAdapter {

        List<BubbleItem> items = null;
        Fragment currentFragment;

        public TagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(List<BubbleItem> items) {
            this.items = items;
        }

        public void notifyChanged() {
            notifyDataSetChanged();
        }

        public List<BubbleItem> getItems() {
            return items;
        }

        @Override
        public Fragment getItem(int position) {
            BubbleItem item = items.get(position);
            // Passes the outer fragment's isVoiceTag so that the page draws from VOICE_ICONS or
            // TEXT_ICONS.
            return newInstance(item.index, item.selected, isVoiceTag);
        }

        @Override
        public int getItemPosition(Object object) {
            if (items == null) {
                return POSITION_NONE;
            }

            // Pages whose side no longer matches their item are recreated
            BubbleTypeFragment bubbleTypeFragment = (BubbleTypeFragment) object;
            // The page's own index is used as a list position, which works because items holds
            // index i at position i.
            int index = bubbleTypeFragment.getIndex();
            BubbleItem item = items.get(index);
            if (bubbleTypeFragment.isLeft() != item.selected) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }

        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this with the page it shows; getCurrentFragment returns null until
            // this has run.
            currentFragment = (Fragment) object;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        /**
         * BubbleTypeFragment.loadArguments reads back the values stored under these keys when the
         * page's view is created.
         */
        public BubbleTypeFragment newInstance(int index, boolean isLeft, boolean isVoiceFragment) {
            Log.d(TAG12, "newInstance mIndex=" + index + " mIsLeft=" + isLeft);
            BubbleTypeFragment bubbleTypeFragment = new BubbleTypeFragment();
            Bundle args = new Bundle();
            args.putBoolean("BUBBLE_TYPE_IS_LEFT", isLeft);
            args.putInt("BUBBLE_TYPE_INDEX", index);
            args.putBoolean("FRAGMENT_TYPE", isVoiceFragment);
            bubbleTypeFragment.setArguments(args);
            return bubbleTypeFragment;
        }
    }

    /**
     * Shows one tag icon as a bare ImageView; its index, side and kind come only from its
     * arguments.
     */
    public static class BubbleTypeFragment extends Fragment {

        private boolean isLeft;
        private int index;
        private boolean isVoiceFragment;
        private ImageView imageView = null;

        public boolean isLeft() {
            return isLeft;
        }

        public int getIndex() {
            return index;
        }

        private void loadArguments() {
            Bundle args = getArguments();
            // Without arguments the fields keep false and 0, so the page shows TEXT_ICONS[0][0],
            // text_tag_text.
            if (args == null) {
                return;
            }
            this.index = args.getInt("BUBBLE_TYPE_INDEX");
            this.isLeft = args.getBoolean("BUBBLE_TYPE_IS_LEFT");
            this.isVoiceFragment = args.getBoolean("FRAGMENT_TYPE");
        }

        private void applyIcon(int index, boolean isLeft) {
            // Left maps to row 0 and right to row 1; for example, a right-side voice page at index
            // 4 shows VOICE_ICONS[1][4], like_tag_voice_right.
            int direction = isLeft ? 0 : 1;
            int resId = isVoiceFragment ? VOICE_ICONS[direction][index] : TEXT_ICONS[direction][index];
            imageView.setImageResource(resId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            imageView = new ImageView(getActivity());
            return imageView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (imageView != null) {
                // Arguments are read here rather than in onCreate, so getIndex and isLeft return 0
                // and false until the view has been created.
                loadArguments();
                applyIcon(index, isLeft);
            }
        }

    }
}
