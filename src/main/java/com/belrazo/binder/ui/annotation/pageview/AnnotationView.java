/*
 * Hosts one annotation page as a stack of full-size child layers: a background bitmap layer, a
 * select layer holding saved SVG elements, a draw layer for the element being edited, a text layer
 * and a position-comment layer. Touches enter through handleTouch, which sends them to the base
 * view's gesture handling or to the draw layer, depending on the annotating flag. Selecting an
 * element hides it in the select layer and hands it to the draw layer. clearSelection or
 * saveSelection later writes modified elements back through finishDraw or finishDrawList. Matrix
 * changes from the background side set the view-to-model matrices, the page rectangle in
 * AnnotationManager and the four margin handles, while many branches read AnnotationManager's mode
 * from its singleton on each call.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.annotation.element.ElementInfo;
import com.annotation.element.FieldElement;
import com.annotation.element.PaintElement;
import com.annotation.element.SvgAudioElement;
import com.annotation.element.SvgResourceElement;
import com.annotation.element.SvgToggleElement;
import com.annotation.element.TextElement;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.ShapeType;
import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;
import com.belrazo.binder.ui.annotation.pageview.tools.LayerTool;
import com.belrazo.binder.ui.annotation.pageview.tools.LayerToolManager;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.PageLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgSelectLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.TextLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignFieldDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.ElementSelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.LayerHost;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.SignDrawCallback;
import com.belrazo.binder.ui.page.signature.SignatureUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This is a view for an annotation page. It has several layers: background, select and draw.
 */
public class AnnotationView extends BaseAnnotationView implements AnnotationViewListener, ElementSelectCallback, SignDrawCallback, LayerHost, PageLayer.PageLayerCallback {

    private static final String TAG = "AnnotationView";

    /**
     * Child layers are created once in initViews and are not reassigned anywhere in this view.
     * Their addView order there sets which one draws over which.
     */
    private BackgroundLayer backgroundLayer;
    private SvgSelectLayer selectLayer;
    private DrawLayer drawLayer;
    private TextLayer textLayer;
    private PositionCommentLayer positionCommentLayer;

    /**
     * pageWidth and pageHeight hold the unrotated size from setPageSize. viewWidth and viewHeight
     * start equal to them, but showBackgroundImage swaps them for rotations that are odd multiples
     * of 90. The view pair is what the layers and the matrix mapping use.
     */
    private float pageWidth, pageHeight;
    private float viewWidth, viewHeight;

    /**
     * Plain views that onMatrixChanged sizes to the four margins between this view's edges and the
     * mapped page rectangle.
     */
    private View leftHandle, topHandle, rightHandle, bottomHandle;

    /**
     * Model-to-view transform last passed to onMatrixChanged; it stays null until that first call.
     */
    private Matrix matrix;

    private ModelCallback modelCallback;
    private CommentSelectListener pageControl;

    /**
     * Set when a second pointer goes down and cleared on each new ACTION_DOWN. While it is set,
     * handleTouch keeps annotating touches away from the draw layer.
     */
    private boolean touchActive = false;

    /**
     * initViews maps the integer keys 1, 2 and 3 to the select, draw and text layers.
     */
    private Map<Integer, LayerTool> layerToolMap = new HashMap<>();

    /**
     * Starts as an identity matrix, so view-to-model mapping leaves points unchanged until
     * onMatrixChanged inverts the first real matrix into it.
     */
    private Matrix inverseMatrix = new Matrix();

    /**
     * Optional listeners. eraseAt reports model coordinates to the first, and onMatrixChanged
     * forwards each new matrix to the second.
     */
    private AnnotationViewListener.EraseCallback eraseCallback = null;
    private AnnotationViewListener.MatrixChangedCallback matrixCallback = null;

    // Id of the last element selected in sign mode
    private String lastSelectedId;

    /**
     * Each bitmap passed through showBackgroundImage, addBitmap or addBitmapWithRotation is
     * tracked here by soft reference. releaseResources can then recycle the ones still reachable
     * when the view detaches.
     */
    private List<SoftReference<Bitmap>> bitmapRefs = new ArrayList<>();

    /**
     * Default constructor
     *
     * @param context
     */
    public AnnotationView(Context context) {
        super(context);
        initViews();
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The four-argument View constructor exists only from Lollipop on, hence the TargetApi mark.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Initialize child views
     */
    protected void initViews() {

        // All child views are placed in regular frame layout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Children are added bottom to top. A FrameLayout draws later children over earlier ones,
        // so the background is lowest and the comment layer sits above the draw and text layers.
        backgroundLayer = new BackgroundLayer(getContext());
        addView(backgroundLayer, lp);

        selectLayer = new SvgSelectLayer(getContext());
        addView(selectLayer, lp);

        drawLayer = new DrawLayer(getContext());
        // The draw and text layers start hidden. startAnnotationWithShapeDrawTool,
        // onElementSelected and onTextElementTapped make them visible.
        drawLayer.setVisibility(View.GONE);
        addView(drawLayer, lp);

        textLayer = new TextLayer(getContext());
        textLayer.setVisibility(View.GONE);
        addView(textLayer, lp);

        positionCommentLayer = new PositionCommentLayer(getContext());
        addView(positionCommentLayer, lp);

        // Each handle starts with zero thickness along its axis and is pinned by gravity to one
        // edge. onMatrixChanged later gives it its real width or height.
        lp = new FrameLayout.LayoutParams(
                0, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT;
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
        rlp.gravity = Gravity.RIGHT;

        FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 0);
        tlp.gravity = Gravity.TOP;
        FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 0);
        blp.gravity = Gravity.BOTTOM;

        // The handles are added after every layer, so they draw on top of all of them.
        leftHandle = new View(this.getContext());
        addView(leftHandle, lp);
        rightHandle = new View(this.getContext());
        addView(rightHandle, rlp);
        topHandle = new View(this.getContext());
        addView(topHandle, tlp);
        bottomHandle = new View(this.getContext());
        addView(bottomHandle, blp);


        layerToolMap.put(1, selectLayer);
        layerToolMap.put(2, drawLayer);
        layerToolMap.put(3, textLayer);

        // The background layer gets every other layer and this view registered as page-layer
        // callbacks.
        backgroundLayer.addPageLayerCallback(selectLayer);
        backgroundLayer.addPageLayerCallback(drawLayer);
        backgroundLayer.addPageLayerCallback(textLayer);
        backgroundLayer.addPageLayerCallback(positionCommentLayer);
        backgroundLayer.addPageLayerCallback(this);

        // setPageSize and showBackgroundImage walk meet to hand the view size to each layer, so
        // every layer added here receives the same size.
        meet.add(drawLayer);
        meet.add(selectLayer);
        meet.add(backgroundLayer);
        meet.add(textLayer);
        if (positionCommentLayer != null) {
            meet.add(positionCommentLayer);
        }

        // Selection events from the select and text layers are delivered back to this view through
        // ElementSelectCallback.
        selectLayer.setSelectCallback(this);
        textLayer.setSelectCallback(this);
    }

    @Override
    public boolean handleTouch(MotionEvent event) {

        // touchActive is worked out once per gesture. A fresh ACTION_DOWN clears it, a second
        // pointer sets it, and it stays set until the next ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchActive = false;
        } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN
                || event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
            touchActive = true;
        }
        // While annotating, the base view's pan and zoom run only when the draw layer allows
        // gestures. Single-finger events go to the draw layer. Once a second finger is down, every
        // event is consumed here without drawing.
        if (annotating) {
            if (drawLayer.isGestureEnabled()) {
                super.handleTouch(event);
                processGesture(event);
            }
            if (!touchActive && drawLayer != null) {
                return drawLayer.handleTouch(event);
            } else {
                return true;
            }

        } else {
            // Outside annotation, every event feeds the base handler and processGesture, and false
            // is returned whatever they did.
            super.handleTouch(event);
            processGesture(event);
        }
        return false;
    }

    public void setPrimary(boolean primary) {

        // Only becoming primary triggers a redraw of the select layer; passing false does nothing.
        if (primary && selectLayer != null)
            selectLayer.invalidate();
    }

    /**
     * Map points between view and model
     *
     * @param points - points to be mapped
     * @param view   - if <b>true</b> then points will be mapped from model to view, <br>
     *               if <b>false</b> then points will be mapped from view to model
     */
    public void mapPoints(float[] points, boolean view) {
        // The view flag picks exactly one branch. While matrix is still null, a model-to-view call
        // leaves the points as they are.
        if (matrix != null && view) {
            matrix.mapPoints(points);
        }
        if (inverseMatrix != null && !view) {
            inverseMatrix.mapPoints(points);
        }
    }

    public int[] getBitmapSizeForPDFRender() {
        // Requires onMatrixChanged to have run, since matrix is null before that. Example: a 600
        // by 800 view page under a matrix scaling by 2 gives 1200 by 1600, with any fractions
        // truncated by the int casts.
        RectF rect = new RectF(0, 0, viewWidth, viewHeight);
        matrix.mapRect(rect);
        return new int[]{(int) rect.width(), (int) rect.height()};
    }

    /**
     * Set page size
     *
     * @param pageWidth  - page width
     * @param pageHeight - page height
     */
    public void setPageSize(float pageWidth, float pageHeight) {
        Log.d(TAG, "setPageSize: " + pageWidth + ", " + pageHeight);
        // Page and view sizes start equal here. A later showBackgroundImage with a rotation of 90
        // or 270 swaps the view pair.
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.viewWidth = pageWidth;
        this.viewHeight = pageHeight;

        for (PageLayer layer : meet) {
            layer.setPageSize(viewWidth, viewHeight);
        }
    }

    /**
     * Set current draw color
     *
     * @param color
     */
    public void setColor(int color) {
        if (drawLayer != null) {
            // Arrow lines take the color as both fill and stroke. Every other tool gets it as
            // stroke only, and its fill is cleared to null.
            if (drawLayer.getShapeDrawTool() == ShapeDrawTool.ArrowLine) {
                drawLayer.setFillColor(color);
                drawLayer.setStrokeColor(color);
            } else {
                drawLayer.setStrokeColor(color);
                drawLayer.setFillColor(null);
            }
        }
    }

    public void showBackground(String filePath) {
        // With no path, a blank ARGB_8888 bitmap the size of the page becomes the background, but
        // only if neither page side is zero; a zero side leaves the background untouched. With a
        // path, the image is decoded sampled toward 1024 by 1024, and decodeSampled yields null if
        // the decode runs out of memory.
        if (TextUtils.isEmpty(filePath)) {
            if (pageWidth != 0 && pageHeight != 0) {
                Bitmap bitmap = Bitmap.createBitmap((int) pageWidth, (int) pageHeight, Bitmap.Config.ARGB_8888);
                backgroundLayer.setBitmap(bitmap, true);
            }
        } else {
            Bitmap bitmap = decodeSampled(filePath, 1024, 1024, true);
            backgroundLayer.setBitmap(bitmap, true);
        }
    }

    public void showBackgroundImage(String filePath, int rotation, boolean useGlide, boolean needFullResolution) {
        Log.d(TAG, "showBackground() called with: path = [" + filePath + "], rotation = [" + rotation + "]], isGif = [" + useGlide + "]");

        // Rotations of 90, 270 or -90 swap the page sides, so a 600 by 800 page becomes an 800 by
        // 600 view. Each layer gets the new view size before the bitmap is set.
        if (rotation % 180 != 0) {
            viewWidth = pageHeight;
            viewHeight = pageWidth;
        } else {
            viewWidth = pageWidth;
            viewHeight = pageHeight;
        }

        for (PageLayer layer : meet) {
            layer.setPageSize(viewWidth, viewHeight);
        }

        Bitmap bitmap = null;
        // Glide path: a blank ALPHA_8 bitmap with the sampled image size is set first, then Glide
        // loads the file at that size with the background layer as target. Example: a 4000 by 3000
        // file samples by 4 to a 1000 by 750 placeholder and request. If the bounds are not
        // positive, the page size is used instead.
        if (useGlide) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            decodeBounds(filePath, options);
            int targetWidth = 0;
            int targetHeight = 0;
            if (options.outWidth > 0 && options.outHeight > 0) {
                int inSample = calculateInSampleSize(options.outWidth, options.outHeight, 1024, 1024);
                targetWidth = options.outWidth / inSample;
                targetHeight = options.outHeight / inSample;
                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ALPHA_8);
            } else {
                targetWidth = (int) pageWidth;
                targetHeight = (int) pageHeight;
                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ALPHA_8);
            }
            bitmapRefs.add(new SoftReference<>(bitmap));
            backgroundLayer.setBitmap(bitmap, true, rotation);
            // The request asks Glide to resize to the target size and to bypass its memory cache.
            // It returns before the image arrives.
            loadGlideImage(filePath, targetWidth, targetHeight);
        } else {
            // A full-resolution decode hides the select and comment layers. The sampled decode
            // shows them again, so going back to it restores both.
            if (needFullResolution) {
                bitmap = decodeFull(filePath);
                if (selectLayer != null)
                    selectLayer.setVisibility(View.GONE);
                if (positionCommentLayer != null)
                    positionCommentLayer.setVisibility(View.GONE);
            } else {
                bitmap = decodeSampled(filePath, 1024, 1024, true);
                if (selectLayer != null)
                    selectLayer.setVisibility(View.VISIBLE);
                if (positionCommentLayer != null)
                    positionCommentLayer.setVisibility(View.VISIBLE);
            }

            bitmapRefs.add(new SoftReference<>(bitmap));
            backgroundLayer.setBitmap(bitmap, true, rotation);
        }

        // After the background changes, the element with the current id is looked up again in the
        // select layer and reselected. In mode 2 this id can be the last one selected.
        // selectElement ignores a null lookup.
        if (!TextUtils.isEmpty(getCurrentElementId()) && selectLayer != null) {
            ElementInfo newElementInfo = selectLayer.findElementById(getCurrentElementId());
            selectElement(newElementInfo);
        }
    }

    private void decodeBounds(String filePath, BitmapFactory.Options options) {
        // Reads only the image size into outWidth and outHeight, without decoding pixels. The
        // caller checks that both are positive before trusting them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
    }

    public void addBitmap(Bitmap bitmap) {
        // Tracks the bitmap for recycling on detach before handing it over, always with true as
        // the second argument. addBitmapWithRotation lets the caller choose that flag.
        bitmapRefs.add(new SoftReference<>(bitmap));
        backgroundLayer.setBitmap(bitmap, true);
    }

    public void addBitmapWithRotation(Bitmap bitmap, int rotation, boolean needNotifyRecycle) {
        bitmapRefs.add(new SoftReference<>(bitmap));
        backgroundLayer.setBitmap(bitmap, needNotifyRecycle, rotation);
    }

    public void loadGlideImage(String path, int targetWidth, int targetHeight) {
        Glide.with(getContext())
                .load(path)
                .apply(RequestOptions.overrideOf(targetWidth, targetHeight).skipMemoryCache(true))
                .into(backgroundLayer);
    }

    /**
     * Add an SVG element to the select layer.
     *
     * @param id        - element ID
     * @param improt    - element type
     * @param svgString - SVG tag itself
     */
    public void addSvg(String id, int improt, String svgString) {
        Log.i(TAG, "SVG CRUD: addSvg() called with: id = {}, elementType = {}, svgTag = {}", id,
                improt, svgString);
        // The select layer is made visible first, since a full-resolution background may have
        // hidden it.
        selectLayer.setVisibility(VISIBLE);
        boolean newAdded = selectLayer.addSvg(id, improt, svgString);
        Log.i(TAG, "addSvg: newAdded = {} id = {} svgTag = {}", newAdded, id, svgString);
        // Only a newly added element is scrolled to. This also requires that
        // SignatureUtils.isValidJpegQuality accepts its type, that the type is not 90 and that the
        // mode is 2. scrollToElement then also selects the element.
        if (newAdded) {
            if (SignatureUtils.isValidJpegQuality(improt) &&
                    improt != 90 &&
                    AnnotationManager.getInstance().getMode() == 2) {
                scrollToElement(id);
            }
        }
    }

    public void deleteSvg(String id) {
        Log.i(TAG, "SVG CRUD: deleteSvg() called with: id = {}", id);
        selectLayer.deleteSvg(id, true);

        // In mode 4 a deletion also ends any text editing in progress.
        if (textLayer != null && 4 == AnnotationManager.getInstance().getMode()) {
            textLayer.finishEditing();
        }
    }

    public void deleteAllSvgs() {
        Log.d(TAG, "SVG CRUD: deleteAllSvgs() called");
        selectLayer.deleteAllSvgs();
    }

    public void startAnnotationWithShapeDrawTool(ShapeDrawTool shapeDrawTool) {
        Log.d(TAG, "startAnnotationWithShapeDrawTool() called with: tool = [" + shapeDrawTool + "]");
        drawLayer.setVisibility(VISIBLE);
        // ShapeDrawTool.None keeps whichever tool the draw layer already has.
        if (shapeDrawTool != ShapeDrawTool.None) {
            drawLayer.setShapeDrawTool(shapeDrawTool);
        }

        // This view is registered for draw, select and move callbacks before annotating turns on,
        // so the first touch routed to the draw layer already reports back here.
        drawLayer.setDrawCallback(this);
        drawLayer.setSelectCallback(this);
        drawLayer.setMovableCallback(this);

        annotating = true;
    }

    public void stopAnnotation(boolean needSaveAll) {
        Log.i(TAG, "stopAnnotation() called with: save = {}", needSaveAll);
        // Only with needSaveAll is the selection written back through clearSelection. Without it,
        // the draw layer is hidden with its selection left as it is.
        if (needSaveAll) {
            clearSelection();
        }
        drawLayer.setVisibility(GONE);

        // The shared LayerToolManager singleton is reset on every stop.
        LayerToolManager.getInstance().reset();

        annotating = false;

    }

    /**
     * This override has no effect; setColor is what sets the draw layer's stroke color.
     */
    @Override
    public void setStrokeColor(Integer strokeColor) {
    }

    public void setShapeDrawTool(ShapeDrawTool shapeDrawStyle) {
        Log.d(TAG, "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "]");
        // The current selection is written back and any open popup is closed before the tool
        // changes.
        clearSelection();
        if (pageControl != null) {
            pageControl.dismissPopup();
        }
        drawLayer.setShapeDrawTool(shapeDrawStyle);
    }

    @Override
    public void onElementTapped() {
        if (null != pageControl) {
            pageControl.dismissPopup();
        }
        // Expects the draw layer to have a current element and pageControl to be set, since both
        // are used below without checks.
        ElementInfo element = drawLayer.getCurrentSvgElement();
        // In the Select tool, a tapped element switches the draw tool to the element's own tool,
        // which keeps editing the element as it stands, before its action runs.
        if (drawLayer.getShapeDrawTool() == ShapeDrawTool.Select) {
            drawLayer.setShapeDrawTool(element.getShapeDrawTool(), true);
            pageControl.setShapeDrawTool(element.getShapeDrawTool());
            drawLayer.selectElement(element);
        }
        // The element's own tool picks the action. Text opens the text editor, a signature
        // requests one, an audio bubble plays its data, and Sign elements branch on their type.
        if (element.getShapeDrawTool() == ShapeDrawTool.Text) {
            onTextElementTapped((PaintElement) element);
        } else if (element.getShapeDrawTool() == ShapeDrawTool.Signature) {
            pageControl.requestSignature();
        } else if (element.getShapeDrawTool() == ShapeDrawTool.AudioBubble) {
            pageControl.playAudioBubble(((SvgAudioElement) element).getBubbleTagData());
        } else if (element.getShapeDrawTool() == ShapeDrawTool.Sign) {
            // Sign types 60 and 70 request a signature or field input, 80 fills in the current
            // date as formatted by the page control, 90 edits as text, and 100 flips the toggle's
            // checked state. Other types do nothing.
            switch (element.getType()) {
                case 60:
                    pageControl.requestSignature();
                    break;
                case 70:
                    pageControl.requestSignFieldInput();
                    break;
                case 80:
                    ((TextElement) element).setText(pageControl.formatDate(new Date()));
                    // Only the element's dirty rectangle is redrawn, then the page control
                    // re-reads whether editing is allowed.
                    drawLayer.invalidate(element.getDirtyRect());
                    pageControl.updateEditState(isEditable());
                    break;
                case 90:
                    onTextElementTapped((PaintElement) element);
                    break;
                case 100:
                    SvgToggleElement toggle = (SvgToggleElement) element;
                    toggle.setChecked(!toggle.isChecked());
                    drawLayer.invalidate(element.getDirtyRect());
                    // The toggle change is reported with the element's bounds and tool, as other
                    // edits are.
                    pageControl.onElementChanged(element.getBounds(), element.getShapeDrawTool(), false);
                    pageControl.updateEditState(isEditable());
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public float getScale() {
        return selectLayer.getScale();
    }

    @Override
    public boolean isTextLayerVisible() {
        return textLayer != null && textLayer.getVisibility() == View.VISIBLE;
    }

    public void removeSelectedElement() {
        // Requires a single current element. The element is held before clearSelection resets the
        // draw layer's selection, and its id, which saving may assign, is read afterwards.
        ElementInfo element = drawLayer.getCurrentSvgElement();
        clearSelection();
        selectLayer.removeElement(element.getId());
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        if (drawLayer != null) {
            drawLayer.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void setFillColor(Integer fillColor) {
        if (drawLayer != null) {
            drawLayer.setFillColor(fillColor);
        }
    }

    @Override
    public void setFontSize(float fontSize) {
        if (drawLayer != null) {
            drawLayer.setFontSize(fontSize);
        }
    }

    /**
     * Discards the current selection. An element with a null id is only cleared from the draw
     * layer; one with an id is also deleted from the select layer. With no single element, a
     * multi-selection is deleted by id, but only under the Select tool.
     */
    public void applyChanges() {
        ElementInfo element = drawLayer.getCurrentSvgElement();
        if (element != null) {
            if (element.getId() == null) {
                drawLayer.clear();
            } else {
                drawLayer.clear();
                selectLayer.deleteElement(element.getId());
            }
        } else if (drawLayer.getShapeDrawTool() == ShapeDrawTool.Select) {
            List<ElementInfo> list = drawLayer.getCurrentSvgElements();
            if (list != null && list.size() > 0) {
                List<String> sids = new ArrayList<>(list.size());
                for (ElementInfo e : list) {
                    sids.add(e.getId());
                }
                selectLayer.deleteElements(sids);
            }
        }
        pageControl.dismissPopup();
        drawLayer.resetSelection();
        // Modes 1 and 4 refresh the edit state afterwards; pageControl must be set for this
        // method.
        if (AnnotationManager.getInstance().getMode() == 1 || AnnotationManager.getInstance().getMode() == 4) {
            pageControl.updateEditState(isEditable());
        }
    }

    public void cancelEdits() {
        // The selection is written back through clearSelection before the popup closes. Only mode
        // 1 refreshes the edit state here, while applyChanges also does so in mode 4.
        clearSelection();
        pageControl.dismissPopup();
        drawLayer.resetSelection();
        if (AnnotationManager.getInstance().getMode() == 1) {
            pageControl.updateEditState(isEditable());
        }
    }

    public void saveAll(ApiCallbacks.Callback<Void> saveCallback) {
        // The callback reaches saveElement only when one element is selected. A multi-selection
        // goes through finishDrawList, which takes no callback. With nothing selected, the
        // callback is not called here.
        saveSelection(saveCallback);
        pageControl.dismissPopup();
        drawLayer.resetSelection();
        if (AnnotationManager.getInstance().getMode() == 1) {
            pageControl.updateEditState(isEditable());
        }
    }

    public void setPageControl(CommentSelectListener pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        // The same listener is handed to every layer and to the LayerToolManager singleton;
        // onDetachedFromWindow clears the singleton's copy.
        this.pageControl = pageControl;
        drawLayer.setPageControl(this.pageControl);
        selectLayer.setPageControl(this.pageControl);
        textLayer.setPageControl(this.pageControl);
        positionCommentLayer.setPageControl(this.pageControl);
        LayerToolManager.getInstance().setPageControl(pageControl);
    }

    public void setModelCallback(ModelCallback callback) {
        this.modelCallback = callback;
        // Only the select layer receives the model callback.
        selectLayer.setModelCallback(this.modelCallback);
    }

    public void restoreElement(String id) {
        drawLayer.restoreElement(id);
    }

    /**
     * Update image field, or the selected signature picture, with selected image
     *
     * @param path - path to image
     */
    public void updateResource(String path) {
        ElementInfo element = drawLayer.getCurrentSvgElement();
        if (element != null) {
            // For field elements, an empty path clears or deletes the field and a non-empty path
            // attaches the image.
            if (element instanceof FieldElement) {
                if (TextUtils.isEmpty(path)) {
                    // Mode 4 deletes the field outright, reading its id before resetSelection
                    // runs.
                    if (AnnotationManager.getInstance().getMode() == 4) {
                        String id = element.getId();
                        drawLayer.resetSelection();
                        selectLayer.deleteElement(id);
                    } else if (AnnotationManager.getInstance().getMode() == 2) {
                        element.setSelected(false);
                        ((FieldElement) element).setFilePath((String) null);
                        ((FieldElement) element).setResourceName((String) null);
                        float cachedWidth = ((FieldElement) element).getWidth();
                        float cachedHeight = ((FieldElement) element).getHeight();
                        float width_scale = cachedWidth / SignFieldDrawer.DEFAULT_WIDTH;
                        float height_scale = cachedHeight / SignFieldDrawer.DEFAULT_HEIGHT;
                        float conversion = Math.max(width_scale, height_scale);
                        ((FieldElement) element).setWidth(SignFieldDrawer.DEFAULT_WIDTH * conversion);
                        ((FieldElement) element).setHeight(conversion * SignFieldDrawer.DEFAULT_HEIGHT);
                        element.refresh();
                        clearSelection();
                    }
                } else {
                    // The resource name is what SignatureUtils.appendPngExtension returns for the
                    // file's name. The element is deselected while it refreshes and is selected
                    // again afterwards.
                    element.setSelected(false);
                    ((FieldElement) element).setFilePath(path);
                    File file = new File(path);
                    ((FieldElement) element).setResourceName(SignatureUtils.appendPngExtension(file.getName()));
                    element.refresh();
                    element.setSelected(true);
                    drawLayer.invalidate(element.getDirtyRect());
                    pageControl.onElementChanged(drawLayer.getCurrentSvgElement().getBounds(),
                            drawLayer.getCurrentSvgElement().getShapeDrawTool(),
                            false);
                }
                // The edit state is refreshed after every field outcome, including modes where an
                // empty path changes nothing.
                pageControl.updateEditState(isEditable());
            } else if (element instanceof SvgResourceElement && element.getShapeDrawTool() == ShapeDrawTool.Signature
                    && !TextUtils.isEmpty(path)) {
                // A selected signature picture takes the new one in its place, as a field does.
                ((SvgResourceElement) element).setFilePath(path);
                ((SvgResourceElement) element).setResourceName(SignatureUtils.appendPngExtension(new File(path).getName()));
                element.refresh();
                drawLayer.invalidate(element.getDirtyRect());
                pageControl.onElementChanged(element.getBounds(), element.getShapeDrawTool(), false);
                pageControl.updateEditState(isEditable());
            }
        }
    }

    /**
     * Called when an audio bubble was saved; passes the bubble data to the draw layer.
     *
     * @param bubbleTagData - bubble data (audio file, etc)
     */
    public void handleBubbleSaved(BubbleTagData bubbleTagData) {
        Log.d(TAG, "onAudioBubbleSaved() called with: bubbleTagData = [" + bubbleTagData + "]");
        // Requires a current element in the draw layer, whose bounds and tool are reported after
        // the bubble data is set.
        drawLayer.setBubbleTagData(bubbleTagData);
        pageControl.onElementChanged(drawLayer.getCurrentSvgElement().getBounds(), drawLayer.getCurrentSvgElement().getShapeDrawTool(), false);
    }

    /**
     * Places an image (the image tool) or the user's signature (the signature tool) on the page.
     */
    public void insertImage(String path, ShapeDrawTool tool) {
        // Annotation starts with the given tool first, so the draw layer is visible and wired to
        // this view when loadImage creates the element. If no element results, nothing is
        // reported.
        startAnnotationWithShapeDrawTool(tool);
        drawLayer.loadImage(path);
        ElementInfo element = drawLayer.getCurrentSvgElement();
        if (element != null && pageControl != null) {
            pageControl.onElementChanged(element.getBounds(), element.getShapeDrawTool(), true);
        }
    }

    /**
     * Moves the selected element above the others on the page.
     */
    public void bringSelectionToFront() {
        ElementInfo element = drawLayer.getCurrentSvgElement();
        // Only an element that already has an id is moved. Marking it modified makes the next
        // finishDraw save it.
        if (element != null && element.getId() != null) {
            selectLayer.bringToFront(element.getId());
            element.setModified(true);
        }
    }

    public void setTextTagData(ShapeType shapeType) {
        drawLayer.setTextTagData(shapeType);
        // The text layer's style is refreshed only when an element is current.
        if (drawLayer.getCurrentSvgElement() != null) {
            clearTextLayer();
        }
    }

    public void showDrawLayer() {
        drawLayer.setVisibility(View.VISIBLE);
        // Showing the draw layer also writes back any current selection.
        clearSelection();
    }

    public boolean canUndo() {
        return backgroundLayer.canUndo();
    }

    public void renameElement(String id, String name) {
        selectLayer.renameElement(id, name);
        // Renames in both the select layer and the LayerToolManager singleton so the two stay in
        // step.
        LayerToolManager.getInstance().renameElement(id, name);
    }

    /**
     * Clear current element selection, saving the selected element(s) to the select layer.
     */
    @Override
    public void clearSelection() {
        // A single selection takes priority; the list is used only when no single element is
        // current. No callback is passed along here.
        if (drawLayer.getCurrentSvgElement() != null) {
            finishDrawSingle(drawLayer.getCurrentSvgElement());
        } else if (drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0) {
            finishDrawList(drawLayer.getCurrentSvgElements());
        }
    }

    /**
     * Save current element selection.
     *
     * @param callback
     */
    public void saveSelection(ApiCallbacks.Callback<Void> callback) {
        // Makes the same choice as clearSelection, except that for a single element the callback
        // goes on to finishDraw.
        if (drawLayer.getCurrentSvgElement() != null) {
            finishDraw(drawLayer.getCurrentSvgElement(), callback);
        } else if (drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0) {
            finishDrawList(drawLayer.getCurrentSvgElements());
        }
    }

    /**
     * Method is called to notify view that drawing has been finished
     *
     * @param element  - element to save
     * @param callback
     */
    private void finishDraw(ElementInfo element, final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "onDrawFinished() called with: svgElement = {}, callback = {}", element, callback);
        // Only a modified element is saved, and one with no id first gets a random UUID so it is
        // stored as new. pageControl must be set in that case.
        if (selectLayer != null && element != null && element.isModified()) {
            if (element.getId() == null) {
                element.setId(UUID.randomUUID().toString());
            }
            element.setSelected(false);
            pageControl.dismissPopup();
            // The select layer is updated with the deselected element before it is asked to save
            // it with the callback.
            selectLayer.updateElement(element);
            selectLayer.saveElement(element, callback);
        }
        // The draw layer is reset and cleared, and text editing ends, whether or not anything was
        // saved.
        if (drawLayer != null) {
            drawLayer.resetSelection();
            drawLayer.clear();
        }
        if (textLayer != null) {
            textLayer.finishEditing();
        }
    }

    private void finishDrawSingle(ElementInfo svgElement) {
        Log.d(TAG, "onDrawFinished() called with: svgElement = [" + svgElement + "]");
        // Same as finishDraw with no callback, plus a popup dismissal that runs even for
        // unmodified elements.
        finishDraw(svgElement, null);
        pageControl.dismissPopup();
    }

    private void finishDrawList(List<ElementInfo> svgElements) {
        Log.d(TAG, "onDrawFinished() called with: svgElements = [" + svgElements + "]");
        // Only modified elements are deselected and updated. The whole list, including unmodified
        // and null entries, is then passed to saveElements.
        if (selectLayer != null) {
            for (ElementInfo svgElement : svgElements) {
                if (svgElement != null && svgElement.isModified()) {
                    svgElement.setSelected(false);
                    selectLayer.updateElement(svgElement);
                }
            }
            selectLayer.saveElements(svgElements);
            pageControl.dismissPopup();
        }
        if (drawLayer != null) {
            drawLayer.resetSelection();
            drawLayer.clear();
        }
        if (textLayer != null) {
            textLayer.finishEditing();
        }
    }

    @Override
    public void invalidateDrawLayer() {
        if (drawLayer != null) {
            drawLayer.invalidate();
        }
    }

    @Override
    public boolean selectByPoint(float x, float y) {
        // Returns false and leaves the selection untouched when nothing is hit under the draw
        // layer's current tool. A hit first writes back the old selection, then moves the element
        // into the draw layer and reports it.
        ElementInfo element = selectLayer.findElementAt(x, y, drawLayer.getShapeDrawTool());
        Log.d("AnnotationView", "selectElementByXY: selected element is " + element);
        if (element == null) {
            return false;
        } else {
            clearSelection();
            selectElement(element);
            notifySelection();
            // In mode 1, tapping an element whose member differs from the current one switches the
            // current member, tells the page control and redraws this view.
            Member member = AnnotationManager.getInstance().findMember(element.getId());
            if (member != null && !member.equals(AnnotationManager.getInstance().getCurrentMember())) {
                if (AnnotationManager.getInstance().getMode() == 1) {
                    AnnotationManager.getInstance().setCurrentMember(member);
                    pageControl.onMemberChanged();
                    this.invalidate();
                }
            }
        }
        return true;
    }

    private void selectElement(ElementInfo element) {
        // Null is ignored. In mode 2 the id is remembered, so getCurrentElementId can still return
        // it after the draw layer no longer holds the element.
        if (element != null) {

            if (AnnotationManager.getInstance().getMode() == 2) {
                lastSelectedId = element.getId();
            }
            // LayerToolManager's selecting flag is true only while the element is hidden in the
            // select layer; then the draw layer takes the element.
            LayerToolManager.getInstance().selecting = true;

            selectLayer.setElementHidden(element.getId(), true);
            LayerToolManager.getInstance().selecting = false;
            drawLayer.selectElement(element);
        }
    }

    @Override
    public void selectInRect(RectF rect) {
        // Elements in the rectangle under the current tool are hidden in the select layer and
        // selected together. A null or empty result changes nothing, and the old selection is not
        // written back first.
        List<ElementInfo> list = selectLayer.findElementsInRect(rect, drawLayer.getShapeDrawTool());
        if (list != null && !list.isEmpty()) {
            LayerToolManager.getInstance().selecting = true;
            for (ElementInfo e : list) {
                selectLayer.setElementHidden(e.getId(), true);
            }
            LayerToolManager.getInstance().selecting = false;
            drawLayer.selectElements(list);
            notifySelection();
        }
    }

    /**
     * Tells the page control of the selection, as a drawn element does, so that it shows the
     * selection's menu: one element with its own tool, several as a multiple selection.
     */
    private void notifySelection() {
        // Example: bounds (0,0,10,10) and (20,5,30,15) give (0,0,30,15). The union starts from a
        // copy of the first bounds, so no element's own rectangle grows.
        ElementInfo element = drawLayer.getCurrentSvgElement();
        List<ElementInfo> list = drawLayer.getCurrentSvgElements();
        if (element != null) {
            pageControl.onElementChanged(element.getBounds(), element.getShapeDrawTool(), false);
        } else if (list != null && !list.isEmpty()) {
            RectF bounds = new RectF(list.get(0).getBounds());
            for (ElementInfo e : list) {
                bounds.union(e.getBounds());
            }
            pageControl.onElementChanged(bounds, ShapeDrawTool.Select, true);
        }
    }

    @Override
    public void eraseAt(float x, float y) {
        // The element hit under the current tool is deleted from the select layer. Separately, the
        // point is treated as view coordinates, mapped back to the model and reported. The
        // callback fires even when nothing was hit.
        ElementInfo element = selectLayer.findElementAt(x, y, drawLayer.getShapeDrawTool());
        if (element != null) {
            selectLayer.deleteElement(element.getId());
        }
        if (eraseCallback != null) {
            float[] points = new float[]{x, y};
            this.mapPoints(points, false);
            Log.d(TAG, "eraseElementByXY: " + x + ", " + y + " -> " + points[0] + ", " + points[1]);
            eraseCallback.onErase(points[0], points[1]);
        }
    }

    @Override
    public void removeElementById(String svgId) {
        selectLayer.deleteElement(svgId);
    }

    @Override
    public void onElementSelected(ElementInfo element) {
        // Ignored unless the draw layer is in the Select tool. When not annotating, the draw layer
        // is shown and wired to this view as startAnnotationWithShapeDrawTool does.
        if (drawLayer.getShapeDrawTool() != ShapeDrawTool.Select) {
            return;
        }

        if (!annotating) {
            drawLayer.setVisibility(VISIBLE);
            drawLayer.setDrawCallback(AnnotationView.this);
            drawLayer.setSelectCallback(AnnotationView.this);
            drawLayer.setMovableCallback(AnnotationView.this);
        }
        // A previous single selection is written back before the new element is hidden and handed
        // over.
        if (drawLayer.getCurrentSvgElement() != null) {
            clearSelection();
        }
        selectLayer.setElementHidden(element.getId(), true);
        // The draw tool switches to the element's own tool, and the page control is told the same
        // tool before the selection is reported.
        drawLayer.setShapeDrawTool(element.getShapeDrawTool(), true);

        drawLayer.selectElement(element);
        pageControl.setShapeDrawTool(element.getShapeDrawTool());
        notifySelection();
        // annotating is set through post, so it becomes true only after the current message
        // finishes. The touch being handled now keeps the route it started on.
        post(new Runnable() {
            @Override
            public void run() {
                annotating = true;
            }
        });
    }

    @Override
    public void onTextElementTapped(PaintElement element) {
        // A saved element outside mode 4 is hidden in the select layer, and the draw layer is made
        // invisible while keeping its layout, so only the text layer shows the element while it is
        // edited. New elements, or mode 4, leave both layers as they are.
        if (element.getId() != null && AnnotationManager.getInstance().getMode() != 4) {
            selectLayer.setElementHidden(element.getId(), true);
            drawLayer.setVisibility(View.INVISIBLE);
        }
        textLayer.setVisibility(View.VISIBLE);
        textLayer.setDrawCallback(this);
        pageControl.dismissPopup();
        textLayer.editElement(element);
    }

    @Override
    public void clearTextLayer() {
        textLayer.refreshStyle();
    }

    private void setViewWidth(View view, int width) {
        // Negative widths occur when the mapped page reaches past this view's edge; they are
        // clamped to zero.
        if (width < 0) {
            width = 0;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);

        invalidate();
    }

    private void setViewHeight(View view, int height) {
        // Negative heights are clamped to zero for the same reason as widths.
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);

        invalidate();
    }

    @Override
    public void onMatrixChanged(Matrix m) {
        this.matrix = m;
        // The inverse is recomputed with each new matrix, so mapPoints and eraseAt map view points
        // back with the current transform.
        this.matrix.invert(this.inverseMatrix);

        // The view-sized page rectangle is mapped into this view and published to
        // AnnotationManager. Example: a 1080 wide view with the page mapped to left 40 and right
        // 1000 gives left and right handles 40 and 80 wide, with fractions truncated by the int
        // casts.
        RectF pageRect = new RectF();
        matrix.mapRect(pageRect, new RectF(0, 0, viewWidth, viewHeight));
        AnnotationManager.getInstance().setPageRect(pageRect);

        setViewWidth(leftHandle, (int) pageRect.left);
        setViewWidth(rightHandle, (int) (getWidth() - pageRect.right));
        setViewHeight(topHandle, (int) pageRect.top);
        setViewHeight(bottomHandle, (int) (getHeight() - pageRect.bottom));

        // The external listener hears of the matrix last, after the handles are resized.
        if (matrixCallback != null) {
            matrixCallback.onMatrixChanged(m);
        }

    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with the sample
     * size from calculateInSampleSize and the requested mutability. Running out of memory during
     * the pixel decode returns null, and callers pass that on to the background layer.
     */
    private static Bitmap decodeSampled(String filePath, int reqWidth, int reqHeight, boolean isMutable) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inMutable = isMutable;

        try {
            return BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError error) {
            Log.e(TAG, "decodeFile()", error);
            return null;
        }
    }

    /**
     * Decodes at full size without sampling; running out of memory yields null, as in
     * decodeSampled.
     */
    private static Bitmap decodeFull(String filePath) {
        try {
            return BitmapFactory.decodeFile(filePath);
        } catch (OutOfMemoryError error) {
            Log.e(TAG, "decodeFile()", error);
            return null;
        }
    }

    /**
     * Returns a power-of-two sample size, or 1 when the image already fits. The first loop doubles
     * while both halves still exceed the request. The second loop doubles until a pixel estimate
     * is within twice the requested area. A final step halves the result once when the estimate is
     * at or below 85 percent of that bound.
     */
    private static int calculateInSampleSize(int width, int height,
                                              int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            int sampleExponent = 1;
            while ((halfHeight / sampleExponent) > reqHeight && (halfWidth / sampleExponent) > reqWidth) {
                sampleExponent *= 2;
            }
            // Example for 4000 by 3000 against 1024 by 1024: the first loop gives 2, so the
            // estimate is 6,000,000 against 2,097,152. Doubling to 4 gives 3,000,000 and to 8
            // gives 1,500,000. Since 1,500,000 is at most 1,782,579.2, the exponent is halved back
            // to 4.
            long totalPixels = width * height / sampleExponent;
            long reqPixels = reqWidth * reqHeight * 2;
            while (totalPixels > reqPixels) {
                sampleExponent *= 2;
                totalPixels /= 2;
            }
            if (totalPixels <= reqPixels * 0.85) {
                sampleExponent /= 2;
            }
            // Keeps a halving from 1 to 0 out of the result. For example, 1100 by 1100 against
            // 1024 keeps exponent 1 with 1,210,000 pixels, below 85 percent of 2,097,152, so the
            // exponent drops to 0 and the size stays 1.
            if (sampleExponent > 0) {
                inSampleSize = sampleExponent;
            }
        }
        Log.d(TAG, "calculateInSampleSize(), inSampleSize=" + inSampleSize);
        return inSampleSize;
    }

    public void startDrawShape(int sx, int sy, int ex, int ey, int style) {
        // Draws a shape from the given coordinates. Unlike startAnnotationWithShapeDrawTool, it
        // sets neither annotating nor the movable callback.
        drawLayer.setVisibility(VISIBLE);
        drawLayer.setDrawCallback(AnnotationView.this);
        drawLayer.setSelectCallback(AnnotationView.this);
        drawLayer.drawShape(sx, sy, ex, ey, style);
    }

    public boolean hasElements() {
        // True when the draw layer holds a single element or a non-empty multi-selection, which is
        // when clearSelection would have something to write back.
        if (drawLayer != null) {
            return drawLayer.getCurrentSvgElement() != null
                    || (drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0);
        } else {
            return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resources are released, and the LayerToolManager singleton drops this view's page
        // control and is reset, before the superclass detaches.
        releaseResources();
        LayerToolManager.getInstance().setPageControl((CommentSelectListener) null);
        LayerToolManager.getInstance().reset();
        super.onDetachedFromWindow();
    }

    private void releaseResources() {
        // Only bitmaps the garbage collector has not reclaimed are recycled; null or cleared
        // references are skipped. The list is then emptied, so a second release recycles nothing
        // twice.
        if (bitmapRefs.size() > 0) {
            for (SoftReference<Bitmap> reference : bitmapRefs) {
                if (reference == null) {
                    continue;
                }
                Bitmap bitmap = reference.get();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            bitmapRefs.clear();
        }
        if (drawLayer != null) {
            drawLayer.clear();
        }
        if (backgroundLayer != null) {
            backgroundLayer.release();
        }
    }

    public String getCurrentElementId() {
        // The draw layer's current element wins, even if its id is null. With no current element,
        // mode 2 falls back to the id remembered by selectElement, and other modes return null.
        if (drawLayer != null && drawLayer.getCurrentSvgElement() != null) {
            return drawLayer.getCurrentSvgElement().getId();
        } else if (AnnotationManager.getInstance().getMode() == 2) {
            return lastSelectedId;
        } else {
            return null;
        }
    }

    public void scrollToElement(String id) {
        if (selectLayer != null) {
            // This view's rectangle in window coordinates is compared with the element's bounds.
            // The right and bottom checks run last and override left and top when an element
            // overflows both sides. Example: a view at (0,100) sized 1080 by 1800 spans to
            // (1080,1900); an element bottom of 2000 gives offsetY 100 and a pan of -100.
            ElementInfo element = selectLayer.findElementById(id);
            if (element != null) {
                RectF elBounds = element.getBounds();
                int[] location = new int[2];
                this.getLocationInWindow(location);
                RectF viewBounds = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
                float offsetX = 0, offsetY = 0;
                if (elBounds.left < viewBounds.left) {
                    offsetX = elBounds.left - viewBounds.left;
                }
                if (elBounds.top < viewBounds.top) {
                    offsetY = elBounds.top - viewBounds.top;
                }
                if (elBounds.right > viewBounds.right) {
                    offsetX = elBounds.right - viewBounds.right;
                }
                if (elBounds.bottom > viewBounds.bottom) {
                    offsetY = elBounds.bottom - viewBounds.bottom;
                }
                if (offsetX != 0 || offsetY != 0) {
                    backgroundLayer.panBy(-offsetX, -offsetY);
                }
                // The element is looked up again after the pan and then selected.
                selectElement(selectLayer.findElementById(id));
            } else {
                Log.w("AnnotationView", "selectElementById: Can't select element by ID = {}", id);
            }
        }
    }

    public void loadResource(String id) {
        if (selectLayer != null) {
            final String resourceId = id;
            // The loaded path is applied only if the draw layer's current element still has this
            // id and is an SvgResourceElement, since the selection can change while loading. An
            // empty path does nothing, and errors are only logged.
            selectLayer.loadResource(resourceId, new ApiCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String s) {
                    handleLoaded(s);
                }

                public void handleLoaded(String path) {
                    if (drawLayer != null && !TextUtils.isEmpty(path)) {
                        ElementInfo currentSvgElement = drawLayer.getCurrentSvgElement();
                        if (currentSvgElement != null && resourceId.equals(currentSvgElement.getId())
                                && currentSvgElement instanceof SvgResourceElement) {
                            ((SvgResourceElement) currentSvgElement).setResourcePath(path);
                            currentSvgElement.refresh();
                        }
                        // The draw layer is redrawn for every non-empty path, even when no element
                        // matched.
                        drawLayer.invalidate();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "loadResourceForElement - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }


    public void clearBackground() {
        backgroundLayer.clear();
    }

    @Override
    public boolean isEditable() {
        // Mode 1 with a current element counts as editable without asking the page control.
        // Otherwise pageControl.canEdit decides, given the current element's id or null. When it
        // allows editing, a current element's own flag decides, and with no element the answer is
        // true.
        if (AnnotationManager.getInstance().getMode() == 1) {
            if (drawLayer.getCurrentSvgElement() != null) {
                return true;
            }
        }

        String elementId = drawLayer.getCurrentSvgElement() != null ? drawLayer.getCurrentSvgElement().getId() : null;

        if (pageControl.canEdit(elementId)) {
            if (drawLayer.getCurrentSvgElement() != null) {
                return drawLayer.getCurrentSvgElement().isEditable();
            }

            return true;
        }
        return false;
    }

    public void refreshSelectLayer() {
        if (selectLayer != null) {
            selectLayer.invalidate();
        }
    }

    public void showComments(final List<PositionComment> comments) {
        if (positionCommentLayer != null) {
            // Handing over the list is posted to the UI thread's queue, so it runs after the
            // current message and reads the list at that time.
            post(new Runnable() {
                @Override
                public void run() {
                    positionCommentLayer.showComments(comments);
                }
            });
        }
    }

    public void showCommentAt(final float x, final float y) {
        if (positionCommentLayer != null) {
            // The layer is made visible at once, since a full-resolution background may have
            // hidden it. Placing the comment is posted to run later.
            if (positionCommentLayer.getVisibility() != View.VISIBLE) {
                positionCommentLayer.setVisibility(View.VISIBLE);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    positionCommentLayer.showCommentAt(x, y);
                }
            });
        }
    }

    public void setEraseCallback(AnnotationViewListener.EraseCallback eraseCallback) {
        this.eraseCallback = eraseCallback;
    }

    public void setMatrixChangedCallback(AnnotationViewListener.MatrixChangedCallback matrixCallback) {
        this.matrixCallback = matrixCallback;
    }

    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener positionCommentDragListener) {
        // Does nothing when the comment layer is null.
        if (positionCommentLayer != null) {
            positionCommentLayer.setPositionCommentDragListener(positionCommentDragListener);
        }
    }
}
