/*
 * Lists the download links extracted for one item, one row per quality, and queues the tapped link
 * with the system DownloadManager. A tap first checks write-storage permission. If permission is
 * missing it requests it; if granted it builds a request whose folder and extension come from
 * foldername, queues it and closes the dialog. It then appends the returned id to a JSON list in
 * the default shared preferences, which getArrayList reads back. startDownload returns -1 when
 * queuing fails, and the click handler stores nothing in that case.
 */
package obvivio.savefrom.savemp4music.Linkers;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import obvivio.savefrom.savemp4music.PojoModels.ExtractLinksRes;
import obvivio.savefrom.savemp4music.R;
import obvivio.savefrom.savemp4music.Utils.Constants;
import obvivio.savefrom.savemp4music.Utils.Functions;

public class LinksAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList<ExtractLinksRes> linksArrayList;
    private int resource;
    private DownloadManager downloadManager;
    private Dialog dialog;
    /**
     * Preference key under which every queued download id is kept as a JSON array of numbers;
     * savedownloadId writes it and getArrayList reads it.
     */
    private final String PREFERENCE_KEY="downloadlist";
    /**
     * Chooses both the target folder in getDirPath and the file extension in startDownload; it
     * must not be null, since both switch on it or call equals on it.
     */
    private String foldername;
    private static final int REQUEST_WRITE_STORAGE = 321;

    public LinksAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<ExtractLinksRes> linksArrayList, Dialog dialog,
                        String foldername) {
        // The base adapter is given no items, so getCount is overridden below to report the size
        // of linksArrayList instead.
        super(context, resource);
        this.context=context;
        this.linksArrayList=linksArrayList;
        this.resource=resource;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.dialog=dialog;
        this.foldername=foldername;
    }

    /**
     * Appends one id to the stored list. It reads the current JSON array, or starts a new list
     * when none is stored or the stored one is empty, adds the id and writes the whole list back
     * with apply, which saves asynchronously. For example a stored [5,9] and id 12 become
     * [5,9,12]. A malformed stored string makes Gson throw out of here to the caller.
     */
    private void savedownloadId(long downloadId) throws Exception {
        ArrayList<Long> ids = new ArrayList<>();
        if(getArrayList(PREFERENCE_KEY)!=null && getArrayList(PREFERENCE_KEY).size()>0)
        {
            ids=getArrayList(PREFERENCE_KEY);
        }
        else
        {
            ids=new ArrayList<>();
        }
        ids.add(downloadId);
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
        String json = new Gson().toJson(ids);
        editor.putString(PREFERENCE_KEY,json);
        editor.apply();
    }

    /**
     * Enqueues one DownloadManager request and returns its id. If any step throws, it returns -1,
     * shows the message in a toast and leaves the dialog open.
     */
    private long startDownload(String title, String url) {
        long id=-1;
        String dirpath=getDirPath();
        String ext;
        if(foldername.equals("images"))
            ext=".jpg";
        else
            ext=".mp4";
        try{
            url=url.replace("\\/","/");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title+ext);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            request.setDescription("Downloading "+title);
            // Title plus extension is both the name shown in the download list and the file name
            // inside dirpath.
            request.setDestinationUri(Functions.getDownloadDestination(dirpath, title+ext));
            request.setVisibleInDownloadsUi(true);
            if(Functions.getNotificationSetting(context)) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // This inner catch only prints, so a failure to post the extra notification still
                // lets the request be queued below.
                try {
                    // On Lollipop and older a separate notification is also posted; its fixed id
                    // 700 makes each new one replace the previous one.
                    if (Build.VERSION.SDK_INT <=  Build.VERSION_CODES.LOLLIPOP) {
                        Intent notificationIntent = new Intent();
                        notificationIntent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);

                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                        Notification notification = new NotificationCompat.Builder(context)
                                .setCategory(NotificationCompat.CATEGORY_PROMO)
                                .setContentTitle("1 Task Downloading")
                                .setContentText(title)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setAutoCancel(false)
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .addAction(android.R.drawable.ic_menu_view, "View details", contentIntent)
                                .setContentIntent(contentIntent)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .build();

                        NotificationManager notificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(700, notification);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else
            {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
            }
            // The returned id is what savedownloadId stores; the dialog closes only once queuing
            // has succeeded.
            id=downloadManager.enqueue(request);
            dialog.dismiss();
        }catch (Exception e){
            Toast.makeText(context,""+e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return id;
    }

    /**
     * Returns null when nothing is stored under key, because Gson maps a null string to null. The
     * anonymous TypeToken keeps the element type, so the numbers come back as Long rather than
     * Double.
     */
    public ArrayList<Long> getArrayList(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key,null);
        Type type = new TypeToken<ArrayList<Long>>() {}.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public int getCount() {
        return linksArrayList.size();
    }

    /**
     * Unknown folder names fall back to the root directory, the same as images. For example video
     * gives "/" + ROOT_DIRECTORY + "/" + SUB_DIR_VIDEO with the values from Constants.
     */
    public String getDirPath(){
        String dirPath="/"+Constants.ROOT_DIRECTORY;
        switch (foldername)
        {
            case "facebook":
                dirPath="/"+Constants.ROOT_DIRECTORY+"/Facebook";
                break;
            case "images":
                dirPath="/"+Constants.ROOT_DIRECTORY;
                break;
            case "giphy":
                dirPath="/"+Constants.ROOT_DIRECTORY+"/Giphy";
                break;
            case "video":
                dirPath="/"+ Constants.ROOT_DIRECTORY+"/"+Constants.SUB_DIR_VIDEO;
                break;
        }
        return dirPath;
    }
    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final View view= View.inflate(context,R.layout.videodetailitem,null);
        final ExtractLinksRes link=linksArrayList.get(position);
        TextView tvquality=view.findViewById(R.id.tvquality);
        tvquality.setText(link.getQuality());
        tvquality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {


                    // The context must be an Activity, or this cast throws. This tap queues
                    // nothing; a download starts only from a tap made after the permission is
                    // granted.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);

                } else {
                    try {
                        long id = startDownload(link.getTitle(), link.getUrl());
                        // -1: nothing was queued, and startDownload has told why.
                        if (id != -1) {
                            Toast.makeText(context, "Download Started", Toast.LENGTH_LONG).show();
                            // If saving the id throws, the download is already queued and the
                            // toast already shown; only its id goes unrecorded.
                            savedownloadId(id);
                        }
                    }catch (Exception e){
                        Toast.makeText(context,""+e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return view;
    }
}
