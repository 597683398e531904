/*
 * Hosts the main screen: one fragment container driven by a bottom navigation bar, with settings
 * and the privacy page opened as separate activities. onCreate makes the download folder, hooks
 * the bar to this activity and shows the home fragment on a first start. After that, every tab tap
 * and every IFragListner call goes through onFragmentChangeListner, which swaps the container's
 * content by tag. A fragment is never reused: each switch builds a fresh instance, so a tab reads
 * its data again whenever it is shown.
 */
package obvivio.savefrom.savemp4music.FrontViewActivities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

import obvivio.savefrom.savemp4music.FragListners.IFragListner;
import obvivio.savefrom.savemp4music.Fragments.DirectoryFragment;
import obvivio.savefrom.savemp4music.Fragments.DownloadFragment;
import obvivio.savefrom.savemp4music.Fragments.HomeFragment;
import obvivio.savefrom.savemp4music.R;
import obvivio.savefrom.savemp4music.Utils.Application;
import obvivio.savefrom.savemp4music.Utils.Constants;

/**
 * Launcher screen. Holds the history drawer that HomeFragment looks up, the fragment container
 * and the bottom navigation.
 */
public class HomeActivity extends AppCompatActivity implements IFragListner,
        BottomNavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before the navigation bar is looked up below.
        setContentView(R.layout.activity_home);
        // Status copies and downloads write into these folders.
        new File(Environment.getExternalStorageDirectory(), Constants.ROOT_DIRECTORY + "/" + Constants.SUB_DIR_VIDEO).mkdirs();
        ((BottomNavigationView) findViewById(R.id.bottomnav)).setOnNavigationItemSelectedListener(this);
        // A recreated activity gets its shown fragment back from the fragment manager, so only a
        // first start puts in the home fragment.
        if (savedInstanceState == null) {
            onFragmentChangeListner(Constants.HOMEFRAGTAG);
        }
        ((Application) getApplication()).startTimer();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true marks the tapped item as selected; false leaves the bar's selection as it
        // was.
        switch (item.getItemId()) {
            case R.id.nav_home:
                onFragmentChangeListner(Constants.HOMEFRAGTAG);
                return true;
            case R.id.nav_downloads:
                onFragmentChangeListner(Constants.DOWNLOADFRAGTAG);
                return true;
            case R.id.nav_files:
                onFragmentChangeListner(Constants.DIRECTORYFRAGTAG);
                return true;
            case R.id.nav_settings:
                // Settings is a screen of its own, so the selected tab stays as it was.
                startActivity(new Intent(this, SettingsActivty.class));
                return false;
        }
        // Any other item id is ignored and is not selected.
        return false;
    }

    /**
     * Shows the fragment of that tag, or for ABOUTFRAGTAG opens the privacy page.
     */
    @Override
    public void onFragmentChangeListner(String fragmentName) {
        // Tags are compared with equals, so fragmentName must not be null; any tag other than the
        // three named ones, HOMEFRAGTAG included, shows the home fragment.
        Fragment fragment;
        if (fragmentName.equals(Constants.DOWNLOADFRAGTAG)) {
            fragment = DownloadFragment.newInstance("", "");
        } else if (fragmentName.equals(Constants.DIRECTORYFRAGTAG)) {
            fragment = DirectoryFragment.newInstance("", "");
        } else if (fragmentName.equals(Constants.ABOUTFRAGTAG)) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
            return;
        } else {
            fragment = HomeFragment.newInstance("", "");
        }
        // replace drops whatever the container held, and the tag lets findFragmentByTag find the
        // new fragment later.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, fragmentName)
                .commit();
    }
}
