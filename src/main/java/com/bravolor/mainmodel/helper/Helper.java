package com.bravolor.mainmodel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import com.bravolor.mainmodel.helper.FilterManager.FilterRegistry.MatchMode;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Static helpers: text normalising for search keys, the compressed body format, keyboard layouts, colours, network.
 */
public class Helper {

    /** Lower-cases the text in the locale and, when normalizeText is on, replaces the characters of characterMap. */
    public static String normalizeSearchKey(String text, Context context, Locale locale) {
        if (text == null) return "";
        String key = text.trim().toLowerCase(locale);
        if (!Settings.isNormalizeTextEnabled(context)) return key;
        Map<Character, Character> map = Settings.getCharacterMap(context);
        StringBuilder sb = new StringBuilder(key.length());
        for (char c : key.toCharArray()) {
            Character r = map.get(c);
            sb.append(r != null ? r : c);
        }
        return sb.toString();
    }

    public static String normalizeTitle(String title, Context context) {
        return normalizeSearchKey(title, context, Settings.getLocale(context));
    }

    /** The stored search column of a title: the beginning marker followed by the normalised title. */
    public static String toSearchTitle(Context context, String normalizedTitle) {
        return Settings.getSpecialCharacterBeginning(context) + normalizedTitle;
    }

    public static String prepareSearchKey(String text, Context context) {
        return normalizeSearchKey(text, context, Settings.getLocale(context));
    }

    /** Fills the LIKE placeholder of the query with the key, matched at the start or the end of the title. */
    public static String applyLikeSearch(Context context, String sql, String key) {
        String escaped = key.replace("'", "''");
        String term = matchMode(context) == MatchMode.END_WITH ? "%" + escaped
                : Settings.getSpecialCharacterBeginning(context) + escaped + "%";
        return String.format(sql, "'" + term + "'");
    }

    /** Fills the MATCH placeholder with a phrase of the key's letters, as search_items stores them. */
    public static String applyFulltextSearch(Context context, String sql, String key) {
        StringBuilder phrase = new StringBuilder();
        if (matchMode(context) != MatchMode.END_WITH) phrase.append(Settings.getSpecialCharacterBeginning(context)).append(' ');
        for (char c : key.replace("'", "").replace("\"", "").toCharArray()) phrase.append(c).append(' ');
        if (matchMode(context) == MatchMode.END_WITH) phrase.append(Settings.getSpecialCharacter(context));
        else phrase.setLength(phrase.length() - 1);
        return String.format(sql, "'\"" + phrase + (matchMode(context) == MatchMode.END_WITH ? "" : "*") + "\"'");
    }

    public static String applySearch(Context context, String sql, String key) {
        String condition = Settings.isFulltextSearchEnabled(context) ? "i_title MATCH %s" : "ii_col_text_1 LIKE %s";
        String prepared = prepareSearchKey(key, context);
        String filled = Settings.isFulltextSearchEnabled(context) ? applyFulltextSearch(context, condition, prepared)
                : applyLikeSearch(context, condition, prepared);
        return String.format(sql, filled);
    }

    private static MatchMode matchMode(Context context) {
        for (FilterManager.FilterItem item : FilterManager.FilterRegistry.getFilters(context)) {
            if (item instanceof FilterManager.MatchFilter) return ((FilterManager.MatchFilter) item).matchMode;
        }
        return MatchMode.START_WITH;
    }

    /** Bodies are zlib (deflate) streams of UTF-8 text; data that is not one is plain UTF-8 text. */
    public static String decompress(byte[] data) {
        if (data == null) return "";
        if (data.length > 1 && (data[0] & 0xff) == 0x78) {
            Inflater inflater = new Inflater();
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3);
            byte[] buffer = new byte[1024];
            try {
                while (!inflater.finished()) {
                    int n = inflater.inflate(buffer);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                    out.write(buffer, 0, n);
                }
                if (inflater.finished()) return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (DataFormatException e) {
                // not compressed
            } finally {
                inflater.end();
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /** The string resource of that name, or "" if the app has none. */
    public static String getKeyboardLayout(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        return id == 0 ? "" : activity.getString(id);
    }

    /** The theme's primary text colour (Wordle letters and keys). */
    public static int getTextColor(Context context) {
        android.content.res.TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
        int color = a.getColor(0, android.graphics.Color.BLACK);
        a.recycle();
        return color;
    }

    /** Offers the text to other apps (ACTION_SEND). */
    public static void shareText(String text, Activity activity) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        activity.startActivity(android.content.Intent.createChooser(intent, null));
    }

    public static int getColor(Activity activity, int colorRes) {
        return ContextCompat.getColor(activity, colorRes);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Writes to the developer (the contact e-mail) with an idea for a new app. */
    public static void submitIdea(Context context) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO,
                android.net.Uri.parse("mailto:" + Settings.getContactEmail(context)));
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(app.res.StringIds.submitIdeaSubject));
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, Settings.getContactEmail(context), Toast.LENGTH_LONG).show();
        }
    }

    /** Whether shared (external) storage is there to write to. */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The device's name, added to backup file names so that backups of several devices stay apart. */
    public static String getBackupSuffix() {
        return Build.MODEL;
    }

    /** An e-mail to the contact address; the subject names the app and the screen it was written from. */
    public static void sendFeedback(Activity activity, String source) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Settings.getContactEmail(activity)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(app.res.StringIds.appName) + " (" + source + ")");
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, Settings.getContactEmail(activity), Toast.LENGTH_LONG).show();
        }
    }

    /** The app's page in the store app, or on the web when no store app is there. */
    public static void rateApp(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (android.content.ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    /** A push message's text (type 3), shown to the user. */
    public static void handlePushData(String text, Activity activity) {
        if (text == null || text.trim().isEmpty()) return;
        Toast.makeText(activity, formatText(text), Toast.LENGTH_LONG).show();
    }

    /** Text with its HTML markup applied. */
    public static CharSequence formatText(String text) {
        if (text == null) return "";
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Pasted text with the punctuation replaced by spaces, so that only words remain. */
    public static String normalizeText(String text, Context context) {
        if (text == null) return "";
        return text.replaceAll("[^\\p{L}\\p{N}\\s'\\-]", " ");
    }

    public static boolean isAnimationEnabled(Context context) {
        return android.provider.Settings.Global.getFloat(context.getContentResolver(),
                android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    /** The resource a theme attribute points at, or 0 if the theme has none. */
    public static int resolveAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** Makes a popup menu show its items' icons. */
    public static void forceShowIcons(PopupMenu popupMenu) {
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(popupMenu)).setForceShowIcon(true);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w("Helper", "popup icons", e);
        }
    }

    /** Asks to confirm; onYes runs on "yes". */
    public static void showConfirmDialog(int message, int title, Context context, boolean cancelable, boolean htmlMessage,
                                         DialogInterface.OnClickListener onYes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(htmlMessage ? formatText(context.getString(message)) : context.getString(message))
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.yes, onYes)
                .setNegativeButton(android.R.string.no, null);
        if (title != 0) builder.setTitle(title);
        builder.show();
    }

    public static void showMessage(View view, int message, View.OnClickListener action) {
        if (view != null) showText(view, view.getContext().getString(message), action);
    }

    public static void showMessage(View view, String message, View.OnClickListener action) {
        showText(view, message, action);
    }

    /** A short message at the bottom of the screen. */
    public static void showText(View view, String message, View.OnClickListener action) {
        if (view == null) return;
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        if (action != null) snackbar.setAction(android.R.string.ok, action);
        snackbar.show();
    }

    /** Told when a link of a text made by {@link #highlightText} is tapped, with the link's address. */
    public interface LinkClickListener {
        void onLinkClicked(String url);
    }

    /** The text with each link made a coloured span that calls the listener instead of opening the address. */
    public static android.text.SpannableString highlightText(android.widget.TextView view, android.text.Spanned text, final int color,
                                                             final LinkClickListener listener) {
        android.text.SpannableString result = new android.text.SpannableString(text);
        for (final android.text.style.URLSpan span : result.getSpans(0, result.length(), android.text.style.URLSpan.class)) {
            int start = result.getSpanStart(span), end = result.getSpanEnd(span);
            result.removeSpan(span);
            result.setSpan(new android.text.style.ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) listener.onLinkClicked(span.getURL());
                }

                @Override
                public void updateDrawState(android.text.TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setColor(color);
                }
            }, start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /** The colour a theme attribute gives. */
    public static int getAttributeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /** A usage event (category, action, label, value); no analytics service here, so it goes to the log. */
    public static void logEvent(String category, String action, String label, int value) {
        Log.i("Analytics", category + ": " + action + " " + label + " " + value);
    }

    /** Columns of a grid: two on wide screens. */
    public static int getSpanCount(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600 ? 2 : 1;
    }

    /** Shares the text, or only its part from selStart to selEnd when that is a selection. */
    public static void shareText(String text, int selStart, int selEnd, Activity activity) {
        if (activity == null || text == null) return;
        if (selStart >= 0 && selEnd > selStart && selEnd <= text.length()) text = text.substring(selStart, selEnd);
        shareText(text, activity);
    }

    /** Opens a web address in the browser. */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException e) {
            Log.w("Helper", "no browser", e);
        }
    }

    /** A size in bytes as text: "512 B", "1.5 KB", "2.3 MB". */
    /** A moment as the device shows date and time (backup times). */
    public static String formatTime(long time, Context context) {
        return android.text.format.DateUtils.formatDateTime(context, time,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatSize(long size) {
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.1f KB", size / 1024f);
        return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
    }

    /** The flag of a locale's country as an emoji (regional indicator letters), "" without a two-letter country. */
    public static String getLocaleLabel(Locale locale) {
        String country = locale.getCountry().toUpperCase(Locale.ENGLISH);
        if (country.length() != 2 || !Character.isLetter(country.charAt(0)) || !Character.isLetter(country.charAt(1)))
            return "";
        return new String(Character.toChars(0x1F1E6 + country.charAt(0) - 'A'))
                + new String(Character.toChars(0x1F1E6 + country.charAt(1) - 'A'));
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
