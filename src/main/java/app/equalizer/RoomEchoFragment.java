/*
 * Shows two linked seek bars, each ranging 0 to 7. Their positions are saved in default shared
 * preferences under "room" and "echo". While sendToBus is true, each position is also sent as a
 * frame through UsbService.sendFrame, built with EqualizerFragment.dspMemo. onCreateView sets the
 * background, then bindSeekBars restores saved values and attaches listeners, and only then does
 * applyColors style the bars, because applyColors uses the bar fields that bindSeekBars fills.
 * Dropping either bar to 0 forces the other bar to 0 as well.
 */
package app.equalizer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import app.ibus2.IbusCommands;
import app.util.DimensionUtil;

import java.util.Objects;

public class RoomEchoFragment extends Fragment {

  public SeekBar roomSeekBar;
  public SeekBar echoSeekBar;
  SharedPreferences prefs;
  /**
   * Static, so one switch covers every instance. When it is false, moving a bar still saves its
   * value and still applies the zero coupling, but no frame is sent.
   */
  public static boolean sendToBus = true;

  @Override
  public View onCreateView(LayoutInflater lf, ViewGroup vg, Bundle savedInstanceState) {
    View view = lf.inflate(2131492951, vg, false);
    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
    // Objects.equals accepts a null themeName, which then takes the non-Light background.
    if (Objects.equals(MainActivity.themeName, "Light"))
      view.setBackgroundColor(getResources().getColor(2131099785));
    else view.setBackgroundColor(getResources().getColor(2131099695));

    bindSeekBars(view);
    applyColors(view);
    return view;
  }



  @Override
  public void onResume() {
    super.onResume();
    Log.i("RaumHall", "resumed");
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.i("RaumHall", "paused");
  }

  /**
   * Picks a color, a progress drawable and a thumb drawable from the theme name stored in
   * preferences. The color goes to the whole view and the drawables go to both bars.
   */
  void applyColors(View view) {
    int colorCode, pr, thumb;
    String theme = prefs.getString(getString(2131952279), "Dark");
    switch (theme) {
      // default sits above "Dark" and falls through into it, so a missing or unknown theme name
      // such as "Purple" gets the Dark resources. Every theme except Light shares the same color
      // id.
      default:
      case "Dark":
        colorCode = 2131100473; pr = 2131231742; thumb = 2131231286;
        break;
      case "Blue":
        colorCode = 2131100473; pr = 2131231743; thumb = 2131231287;
        break;
      case "Red":
        colorCode = 2131100473; pr = 2131231746; thumb = 2131231290;
        break;
      case "Green":
        colorCode = 2131100473; pr = 2131231744; thumb = 2131231288;
        break;
      case "Yellow":
       colorCode = 2131100473; pr = 2131231748; thumb = 2131231292;
        break;
      case "White":
      colorCode = 2131100473; pr = 2131231747; thumb = 2131231291;
        break;
      case "Light":
        colorCode = 2131099695; pr = 2131231745; thumb = 2131231289;
        break;
    }
    DimensionUtil dimensionU = new DimensionUtil();
    dimensionU.applyColor((ViewGroup) view, ContextCompat.getColor(getContext(), colorCode));
     echoSeekBar.setThumb(getResources().getDrawable(thumb));
     roomSeekBar.setThumb(getResources().getDrawable(thumb));
     echoSeekBar.setProgressDrawable(getResources().getDrawable(pr));
     roomSeekBar.setProgressDrawable(getResources().getDrawable(pr));

  }

  public void disableSeekBars() {
    echoSeekBar.setEnabled(false);
    roomSeekBar.setEnabled(false);
  }

  public void enableSeekBars() {
    echoSeekBar.setEnabled(true);
    roomSeekBar.setEnabled(true);
  }

  /**
   * Each bar gets its saved value before its listener is attached, so restoring from preferences
   * sends no frame and rewrites nothing.
   */
  public void bindSeekBars(View view) {
    roomSeekBar = view.findViewById(R.id.seekBar2);
    roomSeekBar.setProgress(prefs.getInt("room", 0));
    roomSeekBar.setMax(7);
    roomSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            System.out.println("Seekbar progress room " + progress);
            // The room bar builds its frame with buildDirectFrameAlt, while the echo bar uses
            // buildDirectFrame; both take the current dspMemo.
            if (sendToBus)
              UsbService.sendFrame(IbusCommands.buildDirectFrameAlt(progress, EqualizerFragment.dspMemo), false);
            prefs.edit().putInt("room", progress).apply();
            // Setting echo to 0 fires the echo listener, which sends and saves echo 0 and then
            // sets room to 0 again. Room is already 0, so the chain stops there. Example: room 3
            // and echo 5, user drags room to 0, giving a room frame and room=0, then an echo frame
            // and echo=0.
            if (progress == 0) echoSeekBar.setProgress(0);
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });

    echoSeekBar = view.findViewById(R.id.seekBar);
    echoSeekBar.setProgress(prefs.getInt("echo", 0));
    echoSeekBar.setMax(7);
    echoSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            System.out.println("Seekbar progress echo " + progress);
            if (sendToBus)
              UsbService.sendFrame(IbusCommands.buildDirectFrame(progress, EqualizerFragment.dspMemo), false);
            prefs.edit().putInt("echo", progress).apply();
            // This mirrors the room bar: echo reaching 0 resets room, which in turn sends and
            // saves room 0 if room was not already there.
            if (progress == 0) roomSeekBar.setProgress(0);
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });
  }
}
