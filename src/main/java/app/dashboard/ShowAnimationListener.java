/*
 * Middle step of the tap-triggered slide chain, run when ClickListener's first slide ends. With
 * flagC set it advances a stored scale, refills the grid from a stored list, sets the target's
 * height from screen height and the scale, and slides it to the right. Without flagC it slides the
 * target in from the right. RemoveViewAnimationListener then receives the end of that slide and
 * uses this object's fields to clean up.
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

class ShowAnimationListener implements Animation.AnimationListener {

    ShowAnimationListener(ClickListener cl, RelativeLayout target, ViewGroup group, LinearLayout linearLayout) {
        this.cl = cl;
        this.target = target;
        this.group = group;
        this.linearLayout = linearLayout;
    }

    /**
     * Kept so RemoveViewAnimationListener can reach the item view, the group and the overlay once
     * the chain ends.
     */
    final ClickListener cl;
    final RelativeLayout target;
    final ViewGroup group;
    final LinearLayout linearLayout;

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (cl.dashboard.flagC) {
            float scale = cl.dashboard.prefs.getFloat(StringDecoder.decode(-231258377849939L), 3.0f);
            Display display = cl.dashboard.getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight = size.y;
            float newScale = scale;
            // The scale cycles in half steps up to 4.0 and then drops back: 2.0, 2.5, 3.0, 3.5,
            // 4.0, 2.0.
            if (scale >= 4.0f)
                newScale = 2.0f;
            else
                newScale = (scale + 0.5f);

            cl.dashboard.prefs.edit().putFloat(StringDecoder.decode(-231219723144275L), newScale).apply();

            cl.dashboard.populateGrid(cl.dashboard.prefs.getString(cl.dashboard.ignitionOn + StringDecoder.decode(-231438766476371L) + IbusCommandHandler.displayMode, cl.dashboard.lastValue).split(StringDecoder.decode(-231430176541779L)));
            // Example: a screen 1920 pixels high with newScale 2.5 gives a 768-pixel target,
            // centred through CENTER_IN_PARENT set to -1, which is RelativeLayout.TRUE.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight / newScale));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            target.setLayoutParams(layoutParams);

            target.startAnimation(cl.dashboard.slideToRight());
        } else {
            target.startAnimation(cl.dashboard.slideFromRight());
        }
        // Set after startAnimation so it attaches to the slide just begun in either branch.
        target.getAnimation().setAnimationListener(new RemoveViewAnimationListener(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
