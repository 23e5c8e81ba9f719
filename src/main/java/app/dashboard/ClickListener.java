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
 * Tap handler for a dashboard item. The action comes from the short-click preference and runs only
 * on the second of two taps that are close together.
 */
class ClickListener implements View.OnClickListener {
    ClickListener(DashboardFragment dashboard, View view) {
        this.dashboard = dashboard;
        this.itemView = view;
    }

    final DashboardFragment dashboard;
    final View itemView;

    @Override
    public void onClick(View v) {
        // The task is empty, so this only starts a thread that ends immediately.
        new Thread(new NoopTask(this)).start();
        // acts only on a click that follows the previous one within a second
        if (dashboard.lastSentTime + 1000 > System.currentTimeMillis()) {
            String operation = dashboard.prefs.getString(dashboard.getString(R.string.short_click_key), StringDecoder.decode(-231318507392083L));
            Log.i(StringDecoder.decode(-231327097326675L), StringDecoder.decode(-230970615041107L) + operation);
            if (operation.equals(StringDecoder.decode(-231151003667539L))) {
                DashboardFragment.speedometerOpened = true;
                dashboard.getActivity().getSupportFragmentManager().p().p(R.id.container, new SpeedometerFragment()).h();
            } else if (operation.equals(StringDecoder.decode(-231159593602131L))) {
                dashboard.getActivity().getSupportFragmentManager().p().p(R.id.container, new SysaLiaFragment()).h();
            } else if (operation.equals(StringDecoder.decode(-231039334517843L))
                    || operation.equals(StringDecoder.decode(-231069399288915L))
                    || operation.equals(StringDecoder.decode(-231790953794643L))
                    || operation.equals(StringDecoder.decode(-231825313533011L))
                    || operation.equals(StringDecoder.decode(-231722234317907L))
                    || operation.equals(StringDecoder.decode(-231756594056275L))) {
                // Sequence loading runs off the UI thread, so its timing relative to the animation
                // below is not fixed.
                new Thread(new SelectChannelTask(this, operation)).start();
                ViewGroup group = (ViewGroup) itemView;
                LinearLayout linearLayout = (LinearLayout) dashboard.getActivity().getLayoutInflater().inflate(R.layout.extra_control_selector, null);
                if (DashboardFragment.isNavEnabled) {
                    boolean isNavigationIntegrationEnabled = dashboard.prefs.getBoolean(dashboard.getString(R.string.navigation_switch_key), false);
                    if (isNavigationIntegrationEnabled) {
                        try {
                            CarStatusFlags.simpleMode = true;
                            CarStatusFlags.updateIcons(itemView);
                            IbusCommandHandler.StatusFlags.updateStateBits(0xFF);
                            IbusCommandHandler.StatusFlags.updateGroupA(0);
                            dashboard.appState.applyLights(dashboard.getActivity(), itemView, false);
                        } catch (Exception e) {

                        }
                        // The selector is added only when navigation integration is on.
                        // RemoveViewAnimationListener removes it later.
                        group.addView(linearLayout);
                    }

                    RelativeLayout target = itemView.findViewById(R.id.sample_text);
                    if (target != null) {
                        if (dashboard.flagC)
                            target.startAnimation(dashboard.slideUp());
                        else
                            target.startAnimation(dashboard.slideToLeft());
                        // This listener is attached to whichever slide was just started.
                        target.getAnimation().setAnimationListener(new ShowAnimationListener(this, target, group, linearLayout));
                    }
                }
            } else if (operation.equals(StringDecoder.decode(-231928392748115L))) {
                if (CarStatusFlags.sixthEnabled) {
                    int[] data = {0x3F, 0x05, 0x24, 0x0C, 0x00, 0x01, 0x00};
                    UsbService.sendFrame(IbusCommandHandler.appendChecksum(data), false);
                    dashboard.sendMessage(dashboard.getString(R.string.sixth_sent));
                } else {
                    // Unlike the long press, this path never checks the steering mode preference
                    // and always sends the frame with 0x08 at index 5.
                    if (IbusCommandHandler.counter == 0) {
                        int[] data = {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x08, 0x01, 0x00};
                        UsbService.sendFrame(IbusCommandHandler.appendChecksum(data), false);
                    } else {
                        dashboard.sendMessage(dashboard.getString(R.string.already_sent));
                    }
                }
            } else if (operation.equals(StringDecoder.decode(-231949867584595L))) {
                new Thread(new ReinitTask(this)).start();
            }
            // This resets the fragment's own counter, not IbusCommandHandler.counter, after any
            // matched or unmatched action.
            dashboard.counter = 0;
        }
        // The time is stamped on every tap, acted on or not. A first tap only arms the handler,
        // and a third quick tap runs the action again.
        dashboard.lastSentTime = System.currentTimeMillis();
    }
}
