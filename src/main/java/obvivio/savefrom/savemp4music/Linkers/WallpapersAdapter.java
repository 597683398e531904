package obvivio.savefrom.savemp4music.Linkers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import obvivio.savefrom.savemp4music.FrontViewActivities.MediaActivity;
import obvivio.savefrom.savemp4music.R;
import obvivio.savefrom.savemp4music.VideoPlayer.MediaMainActivity;

public class WallpapersAdapter extends RecyclerView.Adapter<WallpapersAdapter.Viewholder> {


    ArrayList<MediaActivity.Wallpapers> wallpapers;
    Context context;

    /**
     * The raw list is stored unchecked; its elements must be MediaActivity.Wallpapers, or a
     * ClassCastException comes when one is read.
     */
    public WallpapersAdapter(Context context,ArrayList wallpapers){
        this.context=context;
        this.wallpapers=wallpapers;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public void onBindViewHolder(WallpapersAdapter.Viewholder holder, final int position){
        // These items have no duration, so the field is cleared, which also removes text left over
        // from a recycled row.
        holder.durationText.setText("");
        // thumbnail(0.8f) makes Glide show a copy at 0.8 of the size first, then the full image.
        Glide.with(context).load(wallpapers.get(position).getPath()).thumbnail(0.8f).into(holder.thumbnail);
    }
    @Override
    public WallpapersAdapter.Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items, parent, false);
        return new Viewholder(view);
    }



    public class Viewholder extends RecyclerView.ViewHolder {
        public Viewholder(View itemView) {
            super(itemView);
            isMultiSelect = false;
            thumbnail = itemView.findViewById(R.id.img);
            durationText=itemView.findViewById(R.id.txtDuration);
            titleText = itemView.findViewById(R.id.title);
            titleText.setVisibility(View.VISIBLE);
            rootLayout = itemView.findViewById(R.id.itemrootlayout);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(wallpapers.get(getAdapterPosition()).getFileType().equalsIgnoreCase("giphy")) {
                        String path = wallpapers.get(getAdapterPosition()).getPath();
                        Intent intent = new Intent(context, MediaMainActivity.class);
                        intent.putExtra("path", wallpapers.get(getAdapterPosition()).getPath());
                        intent.putExtra("title", path.substring(path.lastIndexOf("/") + 1));
                        context.startActivity(intent);
                    }
                    else{
                        try{

                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://"+wallpapers.get(getAdapterPosition()).getPath()),"image/*");
                            context.startActivity(intent);

                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                }
            });

        }

        ImageView thumbnail;
        TextView durationText,titleText;
        RelativeLayout rootLayout;
        private boolean isMultiSelect = false;

    }
}
