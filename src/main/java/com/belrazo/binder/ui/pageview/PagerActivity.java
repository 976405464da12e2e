package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.SignatureVo;

import org.parceler.Parcels;

/**
 * Shows the pages of a binder file or signature file, one per screen, for viewing, preparing or
 * signing. The page screen is SignDocumentFragment, hosted as the stack's primary fragment.
 */
public class PagerActivity extends MXStackActivity {
    private static final String TAG = "PagerActivity";

    /**
     * The page fragment, looked up by name like every stack screen.
     */
    static final String PAGE_FRAGMENT = "com.belrazo.binder.ui.pageview.SignDocumentFragment";

    static final String ARG_BINDER_ID = "binderId";
    static final String ARG_ENTITY = "entity";
    static final String ARG_SIGNATURE_FILE = "signature_file";
    static final String ARG_VIEW_MODE = "view_mode";
    static final String ARG_SIGN_NOW = "sign_now";

    /**
     * What the user does with the file; each mode is one of AnnotationManager's modes.
     */
    public enum ViewMode {
        /**
         * Pages and fields are only shown.
         */
        VIEW(3),
        /**
         * The owner places the signature fields.
         */
        PREPARE(1),
        /**
         * The current user fills in his fields.
         */
        SIGN(2);

        private final int annotationMode;

        ViewMode(int annotationMode) {
            this.annotationMode = annotationMode;
        }

        public int getAnnotationMode() {
            return annotationMode;
        }
    }

    /**
     * Builds the intent that opens the signature file of the binder.
     *
     * @param signNow         in PREPARE mode, the current user signs as soon as the fields are set
     * @param forceFullscreen the screen fills a tablet too
     * @param extras          further arguments for the page screen, or null
     */
    public static Intent createIntent(Context context, Binder binder, SignatureFile file, ViewMode mode,
                                      boolean signNow, boolean forceFullscreen, Bundle extras) {
        Bundle args = new Bundle();
        if (extras != null) {
            args.putAll(extras);
        }
        args.putString(ARG_BINDER_ID, binder.getObjectId());
        if (file != null) {
            SignatureVo vo = new SignatureVo();
            vo.loadFrom(file);
            args.putParcelable(ARG_ENTITY, Parcels.wrap(vo));
            args.putParcelable(ARG_SIGNATURE_FILE, file);
        }
        args.putString(ARG_VIEW_MODE, (mode != null ? mode : ViewMode.VIEW).name());
        args.putBoolean(ARG_SIGN_NOW, signNow);

        Intent intent = new Intent(context, PagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("primary_fragment_clazz", PAGE_FRAGMENT);
        intent.putExtra("primary_fragment_args", args);
        intent.putExtra("force_fullscreen", forceFullscreen);
        return intent;
    }
}
