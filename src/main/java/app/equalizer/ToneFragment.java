/*
 * Shows four tone seek bars (balance, fader, treble and bass), each ranging 0 to 30 with 15 as the
 * default when nothing is saved, plus a reset button. Every change sends a frame through
 * UsbService.sendFrame, with no switch to suppress it, using one of four IbusCommands position
 * builders. It also saves the value in default shared preferences under the bar's name.
 * onCreateView sets the background, binds the controls and then applies theme drawables;
 * applyColors needs this order because it uses the fields that bindControls fills. Reset moves all
 * four bars to 15 through the same listeners.
 */
package app.equalizer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import app.ibus2.IbusCommands;
import app.util.DimensionUtil;

import java.util.Objects;

public class ToneFragment extends Fragment {

  SharedPreferences prefs;
  SeekBar balanceSeekBar, faderSeekBar, trebleSeekBar, bassSeekBar;
  Button resetButton;

  @Override
  public View onCreateView(
      LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

    View view = layoutInflater.inflate(2131492971, viewGroup, false);
    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
    // Objects.equals accepts a null themeName, which then takes the non-Light background.
    if (Objects.equals(MainActivity.themeName, "Light"))
      view.setBackgroundColor(getResources().getColor(2131099785));
    else view.setBackgroundColor(getResources().getColor(2131099695));

    bindControls(view);
    applyColors(view);
    return view;
  }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("Tone","paused");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Tone","resumed");
    }




  /**
   * Maps the saved theme name to a button background, one progress drawable for treble and bass,
   * one for balance and fader, a shared thumb, and one color applied across the whole view.
   */
  void applyColors(View view) {
    // balancePr is the progress drawable of the balance and fader bars
    int pr, thumb, col0, but, balancePr = 2131231737;
    String theme = prefs.getString(getString(2131952279), "Dark");
    switch (theme) {
      // default falls through into Dark, so a missing or unrecognised theme name gets the Dark
      // resources. Every theme except Light uses the same color id.
      default:
      case "Dark":
        but = 2131231232;
        pr = 2131231735;
        thumb = 2131231286;
        col0 = 2131100473;
        break;
      case "Blue":
        but = 2131231234;
        thumb = 2131231287;
        pr = 2131231736;
        col0 = 2131100473;
        break;
      case "Red":
        but = 2131231237;
        thumb = 2131231290;
        pr = 2131231741;
        col0 = 2131100473;
        break;
      case "Green":
        but = 2131231242;
        thumb = 2131231288;
        pr = 2131231739;

        col0 = 2131100473;
        break;
      case "Yellow":
        but = 2131231252;
        thumb = 2131231292;
        pr = 2131231750;
        balancePr = 2131231748;
        col0 = 2131100473;  
        break;
      case "White":
        but = 2131231238;
        thumb = 2131231291;
        pr = 2131231749;
        col0 = 2131100473;
        break;
      case "Light":
        but = 2131231236;
        thumb = 2131231289;
        pr = 2131231740;
        balancePr = 2131231738;
        col0 = 2131099695;      
        break;
    }

    DimensionUtil dimensionU = new DimensionUtil();
    dimensionU.applyColor((ViewGroup) view, ContextCompat.getColor(getContext(), col0));
    // Treble and bass share pr, while fader and balance share balancePr; all four bars use the
    // same thumb.
    trebleSeekBar.setThumb(getResources().getDrawable(thumb));
    bassSeekBar.setThumb(getResources().getDrawable(thumb));
    trebleSeekBar.setProgressDrawable(getResources().getDrawable(pr));
    bassSeekBar.setProgressDrawable(getResources().getDrawable(pr));

    faderSeekBar.setThumb(getResources().getDrawable(thumb));
    balanceSeekBar.setThumb(getResources().getDrawable(thumb));
    faderSeekBar.setProgressDrawable(getResources().getDrawable(balancePr));
    balanceSeekBar.setProgressDrawable(getResources().getDrawable(balancePr));

    // resetButton is assigned in bindControls, so that method must run before this one or the
    // field is still null here.
    resetButton.setBackground(getResources().getDrawable(but));
  }

  /**
   * Finds each bar, restores its saved value, sets its range to 0 to 30 and only then attaches its
   * listener, so restoring values sends no frame and rewrites nothing.
   */
  void bindControls(View view) {
    balanceSeekBar = view.findViewById(R.id.seekBar3);
    // 15 is the midpoint of 0 to 30 and is used when no value has been saved yet.
    balanceSeekBar.setProgress(prefs.getInt("balance", 15));
    balanceSeekBar.setMax(30);
    resetButton = view.findViewById(R.id.reset);
    balanceSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            System.out.println("Seekbar progress balance " + progress);
            // Balance uses buildPosition1Frame, while bass uses 2, fader 3 and treble 4, so the
            // builder number does not follow the order in which the bars are bound.
            UsbService.sendFrame(IbusCommands.buildPosition1Frame(progress), false);
            prefs.edit().putInt("balance", progress).apply();
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    faderSeekBar = view.findViewById(R.id.seekBar5);
    faderSeekBar.setProgress(prefs.getInt("fader", 15));
    faderSeekBar.setMax(30);
    faderSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
              System.out.println("Seekbar progress fader " + progress);
            UsbService.sendFrame(IbusCommands.buildPosition3Frame(progress), false);
            prefs.edit().putInt("fader", progress).apply();
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    trebleSeekBar = view.findViewById(R.id.seekBar7);
    trebleSeekBar.setProgress(prefs.getInt("treble", 15));
    trebleSeekBar.setMax(30);
    trebleSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
              System.out.println("Seekbar progress treble " + progress);
            UsbService.sendFrame(IbusCommands.buildPosition4Frame(progress), false);
            prefs.edit().putInt("treble", progress).apply();
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });

    bassSeekBar = view.findViewById(2131297300);
    bassSeekBar.setProgress(prefs.getInt("bass", 15));
    bassSeekBar.setMax(30);
    bassSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
              System.out.println("Seekbar progress bass " + progress);
            UsbService.sendFrame(IbusCommands.buildPosition2Frame(progress), false);
            prefs.edit().putInt("bass", progress).apply();
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });

    // Reset calls setProgress instead of sending frames itself, so each bar that actually moves
    // fires its own listener, which sends and saves 15. Example: balance at 20 and the others at
    // 15 means only buildPosition1Frame(15) is sent and only "balance" is written.
    resetButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            balanceSeekBar.setProgress(15);
            faderSeekBar.setProgress(15);
            trebleSeekBar.setProgress(15);
            bassSeekBar.setProgress(15);
          }
        });
  }

}
