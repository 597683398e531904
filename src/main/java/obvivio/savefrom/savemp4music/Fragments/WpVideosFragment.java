/*
 * Lists the video-type files in a fixed hidden statuses folder on external storage and shows them
 * in a list, or shows a help message when there are none. onCreateView must set hiddenpath before
 * it calls getStatusVideo, because getStatusVideo reads that field to list the folder.
 */
package obvivio.savefrom.savemp4music.Fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import obvivio.savefrom.savemp4music.Linkers.StatusImageAdpater;
import obvivio.savefrom.savemp4music.R;

public class WpVideosFragment extends Fragment   {

    private File hiddenpath;
    private RecyclerView rcvVideos;
    private TextView tvError;

    public ArrayList<String> getStatusVideo() {

        ArrayList<String> fileslist = new ArrayList<>();
         // list() returns null when the path is not a readable directory, so a missing folder
         // gives an empty result rather than an error.
         String[] files = hiddenpath.list();

        try {
            if (files != null) {
                for (String file : files) {
                    if (isVideo(file)) {
                        fileslist.add(file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileslist;
    }

    public boolean isVideo(String filename) {
        // The match is case-sensitive, so "clip.MP4" is skipped; ".gif" files are counted as
        // videos here.
        return (filename.endsWith(".mp4")|| filename.endsWith(".avi") || filename.endsWith(".mkv") || filename.endsWith(".gif"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_wp_videos, container, false);

        hiddenpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/" + "WhatsApp/Media/.Statuses/");
        // This stays null when no videos are found, so setAdapter below leaves the list empty and
        // only the message shows.
        StatusImageAdpater mAdapter = null;
        tvError = view.findViewById(R.id.tverror);
        ArrayList<String> videos=getStatusVideo();

        rcvVideos = view.findViewById(R.id.rcvVideos);

        if(!videos.isEmpty())
        {
            mAdapter= new StatusImageAdpater(getActivity(),videos,hiddenpath.getAbsolutePath(),false);
            // The layout manager is only set when there is something to show.
            rcvVideos.setLayoutManager(new LinearLayoutManager(getActivity()));
            tvError.setVisibility(View.GONE);
        }
        else
        {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText("No Status Found\n Please Goto whatsapp and watch some status first \n Then you'll be able to download from here");
        }
        rcvVideos.setAdapter(mAdapter);

        return view;
    }

}
