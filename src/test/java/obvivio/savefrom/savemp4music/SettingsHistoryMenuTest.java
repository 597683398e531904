/*
 * Robolectric tests that work the settings screen, the web page history, the options menu and the
 * about page through clicks. openSettings picks settings in HomeActivity's bottom bar and builds
 * the SettingsActivty this starts. Switch values and the history outlive each activity, so tests
 * check them with fresh activities or through Functions. The options menu opens as a popup window,
 * which chooseOption finds through the window manager's view list.
 */
package obvivio.savefrom.savemp4music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import obvivio.savefrom.savemp4music.FrontViewActivities.HomeActivity;
import obvivio.savefrom.savemp4music.FrontViewActivities.PrivacyPolicyActivity;
import obvivio.savefrom.savemp4music.FrontViewActivities.SettingsActivty;
import obvivio.savefrom.savemp4music.FrontViewActivities.WebActivity;
import obvivio.savefrom.savemp4music.Utils.Functions;

/**
 * Settings, web history, the options menu and the about page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHistoryMenuTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * getNextStartedActivity hands each started intent out once, so every call needs its own
     * bottom-bar selection. Each call gives a new SettingsActivty that reads the stored values
     * afresh.
     */
    private SettingsActivty openSettings(HomeActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomnav)).setSelectedItemId(R.id.nav_settings);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivty.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivty.class, intent).setup().get();
    }

    private static boolean checked(SettingsActivty settings, int id) {
        return ((Switch) settings.findViewById(id)).isChecked();
    }

    /**
     * Reads the adapter's items rather than drawn rows, so the list need not be laid out. Each
     * item must be a String, or the cast throws.
     */
    private List<String> historyShown(HomeActivity home) {
        ListView list = home.findViewById(R.id.listviewhistory);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void switchesAreSavedAndShownAgainAndTheClearActionsAnswer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingsActivty settings = openSettings(home);
        assertEquals("1.1.1A", ((TextView) settings.findViewById(R.id.tvversion)).getText().toString());
        // These are the defaults when nothing is stored: notifications and alerts on, web cache
        // off.
        assertTrue(checked(settings, R.id.switchnotification));
        assertTrue(checked(settings, R.id.switchalert));
        assertFalse(checked(settings, R.id.cacheswitch));
        // Each click flips its switch, and the new value is stored at once, as the Functions reads
        // right after show.
        for (int id : new int[]{R.id.switchnotification, R.id.switchalert, R.id.cacheswitch}) {
            settings.findViewById(id).performClick();
        }
        assertFalse(Functions.getNotificationSetting(context));
        assertFalse(Functions.getAlertSetting(context));
        assertTrue(Functions.getWebCacheSetting(context));

        // A new SettingsActivty must show the stored values, not the defaults.
        settings = openSettings(home);
        assertFalse(checked(settings, R.id.switchnotification));
        assertFalse(checked(settings, R.id.switchalert));
        assertTrue(checked(settings, R.id.cacheswitch));

        settings.findViewById(R.id.tvclearcache).performClick();
        assertEquals("Cache Removed!", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.tvclearcookies).performClick();
        assertEquals("Cookies Removed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitedPagesShowInTheHistoryDrawerUntilSettingsClearsIt() {
        // WebActivity takes its start page and the dirfolder and webtag values from these extras.
        Intent intent = new Intent(context, WebActivity.class).putExtra("url", "https://www.vimeo.com/")
                .putExtra("dirfolder", "video").putExtra("webtag", context.getString(R.string.vimeo));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The host's web engine records the two pages the user visits.
        ShadowWebView engine = shadowOf((WebView) web.findViewById(R.id.webview));
        engine.pushEntryToHistory("https://www.vimeo.com/");
        engine.pushEntryToHistory("https://www.vimeo.com/12");
        // Two back presses are needed to end the activity, as isFinishing then shows. The pages
        // visited are kept for HomeActivity to list.
        web.onBackPressed();
        web.onBackPressed();
        assertTrue(web.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A new HomeActivity lists both pages in the order they were visited, so the history is
        // kept outside the WebActivity instance.
        assertEquals(Arrays.asList("https://www.vimeo.com/", "https://www.vimeo.com/12"), historyShown(home));
        home.findViewById(R.id.ivhistory).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawerstart);
        // 40 frames of 20 ms give 800 ms of looper time. computeScroll advances the drawer's
        // slide, which no drawing drives here, and isDrawerOpen turns true only once the drawer is
        // fully open.
        for (int frame = 0; frame < 40; frame++) {
            // The frames that slide the drawer in.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.nav2_view)));

        SettingsActivty settings = openSettings(home);
        settings.findViewById(R.id.tvclearhistory).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the confirm dialog clears the history. The looper then runs what
        // the click left pending before the toast is read.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("History Removed", ShadowToast.getTextOfLatestToast());
        // A fresh HomeActivity finds nothing, so the clear reached the stored history and not only
        // the list on screen.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(0, historyShown(home).size());
    }

    /** Opens the options menu and taps the item at that position. */
    private void chooseOption(HomeActivity home, int position) {
        home.findViewById(R.id.ivoption).performClick();
        ShadowLooper.idleMainLooper();
        // WindowManagerGlobal keeps every root view added to a window in its private mViews list.
        // The last of these is the newest window, which is taken to be the popup.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = findList(windows.get(windows.size() - 1));
        menu.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that checks the view itself first and returns the first ListView met, or
     * null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void optionsMenuSharesTheAppOpensAboutAndQuitsThroughTheRateDialog() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The share text must be the app's Play Store page for this package.
        String storeLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        // Menu positions count from 0: position 2 shares, 3 opens the about page and 4 shows the
        // rate dialog.
        chooseOption(home, 2);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(storeLink, share.getStringExtra(Intent.EXTRA_TEXT));

        chooseOption(home, 3);
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), about.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, about).setup().get();
        ArrayList<View> text = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so one
        // match means the whole policy text sits in one view.
        policy.getWindow().getDecorView().findViewsWithText(text, context.getString(R.string.privacy_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, text.size());
        assertTrue(text.get(0).isShown());

        chooseOption(home, 4);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // Yes on the rate dialog opens the market link for this package.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), market.getDataString());
        // The dialog shows again on each choice of position 4, and its negative button quits by
        // finishing HomeActivity.
        chooseOption(home, 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }
}
