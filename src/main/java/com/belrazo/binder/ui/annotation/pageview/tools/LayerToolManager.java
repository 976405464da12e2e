package com.belrazo.binder.ui.annotation.pageview.tools;

import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the annotation layers of the shown pages together: they share one page control, and a
 * reset or a rename reaches all of them.
 */
public class LayerToolManager {
    private static LayerToolManager instance;

    /**
     * True while elements move from the select layer to the draw layer, so the select layer does
     * not report their hiding as a change.
     */
    public boolean selecting = false;

    private CommentSelectListener pageControl;
    private final List<WeakReference<LayerTool>> tools = new ArrayList<>();

    public static synchronized LayerToolManager getInstance() {
        if (instance == null) {
            instance = new LayerToolManager();
        }
        return instance;
    }

    public void register(LayerTool tool) {
        tools.add(new WeakReference<>(tool));
        if (pageControl != null) {
            tool.setPageControl(pageControl);
        }
    }

    private List<LayerTool> liveTools() {
        List<LayerTool> live = new ArrayList<>();
        for (Iterator<WeakReference<LayerTool>> it = tools.iterator(); it.hasNext(); ) {
            LayerTool tool = it.next().get();
            if (tool == null) {
                it.remove();
            } else {
                live.add(tool);
            }
        }
        return live;
    }

    public CommentSelectListener getPageControl() {
        return pageControl;
    }

    public void setPageControl(CommentSelectListener pageControl) {
        this.pageControl = pageControl;
    }

    public void renameElement(String id, String name) {
        for (LayerTool tool : liveTools()) {
            tool.renameElement(id, name);
        }
    }

    public void reset() {
        selecting = false;
        for (LayerTool tool : liveTools()) {
            tool.resetTool();
        }
    }
}
