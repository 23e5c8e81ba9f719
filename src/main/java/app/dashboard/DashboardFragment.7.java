package app.dashboard;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.IbusReceiver;
import com.e39.ak.e39ibus.app.CarStatusFlags;
import com.e39.ak.e39ibus.app.LightsIndicatorController;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.MainTabsFragment;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import com.e39.ak.e39ibus.app.UsbService2;
import app.sysalia.SensorHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.TimerTask;
import strings.StringDecoder;
import widgets.WidgetHelper;

// Fragment that drives the car dashboard screen.
public class DashboardFragment extends Fragment implements View.OnClickListener {
    /**
     * These flags are static, so they are shared across all instances and survive fragment
     * recreation.
     */
    public static boolean initDone = false;
    public static boolean pollingStarted = false;
    public static boolean isNavEnabled = true;


    public static boolean showAlt = true;
    public static boolean showImages = true;

    public LightsIndicatorController appState;
    public static boolean hideDrag = true;
    public static boolean dataReady = false;
    static boolean dragActive = false;
    static boolean darkFlag = false;
    static boolean mirrorEnabled = true;
    static boolean reminderActive = false;
    static boolean startedThread = false;
    static boolean syncDone = false;
    public static boolean dashboardEnabled = false;
    SharedPreferences prefs;
    Context appContext;
    public static boolean rangeTimerReady = false;

    String ignitionOn = StringDecoder.decode(-183910658378835L);

    TextView boostText;
    TextView boostTextAlt;
    ArrayList cellViews;
    ArrayList cellLayouts;
    TextClock clockView;
    ImageView leftIcon;
    TableLayout gaugeTable;
    ImageView iconCenter;
    ProgressBar fuelBar;
    ProgressBar secondaryBar;
    TextView clockLabel;
    ProgressBar extraBar;
    TextView primaryLabel;
    ProgressBar auxBar;
    TextView secondaryLabel;
    TextView tertiaryLabel;
    TextView extraLabel;
    ProgressBar loadingBar;
    TextView fuelText;
    ProgressBar auxLoadingBar;
    RelativeLayout leftPanel;
    TextView statusLabel;
    RelativeLayout bottomPanel;
    WidgetHelper widgetHelper;
    Button ejectButton;
    TextView infoLabel;
    Button actionButton;
    TimerTask refreshTask;
    TextView noteLabel;
    TextView unitLabel;
    ImageView iconView;
    TextView flowUnitLabel;
    TextView flowModeLabel;
    TextView bottomLabel;
    TextView mirrorText;
    ArrayList activeTags = new ArrayList<>();
    int updateCount = 0;
    boolean layoutChanged = false;
    boolean pendingUpdate = false;
    ArrayList pendingTags = new ArrayList<>();
    boolean layoutApplied = false;
    TextView overlayText = null;
    boolean verticalMirror = false;
    boolean flatPanelStyle = false;
    boolean animated = true;
    private final BroadcastReceiver usbStatusReceiver = new SerialStatusReceiver();
    int pageIndex = 0;


    /**
     * A long press starts a drag carrying the pressed view as local state. It then reveals the
     * drop target and icon. Returning true consumes the long click.
     */
    class DragStartListener implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View view)
        {
            ClipData dragData = ClipData.newPlainText(StringDecoder.decode(-181398102510675L), StringDecoder.decode(-181385217608787L));

            // Instantiates the drag shadow builder.
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);


            // Starts the drag

            //noinspection deprecation
            view.startDrag(dragData,  // the data to be dragged
                    myShadow,  // the drag shadow builder
                    view,
                    0
            );
            dragTargetLeft.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            return true;
        }



    }
    long lastCheckTime;
    TextView headerView;

    private OrderCallback listener;
    String themeName = StringDecoder.decode(-183704499948627L);
    boolean backgroundSet = false;
    String defaultGridOrder;
    SensorHelper carHelper;

    @Override
    public void onResume() {
        super.onResume();
        Log.i(StringDecoder.decode(-202464917097555L), StringDecoder.decode(-203207946439763L));
        IbusCommandHandler.dashboardVisible = true;
        darkFlag = prefs.getBoolean(getString(R.string.prefkey_darkMirror), false);
        mirrorEnabled = prefs.getBoolean(getString(R.string.prefkey_MirrorText), true);
        if (!mirrorEnabled) { showTextOnUi(mirrorText, StringDecoder.decode(-203242306178131L));
        }
        else if ((mirrorText != null) && !prefs.getString(getString(R.string.prefkey_widthOffset), StringDecoder.decode(-203263781014611L)).isEmpty()) {
            try {

                int widthOffset = Integer.parseInt(prefs.getString(getString(R.string.prefkey_widthOffset), StringDecoder.decode(-203255191080019L)));
                // The sign of the offset picks the side. A positive value pads the top (vertical)
                // or the left, and a negative value pads the bottom or the right by its magnitude.
                // Zero clears all padding. A parse failure leaves the padding unchanged.
                if (verticalMirror) {
                    if (widthOffset > 0)
                    mirrorText.setPadding(0, (int) dpToPx(widthOffset), 0, 0);
                    else mirrorText.setPadding(0, 0, 0, (int) dpToPx(widthOffset * -1));
                    } else {
                    if (widthOffset > 0)
                    mirrorText.setPadding((int) dpToPx(widthOffset), 0, 0, 0);
                    else mirrorText.setPadding(0, 0, (int) dpToPx(widthOffset * -1), 0);
                }
            } catch (Exception e) {e.printStackTrace();}

        }
        // Below 60 fuel samples there is no range to show yet. The range timer is re-armed and the
        // field shows the "computing" message in red instead.
        if (IbusCommandHandler.fuelSampleCount < 60) {
            rangeTimerReady = false;
            try {if (fuelText != null && !prefs.getBoolean(StringDecoder.decode(-203143521930323L), false) && !prefs.getBoolean(StringDecoder.decode(-203199356505171L), false)) {
                fuelText.setText(getString(R.string.msg_compute_fuel_range));
                // The theme picks which red is used. With animation on, the bar drawable changes;
                // otherwise only the text colour does.
                if (!themeName.equals(StringDecoder.decode(-203280960883795L))) {
                            if (animated) fuelBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.segmented_red));
                    else fuelText.setTextColor(getResources().getColor(R.color.red));
                } else {
                            if (animated) fuelBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.segmented_red_normal));
                    else fuelText.setTextColor(getResources().getColor(R.color.brightred));
                }
            }}catch(Exception e) {e.printStackTrace();}
        }
        // This runs off the UI thread. It calls onFinish only when the range timer is ready and
        // timers are enabled. Any failure is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (rangeTimerReady && IbusCommandHandler.timerEnabled) try {
                    startupTimer.onFinish();
                }
                catch (Exception ignored) {}
            }
        }).start();

        // The eject button defaults to disabled and invisible. It is shown only when the
        // preference allows it, the phone source is active and eject is supported.
        if (ejectButton != null) {
            ejectButton.setEnabled(false);
            ejectButton.setVisibility(View.INVISIBLE);

            if (prefs.getBoolean(getString(R.string.prefkey_showbteject), true) && IbusCommandHandler.isPhoneSourceActive() && IbusCommandHandler.isEjectSupported()) {
                ejectButton.setEnabled(true);
                ejectButton.setVisibility(View.VISIBLE);
            }
        }
        try {
            isNavEnabled = MainActivity.prefs.getBoolean(getString(R.string.prefkey_enableNavIcon), true);
            loadSettings();
            applyTheme();

            // A non-numeric preference throws here. The outer catch then skips everything after it
            // in this block, including padding, panel sizing, the screen callback and
            // refreshValues.
            UsbService2.pulsesPerRev = Integer.parseInt(prefs.getString(getString(R.string.prefkey_rpmpulserev), StringDecoder.decode(-203302435720275L)));
            UsbService2.useAltCalc = prefs.getBoolean(StringDecoder.decode(-203293845785683L), false);
            applyPadding();
            if(getView() != null) CarStatusFlags.updateIcons(getView());

            appState.applyLights(getActivity(),getView(),false);
            if ((leftPanel != null) && (bottomPanel != null)) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The product is taken in int arithmetic before the division by 2.5, so the
                // fraction is truncated twice. For example, a size of 10 on a 1080 px, 160 dpi
                // screen gives 10800 / 160 = 67, then 67 / 2.5 = 26.8, which is stored as 26.
                int panelHeight = (int) ((Integer.parseInt(prefs.getString(getString(R.string.prefkey_panelTextSize), StringDecoder.decode(-202988903107667L))) * dm.heightPixels / dm.densityDpi) / 2.5);


                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
                // Both panels get the computed height plus 6 dp, so they stay in step.
                params3.height = (int) dpToPx((float) panelHeight + 6);

                // This can be negative. It is half the top padding of relLayout1 minus the panel
                // height, so a tall panel pulls the bottom panel upward.
                params3.topMargin = (getView().findViewById(R.id.relLayout1).getPaddingTop() / 2) - panelHeight;
                bottomPanel.setLayoutParams(params3);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) leftPanel.getLayoutParams();

                params2.height = (int) dpToPx((float) panelHeight + 6);

                leftPanel.setLayoutParams(params2);
                leftPanel.setMinimumHeight(panelHeight);
                // With showAlt, hideDrag chooses the left or bottom panel. A visible drag target
                // in horizontal layout hides both panels. Without showAlt, both are always hidden.
                if (showAlt && getView() != null)   {
                    ImageView img = getView().findViewById(R.id.dragTarget);
                    if (!hideDrag) {
                        if  (((img).getVisibility() == View.VISIBLE) && !verticalMirror) {
                            leftPanel.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.GONE);
                        }
                        else {
                            leftPanel.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.INVISIBLE);
                        }
                    }
                    else {
                        leftPanel.setVisibility(View.INVISIBLE);
                        bottomPanel.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    IbusCommandHandler.panelsHiddenPref = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.prefkey_flagtwo), false);
                    leftPanel.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                }
                showTextOnUi(boostText, IbusReceiver.lastMessage);
                showTextOnUi(boostTextAlt, IbusReceiver.lastMessage);
                // Only the panel that is currently shown is styled. Only its first two FrameLayout
                // children get a background; any further children are left alone.
                if (themeName.equals(StringDecoder.decode(-202984608140371L)) || flatPanelStyle) {
                    try {
                        ViewGroup panel;
                        if (!hideDrag) {
                            panel = leftPanel;
                        } else {
                            panel = bottomPanel;
                        }
                        if (panel.getChildAt(0) instanceof LinearLayout) {
                            LinearLayout linearLayout = (LinearLayout) panel.getChildAt(0);
                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                if (linearLayout.getChildAt(i) instanceof FrameLayout) {
                                    if (flatPanelStyle) {
                                        if (i == 0) {
                                            ((FrameLayout) linearLayout.getChildAt(i)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.surface));
                                        }
                                        if (i == 1) {
                                            ((FrameLayout) linearLayout.getChildAt(i)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.surface));
                                        }
                                    }
                                    else {
                                        if (i == 0) {
                                            ((FrameLayout) linearLayout.getChildAt(i)).setBackground(getResources().getDrawable(R.drawable.rect_bg_blue));
                                        }
                                        if (i == 1) {
                                            ((FrameLayout) linearLayout.getChildAt(i)).setBackground(getResources().getDrawable(R.drawable.rect_bg_alt));
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            layoutChanged = false;
            // The callback fires only when the active screen differs. If no listener is attached,
            // the exception is caught and printed.
            if (!Objects.equals(MainActivity.currentMode, StringDecoder.decode(-202890118859859L))) {
                try {
                    this.listener.onSelected(StringDecoder.decode(-202911593696339L));
                } catch (Exception ignored) {ignored.printStackTrace();
                }
            }
            if (IbusCommandHandler.isNavActive()) {
                refreshValues();
            }
        } catch (Exception ex) {ex.printStackTrace(); }
        try {
            int displayMode = IbusCommandHandler.displayMode;
            // Only display modes 0, 2, 4 and 5 need applyDisplayMode on resume.
            if (displayMode == 0 || displayMode == 2 || displayMode == 4 || displayMode == 5) {
                applyDisplayMode();
            }
            appContext.sendBroadcast(new Intent(StringDecoder.decode(-202915888663635L)));

            updateIconVisibility();
            int mirrorY = (int) dpToPx(Integer.parseInt(prefs.getString(getString(R.string.prefkey_mirrorY), StringDecoder.decode(-203049032649811L))));
            if (clockView != null) {
                RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                // params7 is a fresh set of params for the overlay. It copies only the clock's
                // left margin; the bottom margin and rules are added below.
                RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params6.bottomMargin = mirrorY;
                params7.leftMargin = params6.leftMargin;
                clockView.setLayoutParams(params6);
                params6 = (RelativeLayout.LayoutParams) clockLabel.getLayoutParams();
                params6.bottomMargin = mirrorY;
                clockLabel.setLayoutParams(params6);

                TextView labelText = getView().findViewById(R.id.labelText);
                ImageView segmentImage = getView().findViewById(R.id.segmentImage);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int panelHeight = (int) ((Integer.parseInt(prefs.getString(getString(R.string.prefkey_panelTextSize), StringDecoder.decode(-205961020476499L))) * dm.heightPixels / dm.densityDpi) / 2.5);

                overlayText = new TextView(requireContext());

                ((RelativeLayout) requireView()).addView(overlayText);
                overlayText.setVisibility(View.GONE);
                overlayText.setLayoutParams(params7);
                setTextSizeSp(overlayText, panelHeight);
                params7.bottomMargin = mirrorY;
                params7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The overlay sits after labelText when both the label and the segment image
                // exist, otherwise after the clock.
                if (labelText != null && segmentImage != null) {

                    params6 = (RelativeLayout.LayoutParams) labelText.getLayoutParams();
                    params6.bottomMargin = mirrorY;

                    labelText.setLayoutParams(params6);
                    params6 = (RelativeLayout.LayoutParams) segmentImage.getLayoutParams();
                    params6.bottomMargin = mirrorY;
                    params6.height = (int) dpToPx(panelHeight);
                    params6.addRule(RelativeLayout.CENTER_IN_PARENT);
                    segmentImage.setLayoutParams(params6);

                    setTextSizeSp(labelText, panelHeight);
                    params7.addRule(RelativeLayout.END_OF, labelText.getId());
                }
                else params7.addRule(RelativeLayout.END_OF, clockView.getId());


            }
        } catch (Exception ex) {ex.printStackTrace(); }
        final IntentFilter intentFilter;
        intentFilter = new IntentFilter();

        intentFilter.addAction(StringDecoder.decode(-205956725509203L));
        intentFilter.addAction(StringDecoder.decode(-206137114135635L));

        intentFilter.addAction(StringDecoder.decode(-205617423092819L));
        intentFilter.addAction(StringDecoder.decode(-205772041915475L));
        try {
            // If registration fails, the error is printed and the rest of onResume still runs.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(usbStatusReceiver, intentFilter);

            IntentFilter filter = new IntentFilter();
            filter.addAction(StringDecoder.decode(-206497891388499L));
            filter.addAction(StringDecoder.decode(-206227308448851L));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, filter);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, new IntentFilter(StringDecoder.decode(-206407697075283L)));
        } catch (Exception ex) {ex.printStackTrace(); }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // showWarnings runs only while startedThread is false.
                    if (!startedThread) {
                        showWarnings();

                    } } catch (Exception ex) {ex.printStackTrace();}
            }
        }).start();
        if (prefs.getBoolean(StringDecoder.decode(-204797084339283L), false) || IbusCommandHandler.isRadioActive())
        {
            Intent intent = new Intent(StringDecoder.decode(-204840034012243L));
            getActivity().sendBroadcast(intent);
        }
        if (loadingBar !=null) loadingBar.setVisibility(View.INVISIBLE);
        if (auxLoadingBar !=null) auxLoadingBar.setVisibility(View.INVISIBLE);
        // The refresh timer runs only in continuous polling mode.
        if (prefs.getBoolean(getString(R.string.prefkey_continuousPollingMode), false)) {
            startRefreshTimer();
        }
        try {
            // If the sensor helper is not ready, the dashboard is enabled only after 2000 ms. The
            // reminder and polling work then runs on a worker thread. lastCheckTime is stamped
            // before the helper is started.
            if (!carHelper.ready) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dashboardEnabled = true;
                        Log.d(StringDecoder.decode(-187312272477267L), StringDecoder.decode(-187230668098643L));
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // syncDone is static, so checkReminders runs at most once
                                        // per process, not once per resume.
                                        if (!syncDone) {
                                            checkReminders();
                                            syncDone = true;
                                        }

                                        // Each reminder slot reads its own key, formed from the
                                        // base key plus "1" or "2". Zero or a missing key disables
                                        // that slot.
                                        int serviceDistance = prefs.getInt(getString(R.string.prefkey_servicereminder) + "1", 0);
                                        if (serviceDistance > 0) {
                                            reminderActive = true;
                                            // The L suffix makes the product long. Without it, a
                                            // stored value of 40000 times 60000 would overflow
                                            // int. A value of 5 gives 300000.
                                            dispatchUpdate(1, serviceDistance * 60000L);
                                        } else reminderActive = false;

                                        int serviceDistance2 = prefs.getInt(getString(R.string.prefkey_servicereminder) + "2", 0);
                                        if (serviceDistance2 > 0) {
                                            reminderActive = true;
                                            dispatchUpdate(2, serviceDistance2 * 60000L);
                                        } else reminderActive = false;

                                        // Timers and USB polling start only when polling is
                                        // allowed, the USB link is up, the handler has started and
                                        // the first tab is showing. The initDone and
                                        // pollingStarted flags stop a second start.
                                        if (IbusCommandHandler.isPollingAllowed() && !initDone && UsbService.connected && IbusCommandHandler.startedFlag && MainTabsFragment.viewPager.getCurrentItem() == 0) {
                                            if (!initDone) startTimers();
                                            if (!pollingStarted) startUsbPolling();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } catch (Exception ex) {ex.printStackTrace();}
                    }

                }, 2000);
                lastCheckTime = System.currentTimeMillis();
                carHelper.start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (IbusCommandHandler.isPollingAllowed() && !initDone && UsbService.connected && IbusCommandHandler.startedFlag && MainTabsFragment.viewPager.getCurrentItem() == 0) {
                            if (!initDone) startTimers();
                            if (!pollingStarted) startUsbPolling();
                        }

                    }
                }).start();
            }
            broadcastDataValues();
        } catch (Exception ex) {ex.printStackTrace(); }
        // activeTags is rebuilt from the saved selection on every resume. An empty set leaves it
        // empty and skips the flow labels.
        Set<String> selections = prefs.getStringSet(getString(R.string.prefkey_secondaryRegData), Collections.emptySet());
        activeTags.clear();
        if (!selections.isEmpty()) {
            activeTags.addAll(selections);
            if (activeTags.contains(StringDecoder.decode(-204642465516627L)) && flowUnitLabel != null) {
                // This updates the shared UsbService2 flag and the local value together.
                boolean useAltCalc = UsbService2.useAltCalc = prefs.getBoolean(StringDecoder.decode(-204556566170707L), false);
                if (dataReady) {
                    if (useAltCalc) showTextOnUi(flowModeLabel, getString(R.string.msg_flow1));
                    else showTextOnUi(flowModeLabel, getString(R.string.msg_flow0));
                }
                // replaceAll treats its first argument as a regular expression.
                String tempt = getResources().getString(R.string.format_boost).replaceAll(StringDecoder.decode(-204767019568211L), StringDecoder.decode(-204672530287699L));
                showTextOnUi(flowUnitLabel,tempt);
            }
        }
    }


    /**
     * The style change is posted to the UI thread, so this can be called from a worker thread. It
     * needs an attached activity.
     */
    void clearBoldStyle(TextView l) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                l.setTypeface(null, Typeface.NORMAL);
            }
        });
    }

    final String serviceKey = StringDecoder.decode(-181312203164755L);
    final String colorKey = StringDecoder.decode(-180964310813779L);
    final String layoutKey = StringDecoder.decode(-180899886304339L);
    final String styleKey = StringDecoder.decode(-181037325257811L);
    /**
     * Builds the cell lists and the default order from the table, row by row. It then loads the
     * saved order, which is kept per display mode, and passes it to populateGrid.
     */
    void loadDragLayout() {

        cellViews = new ArrayList<TextView>();
        cellLayouts = new ArrayList<RelativeLayout>();
        defaultGridOrder = StringDecoder.decode(-203688982776915L);
        for (int i = 0; i < gaugeTable.getChildCount(); i++) {
            // get the next row

            TableRow tableRow = (TableRow) (gaugeTable.getChildAt(i));
            for (int j = 0; j < tableRow.getChildCount(); j++) {
                // Only TextView cells can be dragged and reordered. RelativeLayout cells are only
                // collected.
                if (tableRow.getChildAt(j) instanceof TextView) {
                    final TextView currentView = (TextView) tableRow.getChildAt(j);
                    // Each TextView's resource entry name plus a separator is appended in table
                    // order. This gives the default order string.
                    defaultGridOrder += getResources().getResourceEntryName(currentView.getId()) + StringDecoder.decode(-203710457613395L);
                    cellViews.add(currentView);
                    currentView.setOnDragListener(new ReorderDragListener());
                    currentView.setOnLongClickListener(new DragStartListener());
                }
                if (tableRow.getChildAt(j) instanceof RelativeLayout) {
                    RelativeLayout currentView = (RelativeLayout) tableRow.getChildAt(j);
                    cellLayouts.add(currentView);
                }
            }
        }
        String[] gridData = prefs.getString(ignitionOn + StringDecoder.decode(-203701867678803L) + IbusCommandHandler.displayMode, defaultGridOrder).split(StringDecoder.decode(-203727637482579L));
        try {
                // If the saved order is empty or starts with the marker value, the default is
                // written back and read again.
                if (gridData.length < 1|| gridData[0].equals(StringDecoder.decode(-203719047547987L))) {
                    prefs.edit().putString(ignitionOn + StringDecoder.decode(-203723342515283L) + IbusCommandHandler.displayMode, defaultGridOrder).apply(); // default
                gridData = prefs.getString(ignitionOn + StringDecoder.decode(-203749112319059L) + IbusCommandHandler.displayMode, defaultGridOrder).split(StringDecoder.decode(-203740522384467L));
            }
        }
        catch (Exception ex) {
            // On any failure the default order is stored and used instead.
            prefs.edit().putString(ignitionOn + StringDecoder.decode(-203903731141715L) + IbusCommandHandler.displayMode, defaultGridOrder).apply(); // default
            ex.printStackTrace();
            gridData = prefs.getString(ignitionOn + StringDecoder.decode(-203895141207123L) + IbusCommandHandler.displayMode, defaultGridOrder).split(StringDecoder.decode(-203920911010899L));
        }
        Log.i(StringDecoder.decode(-203912321076307L), Arrays.toString(gridData));

        // now populate all elements defined in the layout xml
        populateGrid(gridData);


    }

    /**
     * INVISIBLE keeps the space the icons take up, so the layout does not shift when images are
     * toggled.
     */
    void updateIconVisibility() {
        if (leftIcon != null && iconCenter != null) {
            if (showImages) {
                iconCenter.setVisibility(View.VISIBLE);
                leftIcon.setVisibility(View.VISIBLE);
            } else {
                iconCenter.setVisibility(View.INVISIBLE);
                leftIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

}
