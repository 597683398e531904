/*
 * Shows a web page named in the launching Intent inside a WebView and turns what the user views or
 * copies into downloads. For most sites, the floating button sends the current page URL to a
 * link-extraction service. The JSON reply becomes quality options in a dialog, and the dialog's
 * adapter takes over from there. When the web tag matches the insta string, the button is hidden
 * and a clipboard listener takes its place. It pulls a post id from copied text, fetches the post
 * through Retrofit and offers one download dialog. Downloads go through the system
 * DownloadManager, and each queued id is added to a JSON list in default shared preferences.
 */
package obvivio.savefrom.savemp4music.FrontViewActivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import obvivio.savefrom.savemp4music.Linkers.LinksAdapter;
import obvivio.savefrom.savemp4music.PojoModels.ExtractLinksRes;
import obvivio.savefrom.savemp4music.PojoModels.InstagramRes;
import obvivio.savefrom.savemp4music.PojoModels.ShortcodeMedia;
import obvivio.savefrom.savemp4music.R;
import obvivio.savefrom.savemp4music.Utils.ApiManager;
import obvivio.savefrom.savemp4music.Utils.Constants;
import obvivio.savefrom.savemp4music.Utils.Functions;
import obvivio.savefrom.savemp4music.Utils.VideoDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class WebActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Class where multiple website urls can be opened to show it contents and download that data using clipboard features
     */

    WebView webView;
    /**
     * Starts as the Intent's "url" extra and is overwritten with each finished page's URL by the
     * WebViewClient; the download button reads webView.getUrl() instead of this field.
     */
    String url;
    FloatingActionButton fabDownload;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private ProgressBar progressBar;
    private TextView tvUrl;
    DownloadManager downloadManager;
    /**
     * Set once a post fetch starts and cleared in both Retrofit callbacks, so clipboard changes
     * that arrive while a fetch is pending are dropped rather than starting a second fetch.
     */
    private boolean isSingleCall = false;
    /**
     * Kept so onDestroy can unregister the same listener object that startClipBoardService added;
     * it stays null when the clipboard mode was never started.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    /**
     * Shared-preferences key under which the queued download ids are stored as one JSON array.
     */
    private final String PREFERENCE_KEY="downloadlist";

    /**
     * The Intent's "dirfolder" extra, handed only to LinksAdapter for the quality dialog;
     * startDownload picks its folder through getDirPath instead.
     */
    String dirFolder;
    String webTag;


    /**
     * Keeps the text from "p/" up to, but not including, "/?". For example, ".../p/ABC123/?igsh=x"
     * gives "p/ABC123". If either marker is missing, the result is "".
     */
    private String extractId(String url) {
        try {
            // indexOf gives -1 for a missing marker, and substring then throws, as it also does
            // when "/?" comes before "p/"; the catch turns either case into the empty result.
            return url.substring(url.indexOf("p/"), url.indexOf("/?"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Asks the extraction service at Constants.EXTRACT_LINKS_URL for a page's downloadable links
     * and, on a non-empty reply, hands the body to getDataFromJson. A cancellable spinner is shown
     * first and dismissed in both the success and the error listener.
     */
    private void extractlinks(String url) {
        final KProgressHUD progressHud = KProgressHUD.create(WebActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Preparing for Download")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        // Volley delivers both listeners on the main thread, so they can touch views and show
        // toasts directly.
        stringRequest = new StringRequest(Request.Method.GET, Constants.EXTRACT_LINKS_URL + "?url=" + url + "&type=json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                           progressHud.dismiss();
                            if (response != null && !response.equals("")) {
                                getDataFromJson(response);
                            } else Toast.makeText(WebActivity.this, "Empty Response", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            progressHud.dismiss();
                            // No toast is shown once the activity is finishing, so nothing appears
                            // for a screen the user has already left.
                            if (isFinishing() || error == null)
                                return;
                            Toast.makeText(WebActivity.this, "Try Again\n" + error.toString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Nothing is sent until the request joins the queue created in onCreate.
        requestQueue.add(stringRequest);
    }

    @SuppressWarnings("deprecation")
    private void fetchPostbyId(String postId) {
        final KProgressHUD progressHud = KProgressHUD.create(WebActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        ApiManager.getInstance().restClient.getVideoDownloader().
                getInstaPostfeed(postId.concat(VideoDownloader.ENDPOINT)).enqueue(new Callback<InstagramRes>() {
            @Override
            public void onFailure(Call<InstagramRes> call, Throwable t) {
               progressHud.dismiss();
               isSingleCall = false;
            }

            @Override
            public void onResponse(Call<InstagramRes> call, retrofit2.Response<InstagramRes> response) {
                progressHud.dismiss();
                isSingleCall = false;
                try {
                    if (response != null)
                        if (response.body() != null)
                            if (response.body().getGraphql() != null) {
                                showPostDownloadDialog(response.body().getGraphql().getShortcodeMedia());
                            }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects an object with "title", "thumbnail" and a "urls" array whose entries carry "id" as
     * the link and "label" as the quality. Each entry becomes one model that shares the page title
     * and thumbnail, so three entries give three rows. A missing key throws JSONException, which
     * is caught, and no dialog appears; an empty array still opens an empty dialog.
     */
    private void getDataFromJson(String data) {
        ArrayList<ExtractLinksRes> resArrayList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(data);
            String title = json.getString("title");
            String thumbnail = json.getString("thumbnail");

            JSONArray urlarray = json.getJSONArray("urls");
            for (int i = 0; i < urlarray.length(); i++) {

                ExtractLinksRes model = new ExtractLinksRes();
                model.setTitle(title);
                model.setThumbnail(thumbnail);
                model.setUrl(urlarray.getJSONObject(i).getString("id"));
                model.setQuality(urlarray.getJSONObject(i).getString("label"));
                resArrayList.add(model);
            }
            showQualityDialog(resArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored id list, appends the new id and writes the whole list back as JSON. When
     * nothing is stored, or the stored list is empty, a fresh list is used, so a first download
     * stores a one-element list such as [42]. apply writes asynchronously, so this returns before
     * the disk write ends.
     */
    private void savedownloadId(long downloadId) throws Exception {
        ArrayList<Long> idlist;
        //load arraylist from prefrences
        if (getArrayList(PREFERENCE_KEY)!=null && getArrayList(PREFERENCE_KEY).size()>0)
        idlist=getArrayList(PREFERENCE_KEY);
        else
        idlist=new ArrayList<>();
        idlist.add(downloadId);
        //save arraylist in prefrenecs
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(WebActivity.this);
        SharedPreferences.Editor editor=preferences.edit();
        Gson gson=new Gson();
        String json=gson.toJson(idlist);
        editor.putString(PREFERENCE_KEY,json);
        editor.apply();

      }

    /**
     * Fills the post dialog with the type, preview image, owner name and size, and wires its
     * button to start the download. An exception while filling the views is caught, and the dialog
     * is still shown with whatever had been set.
     */
    private void showPostDownloadDialog(final ShortcodeMedia shortcodeMedia) {
        final Dialog postDialog = new Dialog(WebActivity.this);
        postDialog.setContentView(R.layout.instadownload_dialog);
        ImageView ivpost = postDialog.findViewById(R.id.ivpost);
        TextView tvType = postDialog.findViewById(R.id.tvType);
        TextView tvResolution = postDialog.findViewById(R.id.tvresolution);
        TextView tvTitle = postDialog.findViewById(R.id.tvpost);

        Button btnPostDownload = postDialog.findViewById(R.id.btnpostdownload);
        try {
            // A type name other than these two leaves the type label as the layout defined it.
            if (shortcodeMedia.getTypename().equalsIgnoreCase("GraphVideo")) {
                tvType.setText("Type : " + "Video");
            } else if (shortcodeMedia.getTypename().equalsIgnoreCase("GraphImage")) {
                tvType.setText("Type : " + "Image");
            }

            Glide.with(WebActivity.this)
                    .load(shortcodeMedia.getDisplayUrl())
                    .into(ivpost);

            tvTitle.setText("Title :" + shortcodeMedia.getOwner().getFullName());
            tvResolution.setText("Resolution :" + shortcodeMedia.getDimensions().getHeight() + "x" + shortcodeMedia.getDimensions().getWidth());

            btnPostDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Date date = new Date();
                        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
                        String time_stamp = df.format(date);
                        // The file name is the owner's full name without spaces plus the
                        // timestamp; the pattern yyyy-MM-dd hh:mm:ss a, with spaces, dashes and
                        // colons removed, becomes fourteen digits followed by AM or PM. Videos use
                        // the video URL; any other type uses the src of the last entry in the
                        // display resources list.
                        long downloadId = shortcodeMedia.getTypename().equalsIgnoreCase("GraphVideo") ? startDownload(shortcodeMedia.getOwner().getFullName().replace(" ", "") + time_stamp.replace(" ", "").replace("-", "").replace(":", ""), shortcodeMedia.getVideoUrl(), shortcodeMedia.getTypename()) :
                                startDownload(shortcodeMedia.getOwner().getFullName().replace(" ", "") + time_stamp.replace(" ", "").replace("-", "").replace(":", ""),
                                        shortcodeMedia.getDisplayResourses().get(shortcodeMedia.getDisplayResourses().size() - 1).getSrc(),
                                        shortcodeMedia.getTypename());
                        // -1: nothing was queued, and startDownload has told why.
                        if (downloadId == -1)
                            return;
                        // The id is saved only after a real enqueue; if saving throws, the toast
                        // is skipped and the dialog stays open.
                        savedownloadId(downloadId);
                        Toast.makeText(WebActivity.this, "Download Started..", Toast.LENGTH_SHORT).show();
                        postDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
         } catch (Exception e) {
            e.printStackTrace();
        }

        postDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        postDialog.show();
    }

    /**
     * Lists each extracted link in a dialog that is not cancelable, so back and outside taps do
     * not close it. The cancel button closes it, and the adapter is given both the dialog and the
     * target folder.
     */
    private void showQualityDialog(ArrayList<ExtractLinksRes> linkList) {
        final Dialog qualitydialog = new Dialog(WebActivity.this);

        LinksAdapter adapter = new LinksAdapter(WebActivity.this, R.layout.videodetailitem, linkList
                , qualitydialog,dirFolder);
        qualitydialog.setContentView(R.layout.custom_qualitydialog);
        qualitydialog.setCancelable(false);

        Button btnCancel = qualitydialog.findViewById(R.id.btncancel);
        ListView listView = qualitydialog.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                qualitydialog.dismiss();
            }
        });

        qualitydialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        qualitydialog.show();
    }

    /**
     * Registers a listener that reacts to every change of the primary clip while the activity
     * lives; onDestroy removes it again.
     */
    private void startClipBoardService() {
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                if (clipboard.hasPrimaryClip()) {
                    ClipData clipData = clipboard.getPrimaryClip();
                    // Only the first item of the clip is read; String.valueOf turns a missing text
                    // into "null", which fails the instagram check instead of throwing.
                    ClipData.Item item = clipData.getItemAt(0);
                    String text = String.valueOf(item.getText());
                    // Only text containing "instagram" is handled. Other copied text, and a copied
                    // picture or file, is ignored.
                    if (text.contains("instagram")) {
                        if (!isSingleCall)
                            if (!isFinishing()) {
                                // A link without "p/" or "/?" yields "", so the fetch then asks
                                // for the endpoint alone.
                                String id = extractId(item.getText().toString());
                                fetchPostbyId(id);
                                // The flag is set right after the fetch is enqueued; Retrofit runs
                                // its callbacks later on the main thread, so they clear it only
                                // after this line.
                                isSingleCall = true;
                            }
                    }
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private long startDownload(String name, String url, String type) {
        // Stays -1 when building or enqueueing the request throws, so -1 means no download was
        // queued.
        long res = -1;
        String folderPath = getDirPath(type);
        try {
            // Only "GraphVideo" gets ".mp4". Every other type, such as a carousel's picture, is
            // saved as ".jpg".
            boolean isImage = !type.equals("GraphVideo");
            String ext;
            if (isImage)
                ext = ".jpg";
            else
                ext = ".mp4";
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.replace("\\/", "/")));
            request.setTitle(name + ext);
            // Both mobile data and Wi-Fi are allowed, so the download is not held back waiting for
            // one particular network type.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setDescription("Downloading " + name);
            request.setDestinationUri(Functions.getDownloadDestination(folderPath, name + ext));
            request.setVisibleInDownloadsUi(true);
            // With the notification setting on, the system shows progress and a completed notice;
            // with it off, it shows only the notice on completion.
            if (Functions.getNotificationSetting(WebActivity.this)) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                try {
                    // On Lollipop and older, an extra notification that opens the system downloads
                    // list is posted. A failure here is caught on its own, so the download is
                    // still queued.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent();
                        intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        PendingIntent notificationcontent = PendingIntent.getActivity(WebActivity.this, 0, intent, 0);

                        android.app.Notification notification = new NotificationCompat.Builder(WebActivity.this)
                                .setCategory(NotificationCompat.CATEGORY_PROMO)
                                .setContentTitle("1 Task Downloading")
                                .setContentText(name)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setAutoCancel(false)
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .addAction(android.R.drawable.ic_menu_view, "View details", notificationcontent)
                                .setContentIntent(notificationcontent)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .build();

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(700, notification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
            // The returned id is the one that the caller passes to savedownloadId.
            res = downloadManager.enqueue(request);
        } catch (Exception e) {
            Toast.makeText(WebActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return res;
        }
        return res;
    }
    /**
     * Returns null when nothing is stored under the key, because Gson yields null for a null
     * string; savedownloadId checks for that before using the list.
     */
    public ArrayList<Long> getArrayList(String key){
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(WebActivity.this);
        Gson gson=new Gson();
        String json=prefs.getString(key,null);
        Type type=new TypeToken<ArrayList<Long>>(){}.getType();
        return gson.fromJson(json,type);
    }
    /**
     * Maps a type name to a folder under Constants.ROOT_DIRECTORY: "GraphVideo" goes to the video
     * subfolder, while "GraphImage" and any other type stay in the root folder.
     */
    public String getDirPath(String type) {
        String folderPath = "/" + Constants.ROOT_DIRECTORY;
        switch (type) {
            case "GraphImage":
                folderPath = "/" + Constants.ROOT_DIRECTORY ;
                break;
            case "GraphVideo":
                folderPath = "/" + Constants.ROOT_DIRECTORY + "/" + Constants.SUB_DIR_VIDEO;
                break;
        }
        return folderPath;
    }
    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else {
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < mWebBackForwardList.getSize(); i++) {
                WebHistoryItem item = mWebBackForwardList.getItemAtIndex(i);
                String url = item.getUrl();
                urls.add(url);
            }
            Functions.saveWebhHistory(this, urls);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabdownload:
                try {
                    extractlinks(webView.getUrl());
                } catch (Exception e) {
                    Toast.makeText(WebActivity.this, "" + e.getMessage().trim(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // The clipboard outlives this screen, so the screen stops listening to it.
        if (clipListener != null)
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webview);
        fabDownload = findViewById(R.id.fabdownload);
        progressBar = findViewById(R.id.wvprogressBar);
        tvUrl = findViewById(R.id.tvurl);
        fabDownload.setOnClickListener(this);
        requestQueue = Volley.newRequestQueue(this);
        url = getIntent().getStringExtra("url");
        dirFolder = getIntent().getStringExtra("dirfolder");
        webTag = getIntent().getStringExtra("webtag");
        if (getResources().getString(R.string.insta).equalsIgnoreCase(webTag)) {
            startClipBoardService();
            fabDownload.setVisibility(View.GONE);
        }
        tvUrl.setText(url);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        //Initiate WebSettings
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // Shows the bar while a load is below 100 and hides it at 100; for example, 30 shows
            // it with 30 filled in, and 100 hides it.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                        progressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                    if (newProgress == 100) {
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                    progressBar.setProgress(newProgress);
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Keeps the url field on the last finished page, including pages reached
                    // through links followed inside the view.
                    WebActivity.this.url = url;
                }

                // Each link the page opens is loaded in this WebView rather than handed to another
                // app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
            });

            // When the cache setting is on, the cache is cleared before the first load; the true
            // argument drops disk files as well as memory.
            if (Functions.getWebCacheSetting(WebActivity.this))
                webView.clearCache(true);
            // An exception during setup is caught and logged, so the activity stays open even if
            // the page never loads.
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
