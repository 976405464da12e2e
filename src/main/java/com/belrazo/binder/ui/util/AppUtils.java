/*
 * Static helpers shared across the UI: device-form and layout checks, keyboard and orientation
 * control, date, time and duration formatting, network, ringer and call queries, bitmap and file
 * I/O, and builders for state drawables, adapters and popup menus. The one piece of shared state
 * is the orientation saved by setOrientationLocked, so a lock call must come before its matching
 * unlock. The date formatters each choose a set of DateUtils flags from how the timestamp relates
 * to now and pass them to DateUtils.formatDateTime. checkNetworkAndOnline runs the network check
 * and then the SDK connection check, and each shows its own alert on failure. The two popup
 * builders dim the activity window and return the popup unshown, for the caller to display.
 */
package com.belrazo.binder.ui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.notification.NotificationService;
import com.belrazo.isdk.SdkApi.ConnectionState;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.util.List;
import java.util.UUID;

public class AppUtils {
    private static final String logTag = "a";

    public static final boolean isPhone(Context context) {
        if (context == null) {
            return false;
        }

        // The negation of isTablet, so while a meeting is running this returns false even on a
        // phone; a null context gives false both here and in isTablet, so the two are not
        // opposites for null.
        return !isTablet(context);
    }

    public static final boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        // A started meeting forces the tablet answer whatever the R.bool.is_tablet resource says,
        // so layout decisions switch for as long as the meeting runs.
        boolean isChatMeet = MeetState.isStarted();
        if(isChatMeet)
            return true;
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static final boolean isTwoPanes(Context context) {
        if (context == null) {
            return false;
        }

        // Both must hold: the device counts as a tablet (including the running-meeting case) and
        // is_two_panes is set for the current configuration.
        return isTablet(context) && context.getResources().getBoolean(R.bool.is_two_panes);
    }

    /**
     * This method will forced hiding the soft keyboard from the screen.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen; the window
        // token comes from the view, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made explicitly by the user, so a later hide with
        // HIDE_IMPLICIT_ONLY may close it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void recycleView(View view) {
        if (view == null) {
            return;
        }

        if (view.getBackground() != null) {
            // Clearing the callback stops the background drawable from referring back to this
            // view.
            view.getBackground().setCallback(null);
        }

        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }

        boolean multiView = view instanceof AdapterView
                || view instanceof it.sephiroth.android.library.widget.AdapterView;

        // AdapterView rejects removeAllViews with UnsupportedOperationException, so adapter-backed
        // views and the horizontal list views are neither walked nor emptied, and their children are left as
        // they are.
        if (view instanceof ViewGroup && !multiView) {
            ViewGroup group = (ViewGroup) view;

            // Children are recycled depth-first before this group is emptied, because the loop
            // reads them through getChildAt and removeAllViews detaches them.
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleView(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    /**
     * Requested orientation saved by the last lock call; -1 equals
     * ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so an unlock with no earlier lock requests
     * unspecified. The field is shared by every activity passed in, so a lock and its unlock
     * should target the same activity.
     */
    private static int savedOrientation = -1;

    public static void setOrientationLocked(boolean locked, Activity activity) {

        if (activity == null) {
            return;
        }

        // The configuration orientation picks which sensor-driven lock applies, so the screen
        // keeps its current orientation but may still flip 180 degrees.
        int currentOrientation = activity.getResources().getConfiguration().orientation;

        if (locked) {
            // Only an activity with no requested orientation is locked; one that already requests
            // an orientation keeps it, and that value is saved so the later unlock requests it
            // again unchanged.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                savedOrientation = activity.getRequestedOrientation();
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                savedOrientation = activity.getRequestedOrientation();
            }
        } else {
            // Requests whatever the last lock saved. Example: locking a portrait activity whose
            // request is UNSPECIFIED saves -1 and requests SENSOR_PORTRAIT, and unlocking requests
            // -1 again.
            activity.setRequestedOrientation(savedOrientation);
        }
    }

    public static boolean isSpecialProcess(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process among the running app processes by pid; a name ending in ":remote" or
        // ":keep" gives true. The loop stops at the first pid match, so any other name, or no
        // match, gives false.
        for (RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                if (processName != null
                        && (processName.endsWith(":remote") || processName.endsWith(":keep")))
                    return true;
                break;
            }
        }
        return false;
    }

    public static boolean isNotificationServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services reported are searched, matched on
        // NotificationService's fully qualified class name.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(30);
        if (services.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service.getClassName().equals(NotificationService.class.getName())) {
                return true;
            }
        }

        return false;
    }


    public static boolean hasTelephony(Context context) {
        PackageManager pm = context.getPackageManager();
        // Reports the telephony feature the device declares, not whether a SIM card or a mobile
        // network is present.
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static int[] getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getSize gives the app-usable area of the default display in pixels, which can
        // leave out system decorations such as the navigation bar; the array holds width, then
        // height.
        display.getSize(size);

        return new int[]{size.x, size.y};
    }

    /**
     * Formats the date, showing the year only when it differs from the current year.
     */
    public static String formatDateOrTime(Context context, long time) {
        Time t = new Time();
        t.set(time);
        Time now = new Time();
        now.setToNow();
        // Only the calendar year is compared, so a time from last December viewed in January shows
        // its year even though it is only weeks old.
        boolean isOneYearMore = t.year != now.year;
        int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
        if (isOneYearMore)
            flag = flag | DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(context, time, flag);
    }

    public static String formatDateTime(Context context, long timemillis) {
        // getTimeFormatFlags adds FORMAT_24HOUR or FORMAT_12HOUR from the user's clock setting;
        // date, time and year are always shown.
        int flags = DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_ABBREV_ALL |
                DateUtils.FORMAT_SHOW_TIME |
                DateUtils.FORMAT_SHOW_YEAR | getTimeFormatFlags(context);
        return DateUtils.formatDateTime(context, timemillis, flags);
    }

    public static String formatSmartDateTime(Context context, long timemillis, boolean shortDate) {

        Time t = new Time();
        t.set(timemillis);
        Time now = new Time();
        now.setToNow();

        // Starts with abbreviated names, capital AM/PM and plain clock times instead of "noon" or
        // "midnight", then adds fields by how far the time is from now.
        int flags = DateUtils.FORMAT_ABBREV_ALL |
                DateUtils.FORMAT_CAP_AMPM |
                DateUtils.FORMAT_NO_NOON_MIDNIGHT;
        // Another year gives date plus year; the same year but another day of the year gives the
        // date only; the same day gives the time only. Example: a time from this morning viewed
        // this afternoon shows only its clock time.
        if (t.year != now.year) {
            flags |= (DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_SHOW_YEAR);
        } else {
            if (t.yearDay != now.yearDay) {
                flags |= DateUtils.FORMAT_SHOW_DATE;
            } else {
                flags |= DateUtils.FORMAT_SHOW_TIME;
            }
        }
        // shortDate adds both date and time on top of the choice above, so a same-day time then
        // also shows its date.
        if (shortDate) {
            flags |= (DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_SHOW_TIME);
        }
        return DateUtils.formatDateTime(context, timemillis, flags);
    }

    public static String formatDate(long timemillis) {
        return TimeUtils.formatTime(timemillis, false, false);
    }

    public static String formatTimestamp(long millis) {
        return TimeUtils.formatTime(millis, false);
    }

    public static String formatRelativeDate(Context context, long timemillis) {
        String date = "";
        // Three cases: today shows only the time; the day next to today, as the two helpers check
        // it within the same month, gets a relative string; anything else shows full date, time
        // and year.
        if (DateUtils.isToday(timemillis)) {
            date = DateUtils.formatDateTime(context, timemillis,
                    DateUtils.FORMAT_ABBREV_ALL |
                            DateUtils.FORMAT_CAP_AMPM |
                            DateUtils.FORMAT_NO_NOON_MIDNIGHT |
                            DateUtils.FORMAT_SHOW_TIME);
        } else if (isTomorrow(timemillis) || isYesterday(timemillis)) {
            // A minimum resolution of a day and a transition of a week make DateUtils name the day
            // in relative words and append the time, instead of counting hours or minutes.
            date = DateUtils.getRelativeDateTimeString(context, timemillis, DateUtils.DAY_IN_MILLIS,
                    DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } else {
            date = DateUtils.formatDateTime(context, timemillis,
                    DateUtils.FORMAT_ABBREV_ALL |
                            DateUtils.FORMAT_CAP_AMPM |
                            DateUtils.FORMAT_NO_NOON_MIDNIGHT |
                            DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_SHOW_TIME |
                            DateUtils.FORMAT_SHOW_YEAR);
        }
        return date;
    }

    public static int getTimeFormatFlags(Context context) {
        return DateFormat.is24HourFormat(context)
                ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }

    /**
     * Keeps t's year, month and day of month minus one, then compares them with today: true when t
     * falls on the day after today within the same month and year. Example: t on the 11th and
     * today the 10th gives 11 - 1 = 10, a match; a t on the 1st gives 0, which matches no day.
     */
    private static boolean isYesterday(long t) {
        Time oday = new Time();
        oday.set(t);
        int oy = oday.year;
        int om = oday.month;
        int od = oday.monthDay - 1;
        oday.setToNow();
        return oy == oday.year && om == oday.month && od == oday.monthDay;
    }

    /**
     * Mirror of the check above: true when t's day plus one equals today's day in the same month
     * and year, so t is the day before today. Example: t on the 9th and today the 10th; the last
     * day of the previous month never matches, since its month differs.
     */
    private static boolean isTomorrow(long t) {
        Time oday = new Time();
        oday.set(t);
        int oy = oday.year;
        int om = oday.month;
        int od = oday.monthDay;
        oday.setToNow();
        return oy == oday.year && om == oday.month && od + 1 == oday.monthDay;
    }

    public static ArrayAdapter<String> createSingleChoiceAdapter(Context context, SparseIntArray data) {
        // A selected value of -1 highlights no row unless the data holds a key of -1.
        return createSingleChoiceAdapter(context, data, -1);
    }

    public static ArrayAdapter<String> createSingleChoiceAdapter(Context context, SparseIntArray data, int value) {
        // Keys become item ids in ascending key order, as SparseIntArray stores them; the values
        // are string resource ids turned into row labels further down, so ids and labels line up
        // by index.
        final int[] ids = new int[data.size()];

        for (int i = 0; i < ids.length; i++) {
            ids[i] = data.keyAt(i);
        }
        final int selectedValue = value;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {

            @Override
            public long getItemId(int position) {
                // position indexes the ids array directly, so it holds only for the rows added
                // from data.
                return ids[position];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView txt = (TextView) view.findViewById(android.R.id.text1);
                // Compares the selected value with this row's key: a match gets the danger color
                // and every other row black. The color is set on every bind because a recycled
                // convertView may still carry the highlight.
                if (selectedValue == getItemId(position)) {
                    txt.setTextColor(SdkDelegate.getColor(R.color.mxColorDanger));
                } else {
                    txt.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        for (int i = 0; i < data.size(); i++) {
            // Each label is resolved from its string resource in key order, so row i shows the
            // text for ids[i].
            adapter.add(context.getString(data.valueAt(i)));
        }

        return adapter;
    }

    public static boolean isVibrateOn(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int ringerMode = audioManager.getRingerMode();
        Log.d(logTag, "isVibrateOn(), ringerMode={}", ringerMode);
        // Only RINGER_MODE_VIBRATE gives true; isRingerOn is true only for NORMAL, so silent mode
        // makes both false.
        return (ringerMode == AudioManager.RINGER_MODE_VIBRATE);
    }

    public static boolean isRingerOn(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int ringerMode = audioManager.getRingerMode();
        Log.d(logTag, "isRingerOn(), ringerMode={}", ringerMode);
        return (ringerMode == AudioManager.RINGER_MODE_NORMAL);
    }

    public static String copyRawResourceToFile(Context context, int resId, String fileNameWithExt, String folderName) {
        Log.d(logTag, "copyRawResTo(), resId={}, fileNameWithExt={}, folderName={}", resId, fileNameWithExt, folderName);

        File internalFileDir = context.getFilesDir();
        // Without the app's internal files folder there is nowhere to copy to, so null is
        // returned.
        if (!internalFileDir.exists()) {
            return null;
        }

        if (TextUtils.isEmpty(fileNameWithExt)) {
            return null;
        }

        // The path is the files folder, then the optional folder, then the file name. Example:
        // folder "sounds" and name "ring.mp3" give <files>/sounds/ring.mp3; an empty folder gives
        // <files>/ring.mp3.
        StringBuffer tmpPath = new StringBuffer();
        tmpPath.append(internalFileDir.getAbsolutePath());
        if (!TextUtils.isEmpty(folderName)) {
            tmpPath.append(File.separator).append(folderName);
        }
        tmpPath.append(File.separator).append(fileNameWithExt);
        File tmpFile = new File(tmpPath.toString());
        // An existing file is returned as it is, so a changed raw resource is never copied over an
        // earlier copy with the same name.
        if (!tmpFile.exists()) {
            Resources resources = context.getResources();
            try {
                // Commons IO creates missing parent folders, so the optional folder needs no
                // separate mkdir, and it closes the resource stream; on failure the partial file
                // is deleted and null returned.
                FileUtils.copyInputStreamToFile(resources.openRawResource(resId), tmpFile);
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.deleteQuietly(tmpFile);
                return null;
            }
        }
        return tmpFile.getAbsolutePath();
    }

    public static boolean isJellyBeanOrLater() {
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isJellyBeanMr1OrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void requestOverlayPermission(Fragment caller) {
        if (caller == null) {
            return;
        }

        // Below Android M the overlay permission is granted at install, so there is nothing to
        // request.
        if (!AppUtils.isMarshmallowOrLater()) {
            return;
        }

        try {
            if (!Settings.canDrawOverlays(caller.getContext())) {
                // Prompt user to go to settings to enable it
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + SdkDelegate.getPackageName()));
                // The result comes back to the fragment's onActivityResult with request code 109;
                // nothing starts when the permission is already held. Any exception, such as no
                // activity handling the settings action, is logged and dropped.
                caller.startActivityForResult(settingsIntent, 109);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error call SYSTEM_ALERT_WINDOW activity", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context context) {
        // Always true before M; the short-circuit keeps the M-only call from running on older
        // versions, and @TargetApi only quiets the lint check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static StateListDrawable createPressedStateDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable drawable = new StateListDrawable();

        // StateListDrawable uses the first entry whose states match, and the empty state set
        // matches everything, so the pressed entry must be added first.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{}, normalDrawable);

        return drawable;
    }

    public static ColorStateList createPressedColorStateList(Context context, int normalColor, int pressedColor) {
        // Same first-match rule: pressed first, then the empty set as the default; colors line up
        // with states by index.
        int[][] states = new int[][]{{android.R.attr.state_pressed}, new int[]{}};
        int[] colors = new int[]{pressedColor, normalColor};

        return new ColorStateList(states, colors);
    }

    public static ColorStateList createEnabledColorStateList(int enabledColor, int disabledColor) {
        // Enabled comes first; a view that is not enabled falls through to the catch-all entry and
        // gets disabledColor.
        int[][] states = new int[][]{{android.R.attr.state_enabled}, new int[]{}};
        int[] colors = new int[]{enabledColor, disabledColor};

        return new ColorStateList(states, colors);
    }

    public static Bitmap decodeBase64Bitmap(String dataSchemeBitmap) {
        if (TextUtils.isEmpty(dataSchemeBitmap)) {
            return null;
        }
        // Everything up to and including the first comma is dropped, so
        // "data:image/png;base64,<payload>" decodes only the payload; with no comma, indexOf gives
        // -1, plus one makes 0, and the whole string is decoded. Base64.decode throws
        // IllegalArgumentException on malformed input, and BitmapFactory returns null for bytes
        // that are not an image.
        byte[] data = Base64.decode(dataSchemeBitmap.substring(dataSchemeBitmap.indexOf(",") + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static String getImagePathFromIntent(Context context, Intent data) {
        InputStream is = null;
        OutputStream os = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String file;

            is = cr.openInputStream(data.getData());
            Bitmap bmp = BitmapDecoder.decode(is, 1024, 768, false);
            // A null from the decoder means the content could not be read as an image.
            if (bmp == null) {
                Log.w(logTag, "getPathForAnnotationImage: cannot decode as bitmap!");
                return null;
            }

            // A random UUID name makes every call write a new file in the data folder; nothing
            // here deletes earlier ones.
            file = SdkDelegate.getDataFolder() + "/" + UUID.randomUUID().toString() + ".png";
            os = new FileOutputStream(file);
            // PNG is lossless, so the quality argument is ignored; the bitmap is recycled after
            // writing and only the path is returned.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            bmp.recycle();
            return file;
        } catch (FileNotFoundException e) {
            Log.e(logTag, "Error when pick image", e);
        } catch (IOException e) {
            Log.e(logTag, "Error when pick image", e);
        } finally {
            // Both streams are closed on every path, including the early null return after a
            // failed decode.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // do nothing.
            }
        }
        return null;
    }

    public static String getWeekdayName(int dayOfWeek) {
        if (dayOfWeek < 1 || dayOfWeek > 7) {
            return null;
        }
        // Get day name from DateFormatSymbols
        return DateFormatSymbols.getInstance().getWeekdays()[dayOfWeek];
    }

    public static boolean isWifiConnected() {
        boolean networkConnected = false;
        final ConnectivityManager cm = (ConnectivityManager) SdkDelegate.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks about the Wi-Fi network specifically, through the SDK's context rather than a
        // caller's; no Wi-Fi info gives false.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            networkConnected = networkInfo.isConnected();
        }
        return networkConnected;
    }

    /**
     * Formats a duration in milliseconds as "HH:mm:ss", or as "mm:ss" when it is shorter than one minute.
     */
    public static String formatDuration(long durationMs) {
        // Whole seconds first, then hours and minutes peeled off. Example: 3725000 ms is 3725 s,
        // giving 1 hour with 125 s left, then 2 minutes with 5 s left, formatted as "01:02:05".
        long restSeconds = durationMs / 1000;
        long hours = 0, minutes = 0, seconds = 0;
        if (restSeconds >= 3600) {
            hours = restSeconds / 3600;
            restSeconds -= hours * 3600;
        }

        if (restSeconds >= 60) {
            minutes = restSeconds / 60;
            restSeconds -= minutes * 60;
        }
        seconds = restSeconds;
        return formatHms(hours, minutes, seconds);
    }

    public static String formatHms(long hours, long minutes, long seconds) {
        // Three fields as soon as any hour or minute is nonzero: 300000 ms gives "00:05:00", while
        // 45000 ms gives "00:45".
        if (hours > 0 || minutes > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    public static boolean isGifPath(String filePath) {
        // The MIME type comes from MimeTypeResolver for the path; only an exact "image/gif"
        // counts.
        String mimeType = MimeTypeResolver.getMimeType(filePath);
        return TextUtils.equals("image/gif", mimeType);
    }

    public static void saveBitmap(Bitmap bmp, File file) {
        FileOutputStream fos = null;
        try {
            // Opening the stream creates or truncates the file; a missing parent folder raises
            // FileNotFoundException, which is only logged.
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            Log.e(logTag, "initResources: File not found.", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
            // The bitmap is recycled in every case, even when the file could not be opened, so
            // callers must not draw or reuse it afterwards.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    public static void saveBitmap(Bitmap bmp, String file) {
        FileOutputStream fos = null;
        try {
            // Same steps as the File overload, taking a path string, and it also recycles the
            // bitmap.
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            Log.e(logTag, "initResources: File not found.", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    public static String readStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads 1 KB at a time until end of stream; the stream is closed only when reading ends
        // normally, because an IOException propagates before in.close().
        while ((len = in.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        in.close();
        // Bytes are turned into text with the platform default charset.
        return baos.toString();
    }

    /**
     * Check the network is available.
     *
     * @return Returns {{@code true}} if the network is available, otherwise returns {{@code false}}.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; a network that is still
        // connecting counts as not connected.
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null) {
            return false;
        }
        return (network.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Check the network is available.
     *
     * @param context
     * @return Returns {{@code true}} if the network is available, otherwise returns {{@code false}}.
     */
    private static boolean checkNetworkAvailable(final Context context) {
        if (!isNetworkConnected(context)) {
            // Display dialog alert.
            MXAlertDialog.showMessageDialog(context, context.getString(R.string.No_network_connection_Please_try_again), R.string.OK, new MXAlertDialog.DialogCallback() {

                @Override
                public void doPostExecute() {
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Check the user is online.
     *
     * @param context
     * @return Returns {{@code true}} if the user is online, otherwise returns {{@code false}}.
     */
    private static boolean checkUserOnline(final Context context) {
        // Goes by the SDK's connection state, so a device with a network but a session that is not
        // connected counts as offline.
        boolean isOnline = (BinderSdk.getSdk().getConnectionState() == ConnectionState.CONNECTED);

        if (!isOnline) {
            // Display online alert.
            MXAlertDialog.showMessageDialog(context, context.getString(R.string.Err_User_Not_Online), R.string.OK, new MXAlertDialog.DialogCallback() {

                @Override
                public void doPostExecute() {
                }
            });
        }
        return isOnline;
    }

    public static boolean checkNetworkAndOnline(final Context context) {
        // Network first: when it is down, the user sees only the network alert and the connection
        // state is never checked.
        if (!checkNetworkAvailable(context)) {
            return false;
        }

        return checkUserOnline(context);
    }

    public static PopupWindow showMeetMenu(final Activity activity, boolean showMeetNow,
                                           boolean showMeetSchedule, boolean showMeetJoin, View.OnClickListener l) {
        // Join alone is not enough: at least meet-now or schedule must be enabled, otherwise null
        // comes back and the window is not dimmed.
        if (!showMeetNow && !showMeetSchedule) {
            Log.w(logTag, "Meet now and Schedule meet are not enable.");
            return null;
        }

        View meetMenuView = activity.getLayoutInflater().inflate(R.layout.mx_layout_meet_menu, null);

        // The last argument makes the popup focusable, so it takes key events such as back.
        final PopupWindow popupWindow = new PopupWindow(
                meetMenuView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout meetNowLayout = (LinearLayout) meetMenuView.findViewById(R.id.item_meet_now);
        // All four rows share one listener, which must tell them apart by view id.
        meetNowLayout.setOnClickListener(l);
        View divider0View = meetMenuView.findViewById(R.id.item_divider_0);

        LinearLayout videoMeetNowLayout = (LinearLayout) meetMenuView.findViewById(R.id.item_video_meet_now);
        videoMeetNowLayout.setOnClickListener(l);
        View divider1View = meetMenuView.findViewById(R.id.item_divider_1);

        LinearLayout scheduleLayout = (LinearLayout) meetMenuView.findViewById(R.id.item_schedule_meet);
        scheduleLayout.setOnClickListener(l);
        View divider2View = meetMenuView.findViewById(R.id.item_divider_2);

        LinearLayout joinMeetLayout = (LinearLayout) meetMenuView.findViewById(R.id.item_join_meet);
        joinMeetLayout.setOnClickListener(l);

        // Hiding meet now removes both meet-now rows and dividers 0 and 1; hiding schedule removes
        // its row and divider 1; hiding join removes its row and divider 2.
        if (!showMeetNow) {
            meetNowLayout.setVisibility(View.GONE);
            divider0View.setVisibility(View.GONE);
            videoMeetNowLayout.setVisibility(View.GONE);
            divider1View.setVisibility(View.GONE);
        }
        if (!showMeetSchedule) {
            scheduleLayout.setVisibility(View.GONE);
            divider1View.setVisibility(View.GONE);

        }
        if (!showMeetJoin) {
            joinMeetLayout.setVisibility(View.GONE);
            divider2View.setVisibility(View.GONE);
        }

        // The window is dimmed as soon as the menu is built, before the caller shows it, and only
        // this dismiss listener brings it back to full opacity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1f);
            }
        });
        setWindowAlpha(activity, 0.5f);

        return popupWindow;
    }

    public static PopupWindow showCloseSignMenu(final Activity activity,  View.OnClickListener l) {

        // Three buttons (sign later, decline to sign, cancel) share listener l, so it must tell
        // them apart by id; the window is dimmed to half and the popup returned unshown.
        View closeSignView = activity.getLayoutInflater().inflate(R.layout.close_sign_view_menu, null);

        final PopupWindow popupWindow = new PopupWindow(
                closeSignView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        Button btn_close_sign_later=(Button) closeSignView.findViewById(R.id.btn_close_and_sign_later);
        btn_close_sign_later.setOnClickListener(l);

        Button btn_close_decline_to_sign = (Button) closeSignView.findViewById(R.id.btn_close_and_decline_to_sign);
        btn_close_decline_to_sign.setOnClickListener(l);

        Button btn_cancel = (Button) closeSignView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(l);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWindowAlpha(activity, 0.5f);
        return popupWindow;
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // alpha covers the whole activity window, 1 opaque and 0 fully transparent; the attributes
        // must be set back for the change to take effect.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static boolean isInCall(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        int state = telephonyManager.getCallState();
        // OFFHOOK (a call dialing, active or on hold) and RINGING both count; only IDLE gives
        // false, as does a missing telephony service.
        return state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size, which must be positive, since drawables
        // without one report -1 and Bitmap.createBitmap rejects that. Opaque drawables get RGB_565
        // (no alpha, two bytes per pixel), all others ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the bounds of the drawable passed in, and they stay changed after this
        // call.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * get app version name
     * @param context
     */
    public static String getAppVersionName(Context context) {
        // An empty string when the package lookup fails; the versionName read from the package
        // info may itself be null.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static Drawable tintDrawable(Drawable d, int tint) {
        if (d == null) {
            return null;
        }

        // Wrapping lets tinting work on older platforms, and mutate gives this drawable its own
        // state so the tint does not reach other drawables loaded from the same resource.
        d = android.support.v4.graphics.drawable.DrawableCompat.wrap(d).mutate();
        android.support.v4.graphics.drawable.DrawableCompat.setTint(d, tint);
        return d;
    }

    public static Drawable tintDrawable(Drawable d, ColorStateList tint) {
        if (d == null) {
            return null;
        }
        d = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
        // The tint list picks a color from the drawable's current state, such as pressed or
        // enabled, as the view updates it.
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(d, tint);
        return d;
    }

    public static void shareText(Context context, String msg) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // ACTION_SEND with plain text; the chooser titled R.string.Share makes the user pick the
        // target app each time.
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, SdkDelegate.getString(R.string.Share)));
    }

    public static boolean isIntentResolvable(Context context, final Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity needs for an implicit intent; true when at least one remains.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static int getAutoRotationSetting(Context context) {
        int code = 0;
        try {
            // 1 means auto-rotate on and 0 off; a missing setting leaves the default 0.
            code = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static boolean isAutoRotationOn(Context context) {
        int code = 0;
        try {
            code = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Same read as getAutoRotationSetting; only the exact value 1 counts as on.
        return code == 1;
    }

    public static void setAutoRotation(Context context, boolean isAutoRotate) {
        int code = getAutoRotationSetting(context);
        final Uri setting = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);

        // Only the 0 to 1 or 1 to 0 flip happens; any other stored value is written back
        // unchanged. putInt needs the WRITE_SETTINGS permission and throws SecurityException
        // without it; notifyChange then informs observers of the setting's URI.
        if (code == 1 && !isAutoRotate) {
            code = 0; // set to 0 for disable auto rotation.
        } else if (code == 0 && isAutoRotate) {
            code = 1; // set to 1 for enable auto rotation.
        }

        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, code);
        context.getContentResolver().notifyChange(setting, null);
    }

    public static void migrateToInternalStorage(Context context, String targetDataDir, String originDataDir) {
        Log.i(logTag, "migrateToInternalStorage: data folder: {}, {}", targetDataDir, originDataDir);
        // The origin is relative to the app's external files folder and the target is an absolute
        // path; both must already exist, otherwise nothing happens.
        File originDir = new File(context.getExternalFilesDir(null), originDataDir);
        File targetDir = new File(targetDataDir);
        if (!originDir.exists() || !targetDir.exists()) {
            return;
        }

        Log.i(logTag, "migrateToInternalStorage: migrating from {} to {}", originDir, targetDir);
        // Only lastuser.pb is copied, and after a successful copy the whole origin folder, with
        // every other file in it, is deleted. Without lastuser.pb, or when the copy fails, the
        // origin stays in place, since the delete comes after the copy.
        File lastUserPb = new File(originDir, "lastuser.pb");
        if (lastUserPb.exists()) {
            try {
                FileUtils.copyFileToDirectory(lastUserPb, targetDir);
                Log.i(logTag, "migrateToInternalStorage: deleting {}", originDir);
                FileUtils.deleteDirectory(originDir);
                Log.i(logTag, "migrateToInternalStorage: success");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether sound goes to a headset: a wired one or a Bluetooth one.
     */
    public static boolean isHeadsetPlugged(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A null AudioManager gives false; a wired, Bluetooth A2DP or Bluetooth SCO route each
        // counts.
        return audio != null && (audio.isWiredHeadsetOn() || audio.isBluetoothA2dpOn() || audio.isBluetoothScoOn());
    }

    /**
     * Whether the app is what the user sees now.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, which is treated as not in the foreground.
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                // Only IMPORTANCE_FOREGROUND counts; a process that is merely visible reports a
                // lower importance and gives false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Whether the app's screens run inside another app's, without their home tabs
     * (R.bool.mx_embedded_mode).
     */
    public static boolean isEmbeddedMode(Context context) {
        // A null context gives false.
        return context != null && context.getResources().getBoolean(R.bool.mx_embedded_mode);
    }
}
