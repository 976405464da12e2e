/*
 * Persists which annotation tool types are enabled, as a semicolon-separated list of type numbers
 * stored under key ids in the private SharedPreferences file annotation_tools. loadTools builds
 * one disabled tool per type from 0 to 10. It then enables the types listed in the stored string,
 * or in a default list when nothing is stored. saveTools writes back the types of the enabled
 * tools it is given. setContext must be called before either method, because both read the
 * context.
 */
package com.belrazo.binder.ui.pageview.annotation.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The default tool store, backed by SharedPreferences.
 */
public class DefaultToolStore implements ToolStore {
    private static final String TAG = "d";
    private List<AnnotationTool> tools = new ArrayList<>();
    private Context context;

    /**
     * Shared by all instances; each constructor call puts keys 0 to 10 as true again.
     */
    private static SparseBooleanArray enabledTools = new SparseBooleanArray();

    public DefaultToolStore() {
        // init all annotation types
        enabledTools.put(0, true);
        enabledTools.put(1, true);
        enabledTools.put(2, true);
        enabledTools.put(3, true);
        enabledTools.put(4, true);
        enabledTools.put(5, true);
        enabledTools.put(6, true);
        enabledTools.put(7, true);
        enabledTools.put(8, true);
        enabledTools.put(9, true);
        enabledTools.put(10, true);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;

    }

    @Override
    public List<AnnotationTool> loadTools() {
        List<AnnotationTool> result = new ArrayList<>();

        // load all tools
        for (int i = 0; i < enabledTools.size(); i++) {
            // The index i is passed as a key; with the contiguous keys 0 to 10 it equals keyAt(i).
            if (enabledTools.get(i)) {
                result.add(new AnnotationTool(enabledTools.keyAt(i), false));
            }
        }

        SharedPreferences sp = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if (sp != null) {
            String ids = sp.getString("ids", "");
            // Used when no ids are stored yet. It gives "3;2;0;1;4;", so types 3, 2, 0, 1 and 4
            // start enabled.
            String defaultIds = new StringBuffer()
                    .append(3).append(";")
                    .append(2).append(";")
                    .append(0).append(";")
                    .append(1).append(";")
                    .append(4).append(";").toString();
            if (TextUtils.isEmpty(ids)) {
                ids = defaultIds;
            }

            // split drops the trailing empty entry, so "3;2;0;1;4;" yields five ids. A stored "-1"
            // matches no type and leaves every tool disabled, while a non-numeric entry makes
            // Integer.valueOf throw NumberFormatException.
            String[] idsArray = ids.split(";");
            if (idsArray.length > 0) {
                for (String id : idsArray) {
                    for (AnnotationTool tool : result) {
                        if (tool.getType() == Integer.valueOf(id)) {
                            tool.setEnabled(true);
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void saveTools(List<AnnotationTool> tools) {
        SharedPreferences sp = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if (sp != null && tools != null) {
            SharedPreferences.Editor editor = sp.edit();

            StringBuffer ids = new StringBuffer();
            for (AnnotationTool tool : tools) {
                if (tool.isEnabled()) {
                    ids.append(tool.getType());
                    ids.append(";");
                }
            }

            Log.d(TAG, "save(), ids = " + ids);
            // When no tool is enabled, "-1" is stored so the next load does not fall back to the defaults.
            // This covers an empty list as well as a non-empty list with nothing enabled.
            if (ids.length() == 0) {
                ids.append(-1);
            }
            editor.putString("ids", ids.toString());
            // commit writes synchronously and returns only after the preferences are stored.
            editor.commit();
        }
    }

    @Override
    public void release() {
        context = null;
    }
}
