package app.dashboard;

import android.view.View;

/**
 * Posted after a coolant reading while the warm-up bar is in use. startupTimer hides the bar once
 * the engine is warm; until then each reading shows it again.
 */
class BoostViewUpdater implements Runnable {
    final BroadcastUpdateTask task;

    BoostViewUpdater(BroadcastUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DashboardFragment fragment = task.receiver.fragment;
        if (fragment.fuelBar != null && !DashboardFragment.altDisplayState) {
            fragment.fuelBar.setVisibility(View.VISIBLE);
        }
    }
}
