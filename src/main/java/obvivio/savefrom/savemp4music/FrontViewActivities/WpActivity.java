/*
 * Shows the status pages as swipeable tabs: the pager takes its pages from PagerAdapter and the
 * tab strip follows the pager.
 */
package obvivio.savefrom.savemp4music.FrontViewActivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import obvivio.savefrom.savemp4music.Linkers.PagerAdapter;
import obvivio.savefrom.savemp4music.R;

/**
 * WhatsApp statuses in two tabs, Images and Videos, from PagerAdapter.
 */
public class WpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter uses this activity's fragment manager, so the pages live with this screen;
        // setupWithViewPager then builds one tab per page from the adapter's titles.
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tablayout)).setupWithViewPager(viewPager);
    }
}
