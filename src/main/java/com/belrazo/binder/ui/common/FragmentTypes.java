package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.FileItemVo;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.vo.TaskItemVo;
import com.belrazo.binder.ui.vo.TransactionItemVo;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.List;

/**
 * The table of host activities by screen type: the screens start their fragments in the activity
 * that their type names. The activities are looked up by class name when first asked for, so the
 * table does not tie this class to every screen package.
 * <p>
 * It also opens the screens that every part starts: a binder's files and pages, a flow's details,
 * meets and calls, the home screen. The screens are named by class name here as well.
 */
public class FragmentTypes {
    private static final String TAG = "FragmentTypes";

    /**
     * Browses cloud and repository files, with back climbing the folder levels.
     */
    public static final int FILE_BROWSER = 2;
    /**
     * Hosts a live meet or call.
     */
    public static final int LIVE_MEET = 4;
    /**
     * Hosts a stack of fragments under an action bar.
     */
    public static final int STACK = 8;
    /**
     * Full-screen stack that may rotate, for the web clipper.
     */
    public static final int WEB_CLIP = 9;
    /**
     * Stack for the web note editor.
     */
    public static final int WEB_NOTE = 10;
    /**
     * Rings an incoming call.
     */
    public static final int INCOMING_CALL = 17;

    private static final SparseArray<String> activityNames = new SparseArray<>();
    private static final SparseArray<Class> activityClasses = new SparseArray<>();

    static {
        activityNames.put(FILE_BROWSER, "com.belrazo.binder.ui.common.MXFileBrowserActivity");
        activityNames.put(LIVE_MEET, "com.belrazo.binder.ui.meet.LiveMeetActivity");
        activityNames.put(STACK, "com.belrazo.binder.ui.common.MXStackActivity");
        activityNames.put(WEB_CLIP, "com.belrazo.binder.ui.webclip.WebClipActivity");
        activityNames.put(WEB_NOTE, "com.belrazo.binder.ui.common.MXStackActivity");
        activityNames.put(INCOMING_CALL, "com.belrazo.binder.ui.call.uc.IncomingCallActivity");
    }

    /**
     * Opens a flow from a screen that has no flow screen of its own; the application answers it.
     */
    public interface OnOpenFlowListener {
        void openFlow(Context context, Bundle args);
    }

    private FragmentTypes() {
    }

    /**
     * Throws IllegalArgumentException for a type that has no activity, e.g. 3. It never returns
     * null.
     */
    public static synchronized Class getActivityClass(int type) {
        Class cls = activityClasses.get(type);
        if (cls == null) {
            String name = activityNames.get(type);
            if (name == null) {
                throw new IllegalArgumentException(String.format("Class not found for <%d>", type));
            }
            try {
                cls = Class.forName(name, false, FragmentTypes.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(String.format("Class not found for <%d>", type), e);
            }
            activityClasses.put(type, cls);
        }
        return cls;
    }

    /**
     * Hosts the type in another activity, e.g. an app's own stack activity.
     */
    public static synchronized void registerActivityClass(int type, Class cls) {
        activityClasses.put(type, cls);
    }

    /** The page screen: pages and files of a binder, one at a time. */
    static final String PAGE_SCREEN = "com.belrazo.binder.ui.pageview.SignDocumentFragment";
    static final String TEXT_MESSAGE_SCREEN = "com.belrazo.binder.ui.flow.edit.TextMessageFragment";
    static final String FILE_FLOW_SCREEN = "com.belrazo.binder.ui.flow.filedetail.FileDetailFragment";
    static final String TODO_FLOW_SCREEN = "com.belrazo.binder.ui.flow.todo.TodoDetailFragment";
    static final String SIGNATURE_FLOW_SCREEN = "com.belrazo.binder.ui.flow.signature.SignatureDetailsFragment";
    static final String TRANSACTION_FLOW_SCREEN = "com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment";
    static final String CALL_LOG_SCREEN = "com.belrazo.binder.ui.call.uc.logs.CallLogFragment";
    static final String CLIP_PREVIEW_SCREEN = "com.belrazo.binder.ui.pageview.clip.ClipPreviewFragment";
    static final String MAIN_ACTIVITY = "com.belrazo.binder.ui.home.MainActivity";
    /** The screens of a file to sign: its pages, for viewing, preparing or signing. */
    static final String SIGN_ACTIVITY = "com.belrazo.binder.ui.pageview.PagerActivity";
    static final String SIGN_SCREEN = "com.belrazo.binder.ui.pageview.SignDocumentFragment";
    /** The screen that rings a meet that the user is called into (a RingView). */
    static final String RING_SCREEN = "com.belrazo.binder.ui.meet.ring.RingFragment";
    static final String INVITE_ACTIVITY = "com.belrazo.binder.ui.invitation.InviteActivity";

    /** LiveMeetActivity's "call_type": a meet's audio call, a phone (PBX) call, a meet. */
    static final int CALL_TYPE_AUDIO = 0;
    static final int CALL_TYPE_PHONE = 1;
    static final int CALL_TYPE_MEET = 2;

    /**
     * The intent of the stack activity that shows the fragment of that class name with those
     * arguments, under the keys that MXStackActivity reads.
     */
    public static Intent createStackIntent(Context context, String fragmentClassName, Bundle args) {
        Intent intent = new Intent(context, getActivityClass(STACK));
        intent.putExtra("primary_fragment_clazz", fragmentClassName);
        if (args != null) {
            intent.putExtra("primary_fragment_args", args);
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (context == null) {
            Log.w(TAG, "start(), no context for {}", intent);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void startStack(Context context, String fragmentClassName, Bundle args) {
        if (context == null) {
            return;
        }
        start(context, createStackIntent(context, fragmentClassName, args));
    }

    /**
     * The arguments of the page screen: the binder's object id, and the page (as a TaskItemVo) or
     * the file (as a SignatureVo) to show first. Other entities are not shown by that screen.
     */
    static Bundle pageArgs(Binder binder, Entity entity) {
        Bundle args = new Bundle();
        if (binder != null) {
            args.putString("binderId", binder.getObjectId());
        }
        if (entity instanceof BinderPage) {
            TaskItemVo vo = new TaskItemVo();
            vo.loadFrom((BinderPage) entity);
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (entity instanceof BinderFile) {
            SignatureVo vo = new SignatureVo();
            vo.loadFrom((BinderFile) entity);
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        return args;
    }

    /**
     * Shows the binder's page or file (a BinderPage or a BinderFile, a SignatureFile included) on the
     * page screen; a null binder or entity opens nothing.
     */
    public static void openEntity(Context context, Binder binder, Entity entity) {
        if (binder == null || entity == null) {
            Log.w(TAG, "openEntity(), binder={}, entity={}", binder, entity);
            return;
        }
        startStack(context, PAGE_SCREEN, pageArgs(binder, entity));
    }

    /**
     * Opens the file with the page screen paging through the folder in the list's order: the sort
     * field and order are the files list's enums, whose ordinals the page screen reads as
     * "sortType" (0 name, 1 date, 2 type...) and "sortOrdering" (0 ascending).
     */
    public static void openFile(Context context, Binder binder, BinderFile file, Enum<?> sortField, Enum<?> sortOrder) {
        if (binder == null || file == null) {
            return;
        }
        Bundle args = pageArgs(binder, file);
        if (sortField != null) {
            args.putInt("sortType", sortField.ordinal());
        }
        if (sortOrder != null) {
            args.putInt("sortOrdering", sortOrder.ordinal());
        }
        startStack(context, PAGE_SCREEN, args);
    }

    /**
     * Opens a file to sign in the signing screens, to view it ("VIEW") or sign it ("SIGN"): the
     * screens get the binder's object id, the file (as a SignatureVo and as itself), the mode and
     * whether the user signs at once.
     */
    static void openSignatureFile(Context context, Binder binder, SignatureFile file, String mode, boolean signNow) {
        if (context == null || binder == null || file == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("binderId", binder.getObjectId());
        SignatureVo vo = new SignatureVo();
        vo.loadFrom(file);
        args.putParcelable("entity", Parcels.wrap(vo));
        args.putParcelable("signature_file", file);
        args.putString("view_mode", mode);
        args.putBoolean("sign_now", signNow);
        Intent intent = new Intent();
        intent.setClassName(context, SIGN_ACTIVITY);
        intent.putExtra("primary_fragment_clazz", SIGN_SCREEN);
        intent.putExtra("primary_fragment_args", args);
        start(context, intent);
    }

    /**
     * Shows a file to sign, as it is.
     */
    public static void openFile(Context context, Binder binder, SignatureFile file, boolean signNow) {
        openSignatureFile(context, binder, file, "VIEW", signNow);
    }

    /** Opens a file or page that a flow refers to; the page screen pages through the flow's files. */
    public static void openEntity(Context context, Binder binder, BinderFlow flow, Entity entity) {
        if (binder == null || entity == null) {
            return;
        }
        Bundle args = pageArgs(binder, entity);
        if (flow != null) {
            FileItemVo vo = new FileItemVo();
            vo.loadFrom(flow);
            args.putParcelable("flow", Parcels.wrap(vo));
        }
        startStack(context, PAGE_SCREEN, args);
    }

    /** Opens a file or page attached to a to-do; the page screen pages through its attachments. */
    public static void openTodoAttachment(Context context, Binder binder, BinderTodo todo, Entity entity) {
        if (binder == null || entity == null) {
            return;
        }
        Bundle args = pageArgs(binder, entity);
        if (todo != null) {
            MemberItemVo vo = new MemberItemVo();
            vo.loadFrom(todo);
            args.putParcelable("todo", Parcels.wrap(vo));
        }
        startStack(context, PAGE_SCREEN, args);
    }

    /** Opens a file or page of a transaction; the page screen pages through its files. */
    public static void openFile(Context context, Binder binder, Workflow transaction, Entity entity) {
        if (binder == null || entity == null) {
            return;
        }
        Bundle args = pageArgs(binder, entity);
        if (transaction != null) {
            TransactionItemVo vo = new TransactionItemVo();
            vo.loadFrom(transaction);
            args.putParcelable("transaction", Parcels.wrap(vo));
        }
        startStack(context, PAGE_SCREEN, args);
    }

    /**
     * Opens the details screen of a flow, chosen by what the flow is about: a to-do, a file to
     * sign, a transaction, a text message, a meet, else a file or page.
     *
     * @param feed           the activity that was tapped; the details screen shows the whole flow
     * @param showKeyboard   whether the reply field takes the focus
     * @param showHalf       whether the screen takes half of a tablet's width
     * @param showBinderName whether the screen names the flow's binder
     */
    public static void showFlow(Context context, BinderFlow flow, Feed feed, boolean showKeyboard, boolean showHalf,
                                boolean showBinderName) {
        if (context == null || flow == null) {
            Log.w(TAG, "showFlow(), no flow");
            return;
        }
        Bundle args = new Bundle();
        FileItemVo vo = new FileItemVo();
        vo.loadFrom(flow);
        args.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        args.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        args.putBoolean("arg_flow_show_is_half", showHalf);
        args.putBoolean("arg_flow_detail_show_binder_name", showBinderName);
        String screen;
        int type = flow.getBaseObjectType();
        if (type == 40) {
            screen = TODO_FLOW_SCREEN;
            Entity todo = flow.getBaseObject();
            if (todo instanceof BinderTodo) {
                MemberItemVo todoVo = new MemberItemVo();
                todoVo.loadFrom((BinderTodo) todo);
                args.putParcelable("BinderTodoVO", Parcels.wrap(todoVo));
            }
        } else if (type == 50) {
            screen = SIGNATURE_FLOW_SCREEN;
        } else if (type == 80) {
            screen = TRANSACTION_FLOW_SCREEN;
        } else if (type == 10) {
            screen = TEXT_MESSAGE_SCREEN;
        } else if (type == 60) {
            // a meet's details hand Start or Join back to the screen that opened them (request
            // 133), which starts or joins the meet: the application opens them for that result
            SdkDelegate.getInstance().getOnOpenFlowListener().openFlow(context, args);
            return;
        } else {
            screen = FILE_FLOW_SCREEN;
        }
        startStack(context, screen, args);
    }

    public static void openFlow(Context context, BinderFlow flow, boolean showKeyboard, boolean showHalf, boolean showBinderName) {
        showFlow(context, flow, null, showKeyboard, showHalf, showBinderName);
    }

    public static void openFlowDetail(Context context, BinderFlow flow, boolean showKeyboard) {
        showFlow(context, flow, null, showKeyboard, false, false);
    }

    /**
     * @param openDirectly the binder screen's choice to skip its own list animation; the details
     *                     screen opens the same way
     */
    public static void openFlowDetail(Context context, BinderFlow flow, boolean showKeyboard, boolean openDirectly) {
        showFlow(context, flow, null, showKeyboard, false, false);
    }

    /**
     * Records a clip with the front camera for the binder's folder (or its top level when folder
     * is null); ClipCaptureActivity then shows the clip's preview, which saves it.
     */
    public static void openBinderClip(Context context, UserBoard binder, BinderFolder folder) {
        if (context == null || binder == null) {
            return;
        }
        Intent intent = new Intent(context, ClipCaptureActivity.class);
        intent.putExtra(ClipCaptureActivity.EXTRA_BINDER_ID, binder.getBoardId());
        if (folder != null) {
            PageItemVo vo = new PageItemVo();
            vo.loadFrom(folder);
            intent.putExtra(ClipCaptureActivity.EXTRA_FOLDER, Parcels.wrap(vo));
        }
        start(context, intent);
    }

    private static void startLiveMeet(Context context, Bundle args, int callType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, getActivityClass(LIVE_MEET));
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("call_type", callType);
        start(context, intent);
    }

    /**
     * Shows the meet that MeetManager has joined; args go to the meet screen as they are.
     */
    public static void startMeet(Context context, Bundle args) {
        startLiveMeet(context, args, CALL_TYPE_MEET);
    }

    /**
     * Shows the audio call of a meet that CallManager holds the session of; args name the peer
     * ("call_peer_user"). The meet is the one joined; the call screen reads it from CallManager.
     */
    public static void startCall(Context context, Meet meet, Bundle args) {
        startLiveMeet(context, args, CALL_TYPE_AUDIO);
    }

    /**
     * Shows a phone call: the call ("call_item", a com.belrazo.sdk2.meet.model.Call) when there is
     * one, else the one that args name ("call_peer_user" or "call_peer_number") is dialled. The call
     * is taken as a Parcelable, so that this table does not tie itself to the calls SDK.
     */
    public static void showCall(Context context, Parcelable call, Bundle args) {
        Bundle extras = args != null ? new Bundle(args) : new Bundle();
        if (call != null) {
            extras.putParcelable("call_item", call);
        }
        startLiveMeet(context, extras, CALL_TYPE_PHONE);
    }

    /**
     * Rings an incoming phone call (a com.belrazo.sdk2.meet.model.Call).
     */
    public static void showIncomingCall(Context context, Parcelable call, Bundle args) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, getActivityClass(INCOMING_CALL));
        if (args != null) {
            intent.putExtras(args);
        }
        if (call != null) {
            intent.putExtra("call_item", call);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A call screen for a meet's audio call (a Meet) or for a phone call (a Call, which is
     * Parcelable, or none: the peer that args name).
     */
    public static void openCall(Context context, Object meetOrCall, Bundle args) {
        if (meetOrCall instanceof Meet) {
            startCall(context, (Meet) meetOrCall, args);
        } else {
            showCall(context, (Parcelable) meetOrCall, args);
        }
    }

    /** The intent of the call history screen. */
    public static Intent createCallHistoryIntent(Context context) {
        return createStackIntent(context, CALL_LOG_SCREEN, null);
    }

    public static void openCallHistory(Context context, Bundle args) {
        if (context == null) {
            return;
        }
        start(context, createStackIntent(context, CALL_LOG_SCREEN, args));
    }

    /**
     * Rings a meet that the user is called into: the ring screen gets the meet's binder
     * ("UserBinderVO", a BinderItemVo) and the kind of ring ("ring_type", the name of
     * RingManager.RingType).
     */
    public static void showFragment(Context context, UserBoard meetBinder, Enum<?> ringType) {
        if (context == null || meetBinder == null) {
            return;
        }
        Bundle args = new Bundle();
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(meetBinder);
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        if (ringType != null) {
            args.putString("ring_type", ringType.name());
        }
        Intent intent = createStackIntent(context, RING_SCREEN, args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    private static void startByName(Context context, String className, Bundle args, int flags) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, className);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.addFlags(flags);
        start(context, intent);
    }

    /**
     * Brings the home screen to the front, over any screens above it.
     */
    public static void startMainActivity(Context context, Bundle args) {
        startByName(context, MAIN_ACTIVITY, args, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static void openInvite(Context context, Bundle args) {
        startByName(context, INVITE_ACTIVITY, args, 0);
    }

    public static void openFileBrowser(Context context, Bundle args) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, getActivityClass(FILE_BROWSER));
        if (args != null) {
            intent.putExtras(args);
        }
        start(context, intent);
    }

    /**
     * Finishes every stack activity that is open, e.g. when a meet ends. The activities are known
     * once SettingsManager follows the application.
     */
    public static void finishAll() {
        SettingsManager manager = SettingsManager.peek();
        if (manager == null) {
            return;
        }
        Class stack = getActivityClass(STACK);
        List<Activity> activities = manager.getActivities();
        for (Activity activity : activities) {
            if (stack.isInstance(activity) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes the activity and those below it in its task.
     */
    public static void finishAllTasks(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
    }

    /** The flag is the clip preview's "just saved" mark; the page screen opens the same way. */
    public static void openEntityFragment(Context context, Binder binder, BinderFile file, boolean saved) {
        openEntity(context, binder, file);
    }

    /** Opens a file for the user to sign. */
    public static void openSignFile(Context context, Binder binder, SignatureFile file, boolean signNow) {
        openSignatureFile(context, binder, file, "SIGN", signNow);
    }
}
