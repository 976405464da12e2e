/*
 * Builds the global search tab list from the parent class's fragments and adds a
 * ContactSearchFragment at the end, but only when the enable_search_member feature flag is on.
 */
package com.belrazo.binder.ui.search.global;

import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.config.FeatureFlags;

import java.util.List;

public class SearchMemberTabsFragment extends GlobalSearchTabsFragment {

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> items = super.createFragments();
        boolean enableMentionMember = FeatureFlags.getInstance().isEnabled(R.bool.enable_search_member);
        if (enableMentionMember) {
            items.add(new ContactSearchFragment());
        }
        return items;
    }
}
