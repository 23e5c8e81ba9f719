package app.dashboard;

import com.e39.ak.e39ibus.app.CarStatusFlags;

/**
 * Posted for a status broadcast: redraws the status icons from the flags the bus handler has set.
 */
class StatusViewUpdater implements Runnable {
    final BroadcastUpdateTask task;

    StatusViewUpdater(BroadcastUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DashboardFragment fragment = task.receiver.fragment;
        try {
            if (fragment.getView() != null) {
                CarStatusFlags.updateIcons(fragment.getView());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
