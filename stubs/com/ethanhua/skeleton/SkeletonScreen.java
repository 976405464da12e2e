package com.ethanhua.skeleton;

/**
 * Stand-in for Skeleton's SkeletonScreen, which no registry serves: a placeholder shown while a
 * view's content loads.
 */
public interface SkeletonScreen {
    void show();

    void hide();
}
