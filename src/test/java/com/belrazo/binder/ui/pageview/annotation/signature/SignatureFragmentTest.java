package com.belrazo.binder.ui.pageview.annotation.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Signing a document starts with the signer drawing a signature: the pad keeps the strokes, and
 * Done saves them as a picture that becomes the signature the pages are signed with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignatureFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private FragmentActivity activity;
    private SignatureFragment fragment;

    @Before
    public void setUp() {
        SdkConfig config = new SdkConfig();
        config.appName = "test";
        config.cachePath = data.getRoot().getAbsolutePath();
        BinderSdk.getSdk().initialize(config);
        AnnotationManager.getInstance().setSignaturePath(null);

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new SignatureFragment();
        Bundle args = new Bundle();
        args.putBoolean("isAnonymous", true);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    private void touch(View pad, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        fragment.onTouch(pad, event);
        event.recycle();
    }

    private void pressDone() {
        View done = new View(activity);
        done.setId(R.id.btn_right_text);
        fragment.onClick(done);
    }

    @Test
    public void aDrawnSignatureIsSavedAsThePictureThatSigns() {
        View pad = fragment.getView().findViewById(R.id.mxv_draw);
        touch(pad, MotionEvent.ACTION_DOWN, 10, 40);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 50);
        touch(pad, MotionEvent.ACTION_UP, 160, 30);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_sign_here).getVisibility());

        pressDone();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        String path = result.getStringExtra("KEY_SIGN_FILE_PATH");
        assertTrue(new File(path).isFile());
        assertTrue(path.startsWith(data.getRoot().getAbsolutePath()));
        assertEquals(path, AnnotationManager.getInstance().getSignaturePath());
        // The picture covers the strokes and the pen's width around them.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertTrue(bounds.outWidth >= 150);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearingTheSignatureAndPressingDoneRemovesIt() {
        AnnotationManager.getInstance().setSignaturePath(data.getRoot().getAbsolutePath() + "/old.png");
        View clear = new View(activity);
        clear.setId(R.id.btn_clear);
        fragment.onClick(clear);
        pressDone();

        assertEquals("", Shadows.shadowOf(activity).getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH"));
        assertEquals(null, AnnotationManager.getInstance().getSignaturePath());
    }
}
