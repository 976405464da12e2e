package com.belrazo.binder.ui.location.tencent.map;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.ui.page.PageView;
import com.belrazo.binder.ui.page.PageViewFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageContainerFactoryImplTest {

    @After
    public void tearDown() {
        PageViewFactory.getInstance().setContainerFactory(null);
    }

    @Test
    public void locationPageShowsTheTencentMapAndOtherTypesGoToTheBase() {
        PageViewFactory.getInstance().setContainerFactory(new PageContainerFactoryImpl());
        PageViewFactory.getInstance().setPageFactory(null);

        PageView location = PageViewFactory.getInstance().createPageView(RuntimeEnvironment.getApplication(), 90);
        assertTrue(location instanceof LocationPageContainerImpl);
        assertTrue(location.getChildAt(0) instanceof MapView);

        // No page factory is registered, so the base knows no other type.
        assertNull(PageViewFactory.getInstance().createPageView(RuntimeEnvironment.getApplication(), 10));
    }
}
