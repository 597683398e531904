/*
 * Drives the home screen: site tiles, a popup menu and a typed-link dialog route the user to
 * in-app browser activities. A link containing "instagram" travels through checkUrlType, extractId
 * and fetchPostbyId to a preview dialog, whose button calls startDownload and then savedownloadId.
 * savedownloadId appends each returned download id to a Gson-encoded list kept in default
 * SharedPreferences. onCreateView must run before any download or history action, because it looks
 * up the downloadManager and the history drawer views that those paths use. Most entry points
 * first check storage write permission; when it is missing they only request it and stop.
 */
package obvivio.savefrom.savemp4music.Fragments;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import obvivio.savefrom.savemp4music.FragListners.IFragListner;
import obvivio.savefrom.savemp4music.FrontViewActivities.WebActivity;
import obvivio.savefrom.savemp4music.FrontViewActivities.WebviewFb;
import obvivio.savefrom.savemp4music.FrontViewActivities.WpActivity;
import obvivio.savefrom.savemp4music.Linkers.HistoryAdapter;
import obvivio.savefrom.savemp4music.PojoModels.InstagramRes;
import obvivio.savefrom.savemp4music.PojoModels.ShortcodeMedia;
import obvivio.savefrom.savemp4music.R;
import obvivio.savefrom.savemp4music.Utils.ApiManager;
import obvivio.savefrom.savemp4music.Utils.Constants;
import obvivio.savefrom.savemp4music.Utils.Functions;
import obvivio.savefrom.savemp4music.Utils.VideoDownloader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the host implements IFragListner, and cleared in onDetach; the
     * About menu item checks it for null before use.
     */
    private IFragListner iFragListner;

    /**
     * Fetched from the system in onCreateView; startDownload enqueues every request through it.
     */
    DownloadManager downloadManager;
    /**
     * Request code sent with each storage permission request made in this class.
     */
    private final int REQUEST_WRITE_STORAGE = 123;
    /**
     * SharedPreferences key for the JSON array of queued download ids, written by savedownloadId
     * and read by getArrayList.
     */
    private final String PREFERENCE_KEY = "downloadlist";

    /**
     * These three views belong to the host activity's layout, not this fragment's, so onCreateView
     * finds them through getActivity().
     */
    private NavigationView navViewHistory;
    private ListView lvHistory;
    private DrawerLayout drawer;

    public HomeFragment() {
    }

    private void checkUrlType(String url) {
        if (url.contains("facebook")) {
            Intent intent = new Intent(getActivity(), WebviewFb.class);
            intent.putExtra("url", url);
            intent.putExtra("dirfolder", "facebook");
            startActivity(intent);
        } else if (url.contains("instagram")) {
            String key = extractId(url);
            // An empty key means extraction failed, and nothing is fetched or shown.
            if (!key.equals("")) {
                fetchPostbyId(key);
            }
        } else if (url.contains("dailymotion")) {
            // This is the three-argument startActivity overload below, so the permission check
            // happens there.
            startActivity(url, "video", getResources().getString(R.string.dm));
        } else if (url.contains("vimeo")) {
            startActivity(url, "video", getResources().getString(R.string.vimeo));
        } else if (url.contains("https://youtu.be") || url.contains("youtube.com") || url.contains("http://youtu.be")) {
            Toast.makeText(getActivity(), "Sorry Cannot Download from this site Due to Privacy Policy.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the text from the first "p/" up to, but not including, the first "/?". For
     * .../p/ABC/?x=1 the result is "p/ABC". If either marker is missing, indexOf gives -1 and
     * substring throws, so "" is returned. The same happens when "/?" comes before "p/".
     */
    private String extractId(String url) {
        try {
            return url.substring(url.indexOf("p/"), url.indexOf("/?"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Shows a cancellable spinner, then requests the post asynchronously, with
     * VideoDownloader.ENDPOINT appended to the id. Both callbacks dismiss the spinner first. An
     * empty result, or an exception while building the dialog, ends without any message to the
     * user.
     */
    private void fetchPostbyId( String postid) {
        final KProgressHUD progressHud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        ApiManager.getInstance().restClient.getVideoDownloader().getInstaPostfeed(postid.concat(VideoDownloader.ENDPOINT)).enqueue(new Callback<InstagramRes>() {
            @Override
            public void onResponse(Call<InstagramRes> call, Response<InstagramRes> response) {
                progressHud.dismiss();
                try {
                    // Retrofit also delivers non-2xx replies to onResponse; their body() is null,
                    // so they fall through like an empty result.
                    if(response != null)
                        if(response.body() != null && response.body().getGraphql() != null){
                            showPostDownloadDialog(response.body().getGraphql().getShortcodeMedia());
                        }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<InstagramRes> call, Throwable t) {
                // Network or parsing failures only dismiss the spinner.
                progressHud.dismiss();
            }
        });
    }

    /**
     * Opens this package's store page through a market: URI. If no activity can handle it, the
     * thrown exception is only logged.
     */
    private void launchMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both arguments are ignored; a plain new instance is returned.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        return new HomeFragment();
    }

    /**
     * Reads the stored list, appends the id, and writes the whole list back as JSON through
     * apply(), which saves asynchronously. A missing key or an empty list starts a new list.
     * Example: stored [5,9] plus id 12 is written as [5,9,12]. Duplicates are not checked.
     */
    private void savedownloadId(long id) throws Exception{
        ArrayList<Long> temp;
        if(getArrayList(PREFERENCE_KEY) != null && getArrayList(PREFERENCE_KEY).size() >0)
            temp = getArrayList(PREFERENCE_KEY);
        else
            temp = new ArrayList<>();
        temp.add(id);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putString(PREFERENCE_KEY, new Gson().toJson(temp));
        editor.apply();
    }


    /**
     * Builds the link-entry dialog. setCancelable(false) blocks back and outside touches, so the
     * close icon and the download button are the only ways out.
     */
    private void showAddUrlDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.customdialog);
            Button btn = dialog.findViewById(R.id.btndownload);
            ImageView close = dialog.findViewById(R.id.ivclose);
            final EditText et = dialog.findViewById(R.id.eturl);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the raw text on, then dismisses the dialog whether or not the link
                    // was recognized.
                    checkUrlType(et.getText().toString());
                    dialog.dismiss();
                }
            });
            // A transparent window background leaves only the layout's own drawn background
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shown on the first tap of the Instagram tile. Both the button and a cancel (back or outside
     * touch) go on to the Instagram page, so the help never blocks that path.
     */
    private void showHelpDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.instahelp_layout);
            Button btn = dialog.findViewById(R.id.btncancel);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(getResources().getString(R.string.url_insta), "video", getResources().getString(R.string.insta));
                    dialog.dismiss();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    startActivity(getResources().getString(R.string.url_insta), "video", getResources().getString(R.string.insta));
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates menu_main into a popup anchored to the tapped view. The handler returns false for
     * every item, after the item's action has run.
     */
    private void showMoreOptions(View v) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.add_url:
                        // When permission is missing, the dialog is not shown; the user must pick
                        // Add URL again after granting it.
                        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                        } else {
                            showAddUrlDialog();
                        }
                        break;
                    case R.id.history:
                        drawer.openDrawer(navViewHistory);
                        break;
                    case R.id.share_app:
                        shareAppLink();
                        break;
                    case R.id.about_app:
                        if (iFragListner != null) {
                            iFragListner.onFragmentChangeListner(Constants.ABOUTFRAGTAG);
                        }
                        break;
                    case R.id.quit:
                        showQuitDialog();
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Fills the preview from the fetched media. The type label is set only for the two known type
     * names. The thumbnail loads through Glide. The owner's full name is shown, and the dimensions
     * are written height first, then width. If any of these steps throws, the remaining setup,
     * including the button listener, is skipped, but the dialog is still shown.
     */
    private void showPostDownloadDialog(final ShortcodeMedia media) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.instadownload_dialog);
        ImageView ivPost = dialog.findViewById(R.id.ivpost);
        TextView tvtype = dialog.findViewById(R.id.tvType);
        TextView tvres = dialog.findViewById(R.id.tvresolution);
        TextView tvpost = dialog.findViewById(R.id.tvpost);
        Button btnDowload = dialog.findViewById(R.id.btnpostdownload);
        try {
            if(media.getTypename().equalsIgnoreCase("GraphVideo")){
                tvtype.setText("Type : Video");
            } else if(media.getTypename().equalsIgnoreCase("GraphImage")){
                tvtype.setText("Type : Image");
            }
            Glide.with(getActivity()).load(media.getDisplayUrl()).into(ivPost);
            tvpost.setText("Title :"+media.getOwner().getFullName());
            tvres.setText("Resolution :"+media.getDimensions().getHeight()+"x"+media.getDimensions().getWidth());

            btnDowload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        long downloadID = 0;
                        Date date = new Date();
                        String strDateFormat = "yyyy-MM-dd hh:mm:ss a";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat,  Locale.ENGLISH);
                        // With Locale.ENGLISH, hh is the 12-hour clock and a gives AM or PM.
                        // Removing spaces, dashes and colons leaves fourteen digits
                        // (yyyyMMddhhmmss) followed by AM or PM. That stamp is appended to the
                        // owner's name with its spaces removed.
                        String formattedDate= dateFormat.format(date);
                        // A video downloads from its video URL. Any other type takes the src of
                        // the last display resource. An empty resource list makes get(-1) throw;
                        // the exception is caught below, so nothing is queued.
                        if(media.getTypename().equalsIgnoreCase("GraphVideo")) {
                            downloadID = startDownload(media.getOwner().getFullName().replace(" " , "")+ formattedDate.replace(" " , "").replace("-" , "").replace(":" , "") , media.getVideoUrl(), media.getTypename());
                        } else {
                            downloadID = startDownload(media.getOwner().getFullName().replace(" " , "")+ formattedDate.replace(" " , "").replace("-" , "").replace(":" , "") , media.getDisplayResourses().get(media.getDisplayResourses().size() -1).getSrc(), media.getTypename());

                        }
                        // -1: nothing was queued, and startDownload has told why.
                        if (downloadID == -1)
                            return;
                        // Only an id that was actually queued reaches the stored history list.
                        savedownloadId(downloadID);
                        Toast.makeText(getActivity(), "Download Started..", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Only "GraphVideo" is saved as .mp4. Every other type, such as a carousel's picture, gets .jpg.
     * Returns -1, and shows why, if building or enqueueing the request throws.
     */
    private long startDownload(String fname ,String video_url , String type) {
        // getDirPath sends "GraphVideo" to the video subfolder and every other type to the root
        // folder, which matches the extension chosen below.
        String outputPath = getDirPath(type);
        boolean isImage = !type.equals("GraphVideo");
        String filetype = isImage ? ".jpg" : ".mp4";
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(video_url.replace("\\/", "/")));
            request.setTitle(fname+filetype);
            // Allows the download over both mobile data and Wi-Fi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setDescription("Downloading "+fname);
            request.setDestinationUri(Functions.getDownloadDestination(outputPath, fname + filetype));
            request.setVisibleInDownloadsUi(true);
            // With the app's notification setting on, the system shows a notification while the
            // download runs and after it completes. With the setting off, the else branch shows
            // one only on completion. On API 21 and lower, an extra notification with id 700 is
            // also posted; tapping it or its action opens the system downloads list. A failure in
            // that extra step is only logged, and the download is still enqueued.
            if(Functions.getNotificationSetting(getActivity())) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                try {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        Intent myIntent = new Intent();
                        myIntent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        PendingIntent pi = PendingIntent.getActivity(getActivity(), 0,myIntent, 0);
                        Notification notification = new NotificationCompat.Builder(getActivity()).setCategory(Notification.CATEGORY_PROMO )
                                .setContentTitle("1 Task Downloading").setContentText(fname)
                                .setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(false)
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).addAction(android.R.drawable.ic_menu_view, "View details", pi)
                                .setContentIntent(pi).setPriority(Notification.PRIORITY_HIGH).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).build();
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(700, notification);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else{
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
            }
            // enqueue returns the system's id for the download, which the caller stores in
            // history.
            return downloadManager.enqueue(request);
        } catch (Exception ex) {
            // The "" prefix turns a null message into the text "null" rather than failing.
            Toast.makeText(getActivity(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
            return -1L;
        }
    }

    /**
     * Returns null when the key was never written, because Gson parses a null string to null, so
     * callers must check. The TypeToken keeps the element type, so entries come back as Long.
     */
    public ArrayList<Long> getArrayList(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<Long>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * "GraphImage" and any unknown type keep the default root path; only "GraphVideo" adds the
     * video subfolder. The result always starts with "/" and is passed to
     * Functions.getDownloadDestination along with the file name.
     */
    public String getDirPath(String type) {
        String outputPath = "/" + Constants.ROOT_DIRECTORY;
        switch (type) {
            case "GraphImage": {
                outputPath = "/" + Constants.ROOT_DIRECTORY;
                break;
            } case "GraphVideo": {
                outputPath = "/" + Constants.ROOT_DIRECTORY + "/" + Constants.SUB_DIR_VIDEO;
                break;
            }
        }
        return outputPath;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement IFragListner leaves the listener null, which only
        // disables the About item.
        if (context instanceof IFragListner) {
            iFragListner = (IFragListner) context;
        }
    }

    /**
     * Handles the option icon and the three site tiles, all registered in onCreateView. The rlfb
     * and rlwp tiles check storage permission here. The rlinsta tile leaves that check to
     * startActivity(String, String, String).
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivoption: {
                showMoreOptions(view);
                break;
            }
            case R.id.rlfb: {
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                } else {
                    Intent intent = new Intent(getActivity(), WebviewFb.class);
                    intent.putExtra("url", getResources().getString(R.string.url_fb));
                    intent.putExtra("dirfolder", "facebook");
                    startActivity(intent);
                }
                break;
            }
            case R.id.rlinsta: {
                // The first-attempt flag is cleared as soon as the help is shown, so the help
                // appears once.
                if (Functions.isFirstAttempt(getActivity())) {
                    showHelpDialog();
                    Functions.setFirstAttempt(getActivity(), false);
                } else {
                    startActivity(getResources().getString(R.string.url_insta), "video", getResources().getString(R.string.insta));
                }
                break;
            }
            case R.id.rlwp: {
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                } else {
                    startActivity(new Intent(getActivity(), WpActivity.class));
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_hom, container, false);

        // The host activity must already have set a content view containing nav2_view; otherwise
        // the next line throws.
        navViewHistory = getActivity().findViewById(R.id.nav2_view);
        lvHistory = navViewHistory.findViewById(R.id.listviewhistory);
        drawer = getActivity().findViewById(R.id.drawerstart);

        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        TextView tv = view.findViewById(R.id.tvaddurl);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without permission this only requests it; the user must tap again after
                // granting.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                } else {
                    showAddUrlDialog();
                }
            }
        });

        ImageView ivOption = view.findViewById(R.id.ivoption);
        ivOption.setOnClickListener(this);

        RelativeLayout rlfb = view.findViewById(R.id.rlfb);
        rlfb.setOnClickListener(this);

        RelativeLayout rlinsta = view.findViewById(R.id.rlinsta);
        rlinsta.setOnClickListener(this);

        RelativeLayout rlwp = view.findViewById(R.id.rlwp);
        rlwp.setOnClickListener(this);

        ImageView ivhistory = view.findViewById(R.id.ivhistory);
        ivhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(navViewHistory);
            }
        });

        // Loads a banner ad. The listener's overrides only call through to the superclass and add
        // no behaviour.
        AdRequest adRequest = new AdRequest.Builder().build();
        final AdView adView = view.findViewById(R.id.adView);
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that a detached fragment keeps no reference to its former host.
        iFragListner = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on each resume, so the history drawer is recreated from whatever
        // HistoryAdapter loads at that moment.
        HistoryAdapter adapter = new HistoryAdapter(getActivity(), R.layout.historyitem_layout);
        lvHistory.setAdapter(adapter);
    }

    /**
     * Sends the store link for this package as plain text straight to an ACTION_SEND handler,
     * without a chooser. If no app can handle it, the exception is only logged.
     */
    public void shareAppLink() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shown from the Quit menu item. RATE opens the store page and leaves the app running; EXIT
     * finishes the host activity.
     */
    public void showQuitDialog() {
        new AlertDialog.Builder(getActivity()).setTitle("Ratings").setMessage("Please Rate My Downloader").setPositiveButton("RATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                launchMarket();
            }
        }).setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().finish();
            }
        }).show();
    }

    /**
     * Overload of Fragment.startActivity that opens WebActivity with the page URL, the "dirfolder"
     * name and the "webtag" label as extras. Without storage permission it only requests the
     * permission and returns, so the caller's tap does nothing until the user taps again.
     */
    public void startActivity(String url, String str, String webtag) {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            return;
        }
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("dirfolder", str);
        intent.putExtra("webtag", webtag);
        startActivity(intent);
    }
}
