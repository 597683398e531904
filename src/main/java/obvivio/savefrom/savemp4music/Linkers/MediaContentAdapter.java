/*
 * Shows local media files in a RecyclerView, each row with a thumbnail, the file name and a
 * formatted duration. Tapping a row opens MediaMainActivity with the file's path, its name and the
 * whole mediaList. A separate list of selected file paths is replaced through setSelectedIds, and
 * updateadapter then deletes those files through MediaStore and drops their entries from the shown
 * list.
 */
package obvivio.savefrom.savemp4music.Linkers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obvivio.savefrom.savemp4music.R;
import obvivio.savefrom.savemp4music.Utils.DefaultAlbumLoader;
import obvivio.savefrom.savemp4music.VideoPlayer.MediaMainActivity;
import obvivio.savefrom.savemp4music.VideoPlayer.MediaObject;

public class MediaContentAdapter extends RecyclerView.Adapter<MediaContentAdapter.Viewholder> {
    List<MediaObject> mediaObjects;
    ArrayList mediaList;
    /**
     * Absolute paths of the chosen files; updateadapter deletes exactly these.
     */
    private List<String> selectedIds = new ArrayList<>();
    private Context mContext;
    public MediaContentAdapter(Context context, ArrayList<? extends MediaObject> items,ArrayList mediaList) {
        mContext = context;
        // The cast does not copy, so removals made in updateadapter also change the list the
        // caller passed in.
        mediaObjects = (List<MediaObject>) items;
        this.mediaList=mediaList;
    }


    @Override
    public int getItemCount() {
        return mediaObjects.size();
    }


    /**
     * Deletes the rows of the external files table whose DATA column equals the file's absolute
     * path, and tries once more if the file is still on disk. It returns true only when the file
     * no longer exists after these calls.
     */
    public static boolean delete(final Context context, final File file) {
        final String where = MediaStore.MediaColumns.DATA + "=?";
        final String[] selectionArgs = new String[]{
                file.getAbsolutePath()
        };
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri filesUri = MediaStore.Files.getContentUri("external");

        contentResolver.delete(filesUri, where, selectionArgs);

        if (file.exists()) {
            contentResolver.delete(filesUri, where, selectionArgs);
        }
        return !file.exists();
    }

    /**
     * Replaces the selected paths and refreshes the item at the given position
     *
     * @param selectedIds selected file paths
     * @param postion item to refresh
     */
    public void setSelectedIds(List<String> selectedIds,int postion) {
        this.selectedIds = selectedIds;
        notifyItemChanged(postion);
    }

    /**
     * For each selected path it calls delete, ignoring the result, and removes the entries of
     * mediaObjects that have the same path. It calls no notify method itself, so the list on
     * screen is not refreshed here.
     */
    public void updateadapter(){
        for(int j=0;j<selectedIds.size();j++){

            Log.e("pass",selectedIds.get(j));
            File file=new File(selectedIds.get(j));
            delete(mContext,file);
            for(int k=0;k<mediaObjects.size();k++){
                if((mediaObjects.get(k).getPath()).equals(selectedIds.get(j))){
                    mediaObjects.remove(k);
                }
            }
        }

    }


    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    /**
     * Binds thumbnail, file name and formatted duration
     */
    @Override
    public void onBindViewHolder(final Viewholder holder, final int position) {
        String path = mediaObjects.get(position).getPath();
        final MediaObject mediaObject = mediaObjects.get(position);
         DefaultAlbumLoader defaultLoader = new DefaultAlbumLoader();
        defaultLoader.loadVideo(holder.thumbnail,
                mediaObjects.get(position).getPath(),
                mediaObjects.get(position).getId(), 120, 80);
        holder.titleText.setText(path.substring(path.lastIndexOf("/") + 1));
        // The duration is divided by 1000, so it is read as milliseconds, and it must fit in an
        // int or parseInt throws. For example 3725000 gives hours 1, mins 2, secs 5 and the text
        // 1:02:05. 65000 gives 01:05, since minutes are padded to two digits even with no hours
        // part.
        int videoDuration = Integer.parseInt(String.valueOf(mediaObject.getDuration())) / 1000;
        int hours = (videoDuration / 3600);
        int mins = (videoDuration / 60) % 60;
        int secs = (videoDuration % 60);
        StringBuilder videoDurationStringBuilder = new StringBuilder();
        if (hours > 0) {
            videoDurationStringBuilder = videoDurationStringBuilder.append(hours).append(":");
        }
        if (mins < 10) {
            videoDurationStringBuilder.append("0").append(mins);
        } else {
            videoDurationStringBuilder.append(mins);
        }
        videoDurationStringBuilder.append(":");
        if (secs < 10) {
            videoDurationStringBuilder.append("0").append(secs);
        } else {
            videoDurationStringBuilder.append(secs);
        }
        holder.durationText.setText(videoDurationStringBuilder.toString());
    }

    public class Viewholder extends RecyclerView.ViewHolder  {
        public Viewholder(View itemView) {
            super(itemView);
            isMultiSelect = false;
            thumbnail = itemView.findViewById(R.id.img);
            durationText=itemView.findViewById(R.id.txtDuration);
            titleText = itemView.findViewById(R.id.title);
            rootLayout = itemView.findViewById(R.id.itemrootlayout);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the entry opened is the one bound to
                    // this row now, even after items have moved.
                    String path = mediaObjects.get(getAdapterPosition()).getPath();

                    Intent intent = new Intent(mContext, MediaMainActivity.class);
                    intent.putExtra("path", mediaObjects.get(getAdapterPosition()).getPath());
                    intent.putExtra("title", path.substring(path.lastIndexOf("/") + 1));
                    intent.putExtra("list",mediaList);
                    mContext.startActivity(intent);
                }
            });

        }

        ImageView thumbnail;
        TextView durationText,titleText;
        RelativeLayout rootLayout;
        private boolean isMultiSelect = false;

    }

    /**
     * Inflate Layout RecyclerView MediaObjects Items to UI
    */
    @Override
    public MediaContentAdapter.Viewholder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items, parent, false);
        return new MediaContentAdapter.Viewholder(view);
    }
}
