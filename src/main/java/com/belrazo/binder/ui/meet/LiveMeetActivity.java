/*
 * Hosts a live meet or call screen and picks the fragment to show from the call_type extra. The
 * static factories build the launch intent. onCreate starts the meet service on first creation
 * only, sets the layout, and adds a fragment to MX_RootView unless one is already there. While the
 * activity is in the foreground, screen sharing is marked as not hidden, and the volume keys act
 * on the voice-call stream until the activity is destroyed. When it finishes after being opened
 * from the meet foreground notification, onPause moves to the parent activity.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.webkit.WebView;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.call.uc.CallFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.sdk.R;

@MeetScreen
public class LiveMeetActivity extends BaseActivity {

    private static final String TAG = "LiveMeetActivity";

    private boolean foregroundNotification;

    /**
     * Extras are copied first and call_type is written after them, so it replaces any call_type
     * already in extras.
     */
    public static Intent createIntent(Context ctx, Bundle extras, int callType) {
        Class<?> clazz = FragmentTypes.getActivityClass(4);
        Intent intent = new Intent(ctx, clazz);
        // Starting an activity from a non-Activity context such as the Application needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (ctx instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("call_type", callType);
        return intent;
    }

    /**
     * Carries only the floating panel's id and orientation and the call type, with no other
     * extras.
     */
    public static Intent createFloatingIntent(Context ctx,
            int panelId,
            int floatingOrientation,
            int callType) {
        Class<?> clazz = FragmentTypes.getActivityClass(4);
        Intent intent = new Intent(ctx, clazz);
        if (ctx instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("panel_id", panelId);
        intent.putExtra("floating_orientation", floatingOrientation);
        intent.putExtra("call_type", callType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null state means the activity is being recreated, for example after rotation, so
        // the service is started only once per launch.
        if (savedInstanceState == null) {
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_meet_service)) {
                MeetManager.getInstance().startMeetService(this);
            }
        }

        // This must run before any WebView exists, and so before setContentView inflates the
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        super.setContentView(R.layout.activity_live_meet);

        Bundle args = null;
        Intent intent = getIntent();
        if (intent != null) {
            foregroundNotification =
                    intent.getBooleanExtra("meet_foreground_notification",
                            false);
            args = intent.getExtras();
        }

        // After recreation the fragment manager restores the previous fragment, so a new one is
        // added only when the container is empty.
        AbsMeetFragment f = (AbsMeetFragment) FragmentUtils.findFragmentById(getSupportFragmentManager(),
                R.id.MX_RootView);
        if (f == null) {
            int callType = getCallType(intent);
            // Call types 0 and 1 pick the two CallFragment classes. Anything else, including the
            // default of 2 from getCallType, picks MeetControlFragment. The intent's extras go to
            // the fragment as its arguments.
            switch (callType) {
                case 0:
                    FragmentUtils.addFragmentById(getSupportFragmentManager(),
                            new com.belrazo.binder.ui.call.impl.CallFragment(),
                            args,
                            com.belrazo.binder.ui.call.impl.CallFragment.class.getSimpleName(),
                            R.id.MX_RootView);
                    break;
                case 1:
                    FragmentUtils.addFragmentById(getSupportFragmentManager(),
                            new CallFragment(),
                            args,
                            CallFragment.class.getSimpleName(),
                            R.id.MX_RootView);
                    break;
                default:
                    FragmentUtils.addFragmentById(getSupportFragmentManager(),
                            new MeetControlFragment(),
                            args,
                            MeetControlFragment.class.getSimpleName(),
                            R.id.MX_RootView);
                    break;
            }
        }

        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs only when the activity is really closing and was opened from the meet foreground
        // notification, so the user lands on the parent screen instead of leaving the app's stack.
        if (super.isFinishing() && foregroundNotification) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent == null) {
                return;
            }
            if (NavUtils.shouldUpRecreateTask(this, upIntent)
                    || super.isTaskRoot()) { // rebuild the back stack up to the parent activity
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntentWithParentStack(upIntent);
                builder.startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
        // Screen sharing is hidden whenever the activity leaves the foreground, and onResume shows
        // it again.
        MeetManager.getInstance().setScreenShareHidden(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MeetManager.getInstance().setScreenShareHidden(false);
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the voice-call stream set in onCreate, so the volume keys go back to their
        // default behaviour.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private int getCallType(Intent intent) {
        // With no intent, or no call_type extra, the result is 2, which selects
        // MeetControlFragment.
        if (intent == null) {
            return 2;
        }
        return intent.getIntExtra("call_type", 2);
    }

}
