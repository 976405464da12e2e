package com.belrazo.binder.ui.conversation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.conversation.ConversationPresenterImpl;
import com.belrazo.binder.ui.conversation.ConversationView;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.impl.SdkApiImpl;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Renaming a binder from its info screen: the presenter sends the rename through the binder
 * model, and once the server has taken it, tells the other screens with bus event 136.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BinderInfoEditPresenterImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Integer> posted = new ArrayList<>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void onEvent(BusEvent event) {
            posted.add(event.getType());
        }
    };
    private BinderInfoEditPresenterImpl presenter;
    private UserBoard board;

    @Before
    public void setUp() {
        SdkConfig config = new SdkConfig();
        config.appName = "test";
        config.cachePath = folder.getRoot().getAbsolutePath();
        ((SdkApiImpl) BinderSdk.getSdk()).initialize(config);
        BusProvider.getBus().register(subscriber);

        board = new UserBoard();
        board.setId("ub1");
        presenter = new BinderInfoEditPresenterImpl();
        presenter.attachData(board);
        presenter.attachView((BinderInfoEditView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BinderInfoEditView.class}, (proxy, method, args) -> null));
    }

    @After
    public void tearDown() {
        presenter.release();
        BusProvider.getBus().unregister(subscriber);
    }

    @Test
    public void renameIsAnnouncedOnceTheServerTakesIt() {
        presenter.updateName("Roadmap");
        assertEquals("[136]", posted.toString());
    }

    @Test
    public void theOpenConversationOfTheBinderTakesTheNewName() {
        List<String> calls = new ArrayList<>();
        ConversationPresenterImpl conversation = new ConversationPresenterImpl();
        conversation.attachData(board);
        conversation.attachView((ConversationView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConversationView.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
                    return null;
                }));
        presenter.updateName("Roadmap");
        conversation.release();
        assertTrue(calls.toString(), calls.contains("setTitle[Roadmap]"));
    }
}
