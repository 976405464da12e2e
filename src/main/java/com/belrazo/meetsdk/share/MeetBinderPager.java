/*
 * A BinderPager that builds a MeetPagerPresenterImpl as its presenter and registers itself on the
 * shared bus from BusHolder.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.event.UiEvent;
import com.belrazo.binder.ui.event.BusHolder;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.meetsdk.filepresenting.MeetPagerPresenterImpl;

public class MeetBinderPager extends BinderPager {
    public MeetBinderPager(Context context) {
        super(context);
    }

    public MeetBinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createPresenter()
    {
        presenter = new MeetPagerPresenterImpl();
    }

    @Override
    protected void registerEventBus()
    {
        BusHolder.getBus().register(this);
    }

    @Override
    protected void unregisterEventBus()
    {
        BusHolder.getBus().unregister(this);
    }
    
    /**
     * Otto finds subscriber methods only on the registered object's own class, not on its
     * superclasses, so this annotated override is what lets UiEvent posts reach the base handler.
     */
    @Override
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(UiEvent event) {
        super.onSubscribeEvent(event);
    }
}
