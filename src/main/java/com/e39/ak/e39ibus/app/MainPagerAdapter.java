/*
 * Supplies a ViewPager with four dashboard fragments and their tab titles, matching positions
 * against the page-index constants in MainTabsFragment. The fragments are static and created once
 * when the class loads, so every adapter instance returns the same objects.
 */
package com.e39.ak.e39ibus.app;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.dashboard.DashboardFragment;
import app.dashboard.PageFragment;
import app.dashboard.ControlFragment;
import app.dashboard.PdcFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Being static, these instances outlive any one adapter and are reused whenever a new adapter
     * is made.
     */
    static DashboardFragment firstFragment = new DashboardFragment();
    static ControlFragment secondFragment = new ControlFragment();
    static PdcFragment thirdFragment = new PdcFragment();
    static PageFragment fourthFragment = new PageFragment();

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

    }

    /**
     * @return Количество элементов, отображаемых в ViewPager.
     */
    @Override
    public int getCount() {
        // The page count comes from offscreenPageLimit; positions that match none of the four page
        // constants get null from getItem.
        return MainTabsFragment.offscreenPageLimit;
    }


    /**
     * @return The {@link Fragment} to use for each page.
     */
    @Override
    public Fragment getItem(int i) {
        // Constants are tested in order, so if two of them held the same value the earlier
        // fragment would be returned.
        if(i == MainTabsFragment.homePage)
            return firstFragment;
        else if(i == MainTabsFragment.secondaryPage)
            return secondFragment;
        else if(i == MainTabsFragment.primaryPage)
            return thirdFragment;
        else if(i == MainTabsFragment.lastPage)
            return fourthFragment;
        else return null;
    }

    /**
     * @return Заголовок для каждой вкладки.
     */
    @Override
    public CharSequence getPageTitle(int i) {
        // Titles come from string resources through MainActivity.instance, which must be set
        // before the pager asks; the last page uses the fixed text "OBD".
        if(i == MainTabsFragment.homePage)
            return MainActivity.instance.getString(R.string.main_tab);
        else if(i == MainTabsFragment.secondaryPage)
            return MainActivity.instance.getString(R.string.obc_tab);
        else if(i == MainTabsFragment.primaryPage)
            return MainActivity.instance.getString(R.string.speed_tab);
        else if(i == MainTabsFragment.lastPage)
            return "OBD";
        else return null;
    }
}
