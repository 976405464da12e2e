package androidx.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

/**
 * Stand-in for the Navigation component's NavHostFragment, on the support library's fragments:
 * the container in which the graph named by {@code app:navGraph} is shown, and the holder of its
 * {@link NavController}, which {@link Navigation#findNavController} finds from any view inside.
 */
public class NavHostFragment extends Fragment {
    private static final String KEY_GRAPH = "android-support-nav:fragment:graphId";

    public static NavHostFragment create(int graphResId) {
        NavHostFragment fragment = new NavHostFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_GRAPH, graphResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("navGraph".equals(attrs.getAttributeName(i))) {
                Bundle args = getArguments() != null ? getArguments() : new Bundle();
                args.putInt(KEY_GRAPH, attrs.getAttributeResourceValue(i, 0));
                setArguments(args);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(getId() != 0 ? getId() : View.generateViewId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NavController navController = new NavController(view.getContext());
        Navigation.setViewNavController(view, navController);
        navController.setHost(getChildFragmentManager(), view.getId());
        if (getArguments() != null && getArguments().getInt(KEY_GRAPH) != 0) {
            navController.setGraph(getArguments().getInt(KEY_GRAPH));
        }
    }
}
