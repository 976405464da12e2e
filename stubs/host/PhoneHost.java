package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for a phone, the host that the app runs on here: Robolectric boots the app as a device
 * would. It creates the application that the manifest names, starts the activity that answers the
 * launcher intent, and prints what that first screen shows: each visible text and control. It
 * exits 0 when the screen came up, 1 when it did not.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(PhoneHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void start() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (launcher == null) {
            throw new AssertionError("the manifest names no launcher activity");
        }
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View content = activity.findViewById(android.R.id.content);
        if (activity.isFinishing() || content == null || !content.isShown()) {
            throw new AssertionError(activityClass.getName() + " did not come up");
        }
        System.out.println("Application: " + application.getClass().getName());
        System.out.println("First screen: " + activityClass.getName());
        print(content, activity.getResources());
    }

    /**
     * One line per visible text or control, in the order they are laid out: its kind, its id and
     * what it shows (a field's hint while it is empty), and "disabled" for a control that is.
     */
    private static void print(View view, Resources resources) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), resources);
            }
            return;
        }
        CharSequence shown = view.getContentDescription();
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
        }
        if (shown == null && !view.isClickable()) {
            return;
        }
        String kind = view.getAccessibilityClassName().toString();
        String line = "  " + kind.substring(kind.lastIndexOf('.') + 1);
        if (view.getId() != View.NO_ID) {
            try {
                line += " " + resources.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // an id made at run time has no name
            }
        }
        line += " \"" + (shown == null ? "" : shown) + "\"";
        if (view.isClickable() && !view.isEnabled()) {
            line += " (disabled)";
        }
        System.out.println(line);
    }
}
