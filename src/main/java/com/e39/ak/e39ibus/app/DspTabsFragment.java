/*
 * Builds the DSP tab screen: a tab strip bound to a ViewPager whose pages come from
 * DspPagerAdapter. The strip is coloured from MainActivity.themeName and given MainTabsFragment's
 * tab height. When page 1 is selected, the room and echo sliders of the RoomEchoFragment found by
 * its pager tag are reloaded from default shared preferences, and the stored DSP memory name
 * decides whether they are enabled. RoomEchoFragment.sendToBus is false while this happens. The
 * strip, the pager and the child fragment manager sit in static fields, and the static resumed
 * flag follows onResume and onPause.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import app.equalizer.RoomEchoFragment;
import app.sysalia.DspPagerAdapter;

/**
 * Host for the "DSP" tab.
 */
public class DspTabsFragment extends Fragment {


    /**
     * Child fragment manager captured in onCreateView; the page listener uses it to find page
     * fragments by tag.
     */
    static FragmentManager childFragments;
    /**
     * True between onResume and onPause; those two callbacks are the only writers in this class.
     */
    public static boolean resumed = false;
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Index last reported by onPageSelected; it is 0 until a page has been selected.
     */
    static int selectedPage;
    SharedPreferences prefs;


    /**
     * Tag string passed to findFragmentByTag: a view id of 42 with index 1 gives
     * "android:switcher:42:1".
     */
    private static String switcherTag(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.dsp_tabs_fragment, null);

        // Only the Light theme gets a grey strip with dark-grey and black tab text.
        // Context.getColor exists from API 23 (M), so older devices go through Resources.getColor.
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        if (Objects.equals(MainActivity.themeName, "Light")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tabLayout.setBackgroundColor(getActivity().getColor(R.color.grey));
                tabLayout.setTabTextColors(getActivity().getColor(R.color.darkGrey), getActivity().getColor(R.color.black));
            } else {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.grey));
                tabLayout.setTabTextColors(getResources().getColor(R.color.darkGrey), getResources().getColor(R.color.black));
            }
        }
        // Dark and Light share the orange indicator. A theme name not listed here leaves the
        // indicator colour from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (MainActivity.themeName) {
                case "Yellow":
                    tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(R.color.yellow));
                    break;
                case "Red":
                    tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(R.color.red));
                    break;
                case "Blue":
                    tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(R.color.blue));
                    break;
                case "Green":
                    tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(android.R.color.holo_green_dark));
                    break;
                case "White":
                    tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(R.color.white));
                    break;
                case "Dark":
                case "Light":
                    tabLayout.setSelectedTabIndicatorColor(getActivity().getColor(R.color.orange));
                    break;
            }
        } else {
            switch (MainActivity.themeName) {
                case "Yellow":
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));
                    break;
                case "Red":
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.red));
                    break;
                case "Blue":
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.blue));
                    break;
                case "Green":
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.holo_green_dark));
                    break;
                case "White":
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
                    break;
                case "Dark":
                case "Light":
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.orange));
                    break;
            }
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // These preferences are read later by the page listener for the room, echo and memory
        // values.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        childFragments = getChildFragmentManager();
        DspPagerAdapter dspPagerAdapter;
        dspPagerAdapter = new DspPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(dspPagerAdapter);
        // Uses MainTabsFragment.tabHeight (pixels) so this strip matches the main tab strip's
        // height.
        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        params.height = MainTabsFragment.tabHeight;
        tabLayout.setLayoutParams(params);
        // Posting runs the binding on the UI thread after onCreateView has returned, not inside
        // it.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {//on scroll
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                System.out.println(i);
                selectedPage = i;
                if (i == 1) {
                    // Page 1 holds the room/echo fragment, looked up with the tag built from the
                    // pager id and index 1.
                    RoomEchoFragment dsp = (RoomEchoFragment) childFragments.findFragmentByTag(switcherTag(R.id.pager, 1));
                    // sendToBus stays false while the sliders and their enabled state are set from
                    // preferences, and is set back to true at the end of this block.
                    RoomEchoFragment.sendToBus = false;
                    // Room and echo default to 0 when they have never been stored.
                    int room = prefs.getInt("room", 0);
                    int echo = prefs.getInt("echo", 0);
                    dsp.roomSeekBar.setProgress(room);
                    dsp.echoSeekBar.setProgress(echo);
                    // The memory name defaults to the memoryOne string. memoryOne, memoryFour and
                    // memoryFive disable the sliders; memoryTwo, memoryThree and memorySix enable
                    // them; any other value leaves them unchanged. For example, a stored
                    // memoryThree string enables both sliders.
                    String memo = prefs.getString("DSP-Memo", getResources().getString(R.string.memoryOne));
                    if (Objects.equals(memo, getResources().getString(R.string.memoryFour))) {
                        dsp.disableSeekBars();
                    }
                    if (Objects.equals(memo, getResources().getString(R.string.memoryFive))) {
                        dsp.disableSeekBars();
                    }
                    if (Objects.equals(memo, getResources().getString(R.string.memoryOne))) {
                        dsp.disableSeekBars();
                    }
                    if (Objects.equals(memo, getResources().getString(R.string.memoryTwo))) {
                        dsp.enableSeekBars();
                    }
                    if (Objects.equals(memo, getResources().getString(R.string.memoryThree))) {
                        dsp.enableSeekBars();
                    }
                    if (Objects.equals(memo, getResources().getString(R.string.memorySix))) {
                        dsp.enableSeekBars();
                    }
                    RoomEchoFragment.sendToBus = true;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The static references are cleared only while they still point into this fragment's own
        // view. A newer instance that has already replaced them keeps its references.
        View root = getView();
        if (root != null && tabLayout == root.findViewById(R.id.tabs)) {
            tabLayout = null;
        }
        if (root != null && viewPager == root.findViewById(R.id.pager)) {
            viewPager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so that other code reading the static flag sees that this tab is no
        // longer in the foreground.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
}
