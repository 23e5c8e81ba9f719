package app.sysalia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;

import app.dashboard2.CarInfoFragment;
import app.dashboard2.ServiceFragment;
import app.dashboard2.VehicleInfoFragment;

/**
 * Pages of ModelTabsFragment: vehicle info (page 0), service (page 1) and car info (page 2). The
 * page count comes from ModelTabsFragment, so a count of 2 leaves out the car info page.
 */
public class ModelPagerAdapter extends FragmentPagerAdapter {

    int pageCount;

    public ModelPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager);
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0)
            return new VehicleInfoFragment();
        else if (i == 1)
            return new ServiceFragment();
        else return new CarInfoFragment();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        if (i == 0)
            return MainActivity.instance.getString(R.string.tab_vehicle_info);
        else if (i == 1)
            return MainActivity.instance.getString(R.string.tab_service);
        else return MainActivity.instance.getString(R.string.tab_car_info);
    }
}
