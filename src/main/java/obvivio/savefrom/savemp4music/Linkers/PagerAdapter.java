/*
 * Drives a two-tab pager: position 0 creates a new images fragment titled Images and position 1 a
 * new videos fragment titled Videos. Any other position gets null as the fragment and an empty
 * title.
 */
package obvivio.savefrom.savemp4music.Linkers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import obvivio.savefrom.savemp4music.Fragments.WpImagesFragment;
import obvivio.savefrom.savemp4music.Fragments.WpVideosFragment;

public class PagerAdapter extends FragmentStatePagerAdapter
{

    public PagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int i)
    {
        switch (i)
        {
            case 0:
                return new WpImagesFragment();
            case 1:
                return new WpVideosFragment();
            default:
                return null;
        }

    }


    @Override
    public int getCount()
    {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        super.getPageTitle(position);
        switch (position){
            case 0: return "Images";
            case 1: return "Videos";
            default: return "";
        }

    }

}
