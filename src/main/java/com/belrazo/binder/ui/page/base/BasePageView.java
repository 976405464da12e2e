package com.belrazo.binder.ui.page.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageView;

/**
 * A page view that builds its own content and follows the host's lifecycle from onCreate, as a
 * map does.
 */
public abstract class BasePageView extends PageView {
    /**
     * The page shown; the subclass takes it from the view's tag.
     */
    protected BinderPage page;
    /**
     * Fed by the subclass with the touches it sees; a tap on the page dismisses the page's popup.
     */
    protected GestureDetector gestureDetector;

    public BasePageView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (pageControl != null) {
                    pageControl.dismissPopup();
                }
                return true;
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    /**
     * Called once the host activity exists, with its saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCreate(savedInstanceState);
    }

    /**
     * The picture of the page as it is drawn now, null before it is laid out.
     */
    public Bitmap snapshot() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
