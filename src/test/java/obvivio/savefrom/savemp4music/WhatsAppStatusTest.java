/*
 * Robolectric tests of the WhatsApp status screen, reached from the home tile. setUp grants
 * storage write access and makes the .Statuses folder, so each test starts with it present and
 * empty. WpActivity shows images and videos in two fragments, which tab finds by type. Saving
 * copies a status in the background and answers with a toast, which save waits for.
 */
package obvivio.savefrom.savemp4music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import obvivio.savefrom.savemp4music.Fragments.WpImagesFragment;
import obvivio.savefrom.savemp4music.Fragments.WpVideosFragment;
import obvivio.savefrom.savemp4music.FrontViewActivities.HomeActivity;
import obvivio.savefrom.savemp4music.FrontViewActivities.WpActivity;
import obvivio.savefrom.savemp4music.VideoPlayer.MediaMainActivity;

/**
 * WhatsApp statuses, from the home screen's WhatsApp tile.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppStatusTest {

    private final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    /**
     * Saved pictures land directly in this folder and saved videos in its AvdVideos subfolder, as
     * the assertions check.
     */
    private final File appFolder = new File(Environment.getExternalStorageDirectory(), "AllVideoDownloader");

    @Before
    public void setUp() {
        // Robolectric reports a permission as denied until it is granted, so without this the app
        // would see no storage write access.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        statuses.mkdirs();
    }

    private WpActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rlwp).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WpActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WpActivity.class, intent).setup().get();
    }

    private View tab(WpActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Taps the row's save icon, waits for the copy in the background to end and gives its toast. */
    private String save(View row) throws InterruptedException {
        row.findViewById(R.id.ivdownload).performClick();
        // Polls at most 250 times at 20 ms, about 5 s. The sleep lets the background copy run, and
        // the idle runs what it posted to the main thread. The result is null if no toast appears.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // Cleared so that the next save waits for its own toast.
        ShadowToast.reset();
        return toast;
    }

    @Test
    public void statusesAreListedSavedAndPlayed() throws Exception {
        // Two pictures, two videos and one text file: the counts of 2 and 2 below show the text
        // file is left out and that .jpeg and .mkv count.
        for (String name : new String[]{"a.jpg", "b.jpeg", "c.mp4", "d.mkv", "notes.txt"}) {
            Files.write(new File(statuses, name).toPath(), name.getBytes());
        }
        WpActivity activity = openFromHome();
        RecyclerView images = tab(activity, WpImagesFragment.class).findViewById(R.id.rcvwpImages);
        RecyclerView videos = tab(activity, WpVideosFragment.class).findViewById(R.id.rcvVideos);
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals(2, videos.getAdapter().getItemCount());

        assertEquals("Status Saved", save(images.getChildAt(0)));
        List<String> saved = Arrays.asList(appFolder.list());
        // Listing order decides which picture is row 0, so the test asks that exactly one of the
        // two was saved.
        assertTrue(saved.toString(), saved.contains("a.jpg") != saved.contains("b.jpeg"));
        String[] savedVideos = new File(appFolder, "AvdVideos").list();
        // list() gives an array, so the saved-videos folder exists, but it holds nothing after a
        // picture save.
        assertEquals(0, savedVideos.length);

        // measure(0, 0) passes unspecified specs. After a 480×800 layout, the videos list has rows
        // for getChildAt.
        videos.measure(0, 0);
        videos.layout(0, 0, 480, 800);
        assertEquals("Status Saved", save(videos.getChildAt(0)));
        savedVideos = new File(appFolder, "AvdVideos").list();
        assertEquals(1, savedVideos.length);
        assertTrue(savedVideos[0].equals("c.mp4") || savedVideos[0].equals("d.mkv"));

        // A status gone from WhatsApp, or a saved-videos folder that was removed, is told.
        File other = new File(statuses, savedVideos[0].equals("c.mp4") ? "d.mkv" : "c.mp4");
        other.delete();
        assertEquals(other.getName() + " not found", save(videos.getChildAt(1)));
        // File.delete removes only empty folders, so the files go before the folder.
        for (File file : new File(appFolder, "AvdVideos").listFiles()) {
            file.delete();
        }
        new File(appFolder, "AvdVideos").delete();
        assertTrue(save(videos.getChildAt(0)).contains("AvdVideos/" + savedVideos[0]));

        videos.getChildAt(0).findViewById(R.id.ivstatus).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaMainActivity.class.getName(), play.getComponent().getClassName());
        // Tapping a thumbnail plays the status from the WhatsApp folder itself, not the saved
        // copy.
        assertEquals(statuses.getAbsolutePath() + "/" + savedVideos[0], play.getStringExtra("path"));
    }

    @Test
    public void emptyStatusFolderShowsTheMessageInBothTabs() {
        WpActivity activity = openFromHome();
        // No files were written, so both tabs must show their error text.
        for (Class<? extends Fragment> type : Arrays.asList(WpImagesFragment.class, WpVideosFragment.class)) {
            TextView error = tab(activity, type).findViewById(R.id.tverror);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertTrue(error.getText().toString().startsWith("No Status Found"));
        }
    }
}
