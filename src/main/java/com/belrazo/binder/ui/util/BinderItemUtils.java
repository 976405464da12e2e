/*
 * Static helpers that sort binder pages by their numeric page type, build blank white placeholder
 * drawables, render a page into a bitmap and load page thumbnails into image views. renderPage
 * makes a white or decoded background bitmap, then drawAnnotations turns it to the page's rotation
 * and draws each SVG tag the listener returns through drawAnnotation. loadThumbnail shows a
 * placeholder sized by createThumbnailDrawable at once and swaps in the fetched image through
 * Glide later. The only state kept between calls is a key stored as a tag on each image view,
 * which tells a late thumbnail result whether the view still shows the same page.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.annotation.element.ElementInfo;
import com.svg.core.parser.SvgParser;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.ModelCallback;
import com.belrazo.binder.ui.app.EntityCacheKey;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class BinderItemUtils {

	private static final String TAG = "g";

	private BinderItemUtils() {
	}


	/**
	 * Return a drawableelement based on whatever information is in the passed in element
	 *
	 * @param e - the element to create a thumbnail for.
	 * @return - drawable thumbnail
	 */
	public static Drawable createThumbnailDrawable(BinderPage e) {
		if (e == null) {
			return null;
		}
		ShapeDrawable thumbnail = new ShapeDrawable(new RectShape());

		// An empty Rect gives zero padding on every side.
		thumbnail.setPadding(new Rect());
		int wid = (int) e.getWidth();
		int hei = (int) e.getHeight();

		// A missing or negative page size takes the thumbnail box's side, so a page with no size
		// at all yields a placeholder the size of the box.
		if (wid <= 0) {
			wid = GridSizes.THUMBNAIL_SIZE[0];
		}

		if (hei <= 0) {
			hei = GridSizes.THUMBNAIL_SIZE[1];
		}

		if (hei > 0 && wid > 0) {
			// Only a page strictly smaller than the box on both sides keeps its own size, so pages
			// are scaled down but never up.
			if (hei < GridSizes.THUMBNAIL_SIZE[1] && wid < GridSizes.THUMBNAIL_SIZE[0]) {
				thumbnail.setIntrinsicWidth(wid);
				thumbnail.setIntrinsicHeight(hei);
			} else {
				// Both ratios are compared as floating-point values. A page taller than the
				// thumbnail's shape is fitted to the thumbnail height, otherwise to its width.
				if ((float) hei / wid > (float) GridSizes.THUMBNAIL_SIZE[1] / GridSizes.THUMBNAIL_SIZE[0]) {
					// Integer arithmetic multiplies before dividing and truncates: a page twice as
					// tall as wide, fitted to a box height of H, gets a width of H*wid/hei, which
					// is H/2 rounded down.
					thumbnail.setIntrinsicWidth(GridSizes.THUMBNAIL_SIZE[1] * wid / hei); // w * (maxHeight / h) = w * maxHeight/h
					thumbnail.setIntrinsicHeight(GridSizes.THUMBNAIL_SIZE[1]);
				} else {
					thumbnail.setIntrinsicWidth(GridSizes.THUMBNAIL_SIZE[0]); // w * (maxWidth / w) = maxWidth
					thumbnail.setIntrinsicHeight(GridSizes.THUMBNAIL_SIZE[0] * hei / wid); // h * (maxWidth / w) = maxWidth * h / w
				}
			}
		}

		// Opaque white fill, the same colour createSizedDrawable uses.
		thumbnail.getPaint().setColor(0xFFFFFFFF);

		return thumbnail;
	}


	public static Drawable createSizedDrawable(int width, int height) {
		// A zero on either side yields null instead of a drawable.
		if (width == 0 || height == 0) {
			return null;
		}

		ShapeDrawable drawable = new ShapeDrawable(new RectShape());

		drawable.setIntrinsicWidth(width);
		drawable.setIntrinsicHeight(height);

		drawable.getPaint().setColor(0xFFFFFFFF);

		return drawable;
	}


	public static boolean isSupportedType(BinderPage e) {
		if (e == null) {
			return false;
		}

		final int type = e.getPageType();

		// These codes are never supported; code 20 is supported unless its original resource name
		// ends in .eml or .html, and every other code, including an unknown one, is supported.
		if (type == 70 || type == 40
				|| type == 60 || type == 30
				|| type == 80 || type == 90) {
			return false;
		} else {
			String name = e.getOriginalResourceName();
			return !(type == 20 && name != null &&
					(name.endsWith(".eml") || name.endsWith(".html")));
		}
	}


	public static boolean isSimpleFileType(BinderPage e) {
		if (e == null) {
			return false;
		}

		final int type = e.getPageType();

		// Same exclusion set as isSupportedType except that code 20 is always excluded here,
		// whatever its resource name.
		return !(type == 70 || type == 40
				|| type == 60 || type == 20
				|| type == 30 || type == 80 || type == 90);
	}

	public static boolean isWebPage(BinderPage e) {
		if (e == null) {
			return false;
		}
		final int type = e.getPageType();
		return (type == 60);
	}

	public static boolean allSupportedFiles(List<BinderPage> selectedElems) {
		// An empty or null list counts as not all supported; a null element also fails, since
		// isSupportedFile returns false for null.
		if (selectedElems == null || selectedElems.size() == 0) {
			return false;
		}

		for (BinderPage elem : selectedElems) {
			if (!isSupportedFile(elem)) {
				return false;
			}
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	public static String getGeoAddress(BinderPage page) {

		if (page == null) {
			return null;
		}

		// Only pages of code 90 carry a location; the address is read from the geo_location tag
		// parsed as JSON, and each missing step logs and returns null.
		if (page.getPageType() != 90) {
			return null;
		}

		Map<String, String> pageTags = page.getPageTags();
		if (pageTags == null) {
			Log.e(TAG, "page.getPageTags() null ");
			return null;
		}

		String geoLocation = pageTags.get("geo_location");
		if (TextUtils.isEmpty(geoLocation)) {
			Log.e(TAG, "getLocation() geoLocation null ");
			return null;
		}

		Map<String, Object> map = JsonUtils.toMap(geoLocation);
		if (map == null) {
			Log.e(TAG, "getLocation() map null ");
			return null;
		}

		String address = (String) map.get("address");
		return address;
	}

	public static String getTypeName(BinderPage page) {
		if (page == null) {
			return "";
		}

		// Codes with no branch here, such as 40 and 80, leave the empty string, as does a null
		// page.
		String pageTypeString = "";
		int pageType = page.getPageType();

		if (pageType == 60) {
			pageTypeString = SdkDelegate.getString(R.string.Web_Page);
		} else if (pageType == 0) {
			pageTypeString = SdkDelegate.getString(R.string.Whiteboard);
		} else if (pageType == 20) {
			pageTypeString = SdkDelegate.getString(R.string.Note);
		} else if (pageType == 10) {
			pageTypeString = SdkDelegate.getString(R.string.Image_File);
		} else if (pageType == 30) {
			pageTypeString = SdkDelegate.getString(R.string.Video_File);
		} else if (pageType == 50) {
			pageTypeString = SdkDelegate.getString(R.string.PDF_File);
		} else if (pageType == 70) {
			pageTypeString = SdkDelegate.getString(R.string.Clip_File);
		} else if (pageType == 90) {
			pageTypeString = SdkDelegate.getString(R.string.Location);
		}

		return pageTypeString;
	}

	public static void copyLocation(BinderPage page) {
		if (page == null) {
			return;
		}

		String address = getGeoAddress(page);

		// Nothing is copied and no toast is shown when the page has no address, which includes
		// every page whose code is not 90.
		if (address == null) {
			return;
		}

		ClipboardUtils.copyText(SdkDelegate.getContext(), address);
		NavigationUtils.showLongToast(SdkDelegate.getContext(), R.string.Copied_Successfully);

	}


	public static boolean isShareable(BinderPage e) {
		if (e == null) {
			return false;
		}

		final int type = e.getPageType();
		// Pages with any of these codes are never shareable, nor is any GIF page; every other page
		// is.
		if (type == 70
				|| type == 0
				|| type == 40
				|| type == 60
				|| type == 20
				|| type == 30
				|| type == 80
				|| type == 90
				|| e.isGif()
				) {
			return false;
		}

		return true;
	}

	public static boolean isSupportedFile(BinderPage page) {

		if (page == null) {
			return false;
		}

		final int type = page.getPageType();
		// An allow list, unlike the deny list in isSupportedType: a code not named here, including
		// an unknown one, is unsupported.
		return type == 10 || type == 30
				|| type == 70 || type == 20
				|| type == 50
				|| type == 0;

	}

	public static String getDisplayName(Entity entity) {
		if (entity == null) {
			return null;
		}

		String displayName = null;
		// For a page, the name of the file it belongs to wins over the page's own name; if the
		// chosen name is empty the localized label from getTypeName is used, which may itself be
		// empty.
		if (entity instanceof BinderPage) {
			BinderPage page = (BinderPage) entity;
			BinderFile wrapper = page.getFile();
			if (wrapper != null) {
				displayName = wrapper.getName();
			} else {
				displayName = page.getName();
			}
			if (TextUtils.isEmpty(displayName)) {
				displayName = getTypeName(page);
			}
		} else if (entity instanceof BinderFile) {
			// A file with no name is labelled by the type of its first page; entities of any other
			// class give null.
			BinderFile document = (BinderFile) entity;
			displayName = document.getName();
			if (TextUtils.isEmpty(displayName)) {
				displayName = getTypeName(document.getFirstPage());
			}
		}
		return displayName;
	}

	public static Bitmap renderPage(FileActionListener listener, BinderPage page, boolean addAnnotation) {
		Bitmap bitmap = null;

		if (listener == null || page == null) {
			return null;
		}

		// Pages of code 0 get a fresh white bitmap of the page's size instead of a decoded
		// background; a size truncating to zero or less makes createBitmap throw, which the catch
		// turns into null.
		if (page.getPageType() == 0) {
			try {
				bitmap = Bitmap.createBitmap(
						(int) page.getWidth(),
						(int) page.getHeight(), Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.WHITE); // Make background white
				bitmap = drawAnnotations(bitmap, listener, page, addAnnotation);
			} catch (Throwable t) {
				Log.e(TAG, "Error when draw image.{}", t);
				return null;
			}
		} else {

			// check background
			String backgroundPath = page.getBackgroundPath();
			// Other pages need a background path and, per hasContent, their type-specific content
			// before decoding is tried.
			if (TextUtils.isEmpty(backgroundPath) || !hasContent(page)) {
				return null;
			}

			try {
				// Decoded at the page's size; any Throwable from decoding or drawing, including
				// running out of memory, is logged and gives null rather than a partial bitmap.
				bitmap = BitmapDecoder.decodeFile(backgroundPath,
						(int) page.getWidth(),
						(int) page.getHeight(), true);

				bitmap = drawAnnotations(bitmap, listener, page, addAnnotation);
			} catch (Throwable t) {
				Log.e(TAG, "Error when draw image.{}", t);
				return null;
			}
		}

		return bitmap;
	}

	/**
	 * Annotations are drawn only for types 0, 10 and 50, and only when addAnnotation is set; the
	 * bitmap is otherwise left as decoded. A rotated page is first turned as the page view shows it
	 * (a quarter turn swaps its sides), since its annotations lie on the turned page. Returns the
	 * bitmap drawn on.
	 */
	private static Bitmap drawAnnotations(Bitmap target, FileActionListener callback,
										BinderPage page, boolean addAnnotation) {
		if (target == null) {
			return null;
		}
		if (page == null || callback == null) {
			return target;
		}

		// The remainder keeps the sign, so -90 stays -90 and turns the other way, while 360 and 0
		// both skip the turn.
		long rotation = page.getRotate() % 360;
		if (rotation != 0) {
			boolean swapped = rotation % 180 != 0;
			// Example: a 400 by 300 bitmap at 90 degrees gives a 300 by 400 target; it is drawn at
			// (-50, 50) so its centre meets the new centre (150, 200), and the quarter turn about
			// that centre then fills the target exactly.
			Bitmap turned = Bitmap.createBitmap(swapped ? target.getHeight() : target.getWidth(),
					swapped ? target.getWidth() : target.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas turning = new Canvas(turned);
			turning.rotate(rotation, turned.getWidth() / 2f, turned.getHeight() / 2f);
			turning.drawBitmap(target, (turned.getWidth() - target.getWidth()) / 2f,
					(turned.getHeight() - target.getHeight()) / 2f, null);
			target = turned;
		}

		Canvas canvas = new Canvas(target);
		if (hasPageImage(page)) {
			if (addAnnotation) {
				List<SvgTag> tags = callback.getSvgTags(page);
				if (tags != null) {
					for (SvgTag tag : tags) {
						drawAnnotation(canvas, tag);
					}
				}
			}
		}

		return target;
	}

	private static void drawAnnotation(Canvas canvas, final SvgTag svgTag) {
		if (svgTag == null) {
			return;
		}

		try {
			// Each tag's SVG text is parsed into elements, and every element is drawn straight
			// onto the shared canvas in list order, so later elements cover earlier ones.
			for (ElementInfo elementInfo : SvgParser.parse(svgTag.getSvgTag()).getElements()) {
				// The value and font hooks do nothing here; only image lookups are served, by
				// asking the tag to resolve the URL to a path and passing the result or the error
				// back to the element.
				elementInfo.setModelCallback(new ModelCallback() {

					@Override
					public void updateValue(String elementName, int value, ApiCallbacks.Callback<Void> callback) {

					}

					@Override
					public void loadFont(String resName, String fontFamilyName, int flag, List<String> familyFonts,
								  List<String> familyNames, ApiCallbacks.Callback<Void> callback) {

					}

					@Override
					public void downloadFont(String resName, String fontFamilyName, int flag, List<String> familyFonts,
								  List<String> familyNames, ApiCallbacks.Callback<Void> callback) {

					}

					@Override
					public void fetchImagePath(String imageId, String urlString, ApiCallbacks.Callback<String> callback) {
						svgTag.fetchResourcePath(urlString, new ApiCallbacks.Callback<String>() {

							public void notifyCompleted(String path) {
								callback.onCompleted(path);
							}

							@Override
							public void onCompleted(String result) {
								notifyCompleted(result);
							}

							@Override
							public void onError(int errorCode, String message) {
								Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", errorCode, message);
								callback.onError(errorCode, message);
							}
						});
					}
				});

				elementInfo.setTagId(svgTag.getId());
				// Completion and errors reported by the element are ignored.
				elementInfo.setCallback(new ApiCallbacks.Callback<Void>() {
					@Override
					public void onCompleted(Void result) {

					}

					@Override
					public void onError(int errorCode, String message) {

					}
				});
				elementInfo.draw(canvas);
			}
		} catch (XmlPullParserException e) {
			// A parse or read failure ends this tag only: its stack trace is printed and the
			// caller's loop goes on with the next tag.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean hasContent(BinderPage page) {

		if (page == null) {
			return false;
		}

		final int type = page.getPageType();
		// Codes 10 and 50 count as having content when they have a background path, codes 70, 20,
		// 30 and 40 when they have a vector path; every other code always counts, so renderPage
		// then depends on the background path alone.
		if (type == 10) {
			return !org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) page.getBackgroundPath());
		} else if ((type == 70) || (type == 20) || (type == 30) ||
				(type == 40)) {
			String vectorPath = page.getVectorPath();
			return (vectorPath != null && !vectorPath.isEmpty());
		} else if (type == 50) {
			return !org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) page.getBackgroundPath());
		}
		return true;
	}

	public static boolean hasPageImage(BinderPage page) {

		if (page == null) {
			return false;
		}

		final int type = page.getPageType();
		// These three codes are the only ones drawAnnotations adds SVG tags to.
		return type == 0 || type == 10
				|| type == 50;
	}

	public static boolean allSameType(List<BinderPage> elems) {

		if (elems == null || elems.size() == 0) {
			return false;
		}

		// -1 marks that no type has been taken yet; the first page's type becomes the reference
		// and any later page that differs gives false, so a single page always gives true.
		int type = -1;

		for (BinderPage elem : elems) {
			if (type == -1) {
				type = elem.getPageType();
			} else {
				if (type != elem.getPageType()) {
					return false;
				}
			}
		}

		return true;
	}

	public static boolean anyHasAnnotations(FileActionListener callback,
											List<BinderPage> elems) {

		// A null listener or list, or an empty list, gives false; the scan stops at the first page
		// that has a tag.
		if (callback == null || elems == null) {
			return false;
		}

		for (int i = 0; i < elems.size(); i++) {
			BinderPage page = elems.get(i);
			if (hasAnnotations(callback, page)) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasAnnotations(FileActionListener callback, BinderPage page) {
		if (callback == null || page == null) {
			return false;
		}
		// True as soon as the listener reports at least one SVG tag for the page.
		List<SvgTag> tags = callback.getSvgTags(page);
		if (tags.size() > 0) {
			return true;
		}

		return false;
	}

	public static String getLocationLabel(MediaInfo.ImageInfo imageInfo, Context context) {
		Map<String, String> imageTags = imageInfo.attributes;
		// Unlike getGeoAddress this reads the image's own attributes with no type check, and falls
		// back to the localized Location label in square brackets when no address is found.
		String locationStr = imageTags.get("geo_location");
		String location = null;
		if (locationStr != null) {
			Map<String, Object> obj = JsonUtils.toMap(locationStr);

			if (obj != null) {
				location = (String) obj.get("address");
			}
		}

		if (TextUtils.isEmpty(location)) {
			location = "[" + context.getString(R.string.Location) + "]";
		}

		return location;
	}

	public static void loadThumbnail(final BinderPage page, final ImageView view) {
		// The placeholder is the page-shaped white drawable, null for a null page, in which case
		// the three-argument overload returns at once.
		loadThumbnail(page, view, createThumbnailDrawable(page));
	}

	public static void loadThumbnail(final BinderPage page, final ImageView view, final Drawable drawable) {
		if (page == null || view == null) {
			return;
		}

		// The key joins object id, page id and thumbnail value; a view already tagged with the
		// same key is left as it is, so binding the same page again neither resets the image nor
		// fetches again.
		final String key = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnail());
		String oldKey = (String) view.getTag(R.id.glide_image_view_tag);
		if (!TextUtils.isEmpty(oldKey) && !TextUtils.isEmpty(key) && TextUtils.equals(oldKey, key)) {
			return;
		}

		// The key is stored before the fetch starts so a late result can tell whether the view has
		// since been bound to another page.
		view.setTag(R.id.glide_image_view_tag, key);
		view.setImageDrawable(drawable);
		page.fetchThumbnail(new Entity.PropertyCallback() {

			@Override
			public void onStringPropertyChanged(String propertyName, String value) {
				if (view != null) {
					String oldKey = (String) view.getTag(R.id.glide_image_view_tag);
					// A reused view may now show a different page; only a matching key loads the
					// image, so stale results are dropped.
					if (TextUtils.equals(key, oldKey)) {
						RequestBuilder<Drawable> builder = Glide.with(SdkDelegate.getContext())
								.load(value);
						// No disk cache is used; the signature from EntityCacheKey becomes part of
						// Glide's cache key, so a different signature forces a fresh load, and the
						// placeholder stays until the cross-fade.
						builder = builder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
						builder.apply(RequestOptions.signatureOf(EntityCacheKey.create(page))
										.centerInside()
										.placeholder(drawable)
										.centerInside())
								.transition(DrawableTransitionOptions.withCrossFade())
								.into(view);
					}
				}
			}

			// Only string property updates load an image; long and int updates are ignored.
			@Override
			public void onLongPropertyChanged(String propertyName, long oldValue, long newValue) {
			}

			@Override
			public void onIntPropertyChanged(String propertyName, int oldValue, String value) {

			}
		});
	}

	public static String getTypeKey(BinderPage page) {
		// Fixed uppercase keys that do not depend on locale; a null page or a code with no branch
		// gives UNKNOWN.
		String pageTypeString = "UNKNOWN";
		if (page != null) {
			int pageType = page.getPageType();

			if (pageType == 60) {
				pageTypeString = "URL";
			} else if (pageType == 0) {
				pageTypeString = "WHITEBOARD";
			} else if (pageType == 20) {
				pageTypeString = "WEB";
			} else if (pageType == 10) {
				pageTypeString = "IMAGE";
			} else if (pageType == 30) {
				pageTypeString = "VIDEO";
			} else if (pageType == 50) {
				pageTypeString = "PDF";
			} else if (pageType == 70) {
				pageTypeString = "NOTE";
			} else if (pageType == 90) {
				pageTypeString = "GEO";
			} else if (pageType == 40) {
				pageTypeString = "AUDIO";
			}
		}

		return pageTypeString;
	}
}
