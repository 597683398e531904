/*
 * Lists the device videos whose MediaStore bucket name equals Constants.SUB_DIR_VIDEO, and opens
 * MediaActivity for Constants.ROOT_DIRECTORY when the images row is tapped. When the view is
 * built, initVideoImages queries the video content provider. extractMediaList turns each cursor
 * row into a MediaObject carrying id, path, file modification time, duration, size and resolution.
 * Those objects and a parallel list of their paths feed a MediaContentAdapter. The cursor and
 * media list live in fields that both the fragment and its inner AsyncTask overwrite, and the host
 * activity must implement IFragListner or attaching fails.
 */
package obvivio.savefrom.savemp4music.Fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obvivio.savefrom.savemp4music.FragListners.IFragListner;
import obvivio.savefrom.savemp4music.FrontViewActivities.MediaActivity;
import obvivio.savefrom.savemp4music.Linkers.MediaContentAdapter;
import obvivio.savefrom.savemp4music.R;
import obvivio.savefrom.savemp4music.Utils.Constants;
import obvivio.savefrom.savemp4music.Utils.MediaType;
import obvivio.savefrom.savemp4music.VideoPlayer.MediaObject;

public class DirectoryFragment extends Fragment implements View.OnClickListener{
    /**
     * Argument keys under which newInstance stores the two strings that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView recyclerView;
    /**
     * Holds the latest video query; closed by initVideoImages when empty, otherwise by
     * extractMediaList after its rows are read.
     */
    private Cursor mVideoCursor=null;
    private MediaContentAdapter mediaAdapter;
    private String mParam1;
    private String mParam2;
    private IFragListner mListener;

    private ArrayList<MediaObject> cursorData;
    LinearLayout imagesLayout;

    /**
     * File.lastModified gives milliseconds since the epoch, or 0 when the path does not exist or
     * cannot be read; this is the date handed to MediaObject.
     */
    private long getCreationDate(String imageLocation) {
          return  new File(imageLocation).lastModified();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View v = inflater.inflate(R.layout.fragment_directory, container, false);
            // The layout manager is set before initVideoImages attaches an adapter, since a
            // RecyclerView without one lays out no rows.
            recyclerView=v.findViewById(R.id.rcvmedia);
            imagesLayout=v.findViewById(R.id.llimages);
            imagesLayout.setOnClickListener(this);
            LinearLayoutManager  linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            // The query runs synchronously on the main thread while the view is being created.
            initVideoImages(Constants.SUB_DIR_VIDEO);
            return v;
        }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the callback.
        if (context instanceof IFragListner) {
            mListener = (IFragListner) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding on to an activity it no
        // longer belongs to.
        mListener = null;
    }

    /**
     * Packs the two strings into the argument bundle so they survive fragment re-creation and are
     * read back in onCreate.
     */
    public static DirectoryFragment newInstance(String param1, String param2) {
        DirectoryFragment fragment = new DirectoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void initVideoImages(String bucketName) {
        try {

            // The bucket name is bound as a selection argument rather than concatenated, so its
            // characters are matched literally.
            String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            // A null projection returns every column; the newest-modified videos come first.
            mVideoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{bucketName}, MediaStore.Video.Media.DATE_MODIFIED + " DESC");

            // An empty result closes the cursor here because extractMediaList, which closes it
            // otherwise, is skipped and no adapter is set.
            if (mVideoCursor.getCount() > 0) {
                cursorData = new ArrayList<>();
                cursorData.addAll(extractMediaList(mVideoCursor, MediaType.VIDEO));
                // Paths are collected in the same order as cursorData, so index i in both lists
                // refers to the same video.
                ArrayList<String> videoPaths = new ArrayList<>();
                for(int i=0;i<cursorData.size();i++){
                    videoPaths.add(cursorData.get(i).getPath());
                }
                mediaAdapter = new MediaContentAdapter(getActivity(), cursorData, videoPaths);
                recyclerView.setAdapter(mediaAdapter);
            } else
                mVideoCursor.close();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Runs the same query off the main thread: onPreExecute shows the progress HUD, doInBackground
     * runs initVideoImages, and onPostExecute dismisses the HUD on the main thread.
     */
    class LoadVideosAsync extends AsyncTask<String, Integer, String> {
        KProgressHUD progressHud;
        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressHud.show();
        }

        private long getCreationDate(String imageLocation) {
            return  new File(imageLocation).lastModified();
        }

        private void initVideoImages(String bucketName) {
            try {

                String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
                // Unlike the outer query, this one orders by DATE_TAKEN.
                mVideoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{bucketName}, MediaStore.Video.Media.DATE_TAKEN + " DESC");

                if (mVideoCursor.getCount() > 0) {
                    cursorData = new ArrayList<>();
                    cursorData.addAll(extractMediaList(mVideoCursor, MediaType.VIDEO));
                    ArrayList<String> videoPaths = new ArrayList<>();
                    for(int i=0;i<cursorData.size();i++){
                        videoPaths.add(cursorData.get(i).getPath());
                    }
                    mediaAdapter = new MediaContentAdapter(getActivity(), cursorData, videoPaths);
                    recyclerView.setAdapter(mediaAdapter);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        @Override
        protected String doInBackground(String... values) {
            initVideoImages(Constants.SUB_DIR_VIDEO);
            return null;
        }
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressHud.dismiss();
        }

        public List<MediaObject> extractMediaList(Cursor cursor, MediaType type) {
            List<MediaObject> mediaList = new ArrayList<>();

            if (cursor == null) {
                return mediaList;
            }
            if (cursor.moveToFirst()) {
                // Loop to get media data
                do {
                    String mediaPath = cursor.getString(1);
                    long dateTaken = getCreationDate(mediaPath);
                    MediaObject media = new MediaObject(cursor.getInt(0),mediaPath, type,dateTaken);
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                    String resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION));
                    media.setDuration(duration);
                    media.setSize(size);
                    media.setResolution(resolution);
                    mediaList.add(media);

                } while (cursor.moveToNext());
                cursor.close();
            }
            return mediaList;
        }
    }


    /**
     * Walks the cursor from the first row, reading column 0 as the id and column 1 as the path,
     * and reading duration, size and resolution by column name; a null cursor gives an empty list.
     * Example: a three-row cursor yields three MediaObjects in cursor order.
     */
    public List<MediaObject> extractMediaList(Cursor cursor, MediaType type) {
        List<MediaObject> mediaList = new ArrayList<>();

        if (cursor == null) {
            return mediaList;
        }
        if (cursor.moveToFirst()) {
            // Loop to get media data
            do {
                String mediaPath = cursor.getString(1);
                long dateTaken = getCreationDate(mediaPath);
                MediaObject media = new MediaObject(cursor.getInt(0),mediaPath, type,dateTaken);
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                String resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION));
                media.setDuration(duration);
                media.setSize(size);
                media.setResolution(resolution);
                mediaList.add(media);

            } while (cursor.moveToNext());
            // The cursor is closed only after rows were read; for an empty cursor moveToFirst
            // fails and closing is left to the caller.
            cursor.close();
        }
        return mediaList;
    }

    /**
     * Hands the bucket name to MediaActivity through the "bucketname" extra.
     */
    public void initMediaList(String bucketName) {
        Intent intent=new Intent(getActivity(),MediaActivity.class);
        intent.putExtra("bucketname",bucketName);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            // Only the images row is handled; clicks from any other view fall through and do
            // nothing.
            case R.id.llimages:
                initMediaList(Constants.ROOT_DIRECTORY);
                break;
        }
    }
}
