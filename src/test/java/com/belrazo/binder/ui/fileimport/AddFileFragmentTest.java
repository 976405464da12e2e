package com.belrazo.binder.ui.fileimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.sdk.R;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Importing a file into a binder's folder starts on the add-file panel: a tap on a source asks
 * for the import (bus event 120) with the folder, and hands the source to the screen that opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddFileFragmentTest {
    private final List<BusEvent> posted = new ArrayList<>();
    private final List<Integer> actions = new ArrayList<>();
    private final List<Bundle> actionArgs = new ArrayList<>();

    @Subscribe
    public void onEvent(BusEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SdkDelegate.getInstance().setApplication(app);
        app.getSharedPreferences("apps", Context.MODE_PRIVATE).edit().clear().commit();
        BusProvider.getBus().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(this);
    }

    @Test
    public void aSourceTappedOnThePanelAsksForTheImportIntoTheFolder() {
        AddFileFragment panel = AddFileFragment.newInstance(new AddFileFragment.AddFileListener() {
            @Override
            public void onAddFileAction(int type, View view, Bundle args) {
                actions.add(type);
                actionArgs.add(args);
            }
        }, null, false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        BinderFolder folder = new BinderFolder();
        folder.setObjectId("b1");
        folder.setId("f3");
        panel.setBinderFolder(folder);

        RecyclerView sources = panel.getView().findViewById(R.id.add_file_recyclerView);
        // the sources are scrolled, as a user does, to the scan
        View scan = null;
        for (int position = 0; scan == null && position < sources.getAdapter().getItemCount(); position++) {
            sources.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View source = sources.findViewHolderForAdapterPosition(position).itemView;
            TextView title = source.findViewById(R.id.item_text);
            if (activity.getString(R.string.Scan_Document).contentEquals(title.getText())) {
                scan = source;
            }
        }
        assertNotNull(scan);
        SignedIn.tap(scan);

        assertEquals(1, posted.size());
        assertEquals(120, posted.get(0).getType());
        assertEquals(Integer.valueOf(10), actions.get(0));
        PageItemVo into = Parcels.unwrap(actionArgs.get(0).getParcelable("BinderFolderVO"));
        assertEquals("f3", into.toEntity().getId());
    }
}
