package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.vo.FileItemVo;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.vo.TaskItemVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens open files, flows, meets and calls through FragmentTypes; each opening starts the
 * host activity of its type with what the opened screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentTypesTest {

    /** Stands for the app's stack activity. */
    public static class StackActivity extends Activity {
    }

    /** Stands for the meet activity. */
    public static class MeetActivity extends Activity {
    }

    private Application app;

    enum Field { NAME, DATE, TYPE }

    enum Order { ASC, DESC }

    /** A flow whose base object is known without the SDK. */
    static class TestFlow extends BinderFlow {
        private final int type;
        private final Entity base;

        TestFlow(int type, Entity base) {
            this.type = type;
            this.base = base;
            setObjectId("B1");
            setId("F1");
        }

        @Override
        public int getBaseObjectType() {
            return type;
        }

        @Override
        public Entity getBaseObject() {
            return base;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.application;
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, StackActivity.class);
        FragmentTypes.registerActivityClass(FragmentTypes.LIVE_MEET, MeetActivity.class);
    }

    /** The app's own activities host the types again for the tests that come after. */
    @After
    public void tearDown() throws Exception {
        java.lang.reflect.Field classes = FragmentTypes.class.getDeclaredField("activityClasses");
        classes.setAccessible(true);
        ((SparseArray<?>) classes.get(null)).clear();
    }

    private Intent next() {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("an activity is started", intent);
        return intent;
    }

    private static Binder binder() {
        Binder binder = new Binder();
        binder.setObjectId("B1");
        return binder;
    }

    /** The arguments as the started screen gets them, after a trip through a parcel. */
    private static Bundle args(Intent intent) {
        Bundle args = intent.getBundleExtra("primary_fragment_args");
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(FragmentTypesTest.class.getClassLoader());
        parcel.recycle();
        return read;
    }

    @Test
    public void aFileOpensOnThePageScreenInItsFoldersOrder() {
        BinderFile file = new BinderFile();
        file.setObjectId("B1");
        file.setId("D7");
        FragmentTypes.openFile(app, binder(), file, Field.TYPE, Order.DESC);

        Intent intent = next();
        assertEquals(StackActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(FragmentTypes.PAGE_SCREEN, intent.getStringExtra("primary_fragment_clazz"));
        Bundle args = args(intent);
        assertEquals("B1", args.getString("binderId"));
        assertEquals(2, args.getInt("sortType"));
        assertEquals(1, args.getInt("sortOrdering"));
        SignatureVo vo = Parcels.unwrap(args.getParcelable("entity"));
        assertEquals("D7", vo.toEntity().getId());
    }

    @Test
    public void aPageOfAToDoOpensWithTheToDo() {
        BinderPage page = new BinderPage();
        page.setObjectId("B1");
        page.setId("P3");
        BinderTodo todo = new BinderTodo();
        todo.setObjectId("B1");
        todo.setId("T9");
        FragmentTypes.openTodoAttachment(app, binder(), todo, page);

        Bundle args = args(next());
        TaskItemVo entity = Parcels.unwrap(args.getParcelable("entity"));
        assertEquals("P3", entity.toEntity().getId());
        MemberItemVo todoVo = Parcels.unwrap(args.getParcelable("todo"));
        assertEquals("T9", todoVo.toEntity().getId());
        assertNull(args.getParcelable("flow"));
    }

    @Test
    public void nothingOpensWithoutABinder() {
        FragmentTypes.openEntity(app, null, new BinderPage());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFlowOpensTheDetailsScreenOfWhatItIsAbout() {
        BinderTodo todo = new BinderTodo();
        todo.setObjectId("B1");
        todo.setId("T1");
        FragmentTypes.showFlow(app, new TestFlow(40, todo), null, true, false, true);
        Intent intent = next();
        assertEquals(FragmentTypes.TODO_FLOW_SCREEN, intent.getStringExtra("primary_fragment_clazz"));
        Bundle args = args(intent);
        FileItemVo flow = Parcels.unwrap(args.getParcelable("BinderFlowVO"));
        assertEquals("F1", flow.toEntity().getId());
        MemberItemVo todoVo = Parcels.unwrap(args.getParcelable("BinderTodoVO"));
        assertEquals("T1", todoVo.toEntity().getId());
        assertTrue(args.getBoolean("arg_flow_detail_show_keyboard"));
        assertTrue(args.getBoolean("arg_flow_detail_show_binder_name"));
        assertFalse(args.getBoolean("arg_flow_show_is_half"));

        FragmentTypes.openFlowDetail(app, new TestFlow(10, null), false);
        assertEquals(FragmentTypes.TEXT_MESSAGE_SCREEN, next().getStringExtra("primary_fragment_clazz"));
        FragmentTypes.openFlow(app, new TestFlow(80, null), false, false, false);
        assertEquals(FragmentTypes.TRANSACTION_FLOW_SCREEN, next().getStringExtra("primary_fragment_clazz"));
        FragmentTypes.openFlow(app, new TestFlow(70, null), false, false, false);
        assertEquals(FragmentTypes.FILE_FLOW_SCREEN, next().getStringExtra("primary_fragment_clazz"));
    }

    @Test
    public void meetsAndCallsOpenTheMeetActivityWithTheirCallType() {
        Bundle peer = new Bundle();
        peer.putString("call_peer_number", "+15550100");

        FragmentTypes.startMeet(app, null);
        Intent meet = next();
        assertEquals(MeetActivity.class.getName(), meet.getComponent().getClassName());
        assertEquals(2, meet.getIntExtra("call_type", -1));

        FragmentTypes.openCall(app, null, peer);
        Intent dialled = next();
        assertEquals(1, dialled.getIntExtra("call_type", -1));
        assertEquals("+15550100", dialled.getStringExtra("call_peer_number"));

        Bundle call = new Bundle();
        call.putString("k", "v");
        FragmentTypes.openCall(app, call, peer);
        Intent phone = next();
        assertEquals(1, phone.getIntExtra("call_type", -1));
        Parcelable item = phone.getParcelableExtra("call_item");
        assertEquals("v", ((Bundle) item).getString("k"));
    }

    @Test
    public void finishAllClosesTheOpenStackActivities() {
        // the manager that an earlier test's application started follows this application too
        app.registerActivityLifecycleCallbacks(SettingsManager.init(app));
        ActivityController<StackActivity> stack = Robolectric.buildActivity(StackActivity.class).create();
        ActivityController<MeetActivity> meet = Robolectric.buildActivity(MeetActivity.class).create();

        FragmentTypes.finishAll();

        assertTrue(stack.get().isFinishing());
        assertFalse(meet.get().isFinishing());
    }
}
