/*
 * Supplies the three DSP pages to a ViewPager; FragmentPagerAdapter calls getItem only for a
 * position whose fragment the fragment manager does not already hold, and takes tab titles from
 * getPageTitle.
 */
package app.sysalia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;

import app.equalizer.EqualizerFragment;
import app.equalizer.RoomEchoFragment;
import app.equalizer.ToneFragment;

/**
 * Pages of DspTabsFragment: equalizer (page 0, the page BusDataHandler forwards volume frames
 * to), room and echo (page 1, restored by DspTabsFragment on selection) and tone (page 2).
 */
public class DspPagerAdapter extends FragmentPagerAdapter {

    public DspPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        // The page count is fixed; getItem and getPageTitle map every index above 1 to the tone
        // page, so all three must change together.
        return 3;
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0)
            return new EqualizerFragment();
        else if (i == 1)
            return new RoomEchoFragment();
        else return new ToneFragment();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Titles are read through MainActivity.instance, which must be set before the tabs ask for
        // them.
        if (i == 0)
            return MainActivity.instance.getString(R.string.tab_equalizer);
        else if (i == 1)
            return MainActivity.instance.getString(R.string.tab_room_echo);
        else return MainActivity.instance.getString(R.string.tab_tone);
    }
}
