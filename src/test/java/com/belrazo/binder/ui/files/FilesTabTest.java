package com.belrazo.binder.ui.files;

import static com.belrazo.binder.ui.flow.SignedIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.flow.filedetail.FileDetailFragment;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.FileItemVo;
import com.belrazo.isdk.response.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A binder's Files tab lists its files and folders, opens a tapped file on its pages and a tapped
 * folder, selects files, deletes a folder, copies a location's address, and opens again after another tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {
    private static final String UP_TO_DATE = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}";
    private static final String FILES = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"files\":["
            + "{\"id\":\"D1\",\"operation\":\"ADD\"},{\"id\":\"D2\",\"operation\":\"ADD\"}]}}";
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .property("B1", "D1", "is_server_file", true).property("B1", "D2", "is_server_file", true));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void theFilesTabListsTheFilesAndOpensAgain() throws Exception {
        BinderActivity activity = openFilesTab(server).get();
        // with no files yet, the empty title stands in the list's place
        assertTrue(activity.findViewById(R.id.tv_empty_title).isShown());
        assertFalse(activity.findViewById(R.id.recyclerView).isShown());
        server.answer(server.last("RETRIEVE_LIST", "\"folders\""), "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"folders\":[{\"id\":\"F1\",\"operation\":\"ADD\"}]}}", true);
        server.answer(server.last("RETRIEVE_LIST", "\"files\""), FILES, true);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // the folder, the Files header and the two files, as rows on the screen
        assertEquals(4, list.getAdapter().getItemCount());
        for (int position = 0; position < 4; position++) {
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        }
        assertFalse(activity.findViewById(R.id.tv_empty_title).isShown());
        // a tapped file opens on its pages
        tap(list.findViewHolderForAdapterPosition(2).itemView);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        Activity pages = SignedIn.start(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).get();
        assertTrue(pages.findViewById(R.id.pager) instanceof BinderPager);

        // a tapped folder opens
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        Request folderFiles = server.last("RETRIEVE_LIST", "\"files\"");
        assertEquals("F1", folderFiles.toJson().getString("object_id"));

        // back at the top, its files are selected on the selection toolbar, and Cancel leaves it
        tap(activity.findViewById(R.id.btn_back_to_parent));
        server.answer(server.last("RETRIEVE_LIST", "\"files\""), FILES, true);
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(R.id.btn_select));
        tap(activity.findViewById(R.id.btn_select_all));
        assertEquals("2 SELECTED", ((TextView) activity.findViewById(R.id.file_selected_num)).getText().toString());
        tap(activity.findViewById(R.id.btn_cancel));
        server.answer(server.last("RETRIEVE_LIST", "\"files\""), FILES, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.btn_select).isShown());
        assertFalse(activity.findViewById(R.id.btn_select_all).isShown());

        // the tab opens again after the chat
        tap(activity.findViewById(R.id.btn_chat));
        tap(activity.findViewById(R.id.btn_files));
        assertTrue(activity.findViewById(R.id.recyclerView).isShown());
    }

    @Test
    public void aFilesPageIsAnnotatedWithThePen() throws Exception {
        BinderActivity activity = openFilesTab(server).get();
        server.answer(server.last("RETRIEVE_LIST", "\"files\""), FILES, true);
        server.property("B1", "P1", "page_type", 10).property("B1", "P1", "width", 600L).property("B1", "P1", "height", 800L)
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"pages\":[{\"id\":\"P1\"}]}}");
        shadowOf(Looper.getMainLooper()).idle();
        Activity pages = openFileRow(activity, "[\"D1\"]");

        // the pen is picked on the page's panel, a stroke drawn and done pressed
        tap(pages.findViewById(R.id.page_annotation));
        tap(pages.findViewById(R.id.annotation_draw));
        View canvas = pages.findViewById(R.id.annotation_view);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 130, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 220, 190, 0));
        // the stroke's menu is drawn, as on a phone, before Done is tapped, each of its buttons with its height
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing() && menu.getContentView().findViewById(R.id.btnDelete).isShown());
        for (int id : new int[]{R.id.btnBringToFront, R.id.btnDelete, R.id.btnDone, R.id.btnEdit}) {
            View button = menu.getContentView().findViewById(id);
            assertTrue(!button.isShown() || button.getWidth() > 0 && button.getHeight() > 0);
        }
        tap(pages.findViewById(R.id.page_annotation_done));
        Request created = server.last("CREATE_PAGE_ELEMENT", "svg_tag");
        assertEquals("P1", created.toJson().getString("item_id"));
        // drawn in the pen's colour
        assertTrue(created.toJson().getJSONObject("params").getString("svg_tag").contains("stroke=\"#E14C3F\""));
        assertEquals(1, Collections.frequency(server.types(), "CREATE_PAGE_ELEMENT"));

        // Speech Bubbles is switched on in the annotation tools, which the panel's More opens; its
        // tool, on a tap on the page, opens the bubble picker, whose text tag opens the tag editor
        pickTool(pages, 6, R.id.annotation_bubble);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 300, 300, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 300, 300, 0));
        Activity picker = SignedIn.start(MXStackActivity.class, shadowOf(pages).getNextStartedActivity()).get();
        tap(picker.findViewById(R.id.imgb_text_tag_text));
        Activity editor = SignedIn.start(MXStackActivity.class, shadowOf(picker).getNextStartedActivity()).get();
        for (int id : new int[]{R.id.edt_tag_text, R.id.btn_left, R.id.btn_right, R.id.pager}) {
            View control = editor.findViewById(id);
            assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        }
        // a speech bubble of the picker, opened again by a tap on the page, opens the bubble editor
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_DOWN, 300, 300, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 300, 300, 0));
        picker = SignedIn.start(MXStackActivity.class, shadowOf(pages).getNextStartedActivity()).get();
        tap(picker.findViewById(R.id.imgb_bubble1));
        editor = SignedIn.start(MXStackActivity.class, shadowOf(picker).getNextStartedActivity()).get();
        for (int id : new int[]{R.id.edt_bubble_text, R.id.btn_start_rec, R.id.btn_left, R.id.btn_right}) {
            View control = editor.findViewById(id);
            assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        }
    }

    @Test
    public void aTagEditorCancelledAtOnceClosesWithoutAKeyboardRequestLeftBehind() throws Exception {
        Activity pages = openThreePageFile();
        // the bubble tool opens the picker on a tap on the page, and its text tag the tag editor
        pickTool(pages, 6, R.id.annotation_bubble);
        tapPage(pages.findViewById(R.id.annotation_view), 300, 300);
        Activity picker = SignedIn.start(MXStackActivity.class, shadowOf(pages).getNextStartedActivity()).get();
        tap(picker.findViewById(R.id.imgb_text_tag_text));
        ActivityController<MXStackActivity> editor = SignedIn.start(MXStackActivity.class, shadowOf(picker).getNextStartedActivity());

        // Cancel, tapped before the keyboard comes up, closes the editor; the time passes after it is gone
        tap(editor.get().findViewById(R.id.btn_left_text));
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aRectangleSelectedWithTheSelectToolIsDeletedFromItsMenu() throws Exception {
        server.property("B1", "R1", "svg_tag", "<rect x=\"100\" y=\"100\" width=\"200\" height=\"100\" stroke=\"#E14C3F\"/>")
                .property("B1", "R1", "svg_tag_type", 0L)
                .property("B1", "G1", "svg_tag", "<image x=\"100\" y=\"400\" width=\"200\" height=\"60\" data-kind=\"signature\" href=\"sign.png\"/>")
                .property("B1", "G1", "svg_tag_type", 0L);
        Activity pages = openThreePageFile();
        // the first page holds a rectangle and a signature
        answerFirstPagesElements("{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"elements\":[{\"id\":\"R1\"},{\"id\":\"G1\"}]}}", false);

        // the Select tool is switched on and picked
        pickTool(pages, 10, R.id.annotation_selecttool);

        // the signature is selected, then the rectangle, whose menu follows it: Bring to Front and Delete
        AnnotationView canvas = pages.findViewById(R.id.annotation_view);
        tapPage(canvas, 200, 430);
        tapPage(canvas, 200, 150);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertFalse(menu.getContentView().findViewById(R.id.btnEdit).isShown());
        for (int id : new int[]{R.id.btnBringToFront, R.id.btnDelete}) {
            View button = menu.getContentView().findViewById(id);
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        }

        // Delete takes the rectangle off the page and tells the server; a tap there selects nothing
        tap(menu.getContentView().findViewById(R.id.btnDelete));
        assertEquals("[\"R1\"]", server.last("DELETE_PAGE_ELEMENT", "").toJson().getJSONObject("params").getJSONArray("elements").toString());
        assertFalse(menu.isShowing());
        tapPage(canvas, 200, 150);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // a band dragged around the signature selects it as several are, with no Bring to Front; Delete deletes it
        float[] band = {50, 350, 350, 500};
        canvas.mapPoints(band, true);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, band[0], band[1], 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, band[2], band[3], 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, band[2], band[3], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertFalse(menu.getContentView().findViewById(R.id.btnBringToFront).isShown());
        tap(menu.getContentView().findViewById(R.id.btnDelete));
        assertEquals("[\"G1\"]", server.last("DELETE_PAGE_ELEMENT", "G1").toJson().getJSONObject("params").getJSONArray("elements").toString());
    }

    @Test
    public void aFilesPagesShowTheirPlaceInTheFileAndThePagePicked() throws Exception {
        Activity pages = openThreePageFile();
        TextView indicator = pages.findViewById(R.id.pagination_view);
        assertEquals("1 / 3", indicator.getText().toString());

        // a swipe to the left shows the second page
        View pager = pages.findViewById(R.id.pager);
        long now = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.8f, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE,
                    pager.getWidth() * (0.8f - step * 0.06f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, pager.getWidth() * 0.2f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2 / 3", indicator.getText().toString());

        // a tap on the indicator lists the file's pages, and the third one picked is shown
        tap(indicator);
        Activity picker = SignedIn.start(MXStackActivity.class, shadowOf(pages).getNextStartedActivity()).get();
        RecyclerView grid = picker.findViewById(R.id.multi_pages_container);
        tap(grid.findViewHolderForAdapterPosition(2).itemView);
        assertTrue(picker.isFinishing());
        assertEquals("3 / 3", indicator.getText().toString());
    }

    @Test
    public void aLinkPageBesideTheShownPageTakesItsUpdate() throws Exception {
        BinderActivity activity = openFilesTab(server).get();
        server.answer(server.last("RETRIEVE_LIST", "\"files\""), FILES, true);
        // the file's second page is a web link
        server.property("B1", "D1", "first_page", "P1").property("B1", "D1", "page_count", 2L)
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"pages\":[{\"id\":\"P1\"},{\"id\":\"P2\"}]}}")
                .property("B1", "P1", "page_type", 10).property("B1", "P1", "width", 600L).property("B1", "P1", "height", 800L)
                .property("B1", "P1", "file", "D1").property("B1", "P2", "page_type", 60).property("B1", "P2", "file", "D1");
        shadowOf(Looper.getMainLooper()).idle();
        Activity pages = openFileRow(activity, "[\"D1\",\"D2\"]");
        TextView indicator = pages.findViewById(R.id.pagination_view);
        assertEquals("1 / 2", indicator.getText().toString());

        // the link page, not shown yet, is updated while the first page is shown
        server.answer(server.last("SUBSCRIBE_BOARD_PAGE", "\"item_id\":\"P2\""),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"event\":[{\"name\":\"PAGE_VECTOR_UPDATED\"}]}}", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pages.isFinishing());
        assertEquals("1 / 2", indicator.getText().toString());
    }

    @Test
    public void aPenStrokeIsUndoneAndRedoneAndATextIsMadeBold() throws Exception {
        server.property("B1", "X1", "svg_tag", "<text x=\"100\" y=\"100\" width=\"200\" height=\"50\" font-size=\"40\">Hello</text>")
                .property("B1", "X1", "svg_tag_type", 0L)
                .answer("CREATE_PAGE_ELEMENT", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"item_id\":\"S1\"}}");
        Activity pages = openThreePageFile();
        // the first page holds a text
        answerFirstPagesElements("{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"elements\":[{\"id\":\"X1\"}]}}", false);
        tap(pages.findViewById(R.id.page_annotation));
        tap(pages.findViewById(R.id.annotation_draw));
        View undo = pages.findViewById(R.id.page_detail_undo);
        View redo = pages.findViewById(R.id.page_detail_redo);
        assertFalse(undo.isEnabled());
        // a stroke, kept once the next one starts
        AnnotationView canvas = pages.findViewById(R.id.annotation_view);
        for (int y : new int[]{100, 300}) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, y + 30, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 220, y + 90, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the server adds the first one to the page
        String stroke = server.last("CREATE_PAGE_ELEMENT", "svg_tag").toJson().getJSONObject("params").getString("svg_tag");
        server.property("B1", "S1", "svg_tag", stroke).property("B1", "S1", "svg_tag_type", 0L);
        answerFirstPagesElements("{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"elements\":[{\"id\":\"S1\",\"operation\":\"ADD\"}]}}", true);
        assertTrue(undo.isEnabled());
        tap(undo);
        assertEquals("[\"S1\"]", server.last("DELETE_PAGE_ELEMENT", "").toJson().getJSONObject("params").getJSONArray("elements").toString());
        assertFalse(undo.isEnabled());
        tap(redo);
        String redone = server.last("CREATE_PAGE_ELEMENT", "svg_tag").toJson().getJSONObject("params").getString("svg_tag");
        assertEquals(stroke.replaceAll(" id=\"[^\"]*\"", ""), redone.replaceAll(" id=\"[^\"]*\"", ""));
        assertEquals(2, Collections.frequency(server.types(), "CREATE_PAGE_ELEMENT"));
        assertTrue(undo.isEnabled());
        tap(pages.findViewById(R.id.page_annotation_done));

        // with the text tool, a tap selects the text and a second one edits it with the style
        // picker, whose Bold restyles it
        tap(pages.findViewById(R.id.page_annotation));
        tap(pages.findViewById(R.id.annotation_text));
        float[] text = {200, 125};
        canvas.mapPoints(text, true);
        for (int time : new int[]{30, 50}) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_DOWN, text[0], text[1], 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, time + 10, MotionEvent.ACTION_UP, text[0], text[1], 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        PopupWindow styles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(styles.isShowing());
        tap(SignedIn.withText(styles.getContentView(), "B"));
        tap(pages.findViewById(R.id.page_annotation_done));
        assertFalse(styles.isShowing());
        String restyled = server.last("UPDATE_PAGE_ELEMENT", "svg_tag").toJson().getJSONObject("params").getString("svg_tag");
        assertTrue(restyled, restyled.contains("font-weight=\"bold\"") && restyled.contains("Hello"));
    }

    @Test
    public void aPagesCommentsMoreMenuTitleAndBookmarkAct() throws Exception {
        server.answer("GET_FLOW_FROM_ITEMOBJECT", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"flow_id\":\"F1\"}}")
                .property("B1", "F1", "base_object_type", 20).property("B1", "F1", "base_object", "P1")
                .property("B1", "P1", "comments_count", 2L).property("B1", "P1", "name", "Cover");
        Activity pages = openThreePageFile();
        // the comments button shows the page's count and opens its comments
        TextView count = pages.findViewById(R.id.tv_comments_count);
        assertTrue(count.isShown());
        assertEquals("2", count.getText().toString());
        tap(pages.findViewById(R.id.page_comments));
        Intent comments = shadowOf(pages).getNextStartedActivity();
        assertEquals(FileDetailFragment.class.getName(), comments.getStringExtra("primary_fragment_clazz"));
        assertEquals("F1", ((FileItemVo) Parcels.unwrap(comments.getBundleExtra("primary_fragment_args")
                .getParcelable("BinderFlowVO"))).toEntity().getId());

        // More: a to-do for the page
        tap(pages.findViewById(R.id.page_more));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_todo));
        assertEquals("Cover", server.last("CREATE_TODO", "").toJson().getJSONObject("params").getString("name"));

        // the title renames the page
        TextView title = pages.findViewById(R.id.txt_page_title);
        assertEquals("Cover", title.getText().toString());
        tap(title);
        SignedIn.start(MXAlertDialog.class, shadowOf(pages).getNextStartedActivity());
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) SignedIn.withText(rename.getWindow().getDecorView(), "Cover")).setText("Summary");
        tap(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        Request renamed = server.last("UPDATE_PAGE", "new_name");
        assertEquals("P1", renamed.toJson().getString("item_id"));
        assertEquals("Summary", renamed.toJson().getJSONObject("params").getString("new_name"));

        // the bookmark sets the page's flag
        tap(pages.findViewById(R.id.iv_flow_book_mark));
        Request bookmark = server.last("FLOW_BOOKMARK", "");
        assertEquals("F1", bookmark.toJson().getString("item_id"));
        assertTrue(bookmark.toJson().getJSONObject("params").getBoolean("is_bookmarked"));

        // More: the file deleted, once confirmed
        tap(pages.findViewById(R.id.page_more));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_delete));
        assertFalse(server.types().contains("DELETE_FILE"));
        SignedIn.start(MXAlertDialog.class, shadowOf(pages).getNextStartedActivity());
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("[\"D1\"]", server.last("DELETE_FILE", "").toJson().getJSONObject("params").getJSONArray("files").toString());
    }

    /**
     * Switches on the tool of the row in the annotation tools, which the page panel's More opens,
     * and picks it by its button on the panel.
     */
    private static void pickTool(Activity pages, int row, int button) {
        tap(pages.findViewById(R.id.page_annotation));
        tap(pages.findViewById(R.id.annotation_draw));
        tap(pages.findViewById(R.id.annotation_more));
        Activity tools = SignedIn.start(MXStackActivity.class, shadowOf(pages).getNextStartedActivity()).get();
        tap(SignedIn.shownRow((ListView) tools.findViewById(android.R.id.list), row));
        tap(tools.findViewById(R.id.btn_right_text));
        tap(pages.findViewById(R.id.page_annotation_done));
        tap(pages.findViewById(R.id.page_annotation));
        tap(pages.findViewById(button));
    }

    /** A tap on the page view where it shows the page's point, given in the page's coordinates. */
    private static void tapPage(AnnotationView canvas, float x, float y) {
        float[] point = {x, y};
        canvas.mapPoints(point, true);
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, point[0], point[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The server's answer to the subscription of the first page's elements. */
    private void answerFirstPagesElements(String body, boolean pushed) throws Exception {
        for (Request request : new ArrayList<>(server.sent)) {
            if (request.getType().equals("RETRIEVE_LIST") && request.toJson().toString().contains("\"elements\"")
                    && "P1".equals(request.toJson().optString("item_id"))) {
                server.answer(request, body, pushed);
            }
        }
    }

    /** Opens the file D1 of three pages from the Files tab, on its first page. */
    private Activity openThreePageFile() throws Exception {
        BinderActivity activity = openFilesTab(server).get();
        server.answer(server.last("RETRIEVE_LIST", "\"files\""), FILES, true);
        server.property("B1", "D1", "first_page", "P1").property("B1", "D1", "page_count", 3L)
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"pages\":[{\"id\":\"P1\"},{\"id\":\"P2\"},{\"id\":\"P3\"}]}}");
        for (String page : new String[]{"P1", "P2", "P3"}) {
            server.property("B1", page, "page_type", 10).property("B1", page, "width", 600L)
                    .property("B1", page, "height", 800L).property("B1", page, "file", "D1");
        }
        shadowOf(Looper.getMainLooper()).idle();
        return openFileRow(activity, "[\"D1\",\"D2\"]");
    }

    /**
     * Taps the first file's row of the Files tab and starts the pages screen that the tap started; the file's pages
     * come once the binder is loaded, with the given files of the binder.
     */
    private Activity openFileRow(BinderActivity activity, String files) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        Activity pages = SignedIn.start(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).get();
        server.push("SUBSCRIBE_BOARD", UP_TO_DATE);
        server.answer(server.last("RETRIEVE_LIST", "\"files\""), "{\"code\":\"RESPONSE_SUCCESS\",\"data\":" + files + "}", false);
        shadowOf(Looper.getMainLooper()).idle();
        return pages;
    }

    @Test
    public void aFolderDeletedFromItsInfoLeavesTheList() throws Exception {
        // a binder that the user can edit, with a folder
        server.property("B1", "", "access_type", 200).property("B1", "F1", "name", "Plans");
        BinderActivity activity = openFilesTab(server).get();
        Request folders = server.last("RETRIEVE_LIST", "\"folders\"");
        server.answer(folders, "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"folders\":[{\"id\":\"F1\",\"operation\":\"ADD\"}]}}", true);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals("[Plans]", folderTitles(list).toString());

        // the folder's info, Delete Folder, and Remove on the question
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_info));
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int delete = 0;
        while (!"Delete Folder".equals(actions.getAdapter().getItem(delete).toString())) {
            delete++;
        }
        tap(SignedIn.shownRow(actions, delete));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("F1", server.last("DELETE_FOLDER", "").toJson().getJSONObject("params").getString("folder_id"));

        // the server tells that the folder is gone: its row leaves the list
        server.answer(folders, "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"folders\":[{\"id\":\"F1\",\"operation\":\"DELETE\"}]}}", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", folderTitles(list).toString());
    }

    @Test
    public void aLocationsAddressIsCopiedFromItsInfo() throws Exception {
        // the file D1 is a location, whose first page holds its address
        server.property("B1", "D1", "first_page", "P1").property("B1", "P1", "page_type", 90).property("B1", "P1", "file", "D1")
                .property("B1", "P1", "page_tags", "{\"geo_location\":\"{\\\"address\\\":\\\"1 Harbour Street\\\"}\"}");
        BinderActivity activity = openFilesTab(server).get();
        server.answer(server.last("RETRIEVE_LIST", "\"files\""), FILES, true);
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"pages\":[{\"id\":\"P1\"}]}}");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int row = 0;
        while (!(((FileListAdapter) list.getAdapter()).getItem(row).getEntity() instanceof BinderFile)
                || !"D1".equals(((BinderFile) ((FileListAdapter) list.getAdapter()).getItem(row).getEntity()).getId())) {
            row++;
        }

        // its info, and Copy address on it
        tap(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_info));
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int copy = 0;
        while (!"Copy address".equals(actions.getAdapter().getItem(copy).toString())) {
            copy++;
        }
        tap(SignedIn.shownRow(actions, copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1 Harbour Street", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The titles of the folder rows that the list shows. */
    private static List<String> folderTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            FileItem item = ((FileListAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(row));
            if (row.isShown() && item != null && item.getEntity() instanceof BinderFolder) {
                titles.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return titles;
    }

    /** Opens the chat of the user's binder ub1 (binder B1) and its Files tab, once the binder is up to date. */
    public static ActivityController<BinderActivity> openFilesTab(ScriptedSdk server) {
        server.property("me", "ub1", "board_id", "B1").property("me", "ub1", "inner_board_id", "B1");
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(new UserBoard("me", "ub1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BinderActivity.class)
                .putExtra("UserBinderVO", Parcels.wrap(vo));
        ActivityController<BinderActivity> chat = SignedIn.start(BinderActivity.class, intent);
        server.push("SUBSCRIBE_BOARD", UP_TO_DATE);
        shadowOf(Looper.getMainLooper()).idle();
        tap(chat.get().findViewById(R.id.btn_files));
        server.push("SUBSCRIBE_BOARD", UP_TO_DATE);
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    @Test
    public void aSignatureEditedFromItsMenuTakesTheSignatureSavedInItsPlace() throws Exception {
        // the first page holds a rectangle and my signature, whose picture the server keeps
        File old = File.createTempFile("signature", ".png");
        server.property("B1", "R1", "svg_tag", "<rect x=\"60\" y=\"60\" width=\"150\" height=\"100\" stroke=\"#000000\"/>")
                .property("B1", "R1", "svg_tag_type", 0L)
                .property("B1", "G1", "svg_tag", "<image x=\"300\" y=\"400\" width=\"200\" height=\"100\" href=\"signature.png\" data-kind=\"signature\"/>")
                .property("B1", "G1", "svg_tag_type", 0L)
                .answer("GET_RESOURCE_PATH", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"properties\":{\"resource_path\":\"" + old.getPath() + "\"}}}");
        Activity pages = openThreePageFile();
        answerFirstPagesElements("{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"elements\":[{\"id\":\"R1\"},{\"id\":\"G1\"}]}}", false);

        // with the Select tool, a tap on the signature shows its menu, whose Edit opens the signature screen
        pickTool(pages, 10, R.id.annotation_selecttool);
        AnnotationView canvas = pages.findViewById(R.id.annotation_view);
        tapPage(canvas, 400, 450);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        tap(menu.getContentView().findViewById(R.id.btnEdit));
        ShadowActivity.IntentForResult signing = shadowOf(pages).getNextStartedActivityForResult();
        assertEquals(SignatureFragment.class.getName(), signing.intent.getStringExtra("primary_fragment_clazz"));

        // a signature drawn on the pad and saved with Done takes the old one's place
        String drawn = SignedIn.signOnThePad(pages, signing.intent);
        assertEquals("G1", canvas.getCurrentElementId());
        tap(pages.findViewById(R.id.page_annotation_done));
        Request updated = server.last("UPDATE_PAGE_ELEMENT", "svg_tag");
        assertEquals("G1", updated.toJson().getString("item_id"));
        String tag = updated.toJson().getJSONObject("params").getString("svg_tag");
        assertTrue(tag, tag.contains("href=\"" + drawn + "\""));
        // in the old one's place
        assertEquals(300, Float.parseFloat(tag.replaceAll(".* x=\"([^\"]*)\".*", "$1")), 0.01);
        assertEquals(400, Float.parseFloat(tag.replaceAll(".* y=\"([^\"]*)\".*", "$1")), 0.01);
        assertEquals("[\"" + drawn + "\"]", updated.toJson().getJSONObject("params").getJSONArray("resource_names").toString());
        assertFalse(server.types().contains("CREATE_PAGE_ELEMENT"));
    }
}
