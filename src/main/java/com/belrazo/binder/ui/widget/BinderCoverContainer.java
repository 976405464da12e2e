/*
 * Shows a binder cover by inflating a cover layout into this FrameLayout and loading pictures into
 * its thumbnail ImageView. Public setters pick the picture: a direct URI, a text avatar, a board,
 * or a list of member wrappers. They feed setCoverUri, setCoverText or a Glide load into that same
 * view. Board and viewer loads first show a local cover, then ask the entity for its latest
 * picture and swap it in when the callback arrives. A key tag stored on the thumbnail under
 * glide_image_view_tag is shared by these paths. It skips reloading an unchanged cover and lets
 * late callbacks drop results meant for an earlier cover.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Thumbnail;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.avatar.RoundedCornerTransform;
import com.belrazo.binder.ui.avatar.TextAvatarModel;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.image.ImageUriScheme;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.vo.ItemWrapper;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Implement a container for binder cover
 *
 */
public class BinderCoverContainer extends FrameLayout {
    private static final String TAG = BinderCoverContainer.class.getSimpleName();

    private ImageView thumbImageView;
    private ImageView orgForegroundView;
    private ImageView orgIndicatorView;

    /**
     * Taken from the context in init and used to build android.resource URIs for the bundled
     * default images and for BinderUtils.getAvatarUri.
     */
    private String packageName = null;
    /**
     * Read only by setCoverUri when it chooses the background.
     */
    private boolean showBackground = true;

    public BinderCoverContainer(Context context) {
        super(context);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * initialize the BinderCoverContainer view
     */
    private void init(Context context) {
        packageName = context.getPackageName();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The image view fields are assigned here and again in onFinishInflate.
        layoutInflater.inflate(R.layout.layout_binder_cover, this);
        thumbImageView = (ImageView) super.findViewById(R.id.iv_thumbnail);
        orgForegroundView = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicatorView = (ImageView) super.findViewById(R.id.iv_org_indicator);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        thumbImageView = (ImageView) super.findViewById(R.id.iv_thumbnail);
        orgForegroundView = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicatorView = (ImageView) super.findViewById(R.id.iv_org_indicator);
    }

    /**
     * Set the cover uri
     *
     */
    public void setCoverUri(Uri uri) {
        setCoverUri(uri, false);
    }

    /**
     * Set the cover uri, and crop to circle
     *
     */
    public void setCoverUri(Uri uri, boolean isCircle) {
        // A null URI leaves the current image and background untouched.
        if (uri != null) {
            // The binder background frame is drawn only for square covers while showBackground is
            // on; circular covers and the disabled case clear it with resource id 0.
            super.setBackgroundResource((!isCircle && showBackground) ? R.drawable.binder_cover_bg : 0);

            // The default thumb image serves as both placeholder and error image, and the request
            // is sized by the first two entries of GridSizes.sizes; a circle request adds a
            // RoundedCornerTransform.
            ImageLoader.loadImageWithOptions(uri,
                    R.drawable.home_default_thumb_image,
                    R.drawable.home_default_thumb_image,
                    GridSizes.sizes[0],
                    GridSizes.sizes[1],
                    thumbImageView, false, true,
                    isCircle ? new RoundedCornerTransform() : null,
                    ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Set the cover text
     *
     */
    public void setCoverText(String text, boolean isCircle) {
        // Text covers never get the background frame.
        super.setBackgroundResource(0);

        // No URI is passed, so the text avatar model given as placeholder and error image is what
        // ends up shown; circle crops use a rounded transform with a grey20 border.
        ImageLoader.loadImageWithOptions(null, new TextAvatarModel(text),
                new TextAvatarModel(text),
                GridSizes.sizes[0],
                GridSizes.sizes[1],
                thumbImageView, false, true,
                isCircle ? new RoundedCornerTransform(2, SdkDelegate.getColor(R.color.mxGrey20)) : null,
                ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Set the board cover
     *
     */
    public void setBoardCover(final UserBoard board) {
        // A null board leaves the current cover in place.
        if (board == null) {
            return;
        }

        loadBoardCover(board);
    }

    /**
     * Load the board cover
     *
     */
    private void loadBoardCover(final UserBoard board) {
        // pair.first is the avatar URI, possibly null, and pair.second tells whether it is drawn
        // as a circle; both go on to applyThumbnail.
        Pair<Uri, Boolean> pair = BinderUtils.getAvatarUri(packageName, board);

        // Conversations with no avatar URI fall back to a cover built from their members; every
        // other board, including a conversation that has a URI, uses its thumbnail.
        if (board.isConversation() && (pair.first == null)) {
            loadMemberCover(board);
        } else {
            applyThumbnail(board, pair);
        }
    }

    /**
     * Apply thumbnail to show the icon
     *
     */
    private void applyThumbnail(final UserBoard board, final Pair<Uri, Boolean> pair) {
        // The key combines object id, board id and the inner board's thumbnail value, so a changed
        // thumbnail gives a new key and forces a reload, e.g. "o1/b1/t1" becoming "o1/b1/t2".
        final String key = String.format("%s/%s/%s", board.getObjectId(), board.getId(), board.getInnerBoard().getThumbnail());

        String prevKey = (String) thumbImageView.getTag(R.id.glide_image_view_tag);
        // A key equal to the one already tagged means this board's cover is already shown or
        // loading, so the method returns without touching the view.
        if (!TextUtils.isEmpty(prevKey) && !TextUtils.isEmpty(key)) {
            if (TextUtils.equals(prevKey, key)) {
                return;
            }
        }

        // The tag is written before any load so the callback below can tell whether the view still
        // shows this board.
        thumbImageView.setTag(R.id.glide_image_view_tag, key);

        // Shows the locally known avatar at once; a null URI leaves the previous image until the
        // download result arrives.
        setCoverUri(pair.first, pair.second);

        // always to download the latest one
        board.uploadCover(new Entity.PropertyCallback() {
            @Override
            public void onStringPropertyChanged(String property, final String result) {
                Log.d(TAG, "downloadThumbnailPath: result={}", result);
                // If the view was given another cover in the meantime, its tag no longer matches
                // key and the result is ignored.
                if (thumbImageView != null && TextUtils.equals(key, (String) thumbImageView.getTag(R.id.glide_image_view_tag))) {
                    final String path;

                    // An empty result falls back to the shared default cover path; if that is also
                    // empty nothing is loaded and the earlier image stays.
                    if (TextUtils.isEmpty(result)) {
                        // get default cover
                        path = CoverLoader.getInstance().getCoverPath();
                    } else {
                        path = result;
                    }

                    if (!TextUtils.isEmpty(path)) {
                        DrawableCrossFadeFactory fadeFactory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

                        // The downloaded file is loaded without disk caching and cross-faded in,
                        // circle cropped when pair.second is true, matching how setCoverUri
                        // treated the same pair.
                        Glide.with(SdkDelegate.getContext()).asDrawable().load(path)
                                .apply(pair.second
                                        ? RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerInside().circleCrop()
                                        : RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerInside())
                                .transition(DrawableTransitionOptions.withCrossFade(fadeFactory))
                                .into(thumbImageView);
                    }
                }
            }

            @Override
            public void onIntPropertyChanged(String property, int errorCode, String errorMessage) {
                // Errors are only logged; the cover set earlier stays.
                Log.e(TAG, "downloadThumbnailPath: errorCode={}, errorMessage={}", errorCode, errorMessage);
            }

            @Override
            public void onLongPropertyChanged(String property, long oldValue, long newValue) {
            }
        });
    }

    /**
     * Load cover by members
     *
     */
    private void loadMemberCover(final UserBoard board) {
        // A viewer picture is used only when, after dropping the current user from the list
        // returned by getMembers, exactly one member remains and it is a viewer; e.g. [me, viewer
        // A] picks A, while [me, A, B] or [me, non-viewer A] fall to the text cover.
        Thumbnail thumbnail = board.getInnerBoard();
        BoardMember viewer = null;
        if (thumbnail != null) {
            List<BoardMember> members = thumbnail.getMembers();
            BoardMember owner = null;
            if (members != null) {
                for (BoardMember member : members) {
                    if (member != null && member.isMyself()) {
                        owner = member;
                        break;
                    }
                }
                if (owner != null) {
                    members.remove(owner);
                }

                if (members.size() == 1) {
                    viewer = members.get(0);
                    if (viewer == null || !viewer.isViewer()) {
                        viewer = null;
                    }
                }
            }
        }

        if (viewer != null) {
            // The key includes the viewer's picture sequence, so a new profile picture changes the
            // key and is reloaded.
            final String key = String.format("%s/%s/%s", viewer.getObjectId(), viewer.getId(), viewer.getPictureSequence());
            String prevKey = (String) thumbImageView.getTag(R.id.glide_image_view_tag);
            if (!TextUtils.isEmpty(prevKey) && !TextUtils.isEmpty(key)) {
                if (TextUtils.equals(prevKey, key)) {
                    return;
                }
            }

            thumbImageView.setTag(R.id.glide_image_view_tag, key);

            // The member's name is shown as a circular text avatar until the picture arrives.
            setCoverText(BinderUtils.getSingleMemberName(board), true);

            // always to download the latest one
            viewer.uploadPicture(new Entity.PropertyCallback() {
                @Override
                public void onStringPropertyChanged(String property, String result) {
                    // Empty results, and results for a view since tagged with another key, are
                    // dropped, leaving the text avatar or the newer cover.
                    if (thumbImageView != null && !TextUtils.isEmpty(result) &&
                            TextUtils.equals(key, (String) thumbImageView.getTag(R.id.glide_image_view_tag))) {
                        DrawableCrossFadeFactory fadeFactory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

                        // Uses the same grey-bordered rounded transform as the text avatar, so the
                        // picture replaces it in the same shape.
                        Glide.with(SdkDelegate.getContext()).asDrawable().load(result)

                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                                        .centerInside()
                                        .transform(new RoundedCornerTransform(2, SdkDelegate.getColor(R.color.mxGrey20)))
                                )
                                .transition(DrawableTransitionOptions.withCrossFade(fadeFactory))
                                .into(thumbImageView);

                    }
                }

                @Override
                public void onIntPropertyChanged(String property, int errorCode, String errorMessage) {
                }

                @Override
                public void onLongPropertyChanged(String property, long oldValue, long newValue) {
                }
            });
        } else {
            // Clearing the tag means the next board or viewer load runs even if its key matches
            // what was shown before.
            thumbImageView.setTag(R.id.glide_image_view_tag, null);
            setCoverText(BinderUtils.getSingleMemberName(board), true);
        }
    }

    /**
     * Set the members
     *
     * @param members the wrapper list of members
     * @param single  if the result is only one, then load the image of it
     */
    public void setMembers(List<ItemWrapper> members, boolean single) {
        // A null list leaves the cover unchanged.
        if (members == null) {
            return;
        }
        // Clearing the tag keeps a later board load from being skipped by a stale key.
        thumbImageView.setTag(R.id.glide_image_view_tag, null);
        // The owner is removed from a copy, so the caller's list is not changed.
        List<ItemWrapper> memberList = new ArrayList<>(members);

        ItemWrapper owner = null;
        for (ItemWrapper m : memberList) {
            if (m != null && m.isOwner()) {
                owner = m;
                break;
            }
        }
        if (owner != null) {
            memberList.remove(owner);
        }

        // Two or more remaining members give the group image; exactly one with single true gives
        // that member's picture; none, or one with single false, give the default thumb. E.g.
        // [owner, A, B] shows the group image and [owner, A] with single false shows the default.
        if (memberList.size() > 1) {
            // use group1
            Uri grp1 = Uri.parse(ImageUriScheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.raw.binder_cover_group1));
            setCoverUri(grp1);
        } else if (memberList.size() == 1 && single) {
            // load the icon of the member
            ItemWrapper item = memberList.get(0);
            // A null sole entry leaves the cover as it was.
            if (item != null) {
                String path = item.getAvatarPath();

                // Group entries get the square team avatar; person entries get a circle of their
                // avatar file, or of the default user avatar when the path is empty.
                if (item.isGroupItem()) {
                    // make default image
                    Uri fileUri = Uri.parse(ImageUriScheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.mx_team_avatar));
                    setCoverUri(fileUri);
                } else if (!TextUtils.isEmpty(path)) {
                    // load the member
                    Uri fileUri = Uri.parse(ImageUriScheme.FILE.wrap(path));
                    setCoverUri(fileUri, true);
                } else {
                    // make default image
                    Uri fileUri = Uri.parse(ImageUriScheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.user_default_avatar));
                    setCoverUri(fileUri, true);
                }
            }
        } else {
            // default cover
            setCoverUri(Uri.parse(ImageUriScheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.home_default_thumb_image)));
        }
    }


    /**
     * Takes effect on the next setCoverUri call; the current background is not changed here.
     */
    public void setShowBackground(boolean show) {
        this.showBackground = show;
    }
}
