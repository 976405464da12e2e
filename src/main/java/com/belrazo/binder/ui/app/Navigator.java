/*
 * Static entry points that open the app's screens. A table maps integer screen types to activity
 * classes, and the class for a known type can be replaced; the other methods build intents through
 * each target activity's own factory or through NavigationUtils and start them on the given
 * context. Most methods skip the launch when the context is null, and FLAG_ACTIVITY_NEW_TASK is
 * added either always or only when the context is the Application. Callee pickers are started for
 * a result with request code 121 so the given fragment receives the choice.
 */
package com.belrazo.binder.ui.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.billing.BillingActivity;
import com.belrazo.binder.ui.calendar.CalendarActivity;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadContactsFragment;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactsActivity;
import com.belrazo.binder.ui.contacts.ContactsFragment;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.meet.MeetEditFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.login.LoginActivity2;
import com.belrazo.binder.ui.search.binder.BinderSearchActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;
import com.belrazo.binder.ui.shelf.CategoriesActivity;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class Navigator {
    private static final String TAG = "p";
    /**
     * Keys are screen type codes; the static block fills every code from 101 to 108 with an
     * activity class.
     */
    private static SparseArray<Class> activityClasses = new SparseArray<>();

    static {
        activityClasses.put(101, BinderActivity.class);
        activityClasses.put(102, BinderSearchActivity.class);
        activityClasses.put(103, CategoriesActivity.class);
        activityClasses.put(104, LoginActivity2.class);
        activityClasses.put(105, CalendarActivity.class);
        activityClasses.put(106, InviteActivity.class);
        activityClasses.put(108, ContactsActivity.class);
        activityClasses.put(107, SplashActivity.class);
    }

    private Navigator() {
    }

    public static Class getActivityClass(int type) {
        Class cls = activityClasses.get(type);
        if (cls == null) {
            // An unknown type throws IllegalArgumentException rather than returning null;
            // getActivityClass(109), for example, throws with the message "Class not found for
            // <109>".
            throw new IllegalArgumentException(String.format("Class not found for <%d>", type));
        }
        return cls;
    }

    public static void registerActivityClass(int type, Class cls) {
        // Only a type already in the table can be replaced, so this swaps the activity for an
        // existing screen but cannot add a code; registerActivityClass(110, cls) throws.
        if (activityClasses.get(type) == null) {
            throw new IllegalArgumentException(String.format("Class <%d> not defined", type));
        }
        activityClasses.put(type, cls);
    }

    /**
     * Opens the plans, for the user to move to a bigger one.
     */
    public static void navigateToUpgrade(@NonNull Context context) {
        navigateToBilling(context);
    }

    public static void navigateToBilling(@NonNull Context context) {
        Log.i(TAG, "navigateToBilling()");
        // The null check stands despite the NonNull annotation; with a null context the launch is
        // skipped without a log.
        if (context != null) {
            NavigationUtils.startStackActivity(context, BillingActivity.class);
        }

    }

    public static void navigateToBinder(Context context, BinderItemVo binder, Bundle extras) {
        Log.i(TAG, "navigateToBinder, context = {}, value = {}", context, binder);
        if (context != null) {
            // create BinderActivity intent
            Intent intent = BinderActivity.createIntent(context);
            // Parceler wraps the item into a Parcelable stored under the key "UserBinderVO".
            intent.putExtra("UserBinderVO", Parcels.wrap(binder));

            // add extras
            if (extras != null) {
                // Added after the item, so an extras bundle that also holds "UserBinderVO"
                // replaces it.
                intent.putExtras(extras);
            }

            // Android needs a new task to start an activity from the application context; activity
            // contexts keep the default task behavior.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }

    public static void navigateToNewPrivateChat(Context context, InviteesVO inviteesVO) {
        Log.d(TAG, "navigateToNewPrivateChat, context = {}, inviteesVO = {}", context, inviteesVO);
        if (context != null) {
            // Passes 0L and false for the remaining options; navigateToNewPrivateChatWithFlag
            // differs only in letting the caller choose the boolean.
            Intent intent = MainActivity.createPrivateChatIntent(context, inviteesVO, 0L, false);
            context.startActivity(intent);
        }
    }

    public static void navigateToNewPrivateChatWithFlag(Context context, InviteesVO inviteesVO, boolean isMoxoContact) {
        Log.d(TAG, "navigateToNewPrivateChat, context = {}, inviteesVO = {}", context, inviteesVO);
        if (context != null) {
            Intent intent = MainActivity.createPrivateChatIntent(context, inviteesVO, 0L, isMoxoContact);
            context.startActivity(intent);
        }
    }

    public static void navigateToBinderScreen(Context context, UserBoard userBinder) {
        Log.i(TAG, "navigateToBinder, context = {}", context);
        if (context != null) {
            // MainActivity builds the intent for opening this board, so the board opens inside the
            // main screen.
            Intent intent = MainActivity.openBinderIntent(context, userBinder);
            context.startActivity(intent);
        }
    }

    public static void navigateToBinderWithEntity(Context context, UserBoard userBinder, Entity entityBase) {
        Log.i(TAG, "navigateToBinder, context = {}, userBinder = {}, entityBase = {}", context, userBinder, entityBase);
        if (context != null) {
            // Same as navigateToBinderScreen, with the entity also handed to MainActivity's intent
            // factory.
            Intent intent = MainActivity.openBinderWithSequenceIntent(context, userBinder, entityBase);
            context.startActivity(intent);
        }
    }

    public static void navigateToGlobalSearch(@NonNull Context context) {
        Log.i(TAG, "navigateToGlobalSearch, context = {}", context);
        if (context != null) {
            // GlobalSearchActivity supplies its own intent, with no extra data from here.
            Intent intent = GlobalSearchActivity.createIntent(context);
            context.startActivity(intent);
        }
    }

    public static void navigateToBinderSearch(@NonNull Context context, @Nullable Binder binder) {
        Log.i(TAG, "navigateToBinderSearch()");
        if (context != null) {
            // binder may be null and is passed to BinderSearchActivity's intent factory as it is.
            Intent intent = BinderSearchActivity.createIntent(context, binder);
            context.startActivity(intent);
        }
    }

    public static void navigateToCategories(@NonNull Context context, boolean showBack) {
        Log.i(TAG, "navigateToCategories()");
        // Goes through the table, so a class registered with registerActivityClass for 103 is
        // started instead of CategoriesActivity.
        Class cls = Navigator.getActivityClass(103);
        if (cls == null) {
            Log.w(TAG, "navigateToCategories(), cannot find CATEGORIES_ACTIVITY!");
            return;
        }
        Intent intent = new Intent(context, cls);
        // The choice travels as the boolean extra "showBack".
        intent.putExtra("showBack", showBack);
        // NEW_TASK is added for every context here, not only for the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void navigateToCalendar(@NonNull Context context, boolean showBack) {
        Log.i(TAG, "navigateToCalendar()");
        // Same pattern as navigateToCategories, for type 105, which the static block maps to
        // CalendarActivity.
        Class cls = Navigator.getActivityClass(105);
        if (cls == null) {
            Log.w(TAG, "navigateToCalendar(), cannot find CALENDAR_ACTIVITY!");
            return;
        }
        Intent intent = new Intent(context, cls);
        intent.putExtra("showBack", showBack);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void navigateToLogin(@NonNull Context context, @Nullable Intent src) {
        Log.i(TAG, "navigateToLogin, context = {}, srcIntent = {}", context, src);
        if (context != null) {
            // LoginActivity2 builds the intent from the optional source intent.
            Intent intent = LoginActivity2.createIntent(context, src);
            context.startActivity(intent);
        }
    }

    public static void navigateToLoginAfterSignedOut(@NonNull Context context, @Nullable Intent src) {
        Log.i(TAG, "navigateToLoginAfterSignedOut, context = {}", context);
        if (context != null) {
            Intent intent;
            // Without a source intent a plain task-root login intent is used; with one, the source
            // is handed to the WithExtras variant.
            if (src == null) {
                intent = LoginActivity2.createTaskRootIntent(context);
            } else {
                intent = LoginActivity2.createTaskRootIntentWithExtras(context, src);
            }
            context.startActivity(intent);
        }
    }

    public static void navigateToTimeline(@NonNull Context context, @Nullable Intent src) {
        Log.i(TAG, "navigateToTimeline, context = {}, srcIntent = {}", context, src);
        if (context != null) {
            // MainActivity builds a forwarding intent from src, which may be null.
            Intent intent = MainActivity.forwardIntent(context, src);
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }

    public static void navigateToSearchResult(Context context,
                                              UserBoard binder,
                                              String binderId,
                                              int groupsType,
                                              Feed feed,
                                              BinderTodo todo) {
        Log.i(TAG, "navigateToSearchResult, context = {}, binder = {}, boardId = {}, tab = {}, feed = {}", context, binder, binderId, groupsType, todo);

        if (context != null) {
            Intent intent = MainActivity.openSearchedBinderIntent(context, binder, binderId, groupsType, feed, todo);
            context.startActivity(intent);
        }
    }

    public static void navigateToContacts(@NonNull Context context, @NonNull Bundle extras) {
        Log.i(TAG, "navigateToContacts()");
        // Type 108, which the static block maps to ContactsActivity and registerActivityClass can
        // replace.
        Class cls = Navigator.getActivityClass(108);
        if (cls == null) {
            Log.w(TAG, "navigateToContacts(), cannot find CONTACTS_ACTIVITY!");
            return;
        }
        Intent intent = new Intent(context, cls);
        // Every caller extra is copied onto the intent; the NonNull annotation requires a bundle.
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void navigateToDialpad(Context context, Bundle bundle) {
        // Shows DialpadFragment inside the generic MXStackActivity, passing bundle along.
        NavigationUtils.startStackActivityWithFragment(context, MXStackActivity.class,
                DialpadFragment.class, bundle);
    }

    public static void selectCallee(Context context, Fragment targetFragment) {
        Log.i(TAG, "selectCallee");
        Bundle extras = new Bundle();
        // Marks the request as a callee pick through the "select_callee" flag.
        extras.putBoolean("select_callee", true);

        // Request code 121 is how targetFragment tells this result apart;
        // FragmentTypes.getActivityClass(8) picks the host activity, and DialpadContactsFragment
        // is named by class name.
        NavigationUtils.startFragmentForResult(context, targetFragment, 121,
                FragmentTypes.getActivityClass(8),
                DialpadContactsFragment.class.getName(), extras);
    }

    public static void selectBelrazoCallee(Context context, Fragment targetFragment) {
        Log.i(TAG, "selectBelrazoCallee");
        Bundle extras = new Bundle();
        extras.putBoolean("select_callee", true);
        // Same request as selectCallee, but with ContactsFragment and two values from the current
        // profile service: isLocked() under "is_org_member" and getOwnerId() under "org_name".
        BinderInfoService infoService = MyProfileInteractorImpl.getInstance();
        extras.putBoolean("is_org_member", infoService.isLocked());
        extras.putString("org_name", infoService.getOwnerId());
        NavigationUtils.startFragmentForResult(context, targetFragment, 121,
                FragmentTypes.getActivityClass(8),
                ContactsFragment.class.getName(), extras);
    }

    public static void navigateToMeetEditor(Context context, UserBoard userBinder) {
        // A null board only logs a warning; nothing is opened.
        if (userBinder != null) {
            BinderItemVo userBinderVO = new BinderItemVo();
            // Turns the board into the parcelable view object the editor gets under
            // "UserBinderVO", the key navigateToBinder also uses.
            userBinderVO.loadFrom(userBinder);

            Bundle arguments = new Bundle();
            arguments.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
            // MeetEditFragment is named by class name and shown in MXStackActivity with
            // MeetEditFragment.TAG.
            NavigationUtils.startStackActivity(context, MXStackActivity.class,
                    MeetEditFragment.class.getName(),
                    arguments,
                    MeetEditFragment.TAG);
        } else {
            Log.w(TAG, "navigateToMeetEditor: meet is empty!");
        }
    }
}
