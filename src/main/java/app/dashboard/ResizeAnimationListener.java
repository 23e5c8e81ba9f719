/*
 * Second step of the long-press slide chain, run when the first slide ends. When the fragment's
 * flagC is set it advances a stored scale, rebuilds the grid from a stored list, resizes the
 * target to a share of screen height and slides it to the right. Otherwise it slides the target in
 * from the right. Either way, ResizeEndListener receives the end of that second slide.
 */
package app.dashboard;

import android.graphics.Point;
import android.view.Display;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import strings.StringDecoder;

class ResizeAnimationListener implements Animation.AnimationListener {

    ResizeAnimationListener(LongClickListener lcl, RelativeLayout target, ViewGroup group, LinearLayout linearLayout) {
        this.lcl = lcl;
        this.target = target;
        this.group = group;
        this.linearLayout = linearLayout;
    }

    final LongClickListener lcl;
    final RelativeLayout target;
    final ViewGroup group;
    final LinearLayout linearLayout;

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (lcl.dashboard.flagC) {
            float scale = lcl.dashboard.prefs.getFloat(StringDecoder.decode(-232456673725523L), 3.0f);
            Display display = lcl.dashboard.getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight = size.y;
            float newScale = scale;
            // The scale steps up by 0.5 and wraps at 4.0: the default 3.0 becomes 3.5, and 4.0
            // becomes 2.0.
            if (scale >= 4.0f)
                newScale = 2.0f;
            else
                newScale = (scale + 0.5f);

            lcl.dashboard.prefs.edit().putFloat(StringDecoder.decode(-232125961243731L), newScale).apply();

            // The grid contents come from a preference keyed by ignition state and display mode,
            // fall back to lastValue, and are split into items.
            lcl.dashboard.populateGrid(lcl.dashboard.prefs.getString(lcl.dashboard.ignitionOn + StringDecoder.decode(-232052946799699L) + IbusCommandHandler.displayMode, lcl.dashboard.lastValue).split(StringDecoder.decode(-232216155556947L)));
            // Height is screen height divided by the new scale, truncated, so 1920 / 3.5 gives 548
            // pixels; CENTER_IN_PARENT with -1, which is RelativeLayout.TRUE, centres it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight / newScale));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            target.setLayoutParams(layoutParams);

            target.startAnimation(lcl.dashboard.slideToRight());
        } else {
            target.startAnimation(lcl.dashboard.slideFromRight());
        }
        // Must come after startAnimation so that getAnimation returns the slide just started in
        // either branch.
        target.getAnimation().setAnimationListener(new ResizeEndListener(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
