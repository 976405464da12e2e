package com.belrazo.binder.ui.folderselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.impl.SdkApiImpl;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FolderSelectPresenterImplTest {
    @Rule
    public TemporaryFolder cache = new TemporaryFolder();

    private final List<String> shown = new ArrayList<>();
    private final List<BusEvent> posted = new ArrayList<>();
    private FolderSelectPresenterImpl presenter;

    private final FolderSelectView view = new FolderSelectView() {
        @Override
        public void showFolder(BinderFolder current) {
            shown.add("folder " + (current == null ? "top" : current.getId()));
        }

        @Override
        public void showFolderContent(List<BinderFolder> folders, List<BinderFile> files) {
            shown.add("content");
        }

        @Override
        public void showSelectedFolder(BinderFolder f) {
        }

        @Override
        public void showFolderChanged(BinderFolder from, BinderFolder to) {
        }

        @Override
        public void showFolders(List<BinderFolder> folders) {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String errorMessage) {
        }
    };

    @Subscribe
    public void onEvent(BusEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        SdkConfig config = new SdkConfig();
        config.appName = "test";
        config.cachePath = cache.getRoot().getAbsolutePath();
        BinderSdk.getSdk().initialize(config);
        BusProvider.getBus().register(this);
        Binder binder = new Binder();
        binder.setObjectId("b1");
        presenter = new FolderSelectPresenterImpl();
        presenter.attachData(binder);
    }

    @After
    public void tearDown() {
        presenter.release();
        BusProvider.getBus().unregister(this);
    }

    private static Object sdkField(String name) throws Exception {
        Field field = SdkApiImpl.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(BinderSdk.getSdk());
    }

    /**
     * Attaches the view, and the server answers the binder's subscription that it opens: ready.
     */
    private void attachViewToLoadedBinder() throws Exception {
        Set<String> before = new HashSet<>((Set<String>) sdkField("subscriptions"));
        presenter.attachView(view);
        Set<String> opened = new HashSet<>((Set<String>) sdkField("subscriptions"));
        opened.removeAll(before);
        for (String requestId : opened) {
            ((MxBinderSdkCoreWrapper) sdkField("core")).onResponse(
                    "{\"code\": \"RESPONSE_SUCCESS\", \"data\": {\"state\": \"BOARD_STATE_READY\"}}", requestId);
        }
    }

    @Test
    public void theFolderPickedInTheBinderGoesOutWithTheAction() throws Exception {
        // The binder loads, and the picker shows its top level.
        attachViewToLoadedBinder();
        assertEquals("folder top", shown.get(0));

        BinderFolder reports = new BinderFolder();
        reports.setObjectId("b1");
        reports.setId("f7");
        presenter.selectFolder(reports);
        assertEquals("folder f7", shown.get(shown.size() - 2));
        assertEquals("content", shown.get(shown.size() - 1));

        Bundle args = new Bundle();
        args.putInt("action_id", 121);
        presenter.performAction(new UserBoard(), args);

        assertEquals(1, posted.size());
        assertEquals(121, posted.get(0).getType());
        PageItemVo chosen = Parcels.unwrap(posted.get(0).getExtras().getParcelable("BinderFolderVO"));
        assertEquals("f7", chosen.toEntity().getId());
        assertEquals("b1", chosen.toEntity().getObjectId());
    }

    @Test
    public void atTheTopLevelTheActionCarriesNoFolder() throws Exception {
        attachViewToLoadedBinder();
        Bundle args = new Bundle();
        args.putInt("action_id", 121);
        presenter.performAction(new UserBoard(), args);
        assertNull(posted.get(0).getExtras().getParcelable("BinderFolderVO"));
    }
}
