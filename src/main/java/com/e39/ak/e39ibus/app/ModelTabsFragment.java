/*
 * Builds a model-dependent tab screen: a ViewPager backed by ModelPagerAdapter with a page count
 * of 3, or 2 when the stored model is "E46", under a tab strip styled and sized like the main
 * tabs. Selecting the last page sets the found CarInfoFragment's polling flag and starts its poll
 * thread if it is not alive. Selecting page 2 with a count of 3 sends one fixed bus frame through
 * UsbService after IbusCommandHandler.appendChecksum. The strip, pager and child fragment manager
 * are stored in static fields, which each new view overwrites.
 */
package com.e39.ak.e39ibus.app;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import app.dashboard2.CarInfoFragment;
import app.sysalia.ModelPagerAdapter;

public class ModelTabsFragment extends Fragment {
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    static FragmentManager childFragments;
    SharedPreferences prefs;

    /**
     * Tag used to look up a page fragment: view id 42 with index 2 gives "android:switcher:42:2".
     */
    private static String switcherTag(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Page count handed to the adapter: 3 unless the model preference (default "E39") reads
        // "E46".
        int FRAGMENT_PAGES = 3;
        View rootView = inflater.inflate(R.layout.main_tabs_fragment, null);
        try {
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            // Same Light-theme colours and API 23 split as in MainTabsFragment.
            if (Objects.equals(MainActivity.themeName, "Light")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tabLayout.setBackgroundColor(getActivity().getColor(R.color.grey));
                    tabLayout.setTabTextColors(getActivity().getColor(R.color.darkGrey), getActivity().getColor(R.color.black));
                } else {
                    tabLayout.setBackgroundColor(getResources().getColor(R.color.grey));
                    tabLayout.setTabTextColors(getResources().getColor(R.color.darkGrey), getResources().getColor(R.color.black));
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switch (MainActivity.themeName) {
                    case "Dark":
                        tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(R.color.orange));
                        break;
                    case "Light":
                        tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(R.color.orange));
                        break;
                    case "Blue":
                        tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(R.color.blue));
                        break;
                    case "Red":
                        tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(R.color.red));
                        break;
                    case "Yellow":
                        tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(R.color.yellow));
                        break;
                    case "Green":
                        tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(android.R.color.holo_green_dark));
                        break;
                    case "White":
                        tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(R.color.white));
                        break;
                }
            } else {
                switch (MainActivity.themeName) {
                    case "Dark":
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.orange));
                        break;
                    case "Light":
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.orange));
                        break;
                    case "Blue":
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.blue));
                        break;
                    case "Red":
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.red));
                        break;
                    case "Yellow":
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));
                        break;
                    case "Green":
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.holo_green_dark));
                        break;
                    case "White":
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
                        break;
                }
            }
            // The model is read from default preferences under the model key; only an exact "E46"
            // lowers the count to 2.
            String model = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                    getString(getString(R.string.model_key), "E39");
            if (model.equals("E46")) {
                FRAGMENT_PAGES = 2;
            }
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
            // Shares MainTabsFragment.tabHeight so all tab strips have the same pixel height.
            params.height = MainTabsFragment.tabHeight;
            tabLayout.setLayoutParams(params);
            // Set up the ViewPager with the sections adapter.
            childFragments = getChildFragmentManager();

            viewPager.setAdapter(new ModelPagerAdapter(childFragments, FRAGMENT_PAGES));
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                }
            });
            // Effectively final copy for the anonymous listener, which cannot capture
            // FRAGMENT_PAGES because it is reassigned above.
            int PAGES_LIMIT = FRAGMENT_PAGES;
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {//on scroll
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Polling starts when the last page (car info) is selected and a fragment with
                    // that pager tag already exists.
                    if (i == PAGES_LIMIT - 1) {
                        CarInfoFragment carInfo;
                        // The fragment is cast to CarInfoFragment only when the pager's current
                        // item is also the last index and a fragment already carries that tag. For
                        // an E46 (count 2) the last index is 1; otherwise it is 2.
                        Fragment existingFragment = childFragments.findFragmentByTag("android:switcher:" +
                                R.id.pager + ":" + viewPager.getCurrentItem());
                        if (viewPager.getCurrentItem() == PAGES_LIMIT - 1 && existingFragment != null) {
                            carInfo = (CarInfoFragment) childFragments.findFragmentByTag(switcherTag(R.id.pager, PAGES_LIMIT - 1));
                            // Thread.start on a thread that has already finished throws
                            // IllegalThreadStateException, because isAlive is false again; that
                            // exception, like a null poll thread, ends in the empty catch.
                            try {
                                if (carInfo.isAdded()) {
                                    carInfo.polling = true;
                                    if (!carInfo.pollThread.isAlive()) {
                                        carInfo.pollThread.start();
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // Index 2 exists only with a count of 3, so non-E46 models send the frame;
                    // both this block and the car-info block run for the same selection.
                    if (i == 2) {
                        if (PAGES_LIMIT != 2) {
                            UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0x80, 0x4, 0xFF, 0x57, 0x01, 0x2D}), false);
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }
        return rootView;
    }

}
