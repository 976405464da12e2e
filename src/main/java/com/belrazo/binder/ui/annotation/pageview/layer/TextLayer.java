package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.annotation.element.PaintElement;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.ElementSelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.SignDrawCallback;
import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;
import com.belrazo.binder.ui.annotation.pageview.tools.LayerTool;
import com.belrazo.binder.ui.annotation.pageview.tools.LayerToolManager;

/**
 * Edits the text of a text element in place: an edit field over the element takes the text, and a
 * tap outside it ends the editing.
 */
public class TextLayer extends FrameLayout implements PageLayer, PageLayer.PageLayerCallback, LayerTool {
    private final EditText editText;
    private PaintElement element;
    private boolean editing = false;
    private ElementSelectCallback selectCallback;
    private SignDrawCallback drawCallback;
    private CommentSelectListener pageControl;

    public TextLayer(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setPadding(0, 0, 0, 0);
        editText.setGravity(Gravity.TOP | Gravity.START);
        addView(editText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayerToolManager.getInstance().register(this);
    }

    public void setSelectCallback(ElementSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    public void setDrawCallback(SignDrawCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    @Override
    public void setPageControl(CommentSelectListener pageControl) {
        this.pageControl = pageControl;
    }

    public boolean isEditing() {
        return editing;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Opens the edit field over the element, which is in view coordinates.
     */
    public void editElement(PaintElement element) {
        this.element = element;
        editing = true;
        RectF bounds = element.getBounds();
        LayoutParams lp = (LayoutParams) editText.getLayoutParams();
        lp.leftMargin = (int) bounds.left;
        lp.topMargin = (int) bounds.top;
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        editText.setMinWidth((int) Math.max(bounds.width(), getResources().getDisplayMetrics().density * 80));
        editText.setLayoutParams(lp);
        refreshStyle();
        editText.setText(element.getText() == null ? "" : element.getText());
        editText.setSelection(editText.getText().length());
        editText.setVisibility(VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        if (pageControl != null) {
            // the style picker of the text stands above it, on the screen
            TextTagData style = new TextTagData();
            style.fontFamily = element.getFontFamily();
            style.bold = element.isBold();
            style.italic = element.isItalic();
            style.fontColor = element.getStrokeColor();
            style.fontSize = element.getFontSize();
            int[] location = new int[2];
            getLocationOnScreen(location);
            pageControl.showTextStyleSelectView(style, location[0] + bounds.centerX(), location[1] + bounds.top);
        }
    }

    /**
     * The style of the text being edited changed: the edit field shows the text in it.
     */
    public void refreshStyle() {
        if (element == null) {
            return;
        }
        Integer color = element.getStrokeColor();
        editText.setTextColor(color != null ? color : Color.BLACK);
        if (element.getFontSize() > 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, element.getFontSize());
        }
        int style = (element.isBold() ? Typeface.BOLD : 0) | (element.isItalic() ? Typeface.ITALIC : 0);
        editText.setTypeface(TextUtils.isEmpty(element.getFontFamily()) ? Typeface.defaultFromStyle(style)
                : Typeface.create(element.getFontFamily(), style));
    }

    /**
     * Puts the typed text into the element and closes the edit field; the edited element is then
     * saved through the draw callback.
     */
    public void finishEditing() {
        if (!editing) {
            return;
        }
        editing = false;
        PaintElement edited = element;
        element = null;
        String text = editText.getText().toString();
        hideKeyboard();
        editText.setVisibility(GONE);
        setVisibility(GONE);
        if (edited != null && !TextUtils.equals(text, edited.getText())) {
            edited.setText(text);
            edited.measureText();
            edited.setModified(true);
        }
        if (drawCallback != null) {
            drawCallback.showDrawLayer();
        }
        if (pageControl != null) {
            pageControl.hideTextStyleSelectView();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            finishEditing();
        }
        return true;
    }

    @Override
    public void setPageSize(float width, float height) {
    }

    /**
     * A zoom or pan while editing ends the editing where the element was.
     */
    @Override
    public void updateMatrix(Matrix matrix) {
        if (editing && getVisibility() == View.VISIBLE) {
            finishEditing();
        }
    }

    @Override
    public boolean onScale(float x, float y, float scaleFactorX, float scaleFactorY) {
        return false;
    }

    @Override
    public boolean onRotate(int rotation) {
        return false;
    }

    @Override
    public void renameElement(String id, String name) {
        if (element != null && id != null && id.equals(element.getId())) {
            element.setId(name);
        }
    }

    @Override
    public void resetTool() {
        if (!editing) {
            element = null;
            editText.setText("");
            editText.setVisibility(GONE);
            setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        return false;
    }

    @Override
    public boolean onScroll(float startX, float startY, float dx, float dy) {
        return false;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public boolean onTapPage(int contentType) {
        return false;
    }
}
