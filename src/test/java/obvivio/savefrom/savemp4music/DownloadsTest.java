/*
 * Covers both ends of a download's life. The completion broadcast removes the id from the saved
 * list and may ring; the Downloads tab lists the saved ids with live progress. The list lives in
 * default shared preferences as a JSON array under downloadlist, which the helpers write and read
 * directly. Robolectric's shadows record the download requests and the media players, and the main
 * looper is idled after each action so posted work runs before the checks.
 */
package obvivio.savefrom.savemp4music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import obvivio.savefrom.savemp4music.FrontViewActivities.HomeActivity;
import obvivio.savefrom.savemp4music.Utils.Constants;
import obvivio.savefrom.savemp4music.Utils.Functions;

/**
 * The Downloads screen and the end of a download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private void saveIds(String json) {
        // commit writes the value synchronously, replacing any list saved before.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("downloadlist", json).commit();
    }

    private String savedIds() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("downloadlist", null);
    }

    private void complete(long id) {
        // The broadcast is delivered on the main looper, so idling runs the app's receiver before
        // the caller checks.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void completionDropsTheIdAndRingsOnlyWhenTheAlertIsOn() {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the test can count the alert sounds.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers the default notification sound with a 1000 ms length, so the shadow player can
        // prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        saveIds("[4,7,9]");

        complete(4);
        // Only 4 leaves the list, and 7 and 9 keep their order.
        assertEquals("[7,9]", savedIds());
        assertEquals(1, players.size());
        // No alert setting was saved yet and the completion rang, so the default rings: exactly
        // one player was made, and it is playing.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        Functions.saveAlertSetting(context, false);
        complete(9);
        assertEquals("[7]", savedIds());
        // With the alert off, 9 still leaves the list but no new player is made.
        assertEquals(1, players.size());

        // An id that is not pending changes nothing.
        complete(5);
        assertEquals("[7]", savedIds());
    }

    @Test
    public void downloadsScreenShowsEachPendingDownloadWithItsProgress() throws Exception {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing is fetched; the shadow only records the requests and hands out their ids.
        long first = downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/a.mp4")).setTitle("a.mp4"));
        long second = downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/b.jpg")).setTitle("b.jpg"));
        saveIds("[" + first + "," + second + "]");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottomnav)).setSelectedItemId(R.id.nav_downloads);
        // Selecting the item ran onNavigationItemSelected; idling lets the fragment transaction it
        // committed take effect.
        ShadowLooper.idleMainLooper();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(Constants.DOWNLOADFRAGTAG));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.rlempty).getVisibility());

        // Only the second download gets sizes: 50 of 200 bytes, which is 50 * 100 / 200 = 25
        // percent.
        shadowOf(shadowOf(downloadManager).getRequest(second)).setTotalSize(200);
        shadowOf(shadowOf(downloadManager).getRequest(second)).setBytesSoFar(50);
        shadowOf(shadowOf(downloadManager).getRequest(second)).setStatus(DownloadManager.STATUS_RUNNING);
        // The screen redraws itself every second.
        Thread.sleep(1600);
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.rcvdownload);
        // Two saved ids give two rows, in saved order.
        assertEquals(2, list.getChildCount());
        assertEquals("a.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.tvtitle)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("b.jpg", ((TextView) row.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals(25, ((ProgressBar) row.findViewById(R.id.pbdownload)).getProgress());
        // The status word and the percentage are joined by two spaces.
        assertEquals("Downloading  25%", ((TextView) row.findViewById(R.id.tvstatus)).getText().toString());

        // Emptying the list and coming back to the tab builds a new fragment, which reads the
        // empty list.
        saveIds("[]");
        ((BottomNavigationView) home.findViewById(R.id.bottomnav)).setSelectedItemId(R.id.nav_home);
        ((BottomNavigationView) home.findViewById(R.id.bottomnav)).setSelectedItemId(R.id.nav_downloads);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlempty).getVisibility());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rcvdownload)).getChildCount());
    }
}
