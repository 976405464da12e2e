package com.belrazo.core.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.impl.SdkApiImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SortedSubscriptionListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** What the core sends when the subscription list changes. */
    private static void coreAnswers(SortedSubscriptionList list, String items) throws Exception {
        MxBinderSdkCoreWrapper core = (MxBinderSdkCoreWrapper) field(BinderSdk.getSdk(), SdkApiImpl.class, "core");
        String requestId = (String) field(list, SortedSubscriptionList.class, "requestId");
        core.onResponse("{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"subscriptions\":" + items + "}}", requestId);
    }

    private static String ids(List<SubscriptionItem> items) {
        List<String> ids = new ArrayList<>();
        for (SubscriptionItem item : items) {
            ids.add(item.getId());
        }
        return ids.toString();
    }

    @Test
    public void listFollowsTheCoreAndSubscribingMakesAFavorite() throws Exception {
        SdkConfig config = new SdkConfig();
        config.cachePath = folder.getRoot().getAbsolutePath();
        BinderSdk.getSdk().initialize(config);
        // a list of its own: the repository's follows the SDK that the first screen showing it had
        SortedSubscriptionList list = new SortedSubscriptionList();
        final int[] changes = {0};
        list.toRequestCallback(new SortedSubscriptionList.ChangeListener() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        coreAnswers(list, "[{\"id\":\"a\",\"updated_time\":1},"
                + "{\"id\":\"b\",\"updated_time\":2,\"is_favorite\":true,\"unread_count\":3}]");
        assertEquals("[b, a]", ids(list.getItems()));
        assertEquals("[b]", ids(list.getFavorites()));
        assertTrue(list.hasUnread());

        final boolean[] done = {false};
        list.subscribe(list.getItems().get(1), new SubscriptionManager.SubscriptionCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        assertTrue(done[0]);
        assertEquals("[b, a]", ids(list.getFavorites()));

        coreAnswers(list, "[{\"id\":\"b\",\"is_deleted\":true}]");
        assertEquals("[a]", ids(list.getItems()));
        assertFalse(list.hasUnread());
        assertEquals(3, changes[0]);
    }
}
