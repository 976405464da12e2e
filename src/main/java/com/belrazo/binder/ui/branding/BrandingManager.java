/*
 * Resolves brand colors, tint filters, a drawn check-mark icon and organization wording, taking
 * where applicable colors set through the SDK appearance manager first, then organization settings
 * read by key from an OrgSettingsApi, then resource defaults. The singleton holds all state:
 * refresh loads feature flags, resource defaults, labels and locally stored wording, while init
 * creates the settings store and loads wording from it; org settings are skipped before init. Most
 * color getters keep their last result, so an unparsable org value yields the previous color.
 * Filter getters rebuild a LightingColorFilter only when the resolved color changes.
 */
package com.belrazo.binder.ui.branding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.belrazo.binder.model.service.OrgSettingsApi;
import com.belrazo.binder.model.service.OrgSettingsStore;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.filters.ColorUtils;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.model.ChatAppearance;
import com.belrazo.sdk.appearance.model.MeetAppearance;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandingManager {

    private static final String logTag = "a";
    /**
     * Volatile so the double-checked locking in getInstance publishes the fully constructed
     * instance to other threads.
     */
    private static volatile BrandingManager instance = null;
    /**
     * Null until init runs; every org lookup is skipped while it is null, so values come from
     * appearance settings or defaults.
     */
    private OrgSettingsApi settingStore;

    /**
     * When true, org settings are never consulted for colors, nav customization or wording, the
     * same as when settingStore is null; set by refresh from a feature flag.
     */
    private boolean offlineBrandingEnabled;
    /**
     * Fallback for isNavCustomized when no appearance color is set, and the source of the default
     * passed with the org nav-bar lookup.
     */
    private boolean navbarCustomizeEnabled;

    /**
     * brandName fills the {{Belrazo}} placeholder; locale is the key used to pick entries from the
     * per-language wording maps.
     */
    private String brandName;
    private String locale;

    /**
     * Resource-string labels used whenever no non-empty org wording exists for the current locale.
     */
    private String binderLabel;
    private String bindersLabel;
    private String meetLabel;
    private String meetingLabel;

    /**
     * Resource colors filled by refresh; they stay 0 until it runs.
     */
    private int defaultBrandingColor;
    private int defaultFgColor;
    private int defaultMeetColor;
    private int defaultMeetFgColor;
    private int defaultFavoriteColor;
    private int defaultNavBgColor;
    private int defaultMeetNavBgColor;
    private int defaultNavFgColor;
    private int defaultMeetNavFgColor;

    /**
     * Last colors returned by the matching getters; each getter returns its field and reuses it
     * when an org value fails to parse, so a bad value keeps the previous color.
     */
    private int brandingColor;
    private int brandingFgColor;
    private int meetColor;
    private int meetFgColor;
    private int navBgColor;
    private int meetNavBgColor;
    private int navFgColor;

    // Icons
    private Drawable brandingIcon;

    // Filters
    private ColorFilter favoriteColorFilter;
    private ColorFilter brandingColorFilter;
    private ColorFilter brandingFgColorFilter;
    private ColorFilter meetColorFilter;
    private ColorFilter meetFgColorFilter;
    private ColorFilter navFgColorFilter;

    /**
     * Color each cached filter, or the branding icon, was last built from; a rebuild happens only
     * when the newly resolved color differs, so repeated calls return the same object.
     */
    private int cachedBrandingColor;
    private int cachedBrandingFgColor;
    private int cachedFavoriteColor;
    private int cachedMeetColor;
    private int cachedMeetFgColor;
    private int cachedNavFgColor;
    private int cachedBrandingIconColor;

    /**
     * These filters are built when the singleton is constructed, so SdkDelegate.getContext() has
     * to return a context by the first getInstance call. LightingColorFilter with a black
     * multiplier zeroes each pixel's RGB and then adds the given color, so an icon becomes a solid
     * silhouette of that color while its alpha is left untouched.
     */
    private ColorFilter disabledColorFilter = new LightingColorFilter(Color.BLACK,
            ContextCompat.getColor(SdkDelegate.getContext(), R.color.mx_disable_grey_08));
    private ColorFilter grey60ColorFilter = new LightingColorFilter(Color.BLACK, getGrey60Color());
    private ColorFilter grey40ColorFilter = new LightingColorFilter(Color.BLACK, getGrey40Color());

    /**
     * Per-language wording keyed by language code; filled from local storage by refresh and from
     * org settings by the load*Wording methods, and cleared by reset.
     */
    private Map<String, String> binderWording = new HashMap<>();
    private Map<String, String> bindersWording = new HashMap<>();
    private Map<String, String> meetWording = new HashMap<>();
    private Map<String, String> meetingWording = new HashMap<>();
    /**
     * Raw JSON string last parsed into each map, so an unchanged org value is not parsed again
     * unless wordingDirty is set.
     */
    private String binderWordingCache;
    private String bindersWordingCache;
    private String meetWordingCache;
    private String meetingWordingCache;

    /**
     * Set by reset; makes the next applyWording call with a placeholder reload wording and reparse
     * even when the org string equals the cached one.
     */
    private boolean wordingDirty;

    /**
     * Selects which of the four appearance colors getAppearanceColor reads.
     */
    private enum NavColorSource {
        CHAT_NAV_BG, CHAT_NAV_FG, MEET_NAV_BG, MEET_NAV_FG,
    }

    private BrandingManager() {
    }

    /**
     * Reads resource values through SdkDelegate, so defaults and labels follow the configuration
     * at the time of the call; the current color fields are left as they are and change on the
     * next getter call.
     */
    public void refresh() {
        offlineBrandingEnabled = FeatureFlags.getInstance().isEnabled(R.bool.enable_offline_branding);
        navbarCustomizeEnabled = FeatureFlags.getInstance().isEnabled(R.bool.enable_navbar_customize);

        defaultBrandingColor = SdkDelegate.getColor(R.color.mxColorPrimary);
        defaultFgColor = SdkDelegate.getColor(R.color.mxWhite);
        defaultMeetColor = SdkDelegate.getColor(R.color.mxColorMeet);
        defaultMeetFgColor = SdkDelegate.getColor(R.color.mxWhite);
        defaultFavoriteColor = SdkDelegate.getColor(R.color.mxColorFavorite);
        defaultNavBgColor = SdkDelegate.getColor(R.color.mxColorNavBg);
        defaultNavFgColor = SdkDelegate.getColor(R.color.mxColorNavFg);
        defaultMeetNavBgColor = SdkDelegate.getColor(R.color.mxColorMeetNavBg);
        defaultMeetNavFgColor = SdkDelegate.getColor(R.color.mxColorMeetNavFg);

        initLabels();
        loadWordingPrefs();
    }

    /**
     * Creates the org settings store and immediately loads wording from it; from then on color
     * getters also consult org settings unless offline branding is enabled.
     */
    public void init(){
        settingStore = new OrgSettingsStore();
        loadAllWording();
    }

    private void loadWordingPrefs() {
        loadWordingFromPrefs("PREF_KEY_WORDING_BINDER", binderWording);
        loadWordingFromPrefs("PREF_KEY_WORDING_BINDERS", bindersWording);
        loadWordingFromPrefs("PREF_KEY_WORDING_MEET", meetWording);
        loadWordingFromPrefs("PREF_KEY_WORDING_MEETING", meetingWording);
    }

    /**
     * Merges a stored JSON object of language-to-text pairs into the given map without clearing
     * it, so a stored language key overwrites the same key only. An empty or missing stored value
     * leaves the map unchanged, and a malformed string is logged and leaves it unchanged too.
     */
    private void loadWordingFromPrefs(String key, Map<String, String> wordings) {
        if (wordings == null) {
            return;
        }
        String stored = SdkDelegate.getInstance().readOrgBrandingFromLocal(key);
        if (!TextUtils.isEmpty(stored)) {
            try {
                JSONObject jso = new JSONObject(stored);
                if (jso != null) {
                    Iterator<String> keys = jso.keys();
                    while (keys.hasNext()) {
                        String lang = keys.next();
                        wordings.put(lang, jso.getString(lang));
                    }
                }
            } catch (JSONException e) {
                Log.e(logTag, "readWording error for key {}", key, e);
            }
        }
    }

    /**
     * Fills brand name, locale and the fallback labels from the app's resources via SdkDelegate;
     * applyWording relies on these being set, since String.replace throws on a null replacement.
     */
    public void initLabels() {
        brandName = SdkDelegate.getAppName();
        locale = SdkDelegate.getAppLanguage();
        binderLabel = SdkDelegate.getString(R.string._Binder_);
        bindersLabel = SdkDelegate.getString(R.string._Binders_);
        meetLabel = SdkDelegate.getString(R.string._Meet_);
        meetingLabel = SdkDelegate.getString(R.string._Meeting_);
    }

    /**
     * Reads the labels from the given context, so they follow that context's configuration rather
     * than SdkDelegate's; brandName is not changed.
     */
    public void setLocaleAndLabels(String loc, Context context) {
        locale = loc;
        binderLabel = context.getString(R.string._Binder_);
        bindersLabel = context.getString(R.string._Binders_);
        meetLabel = context.getString(R.string._Meet_);
        meetingLabel = context.getString(R.string._Meeting_);
    }

    /**
     * The unsynchronized check avoids locking once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static BrandingManager getInstance() {
        if (instance == null) {
            synchronized (BrandingManager.class) {
                if (instance == null) {
                    instance = new BrandingManager();
                }
            }
        }
        return instance;
    }

    // Returns the color set through the SDK appearance API, or -1 when none is available.
    private int getAppearanceColor(NavColorSource source) {
        // Without a client delegate there are no appearance overrides, so callers fall through to
        // org settings or defaults.
        ChatClientDelegate clientDelegate = ChatClient.getClientDelegate();
        if (clientDelegate != null) {
            AppearanceManager appearanceManager = clientDelegate.getAppearanceManager();
            ChatAppearance chatAppearance = appearanceManager.getChatAppearance();
            MeetAppearance meetAppearance = appearanceManager.getMeetAppearance();
            switch (source) {
                case CHAT_NAV_BG:
                    return chatAppearance.getNavBackgroundColor();
                case CHAT_NAV_FG:
                    return chatAppearance.getNavForegroundColor();
                case MEET_NAV_BG:
                    return meetAppearance.getNavBackgroundColor();
                case MEET_NAV_FG:
                    return meetAppearance.getNavForegroundColor();
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Org value "B_Branding_Color" wins when present and parsable, otherwise the resource default;
     * an unparsable value keeps the previous brandingColor. A changed result is written to local
     * storage as a decimal int, e.g. "#FF0000" parses to 0xFFFF0000 and is stored as "-65536".
     * Since brandingColor starts at 0, the first call writes unless the resolved color is 0.
     */
    public int getBrandingColor() {
        String brandingColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            brandingColorStr = settingStore.getOrgString("B_Branding_Color", "");
            Log.d(logTag, "getBrandingColor(), tag value: {}", brandingColorStr);
        }

        int color = TextUtils.isEmpty(brandingColorStr) ? defaultBrandingColor :
                parseColor(brandingColorStr, brandingColor);
        if (color != brandingColor) {
            brandingColor = color;
            SdkDelegate.getInstance().writeOrgBrandingToLocal(
                    "PREF_KEY_BRANDING_COLOR", String.valueOf(color));
        }
        return brandingColor;
    }

    public ColorFilter getGrey60Filter() {
        return grey60ColorFilter;
    }

    /**
     * Reads the resource on each call, unlike the grey filters, which captured the color once at
     * construction.
     */
    public int getGrey60Color() {
        return ContextCompat.getColor(SdkDelegate.getContext(), R.color.mxGrey60);
    }

    public ColorFilter getGrey40Filter() {
        return grey40ColorFilter;
    }

    public int getGrey40Color() {
        return ContextCompat.getColor(SdkDelegate.getContext(), R.color.mxGrey40);
    }

    public int getDisabledGreyColor() {
        return ContextCompat.getColor(SdkDelegate.getContext(), R.color.mx_disable_grey_08);
    }

    /**
     * Same resolution as getBrandingColor with key "B_Branding_FgColor" and the white default, but
     * nothing is written to local storage.
     */
    public int getBrandingFgColor() {
        String brandingColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            brandingColorStr = settingStore.getOrgString("B_Branding_FgColor", "");
            Log.d(logTag, "getBrandingForegroundColor(), tag value: {}", brandingColorStr);
        }

        int color = TextUtils.isEmpty(brandingColorStr) ? defaultFgColor :
                parseColor(brandingColorStr, brandingFgColor);
        if (color != brandingFgColor) {
            brandingFgColor = color;
        }
        return brandingFgColor;
    }

    /**
     * An appearance meet nav background color overrides the org "B_Meet_Color" value;
     * getAppearanceColor is called twice, once to test and once to read.
     */
    public int getMeetColor() {
        String brandingColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            brandingColorStr = settingStore.getOrgString("B_Meet_Color", "");
            Log.d(logTag, "getMeetColor(), tag value: {}", brandingColorStr);
        }
        int color;
        if (getAppearanceColor(NavColorSource.MEET_NAV_BG) != -1) {
            color = getAppearanceColor(NavColorSource.MEET_NAV_BG);
            Log.d(logTag, "getMeetColor(), customize value: {}", brandingColorStr);
        } else {
            color = TextUtils.isEmpty(brandingColorStr) ? defaultMeetColor :
                    parseColor(brandingColorStr, meetColor);
        }
        if (color != meetColor) {
            meetColor = color;
        }
        return meetColor;
    }

    /**
     * Mirrors getMeetColor for the foreground: the appearance meet nav foreground color, else org
     * "B_Meet_FgColor", else the white default, with an unparsable value keeping the previous
     * meetFgColor.
     */
    public int getMeetFgColor() {
        String brandingColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            brandingColorStr = settingStore.getOrgString("B_Meet_FgColor", "");
            Log.d(logTag, "getMeetForegroundColor(), tag value: {}", brandingColorStr);
        }

        int color;
        if (getAppearanceColor(NavColorSource.MEET_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorSource.MEET_NAV_FG);
            Log.d(logTag, "getMeetForegroundColor(), customize value: {}", brandingColorStr);
        } else {
            color = TextUtils.isEmpty(brandingColorStr) ? defaultMeetFgColor :
                    parseColor(brandingColorStr, meetFgColor);
        }
        if (color != meetFgColor) {
            meetFgColor = color;
        }
        return meetFgColor;
    }

    /**
     * True as soon as any of the four appearance colors is set. Otherwise the feature flag decides
     * when org settings are unavailable, and with org settings the "B_Mobile_Customize_NavBar"
     * value must be exactly "1"; the flag is converted to "1" or "0" and passed as the default for
     * that lookup.
     */
    public boolean isNavCustomized() {
        if (getAppearanceColor(NavColorSource.CHAT_NAV_BG) != -1
                || getAppearanceColor(NavColorSource.CHAT_NAV_FG) != -1
                || getAppearanceColor(NavColorSource.MEET_NAV_BG) != -1
                || getAppearanceColor(NavColorSource.MEET_NAV_FG) != -1) {
            return true;
        }
        if (offlineBrandingEnabled || settingStore == null) {
            return navbarCustomizeEnabled;
        }
        String orgValue = settingStore.getOrgString("B_Mobile_Customize_NavBar",
                navbarCustomizeEnabled ? "1" : "0");
        Log.d(logTag, "Customize tag value: {}", orgValue);
        return "1".equals(orgValue);
    }

    /**
     * When the nav bar is not customized the resource default is used whatever the org value is.
     * Otherwise an appearance chat nav background wins, then org "B_Mobile_NavBar_BgColor", and
     * with no org value it follows getBrandingColor, which may also write the branding color to
     * local storage.
     */
    public int getNavBgColor() {
        String navBgColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            navBgColorStr = settingStore.getOrgString("B_Mobile_NavBar_BgColor", "");
        }
        Log.d(logTag, "getNavBgColor(), tag value: {}", navBgColorStr);

        int color;
        if (!isNavCustomized()) {
            color = defaultNavBgColor;
        } else if (getAppearanceColor(NavColorSource.CHAT_NAV_BG) != -1) {
            color = getAppearanceColor(NavColorSource.CHAT_NAV_BG);
            Log.d(logTag, "getBrandingColor(), customize value: {}", navBgColorStr);
        } else {
            color = TextUtils.isEmpty(navBgColorStr) ?
                    getBrandingColor() :
                    parseColor(navBgColorStr, navBgColor);
        }
        if (color != navBgColor) {
            navBgColor = color;
        }
        return navBgColor;
    }

    /**
     * Same ordering as getNavBgColor for the foreground: default when not customized, then the
     * appearance chat nav foreground, then org "B_Mobile_NavBar_FgColor", then getBrandingFgColor.
     */
    public int getNavFgColor() {
        String navFgColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            navFgColorStr = settingStore.getOrgString("B_Mobile_NavBar_FgColor", "");
        }
        Log.d(logTag, "getNavFgColor(), tag value: {}", navFgColorStr);
        int color;
        if (!isNavCustomized()) {
            color = defaultNavFgColor;
        } else if (getAppearanceColor(NavColorSource.CHAT_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorSource.CHAT_NAV_FG);
            Log.d(logTag, "getBrandingColor(), customize value: {}", navFgColorStr);
        } else {
            color = TextUtils.isEmpty(navFgColorStr) ?
                    getBrandingFgColor() :
                    parseColor(navFgColorStr, navFgColor);
        }
        if (color != navFgColor) {
            navFgColor = color;
        }
        return navFgColor;
    }

    /**
     * Reads the same org key as getMeetColor, "B_Meet_Color", but falls back to the meet nav
     * default and keeps its own last value; unlike getNavBgColor it does not check
     * isNavCustomized.
     */
    public int getMeetNavBgColor() {
        String navNgColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            navNgColorStr = settingStore.getOrgString("B_Meet_Color", "");
            Log.d(logTag, "getMeetNavBgColor(), tag value: {}", navNgColorStr);
        }
        int color;
        if (getAppearanceColor(NavColorSource.MEET_NAV_BG) != -1) {
            color = getAppearanceColor(NavColorSource.MEET_NAV_BG);
            Log.d(logTag, "getMeetNavBgColor(), customize value: {}", navNgColorStr);
        } else {
            color = TextUtils.isEmpty(navNgColorStr) ? defaultMeetNavBgColor :
                    parseColor(navNgColorStr, meetNavBgColor);
        }
        if (color != meetNavBgColor) {
            meetNavBgColor = color;
        }
        return meetNavBgColor;
    }

    /**
     * Resolves the same color as getBrandingColor but tracks it in cachedBrandingColor, so the
     * filter and brandingColor update independently and nothing is written to local storage.
     */
    public ColorFilter getBrandingColorFilter() {
        String brandingColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            brandingColorStr = settingStore.getOrgString("B_Branding_Color", "");
            Log.d(logTag, "getBrandingColorFilter(), tag value: {}", brandingColorStr);
        }

        int color = TextUtils.isEmpty(brandingColorStr) ? defaultBrandingColor :
                parseColor(brandingColorStr, cachedBrandingColor);
        if (color != cachedBrandingColor) {
            cachedBrandingColor = color;
            brandingColorFilter = new LightingColorFilter(Color.BLACK, color);
        }
        return brandingColorFilter;
    }

    /**
     * Filter counterpart of getBrandingFgColor, tracked in cachedBrandingFgColor with the same key
     * and white default.
     */
    public ColorFilter getBrandingFgColorFilter() {
        String brandingFgColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            brandingFgColorStr = settingStore.getOrgString("B_Branding_FgColor", "");
        }
        Log.d(logTag, "getBrandingForegroundColor(), tag value: {}", brandingFgColorStr);

        int color = TextUtils.isEmpty(brandingFgColorStr) ? defaultFgColor :
                parseColor(brandingFgColorStr, cachedBrandingFgColor);
        if (color != cachedBrandingFgColor) {
            cachedBrandingFgColor = color;
            brandingFgColorFilter = new LightingColorFilter(Color.BLACK, color);
        }
        return brandingFgColorFilter;
    }

    /**
     * Keeps no last value: an unparsable org color falls back to the resource default rather than
     * a previous color, and the result is passed through ColorUtils.lighten with 0.7f on every
     * call.
     */
    public int getLightBrandingColor() {
        String brandingColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            brandingColorStr = settingStore.getOrgString("B_Branding_Color", "");
        }
        Log.d(logTag, "getLightBrandingColorFilter(), tag value: {}", brandingColorStr);

        int color = TextUtils.isEmpty(brandingColorStr) ? defaultBrandingColor :
                parseColor(brandingColorStr, defaultBrandingColor);
        return ColorUtils.lighten(color, 0.7f);
    }

    public ColorFilter getDisabledColorFilter() {
        return disabledColorFilter;
    }

    /**
     * Org "B_Favorite_Color" or the favorite default; the appearance API is not consulted and only
     * cachedFavoriteColor holds state.
     */
    public ColorFilter getFavoriteColorFilter() {
        String brandingColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            brandingColorStr = settingStore.getOrgString("B_Favorite_Color", "");
        }
        Log.d(logTag, "getFavoriteColorFilter(), tag value: {}", brandingColorStr);

        int color = TextUtils.isEmpty(brandingColorStr) ? defaultFavoriteColor :
                parseColor(brandingColorStr, cachedFavoriteColor);
        if (color != cachedFavoriteColor) {
            cachedFavoriteColor = color;
            favoriteColorFilter = new LightingColorFilter(Color.BLACK, color);
        }
        return favoriteColorFilter;
    }

    /**
     * Same source order as getMeetColor, but its state lives in cachedMeetColor, separate from
     * meetColor.
     */
    public ColorFilter getMeetColorFilter() {
        String brandingColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            brandingColorStr = settingStore.getOrgString("B_Meet_Color", "");
            Log.d(logTag, "getMeetColorFilter(), tag value: {}", brandingColorStr);
        }
        int color;
        if (getAppearanceColor(NavColorSource.MEET_NAV_BG) != -1) {
            color = getAppearanceColor(NavColorSource.MEET_NAV_BG);
            Log.d(logTag, "getMeetColorFilter(), customize value: {}", brandingColorStr);
        } else {
            color = TextUtils.isEmpty(brandingColorStr) ?
                    defaultMeetColor :
                    parseColor(brandingColorStr, cachedMeetColor);
        }
        if (color != cachedMeetColor) {
            cachedMeetColor = color;
            meetColorFilter = new LightingColorFilter(Color.BLACK, color);
        }
        return meetColorFilter;
    }

    /**
     * Same source order as getMeetFgColor, with its state in cachedMeetFgColor.
     */
    public ColorFilter getMeetFgColorFilter() {
        String brandingColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            brandingColorStr = settingStore.getOrgString("B_Meet_FgColor", "");
            Log.d(logTag, "getMeetForegroundColorFilter(), tag value: {}", brandingColorStr);
        }
        int color;
        if (getAppearanceColor(NavColorSource.MEET_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorSource.MEET_NAV_FG);
            Log.d(logTag, "getMeetForegroundColorFilter(), customize value: {}", brandingColorStr);
        } else {
            color = TextUtils.isEmpty(brandingColorStr) ?
                    defaultMeetFgColor :
                    parseColor(brandingColorStr, cachedMeetFgColor);
        }
        if (color != cachedMeetFgColor) {
            cachedMeetFgColor = color;
            meetFgColorFilter = new LightingColorFilter(Color.BLACK, color);
        }
        return meetFgColorFilter;
    }

    /**
     * Returns null rather than a filter when the nav bar is not customized. With no appearance or
     * org value it takes getBrandingFgColor, which also updates brandingFgColor.
     */
    public ColorFilter getNavFgColorFilter() {
        if (!isNavCustomized()) {
            return null;
        }
        String navFgColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            navFgColorStr = settingStore.getOrgString("B_Mobile_NavBar_FgColor", "");
        }
        Log.d(logTag, "getNavFgColor(), tag value: {}", navFgColorStr);

        int color;
        if (getAppearanceColor(NavColorSource.CHAT_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorSource.CHAT_NAV_FG);
            Log.d(logTag, "getBrandingColor(), customize value: {}", navFgColorStr);
        } else {
            color = TextUtils.isEmpty(navFgColorStr) ?
                    getBrandingFgColor() :
                    parseColor(navFgColorStr, cachedNavFgColor);
        }

        if (color != cachedNavFgColor) {
            cachedNavFgColor = color;
            navFgColorFilter = new LightingColorFilter(Color.BLACK, color);
        }
        return navFgColorFilter;
    }

    /**
     * Rebuilds the icon bitmap only when the resolved branding color changes, tracked in
     * cachedBrandingIconColor and independent of getBrandingColor's state.
     */
    public Drawable getBrandingIcon() {
        String brandingColorStr = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            brandingColorStr = settingStore.getOrgString("B_Branding_Color", "");
        }
        Log.d(logTag, "getBrandingColor(), tag value: {}", brandingColorStr);

        int color = TextUtils.isEmpty(brandingColorStr) ? defaultBrandingColor :
                parseColor(brandingColorStr, cachedBrandingIconColor);
        if (color != cachedBrandingIconColor) {
            cachedBrandingIconColor = color;

            // All geometry is laid out on an 88-unit square scaled by half of getDisplayDensity's
            // value; e.g. a value of 3.0 gives density 1.5, a 132x132 bitmap, center 66, radius
            // 31.5 and stroke width 4.5.
            float density = NavigationUtils.getDisplayDensity(SdkDelegate.getContext()) / 2.0f;
            int width = (int) (88 * density);
            int height = (int) (88 * density);
            int cxy = (int) (44 * density);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Clears every pixel to transparent so only the drawn circle and check mark are
            // visible.
            bitmap.eraseColor(0);

            // Draws a white-outlined circle in the branding color with a white check mark
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f * density);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cxy, cxy, 21f * density, paint);

            // The fill uses the same radius as the white stroke, and since a stroke is centered on
            // its path, the fill covers the stroke's inner half, leaving a white ring of half the
            // stroke width around the colored disc.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(cxy, cxy, 21f * density, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f * density);
            paint.setColor(Color.WHITE);
            // Check mark as two segments meeting at (44, 53) in 88-unit space: a short one
            // down-right from (34, 42), then a longer one up-right to (58, 31); the round caps and
            // joins smooth the corner.
            canvas.drawLine(34f * density, 42f * density, 44f * density, 53f * density, paint);
            canvas.drawLine(44f * density, 53f * density, 58f * density, 31f * density, paint);

            brandingIcon = new BitmapDrawable(SdkDelegate.getContext().getResources(), bitmap);
        }

        return brandingIcon;
    }

    // Replaces the {{...}} placeholders with the organization's wording for the current locale.
    public String applyWording(String text) {
        // Text without "{{" is returned unchanged and never triggers a reload; text must not be
        // null. Placeholders are replaced literally, e.g. "New {{Binder}}" with binderWording
        // {"en": "Workspace"} and locale "en" becomes "New Workspace".
        if (text.indexOf("{{") > -1) {
            // wordingDirty is cleared only after loadAllWording, because each loader reads it to
            // force reparsing of org strings that match their cache.
            if (wordingDirty) {
                loadAllWording();
                wordingDirty = false;
            }
            text = text.replace("{{Binder}}", getBinderLabel())
                    .replace("{{Binders}}", getBindersLabel())
                    .replace("{{Meet}}", getMeetLabel())
                    .replace("{{Meeting}}", getMeetingLabel())
                    .replace("{{Belrazo}}", brandName);
        }

        return text;
    }

    /**
     * Uses org wording for the current locale when non-empty, otherwise the resource label; a
     * missing locale key and an empty string both fall back.
     */
    private String getBinderLabel() {
        String wording = binderWording.containsKey(locale) ? binderWording.get(locale) : null;
        return TextUtils.isEmpty(wording) ? binderLabel : wording;
    }

    private String getBindersLabel() {
        String wording = bindersWording.containsKey(locale) ? bindersWording.get(locale) : null;
        return TextUtils.isEmpty(wording) ? bindersLabel : wording;
    }

    private String getMeetLabel() {
        String wording = meetWording.containsKey(locale) ? meetWording.get(locale) : null;
        return TextUtils.isEmpty(wording) ? meetLabel : wording;
    }

    private String getMeetingLabel() {
        String wording = meetingWording.containsKey(locale) ? meetingWording.get(locale) : null;
        return TextUtils.isEmpty(wording) ? meetingLabel : wording;
    }

    /**
     * Clears the org settings cache and all wording maps, so labels fall back to resource strings
     * until the next applyWording with a placeholder reloads them. The cached JSON strings are
     * kept, which is why wordingDirty forces reparsing.
     */
    public void reset() {
        if (settingStore != null) {
            settingStore.clearCache();
        }

        binderWording.clear();
        bindersWording.clear();
        meetWording.clear();
        meetingWording.clear();

        wordingDirty = true;
    }

    /**
     * Parses org "W_Binder" into binderWording when it is non-empty and either differs from
     * binderWordingCache or a reload is forced. The cache is updated and the map cleared before
     * parsing, so a malformed string leaves the map empty and is not retried until it changes or
     * reset runs. Whenever the map holds entries it is written to local storage, including entries
     * loaded from storage when org settings are unavailable.
     */
    private void loadBinderWording() {
        String resp = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            resp = settingStore.getOrgString("W_Binder", "");
        }
        Log.d(logTag, "loadBinderWording(), tag value: {}", resp);
        if (!TextUtils.isEmpty(resp) && (!TextUtils.equals(resp, binderWordingCache) || wordingDirty)) {
            binderWordingCache = resp;
            binderWording.clear();
            try {
                JSONObject jso = new JSONObject(resp);
                Iterator<String> keys = jso.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String lang = keys.next();
                        // optString converts non-string values to text instead of throwing.
                        binderWording.put(lang, jso.optString(lang));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!binderWording.isEmpty()) {
            JSONObject wording = new JSONObject(binderWording);
            SdkDelegate.getInstance().writeOrgBrandingToLocal(
                    "PREF_KEY_WORDING_BINDER", wording.toString());
        }
    }

    /**
     * Same flow as loadBinderWording for "W_Binders", bindersWordingCache and
     * PREF_KEY_WORDING_BINDERS.
     */
    private void loadBindersWording() {
        String resp = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            resp = settingStore.getOrgString("W_Binders", "");
        }
        Log.d(logTag, "loadBindersWording(), tag value: {}", resp);
        if (!TextUtils.isEmpty(resp) && (!TextUtils.equals(resp, bindersWordingCache) || wordingDirty)) {
            bindersWordingCache = resp;
            bindersWording.clear();
            try {
                JSONObject jso = new JSONObject(resp);
                Iterator<String> keys = jso.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String lang = keys.next();
                        bindersWording.put(lang, jso.optString(lang));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!bindersWording.isEmpty()) {
            JSONObject wording = new JSONObject(bindersWording);
            SdkDelegate.getInstance().writeOrgBrandingToLocal(
                    "PREF_KEY_WORDING_BINDERS", wording.toString());
        }
    }

    /**
     * Same flow as loadBinderWording for "W_Meet", meetWordingCache and PREF_KEY_WORDING_MEET.
     */
    private void loadMeetWording() {
        String resp = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            resp = settingStore.getOrgString("W_Meet", "");
        }
        Log.d(logTag, "loadMeetWording(), tag value: {}", resp);
        if (!TextUtils.isEmpty(resp) && (!TextUtils.equals(resp, meetWordingCache) || wordingDirty)) {
            meetWordingCache = resp;
            meetWording.clear();
            try {
                JSONObject jso = new JSONObject(resp);
                Iterator<String> keys = jso.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String lang = keys.next();
                        meetWording.put(lang, jso.optString(lang));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!meetWording.isEmpty()) {
            JSONObject wording = new JSONObject(meetWording);
            SdkDelegate.getInstance().writeOrgBrandingToLocal(
                    "PREF_KEY_WORDING_MEET", wording.toString());
        }
    }

    /**
     * Same flow as loadBinderWording for "W_Meeting", meetingWordingCache and
     * PREF_KEY_WORDING_MEETING.
     */
    private void loadMeetingWording() {
        String resp = null;
        if (!offlineBrandingEnabled && settingStore != null) {
            resp = settingStore.getOrgString("W_Meeting", "");
        }
        Log.d(logTag, "loadMeetingWording(), tag value: {}", resp);
        if (!TextUtils.isEmpty(resp) && (!TextUtils.equals(resp, meetingWordingCache) || wordingDirty)) {
            meetingWordingCache = resp;
            meetingWording.clear();
            try {
                JSONObject jso = new JSONObject(resp);
                Iterator<String> keys = jso.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String lang = keys.next();
                        meetingWording.put(lang, jso.optString(lang));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!meetingWording.isEmpty()) {
            JSONObject wording = new JSONObject(meetingWording);
            SdkDelegate.getInstance().writeOrgBrandingToLocal(
                    "PREF_KEY_WORDING_MEETING", wording.toString());
        }
    }

    /**
     * Called by init and by applyWording after reset; each loader catches its own parse error, so
     * a bad value for one key leaves the others loaded.
     */
    private void loadAllWording() {
        loadBinderWording();
        loadBindersWording();
        loadMeetWording();
        loadMeetingWording();
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of color names; anything else throws
     * IllegalArgumentException, which is logged and answered with defaultColor, e.g. "#12345"
     * returns defaultColor.
     */
    private int parseColor(String colorString, int defaultColor) {
        try {
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "parseColor: unknownColor {}", colorString, e);
        }
        return defaultColor;
    }
}
