package com.belrazo.binder.ui.widget.indexFastScrollView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The index bar beside a list of people: the keys of the list's sections (A to Z and #) one under
 * the other; touching or sliding over a key scrolls the list to the first item under it.
 */
public class IndexFastScrollSectionView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private SectionIndexer indexer;
    private int selected = -1;

    public IndexFastScrollSectionView(Context context) {
        this(context, null);
    }

    public IndexFastScrollSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float size = 11 * getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(size);
        textPaint.setColor(0xFF1F6FD0);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.set(textPaint);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setFakeBoldText(true);
    }

    public void setListview(ListView listView) {
        this.listView = listView;
    }

    /**
     * The list's adapter, which tells its sections and where they start.
     */
    public void setAdapter(SectionIndexer indexer) {
        this.indexer = indexer;
        invalidate();
    }

    private Object[] sections() {
        Object[] sections = indexer != null ? indexer.getSections() : null;
        return sections != null ? sections : new Object[0];
    }

    /**
     * The section under the height, 0 at the top; -1 when there are none.
     */
    int sectionAt(float y) {
        Object[] sections = sections();
        if (sections.length == 0 || getHeight() <= 0) {
            return -1;
        }
        int index = (int) (y * sections.length / getHeight());
        return Math.max(0, Math.min(sections.length - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        float step = (float) getHeight() / sections.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < sections.length; i++) {
            Paint paint = i == selected ? selectedPaint : textPaint;
            float y = step * i + step / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int section = sectionAt(event.getY());
                if (section >= 0 && section != selected) {
                    selected = section;
                    scrollTo(section);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(int section) {
        if (listView == null || indexer == null) {
            return;
        }
        int position = indexer.getPositionForSection(section) + listView.getHeaderViewsCount();
        listView.setSelection(position);
    }
}
