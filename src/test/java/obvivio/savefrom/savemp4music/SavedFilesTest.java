/*
 * Robolectric tests of the saved-files tab, the image grid, the video player and deletion. Before
 * every test, setUp registers FakeMediaProvider as the media store. It then writes three one-byte
 * videos with media-store rows and two pictures, and keeps the two AvdVideos files in fields. Each
 * test reaches the tab through openFiles, clicks rows, and rebuilds any activity started from the
 * intent it captured.
 */
package obvivio.savefrom.savemp4music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import obvivio.savefrom.savemp4music.FrontViewActivities.HomeActivity;
import obvivio.savefrom.savemp4music.FrontViewActivities.MediaActivity;
import obvivio.savefrom.savemp4music.Linkers.MediaContentAdapter;
import obvivio.savefrom.savemp4music.VideoPlayer.MediaMainActivity;

/**
 * Saved videos and pictures, the player, and the media lists' helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * The app's screens read this folder. video() puts files under bucket subfolders of it, and
     * setUp puts the pictures directly in it.
     */
    private final File appFolder = new File(Environment.getExternalStorageDirectory(), "AllVideoDownloader");
    private File older;
    private File newer;

    /**
     * Writes a one-byte file at appFolder/bucket/name and inserts a matching video row. The
     * duration is in milliseconds, so 65000 is expected to show as 01:05.
     */
    private File video(String name, String bucket, long modified, long duration) throws Exception {
        File file = new File(appFolder, bucket + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{0});
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("bucket_display_name", bucket);
        values.put("date_modified", modified);
        values.put("duration", duration);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // This must come before any video() call, since those inserts go through the content
        // resolver to this provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        older = video("older.mp4", "AvdVideos", 100, 65000);
        newer = video("newer.mp4", "AvdVideos", 200, 3725000);
        // This file is the newest of the three but sits in another bucket; the files tab is
        // expected to show only the two AvdVideos rows.
        video("other.mp4", "Facebook", 300, 1000);
        // Pictures get no media-store row. The image grid is checked against the folder listing,
        // which also holds the two bucket folders.
        Files.write(new File(appFolder, "p1.jpg").toPath(), new byte[]{0});
        Files.write(new File(appFolder, "p2.png").toPath(), new byte[]{0});
    }

    private HomeActivity openFiles() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottomnav)).setSelectedItemId(R.id.nav_files);
        // Runs the work the tab change posted, so the list is filled before a test reads it.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void filesListsTheSavedVideosNewestFirstAndPlaysTheTappedOne() {
        HomeActivity home = openFiles();
        RecyclerView list = home.findViewById(R.id.rcvmedia);
        assertEquals(2, list.getChildCount());
        assertEquals("newer.mp4", text(list.getChildAt(0), R.id.title));
        // 3725000 ms is 3725 s: 1 hour, with 125 s left, which is 2 minutes 5 seconds. The hour is
        // not padded.
        assertEquals("1:02:05", text(list.getChildAt(0), R.id.txtDuration));
        assertEquals("older.mp4", text(list.getChildAt(1), R.id.title));
        // Under an hour, only minutes and seconds appear, both padded to two digits: 65 s gives
        // 01:05.
        assertEquals("01:05", text(list.getChildAt(1), R.id.txtDuration));

        // Row 1 is older.mp4 because rows go newest first by date_modified (200 before 100).
        list.getChildAt(1).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaMainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), play.getStringExtra("path"));
        assertEquals("older.mp4", play.getStringExtra("title"));

        // Built from the captured intent, so the player gets the same path and title extras.
        MediaMainActivity player = Robolectric.buildActivity(MediaMainActivity.class, play).setup().get();
        assertEquals("older.mp4", player.getTitle().toString());
        VideoView videoView = player.findViewById(R.id.videoview);
        assertEquals(older.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void imagesRowOpensTheFolderGridAndATapViewsThePicture() {
        HomeActivity home = openFiles();
        home.findViewById(R.id.llimages).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());

        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        RecyclerView grid = media.findViewById(R.id.rcvmedia);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // listFiles gives no fixed order, so the test works from the same listing the grid is
        // compared with: two pictures and two bucket folders.
        File[] entries = appFolder.listFiles();
        assertEquals(entries.length, grid.getAdapter().getItemCount());
        // Takes row 0 when the first entry is a picture, otherwise row 1; the expected data is
        // read from that same entry.
        int picture = entries[0].isFile() ? 0 : 1;
        grid.getChildAt(picture).performClick();
        Intent view = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("file://" + entries[picture].getPath(), view.getDataString());
    }

    @Test
    public void selectedFilesAreDeletedThroughTheMediaStoreAndLeaveTheList() {
        RecyclerView list = openFiles().findViewById(R.id.rcvmedia);
        MediaContentAdapter adapter = (MediaContentAdapter) list.getAdapter();
        // Selection is keyed by absolute path. The updateadapter call is what deletes the selected
        // file and reloads the rows.
        adapter.setSelectedIds(Collections.singletonList(newer.getAbsolutePath()));
        adapter.updateadapter();
        assertEquals(1, adapter.getItemCount());
        assertFalse(newer.exists());
        assertTrue(older.exists());
        try (Cursor rows = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            // setUp inserted three rows, so two left means a row went through the provider, not
            // only the file on disk.
            assertEquals(2, rows.getCount());
        }
    }

    @Test
    public void durationMarkFormatsTheFileLengthOrTellsItCannotBeRead() {
        // The shadow retriever answers by data source, so a fresh retriever set to this path reads
        // 65000.
        ShadowMediaMetadataRetriever.addMetadata(older.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(newer.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        // Makes setting this path as the source throw. The expected ?:?? shows that
        // getDurationMark turns that failure into a mark instead of throwing.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/missing.mp4"), new IllegalArgumentException("no file"));
        assertEquals("01:05", MediaActivity.getDurationMark(older.getAbsolutePath(), new MediaMetadataRetriever()));
        assertEquals("1:02:05", MediaActivity.getDurationMark(newer.getAbsolutePath(), new MediaMetadataRetriever()));
        assertEquals("?:??", MediaActivity.getDurationMark("/missing.mp4", new MediaMetadataRetriever()));
    }
}
