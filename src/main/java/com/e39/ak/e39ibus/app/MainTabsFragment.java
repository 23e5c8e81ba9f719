/*
 * Hosts the main tab strip and its pager. onCreateView turns three page switches from default
 * preferences into the static indices homePage, secondaryPage, primaryPage and lastPage, plus the
 * pager's off-screen limit. It then styles the strip from the theme and sets its height from
 * tabHeight. Those indices drive onPageSelected, which on each page change sets or clears the PDC
 * keep-alive and warning flags, starts or cancels dashboard timers, starts USB polling and sends
 * bus requests from worker threads. All of this works through static state shared with
 * DashboardFragment, PdcFragment, IbusCommandHandler, ButtonController and UsbService.
 */
package com.e39.ak.e39ibus.app;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import app.dashboard.PdcFragment.KeepAliveThread;

import static com.e39.ak.e39ibus.app.IbusCommandHandler.buildQueryC2;
import static com.e39.ak.e39ibus.app.IbusCommandHandler.buildQueryD;
import static com.e39.ak.e39ibus.app.IbusCommandHandler.clearHighlights;
import static com.e39.ak.e39ibus.app.IbusCommandHandler.isFlagTwo;
import static com.e39.ak.e39ibus.app.IbusCommandHandler.isMatchA;
import static com.e39.ak.e39ibus.app.IbusCommandHandler.startedFlag;
import static com.e39.ak.e39ibus.app.ButtonController.pollTimer;
import static app.dashboard.DashboardFragment.cancelTimers;
import static app.dashboard.DashboardFragment.connected;
import static app.dashboard.DashboardFragment.initDone;
import static app.dashboard.DashboardFragment.isNavEnabled;
import static app.dashboard.DashboardFragment.restoreState;
import static app.dashboard.DashboardFragment.restoreOnResume;
import static app.dashboard.DashboardFragment.restoreTarget;
import static app.dashboard.DashboardFragment.startTimers;
import static app.dashboard.DashboardFragment.startUsbPolling;
import static app.dashboard.PdcFragment.keepAliveActive;
import static app.dashboard.PdcFragment.warningActive;

/**
 * Main tab host. The tab indicator colour follows the active theme;
 * {@link #setTabTextSize()} forces 20 sp text on each tab. In multi-window /
 * picture-in-picture mode it switches to the first page and hides the tab
 * strip. Which pages exist depends on the pages enabled in preferences.
 */
public class MainTabsFragment extends Fragment {

    /**
     * Page indices assigned in onCreateView; homePage is only ever set to 0. A disabled page gets
     * index 10, which is never selected while the pager has fewer than 11 pages, so its branch in
     * onPageSelected stays inactive.
     */
    static int homePage;
    static int secondaryPage = 1;
    public static int primaryPage = 2;
    static int lastPage = 3;
    static int selectedPage;
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Height in pixels applied to this strip's layout params and reused by the DSP and model tab
     * hosts.
     */
    public static int tabHeight = 100;
    public static FragmentManager childFragments;
    /**
     * Passed to ViewPager.setOffscreenPageLimit; onCreateView sets it to one plus the number of
     * enabled page switches, giving 1 to 4.
     */
    public static int offscreenPageLimit = 4;
    SharedPreferences prefs;

    /**
     * Walks the strip's first child, whose children are the tab views, and sets every TextView
     * directly inside each tab view to 20. Each level is cast to ViewGroup, so the method depends
     * on that view structure.
     */
    private void setTabTextSize() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTextSize(20);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here so onCreateView and the page listener can read the same preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The switches are read under keys from string resources. Page 1 and page 2 default to on,
        // page 3 to off.
        String page1 = getString(R.string.page1special);
        String page2 = getString(R.string.page2mode6);
        String page3 = getString(R.string.page3warning);

        boolean page1Bool;
        boolean page2Bool;
        boolean page3Bool;

        page1Bool = prefs.getBoolean(page1, true);
        page2Bool = prefs.getBoolean(page2, true);
        page3Bool = prefs.getBoolean(page3, false);

        // Enabled pages are numbered in the order home (always 0), secondary (page 2 switch),
        // primary (page 1 switch), last (page 3 switch), skipping disabled ones. For example, page
        // 1 on, page 2 off and page 3 on give primaryPage 1, lastPage 2, secondaryPage 10 and
        // offscreenPageLimit 3.
        if (page1Bool) {
            if (page2Bool) {
                homePage = 0;
                secondaryPage = 1;
                primaryPage = 2;
                if (page3Bool) {
                    lastPage = 3;
                    offscreenPageLimit = 4;
                } else {
                    lastPage = 10;
                    offscreenPageLimit = 3;
                }
            } else {
                primaryPage = 1;
                secondaryPage = 10;
                if (page3Bool) {
                    lastPage = 2;
                    offscreenPageLimit = 3;
                } else {
                    lastPage = 10;
                    offscreenPageLimit = 2;
                }
            }
        } else {
            primaryPage = 10;
            if (page2Bool) {
                homePage = 0;
                secondaryPage = 1;
                if (page3Bool) {
                    lastPage = 2;
                    offscreenPageLimit = 3;
                } else {
                    lastPage = 10;
                    offscreenPageLimit = 2;
                }
            } else {
                secondaryPage = 10;
                if (page3Bool) {
                    lastPage = 1;
                    offscreenPageLimit = 2;
                } else {
                    lastPage = 10;
                    offscreenPageLimit = 1;
                }
            }
        }

        // The remaining setup sits in one try with an empty catch: if a step throws, the steps
        // after it are skipped and the inflated view is still returned.
        View rootView = inflater.inflate(R.layout.main_tabs_fragment, null);
        try {
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            // Same Light-theme strip colours and API 23 split as in the other tab hosts.
            if (Objects.equals(MainActivity.themeName, "Light")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tabLayout.setBackgroundColor(getActivity().getColor(R.color.grey));
                    tabLayout.setTabTextColors(getActivity().getColor(R.color.darkGrey), getActivity().getColor(R.color.black));
                } else {
                    tabLayout.setBackgroundColor(getResources().getColor(R.color.grey));
                    tabLayout.setTabTextColors(getResources().getColor(R.color.darkGrey), getResources().getColor(R.color.black));
                }
            }
            // Dark and Light both use orange. A theme name not listed keeps the layout's indicator
            // colour.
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
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            // Applies the static tabHeight in pixels to the strip.
            ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
            params.height = tabHeight;
            tabLayout.setLayoutParams(params);
            // Set up the ViewPager with the sections adapter.
            childFragments = getChildFragmentManager();

            // The pager keeps up to offscreenPageLimit pages alive on either side of the current
            // one.
            viewPager.setAdapter(new MainPagerAdapter(childFragments));
            viewPager.setOffscreenPageLimit(offscreenPageLimit);
            // The tab views are created by setupWithViewPager, so the text size is applied again
            // here once they exist. A failure in that call is ignored.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                    try {
                        setTabTextSize();
                    } catch (Exception e) {
                    }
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
                public void onPageSelected(int position) {
                    try {
                        Log.i("Tabs page", position + "");
                        selectedPage = position;
                        // On the home page both PDC flags are cleared. Only when isMatchA() holds,
                        // UsbService is connected and startedFlag is set: the dashboard timers
                        // start if initDone is false, and USB polling starts if restoreOnResume is
                        // false.
                        if (position == homePage) {
                            try {
                                if (keepAliveActive) {
                                    keepAliveActive = false;
                                }
                            } catch (Exception ignored) {
                            }
                            warningActive = false;
                            if (isMatchA() && UsbService.connected && startedFlag) {
                                if (!initDone) {
                                    startTimers();
                                }
                                if (!restoreOnResume) {
                                    startUsbPolling();
                                }
                            }
                            try {

                                // Reloads the nav setting (default true), then refreshes the
                                // status icons and lights on the UI thread from the pager's root
                                // view.
                                isNavEnabled = prefs.getBoolean(getString(R.string.navSettingKey), true);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CarStatusFlags.updateIcons(viewPager.getRootView());
                                        new LightsIndicatorController().applyLights(getActivity(), viewPager.getRootView(), false);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (selectedPage == secondaryPage) {
                            // The secondary page clears both PDC flags. When isMatchA() holds, it
                            // cancels the dashboard timers if initDone is set and calls
                            // restoreState unless restoreTarget is "oiltemp" or "voltage".
                            try {
                                if (keepAliveActive) {
                                    keepAliveActive = false;
                                }
                            } catch (Exception ignored) {
                            }
                            warningActive = false;
                            try {
                                warningActive = false;
                                if (isMatchA()) {
                                    if (initDone) {
                                        cancelTimers();
                                    }
                                    if (restoreOnResume && !Objects.equals(restoreTarget, "oiltemp") && !Objects.equals(restoreTarget, "voltage")) {
                                        restoreState();
                                    }
                                    // With DashboardFragment.connected set, a worker thread
                                    // cancels pollTimer and then runs a ButtonController session,
                                    // requestModeFour and requestModeFive, 300 ms apart. Otherwise
                                    // a worker thread clears highlights and sends the C2 and D
                                    // query frames 200 ms apart. Either way the sleeps run off the
                                    // UI thread.
                                    if (connected) {
                                        final ButtonController ibusDispController = new ButtonController();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // A failure here, for example when pollTimer was
                                                    // never created, is only printed, and the session
                                                    // still starts.
                                                    pollTimer.cancel();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                ibusDispController.startSession();
                                                try {
                                                    Thread.sleep(300);
                                                } catch (InterruptedException e1) {
                                                    e1.printStackTrace();
                                                }
                                                ibusDispController.requestModeFour();
                                                try {
                                                    Thread.sleep(300);
                                                } catch (InterruptedException e1) {
                                                    e1.printStackTrace();
                                                }
                                                ibusDispController.requestModeFive();
                                            }
                                        }).start();
                                    } else {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                clearHighlights();
                                                try {
                                                    Thread.sleep(200);
                                                } catch (InterruptedException e1) {
                                                    e1.printStackTrace();
                                                }
                                                UsbService.sendFrame(buildQueryC2(), false);
                                                try {
                                                    Thread.sleep(200);
                                                } catch (InterruptedException e1) {
                                                    e1.printStackTrace();
                                                }
                                                UsbService.sendFrame(buildQueryD(), false);
                                            }
                                        }).start();
                                    }
                                }
                                // isFlagTwo is reloaded from a freshly fetched default preferences
                                // instance, defaulting to false.
                                SharedPreferences prefs = PreferenceManager.
                                        getDefaultSharedPreferences(getActivity());
                                isFlagTwo = prefs.getBoolean(getString(R.string.isFlagTwo), false);
                            } catch (Exception e) {
                            }
                        } else if (selectedPage == primaryPage) {
                            // The primary page forces isNavEnabled to true. It starts a
                            // KeepAliveThread with both PDC flags set only when keepAliveActive is
                            // false, UsbService is connected and isMatchA() holds. A second
                            // selection while the flag is still true therefore starts no second
                            // thread.
                            isNavEnabled = true;
                            if (!keepAliveActive && UsbService.connected && isMatchA()) {
                                keepAliveActive = true;
                                warningActive = true;
                                KeepAliveThread keepAliveThread = new KeepAliveThread();
                                keepAliveThread.start();
                            }
                            try {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CarStatusFlags.updateIcons(viewPager.getRootView());
                                            new LightsIndicatorController().applyLights(getActivity(), viewPager.getRootView(), false);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // It then reloads isFlagTwo, cancels timers when initDone is set, and
                            // calls restoreState under the same restoreTarget rule as the
                            // secondary page.
                            isFlagTwo = prefs.
                                    getBoolean(getString(R.string.isFlagTwo), false);
                            if (initDone) {
                                cancelTimers();
                            }
                            if (restoreOnResume && !Objects.equals(restoreTarget, "oiltemp") && !Objects.equals(restoreTarget, "voltage")) {
                                restoreState();
                            }
                        } else if (selectedPage == lastPage) {
                            try {
                                // The last page only clears both PDC flags.
                                if (keepAliveActive) {
                                    keepAliveActive = false;
                                }
                            } catch (Exception ignored) {}
                            warningActive = false;
                        }
                    } catch (Exception ignored) {}
                }
            });

            // The first call runs before the posted setupWithViewPager; the posted runnable
            // repeats it once the tab views exist.
            setTabTextSize();
        } catch (Exception e) {
        }
        return rootView;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Only entering the mode is handled. Leaving it changes neither the page nor the strip's
        // visibility here.
        if (isInMultiWindowMode) {
            viewPager.setCurrentItem(0);
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);

        // Same handling as multi-window: entering shows page 0 and hides the strip, and leaving
        // does nothing here.
        if (isInPictureInPictureMode) {
            viewPager.setCurrentItem(0);
            tabLayout.setVisibility(View.GONE);
        }
    }
}
