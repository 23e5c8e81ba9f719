package app.dashboard;

import android.view.View;

/**
 * Posted after the countdown was cancelled: hides the bar it was filling, as startupTimer does
 * when it ends, unless the bar is in use by another mode.
 */
class TimerCancelViewUpdater implements Runnable {
    final BroadcastUpdateTask task;

    TimerCancelViewUpdater(BroadcastUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DashboardFragment fragment = task.receiver.fragment;
        if (fragment.fuelBar != null && !fragment.isActive && !fragment.altModeActive) {
            fragment.fuelBar.setVisibility(View.INVISIBLE);
        }
    }
}
