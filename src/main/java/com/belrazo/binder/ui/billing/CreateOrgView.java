/*
 * View side of organization creation: progress, rendering picked members, and closing when done.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.IndexedItem;

import java.util.List;

public interface CreateOrgView extends ProgressView{
    
    void showMembers(List<IndexedItem<?>> members);

    void close();
}
