/*
 * Keeps a ToolsView's list of active annotation tools in step with the "annotation_tools"
 * preferences. attachData must come first, because it builds the DefaultToolStore and stores the
 * Context that attachView and detachView read. attachView pushes the stored tools to the view
 * once. After that, each change to the "ids" key is parsed and pushed again while a view is
 * attached. release drops the store, so attachView and getAnnotationTools need attachData again
 * after it.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.pageview.annotation.tool.AnnotationTool;
import com.belrazo.binder.ui.pageview.annotation.tool.DefaultToolStore;
import com.belrazo.binder.ui.pageview.annotation.tool.ToolStore;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AnnotationToolsPresenter
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        AnnotationToolProvider {
    private static final String TAG = "e";
    private Context context;
    private ToolsView view;
    /**
     * Created in attachData and set to null by release; its loadTools backs both attachView and
     * getAnnotationTools.
     */
    private ToolStore toolManager;

    @Override
    public void attachData(Context context) {
        this.context = context;
        toolManager = new DefaultToolStore();
        toolManager.setContext(context);
        SharedPreferences pref = this.context.getSharedPreferences(
                "annotation_tools", Context.MODE_PRIVATE);
        if (pref != null) {
            pref.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void release() {
        if (toolManager != null) {
            toolManager.release();
            toolManager = null;
        }
    }

    @Override
    public void attachView(ToolsView value) {
        this.view = value;
        SharedPreferences pref = context.getSharedPreferences(
                "annotation_tools", Context.MODE_PRIVATE);
        if (pref != null) {
            pref.registerOnSharedPreferenceChangeListener(this);
        }
        List<AnnotationTool> tools = toolManager.loadTools();
        view.setActiveTools(tools);
    }

    /**
     * Unregisters the listener that attachData or attachView registered, so later preference edits no longer
     * reach this presenter.
     */
    @Override
    public void detachView() {
        view = null;
        SharedPreferences pref = context.getSharedPreferences(
                "annotation_tools", Context.MODE_PRIVATE);
        if (pref != null) {
            pref.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        // Only the "ids" key matters; changes to other keys are logged and ignored.
        if ("ids".equals(key)) {
            List<AnnotationTool> tools = new ArrayList<>();
            // The value is a ";"-separated list of integer tool ids, so "3;7" yields tools 3 and
            // 7, each marked active. A missing or empty value leaves the list empty, and the view
            // is told that no tool is active. An item that is not an integer makes Integer.valueOf
            // throw NumberFormatException.
            String toolIds = sharedPreferences.getString(key, "");
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(toolIds)) {
                String[] items = toolIds.split(";");
                if (items != null && items.length > 0) {
                    for (String itemId : items) {
                        tools.add(new AnnotationTool(Integer.valueOf(itemId), true));
                    }
                }
            }
            // A change can arrive before attachView or after detachView, when there is no view to
            // update.
            if (view != null) {
                view.setActiveTools(tools);
            }
        }
    }

    @Override
    public List<AnnotationTool> getAnnotationTools() {
        // Reads the store afresh on each call, so it needs attachData before it and no release in
        // between.
        return toolManager.loadTools();
    }
}
