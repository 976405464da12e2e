package androidx.navigation;

import android.view.View;
import android.view.ViewParent;

/**
 * Stand-in for the Navigation component's Navigation (the served one is built on AndroidX and
 * does not fit beside the support library): finds the {@link NavController} that a view stands
 * under.
 */
public final class Navigation {
    private Navigation() {
    }

    public static NavController findNavController(View view) {
        View current = view;
        while (current != null) {
            Object controller = current.getTag(com.belrazo.binder.R.id.nav_controller_view_tag);
            if (controller instanceof NavController) {
                return (NavController) controller;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        throw new IllegalStateException("View " + view + " does not have a NavController set");
    }

    public static void setViewNavController(View view, NavController controller) {
        view.setTag(com.belrazo.binder.R.id.nav_controller_view_tag, controller);
    }

    public static View.OnClickListener createNavigateOnClickListener(final int resId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findNavController(view).navigate(resId);
            }
        };
    }
}
