/*
 * Drives the download paths from click to enqueued request: a link pasted on the home screen, the
 * quality list of a site page, and a post link copied while the post browser is open. setUp writes
 * the served files into a temporary folder, starts a local HTTP server over it and points the
 * app's two endpoints at that server through the static Constants fields. Some cases also start
 * JDK servers that answer every post as a carousel. Results are read from Robolectric's shadows:
 * recorded download requests, toasts, dialogs and started activities, plus the saved id list.
 * Network replies arrive on the main looper, so the waits idle it in a loop.
 */
package obvivio.savefrom.savemp4music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import obvivio.savefrom.savemp4music.FrontViewActivities.HomeActivity;
import obvivio.savefrom.savemp4music.FrontViewActivities.WebActivity;
import obvivio.savefrom.savemp4music.FrontViewActivities.WebviewFb;
import obvivio.savefrom.savemp4music.Utils.Constants;
import stubserver.StubServer;

/**
 * Downloads from a pasted link, from a site page and from a link copied in the
 * Instagram browser, against the stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkDownloadTest {

    /**
     * Each test gets a fresh folder, removed afterwards, which is the server's document root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private String base;
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Extra post servers started by carouselPosts and stopped in tearDown.
     */
    private final List<HttpServer> postServers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Post files sit in folders named after their owners, and request URLs carry the folder
        // name with its space as %20.
        File owner = folder.newFolder("Jane Doe");
        Files.write(new File(owner, "CVIDEO1.mp4").toPath(), new byte[]{1, 2, 3});
        // A picture 64 wide and 48 high; the post dialog reports it as 48x64, height first.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(owner, "CVIDEO1.png"));
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(folder.newFolder("Ann Lee"), "CIMAGE1.png"));
        // The title has padding that the download name loses, and the two sources resolve
        // differently: clip-720.mp4 resolves against the page's folder to base + clip-720.mp4,
        // while /v/clip-360.mp4 resolves against the host root to base + v/clip-360.mp4.
        Files.write(new File(folder.getRoot(), "dailymotion.html").toPath(), ("<html><head><title> Clip </title></head><body>"
                + "<video poster=\"clip.png\"><source src=\"clip-720.mp4\" label=\"720p\"><source src=\"/v/clip-360.mp4\" label=\"360p\"></video>"
                + "</body></html>").getBytes("UTF-8"));
        // A zero-byte file, used as a link service that answers with an empty body.
        folder.newFile("empty.txt");
        // A page whose only source is an ftp address, which DownloadManager.Request refuses since
        // it takes only http and https.
        Files.write(new File(folder.getRoot(), "ftp.html").toPath(), "<video src=\"ftp://127.0.0.1/a.mp4\"></video>".getBytes("UTF-8"));
        // Port 0 lets the system pick a free port, read back through getPort.
        server = new StubServer(0, folder.getRoot());
        base = "http://127.0.0.1:" + server.getPort() + "/";
        // The app reads these static fields when it sends a request, so setting them here
        // redirects it; they are set again in each setUp because some tests change them midway.
        Constants.INSTA_BASEURL = base;
        Constants.EXTRACT_LINKS_URL = base + "process/";
        context = ApplicationProvider.getApplicationContext();
        // Granted up front, so the download paths run as they would once the user has allowed
        // storage access.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }


    @After
    public void tearDown() {
        server.stop();
        for (HttpServer posts : postServers) {
            // stop(0) closes at once without waiting for open exchanges.
            posts.stop(0);
        }
    }

    /** Serves every post as a carousel whose last picture is at src, as the post service does. */
    private String carouselPosts(String src) throws Exception {
        // Port 0 again picks a free port, and the server is kept in postServers so tearDown stops
        // it.
        HttpServer posts = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The reply has typename GraphSidecar, a 1x1 size, a single display resource at src and an
        // owner.
        byte[] json = ("{\"graphql\":{\"shortcode_media\":{\"__typename\":\"GraphSidecar\",\"dimensions\":{\"height\":1,\"width\":1},"
                + "\"display_resources\":[{\"src\":\"" + src + "\"}],\"owner\":{\"full_name\":\"Ann Lee\"}}}}").getBytes("UTF-8");
        posts.createContext("/", exchange -> {
            // The length is sent before the body, so the client reads exactly json.length bytes.
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        posts.start();
        postServers.add(posts);
        return "http://127.0.0.1:" + posts.getAddress().getPort() + "/";
    }

    /** Idles the main looper until the latest dialog holds the view, for at most ten seconds. */
    static Dialog awaitDialogWith(int viewId) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Idling first lets main-thread callbacks, such as the Retrofit replies that
            // RestClient posts to the main looper, run before the check.
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
            // 500 rounds of 20 ms make up the ten seconds.
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog with the view appeared");
    }

    /**
     * Polls the same way as awaitDialogWith, for up to 500 × 20 ms, and returns the whole toast
     * text so callers can check more than the prefix.
     */
    static String awaitToast(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null && text.startsWith(prefix)) {
                return text;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no toast starting with " + prefix);
    }

    /**
     * Each paste builds a fresh HomeActivity, whose started activities the caller reads from its
     * shadow; the URL goes through the add-link dialog's text field and download button.
     */
    private HomeActivity pasteLink(String url) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tvaddurl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.eturl)).setText(url);
        dialog.findViewById(R.id.btndownload).performClick();
        return home;
    }

    /**
     * Request ids come from the shadow download manager, which counts from 0 within each test, so
     * request(0) is the first one enqueued.
     */
    private ShadowDownloadManager.ShadowRequest request(long id) {
        return shadowOf(shadowOf(downloadManager).getRequest(id));
    }

    private String savedIds() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("downloadlist", null);
    }

    @Test
    public void pastedInstagramPostShowsItAndDownloadsTheVideo() throws Exception {
        // A shared post link with a query string; the post code CVIDEO1 still names the files
        // served for it.
        pasteLink("https://www.instagram.com/p/CVIDEO1/?igsh=abc");
        // The lookup runs over the network, so the dialog is awaited rather than read at once.
        Dialog dialog = awaitDialogWith(R.id.btnpostdownload);
        assertEquals("Type : Video", ((TextView) dialog.findViewById(R.id.tvType)).getText().toString());
        assertEquals("Resolution :48x64", ((TextView) dialog.findViewById(R.id.tvresolution)).getText().toString());
        assertEquals("Title :Jane Doe", ((TextView) dialog.findViewById(R.id.tvpost)).getText().toString());

        // The click enqueues at once, so the request can be read right after.
        dialog.findViewById(R.id.btnpostdownload).performClick();
        ShadowDownloadManager.ShadowRequest request = request(0);
        assertEquals(base + "Jane%20Doe/CVIDEO1.mp4", request.getUri().toString());
        // The download name is the owner's name without its space, then fourteen digits, AM or PM,
        // and the .mp4 extension.
        assertTrue(request.getTitle().toString().matches("JaneDoe\\d{14}(AM|PM)\\.mp4"));
        // Videos go into the AvdVideos subfolder.
        assertTrue(request.getDestination().getPath().endsWith("/AllVideoDownloader/AvdVideos/" + request.getTitle()));
        // The new id is saved for the Downloads tab.
        assertEquals("[0]", savedIds());
        assertEquals("Download Started..", ShadowToast.getTextOfLatestToast());

        // A carousel post is saved as the picture that it is.
        Constants.INSTA_BASEURL = carouselPosts(base + "Ann%20Lee/CIMAGE1.png");
        // This paste is looked up on the carousel server; its picture is saved with a .jpg name
        // directly in AllVideoDownloader, not in the video subfolder.
        pasteLink("https://www.instagram.com/p/CSIDE1/?igsh=a");
        awaitDialogWith(R.id.btnpostdownload).findViewById(R.id.btnpostdownload).performClick();
        assertTrue(request(1).getTitle().toString().matches("AnnLee\\d{14}(AM|PM)\\.jpg"));
        assertTrue(request(1).getDestination().getPath().endsWith("/AllVideoDownloader/" + request(1).getTitle()));

        // A picture that DownloadManager can't fetch is told, and no id is saved.
        Constants.INSTA_BASEURL = carouselPosts("ftp://127.0.0.1/a.jpg");
        pasteLink("https://www.instagram.com/p/CSIDE2/?igsh=b");
        Dialog failed = awaitDialogWith(R.id.btnpostdownload);
        failed.findViewById(R.id.btnpostdownload).performClick();
        // The toast names the refused URL.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ftp://127.0.0.1/a.jpg"));
        // The list keeps only the two earlier ids.
        assertEquals("[0,1]", savedIds());
        // The post dialog stays open after the failure.
        assertTrue(failed.isShowing());
    }

    @Test
    public void pastedLinksOfOtherSitesOpenTheirBrowserOrAreRefused() throws Exception {
        HomeActivity home = pasteLink("https://www.facebook.com/watch/?v=1");
        // getNextStartedActivity hands out started activities in order and returns null once none
        // is left.
        Intent fb = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewFb.class.getName(), fb.getComponent().getClassName());
        assertEquals("facebook", fb.getStringExtra("dirfolder"));

        home = pasteLink("https://www.dailymotion.com/video/x1");
        Intent dm = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), dm.getComponent().getClassName());
        assertEquals("https://www.dailymotion.com/video/x1", dm.getStringExtra("url"));
        // A video page link of another site goes to WebActivity with the address and that site's
        // webtag.
        assertEquals(context.getString(R.string.dm), dm.getStringExtra("webtag"));

        home = pasteLink("https://youtu.be/abc");
        // A short video link of a site that is not handled starts nothing and is refused with a
        // toast.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry Cannot Download"));

        // An Instagram address without a post path sends nothing.
        pasteLink("https://www.instagram.com/someone/");
        // Gives a lookup, had one been sent, time to come back before the dialog check.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // The latest dialog is still the paste dialog, so no post dialog opened, and nothing was
        // enqueued.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnpostdownload));
        assertEquals(0, shadowOf(downloadManager).getRequestCount());
    }

    /**
     * Builds a browser intent the way the home screen does; a null webTag leaves the extra out
     * entirely.
     */
    private WebActivity openSite(Class<? extends WebActivity> type, String url, String dirFolder, String webTag) {
        Intent intent = new Intent(context, type).putExtra("url", url).putExtra("dirfolder", dirFolder);
        if (webTag != null) {
            intent.putExtra("webtag", webTag);
        }
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void sitePageListsItsQualitiesAndDownloadsTheChosenOne() throws Exception {
        WebActivity web = openSite(WebActivity.class, base + "dailymotion.html", "video", context.getString(R.string.dm));
        // The reply to this click comes over the network, so the list dialog is awaited.
        web.findViewById(R.id.fabdownload).performClick();
        ListView list = awaitDialogWith(R.id.listview).findViewById(R.id.listview);
        // One entry per source tag of the page.
        assertEquals(2, list.getAdapter().getCount());
        TextView second = (TextView) list.getAdapter().getView(1, null, list);
        // Entry 1 is the second source, shown by its label.
        assertEquals("360p", second.getText().toString());
        second.performClick();
        ShadowDownloadManager.ShadowRequest request = request(0);
        // Tapping the entry enqueues at once, with the resolved 360p source as the URL.
        assertEquals(base + "v/clip-360.mp4", request.getUri().toString());
        // The page title, trimmed, plus .mp4.
        assertEquals("Clip.mp4", request.getTitle().toString());
        // dirfolder video files into AvdVideos.
        assertTrue(request.getDestination().getPath().endsWith("/AllVideoDownloader/AvdVideos/Clip.mp4"));
        assertEquals("[0]", savedIds());

        // The Facebook browser is the same browser, filing into its own folder.
        WebActivity fb = openSite(WebviewFb.class, base + "dailymotion.html", "facebook", null);
        // Without a webtag the download button is visible.
        assertEquals(View.VISIBLE, fb.findViewById(R.id.fabdownload).getVisibility());
        fb.findViewById(R.id.fabdownload).performClick();
        list = awaitDialogWith(R.id.listview).findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(base + "clip-720.mp4", request(1).getUri().toString());
        // dirfolder facebook files into the Facebook folder under the same title.
        assertTrue(request(1).getDestination().getPath().endsWith("/AllVideoDownloader/Facebook/Clip.mp4"));
        assertEquals("[0,1]", savedIds());
    }

    @Test
    public void sitePageServiceErrorsAreToldWithAToast() throws Exception {
        // A page the server does not have ends in a Try Again toast.
        WebActivity web = openSite(WebActivity.class, base + "missing.html", "video", context.getString(R.string.vimeo));
        web.findViewById(R.id.fabdownload).performClick();
        awaitToast("Try Again");

        // Pointing the service at the zero-byte file gives an empty reply, reported as Empty
        // Response.
        Constants.EXTRACT_LINKS_URL = base + "empty.txt";
        web.findViewById(R.id.fabdownload).performClick();
        assertEquals("Empty Response", awaitToast("Empty"));

        int closedPort;
        // Binding and then closing a socket yields a port that most likely has no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Constants.EXTRACT_LINKS_URL = "http://127.0.0.1:" + closedPort + "/process/";
        web.findViewById(R.id.fabdownload).performClick();
        awaitToast("Try Again");
        // None of the three errors enqueued anything.
        assertEquals(0, shadowOf(downloadManager).getRequestCount());

        // A link that DownloadManager refuses is told, and no id is saved.
        Constants.EXTRACT_LINKS_URL = base + "process/";
        // A new browser is opened on the ftp page, with the service address set back first.
        web = openSite(WebActivity.class, base + "ftp.html", "video", context.getString(R.string.dm));
        web.findViewById(R.id.fabdownload).performClick();
        ListView list = awaitDialogWith(R.id.listview).findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ftp://127.0.0.1/a.mp4"));
        // No id was ever saved in this test, so the preference is still absent rather than an
        // empty list.
        assertNull(savedIds());
    }

    @Test
    public void instagramBrowserDownloadsACopiedPostLink() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first tap on the tile shows a help dialog; cancelling it starts the post browser.
        home.findViewById(R.id.rlinsta).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btncancel).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(context.getString(R.string.insta), intent.getStringExtra("webtag"));

        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity web = controller.get();
        // The post browser has no download button; it reacts to copied links instead.
        assertEquals(View.GONE, web.findViewById(R.id.fabdownload).getVisibility());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying a picture, or an Instagram link that is no post, opens nothing.
        clipboard.setPrimaryClip(ClipData.newRawUri("picture", Uri.parse("content://media/external/images/media/1")));
        // This link has no /p/ path; like the URI clip before it, it must not open a post dialog.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/someone?igsh=e"));
        // Idles while the latest dialog is showing, for up to 500 rounds of 20 ms.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnpostdownload));
        // A post link copied here is looked up like a pasted one.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/CIMAGE1/?igsh=x"));
        Dialog dialog = awaitDialogWith(R.id.btnpostdownload);
        // The CIMAGE1 post is a picture, so the dialog reports Image.
        assertEquals("Type : Image", ((TextView) dialog.findViewById(R.id.tvType)).getText().toString());
        dialog.findViewById(R.id.btnpostdownload).performClick();
        ShadowDownloadManager.ShadowRequest request = request(0);
        assertEquals(base + "Ann%20Lee/CIMAGE1.png", request.getUri().toString());
        // Pictures get a .jpg name even from a .png source, and are saved directly under
        // AllVideoDownloader.
        assertTrue(request.getTitle().toString().matches("AnnLee\\d{14}(AM|PM)\\.jpg"));
        assertTrue(request.getDestination().getPath().endsWith("/AllVideoDownloader/" + request.getTitle()));
        assertEquals("[0]", savedIds());

        // A picture that DownloadManager can't fetch is told, and no id is saved.
        Constants.INSTA_BASEURL = carouselPosts("ftp://127.0.0.1/a.jpg");
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/CSIDE2/?igsh=c"));
        dialog = awaitDialogWith(R.id.btnpostdownload);
        dialog.findViewById(R.id.btnpostdownload).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ftp://127.0.0.1/a.jpg"));
        // Still only the id of the first picture.
        assertEquals("[0]", savedIds());
        assertTrue(dialog.isShowing());

        // Once the browser is closed, a copied link opens nothing.
        dialog.dismiss();
        controller.pause().stop().destroy();
        // Counting every dialog ever shown catches a new one even if it were dismissed before the
        // check.
        int shown = ShadowDialog.getShownDialogs().size();
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/CIMAGE1/?igsh=d"));
        // 25 rounds of 20 ms, half a second, for a dialog to appear if one were going to.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // The help shows only the first time: the tile then opens the browser at once.
        home.findViewById(R.id.rlinsta).performClick();
        // With the help already seen, the tile starts the browser directly, with no dialog in
        // between.
        assertEquals(WebActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
