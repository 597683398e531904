/*
 * Shows the files named in statusPaths, all inside the directory path, as a grid of thumbnails.
 * isImage decides how each file is drawn, whether the play button shows and which folder a copy
 * goes to. The download button runs a CopyFileTask that copies the file under the external storage
 * root behind a spinner, asks the media scanner to index it and toasts the outcome. For videos,
 * tapping the thumbnail opens MediaMainActivity with the file's path and the list of names.
 */
package obvivio.savefrom.savemp4music.Linkers;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import obvivio.savefrom.savemp4music.R;
import obvivio.savefrom.savemp4music.Utils.Constants;
import obvivio.savefrom.savemp4music.VideoPlayer.MediaMainActivity;

public class StatusImageAdpater extends RecyclerView.Adapter<StatusImageAdpater.MyViewHolder> {

    /**
     * File names only; each is joined to path with a slash to form the full path.
     */
    private ArrayList<String> statusPaths;
    private String path;
    private boolean isImage;
    private Context context;
    public StatusImageAdpater(Context context,ArrayList<String> arrayList,String path,boolean isImage){
        this.statusPaths = arrayList;
        this.path = path;
        this.isImage = isImage;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return statusPaths.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Images are decoded by BitmapFactory on the calling thread; videos go through Glide,
        // which loads a frame as a bitmap.
        if(isImage) {
            holder.statusImage.setImageBitmap(BitmapFactory.decodeFile(path + "/" + statusPaths.get(position)));
        }
        else{
            Glide.with(context).asBitmap().load(path+ "/" + statusPaths.get(position)).into(holder.statusImage);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.statusimages_item, null);
        return new MyViewHolder(itemView);
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView statusImage,downloadButton,playButton;
        private DownloadManager downloadManager;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            statusImage = itemView.findViewById(R.id.ivstatus);
            downloadButton = itemView.findViewById(R.id.ivdownload);
            playButton = itemView.findViewById(R.id.ivplay);
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // isImage is fixed for the whole adapter, so setting the play button's visibility once
            // per holder is enough.
            if(isImage){
                playButton.setVisibility(View.INVISIBLE);
            }
            else{
                playButton.setVisibility(View.VISIBLE);
            }


            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isImage){
                        CopyFileTask task = new CopyFileTask();
                        String src = path+ "/" + statusPaths.get(getAdapterPosition());
                        // The copy keeps the file name and goes to the root directory for images,
                        // or to its video subfolder, under external storage. That folder must
                        // already exist, or FileOutputStream throws and the message is toasted.
                        String dest = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ Constants.ROOT_DIRECTORY+"/"+statusPaths.get(getAdapterPosition());
                        task.execute(src,dest);
                    }
                    else{
                        CopyFileTask task = new CopyFileTask();
                        String src = path+ "/" + statusPaths.get(getAdapterPosition());
                        String dest = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+  Constants.ROOT_DIRECTORY+"/"+Constants.SUB_DIR_VIDEO+"/"+statusPaths.get(getAdapterPosition());
                        task.execute(src,dest);
                    }

                }
            });
            statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only videos react to thumbnail taps; the list passed along holds bare names,
                    // without the directory.
                    if(!isImage){
                        Intent intent = new Intent(context, MediaMainActivity.class);
                        intent.putExtra("path", path+ "/" + statusPaths.get(getAdapterPosition()));
                        intent.putExtra("title", "WhatsApp Status Videos");
                        intent.putExtra("list", statusPaths);
                        context.startActivity(intent);
                    }
                }
            });

        }
    }
    /**
     * Copies one file in the background, showing a spinner from onPreExecute until onPostExecute.
     * Arguments are source path, then destination path.
     */
    public class CopyFileTask extends android.os.AsyncTask<String,Integer,String>{

        /**
         * Built when the task is constructed, which happens in the click handler, so it is ready
         * for onPreExecute on the main thread.
         */
        final KProgressHUD progressHud =
                KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Downloading...")
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f);


        /** Returns null once the copy is made, else what went wrong, for onPostExecute to show. */
        private String copyFile(File source, File target){
            try {

                // A missing source creates no target file.
                if(!source.exists())
                    return source.getName() + " not found";

                // Try-with-resources closes both channels even if the transfer throws. An existing
                // target file is truncated and overwritten.
                try (FileChannel src = new FileInputStream(source).getChannel();
                     FileChannel dst = new FileOutputStream(target).getChannel()) {
                    if(dst!=null && src!=null){
                        dst.transferFrom(src, 0, src.size());
                    }
                }
                // Runs only after both channels have closed; the broadcast asks the media scanner
                // to index the new file so that galleries can list it.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
                return null;
            }catch (Exception e){
                e.printStackTrace();
                return ""+e.getMessage();
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            File src,dest;
            src=new File(strings[0]);
            dest=new File(strings[1]);
            return copyFile(src,dest);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the spinner is
            // showing before the copy starts.
            progressHud.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressHud.dismiss();
            // s is null when the copy was made, else what went wrong.
            Toast.makeText(context, s == null ? "Status Saved" : s, Toast.LENGTH_SHORT).show();
        }
    }

}
