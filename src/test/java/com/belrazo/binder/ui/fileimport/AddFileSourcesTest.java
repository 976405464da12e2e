package com.belrazo.binder.ui.fileimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.files.FilesTabTest;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.scan.DocScanActivity;
import com.belrazo.binder.ui.vo.FileOption;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sources of a to-do's attach panel (the add-file panel that a chat shows too): the scanner,
 * the web note and web clip editors open from it, and More lets the user add the cloud storages
 * and the desktop, which then open from the panel; the chat's Files tab's panel does the same.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFileSourcesTest {
    private static final String UP_TO_DATE = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}";
    private ScriptedSdk server;
    private ActivityController<BinderActivity> chat;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk().property("B1", "F1", "base_object_type", 40)
                .property("B1", "F1", "base_object", "T1").property("B1", "F1", "flow_is_todo", true)
                .property("B1", "T1", "name", "Order the banners").property("B1", "T1", "binder_id", "B1")
                .property("B1", "", "access_type", 200));
        RuntimeEnvironment.getApplication().getSharedPreferences("apps", 0).edit().clear().commit();
    }

    @After
    public void tearDown() throws Exception {
        // a chat left open would take the events that later screens post on the app's bus
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        server.uninstall();
    }

    private FragmentActivity openToDo() throws Exception {
        BinderFlow flow = new BinderFlow();
        flow.setObjectId("B1");
        flow.setId("F1");
        Activity binder = Robolectric.buildActivity(Activity.class).create().get();
        FragmentTypes.openFlowDetail(binder, flow, false);
        FragmentActivity activity = start(shadowOf(binder).getNextStartedActivity());
        server.push("SUBSCRIBE_BOARD", UP_TO_DATE);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static FragmentActivity start(Intent intent) throws Exception {
        return (FragmentActivity) SignedIn.start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
    }

    /** Opens the to-do's attach panel, which shows its sources once the binder is up to date. */
    private RecyclerView attachPanel(FragmentActivity activity) {
        SignedIn.tap(activity.findViewById(R.id.btn_flow_attach));
        server.push("SUBSCRIBE_BOARD", UP_TO_DATE);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.add_file_recyclerView);
    }

    /** Scrolls the panel's sources, as a user does, to the one with the title and taps it. */
    private static void tap(RecyclerView sources, int title) {
        List<String> titles = new ArrayList<>();
        for (int position = 0; position < sources.getAdapter().getItemCount(); position++) {
            sources.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View source = sources.findViewHolderForAdapterPosition(position).itemView;
            titles.add(((TextView) source.findViewById(R.id.item_text)).getText().toString());
            if (titles.get(position).equals(sources.getContext().getString(title))) {
                SignedIn.tap(source);
                return;
            }
        }
        throw new AssertionError(sources.getContext().getString(title) + " not in " + titles);
    }

    @Test
    public void aScanOpensTheScannerAndIsRenamedFromItsTitle() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // as on a phone, an action that no screen answers is refused
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FragmentActivity activity = openToDo();
        tap(attachPanel(activity), R.string.Scan_Document);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityInfo answer = activity.getPackageManager().resolveActivity(scan, 0).activityInfo;
        assertEquals(DocScanActivity.class.getName(), answer.name);

        FragmentActivity scanner = start(new Intent(scan).setClassName(answer.packageName, answer.name));
        scanner.findViewById(R.id.scan_doc_shutter).performClick();
        // the page is saved on the scan's worker thread, then the pages come back
        for (int i = 0; i < 200 && scanner.findViewById(R.id.manage_doc_title_bar) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ActionBarView bar = scanner.findViewById(R.id.manage_doc_title_bar);
        bar.findViewById(R.id.tv_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Receipts");
        rename.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Receipts", bar.getTitle().toString());
        // (Send makes the pages a PDF through the platform's PdfDocument, which the host here lacks.)
    }

    @Test
    public void aWebNoteIsWrittenAndSaved() throws Exception {
        FragmentActivity activity = openToDo();
        tap(attachPanel(activity), R.string.Web_Note);
        FragmentActivity editor = start(shadowOf(activity).getNextStartedActivityForResult().intent);
        editor.findViewById(R.id.cw_btn_bold).performClick();
        editor.findViewById(R.id.btn_right_text).performClick();
        // the editor's page script hands the note back through its bridge
        Object bridge = shadowOf((WebView) editor.findViewById(R.id.cw_wv_editor)).getJavascriptInterface("HtmlEditor");
        Method saveHtml = bridge.getClass().getMethod("saveHtml", String.class);
        saveHtml.setAccessible(true);
        saveHtml.invoke(bridge, "<html><body><b>Banner sizes</b></body></html>");

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent note = shadowOf(editor).getResultIntent();
        assertEquals("Banner sizes", note.getStringExtra("file_name"));
        String saved = FileUtils.readFileToString(new File(note.getData().getPath()), "UTF-8");
        assertTrue(saved, saved.contains("<b>Banner sizes</b>"));
    }

    @Test
    public void aWebClipOffersToClipItsPageShownInTheClipFrame() throws Exception {
        FragmentActivity activity = openToDo();
        tap(attachPanel(activity), R.string.Web_Clip);
        FragmentActivity clip = start(shadowOf(activity).getNextStartedActivityForResult().intent);
        clip.findViewById(R.id.btnClip).performClick();
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(choice.getContentView().findViewById(R.id.btnSnapPage));

        // Clip Page draws the web view at its size; the web engine stood in here takes no size,
        // so the page's room is its frame's, which the selection covers
        View frame = clip.findViewById(R.id.clipFrameLayout);
        assertSame(frame, clip.findViewById(R.id.webview).getParent());
        assertTrue(frame.getWidth() > 0 && frame.getHeight() > 0);
    }

    @Test
    public void moreAddsACloudStorageAndTheDesktopToThePanel() throws Exception {
        FragmentActivity activity = openToDo();
        tap(attachPanel(activity), R.string.More);
        switchOn(activity, 150, 130);
        tap(attachPanel(activity), R.string.Desktop);
        // a tapped source closes the panel, which opens again for the next
        tap(attachPanel(activity), R.string.OneDrive);
        // OneDrive's sign-in is refused, and its screen closes
        assertTrue(start(shadowOf(activity).getNextStartedActivity()).isFinishing());

        // the chat's Files tab: + Add, More, and the storage switched on there is on its panel
        chat = FilesTabTest.openFilesTab(server);
        BinderActivity files = chat.get();
        SignedIn.tap(files.findViewById(R.id.btn_add_file));
        RecyclerView panel = files.findViewById(R.id.add_file_recyclerView);
        // the panel, started with the tab, scrolls back to its first source 600 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tap(panel, R.string.More);
        switchOn(files, 160);
        tap(panel, R.string.Box);
        // Box's sign-in is refused too
        assertTrue(start(shadowOf(files).getNextStartedActivity()).isFinishing());
    }

    /** On the Repositories screen that More opened, taps the storages' rows on, then Done. */
    private static void switchOn(Activity from, int... storages) throws Exception {
        FragmentActivity repositories = start(shadowOf(from).getNextStartedActivity());
        ListView list = repositories.findViewById(android.R.id.list);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types.add(((FileOption) list.getAdapter().getItem(i)).getType());
        }
        assertTrue(types.toString(), types.containsAll(Arrays.asList(130, 140, 150, 160, 170)));
        // a tap on a storage's row switches it on
        for (int storage : storages) {
            SignedIn.tap(SignedIn.shownRow(list, types.indexOf(storage)));
        }
        SignedIn.tap(repositories.findViewById(R.id.btn_right_text));
    }
}
