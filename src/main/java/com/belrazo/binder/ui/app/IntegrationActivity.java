package com.belrazo.binder.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.deeplink.DeepLinkHandler;
import com.belrazo.binder.ui.files.signature.SignWelcomeFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.util.Log;

/**
 * Entry point for external links. It routes to e-sign, a binder, the timeline or login, and always
 * finishes itself.
 */
public class IntegrationActivity extends android.support.v7.app.AppCompatActivity {
    private final static String TAG = IntegrationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialized before the branches below query SdkDelegate state.
        SdkDelegate.getInstance().initInternalSDKWithDefaults();

        Intent intent = super.getIntent();

        DeepLinkHandler.UriAction action = DeepLinkHandler.getUriAction(intent);

        // E-sign links take precedence over the meeting check.
        if (action == DeepLinkHandler.UriAction.ESIGN) {
            openEsign(intent);
        } else if (SdkDelegate.isMeetInProgress()) {
            openBinderFromLink(intent);
        } else {
            openDefault(intent);
        }
    }

    private void openDefault(Intent intent) {
        Navigator.navigateToLogin(this, intent);
        super.finish();
    }

    private void openEsign(Intent intent) {
        // An open PagerActivity is finished before the sign flow starts.
        if (SdkDelegate.getCurrentActivity() != null && SdkDelegate.getCurrentActivity() instanceof PagerActivity) {
            SdkDelegate.getCurrentActivity().finish();
        }
        Bundle bundle = new Bundle();
        // The whole link data string is passed as the view token.
        bundle.putString("key_view_token", intent.getDataString());
        NavigationUtils.startStackActivity(this, FragmentTypes.getActivityClass(8), SignWelcomeFragment.class.getName(), bundle, null);
        super.finish();
    }

    /**
     * The super.finish() at the end runs before the lookup returns, so navigation in the callbacks
     * starts from an activity that is already finishing.
     */
    private void openBinderFromLink(final Intent intent) {
        final String binderId = intent.getStringExtra("binder_id");
        if (binderId != null) {
            BinderUtils.getBinderById(binderId, new ApiCallbacks.SimpleCallback<UserBoard>() {
                @Override
                public void onCompleted(UserBoard binder) {
                    // A null binder, an empty id or status 10 counts as unusable.
                    if (binder == null || TextUtils.isEmpty(binder.getId()) || binder.getStatus() == 10) {
                        Log.e(TAG, "Can't get UserBinder from binder id: " + binderId);
                        // unusable binder: fall back to the timeline
                        Navigator.navigateToTimeline(IntegrationActivity.this, intent);
                    } else {
                        BinderItemVo vo = new BinderItemVo();
                        vo.loadFrom(binder);
                        Bundle bundle = new Bundle();
                        String feedSquence = intent.getStringExtra("feed_sequence");
                        Log.i(TAG, "feedSquence=" + feedSquence);
                        if (!TextUtils.isEmpty(feedSquence)) {
                            // A non-numeric feed_sequence is ignored. When it is
                            // valid, the bundle also carries type "feed".
                            try {
                                bundle.putLong("feed_sequence", Long.parseLong(feedSquence));
                                bundle.putString("type", "feed");
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Invalid feed_sequence: " + feedSquence);
                            }
                        }
                        SdkDelegate.getInstance().setOpenedFromIntegration(true);
                        Navigator.navigateToBinder(IntegrationActivity.this, vo, bundle);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "Can't get UserBinder from binder id: " + binderId + ", errorCode = " + errorCode + ", message = " + errorMessage);
                    Navigator.navigateToTimeline(IntegrationActivity.this, intent);
                }
            });
        } else {
            // no binder id: fall back to the timeline
            Navigator.navigateToTimeline(IntegrationActivity.this, intent);
        }

        super.finish();
    }
}
