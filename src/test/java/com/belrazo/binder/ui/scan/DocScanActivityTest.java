package com.belrazo.binder.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.view.ViewPager;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.isdk.SdkConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * Scanning a document: the scan screen opens on the camera (its list of scanned pages is empty),
 * and a picture taken becomes the first page of the scan, which the pages screen then shows.
 * (Send makes the pages a PDF through the platform's PdfDocument, which the host here lacks.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocScanActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void aTakenPictureBecomesTheFirstPage() throws Exception {
        ActivityController<DocScanActivity> scan = openScan();
        DocScanActivity activity = scan.get();
        Fragment host = host(scan);
        assertTrue(String.valueOf(shown(host)), shown(host) instanceof ScanDocFragment);

        // the page is saved on the scan's worker thread, then the pages come back
        takePicture(host);
        assertTrue(String.valueOf(shown(host)), shown(host) instanceof ManageDocFragment);

        DocScanViewModel model = ViewModelProviders.of(activity).get(DocScanViewModel.class);
        assertEquals(1, model.getPages().size());
        assertTrue(new File(model.getPages().get(0)).isFile());
        ViewPager pages = shown(host).getView().findViewById(R.id.manage_doc_page);
        assertEquals(1, pages.getAdapter().getCount());
    }

    @Test
    public void afterTheScreenTurnsThePagesScreenIsOnItsFirstPage() throws Exception {
        ActivityController<DocScanActivity> scan = openScan();
        takePicture(host(scan));
        // the screen turns: the pages screen is made again over the same pages, and the page it
        // names is the one that delete and crop act on
        scan.recreate();
        ShadowLooper.idleMainLooper();
        Fragment pages = shown(host(scan));
        assertTrue(String.valueOf(pages), pages instanceof ManageDocFragment);
        assertEquals("1 / 1", ((TextView) pages.getView().findViewById(R.id.manage_doc_info)).getText().toString());
    }

    @Test
    public void aSecondPageTakenRightAfterTheFirstIsKeptBesideIt() throws Exception {
        ActivityController<DocScanActivity> scan = openScan();
        takePicture(host(scan));
        SignedIn.tap(shown(host(scan)).getView().findViewById(R.id.manage_doc_scan));
        takePicture(host(scan));

        List<String> pages = ViewModelProviders.of(scan.get()).get(DocScanViewModel.class).getPages();
        assertEquals(2, pages.size());
        assertEquals(2, new HashSet<>(pages).size());
        assertTrue(new File(pages.get(0)).isFile());
    }

    /** The scan screen, opened on the camera. */
    private ActivityController<DocScanActivity> openScan() {
        SdkDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        SdkConfig config = new SdkConfig();
        config.appName = "test";
        config.cachePath = data.getRoot().getAbsolutePath();
        BinderSdk.getSdk().initialize(config);
        ActivityController<DocScanActivity> scan = Robolectric.buildActivity(DocScanActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return scan;
    }

    private static Fragment host(ActivityController<DocScanActivity> scan) {
        return scan.get().getSupportFragmentManager().findFragmentById(R.id.doc_scan_nav_host);
    }

    /** Presses the shutter of the scan screen shown and waits for the pages screen. */
    private static void takePicture(Fragment host) throws Exception {
        SignedIn.tap(shown(host).getView().findViewById(R.id.scan_doc_shutter));
        for (int i = 0; i < 200 && !(shown(host) instanceof ManageDocFragment); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static Fragment shown(Fragment host) {
        host.getChildFragmentManager().executePendingTransactions();
        return host.getChildFragmentManager().findFragmentById(host.getView().getId());
    }
}
