/*
 * Hosts the binder search screen. On first creation it copies the launching intent's extras into a
 * new BinderSearchFragment placed in the content frame. `createIntent` builds that intent by
 * packing the binder's id and object id into a Parceler-wrapped LabelItemVo under "entity", which
 * is the key the search fragments unwrap.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.vo.LabelItemVo;

import org.parceler.Parcels;

public class BinderSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        BinderSearchFragment fragment =
                (BinderSearchFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame);
        // After recreation the fragment manager has already restored the fragment. Adding another
        // one here would stack a duplicate in the same container.
        if (fragment == null) {
            // Create the fragment
            Bundle args = null;
            Intent it = getIntent();
            // Without extras the fragment gets null arguments, and it then searches with no binder
            // attached.
            if (it != null && it.getExtras() != null) {
                args = new Bundle();
                args.putAll(it.getExtras());
            }
            fragment = new BinderSearchFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    fragment).commit();
        }
    }

    /**
     * Creates new intent to open the Binder Search.
     *
     * @param context    The context
     * @param binder the Binder
     * @return intent
     */
    public static Intent createIntent(Context context, Binder binder) {
        // The target activity class is looked up through Navigator rather than named here.
        Intent intent = new Intent(context, Navigator.getActivityClass(102));
        LabelItemVo labelItemVo = new LabelItemVo();
        labelItemVo.setId(binder.getId());
        labelItemVo.setObjectId(binder.getObjectId());
        // Only the id and object id travel in the intent. The receiver rebuilds a Binder from them
        // with `toEntity()`.
        intent.putExtra("entity", Parcels.wrap(labelItemVo));
        return intent;
    }
}
