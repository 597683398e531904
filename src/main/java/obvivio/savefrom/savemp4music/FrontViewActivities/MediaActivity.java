/*
 * Shows the files of one media folder in a three-column grid and provides a helper that formats a
 * media file's duration. onCreate reads the "bucketname" extra from the starting intent. It builds
 * the grid only when that name matches Constants.ROOT_DIRECTORY, ignoring case. getFilesFromDir
 * wraps each directory entry in a Wallpapers holder for the adapter.
 */
package obvivio.savefrom.savemp4music.FrontViewActivities;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import obvivio.savefrom.savemp4music.Linkers.MediaContentAdapter;
import obvivio.savefrom.savemp4music.Linkers.WallpapersAdapter;
import obvivio.savefrom.savemp4music.R;
import obvivio.savefrom.savemp4music.Utils.Constants;
import obvivio.savefrom.savemp4music.VideoPlayer.MediaObject;

public class MediaActivity extends AppCompatActivity{


    private Cursor mVideoCursor     = null;
    private ArrayList<MediaObject> cursorData;
    private MediaContentAdapter mediaAdapter;
    RecyclerView rcvMedia;
    String bucketName;
    private WallpapersAdapter wallpapersAdapter;

    /**
     * Turns a file's duration metadata into "m:ss"-style text. For example, 3725000 ms becomes
     * 3725 s, then h=1, m=2, s=5, giving "1:02:05", while 65000 ms gives "01:05" with no hour
     * part.
     */
    public static String getDurationMark(String file, MediaMetadataRetriever retriever) {
        String durationStr = null;
        try {
            retriever.setDataSource(file);
        } catch (Exception e) {
            Log.e("getDurationMark", e.toString());
            // A file the retriever cannot open gets this placeholder instead of a time.
            return "?:??";
        }
        try {
            Log.e("file", file);
            durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            Log.e("getDurationMark", e.toString());
        }

        if (durationStr == null || durationStr.isEmpty()) {
            // Missing duration metadata is treated as zero, so the result is "00:00".
            durationStr = "0";
        }

        // The metadata value is expected to be whole milliseconds as digits.
        int duration = Integer.parseInt(durationStr);

        duration /= 1000; //ms --> sec
        int h = duration / 3600;
        int m = (duration % 3600) / 60;
        int s = duration % 60;

        StringBuilder builder = new StringBuilder();
        if (h > 0) builder.append(h).append(":");

        if (m < 10) builder.append("0").append(m);
        else builder.append(m);
        builder.append(":");

        if (s < 10) builder.append("0").append(s);
        else builder.append(s);

        return builder.toString();
    }

    /**
     * Inner holder for one listed entry: its name, full path and a type tag. Because it is
     * non-static, instances are made inside the activity, as getFilesFromDir does.
     */
    public class Wallpapers {
        private String fileType;
        private String title;
        private String path;

        public String getFileType() {
            return fileType;
        }

        public String getPath() {
            return path;
        }

        public String getTitle() {
            return title;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * The directory listed always comes from Constants.ROOT_DIRECTORY. The folder argument is only
     * stored as each entry's file type.
     */
    private ArrayList<Wallpapers> getFilesFromDir(String folder) throws Exception{

        ArrayList<Wallpapers> list = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+Constants.ROOT_DIRECTORY;
        File directory = new File(path);
        File[] files = directory.listFiles();
        // listFiles returns null if the path is not a readable directory; an empty list is
        // returned then.
        if (files == null){return list;}

        Wallpapers wallpapers;
        // Every entry is included, subdirectories too, in the order listFiles gives.
        for (int i = 0; i < files.length; i++) {
            wallpapers=new Wallpapers();
            wallpapers.setTitle(files[i].getName());
            wallpapers.setPath(files[i].getPath());
            wallpapers.setFileType(folder);
            list.add(wallpapers);
            Log.d("Files", "FileName:" + files[i].getName());
        }

        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        rcvMedia=findViewById(R.id.rcvmedia);
        bucketName=getIntent().getStringExtra("bucketname");
        rcvMedia.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rcvMedia.setLayoutManager(gridLayoutManager);


        // Any other bucket name leaves the grid without an adapter, so nothing is shown.
        if (bucketName.equalsIgnoreCase(Constants.ROOT_DIRECTORY)) {

            try {
                ArrayList<Wallpapers> filesFromDir = getFilesFromDir(bucketName);
                wallpapersAdapter = new WallpapersAdapter(this, filesFromDir);
                rcvMedia.setAdapter(wallpapersAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
