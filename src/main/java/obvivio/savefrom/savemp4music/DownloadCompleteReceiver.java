/*
 * Listens for download-manager broadcasts. When a finished download's id is in the JSON list of
 * pending ids kept in default shared preferences under "downloadlist", it removes that id, writes
 * the list back and may play the notification sound. Each broadcast re-reads the stored list. The
 * preferences copy is the only state kept between calls, and the download screen reads the same
 * key.
 */
package obvivio.savefrom.savemp4music;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import obvivio.savefrom.savemp4music.Utils.Functions;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    public DownloadCompleteReceiver() {
    }

    /**
     * Preference key for the JSON-encoded list of download ids; DownloadFragment reads the same
     * literal.
     */
    private final String PREFERENCE_KEY = "downloadlist";

    private void savedownloadId(Context context, ArrayList<Long> downloadList) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putString(PREFERENCE_KEY, new Gson().toJson(downloadList));
        e.apply();
    }

    /**
     * Plays the default notification tone only when the alert setting is on; any failure is
     * printed and swallowed so a sound problem cannot stop the list update.
     */
    private void playNotificationSound(Context context) {
        try {
            if(Functions.getAlertSetting(context)){
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                RingtoneManager.getRingtone(context, soundUri).play();
            }
        }catch (Exception e) { e.printStackTrace(); }

    }

    public ArrayList<Long> getArrayList(String key, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key has never been written, because Gson maps a null JSON string
        // to null; onReceive checks for that.
        return new Gson().fromJson(prefs.getString(key, null), new TypeToken<ArrayList<Long>>(){}.getType());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<Long> downloadList = getArrayList(PREFERENCE_KEY, context);
        switch (intent.getAction()) {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE :

            /*
             * Code to run on download completion
             */
                if (downloadList != null) {
                    try{
                        for (int i = 0; i < downloadList.size(); i++) {
                            // A broadcast without the id extra yields -1, which matches nothing
                            // unless -1 was stored. Example: stored [5, 9] and id 9 removes index
                            // 1, plays the sound, and [5] is saved.
                            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadList.get(i)) {
                                downloadList.remove(i);
                                playNotificationSound(context);
                            }
                        }
                        savedownloadId(context, downloadList);
                    }catch (Exception e){e.printStackTrace();}
                }
                break;
            case DownloadManager.ACTION_NOTIFICATION_CLICKED :
                break;
        }
    }
}
