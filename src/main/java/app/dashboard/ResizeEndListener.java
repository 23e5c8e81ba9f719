package app.dashboard;

import android.view.animation.Animation;

import com.e39.ak.e39ibus.app.CarStatusFlags;
import com.e39.ak.e39ibus.app.IbusCommandHandler;

/**
 * Last stage of the long-press chain, like RemoveViewAnimationListener for the tap chain. After
 * the slide back ends, it leaves simple mode, clears the state bits, reapplies the app state and
 * removes the selector.
 */
class ResizeEndListener implements Animation.AnimationListener {

    ResizeEndListener(ResizeAnimationListener sel) {
        this.sel = sel;
    }

    final ResizeAnimationListener sel;


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        CarStatusFlags.simpleMode = false;
        CarStatusFlags.updateIcons(sel.lcl.itemView);
        IbusCommandHandler.StatusFlags.updateStateBits(0);
        IbusCommandHandler.StatusFlags.updateGroupA(0);
        sel.lcl.dashboard.appState.applyLights(sel.lcl.dashboard.getActivity(), sel.lcl.itemView, false);
        sel.group.removeView(sel.linearLayout);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
