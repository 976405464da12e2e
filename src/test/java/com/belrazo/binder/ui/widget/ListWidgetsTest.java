package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    @Test
    public void emptyListShowsItsEmptyViewUntilItemsCome() {
        EmptyRecyclerView list = new EmptyRecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        View empty = new View(RuntimeEnvironment.getApplication());
        final List<String> items = new ArrayList<>();
        RecyclerView.Adapter<BaseViewHolder> adapter = new RecyclerView.Adapter<BaseViewHolder>() {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(new View(parent.getContext()));
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                holder.bind(position);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        list.setAdapter(adapter);
        list.setEmptyView(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        items.add("a");
        adapter.notifyItemInserted(0);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void mentionsStartAtAnAtSignAfterSpace() {
        AutoMentionedTextView.MentionTokenizer tokenizer = new AutoMentionedTextView.MentionTokenizer();
        String text = "hi @jan";
        assertEquals(4, tokenizer.findTokenStart(text, text.length()));
        assertEquals(text.length(), tokenizer.findTokenEnd(text, 4));
        String email = "mail a@b";
        assertEquals(email.length(), tokenizer.findTokenStart(email, email.length()));
        assertEquals("Jan ", tokenizer.terminateToken("Jan").toString());
    }

    @Test
    public void badgesCapTheirCountAndHideAtZero() {
        BadgeView badge = new BadgeView(RuntimeEnvironment.getApplication());
        badge.setBadgeCount(120);
        assertEquals("99+", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.setBadgeCount(0);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
