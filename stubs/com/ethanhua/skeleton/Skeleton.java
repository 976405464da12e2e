package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Skeleton, which no registry serves: puts a placeholder layout in a view's place
 * while its content loads, and the view back when {@link SkeletonScreen#hide} is called. The
 * placeholder is tinted with the given colour; it does not shimmer.
 */
public final class Skeleton {
    private Skeleton() {
    }

    public static ViewSkeletonBuilder bind(View view) {
        return new ViewSkeletonBuilder(view);
    }

    public static final class ViewSkeletonBuilder {
        private final View view;
        private int layoutRes;
        private int colorRes;

        ViewSkeletonBuilder(View view) {
            this.view = view;
        }

        public ViewSkeletonBuilder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public ViewSkeletonBuilder color(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public SkeletonScreen show() {
            SkeletonScreen screen = new ViewSkeletonScreen(view, layoutRes, colorRes);
            screen.show();
            return screen;
        }
    }

    private static final class ViewSkeletonScreen implements SkeletonScreen {
        private final View view;
        private final int layoutRes;
        private final int colorRes;
        private View skeleton;

        ViewSkeletonScreen(View view, int layoutRes, int colorRes) {
            this.view = view;
            this.layoutRes = layoutRes;
            this.colorRes = colorRes;
        }

        @Override
        public void show() {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null || skeleton != null) {
                return;
            }
            skeleton = LayoutInflater.from(view.getContext()).inflate(layoutRes, parent, false);
            if (colorRes != 0) {
                skeleton.setBackgroundColor(view.getResources().getColor(colorRes));
            }
            int index = parent.indexOfChild(view);
            parent.removeView(view);
            parent.addView(skeleton, index, view.getLayoutParams());
        }

        @Override
        public void hide() {
            if (skeleton == null) {
                return;
            }
            ViewGroup parent = (ViewGroup) skeleton.getParent();
            if (parent != null) {
                int index = parent.indexOfChild(skeleton);
                parent.removeView(skeleton);
                parent.addView(view, index, skeleton.getLayoutParams());
            }
            skeleton = null;
        }
    }
}
