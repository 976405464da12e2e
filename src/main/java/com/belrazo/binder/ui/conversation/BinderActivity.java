/*
 * Hosts one conversation fragment in the binder container, built from the parcelled item in the
 * launching intent. On create it keeps a fragment the fragment manager restored, unless the
 * intent's item differs from the one that fragment shows. Otherwise it builds a new chat
 * controller, lets it create the fragment, passes the intent extras as arguments and wires meet
 * and delete callbacks onto that controller. New intents recreate the activity so this choice is
 * made again, back presses reach the fragment first, and the controller is cleaned up on destroy.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.audiocall.CallStarter;
import com.belrazo.binder.ui.app.AppChatController;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;

import org.parceler.Parcels;

public class BinderActivity extends BaseActivity {
    private BinderFragment binderFragment;
    private ChatControllerImpl chatController;

    public BinderActivity() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentView(R.layout.activity_conversation);

        // Non-null when the fragment manager restored the fragment, such as after recreate() in
        // onNewIntent; null on a first launch.
        binderFragment = (BinderFragment) FragmentUtils.findFragmentById(getSupportFragmentManager(), R.id.binder_container);

        Intent intent = getIntent();
        boolean binderChanged = false;
        UserBoard userBoard = null;
        if (intent != null) {
            BinderItemVo oldBinderItemVo = null;
            if (binderFragment != null) {
                oldBinderItemVo = binderFragment.getBinderVO();
            }

            Parcelable params = intent.getParcelableExtra("UserBinderVO");
            BinderItemVo binderItemVo = Parcels.unwrap(params);
            // With no restored item the flag stays false. A restored item compared with a missing
            // new one counts as changed, because equals(null) is false.
            if (oldBinderItemVo != null) {
                if (!oldBinderItemVo.equals(binderItemVo)) {
                    binderChanged = true;
                }
            }

            // Stays null when there is no intent or no item, and is then passed to
            // AppChatController as is.
            if (binderItemVo != null) {
                userBoard = binderItemVo.toEntity();
            }
        }

        // Three cases: a first launch adds a new fragment; a new intent with a different item
        // replaces the restored fragment; the same item keeps the fragment and only looks up its
        // controller.
        if (binderFragment == null || binderChanged) {
            chatController = new AppChatController(this, userBoard);
            binderFragment = (BinderFragment) chatController.createChatFragment();

            Bundle args = new Bundle();
            // Copies every extra, the "UserBinderVO" item included, into the fragment's arguments.
            if (intent != null && intent.getExtras() != null) {
                args.putAll(intent.getExtras());
            }

            // Replacing removes the restored fragment, so the container does not end up holding
            // two fragments under the same tag.
            if (binderChanged) {
                FragmentUtils.replaceFragmentById(getSupportFragmentManager(), binderFragment, args, "binder_fragment", R.id.binder_container);
            } else {
                FragmentUtils.addFragmentById(getSupportFragmentManager(), binderFragment, args, "binder_fragment", R.id.binder_container);
            }

            setupChatListeners();
        } else if (userBoard != null) {
            // The controller is fetched from the shared registry under the board id, so onDestroy
            // can still clean it up; no listeners are set on this path.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(userBoard.getBoardId(), "ChatController");
        }
    }

    /**
     * Registers the join-meet, chat-deleted and edit-meet callbacks on the controller; does
     * nothing when there is no controller.
     */
    private void setupChatListeners() {
        if (chatController != null) {

            chatController.setJoinMeetActionListener(new ActionListener() {
                @Override
                public void onAction(View v, Object data) {
                    joinMeet(v, (Meet) data);
                }

                public void joinMeet(View v, final Meet meet) {
                    // Without a permission helper the join is skipped; otherwise the call starts
                    // only once the permission is granted.
                    if (mPermissionHelper != null) {
                        // 20190: request code for the join-meet permission request
                        mPermissionHelper.requestPermission(BinderActivity.this,
                                20190, new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted(int requestCode) {
                                        new CallStarter(BinderActivity.this, ((MeetImpl) meet).getUserBinder()).startOrJoinCall();
                                    }
                                });
                    }
                }
            });

            chatController.setOnChatDeletedEventListener(new EventListener<Void>() {
                @Override
                public void onEvent(Void aVoid) {
                    Navigator.navigateToTimeline(BinderActivity.this, null);
                }
            });

            chatController.setEditMeetActionListener(new ActionListener() {
                @Override
                public void onAction(View source, Object data) {
                    editMeet(source, (Meet) data);
                }

                public void editMeet(View v, final Meet meet) {
                    // A null meet is ignored.
                    if (meet != null) {
                        Navigator.navigateToMeetEditor(BinderActivity.this, ((MeetImpl) meet).getUserBinder());
                    }
                }
            });
        }
    }

    /**
     * Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK; the activity
     * class comes from Navigator.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Navigator.getActivityClass(101));
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        // The intent is set before recreate() so that the next onCreate reads the new item via
        // getIntent() and compares it with the restored fragment's item.
        super.setIntent(newIntent);
        super.recreate();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance and returns true when it consumed the press.
        if (binderFragment == null || !binderFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (binderFragment != null) {
            binderFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The field is nulled after cleanup so cleanup runs at most once per controller.
        if (chatController != null) {
            chatController.cleanup();
            chatController = null;
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only on phones with auto-rotate off is any non-portrait orientation forced back to
        // portrait.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT && AppUtils.isPhone((Context) this) && !isAutoRotate()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
