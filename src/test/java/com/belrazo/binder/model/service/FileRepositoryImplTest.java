package com.belrazo.binder.model.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileRepositoryImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();
    private BinderFileFolderInteractor files;

    @Before
    public void setUp() {
        SdkSession.start(folder.getRoot());
        Binder binder = new Binder();
        binder.setObjectId("b1");
        files = new FileRepositoryImpl();
        files.initialize(binder, SdkSession.recorder(BinderFileFolderInteractor.FileListener.class, calls), null);
    }

    @Test
    public void folderSubscriptionGivesTheListThenTheChangesToTheListener() throws Exception {
        Set<String> before = SdkSession.subscriptions();
        files.subscribeFolders(null, SdkSession.recorder(ApiCallbacks.Callback.class, calls));
        String id = SdkSession.newSubscription(before);
        SdkSession.answer(id, "{\"code\": \"RESPONSE_SUCCESS\", \"data\": {\"folders\": ["
                + "{\"id\": \"f1\", \"operation\": \"ADD\"}, {\"id\": \"f2\", \"operation\": \"DELETE\"}]}}");
        assertEquals("[onCompleted([]), onFoldersAdded([f1]), onFoldersDeleted([f2])]", calls.toString());
    }

    @Test
    public void publicUrlOfAFileReachesTheUrlCallback() {
        BinderFile file = new BinderFile();
        file.setId("d1");
        file.setObjectId("b1");
        files.requestPublicUrl(file, SdkSession.recorder(UrlCallback.class, calls));
        assertEquals("[onUrlReady(null, null, null)]", calls.toString());
    }
}
