/*
 * Static helpers that read and write app settings and browsing history in SharedPreferences, plus
 * one that builds a file Uri for a download. Settings live in the settingspreference file, with
 * alert and notification defaulting to true and web cache to false; the first-run flag lives in
 * isfirstattempt and defaults to true. History is stored as one JSON string array under
 * historylist in webhistory, read by getWebHistory and extended by saveWebhHistory. Writes use
 * apply, so they return before the change reaches disk.
 */
package obvivio.savefrom.savemp4music.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

public class Functions {

    private final String PREFERENCE_KEY = "downloadlist";

    public static boolean getAlertSetting(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settingspreference", Context.MODE_PRIVATE);
        return sp.getBoolean("pref_alert", true);
    }

    public static boolean getNotificationSetting(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settingspreference", Context.MODE_PRIVATE);
        return sp.getBoolean("pref_notification", true);
    }

    /**
     * A download's destination: the file under external storage at dirPath, whose folder is made
     * when missing. Android 10+ takes only its standard folders by type, so the file is named in
     * full.
     */
    public static Uri getDownloadDestination(String dirPath, String fileName) {
        // Path is relative to the external storage root; for example dirPath
        // "AllVideoDownloader/AvdVideos" and fileName "a.mp4" give
        // <root>/AllVideoDownloader/AvdVideos/a.mp4.
        File target = new File(Environment.getExternalStorageDirectory(), dirPath + "/" + fileName);
        // Creates any missing parent folders; the returned Uri does not depend on whether mkdirs
        // succeeded.
        target.getParentFile().mkdirs();
        return Uri.fromFile(target);
    }

    public static boolean getWebCacheSetting(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settingspreference", Context.MODE_PRIVATE);
        return sp.getBoolean("pref_webcache", false);
    }

    public static ArrayList<String> getWebHistory(Context context) {
        SharedPreferences sp = context.getSharedPreferences("webhistory", Context.MODE_PRIVATE);
        // Null when nothing has been saved yet; Gson then returns null rather than an empty list,
        // so callers must handle null.
        String rawObject = sp.getString("historylist", null);

        Gson gson = new Gson();
        return gson.fromJson(rawObject, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static boolean isFirstAttempt(Context context) {
        SharedPreferences sp = context.getSharedPreferences("isfirstattempt", Context.MODE_PRIVATE);
        return sp.getBoolean("firstattempt", true);
    }

    public static void saveAlertSetting(Context context, boolean isnotify) {
        SharedPreferences sp = context.getSharedPreferences("settingspreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pref_alert", isnotify);
        editor.apply();
    }

    public static void saveNotificationSetting(Context context, boolean isnotify) {
        SharedPreferences sp = context.getSharedPreferences("settingspreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pref_notification", isnotify);
        editor.apply();
    }

    public static void saveWebCacheSetting(Context context, boolean isEnable) {
        SharedPreferences sp = context.getSharedPreferences("settingspreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pref_webcache", isEnable);
        editor.apply();
    }

    public static void saveWebhHistory(Context context, ArrayList<String> newItems) {
        try {
            ArrayList<String> arrayList;
            // An empty or absent stored list starts a fresh one; otherwise new items are appended
            // after the existing ones, with duplicates kept and no size limit.
            if (getWebHistory(context) != null && getWebHistory(context).size() > 0) {
                arrayList = getWebHistory(context);
            } else {
                arrayList = new ArrayList<>();
            }

            arrayList.addAll(newItems);
            SharedPreferences sp = context.getSharedPreferences("webhistory", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("historylist", new Gson().toJson(arrayList));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setFirstAttempt(Context context, boolean firstAttempt) {
        SharedPreferences sp = context.getSharedPreferences("isfirstattempt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("firstattempt", firstAttempt);
        editor.apply();
    }

}
