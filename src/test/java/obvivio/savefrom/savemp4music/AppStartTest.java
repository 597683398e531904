/*
 * Starts the app the way the launcher does and checks the first screen. The launch intent names
 * the activity, Robolectric builds it with the real Application class, and the test checks the
 * home tiles, the four navigation entries and the download folder. It then draws the window into a
 * PNG; native graphics mode makes that drawing produce real pixels.
 */
package obvivio.savefrom.savemp4music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import obvivio.savefrom.savemp4music.FrontViewActivities.HomeActivity;
import obvivio.savefrom.savemp4music.Utils.Application;
import obvivio.savefrom.savemp4music.Utils.Constants;

/**
 * The README's start command: launches the manifest's launcher activity with the real
 * Application and leaves a screenshot of the first screen at target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsHomeScreen() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Fails if the manifest does not name the app's own Application class, whose timer
        // HomeActivity starts.
        assertTrue(context instanceof Application);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The fragment transaction is committed asynchronously, so the looper is idled before the
        // home views are looked up.
        ShadowLooper.idleMainLooper();
        assertTrue(activity instanceof HomeActivity);

        for (int id : new int[]{R.id.tvaddurl, R.id.rlfb, R.id.rlinsta, R.id.rlwp, R.id.ivoption, R.id.ivhistory, R.id.adView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        BottomNavigationView nav = activity.findViewById(R.id.bottomnav);
        // Home, downloads, files and settings: the four ids HomeActivity handles.
        assertEquals(4, nav.getMenu().size());
        assertTrue(new File(Environment.getExternalStorageDirectory(), Constants.ROOT_DIRECTORY + "/" + Constants.SUB_DIR_VIDEO).isDirectory());

        View root = activity.getWindow().getDecorView().getRootView();
        // createBitmap rejects a zero width or height, so the window must already be laid out,
        // which setup does.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, whose target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
