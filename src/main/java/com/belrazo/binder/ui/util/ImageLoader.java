/*
 * Static helpers that start Glide loads into image views and targets, each on
 * SdkDelegate.getContext(), with disk caching off and the shared cross-fade transition. The
 * avatar, cover and thumbnail variants choose the placeholder, error image and size, then hand off
 * to the loadImageWithOptions chain. In that chain, shorter overloads fill in defaults (memory
 * cache used, size overridden, CENTER_INSIDE, no transformation) until the full overload builds
 * the options. The page and member loaders instead subscribe to entity property changes. They use
 * a key stored on the view under glide_image_view_tag to tell whether the view still shows that
 * entity.
 */
package com.belrazo.binder.ui.util;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.EntityCacheKey;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.drawable.AvatarDrawable;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class ImageLoader {
    private static final String TAG = "am";
    // Cross-fade factory shared by all requests
    private static com.bumptech.glide.request.transition.DrawableCrossFadeFactory crossFadeFactory = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

    //To prevent class from instantiation
    private ImageLoader() {

    }

    /**
     * Circle-cropped load of a URL into target, showing avatarView until the image arrives; no
     * error image is set.
     */
    public static void loadImage(com.belrazo.binder.ui.widget.ImageTarget target,
            AvatarDrawable avatarView,
            String fileUrl) {
        com.bumptech.glide.Glide.with(com.belrazo.binder.ui.app.SdkDelegate.getContext())
                .load(fileUrl)
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(avatarView).circleCrop())
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                .into(target);
    }

    /**
     * Same as the AvatarDrawable overload, except that the placeholder is given as a drawable
     * resource id instead of a drawable object.
     */
    public static void loadImage(com.belrazo.binder.ui.widget.ImageTarget target,
            int placeholderStrRes,
            String fileUrl) {
        com.bumptech.glide.Glide.with(com.belrazo.binder.ui.app.SdkDelegate.getContext())
                .load(fileUrl)
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(placeholderStrRes).circleCrop())
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                .into(target);
    }

    public static void loadImage(com.belrazo.binder.ui.widget.ImageTarget target,
            AvatarDrawable avatarView,
            int resourceId) {
        // A null transformation selects the circle-cropped branch of the four-argument version.
        loadImage(target, avatarView, resourceId, null);
    }

    /**
     * A transformation and circleCrop() never go into the same options: the transformation replaces circleCrop().
     * loadImageWithOptions follows the same rule.
     */
    public static void loadImage(com.belrazo.binder.ui.widget.ImageTarget target,
            AvatarDrawable avatarView,
            int resourceId, com.bumptech.glide.load.Transformation transformation) {
        // With a transformation the request has no circleCrop; without one it takes the
        // circle-cropped branch, which is otherwise identical.
        if (transformation != null) {
            com.bumptech.glide.Glide.with(com.belrazo.binder.ui.app.SdkDelegate.getContext())
                    .load(resourceId)
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(transformation).placeholder(avatarView))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                    .into(target);
        } else {
            com.bumptech.glide.Glide.with(com.belrazo.binder.ui.app.SdkDelegate.getContext())
                    .load(resourceId)
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(avatarView).circleCrop())
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                    .into(target);
        }
    }

    public static void loadAvatar(ImageView view, String url) {
        // The livemeet default avatar serves as both placeholder and error image, sized to
        // GridSizes.avatarSizes (width at index 0, height at index 1). The memory cache is used,
        // and the null-transformation default ends in circleCrop.
        loadImageWithOptions(url, R.drawable.livemeet_default_avatar, R.drawable.livemeet_default_avatar,
                GridSizes.avatarSizes[0], GridSizes.avatarSizes[1], view, false, true);
    }

    public static void loadAvatar(ImageView view, int resId,
            String url) {

        // resId serves as both placeholder and error image; a value of 0 or less sets neither,
        // because loadImageWithOptions only applies ids above zero.
        loadImageWithOptions(url, resId, resId,
                GridSizes.avatarSizes[0], GridSizes.avatarSizes[1], view, false, true);
    }

    public static void loadUserAvatar(final ImageView target, String avatarUrl) {
        // The memory cache stays in use for this load.
        loadAvatar(target, avatarUrl, false);
    }

    public static void loadAvatar(final ImageView target, String avatarUrl, boolean skipMemoryCache) {
        // The user default avatar is both placeholder and error image, with the avatar grid size
        // and a circle crop; skipMemoryCache is passed through unchanged.
        loadImageWithOptions(avatarUrl, R.drawable.user_default_avatar, R.drawable.user_default_avatar,
                GridSizes.avatarSizes[0], GridSizes.avatarSizes[1], target, skipMemoryCache, true);
    }

    public static void loadAvatar(ImageView target, int avatarResourceId) {
        loadAvatar(target, avatarResourceId, false);
    }

    public static void loadAvatar(ImageView target, int avatarResourceId, boolean skipMemoryCache) {
        // Passes 0 as the placeholder id to the four-argument version.
        loadAvatar(target, avatarResourceId, 0, skipMemoryCache);
    }

    public static void loadAvatar(ImageView target, int avatarResourceId, int placeHolder, boolean skipMemoryCache) {
         // Loads a drawable resource rather than a URL and calls Glide directly, so no size
         // override and no error image are set. The placeholder id reaches Glide as given, without
         // the above-zero check that loadImageWithOptions applies.
         com.bumptech.glide.Glide.with(com.belrazo.binder.ui.app.SdkDelegate.getContext())
                .load(avatarResourceId)
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .circleCrop()
                .placeholder(placeHolder)
                .skipMemoryCache(skipMemoryCache))
                 .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeFactory)).into(target);
    }

    public static void loadTeamPersonaCover(ImageView target, String teamFileUrl, boolean isTeam) {
        loadTeamPersonaCover(target, teamFileUrl, isTeam, false);
    }

    public static void loadTeamPersonaCover(ImageView target, String fileUrl, boolean isTeam, boolean skipMemoryCache) {
        // isTeam picks default_team_cover, otherwise home_default_thumb_image, for both
        // placeholder and error, with the thumbnail grid size and a circle crop.
        loadImageWithOptions(fileUrl, isTeam ? R.drawable.default_team_cover : R.drawable.home_default_thumb_image,
                isTeam ? R.drawable.default_team_cover : R.drawable.home_default_thumb_image,
                GridSizes.thumbnailSizes[0], GridSizes.thumbnailSizes[1], target, skipMemoryCache, true);
    }

    public static void loadHomeThumbnail(ImageView target, String fileUrl, boolean isTeamPage) {
        loadHomeThumbnail(target, fileUrl, isTeamPage, false);
    }

    public static void loadHomeThumbnail(ImageView target, String fileUrl, boolean isTeamPage, boolean skipMemoryCache) {
        // isTeamPage picks home_team_thumb_image, otherwise home_default_thumb_image, for both
        // placeholder and error, sized to GridSizes.thumbnailSizes.
        loadImageWithOptions(fileUrl, isTeamPage ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image,
                isTeamPage ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image,
                GridSizes.thumbnailSizes[0], GridSizes.thumbnailSizes[1], target, skipMemoryCache, true);
    }

    public static void loadImageWithOptions(String fileUrl, int placeHolder,
                                            int errorImage, int width, int height, ImageView target) {
        // Defaults: the memory cache is used and the size is overridden to width by height.
        loadImageWithOptions(fileUrl, placeHolder, errorImage, width, height,
                target, false, true);
    }

    public static void loadImageWithOptions(String fileUrl, int placeHolder,
                                            int errorImage, int width, int height, ImageView target,
                                            boolean skipMemoryCache, boolean overrideSize) {
        // Adds CENTER_INSIDE as the scale type.
        loadImageWithOptions(fileUrl, placeHolder, errorImage, width, height, target, skipMemoryCache,
                overrideSize, ScaleType.CENTER_INSIDE);
    }

    public static void loadImageWithOptions(String fileUrl, int placeHolder,
                                            int errorImage, int width, int height, ImageView target,
                                            boolean skipMemoryCache, boolean overrideSize,
                                            ScaleType scaleType) {
        // Adds a null transformation, so the options end with circleCrop.
        loadImageWithOptions(fileUrl, placeHolder, errorImage, width, height, target, skipMemoryCache,
                overrideSize, null, scaleType);
    }

    /**
     * Lets the anonymous callbacks in the page loaders log under this class's tag.
     */
    static String getTag() {
        return TAG;
    }

    public static void loadImageWithOptions(String fileUrl, int placeHolder,
                                            int errorImage, int width, int height, ImageView target,
                                            boolean skipMemoryCache, boolean overrideSize,
                                            com.bumptech.glide.load.Transformation transformation,
                                            ScaleType scaleType) {
        // A null target logs an error and starts no request.
        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        // Disk caching is off; memory caching follows skipMemoryCache
        options = options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(skipMemoryCache);
        // Resource ids of 0 or below mean no placeholder; the same rule applies to the error image
        // below.
        if (placeHolder > 0) {
            options.placeholder(placeHolder);
        }
        if (errorImage > 0) {
            options.error(errorImage);
        }
        // Without overrideSize, width and height are ignored and Glide sizes the image from the
        // target.
        if (overrideSize) {
            options.override(width, height);
        }
        // Only three scale types map to options: CENTER_INSIDE to centerInside, CENTER_CROP to
        // centerCrop and FIT_XY to fitCenter. Any other value, or null, adds no scale step.
        if (scaleType == ScaleType.CENTER_INSIDE) {
            options.centerInside();
        } else if (scaleType == ScaleType.CENTER_CROP) {
            options.centerCrop();
        } else if (scaleType == ScaleType.FIT_XY) {
            options.fitCenter();
        }
        // The transformation takes the place of circleCrop(); the two are never combined.
        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.circleCrop();
        }
        // The request is started with the context from SdkDelegate, not with the target view's own
        // context.
        com.bumptech.glide.Glide.with(com.belrazo.binder.ui.app.SdkDelegate.getContext())
                .load(fileUrl)
                .apply(options)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeFactory)).into(target);
    }

    /**
     * Builds the same options as the String overload, step for step, but loads from a Uri.
     */
    public static void loadImageWithOptions(Uri fileUri, int placeHolder,
                                            int errorImage, int width, int height,
                                            ImageView target, boolean skipMemoryCache,
                                            boolean overrideSize, com.bumptech.glide.load.Transformation transformation,
                                            ScaleType scaleType) {

        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        // Disk caching is off; memory caching follows skipMemoryCache
        options = options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(skipMemoryCache);
        if (placeHolder > 0) {
            options.placeholder(placeHolder);
        }
        if (errorImage > 0) {
            options.error(errorImage);
        }
        if (overrideSize) {
            options.override(width, height);
        }
        if (scaleType == ScaleType.CENTER_INSIDE) {
            options.centerInside();
        } else if (scaleType == ScaleType.CENTER_CROP) {
            options.centerCrop();
        } else if (scaleType == ScaleType.FIT_XY) {
            options.fitCenter();
        }
        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.circleCrop();
        }
        // Loads fileUri with the options built above and the shared cross-fade.
        com.bumptech.glide.Glide.with(com.belrazo.binder.ui.app.SdkDelegate.getContext())
                .load(fileUri)
                .apply(options)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeFactory)).into(target);
    }

    /**
     * Uri variant that takes the placeholder and error image as Drawable objects, so null rather
     * than a non-positive id means none.
     */
    public static void loadImageWithOptions(Uri fileUri, Drawable placeHolderDrawable,
                                            Drawable errorImageDrawable, int width, int height,
                                            ImageView target, boolean skipMemoryCache,
                                            boolean overrideSize, com.bumptech.glide.load.Transformation transformation,
                                            ScaleType scaleType) {

        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        // Disk caching is off; memory caching follows skipMemoryCache
        options = options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(skipMemoryCache);
        if (placeHolderDrawable != null) {
            options.placeholder(placeHolderDrawable);
        }
        if (errorImageDrawable != null) {
            options.error(errorImageDrawable);
        }
        if (overrideSize) {
            options.override(width, height);
        }
        if (scaleType == ScaleType.CENTER_INSIDE) {
            options.centerInside();
        } else if (scaleType == ScaleType.CENTER_CROP) {
            options.centerCrop();
        } else if (scaleType == ScaleType.FIT_XY) {
            options.fitCenter();
        }
        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.circleCrop();
        }
        com.bumptech.glide.Glide.with(com.belrazo.binder.ui.app.SdkDelegate.getContext())
                .load(fileUri)
                .apply(options)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeFactory)).into(target);
    }

    /**
     * Starts no load; it only subscribes to member changes, and only when the view's tag already
     * holds this feed and picture-sequence key. For example, objectId b1, id 7 and sequence 3 give
     * b1/7/3. If that key was not stored under glide_image_view_tag beforehand, the method returns
     * without subscribing.
     */
    public static void loadMemberAvatar(DecoratedFeed decoratedFeed, final BoardMember member, final MXAvatarImageView avatarImageView) {
        if (decoratedFeed == null || member == null) {
            return;
        }
        final String key = String.format("%s/%s/%s",
                decoratedFeed.getFeed().getObjectId(), decoratedFeed.getFeed().getId(), member.getPictureSequence());
        // avatarImageView must be non-null, because it is dereferenced here without a check.
        String oldKey = (String) avatarImageView.getTag(R.id.glide_image_view_tag);
        // Only listen for updates while the view is already bound to this key
        if (TextUtils.isEmpty(oldKey) || TextUtils.isEmpty(key) || !TextUtils.equals(oldKey, key)) {
            return;
        }

        // Each call adds another callback to member, and any string property change, whatever its
        // name, is taken as the new avatar value.
        member.addPropertyCallback(new Entity.PropertyCallback() {
            @Override
            public void onStringPropertyChanged(String name, String value) {
                if (avatarImageView != null) {
                    String tag = (String) avatarImageView.getTag(R.id.glide_image_view_tag);
                    // Re-reading the tag skips the update if the view has since been given a
                    // different key.
                    if (TextUtils.equals(key, tag)) {
                        // Passes the new value together with the member's index letter from
                        // NameUtils.
                        avatarImageView.setAvatar(value, com.belrazo.binder.ui.util.NameUtils.getIndexLetter(member));
                    }
                }
            }

            @Override
            public void onIntPropertyChanged(String name, int intValue, String oldValue) {

            }

            @Override
            public void onLongPropertyChanged(String name, long longValue, long oldValue) {
            }
        });
    }

    /**
     * Shows a placeholder at once and loads the real thumbnail only when page reports a string
     * property change, using that value as the image URL. width and height size only the
     * placeholder, never the load.
     */
    public static void loadPageThumbnail(final BinderPage page, final ImageView view,
                                         final int width, final int height) {
        if (page == null || view == null) {
            return;
        }
        // For example, objectId p1, id 4 and thumbnail t9 give the key p1/4/t9.
        final String key = String.format("%s/%s/%s",
                page.getObjectId(), page.getId(), page.getThumbnail());
        String oldKey = (String) view.getTag(R.id.glide_image_view_tag);
        // A view already bound to this key gets no new placeholder and no second callback.
        if (!TextUtils.isEmpty(oldKey) && !TextUtils.isEmpty(key) && TextUtils.equals(oldKey, key)) {
            return;
        }
        // Storing the key lets later calls return early and lets the callback detect reuse of the
        // view for another page.
        view.setTag(R.id.glide_image_view_tag, key);
        Drawable placeholderDrawable;
        // Sizes of 0 or more, 0 and 0 included, give a sized placeholder; the -1 defaults from the
        // two-argument overload use a drawable built from the page.
        if (width >= 0 && height >= 0) {
            placeholderDrawable = BinderItemUtils.createSizedDrawable(width, height);
        } else {
            placeholderDrawable = BinderItemUtils.createThumbnailDrawable(page);
        }
        view.setImageDrawable(placeholderDrawable);
        // A final copy, so the anonymous callback can capture the placeholder.
        final Drawable finalPlaceholderDrawable = placeholderDrawable;
        page.addPropertyCallback(new Entity.PropertyCallback() {
            @Override
            public void onStringPropertyChanged(String name, String value) {
                if (view != null) {
                    String tag = (String) view.getTag(R.id.glide_image_view_tag);
                    // The load happens only if the view still carries this page's key.
                    if (TextUtils.equals(key, tag)) {
                        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder =
                                com.bumptech.glide.Glide.with(com.belrazo.binder.ui.app.SdkDelegate.getContext())
                                        .asDrawable()
                                        .load(value);
                        // Disk caching is off for this request
                        requestBuilder = requestBuilder.apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE));
                        // The signature from EntityCacheKey.create(page) becomes part of Glide's
                        // cache key for this load.
                        requestBuilder
                                .apply(com.bumptech.glide.request.RequestOptions.signatureOf(EntityCacheKey.create(page))
                                        .placeholder(finalPlaceholderDrawable)
                                        .centerInside())
                                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeFactory)).into(view);
                    }
                }
            }

            @Override
            public void onIntPropertyChanged(String name, int intValue, String strValue) {
                // An integer property change is logged as a load failure, with intValue as the
                // code and strValue as the message.
                Log.e(getTag(), "loadPageThumbnail failed with errorCode = {}, errorMessage = {}",
                        intValue, strValue);
            }

            @Override
            public void onLongPropertyChanged(String name, long longValue, long oldValue) {
            }

        });
    }

    public static void loadPageThumbnail(final BinderPage page, final ImageView view) {
        // The -1 sizes select the page-built placeholder.
        loadPageThumbnail(page, view, -1, -1);
    }

    public static void loadPageThumbnail(final BinderPage page, final ImageView view, int placeholder) {
        // The -1 sizes mean no size override in the five-argument version.
        loadPageThumbnail(page, view, -1, -1, placeholder);
    }

    /**
     * Unlike the four-argument version, this one stores and compares no key on the view. Each call
     * sets the placeholder resource and adds a callback, and every later string change loads into
     * view.
     */
    public static void loadPageThumbnail(final BinderPage page, final ImageView view,
                                         final int width, final int height, int placeholder) {
        if (page == null || view == null) {
            return;
        }
        view.setImageResource(placeholder);
        // One options object is built here and reused by every callback invocation, so it must be
        // complete before the callback is registered.
        final com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
        // The size is overridden only when both dimensions are positive; the -1 from the shorter
        // overloads skips it.
        if (width > 0 && height > 0) {
            options.override(width, height);
        }
        if (placeholder > 0) {
            options.placeholder(placeholder);
        }
        // The page signature and centerInside are added to options
        options.signature(EntityCacheKey.create(page)).centerInside();
        page.addPropertyCallback(new Entity.PropertyCallback() {
            @Override
            public void onStringPropertyChanged(String name, String value) {
                if (view != null) {
                    // Loads the reported value with the shared options and cross-fade.
                    com.bumptech.glide.Glide.with(com.belrazo.binder.ui.app.SdkDelegate.getContext())
                            .asDrawable()
                            .load(value)
                            .apply(options).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeFactory)).into(view);
                }
            }

            @Override
            public void onIntPropertyChanged(String name, int intValue, String strValue) {
                Log.e(getTag(), "loadPageThumbnail failed with errorCode = {}, errorMessage = {}",
                        intValue, strValue);
            }

            @Override
            public void onLongPropertyChanged(String name, long longValue, long oldValue) {
            }

        });
    }

}
