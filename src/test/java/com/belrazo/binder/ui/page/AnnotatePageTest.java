package com.belrazo.binder.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.history.UndoRedoManager;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.page.annotation.AnnotationPageView;
import com.belrazo.binder.ui.page.image.ImagePageView;
import com.belrazo.core.R;
import com.belrazo.isdk.response.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Annotating a page: the page of a binder file opens in its page view, the pen draws a stroke over
 * it, and saving stores the stroke as a new element of the page, under the id the server gives
 * it; undo takes it off the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotatePageTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk()
                .property("b1", "p1", "page_type", 10)
                .property("b1", "p1", "width", 600L)
                .property("b1", "p1", "height", 800L)
                .answer("CREATE_PAGE_ELEMENT", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"item_id\":\"e9\"}}")
                .install();
        // an image page, as the application's page factory makes it (com.belrazo.binder.PageFactory)
        PageViewFactory.getInstance().setPageFactory(new BasePageFactory() {
            @Override
            public PageView createPage(Context context, int type) {
                return type == 10 ? new ImagePageView(context) : null;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
        PageViewFactory.getInstance().setPageFactory(null);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private List<Request> sent(String type) {
        List<Request> found = new ArrayList<>();
        for (Request request : server.sent) {
            if (type.equals(request.getType())) {
                found.add(request);
            }
        }
        return found;
    }

    @Test
    public void aPenStrokeIsSavedAsANewElementOfThePage() {
        BinderPage page = new BinderPage();
        page.setObjectId("b1");
        page.setId("p1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PageView pageView = PageViewFactory.getInstance().createPageView(activity, page.getPageType());
        assertTrue(pageView instanceof AnnotationPageView);
        pageView.setTag(page);
        activity.setContentView(pageView);
        pageView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pageView.layout(0, 0, 600, 800);

        pageView.setEditable(true);
        pageView.setAnnotationTool(ShapeDrawTool.Points);
        View canvas = pageView.findViewById(R.id.annotation_view);
        UndoRedoManager.getInstance().clear();
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 100);
        touch(canvas, MotionEvent.ACTION_MOVE, 160, 130);
        touch(canvas, MotionEvent.ACTION_MOVE, 220, 190);
        touch(canvas, MotionEvent.ACTION_UP, 240, 210);
        pageView.commitChanges();

        List<Request> created = sent("CREATE_PAGE_ELEMENT");
        assertEquals(1, created.size());
        String request = created.get(0).toString();
        assertTrue(request, request.contains("\"b1\""));
        assertTrue(request, request.contains("svg_tag"));

        // The stroke stays on the page under the id that the server gave it.
        AnnotationView annotations = (AnnotationView) pageView.findViewById(R.id.annotation_view);
        assertTrue(annotations.selectByPoint(160, 130));
        assertEquals("e9", annotations.getCurrentElementId());
        pageView.finishEditing();

        pageView.undo();
        assertFalse(annotations.selectByPoint(160, 130));
    }
}
