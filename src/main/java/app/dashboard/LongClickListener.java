package app.dashboard;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import strings.StringDecoder;
import com.e39.ak.e39ibus.app.CarStatusFlags;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.SpeedometerFragment;
import com.e39.ak.e39ibus.app.UsbService;
import app.sysalia.SysaLiaFragment;

/**
 * Long-press handler for a dashboard item. The action comes from the long-click preference, and
 * every long press is reported as consumed.
 */
class LongClickListener implements View.OnLongClickListener {
    LongClickListener(DashboardFragment dashboard, View view) {
        this.dashboard = dashboard;
        this.itemView = view;
    }

    final DashboardFragment dashboard;
    final View itemView;

    @Override
    public boolean onLongClick(View v) {
        String operation = dashboard.prefs.getString(dashboard.getString(R.string.long_click_key), StringDecoder.decode(-232207565622355L));
        Log.i(StringDecoder.decode(-232250515295315L), StringDecoder.decode(-232151731047507L) + operation);
        if (operation.equals(StringDecoder.decode(-232856105684051L))) {
            DashboardFragment.speedometerOpened = true;
            dashboard.getActivity().getSupportFragmentManager().p().p(R.id.container, new SpeedometerFragment()).h();
        } else if (operation.equals(StringDecoder.decode(-233036494310483L))) {
            dashboard.getActivity().getSupportFragmentManager().p().p(R.id.container, new SysaLiaFragment()).h();
        } else if (operation.equals(StringDecoder.decode(-233053674179667L))
                || operation.equals(StringDecoder.decode(-233066559081555L))
                || operation.equals(StringDecoder.decode(-232963479866451L))
                || operation.equals(StringDecoder.decode(-232997839604819L))
                || operation.equals(StringDecoder.decode(-232619882482771L))
                || operation.equals(StringDecoder.decode(-232654242221139L))) {
            // The send runs on its own thread while the selector and animation run on the UI
            // thread, so their relative order is not fixed.
            new Thread(new SendTask(this, operation)).start();
            ViewGroup group = (ViewGroup) itemView;
            LinearLayout linearLayout = (LinearLayout) dashboard.getActivity().getLayoutInflater().inflate(R.layout.extra_control_selector, null);
            // Without isNavEnabled, nothing visual happens and the inflated selector is dropped.
            if (DashboardFragment.isNavEnabled) {
                boolean isNavigationIntegrationEnabled = dashboard.prefs.getBoolean(dashboard.getString(R.string.navigation_switch_key), false);
                if (isNavigationIntegrationEnabled) {
                    // Any exception from the status updates is ignored, so the selector is still
                    // added afterwards.
                    try {
                        CarStatusFlags.simpleMode = true;
                        CarStatusFlags.updateIcons(itemView);
                        IbusCommandHandler.StatusFlags.updateStateBits(0xFF);
                        IbusCommandHandler.StatusFlags.updateGroupA(0);
                        dashboard.appState.applyLights(dashboard.getActivity(), itemView, false);
                    } catch (Exception e) {

                    }
                    group.addView(linearLayout);
                }

                // The slide and its listener only apply when the item holds a sample_text view.
                RelativeLayout target = itemView.findViewById(R.id.sample_text);
                if (target != null) {
                    if (dashboard.flagC)
                         target.startAnimation(dashboard.slideUp());
                     else
                          target.startAnimation(dashboard.slideToLeft());
                          // This sits outside the if/else and applies to whichever slide was
                          // started.
                          target.getAnimation().setAnimationListener(new ResizeAnimationListener(this, target, group, linearLayout));
                }
            }
        } else if (operation.equals(StringDecoder.decode(-232551163006035L))) {
            // With sixthEnabled the frame is sent on every press. Otherwise it is sent only while
            // IbusCommandHandler.counter is 0, and later presses just show a message.
            if (CarStatusFlags.sixthEnabled) {
                int[] data = {0x3F, 0x05, 0x24, 0x0C, 0x00, 0x01, 0x00};
                UsbService.sendFrame(IbusCommandHandler.appendChecksum(data), false);
                dashboard.sendMessage(dashboard.getString(R.string.sixth_sent));

            } else {
                if (IbusCommandHandler.counter == 0) {
                    // Either of the two stored values selects this frame. Any other value selects
                    // the frame that differs only at index 5.
                    if (dashboard.prefs.getString(dashboard.getString(R.string.mfl_mode_switch_key), StringDecoder.decode(-232761616403539L)).equals(StringDecoder.decode(-232770206338131L))
                            || dashboard.prefs.getString(dashboard.getString(R.string.mfl_mode_switch_key), StringDecoder.decode(-232813156011091L)).equals(StringDecoder.decode(-232684306992211L))) {
                        int[] data = {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x08, 0x01, 0x00};
                        UsbService.sendFrame(IbusCommandHandler.appendChecksum(data), false);

                    } else {
                        int[] data = {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x10, 0x01, 0x00};
                        UsbService.sendFrame(IbusCommandHandler.appendChecksum(data), false);
                    }
                } else {
                    dashboard.sendMessage(dashboard.getString(R.string.already_sent));
                }
            }
        } else if (operation.equals(StringDecoder.decode(-232589817711699L))) {
            new Thread(new ResetTask(this)).start();
        }
        // Returning true consumes the event, so the ordinary click listener does not also fire.
        return true;
    }
}
