package com.belrazo.binder.ui.fileimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrazo.binder.ui.vo.FileOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileImportPresenterImplTest {

    private static class RecordingView implements FileImportView {
        List<FileOption> items = new ArrayList<>();

        @Override
        public void showItems(List<FileOption> items) {
            this.items = new ArrayList<>(items);
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String errorMessage) {
        }
    }

    private static List<Integer> types(List<FileOption> options) {
        List<Integer> types = new ArrayList<>();
        for (FileOption option : options) {
            types.add(option.getType());
        }
        return types;
    }

    @Test
    public void aSourceSwitchedOffOnTheRepositoryScreenLeavesTheAddFilePanel() {
        Context context = RuntimeEnvironment.application;
        context.getSharedPreferences("apps", Context.MODE_PRIVATE).edit().clear().commit();

        FileImportPresenterImpl panel = new FileImportPresenterImpl(context, null, "FILES");
        panel.attachData("FILES");
        RecordingView view = new RecordingView();
        panel.attachView(view);

        // Upload first, the overflow mark last; the binder's own files are not offered from its
        // file list, notes only in a flow, and sources off by default stay out.
        List<Integer> shown = types(view.items);
        assertEquals(Integer.valueOf(0), shown.get(0));
        assertEquals(Integer.valueOf(500), shown.get(shown.size() - 1));
        assertTrue(shown.contains(10));
        assertTrue(shown.contains(20));
        assertFalse(shown.contains(120));
        assertFalse(shown.contains(70));
        assertFalse(shown.contains(100));

        List<FileOption> choice = panel.getSelectedItems();
        for (FileOption option : choice) {
            if (option.getType() == 10) {
                option.setChecked(false);
            }
        }
        new RepositoryPresenterImpl(context, choice).showItems(choice);
        ShadowLooper.idleMainLooper();

        shown = types(view.items);
        assertFalse(shown.contains(10));
        assertTrue(shown.contains(20));
        panel.release();
    }
}
