/*
 * Drives a page screen's overlay controls: a main toolbar, a title panel, secondary panels, a
 * thumbnail strip, and an annotation panel made of tool radio buttons, colour buttons and a
 * stroke-size popup. onFinishInflate binds the inflated children by id, registers this view as
 * their listener and attaches a tool presenter, which hands back a tool list through
 * setActiveTools. Filtering, view-id assignment and updateToolButtons then decide which tool
 * buttons appear. Clicks go through onClick into selectToolView and updateSelectedTool, which
 * enter annotation mode, while exitAnnotation and restoreMainToolbar leave it. Pen, highlight and
 * arrow colours are static and shared by all instances, sizes are per instance, and a handler
 * message with what 1 drives the auto-hide of the controls.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.pageview.annotation.tool.AnnotationTool;
import com.belrazo.binder.ui.util.PanelAnimator;
import com.belrazo.binder.ui.widget.ColorButton;
import com.belrazo.sdk.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Child views are bound only in onFinishInflate, so the view fields stay null until inflation
 * finishes. Subclasses can change behaviour through shouldKeepPanel, shouldShowAlert and
 * onToolbarChanged. Host code hears of user actions through PageViewCallbacks and of panel changes
 * through AnnotationPanelCallback.
 */
public abstract class PageDetailView extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, ToolsView {

    /**
     * Last colour the user picked for pen-like tools. Because it is static, it carries over to
     * every instance in the process. Zero means no pick yet, and updateSelectedTool then falls
     * back to defaultPenColor.
     */
    private static int sharedPenColor = 0;
    /**
     * Same scheme for the highlighter: zero falls back to defaultHighlightColor.
     */
    private static int sharedHighlightColor = 0;
    /**
     * Same scheme for the arrow, falling back to defaultArrowColor. onColorSelected writes it
     * directly rather than through a setter.
     */
    private static int sharedArrowColor = 0;

    /**
     * Broadcasts each new stroke size as an Integer to the colour buttons registered in
     * onFinishInflate. setChanged must come first because java.util.Observable skips notification
     * while its changed flag is clear; notifyObservers clears the flag again.
     */
    private class SizeNotifier extends Observable {
        public void notifyValue(int value) {
            setChanged();
            notifyObservers(Integer.valueOf(value));
        }
    }

    /**
     * One notifier serves pen, highlight and arrow size changes. Observers receive the size
     * without learning which tool it belongs to.
     */
    private SizeNotifier toolSizeNotifier = new SizeNotifier();

    /**
     * Cleared when the user closes the record alert, which turns showAlert into a no-op until
     * deactivate sets it back.
     */
    private boolean recordAlertEnabled = true;
    /**
     * Stored by setAnnotationMoreButtonVisibility, which also applies it to the more button at
     * once.
     */
    private boolean moreButtonVisible = true;
    /**
     * While true, exitAnnotation and updateSelectedTool leave the title panel's visibility alone.
     * setPanelVisible sets it.
     */
    private boolean panelFixed = false;

    /**
     * Fill colours for colour buttons 1 to 7, by index 0 to 6. The last entry also seeds the
     * selected-colour preview in onFinishInflate.
     */
    public static final int[] PRESET_COLORS = { 0xff202020, 0xff333366, 0xffff0000, 0xff0066de, 0xffff9900,
            0xff00cc00, 0xffffff00 };

    /**
     * Maps a button's view id to the drawing tool it stands for; setShapeDrawTool searches it by
     * value. Entries are added even when the button is missing from the layout, except for the
     * laser pointer, which is added only when its box exists.
     */
    public SparseArray<ShapeDrawTool> buttonToolMap = new SparseArray<ShapeDrawTool>();

    protected View mainToolbar;

    protected View secondary1View;

    private View secondary2View;

    private View secondary3View;

    private View secondary4View;

    private View primaryView;

    private View recordAlertView;

    private View thumbnailsView;

    private ImageButton closeThumbnailsButton;

    private View closeButton;

    private Button doneButton;

    protected ImageView annotationIcon;

    protected CheckBox laserPointerBox;

    private TextView titleView;

    private RadioGroup colorRadioGroup;

    private RadioGroup toolRadioGroup;

    private ImageView moreButton;

    private ScrollView annotationButtonsScroll;

    private RadioButton selectToolButton;

    private RadioButton indicatorButton;

    private RadioButton drawButton;

    private RadioButton eraserButton;

    private RadioButton textButton;

    private RadioButton highlightButton;

    private RadioButton lineButton;

    private RadioButton arrowButton;

    private RadioButton ovalButton;

    private RadioButton rectangleButton;

    private RadioButton pictureButton;

    private RadioButton bubbleButton;

    private ImageView selectedToolIcon;

    private ColorButton selectedColorButton;

    private ImageButton undoButton;

    private ImageButton redoButton;

    private ColorButton colorButton1;

    private ColorButton colorButton2;

    private ColorButton colorButton3;

    private ColorButton colorButton4;

    private ColorButton colorButton5;

    private ColorButton colorButton6;

    private ColorButton colorButton7;

    private LinearLayout fontMenu;

    private View titlePanel;

    private View undoRedoPanel;

    /**
     * Set by activate and cleared by deactivate. Panel-toggle calls to the AnnotationPanelCallback
     * fire only while it is true.
     */
    private boolean active;

    /**
     * Pause flag. While it is set, setAnnotationIconState keeps the laser pointer box hidden.
     */
    private boolean paused;

    private HListView thumbnailList;

    protected PageViewCallbacks eventListener;

    protected AnnotationPanelCallback callback;

    /**
     * Supplies the annotation tool list. It is created in the constructor, released and set to
     * null on detach, and rebuilt on the next attach, so it is null between those two events.
     */
    private AnnotationToolProvider toolController;

    /**
     * Fallback colours and sizes, used whenever the matching current value is still zero. They are
     * set through the public setDefault methods or setDefaultToolStyles.
     */
    private int defaultPenColor;

    private int defaultHighlightColor;

    private int defaultPenSize;

    private int defaultHighlightSize;

    private int defaultArrowColor;

    private int defaultArrowSize;

    /**
     * Current stroke sizes chosen in the stroke popup, kept per instance. Zero means the slider
     * was never moved for that tool group, so the default applies.
     */
    private int penSize;

    private int highlightSize;

    private int arrowSize;

    private TextView recordAlertText;

    private View closeRecordAlertButton;

    private ImageButton fontBoldButton1;
    private ImageButton fontBoldButton2;
    private ImageButton fontBoldButton3;
    private ImageButton fontBoldButton4;
    private ImageButton fontBoldButton5;
    private Button fontDoneButton;

    /**
     * While true, showNormalLayout keeps the main toolbar hidden and shows the thumbnail strip,
     * hideAll hides the strip, and onFinishInflate skips the auto-hide timer. resetState clears
     * it.
     */
    private boolean thumbnailsShown;
    /**
     * True from the first updateSelectedTool that finds a checked tool until exitAnnotation. While
     * it is set, updateVisibility leaves the controls alone and showNormalLayout shows
     * secondary2View.
     */
    private boolean annotating;

    /**
     * Tool list after filtering, as last passed to applyTools. It can be null when the filter mask
     * is 0 or the presenter supplied null.
     */
    private List<AnnotationTool> activeTools;

    /**
     * Built lazily on the first tap of the selected-colour button. It is reused until an outside
     * touch or a detach dismisses it and sets this field to null.
     */
    private PopupWindow strokePopup;

    /**
     * Whether the auto-hide timeout was pending when the view was detached; it is queued again on
     * the next attach.
     */
    private boolean hidePending;

    /**
     * Bit mask over tool types. -1 keeps every tool, 0 keeps none, and otherwise a tool of type t
     * stays only when bit t + 1 is set. Example: mask 18 (binary 10010) keeps type 0 (value 2) and
     * type 3 (value 16).
     */
    private int toolFilter = -1;

    /**
     * Set when showAvailableTools checks the picture button automatically, and cleared whenever
     * the user taps any tool button.
     */
    private boolean imageToolSelected;

    /**
     * Runs on the looper of the thread that created the view. Message what 1 is the auto-hide
     * timeout: it is queued with a 2000 ms delay and removed by showImmediately, hideAll,
     * onRecordClicked and detach.
     */
    protected Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                onHideTimeout();
            }
        }
    };

    public PageDetailView(Context context) {
        super(context);
        initViews();
    }

    public PageDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public PageDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Creates the presenter and gives it the context. The view itself is attached to the presenter
     * later, in onFinishInflate or onAttachedToWindow, once the children exist.
     */
    private void initViews() {
        toolController = new AnnotationToolsPresenter();
        toolController.attachData(getContext());
    }

    /**
     * Runs when the delayed hide message fires. updateVisibility(false) toggles the controls, and
     * any hide messages still queued are then dropped so the toggle does not repeat.
     */
    private void onHideTimeout() {
        updateVisibility(false);
        hideHandler.removeMessages(1);
    }

    /**
     * Stores the mask and re-filters the current list at once. filterTools removes entries from
     * that list in place, so widening the mask later brings tools back only when the presenter
     * supplies a list again through setActiveTools or refreshTools.
     */
    public void setToolFilter(int filterMask) {
        toolFilter = filterMask;
        applyTools(filterTools(activeTools));
    }

    /**
     * Does nothing while the manager reports state 2. Otherwise, if the tool menu is still open
     * after the visibility update, it either falls back to the more button or forces the checked
     * tool into use.
     */
    public void toggleAnnotationPanel() {
        if (AnnotationManager.getInstance().getState() == 2) {
            return;
        }

        // Runs before the menu test below. When not editing or annotating, with the menu open and
        // a visible tool checked, this path reaches updateSelectedTool, which hides the menu
        // before it is tested.
        updateVisibility(false);

        boolean showingAnnotationMenu = annotationButtonsScroll != null
                && annotationButtonsScroll.getVisibility() == View.VISIBLE;
        if (showingAnnotationMenu) {
            // no tools available. return
            if (!hasVisibleTool()) {
                // performClick goes through onClick to onMoreClicked, which forwards to the
                // listener.
                if (moreButton != null)
                    moreButton.performClick();
                return;
            }
            // Forced, so updateSelectedTool runs even though the menu test already passed.
            tryShowToolPanel(true);
        }
    }

    public void setOnActionPanelEventListener(PageViewCallbacks listener) {
        eventListener = listener;
    }

    public void setCallback(AnnotationPanelCallback callback) {
        this.callback = callback;
    }

    public void setDefaultPenColor(int color) {
        defaultPenColor = color;
    }

    private void setPenColor(int color) {
        sharedPenColor = color;
    }

    public void setDefaultHighlightColor(int color) {
        defaultHighlightColor = color;
    }

    private void setHighlightColor(int color) {
        sharedHighlightColor = color;
    }

    public void setDefaultPenSize(int unit) {
        defaultPenSize = unit;
    }

    /**
     * Records the pen size from the stroke slider and pushes it to the colour-button observers.
     */
    private void setPenSize(int size) {
        penSize = size;
        toolSizeNotifier.notifyValue(size);
    }

    public void setDefaultHighlightSize(int unit) {
        defaultHighlightSize = unit;
    }

    /**
     * Records the highlighter size and pushes it to the same observers as the pen size.
     */
    private void setHighlightSize(int unit) {
        highlightSize = unit;
        toolSizeNotifier.notifyValue(unit);
    }

    public void setDefaultArrowColor(int color) {
        defaultArrowColor = color;
    }

    public void setDefaultArrowSize(int unit) {
        defaultArrowSize = unit;
    }

    /**
     * The tools' default strokes: a red pen of size 4, and a yellow highlighter and arrow of
     * size 9.
     */
    public void setDefaultToolStyles() {
        setDefaultPenSize(4);
        setDefaultPenColor(AnnotationManager.presetColors[3]);
        setDefaultHighlightSize(9);
        setDefaultHighlightColor(AnnotationManager.presetColors[6]);
        setDefaultArrowSize(9);
        setDefaultArrowColor(AnnotationManager.presetColors[6]);
    }

    /**
     * Records the arrow size and pushes it to the shared size observers.
     */
    private void setArrowSize(int unit) {
        arrowSize = unit;
        toolSizeNotifier.notifyValue(unit);
    }

    /**
     * These category tests compare drawable resource ids as returned by getSelectedToolResId, not
     * view ids.
     */
    private boolean isArrowTool(int id) {
        return id == R.drawable.annotation_arrow;
    }

    /**
     * Freehand, line, oval and rectangle all count as pen tools, so they share sharedPenColor and
     * penSize.
     */
    private static boolean isPenTool(int id) {
        return id == R.drawable.annotation_pen || id == R.drawable.annotation_line
                || id == R.drawable.annotation_oval || id == R.drawable.annotation_rect;
    }

    private static boolean isHighlightTool(int id) {
        return id == R.drawable.annotation_highlight;
    }

    /**
     * View ids are assigned before the list is stored and the buttons refreshed, because
     * isToolActive matches buttons to tools by those ids.
     */
    private void applyTools(List<AnnotationTool> tools) {
        setViewIdForTools(tools);
        activeTools = tools;
        updateToolButtons(activeTools);
    }

    /**
     * Returns the list unchanged for null, empty or mask -1. Returns null for mask 0, which
     * updateToolButtons treats as no tools. Otherwise it returns the same list object with
     * disallowed types removed through the iterator.
     */
    private List<AnnotationTool> filterTools(List<AnnotationTool> tools) {
        if (tools == null || tools.isEmpty() || toolFilter == -1) {
            return tools;
        }

        if (toolFilter == 0) {
            return null;
        }

        Iterator<AnnotationTool> iterator = tools.iterator();
        while (iterator.hasNext()) {
            AnnotationTool tool = iterator.next();
            for (int i = 1; i < 12; i++) {
                // Type t maps to bit t + 1. Example: type 0 needs value 2 and type 11 needs value
                // 4096.
                int val = 1 << (tool.getType() + 1);
                if ((val & toolFilter) == 0) {
                    iterator.remove();
                    break;
                }
            }
        }
        return tools;
    }

    /**
     * Binds every child by id now that the layout's children exist. It hides secondary panels 2 to
     * 4, the thumbnails, the tool menu, the colour group, the undo/redo panel and the selection
     * previews, and registers this view as click listener and the colour buttons as size
     * observers. The presenter is attached last.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // PageDetailView.super.findViewById is the inherited lookup. Each lookup returns null when
        // the layout lacks that id, hence the null checks that follow.
        primaryView = PageDetailView.super.findViewById(R.id.MX_PageDetail_Primary);

        secondary1View = PageDetailView.super.findViewById(R.id.MX_PageDetail_Secondary1);

        secondary2View = PageDetailView.super.findViewById(R.id.MX_PageDetail_Secondary2);
        if (secondary2View != null) {
            secondary2View.setVisibility(View.GONE);
        }
        secondary3View = PageDetailView.super.findViewById(R.id.MX_PageDetail_Secondary3);
        if (secondary3View != null) {
            secondary3View.setVisibility(View.GONE);
        }
        secondary4View = PageDetailView.super.findViewById(R.id.MX_PageDetail_Secondary4);
        if (secondary4View != null) {
            secondary4View.setVisibility(View.GONE);
        }

        fontMenu = (LinearLayout) PageDetailView.super.findViewById(R.id.ll_text_font_menu);
        initFontMenu();

        closeThumbnailsButton = (ImageButton) PageDetailView.super.findViewById(R.id.btn_close_thumbnails);
        if (closeThumbnailsButton != null) {
            closeThumbnailsButton.setOnClickListener(this);
        }

        thumbnailsView = PageDetailView.super.findViewById(R.id.page_detail_thumbnails);
        if (thumbnailsView != null) {
            thumbnailsView.setVisibility(View.GONE);
        }

        thumbnailList = (HListView) PageDetailView.super.findViewById(R.id.list_page_thumbnails);
        if (thumbnailList != null) {
            // Single choice mode lets the strip mark one page as current.
            thumbnailList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }

        mainToolbar = PageDetailView.super.findViewById(R.id.page_detail_main_toolbar);
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.VISIBLE);
        }

        annotationIcon = (ImageView) PageDetailView.super.findViewById(R.id.page_annotation);
        annotationIcon.setVisibility(View.VISIBLE);
        if (annotationIcon != null) {
            annotationIcon.setOnClickListener(this);
        }

        laserPointerBox = (CheckBox) PageDetailView.super.findViewById(R.id.page_detail_laser_point);
        if (laserPointerBox != null) {
            // The laser pointer is a checkbox rather than a radio button, so it reports through
            // onCheckedChanged instead of onClick.
            buttonToolMap.put(R.id.page_detail_laser_point, ShapeDrawTool.LaserPointer);
            laserPointerBox.setOnCheckedChangeListener(this);
        }

        doneButton = (Button) PageDetailView.super.findViewById(R.id.page_annotation_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
        }

        closeButton = PageDetailView.super.findViewById(R.id.page_detail_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        toolRadioGroup = (RadioGroup) PageDetailView.super.findViewById(R.id.annotation_button_group);
        if (toolRadioGroup != null) {
            // The group's checked-change method is empty. Tool selection is handled per button,
            // through the click listeners set below and onClick.
            toolRadioGroup.setOnCheckedChangeListener(this);
        }

        annotationButtonsScroll = (ScrollView) PageDetailView.super.findViewById(R.id.annotation_buttons);
        if (annotationButtonsScroll != null) {
            annotationButtonsScroll.setVisibility(View.GONE);
        }

        colorRadioGroup = (RadioGroup) PageDetailView.super.findViewById(R.id.color_button_group);
        if (colorRadioGroup != null) {
            colorRadioGroup.setVisibility(View.GONE);
        }

        indicatorButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_indicator);
        buttonToolMap.put(R.id.annotation_indicator, ShapeDrawTool.UserPointer);
        if (indicatorButton != null) {
            indicatorButton.setOnClickListener(this);
        }

        drawButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_draw);
        buttonToolMap.put(R.id.annotation_draw, ShapeDrawTool.Points);
        if (drawButton != null) {
            drawButton.setOnClickListener(this);
        }

        highlightButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_highlight);
        buttonToolMap.put(R.id.annotation_highlight, ShapeDrawTool.Highlight);
        if (highlightButton != null) {
            highlightButton.setOnClickListener(this);
        }

        bubbleButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_bubble);
        buttonToolMap.put(R.id.annotation_bubble, ShapeDrawTool.AudioBubble);
        if (bubbleButton != null)
            bubbleButton.setOnClickListener(this);

        pictureButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_picture);
        buttonToolMap.put(R.id.annotation_picture, ShapeDrawTool.Image);
        if (pictureButton != null)
            pictureButton.setOnClickListener(this);

        arrowButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_arrow);
        buttonToolMap.put(R.id.annotation_arrow, ShapeDrawTool.ArrowLine);
        if (arrowButton != null)
            arrowButton.setOnClickListener(this);

        selectToolButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_selecttool);
        buttonToolMap.put(R.id.annotation_selecttool, ShapeDrawTool.Select);
        if (selectToolButton != null)
            selectToolButton.setOnClickListener(this);

        eraserButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_eraser);
        buttonToolMap.put(R.id.annotation_eraser, ShapeDrawTool.Eraser);
        if (eraserButton != null)
            eraserButton.setOnClickListener(this);

        textButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_text);
        buttonToolMap.put(R.id.annotation_text, ShapeDrawTool.Text);
        if (textButton != null)
            textButton.setOnClickListener(this);

        lineButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_line);
        buttonToolMap.put(R.id.annotation_line, ShapeDrawTool.Line);
        if (lineButton != null)
            lineButton.setOnClickListener(this);

        ovalButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_oval);
        buttonToolMap.put(R.id.annotation_oval, ShapeDrawTool.Ellipse);
        if (ovalButton != null)
            ovalButton.setOnClickListener(this);

        rectangleButton = (RadioButton) PageDetailView.super.findViewById(R.id.annotation_rectangle);
        buttonToolMap.put(R.id.annotation_rectangle, ShapeDrawTool.Rect);
        if (rectangleButton != null)
            rectangleButton.setOnClickListener(this);

        moreButton = (ImageView) PageDetailView.super.findViewById(R.id.annotation_more);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }

        titleView = (TextView) PageDetailView.super.findViewById(R.id.txt_page_title);
        if (titleView != null) {
            titleView.setOnClickListener(this);
        }

        selectedToolIcon = (ImageView) PageDetailView.super.findViewById(R.id.page_detail_selected_tool);
        if (selectedToolIcon != null) {
            selectedToolIcon.setVisibility(GONE);
            selectedToolIcon.setOnClickListener(this);
        }

        selectedColorButton = (ColorButton) PageDetailView.super.findViewById(R.id.page_detail_selected_color);
        if (selectedColorButton != null) {
            // The preview starts with the last preset colour until a colour is chosen.
            selectedColorButton.setFilledColor(PRESET_COLORS[6]);
            selectedColorButton.setVisibility(GONE);
            selectedColorButton.setOnClickListener(this);

            // Each colour button observes the size notifier, so it receives every new stroke size
            // as an Integer.
            toolSizeNotifier.addObserver(selectedColorButton);
        }

        titlePanel = PageDetailView.super.findViewById(R.id.page_title_panel);
        if (titlePanel != null) {
            // The title panel takes the navigation background colour from the branding manager.
            titlePanel.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        }

        undoRedoPanel = PageDetailView.super.findViewById(R.id.undo_redo_panel);
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(GONE);
        }

        undoButton = (ImageButton) PageDetailView.super.findViewById(R.id.page_detail_undo);
        if (undoButton != null) {
            undoButton.setOnClickListener(this);
            // Undo and redo start disabled; the host enables them through setUndoEnabled and
            // setRedoEnabled.
            undoButton.setEnabled(false);

            // The redo button is looked up only when an undo button exists.
            redoButton = (ImageButton) PageDetailView.super.findViewById(R.id.page_detail_redo);
            redoButton.setOnClickListener(this);
            redoButton.setEnabled(false);
        }

        colorButton1 = (ColorButton) PageDetailView.super.findViewById(R.id.page_detail_color_1);
        if (colorButton1 != null) {
            colorButton1.setOnClickListener(this);

            colorButton1.setFilledColor(PRESET_COLORS[0]);
            toolSizeNotifier.addObserver(colorButton1);
        }

        colorButton2 = (ColorButton) PageDetailView.super.findViewById(R.id.page_detail_color_2);
        if (colorButton2 != null) {
            colorButton2.setOnClickListener(this);

            colorButton2.setFilledColor(PRESET_COLORS[1]);
            toolSizeNotifier.addObserver(colorButton2);
        }

        colorButton3 = (ColorButton) PageDetailView.super.findViewById(R.id.page_detail_color_3);
        if (colorButton3 != null) {
            colorButton3.setOnClickListener(this);

            colorButton3.setFilledColor(PRESET_COLORS[2]);
            toolSizeNotifier.addObserver(colorButton3);
        }

        colorButton4 = (ColorButton) PageDetailView.super.findViewById(R.id.page_detail_color_4);
        if (colorButton4 != null) {
            colorButton4.setOnClickListener(this);

            colorButton4.setFilledColor(PRESET_COLORS[3]);
            toolSizeNotifier.addObserver(colorButton4);
        }

        colorButton5 = (ColorButton) PageDetailView.super.findViewById(R.id.page_detail_color_5);
        if (colorButton5 != null) {
            colorButton5.setOnClickListener(this);

            colorButton5.setFilledColor(PRESET_COLORS[4]);
            toolSizeNotifier.addObserver(colorButton5);
        }

        colorButton6 = (ColorButton) PageDetailView.super.findViewById(R.id.page_detail_color_6);
        if (colorButton6 != null) {
            colorButton6.setOnClickListener(this);

            colorButton6.setFilledColor(PRESET_COLORS[5]);
            toolSizeNotifier.addObserver(colorButton6);
        }

        colorButton7 = (ColorButton) PageDetailView.super.findViewById(R.id.page_detail_color_7);
        if (colorButton7 != null) {
            colorButton7.setOnClickListener(this);

            colorButton7.setFilledColor(PRESET_COLORS[6]);
            toolSizeNotifier.addObserver(colorButton7);
        }

        recordAlertText = (TextView) PageDetailView.super.findViewById(R.id.txt_record_alert);
        closeRecordAlertButton = PageDetailView.super.findViewById(R.id.btn_close_record_alert);
        if (closeRecordAlertButton != null) {
            closeRecordAlertButton.setOnClickListener(this);
        }

        // Starts the 2000 ms auto-hide unless a subclass turns the alert off or thumbnails are
        // requested.
        if (shouldShowAlert() && !thumbnailsShown) {
            hideHandler.sendEmptyMessageDelayed(1, 2000);
        }

        // Attached last, after every child has been bound.
        if (toolController != null)
            toolController.attachView(this);
    }

    /**
     * True when at least one child of the tool group is visible. getSelectedToolResId relies on
     * this to report no tool when every button is hidden.
     */
    private boolean hasVisibleTool() {
        if (toolRadioGroup == null)
            return false;

        int count = toolRadioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = toolRadioGroup.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE)
                return true;
        }
        return false;
    }

    @Override
    public void setActiveTools(List<AnnotationTool> tools) {
        applyTools(filterTools(tools));
    }

    /**
     * Starts the font menu hidden and hooks up its buttons. It returns early when the layout has
     * no font menu.
     */
    private void initFontMenu() {

        if (fontMenu == null)
            return;

        fontMenu.setVisibility(GONE);

        fontBoldButton1 = (ImageButton) PageDetailView.super.findViewById(R.id.btn_font_bold);
        if (fontBoldButton1 != null) {
            fontBoldButton1.setOnClickListener(this);
        }

        fontBoldButton2 = (ImageButton) PageDetailView.super.findViewById(R.id.btn_font_bold);
        if (fontBoldButton2 != null) {
            fontBoldButton2.setOnClickListener(this);
        }
        fontBoldButton3 = (ImageButton) PageDetailView.super.findViewById(R.id.btn_font_bold);
        if (fontBoldButton3 != null) {
            fontBoldButton3.setOnClickListener(this);
        }
        fontBoldButton4 = (ImageButton) PageDetailView.super.findViewById(R.id.btn_font_bold);
        if (fontBoldButton4 != null) {
            fontBoldButton4.setOnClickListener(this);
        }
        fontBoldButton5 = (ImageButton) PageDetailView.super.findViewById(R.id.btn_font_bold);
        if (fontBoldButton5 != null) {
            fontBoldButton5.setOnClickListener(this);
        }
        fontDoneButton = (Button) PageDetailView.super.findViewById(R.id.btn_font_done);
        if (fontDoneButton != null) {
            fontDoneButton.setOnClickListener(this);
        }
    }

    public HListView getPageThumbListView() {
        return thumbnailList;
    }

    /**
     * Forgets the thumbnail request and animates the strip closed.
     */
    protected void resetState() {
        thumbnailsShown = false;
        setThumbnailsVisible(false);
    }

    /**
     * Showing passes 0 to the animator, while hiding passes the strip's current height, which is
     * read before the animation starts.
     */
    public void setThumbnailsVisible(boolean show) {
        if (thumbnailsView != null) {
            int h = thumbnailsView.getHeight();
            if (show) {
                PanelAnimator.animateVisibility(thumbnailsView, 0, View.VISIBLE);
            } else {
                PanelAnimator.animateVisibility(thumbnailsView, h, View.GONE);
            }
        }
    }

    /**
     * onDetachedFromWindow releases the presenter and sets it to null, so a reattached view gets a
     * new one here, because refreshTools needs one.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (toolController == null) {
            initViews();
            toolController.attachView(this);
        }
        if (hidePending) {
            hidePending = false;
            hideHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    /**
     * Releases what would outlive the window: the stroke popup, queued handler work, the size
     * observers and the presenter.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (strokePopup != null) {
            strokePopup.dismiss();
            strokePopup = null;
        }
        // Whether a hide was pending is recorded before the queue is cleared, so
        // onAttachedToWindow can queue it again. removeCallbacksAndMessages(null) also drops
        // posted runnables, such as a pending popup placement.
        hidePending = hideHandler.hasMessages(1);
        hideHandler.removeCallbacksAndMessages(null);

        // remove the color button observers
        toolSizeNotifier.deleteObservers();

        if (toolController != null) {
            toolController.detachView();
            // detachView, then release, then null, so that onAttachedToWindow knows to build a new
            // presenter.
            toolController.release();
            toolController = null;
        }
    }

    /**
     * Null or empty tools hide every tool button and click done, which reports showView to the
     * listener and exits annotation mode. With tools present and the menu open, the buttons are
     * refreshed and the panel is shown again.
     */
    private void updateToolButtons(List<AnnotationTool> tools) {
        if (toolRadioGroup == null)
            return;

        boolean isAnnotationMenuShown = annotationButtonsScroll != null
                && annotationButtonsScroll.getVisibility() == View.VISIBLE;

        if (tools == null || tools.isEmpty()) {
            int count = toolRadioGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = toolRadioGroup.getChildAt(i);
                view.setVisibility(View.GONE);
            }

            if (doneButton != null)
                doneButton.performClick();
        } else {
            if (isAnnotationMenuShown) {
                showAvailableTools();
                showToolPanel();
            }
        }
    }

    /**
     * Shows the buttons whose tool is enabled and hides the rest, then checks and selects the last
     * visible button in child order. Example: with draw, text and eraser enabled and the eraser
     * last among them, the eraser gets checked. Nothing happens when there are no active tools.
     */
    public void showAvailableTools() {
        if (activeTools == null || activeTools.isEmpty())
            return;

        if (toolRadioGroup != null) {
            int count = toolRadioGroup.getChildCount();
            View firstView = null;
            for (int i = 0; i < count; i++) {
                View view = toolRadioGroup.getChildAt(i);
                boolean active = isToolActive(view, activeTools);
                view.setVisibility(active ? View.VISIBLE : View.GONE);
                if (active)
                    firstView = view;
            }

            if (firstView instanceof Checkable) {
                ((Checkable) firstView).setChecked(true);
                // Marks an automatic picture selection. A later tap on any tool button clears the
                // flag again.
                if (firstView.getId() == R.id.annotation_picture)
                    imageToolSelected = true;
                selectToolView(firstView);
            }
        }
    }

    /**
     * Finds the tool whose view id matches the button and returns its enabled flag. Buttons with
     * no matching tool count as inactive and stay hidden.
     */
    private boolean isToolActive(View view, List<AnnotationTool> active) {
        for (AnnotationTool tool : active) {
            if (view.getId() == tool.getViewId()) {
                return tool.isEnabled();
            }
        }
        return false;
    }

    public boolean isAnnotating() {
        return annotating;
    }

    public boolean isAnnotationMenuShown() {
        if (annotationButtonsScroll == null)
            return false;
        return annotationButtonsScroll.getVisibility() == VISIBLE;
    }

    /**
     * Only the laser box is handled. The listener call is posted to a new Handler on the calling
     * thread's looper, so it runs after the current check-change dispatch returns.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
        if (button.getId() == R.id.page_detail_laser_point && eventListener != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    eventListener.setViewEnabled(button, isChecked);
                }
            });
        }
    }

    /**
     * Dispatches by view id. Every click, whatever its id, also reaches checkFontBold at the end.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The annotation icon opens the tool menu without choosing a tool, since it selects
        // resource id 0.
        if (id == R.id.page_annotation) {
            selectNoTool();
        } else if (id == R.id.page_annotation_done) {
            if (eventListener != null) {
                eventListener.showView(view);
            }
            exitAnnotation();
        } else if (id == R.id.page_detail_close) {
            onCloseClicked(view);
        } else if (id == R.id.page_record) {
            onRecordClicked(view);
        } else if (id == R.id.page_detail_selected_tool) {
            onSelectedToolClicked(view);
        } else if (id == R.id.annotation_highlight
                || id == R.id.annotation_bubble
                || id == R.id.annotation_picture
                || id == R.id.annotation_arrow
                || id == R.id.annotation_line
                || id == R.id.annotation_oval
                || id == R.id.annotation_rectangle
                || id == R.id.annotation_selecttool
                || id == R.id.annotation_eraser
                || id == R.id.annotation_text
                || id == R.id.annotation_draw
                || id == R.id.annotation_indicator) {
            // A user tap clears the automatic-picture flag before the tapped tool is applied.
            imageToolSelected = false;
            selectToolView(view);
        } else if (id == R.id.page_detail_selected_color) {
            onSelectedColorClicked(view);
        } else if (id == R.id.page_detail_color_1) {
            onColorSelected(view);
        } else if (id == R.id.page_detail_color_2) {
            onColorSelected(view);
        } else if (id == R.id.page_detail_color_3) {
            onColorSelected(view);
        } else if (id == R.id.page_detail_color_4) {
            onColorSelected(view);
        } else if (id == R.id.page_detail_color_5) {
            onColorSelected(view);
        } else if (id == R.id.page_detail_color_6) {
            onColorSelected(view);
        } else if (id == R.id.page_detail_color_7) {
            onColorSelected(view);
        } else if (id == R.id.txt_page_title) {
            onTitleClicked(view);
        } else if (id == R.id.page_detail_undo) {
            onUndoClicked(view);
        } else if (id == R.id.page_detail_redo) {
            onRedoClicked(view);
        } else if (id == R.id.annotation_more) {
            onMoreClicked(view);
        } else if (id == R.id.btn_close_record_alert) {
            hideRecordAlert();
        }

        checkFontBold(view);
    }

    private void onMoreClicked(View view) {
        if (eventListener != null)
            eventListener.onMoreClicked(view);
    }

    private void checkFontBold(View view) {
        // the font menu buttons have no action yet
        int id = view.getId();
        if (id == R.id.btn_font_bold) {
        } else if (id == R.id.btn_font_done) {
        }
    }

    private void onUndoClicked(View view) {
        if (eventListener != null) {
            eventListener.onUndoClicked(view);
        }
    }

    private void onRedoClicked(View view) {
        if (eventListener != null) {
            eventListener.onRedoClicked(view);
        }
    }

    private void onTitleClicked(View view) {
        if (eventListener != null) {
            eventListener.onTitleClicked(view);
        }
    }

    /**
     * Applies a colour button: it closes the colour group, restores secondary1, moves the chosen
     * button to the group's end, stores the colour for the current tool group, refreshes the
     * preview and reports the colour to the listener. Tools outside the pen, highlight and arrow
     * groups store no colour, although the preview still changes.
     */
    private void onColorSelected(View view) {
        if (colorRadioGroup != null) {
            colorRadioGroup.setVisibility(View.GONE);
        }

        if (secondary1View != null) {
            secondary1View.setVisibility(View.VISIBLE);
        }

        bringToFront(colorRadioGroup, view);

        // A click reaching this method comes from one of the seven colour buttons registered in
        // onFinishInflate, which is what makes this cast hold.
        ColorButton colorButton = (ColorButton) view;
        int color = colorButton.getFilledColor();
        int selectedTool = getSelectedToolResId();
        if (isPenTool(selectedTool)) {
            setPenColor(color);
        } else if (isHighlightTool(selectedTool)) {
            setHighlightColor(color);
        } else if (isArrowTool(selectedTool)) {
            sharedArrowColor = color;
        }

        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(VISIBLE);
            selectedColorButton.setFilledColor(color);
            if (view instanceof ColorButton) {
                // The preview copies the clicked button's stroke size as well as its colour.
                selectedColorButton.setStrokeSize(colorButton.getStrokeSize());
            }
            selectedColorButton.invalidate();
        }

        if (eventListener != null) {
            eventListener.showTitleRes(color);
        }
    }

    /**
     * The popup is not focusable but is outside-touchable, so touches outside it reach the
     * interceptor as ACTION_OUTSIDE while focus stays with the page.
     */
    protected PopupWindow createStrokePopup(View contentView, View.OnTouchListener touchInterceptor) {
        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0xeeeeee));
        popup.setFocusable(false);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor(touchInterceptor);

        return popup;
    }

    /**
     * Opens the colour group with the current colour moved to its end and shows the stroke-size
     * popup beside it. The popup is built once, and its slider stays bound to the tool selected at
     * that moment until a dismissal clears it.
     */
    private void onSelectedColorClicked(final View view) {
        final int toolResId;

        if (eventListener != null) {
            eventListener.onSelectedColorClicked(view);
        }

        applyPanelState(true);

        ColorButton colorButton = null;
        if (view instanceof ColorButton) {
            // Finds the first group child whose fill matches the tapped preview. If none matches,
            // i ends equal to the count and nothing is moved.
            int color = ((ColorButton) view).getFilledColor();
            int count = colorRadioGroup.getChildCount();
            int i;
            for (i = 0; i < count; i++) {
                colorButton = (ColorButton) colorRadioGroup.getChildAt(i);
                if (color == colorButton.getFilledColor())
                    break;

            }
            if (i >= 0 && i < colorRadioGroup.getChildCount() && colorButton != null)
                bringToFront(colorRadioGroup, colorButton);
        }

        if (strokePopup == null) {
            View contentView = inflate(getContext(), R.layout.page_detail_set_stroke_size, null);
            final TextView strokeValue = (TextView) contentView.findViewById(R.id.stroke_value);

            // Captured once per popup. The slider listener below uses this value, not the live
            // selection.
            toolResId = getSelectedToolResId();

            SeekBar strokeBar = (SeekBar) contentView.findViewById(R.id.seek_stroke_size);
            strokeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (isPenTool(toolResId)) {
                        // The slider is zero-based while sizes start at 1. Example: progress 3
                        // sets size 4 and shows "4".
                        setPenSize(progress + 1);
                    } else if (isHighlightTool(toolResId)) {
                        setHighlightSize(progress + 1);
                    } else if (isArrowTool(toolResId)) {
                        setArrowSize(progress + 1);
                    }

                    strokeValue.setText(String.valueOf(progress + 1));
                    if (eventListener != null) {
                        eventListener.showPageRange(toolResId, progress + 1);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Zero sizes fall back to the defaults. For other tools the slider keeps its layout
            // value. Example: pen with penSize 0 and defaultPenSize 4 puts the slider at progress
            // 3 and the label at "4".
            Integer strokeSize = null;
            if (isPenTool(toolResId)) {
                strokeSize = (penSize == 0) ? defaultPenSize : penSize;
            } else if (isHighlightTool(toolResId)) {
                strokeSize = (highlightSize == 0) ? defaultHighlightSize : highlightSize;
            } else if (isArrowTool(toolResId)) {
                strokeSize = (arrowSize == 0) ? defaultArrowSize : arrowSize;
            }
            if (strokeSize != null) {
                strokeBar.setProgress(strokeSize - 1);
                strokeValue.setText(String.valueOf(strokeSize));
            }

            // An outside touch dismisses the popup and sets the field to null, so the next tap
            // builds a fresh popup. Returning false leaves the event to the popup's normal
            // handling.
            strokePopup = createStrokePopup(contentView, new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE && strokePopup != null) {
                        strokePopup.dismiss();
                        strokePopup = null;
                    }
                    return false;
                }
            });

            strokePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Posted, so the panel changes run after the dismissal call has returned.
                    hideHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (secondary3View != null) {
                                secondary3View.setVisibility(View.VISIBLE);
                            }

                            applyPanelState(false);

                            if (eventListener != null) {
                                eventListener.onStrokePopupDismissed();
                            }
                        }
                    });
                }
            });
        }

        // Placement is posted to run after this click handling returns. Screen positions are read
        // at that later time.
        hideHandler.post(new Runnable() {
            @Override
            public void run() {
                int[] colorGroupLoc = new int[2];
                view.getLocationOnScreen(colorGroupLoc);

                int[] toolPanelLoc = new int[2];
                colorRadioGroup.getLocationOnScreen(toolPanelLoc);

                int popupWidth = getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_width);
                int popupHeight = getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_height);
                int offset = getResources().getDimensionPixelSize(R.dimen.page_detail_button_margin);

                // The popup sits just right of the colour group and is centred on the tapped
                // button. Example: group left 20, button width 60 and margin 8 give x 88; button
                // top 400, height 60 and popup height 100 give y 380.
                int x = toolPanelLoc[0] + view.getWidth() + offset;
                int y = colorGroupLoc[1] + view.getHeight() / 2 - popupHeight / 2;
                strokePopup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);

                if (secondary3View != null) {
                    secondary3View.setVisibility(View.GONE);
                }
            }
        });
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Both activate and deactivate clear the pause flag.
     */
    public void activate() {
        active = true;
        paused = false;
    }

    /**
     * Hides the record alert and re-enables it for the next time showAlert is called.
     */
    public void deactivate() {
        active = false;
        paused = false;
        if (secondary4View != null) {
            secondary4View.setVisibility(View.GONE);
        }
        recordAlertEnabled = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Recording cancels the pending auto-hide before the listener hears of it.
     */
    private void onRecordClicked(View view) {
        hideHandler.removeMessages(1);

        if (eventListener != null) {
            eventListener.onRecordClicked(view);
        }
    }

    private void onCloseClicked(View view) {
        if (eventListener != null) {
            eventListener.onCloseClicked(view);
        }
    }

    public void setPageTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * resId is a tool button's view id, or 0 for none. While the listener reports it is showing,
     * the call checks the button and then only requests note editing, with no panel change and no
     * dispatch. Otherwise the tool menu opens, refreshing the enabled tools first when no id is
     * given and annotation has not begun.
     */
    public void selectTool(int resId, boolean dispatchEvent) {
        if (resId != 0)
            toolRadioGroup.check(resId);

        if (eventListener != null && eventListener.isShowing()) {
            eventListener.onEditNoteRequested();
            return;
        } else {
            if (secondary1View != null) {
                secondary1View.setVisibility(View.GONE);
            }

            if (eventListener != null) {
                eventListener.onAnnotationStarted();
            }

            if (!annotating && resId == 0)
                showAvailableTools();

            showToolPanel();
        }

        if (dispatchEvent && eventListener != null && toolRadioGroup != null) {
            // Reports the group's checked id, which is -1 when nothing is checked.
            eventListener.showPageIndex(toolRadioGroup.getCheckedRadioButtonId());
        }

    }

    //select a specific available tool
    public void selectToolAndShow(int resId) {
        selectTool(resId, true);
    }

    /**
     * Opens the menu with no tool chosen and dispatches to the listener.
     */
    protected void selectNoTool() {
        selectToolAndShow(0);
    }

    /**
     * Reverses updateSelectedTool's annotation mode. It hides done, the previews and undo/redo,
     * unchecks the laser and returns to the main toolbar before telling the listener. The title
     * panel comes back only when the page is not active and the panel is not fixed.
     */
    public void exitAnnotation() {
        annotating = false;

        doneButton.setVisibility(GONE);

        if (titlePanel != null && !isActive() && !panelFixed) {
            titlePanel.setVisibility(View.VISIBLE);
        }

        if (laserPointerBox != null) {
            laserPointerBox.setChecked(false);
        }

        //hide selected color
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.GONE);
        }

        if (selectedToolIcon != null) {
            selectedToolIcon.setVisibility(View.GONE);
        }

        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }

        if (secondary1View != null) {
            secondary1View.setVisibility(View.VISIBLE);
        }

        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }

        restoreMainToolbar();

        if (eventListener != null) {
            eventListener.onAnnotationFinished();
        }
    }

    /**
     * setLoading(false) fires only when the menu had been visible, pairing with the
     * setLoading(true) from showToolPanel.
     */
    private void restoreMainToolbar() {
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.VISIBLE);
            onToolbarChanged();
        }

        boolean isToolPanelShown = false;
        if (annotationButtonsScroll != null) {
            isToolPanelShown = annotationButtonsScroll.getVisibility() != View.GONE;
            annotationButtonsScroll.setVisibility(View.GONE);
            if (isToolPanelShown && eventListener != null) {
                eventListener.setLoading(false);
            }
        }

        if (colorRadioGroup != null) {
            colorRadioGroup.setVisibility(View.GONE);
        }

        if (callback != null && active) {
            callback.onPanelToggled(false);
        }
    }

    /**
     * Swaps the main toolbar for the tool menu. Secondary panels 1 to 3 hide, and the listener
     * gets setLoading(true), only when the menu was not already visible, so repeated calls do not
     * signal again.
     */
    private void showToolPanel() {
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            onToolbarChanged();
        }

        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.VISIBLE) {
            annotationButtonsScroll.setVisibility(View.VISIBLE);
            // Scrolls the tool list to its bottom, deferred until after this method returns.
            annotationButtonsScroll.post(new Runnable() {
                @Override
                public void run() {
                    annotationButtonsScroll.fullScroll(View.FOCUS_DOWN);
                }
            });

            if (eventListener != null) {
                eventListener.setLoading(true);
            }

            if (secondary1View != null) {
                secondary1View.setVisibility(View.GONE);
            }

            if (secondary2View != null) {
                secondary2View.setVisibility(View.GONE);
            }

            if (secondary3View != null) {
                secondary3View.setVisibility(View.GONE);
            }
        }

        if (colorRadioGroup != null) {
            colorRadioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Subclass hook: returning true keeps secondary1View hidden in showNormalLayout.
     */
    protected boolean shouldKeepPanel() {
        return false;
    }

    /**
     * true shows the colour group in place of secondary1View, and false does the reverse. Both
     * hide the main toolbar and the tool menu, and setLoading(false) fires only when the menu had
     * been open.
     */
    private void applyPanelState(boolean isShowingColorPanel) {

        if (secondary1View != null) {
            secondary1View.setVisibility(isShowingColorPanel ? View.GONE : View.VISIBLE);
        }

        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            onToolbarChanged();
        }

        boolean isToolbarShown = false;
        if (annotationButtonsScroll != null) {
            isToolbarShown = annotationButtonsScroll.getVisibility() != View.GONE;
            annotationButtonsScroll.setVisibility(View.GONE);
            if (isToolbarShown && eventListener != null) {
                eventListener.setLoading(false);
            }
        }

        if (colorRadioGroup != null) {
            colorRadioGroup.setVisibility(isShowingColorPanel ? View.VISIBLE : View.GONE);
        }

        if (callback != null && active) {
            callback.onPanelToggled(isShowingColorPanel);
        }
    }

    /**
     * With the tool menu open, the tap confirms the checked tool. Otherwise it hides the previews
     * and secondary panels 1 and 2, notifies the listener and opens the menu.
     */
    private void onSelectedToolClicked(View view) {
        if (annotationButtonsScroll.getVisibility() == View.VISIBLE) {
            updateSelectedTool();
        } else {
            if (secondary1View != null) {
                secondary1View.setVisibility(View.GONE);
            }

            if (secondary2View != null) {
                secondary2View.setVisibility(View.GONE);
            }

            if (eventListener != null) {
                eventListener.onSelectedToolClicked(view);
            }

            if (selectedToolIcon != null) {
                selectedToolIcon.setVisibility(View.GONE);
                selectedToolIcon.setImageResource(0);
            }

            if (selectedColorButton != null) {
                selectedColorButton.setVisibility(View.GONE);
            }

            showToolPanel();
        }
    }

    /**
     * Enters or refreshes annotation mode for the checked tool, and returns unchanged when
     * getSelectedToolResId gives 0. The first entry shows done, hides the title panel unless it is
     * fixed, and unchecks the laser. After that the tool menu and colour group close, the page,
     * secondary panels and undo/redo show, and the preview shows the tool icon with its colour and
     * size.
     */
    public void updateSelectedTool() {
        int selectedToolResId = getSelectedToolResId();
        if (selectedToolResId == 0)
            return;

        if (!annotating) {
            annotating = true;

            doneButton.setVisibility(VISIBLE);

            if (titlePanel != null && !panelFixed) {
                titlePanel.setVisibility(GONE);
            }

            if (laserPointerBox != null) {
                laserPointerBox.setChecked(false);
            }
        }

        if (eventListener != null) {
            RadioGroup group = toolRadioGroup;
        }

        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            onToolbarChanged();
        }

        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);
            if (eventListener != null) {
                eventListener.setLoading(false);
            }
        }

        if (colorRadioGroup != null) {
            colorRadioGroup.setVisibility(View.GONE);
        }

        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.VISIBLE);
        }

        if (callback != null && active) {
            callback.onPanelToggled(true);
        }

        if (primaryView != null) {
            primaryView.setVisibility(View.VISIBLE);
        }

        if (secondary1View != null) {
            secondary1View.setVisibility(View.VISIBLE);
        }

        if (secondary2View != null) {
            secondary2View.setVisibility(View.VISIBLE);
        }

        if (secondary3View != null) {
            secondary3View.setVisibility(View.VISIBLE);
        }

        // show selected tool
        if (selectedToolIcon != null) {
            selectedToolIcon.setVisibility(View.VISIBLE);
            selectedToolIcon.setImageResource(selectedToolResId);
        }

        // Each group falls back to its default while the shared colour or size is zero. For tools
        // outside the three groups, such as text, the preview keeps its last colour and size.
        if (selectedColorButton != null) {
            if (isPenTool(selectedToolResId)) {
                if (sharedPenColor == 0) {
                    selectedColorButton.setFilledColor(defaultPenColor);
                } else {
                    selectedColorButton.setFilledColor(sharedPenColor);
                }

                if (penSize == 0) {
                    selectedColorButton.setStrokeSize(defaultPenSize);
                } else {
                    selectedColorButton.setStrokeSize(penSize);
                }
            } else if (isHighlightTool(selectedToolResId)) {
                if (sharedHighlightColor == 0) {
                    selectedColorButton.setFilledColor(defaultHighlightColor);
                } else {
                    selectedColorButton.setFilledColor(sharedHighlightColor);
                }

                if (highlightSize == 0) {
                    selectedColorButton.setStrokeSize(defaultHighlightSize);
                } else {
                    selectedColorButton.setStrokeSize(highlightSize);
                }
            } else if (isArrowTool(selectedToolResId)) {
                if (sharedArrowColor == 0) {
                    selectedColorButton.setFilledColor(defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(sharedArrowColor);
                }

                if (arrowSize == 0) {
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                } else {
                    selectedColorButton.setStrokeSize(arrowSize);
                }
            }

            // Shown only for stroke tools and the indicator. The indicator has no colour branch
            // above, so its preview keeps whatever fill it had before.
            selectedColorButton.setVisibility(hasShapeSelected() ? VISIBLE : GONE);

            if (eventListener != null) {
                eventListener.showTitleRes(selectedColorButton.getFilledColor());
                eventListener.showPageRange(selectedToolResId, selectedColorButton.getStrokeSize());
            }
        }

        if (callback != null && active) {
            callback.onPanelToggled(true);
        }
    }

    void hideAnnotationIcon() {
        if (annotationIcon != null) {
            annotationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The icon switches to the note-edit image while the listener reports showing, and keeps its
     * current image when there is no listener. The laser box is visible only when allowed and not
     * paused, and disallowing it also unchecks it.
     */
    public void setAnnotationIconState(boolean canAnnotate, boolean showLaser) {
        if (annotationIcon != null) {
            if (eventListener != null) {
                if (eventListener.isShowing()) {
                    annotationIcon.setImageResource(R.drawable.note_edit);
                } else {
                    annotationIcon.setImageResource(R.drawable.page_annotation);
                }
            }
            annotationIcon.setVisibility(View.VISIBLE);
            annotationIcon.setEnabled(canAnnotate);
        }

        if (laserPointerBox != null) {
            laserPointerBox.setVisibility(showLaser && !isPaused() ? View.VISIBLE : View.GONE);
            if (!showLaser) {
                laserPointerBox.setChecked(false);
            }
        }
    }

    /**
     * Maps the checked tool button to its drawable, which is what the category tests expect and
     * what selectedToolIcon displays. Returns 0 when the group is missing, no tool button is
     * visible, or nothing is checked, since the group then reports -1.
     */
    private int getSelectedToolResId() {
        if (toolRadioGroup == null || !hasVisibleTool())
            return 0;

        int id = toolRadioGroup.getCheckedRadioButtonId();
        if (id == R.id.annotation_highlight) {
            return R.drawable.annotation_highlight;
        } else if (id == R.id.annotation_picture) {
            return R.drawable.annotation_image;
        } else if (id == R.id.annotation_arrow) {
            return R.drawable.annotation_arrow;
        } else if (id == R.id.annotation_selecttool) {
            return R.drawable.annotation_selecttool;
        } else if (id == R.id.annotation_eraser) {
            return R.drawable.annotation_eraser;
        } else if (id == R.id.annotation_text) {
            return R.drawable.annotation_text;
        } else if (id == R.id.annotation_bubble) {
            return R.drawable.annotation_text_speech_bubble;
        } else if (id == R.id.annotation_line) {
            return R.drawable.annotation_line;
        } else if (id == R.id.annotation_oval) {
            return R.drawable.annotation_oval;
        } else if (id == R.id.annotation_rectangle) {
            return R.drawable.annotation_rect;
        } else if (id == R.id.annotation_draw) {
            return R.drawable.annotation_pen;
        } else if (id == R.id.annotation_indicator) {
            return R.drawable.annotation_ds_indicator;
        }

        return 0;
    }

    /**
     * Compares view ids, unlike the drawable-based category tests.
     */
    private boolean hasShapeSelected() {
        if (toolRadioGroup == null)
            return false;

        int id = toolRadioGroup.getCheckedRadioButtonId();
        return id == R.id.annotation_draw || id == R.id.annotation_highlight
                || id == R.id.annotation_arrow || id == R.id.annotation_line
                || id == R.id.annotation_oval || id == R.id.annotation_rectangle
                || id == R.id.annotation_indicator;

    }

    /**
     * A tapped radio button is already checked when onClick runs, so updateSelectedTool reads the
     * new tool. The button is first moved to the group's end and its id reported to the listener.
     */
    private void selectToolView(View view) {
        bringToFront(toolRadioGroup, view);

        if (eventListener != null)
            eventListener.showMessageRes(view.getId());

        updateSelectedTool();
    }

    /**
     * Removing and re-adding a child places it last. Example: with seven children and the tapped
     * one at index 2, it moves to index 6; a child already at index 6 stays put.
     */
    private void bringToFront(RadioGroup radioGroup, View child) {
        int count = radioGroup.getChildCount();
        int topIndex = count - 1;
        int clickedIndex = radioGroup.indexOfChild(child);
        if (child != null && clickedIndex != topIndex) {
            radioGroup.removeView(child);
            radioGroup.addView(child);
        }
    }

    public boolean isPageVisible() {
        return primaryView.getVisibility() == View.VISIBLE;
    }

    /**
     * Cancels the pending auto-hide and shows the controls at once.
     */
    protected void showImmediately() {
        hideHandler.removeMessages(1);
        showNormalLayout();
    }

    /**
     * In order of precedence: while the listener is editing, or when immediate is set, the
     * controls are shown. During annotation nothing changes. With the tool menu open, the checked
     * tool is applied. Otherwise the controls toggle, hiding when the primary view is visible and
     * showing when it is not.
     */
    protected void updateVisibility(boolean immediate) {
        if (eventListener != null && eventListener.isEditing()) {
            showNormalLayout();
            return;
        }

        if (immediate) {
            showNormalLayout();
            return;
        }

        if (annotating)
            return;

        boolean isShowing = isPageVisible();
        boolean showTools = tryShowToolPanel(false);
        if (!showTools) {
            if (isShowing) {
                hideAll();
            } else {
                showNormalLayout();
            }
        }
    }

    /**
     * With force, or with the menu open, applies the checked tool and returns true, even when
     * updateSelectedTool returns early for lack of a tool.
     */
    private boolean tryShowToolPanel(boolean showByForce) {
        if (showByForce || isAnnotationMenuShown()) {
            updateSelectedTool();
            return true;
        }
        return false;
    }

    /**
     * The main toolbar shows only when thumbnails are not requested and the manager does not lock
     * it. secondary2View shows only during annotation, and secondary1View follows shouldKeepPanel.
     */
    protected void showNormalLayout() {
        if (mainToolbar != null
                && !thumbnailsShown
                && !AnnotationManager.getInstance().isToolbarLocked()) {
            mainToolbar.setVisibility(View.VISIBLE);
            onToolbarChanged();
        }

        if (primaryView != null) {
            primaryView.setVisibility(View.VISIBLE);
        }

        if (secondary1View != null) {
            secondary1View.setVisibility(shouldKeepPanel() ? View.GONE
                    : View.VISIBLE);
        }

        if (secondary2View != null) {
            secondary2View.setVisibility(annotating ? View.VISIBLE : View.GONE);
        }

        if (secondary3View != null) {
            secondary3View.setVisibility(View.VISIBLE);
        }

        if (thumbnailsView != null && thumbnailsShown) {
            thumbnailsView.setVisibility(View.VISIBLE);
        }

        if (callback != null && active) {
            callback.onPanelToggled(false);
        }
    }

    /**
     * Subclass hook, called after each change to the main toolbar's visibility.
     */
    protected void onToolbarChanged() {
    }

    /**
     * Hides the toolbar, the page and secondary panels 1 to 3, plus the thumbnail strip when
     * requested. It also cancels the pending auto-hide and reports onPanelToggled(true) while
     * active.
     */
    protected void hideAll() {
        hideHandler.removeMessages(1);

        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            onToolbarChanged();
        }

        if (thumbnailsView != null && thumbnailsShown) {
            thumbnailsView.setVisibility(View.GONE);
        }

        if (primaryView != null) {
            primaryView.setVisibility(View.GONE);
        }

        if (secondary1View != null) {
            secondary1View.setVisibility(View.GONE);
        }

        if (secondary2View != null) {
            secondary2View.setVisibility(View.GONE);
        }

        if (secondary3View != null) {
            secondary3View.setVisibility(View.GONE);
        }

        if (callback != null && active) {
            callback.onPanelToggled(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    public void setEnabledState(boolean enable) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String error) {
    }

    public void setUndoEnabled(boolean undoEnable) {
        if (undoButton != null) {
            undoButton.setEnabled(undoEnable);
        }
    }

    public void setRedoEnabled(boolean redoEnable) {
        if (redoButton != null) {
            redoButton.setEnabled(redoEnable);
        }
    }

    /**
     * Finds the first button mapped to the tool and checks it without dispatching to the listener.
     * SparseArray.indexOfValue compares by reference, and a tool with no mapping is ignored.
     */
    public void setShapeDrawTool(ShapeDrawTool shapeDrawTool) {
        int idx = buttonToolMap.indexOfValue(shapeDrawTool);
        if (idx != -1) {
            selectTool(buttonToolMap.keyAt(idx), false);
        }
    }

    /**
     * Gives each tool the id of its radio button by type, 0 to 11. Any other type gets -1.
     */
    private void setViewIdForTools(List<AnnotationTool> tools) {
        if (tools == null)
            return;

        for (AnnotationTool tool : tools) {
            switch (tool.getType()) {
                case 0:
                    tool.setViewId(R.id.annotation_draw);
                    break;
                case 1:
                    tool.setViewId(R.id.annotation_text);
                    break;
                case 2:
                    tool.setViewId(R.id.annotation_rectangle);
                    break;
                case 3:
                    tool.setViewId(R.id.annotation_arrow);
                    break;
                case 4:
                    tool.setViewId(R.id.annotation_eraser);
                    break;
                case 5:
                    tool.setViewId(R.id.annotation_highlight);
                    break;
                case 6:
                    tool.setViewId(R.id.annotation_bubble);
                    break;
                case 7:
                    tool.setViewId(R.id.annotation_picture);
                    break;
                case 8:
                    tool.setViewId(R.id.annotation_oval);
                    break;
                case 9:
                    tool.setViewId(R.id.annotation_line);
                    break;
                case 10:
                    tool.setViewId(R.id.annotation_selecttool);
                    break;
                case 11:
                    tool.setViewId(R.id.annotation_indicator);
                    break;
                default:
                    tool.setViewId(-1);
                    break;
            }
        }
    }

    protected boolean shouldShowAlert() {
        return true;
    }

    /**
     * Shows the alert panel and its text unless the user has closed the alert since the last
     * deactivate, or the layout has no alert panel.
     */
    public void showAlert(CharSequence text) {
        if (!recordAlertEnabled) {
            return;
        }

        if (secondary4View == null) {
            return;
        }
        if (secondary4View.getVisibility() == View.GONE) {
            secondary4View.setVisibility(View.VISIBLE);
        }

        if (recordAlertText != null) {
            recordAlertText.setText(text);
        }
    }

    /**
     * Closing the alert keeps it hidden until deactivate enables it again.
     */
    private void hideRecordAlert() {
        recordAlertEnabled = false;
        if (secondary4View != null) {
            secondary4View.setVisibility(GONE);
        }
    }

    public void setAnnotationMoreButtonVisibility(boolean visible) {
        moreButtonVisible = visible;
        if (moreButton != null) {
            moreButton.setVisibility(moreButtonVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pulls the presenter's current tools and runs them through the filter. The presenter is null
     * between detach and the next attach.
     */
    public void refreshTools() {
        setActiveTools(toolController.getAnnotationTools());
    }

    /**
     * fixed stops later annotation entry and exit from changing the title panel's visibility.
     */
    protected void setPanelVisible(boolean fixed, boolean visible) {
        if (titlePanel != null) {
            titlePanel.setVisibility(visible ? VISIBLE : GONE);
        }
        panelFixed = fixed;
    }

    public boolean isImageToolSelected() {
        return imageToolSelected;
    }
}
