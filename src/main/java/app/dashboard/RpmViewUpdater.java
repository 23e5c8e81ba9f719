package app.dashboard;

import com.e39.ak.e39ibus.app.IbusCommandHandler;

/**
 * Posted by BroadcastUpdateTask for every rpm reading, also when the rpm label is suppressed. It
 * keeps the last rpm in count and rpmText and moves the auxiliary rpm bar, as a percentage of
 * rpmMax.
 */
class RpmViewUpdater implements Runnable {
    final BroadcastUpdateTask task;
    final String rpmValue;

    RpmViewUpdater(BroadcastUpdateTask task, String rpmValue) {
        this.task = task;
        this.rpmValue = rpmValue;
    }

    @Override
    public void run() {
        DashboardFragment fragment = task.receiver.fragment;
        try {
            fragment.count = (int) Double.parseDouble(rpmValue);
            IbusCommandHandler.rpmText = String.valueOf(fragment.count);
            if (fragment.auxProgressBar != null) {
                fragment.auxProgressBar.setProgress((fragment.count * 100) / DashboardFragment.rpmMax);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
