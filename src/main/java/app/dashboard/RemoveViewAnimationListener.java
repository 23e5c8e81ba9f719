/*
 * Final step of the tap-triggered slide chain. When the last slide ends it turns simple mode off,
 * clears the state bits, refreshes icons and lights, and detaches the selector overlay. It reaches
 * the view, the fragment and the overlay through the ShowAnimationListener that created it.
 */
package app.dashboard;

import android.view.animation.Animation;

import com.e39.ak.e39ibus.app.CarStatusFlags;
import com.e39.ak.e39ibus.app.IbusCommandHandler;

class RemoveViewAnimationListener implements Animation.AnimationListener {

    RemoveViewAnimationListener(ShowAnimationListener sel) {
        this.sel = sel;
    }

    final ShowAnimationListener sel;


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        CarStatusFlags.simpleMode = false;
        CarStatusFlags.updateIcons(sel.cl.itemView);
        IbusCommandHandler.StatusFlags.updateStateBits(0);
        IbusCommandHandler.StatusFlags.updateGroupA(0);
        sel.cl.dashboard.appState.applyLights(sel.cl.dashboard.getActivity(), sel.cl.itemView, false);
        sel.group.removeView(sel.linearLayout);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
