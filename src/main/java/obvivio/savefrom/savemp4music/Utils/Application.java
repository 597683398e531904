/*
 * Tracks the most recently created activity through lifecycle callbacks registered in onCreate,
 * and offers a repeating timer that, whenever that activity is a HomeActivity, finds its download
 * fragment by tag and asks it to update.
 */
package obvivio.savefrom.savemp4music.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import obvivio.savefrom.savemp4music.Fragments.DownloadFragment;
import obvivio.savefrom.savemp4music.FrontViewActivities.HomeActivity;

public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

    /**
     * Set in onActivityCreated, so this is the most recently created activity, not necessarily the
     * visible one. It is cleared when that activity is destroyed.
     */
    private Context context;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.context = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compares identity, so destroying an older activity does not drop a newer one still being
        // tracked.
        if (context == activity)
            context = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration the callbacks never fire, context stays null and the timer
        // task does nothing.
        this.registerActivityLifecycleCallbacks(this);
    }


    public void startTimer() {

        Timer timer = new Timer();
        // Runs at once and then every 1500 ms on the Timer's own background thread, not the main
        // thread; each startTimer call starts a further Timer.
        timer.schedule(new TimerTask() {
            public void run() {
                if (context != null && context instanceof HomeActivity) {
                    DownloadFragment downloadFragment = (DownloadFragment) ((HomeActivity) context).getSupportFragmentManager().findFragmentByTag(Constants.DOWNLOADFRAGTAG);
                    if (downloadFragment != null) {
                        downloadFragment.update();
                    }
                }
            }
        }, 0, 1500);

    }

}
