/*
 * Shows which dashboard indicators are active, using int arrays that arrive as local broadcasts.
 * onCreateView inflates the layout, builds two IndicatorSets, sets the scroll view height from the
 * screen size and applies text sizes. ibusReceiver is registered in onResume and unregistered in
 * onPause; it passes each matching array to updateIndicators. updateIndicators decodes the array
 * into both sets through decodeIndicators and isFlagSet, joins the labels of the set flags, and
 * posts the text and visibility changes to the UI thread. PollThread sends a radio command frame
 * every 200 ms for as long as the volatile polling flag stays true.
 */
package app.dashboard2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;

import java.util.Objects;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import strings.StringDecoder;

public class CarInfoFragment extends Fragment {
    TextView mainText;
    TextView titleText;
    TextView labelLeft;
    TextView labelRight;
    ImageView icon;
    TextView unitText;
    TextView valueText;
    /**
     * The primary set is decoded with small=true and fills mainText; the secondary set is decoded
     * with small=false and fills valueText.
     */
    IndicatorSet primaryIndicators;
    IndicatorSet secondaryIndicators;

    SharedPreferences prefs;
    /**
     * Volatile because the PollThread loop reads it while onPause writes it from the main thread.
     */
    public volatile boolean polling = false;
    /**
     * Created when the fragment is constructed; a Thread object can be started only once.
     */
    public PollThread pollThread = new PollThread();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.f_car, container, false);
        // Both sets load the same label array, so a flag index means the same label in either set.
        primaryIndicators = new IndicatorSet(getActivity());
        secondaryIndicators = new IndicatorSet(getActivity());

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mainText = (TextView) view.findViewById(R.id.main);
        titleText = (TextView) view.findViewById(R.id.title);
        labelLeft = (TextView) view.findViewById(R.id.left_label);
        labelRight = (TextView) view.findViewById(R.id.right_label);
        icon = (ImageView) view.findViewById(R.id.car_symbol);
        unitText = (TextView) view.findViewById(R.id.unit);
        valueText = (TextView) view.findViewById(R.id.val);

        // The decoded suffix is appended to whatever title text the layout supplies.
        String str = titleText.getText() + StringDecoder.decode(-256332396923987L);

        titleText.setText(str);

        // mutate() gives this ImageView its own drawable state, so the tint does not spread to
        // other users of the same resource.
        icon.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);

        // Stays hidden until updateIndicators finds at least one active primary indicator.
        icon.setVisibility(View.GONE);
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;
        // A third of the shorter side, truncated: on a 1280x720 screen, 720 / 2.9 = 248.27, so min
        // is 248 px.
        int min = (int) (height > width ? width / 2.9 : height / 2.9);

        ScrollView sv = (ScrollView) view.findViewById(R.id.scroll);
        // Change ScrollView height
        ViewGroup.LayoutParams svlp = sv.getLayoutParams();

        // LayoutParams heights are in pixels, so min is used unchanged.
        svlp.height = min;
        sv.setLayoutParams(svlp);

        // Must run after the views are looked up, because the icon is used without a null check.
        applyTextSizes();

        return view;
    }

    public class PollThread extends Thread {
        @Override
        public void run() {
            // Thread.run() with no Runnable does nothing; all the work is in the loop below.
            super.run();
            // The volatile flag is read again on every pass, so clearing polling stops the loop
            // after at most one more 200 ms sleep.
            while(polling) {
                // About five frames per second while polling.
                UsbService.sendFrame(IbusCommandHandler.RADIO_COMMAND, false);
                try {
                    sleep(200);
                } catch (InterruptedException ie) {
                    // An interrupt is only logged and the loop continues; only polling = false
                    // ends it.
                    ie.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(StringDecoder.decode(-257161325612115L), StringDecoder.decode(-257208570252371L));
        try {
            // Failures are logged, not rethrown, so pausing always goes on to clear polling.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ibusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ends the PollThread loop if it is running.
        polling = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(StringDecoder.decode(-256366756662355L), StringDecoder.decode(-257084016200787L));
        try {
            // The receiver is registered only while the fragment is resumed, so broadcasts do not
            // update views while it is paused.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ibusReceiver,
                    new IntentFilter(StringDecoder.decode(-257118375939155L)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies text sizes derived from the base size computed for the current resources.
     */
    void applyTextSizes() {
        // The base size is in sp and drives both the text sizes and the icon height.
        int base = app.util.DimensionUtil.getTextSizeSp(getResources()); // base in sp

        int mainSize = base;
        // Labels are 2 sp smaller than the main text: a base of 18 gives main text at 18 sp,
        // labels at 16 sp and an icon height of dpToPx(23).
        int labelSize = base - 2;

        setTextSizeSafe(titleText, mainSize);
        setTextSizeSafe(unitText, mainSize);
        setTextSizeSafe(valueText, mainSize);

        setTextSizeSafe(mainText, mainSize);

        setTextSizeSafe(labelLeft, labelSize);
        setTextSizeSafe(labelRight, labelSize);

        // icon height follows the base text size
        try {
            // Any exception here, such as missing layout params, leaves the icon height unchanged.
            android.view.ViewGroup.LayoutParams lp = icon.getLayoutParams();
            // base + 5 is treated as dp and converted to px: 23 dp at 480 dpi is 23 * 3 = 69 px.
            int iconDp = (int) dpToPx(base + 5);
            lp.height = iconDp;
            icon.setLayoutParams(lp);
        } catch (Exception ignored) {
        }
    }

    void setTextSizeSafe(TextView tv, int sizeSp) {
        // Null views are skipped, so a layout that lacks one of them does not crash.
        if (tv != null) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    // Tests the bit of flags that the given mask string selects
    boolean isFlagSet(String mask, int flags) {
        // Each of the eight decoded masks selects one of bits 0 to 7, and any other mask gives
        // false. For example, with flags 12 (binary 1100), the third mask tests 12 & 4 = 4, so the
        // result is true.
        if (mask.equals(StringDecoder.decode(-256809138293843L))) {
            return (flags & 1) == 1;
        } else if (mask.equals(StringDecoder.decode(-256822023195731L))) {
            return (flags & 2) == 2;
        } else if (mask.equals(StringDecoder.decode(-256852087966803L))) {
            return (flags & 4) == 4;
        } else if (mask.equals(StringDecoder.decode(-256864972868691L))) {
            return (flags & 8) == 8;
        } else if (mask.equals(StringDecoder.decode(-256860677901395L))) {
            return (flags & 16) == 16;
        } else if (mask.equals(StringDecoder.decode(-256736123849811L))) {
            return (flags & 32) == 32;
        } else if (mask.equals(StringDecoder.decode(-256766188620883L))) {
            return (flags & 64) == 64;
        } else if (mask.equals(StringDecoder.decode(-256779073522771L))) {
            return (flags & 128) == 128;
        } else {
            return false;
        }
    }

    void decodeIndicators(int[] data, IndicatorSet indicatorSet, boolean small) {
        // The small set reads from index 15 and the large set from index 8. The array must reach
        // the highest index read: index 18 for the small set in the default layout.
        int offset = small ? 15 : 8;
        // The preference is read twice, each time with its own default and comparison value. The
        // two layout branches run only when neither comparison matches; otherwise the final else
        // branch decodes the data.
        if (!prefs.getString(getString(R.string.indicator_set), StringDecoder.decode(-256774778555475L)).equals(StringDecoder.decode(-256791958424659L)) && !prefs.getString(getString(R.string.indicator_set), StringDecoder.decode(-256946577247315L)).equals(StringDecoder.decode(-256963757116499L))) {
            // The static altLayout flag switches to base index 14 or 6 and ignores offset.
            if (IbusCommandHandler.altLayout) {
                int base = small ? 14 : 6;
                indicatorSet.flags[11] = isFlagSet(StringDecoder.decode(-256980936985683L), data[base]);
                indicatorSet.flags[5] = isFlagSet(StringDecoder.decode(-256993821887571L), data[base]);
                // This flag is true when either its bit in byte base or its bit in byte base + 1
                // is set.
                indicatorSet.flags[8] = isFlagSet(StringDecoder.decode(-256886447705171L), data[base]) || isFlagSet(StringDecoder.decode(-256899332607059L), data[base + 1]);
                indicatorSet.flags[7] = isFlagSet(StringDecoder.decode(-256895037639763L), data[base]) || isFlagSet(StringDecoder.decode(-256907922541651L), data[base + 1]);
                indicatorSet.flags[22] = isFlagSet(StringDecoder.decode(-256937987312723L), data[base]);
                indicatorSet.flags[4] = isFlagSet(StringDecoder.decode(-255439043726419L), data[base]);
                indicatorSet.flags[1] = isFlagSet(StringDecoder.decode(-255434748759123L), data[base]);
                indicatorSet.flags[17] = isFlagSet(StringDecoder.decode(-255447633661011L), data[base]);
                indicatorSet.flags[18] = isFlagSet(StringDecoder.decode(-255477698432083L), data[base + 1]);
                indicatorSet.flags[3] = isFlagSet(StringDecoder.decode(-255490583333971L), data[base + 1]);
                indicatorSet.flags[2] = isFlagSet(StringDecoder.decode(-255486288366675L), data[base + 1]);
                indicatorSet.flags[6] = isFlagSet(StringDecoder.decode(-255361734315091L), data[base + 1]);
                indicatorSet.flags[12] = isFlagSet(StringDecoder.decode(-255391799086163L), data[base + 1]);
                indicatorSet.flags[9] = isFlagSet(StringDecoder.decode(-255404683988051L), data[base + 2]);
                indicatorSet.flags[10] = isFlagSet(StringDecoder.decode(-255400389020755L), data[base + 2]);
                indicatorSet.flags[13] = isFlagSet(StringDecoder.decode(-255413273922643L), data[base + 2]);
                indicatorSet.flags[14] = isFlagSet(StringDecoder.decode(-255580777647187L), data[base + 2]);
                indicatorSet.flags[15] = isFlagSet(StringDecoder.decode(-255593662549075L), data[base + 2]);
                indicatorSet.flags[16] = isFlagSet(StringDecoder.decode(-255589367581779L), data[base + 2]);
                indicatorSet.flags[19] = isFlagSet(StringDecoder.decode(-255602252483667L), data[base + 2]);
                indicatorSet.flags[20] = isFlagSet(StringDecoder.decode(-255632317254739L), data[base + 2]);
                indicatorSet.flags[23] = isFlagSet(StringDecoder.decode(-255507763203155L), data[base + 3]);
            } else {
                indicatorSet.flags[22] = isFlagSet(StringDecoder.decode(-255503468235859L), data[offset]) || isFlagSet(StringDecoder.decode(-255516353137747L), data[offset + 2]);
                indicatorSet.flags[17] = isFlagSet(StringDecoder.decode(-255546417908819L), data[offset]);
                indicatorSet.flags[18] = isFlagSet(StringDecoder.decode(-255559302810707L), data[offset]);
                indicatorSet.flags[10] = isFlagSet(StringDecoder.decode(-255555007843411L), data[offset]);
                indicatorSet.flags[9] = isFlagSet(StringDecoder.decode(-255155575884883L), data[offset]);
                indicatorSet.flags[5] = isFlagSet(StringDecoder.decode(-255185640655955L), data[offset + 1]);
                indicatorSet.flags[7] = isFlagSet(StringDecoder.decode(-255198525557843L), data[offset + 1]) || isFlagSet(StringDecoder.decode(-255194230590547L), data[offset + 2]);
                indicatorSet.flags[13] = isFlagSet(StringDecoder.decode(-255207115492435L), data[offset + 1]);
                indicatorSet.flags[20] = isFlagSet(StringDecoder.decode(-255099741310035L), data[offset + 1]);
                indicatorSet.flags[11] = isFlagSet(StringDecoder.decode(-255112626211923L), data[offset + 1]);
                indicatorSet.flags[12] = isFlagSet(StringDecoder.decode(-255108331244627L), data[offset + 1]);
                indicatorSet.flags[14] = isFlagSet(StringDecoder.decode(-255121216146515L), data[offset + 1]);
                indicatorSet.flags[16] = isFlagSet(StringDecoder.decode(-255151280917587L), data[offset + 1]);
                indicatorSet.flags[19] = isFlagSet(StringDecoder.decode(-255301604772947L), data[offset + 2]);
                indicatorSet.flags[6] = isFlagSet(StringDecoder.decode(-255297309805651L), data[offset + 2]);
                indicatorSet.flags[2] = isFlagSet(StringDecoder.decode(-255310194707539L), data[offset + 2]);
                indicatorSet.flags[3] = isFlagSet(StringDecoder.decode(-255340259478611L), data[offset + 2]);
                indicatorSet.flags[4] = isFlagSet(StringDecoder.decode(-255353144380499L), data[offset + 3]);
                indicatorSet.flags[15] = isFlagSet(StringDecoder.decode(-255348849413203L), data[offset + 3]);
                indicatorSet.flags[8] = isFlagSet(StringDecoder.decode(-255224295361619L), data[offset + 3]) || isFlagSet(StringDecoder.decode(-255254360132691L), data[offset + 3]);
                indicatorSet.flags[1] = isFlagSet(StringDecoder.decode(-255267245034579L), data[offset + 3]);
                indicatorSet.flags[21] = isFlagSet(StringDecoder.decode(-255262950067283L), data[offset + 3]);
                // Only the large set reads a fifth byte.
                if (!small) {
                    indicatorSet.flags[23] = isFlagSet(StringDecoder.decode(-255275834969171L), data[offset + 4]);
                }
            }
        } else {
            // The flag indices used here differ from those in the two layouts above.
            indicatorSet.flags[19] = isFlagSet(StringDecoder.decode(-255993094507603L), data[offset]);
            indicatorSet.flags[6] = isFlagSet(StringDecoder.decode(-256005979409491L), data[offset]);
            indicatorSet.flags[17] = isFlagSet(StringDecoder.decode(-256001684442195L), data[offset]);
            indicatorSet.flags[18] = isFlagSet(StringDecoder.decode(-256014569344083L), data[offset]);
            indicatorSet.flags[1] = isFlagSet(StringDecoder.decode(-256044634115155L), data[offset]);
            indicatorSet.flags[2] = isFlagSet(StringDecoder.decode(-255920080063571L), data[offset]);
            // For the same byte, the small and large sets send some bits to different flag
            // indices, for example 10/9 versus 12/11.
            if (!small) {
                indicatorSet.flags[10] = isFlagSet(StringDecoder.decode(-255915785096275L), data[offset + 1]);
                indicatorSet.flags[9] = isFlagSet(StringDecoder.decode(-255928669998163L), data[offset + 1]);
            } else {
                indicatorSet.flags[12] = isFlagSet(StringDecoder.decode(-255958734769235L), data[offset + 1]);
                indicatorSet.flags[11] = isFlagSet(StringDecoder.decode(-255971619671123L), data[offset + 1]);
            }
            indicatorSet.flags[5] = isFlagSet(StringDecoder.decode(-255967324703827L), data[offset + 1]);
            if (!small) {
                indicatorSet.flags[11] = isFlagSet(StringDecoder.decode(-256117648559187L), data[offset + 1]);
                indicatorSet.flags[12] = isFlagSet(StringDecoder.decode(-256147713330259L), data[offset + 1]);
            } else {
                indicatorSet.flags[9] = isFlagSet(StringDecoder.decode(-256160598232147L), data[offset + 1]);
                indicatorSet.flags[10] = isFlagSet(StringDecoder.decode(-256156303264851L), data[offset + 1]);
            }
            indicatorSet.flags[7] = isFlagSet(StringDecoder.decode(-256169188166739L), data[offset + 1]);
            if (!small) {
                indicatorSet.flags[13] = isFlagSet(StringDecoder.decode(-256061813984339L), data[offset + 2]);
                indicatorSet.flags[14] = isFlagSet(StringDecoder.decode(-256074698886227L), data[offset + 2]);
            } else {
                indicatorSet.flags[13] = isFlagSet(StringDecoder.decode(-256070403918931L), data[offset + 2]);
                indicatorSet.flags[14] = isFlagSet(StringDecoder.decode(-256083288820819L), data[offset + 2]);
            }
            indicatorSet.flags[22] = isFlagSet(StringDecoder.decode(-256113353591891L), data[offset + 2]);
            indicatorSet.flags[8] = isFlagSet(StringDecoder.decode(-255713921633363L), data[offset + 2]);
            indicatorSet.flags[15] = isFlagSet(StringDecoder.decode(-255709626666067L), data[offset + 2]);
            indicatorSet.flags[3] = isFlagSet(StringDecoder.decode(-255722511567955L), data[offset + 2]);
            indicatorSet.flags[4] = isFlagSet(StringDecoder.decode(-255752576339027L), data[offset + 2]);
            // Moves offset forward so the last flag is read from byte offset + 4.
            offset = offset + 4;
            if (!small) {
                indicatorSet.flags[23] = isFlagSet(StringDecoder.decode(-255765461240915L), data[offset]);
            }
        }
    }

    public float dpToPx(float dp) {
        // The float cast keeps the division fractional: 320 dpi / 160 gives a factor of 2.0, so 10
        // dp becomes 20 px.
        return dp * ((float) getActivity().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public void updateIndicators(int[] data) {
        // Flags are never cleared. Each decode overwrites only the indices it assigns, so any
        // other index keeps the value from an earlier message.
        decodeIndicators(data, primaryIndicators, true);
        decodeIndicators(data, secondaryIndicators, false);

        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        boolean found = false, found2 = false;
        for (int i = 0; i < primaryIndicators.flags.length; i++) {
            if (primaryIndicators.flags[i]) {
                // A separator is added before each label unless the builder still equals the
                // decoded start value.
                if (!(sb.toString().equals(StringDecoder.decode(-256323806989395L)))) {
                    sb.append(StringDecoder.decode(-256328101956691L));
                }
                sb.append(primaryIndicators.labels[i]);
                found = true;
            }
        }

        for (int i = 0; i < secondaryIndicators.flags.length; i++) {
            if (secondaryIndicators.flags[i]) {
                if (!(sb2.toString().equals(StringDecoder.decode(-256353871760467L)))) {
                    sb2.append(StringDecoder.decode(-256340986858579L));
                }
                sb2.append(primaryIndicators.labels[i]);
                found2 = true;
            }
        }
        final String mainLabels = sb.toString();
        final String valueLabels = sb2.toString();
        // The results are copied into locals for the Runnable, which applies every view change on
        // the UI thread.
        final boolean mainFound = found;

        boolean valueFound = found2;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (valueFound) {
                    valueText.setText(valueLabels);

                } else {
                    valueText.setText(getString(R.string.no_active_indicators));
                }
                // When any primary flag is set, the joined labels and the icon are shown and the
                // side labels are hidden; otherwise the reverse.
                if (mainFound) {
                    mainText.setText(mainLabels);
                    labelRight.setVisibility(View.GONE);
                    labelLeft.setVisibility(View.GONE);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    mainText.setText(StringDecoder.decode(-256448361040979L));
                    labelRight.setVisibility(View.VISIBLE);
                    labelLeft.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.GONE);
                }
            }
        });
    }

    BroadcastReceiver ibusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other broadcast actions are ignored.
            if (Objects.equals(intent.getAction(), StringDecoder.decode(-24992573459539L))) {
                // The update runs only when the data extra is present and both of the other two
                // extras are absent.
                if (intent.hasExtra(StringDecoder.decode(-256585799994451L)) && intent.hasExtra(StringDecoder.decode(-256628749667411L)) == false && intent.hasExtra(StringDecoder.decode(-256267972414547L)) == false) {
                    // The array is read from the extra named by its own decoded key.
                    updateIndicators(intent.getIntArrayExtra(StringDecoder.decode(-256302332152915L)));
                }
            }
        }
    };
}
