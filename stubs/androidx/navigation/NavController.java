package androidx.navigation;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Navigation component's NavController, on the support library's fragments:
 * reads a navigation graph resource (fragment destinations with their actions) and shows its
 * destinations in the container of its {@link androidx.navigation.fragment.NavHostFragment},
 * one fragment transaction on the back stack for each step.
 */
public class NavController {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final Context context;
    private final Map<Integer, String> destinations = new HashMap<Integer, String>();
    private final Map<Integer, Map<Integer, Integer>> actions = new HashMap<Integer, Map<Integer, Integer>>();
    private final Deque<Integer> backStack = new ArrayDeque<Integer>();
    private FragmentManager fragmentManager;
    private int containerId;

    public NavController(Context context) {
        this.context = context;
    }

    /** Shows the destinations in this container; the host calls it before the graph is set. */
    public void setHost(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /** Reads the graph and, unless a restored back stack is shown already, its start screen. */
    public void setGraph(int graphResId) {
        int start = 0;
        try (XmlResourceParser parser = context.getResources().getXml(graphResId)) {
            int destination = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                int id = parser.getAttributeResourceValue(ANDROID, "id", 0);
                if ("navigation".equals(parser.getName())) {
                    start = attribute(parser, "startDestination");
                } else if ("action".equals(parser.getName())) {
                    Map<Integer, Integer> from = actions.get(destination);
                    if (from == null) {
                        from = new HashMap<Integer, Integer>();
                        actions.put(destination, from);
                    }
                    from.put(id, attribute(parser, "destination"));
                } else {
                    destination = id;
                    destinations.put(id, parser.getAttributeValue(ANDROID, "name"));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read the navigation graph " + graphResId, e);
        }
        if (fragmentManager.findFragmentById(containerId) == null && start != 0) {
            show(start, null, false);
        }
    }

    private static int attribute(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    public void navigate(int resId) {
        navigate(resId, null);
    }

    /**
     * Follows an action of the current destination (or of the graph), or goes to a destination;
     * the new destination gets the arguments.
     */
    public void navigate(int resId, Bundle args) {
        Integer current = backStack.peek();
        Integer target = null;
        if (current != null && actions.containsKey(current)) {
            target = actions.get(current).get(resId);
        }
        if (target == null && actions.containsKey(0)) {
            target = actions.get(0).get(resId);
        }
        if (target == null && destinations.containsKey(resId)) {
            target = resId;
        }
        if (target == null) {
            throw new IllegalArgumentException("navigation destination "
                    + context.getResources().getResourceName(resId) + " is unknown to this NavController");
        }
        show(target, args, true);
    }

    private void show(int destination, Bundle args, boolean addToBackStack) {
        Fragment fragment = Fragment.instantiate(context, destinations.get(destination), args);
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(String.valueOf(destination));
        }
        transaction.commit();
        backStack.push(destination);
    }

    /** Goes back to the previous destination; false when this is the first one. */
    public boolean navigateUp() {
        if (backStack.size() <= 1) {
            return false;
        }
        backStack.pop();
        fragmentManager.popBackStack();
        return true;
    }
}
