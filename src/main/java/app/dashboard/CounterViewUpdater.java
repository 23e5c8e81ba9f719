package app.dashboard;

import com.e39.ak.e39ibus.app.CdChangerController;

/**
 * Posted after the header broadcast has stored disc (counterD) and track (counterC): shows them
 * under the header, in the CD changer's text form.
 */
class CounterViewUpdater implements Runnable {
    final BroadcastUpdateTask task;

    CounterViewUpdater(BroadcastUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DashboardFragment fragment = task.receiver.fragment;
        try {
            if (fragment.subHeaderView != null) {
                fragment.subHeaderView.setText(new CdChangerController().setDiscTrack(fragment.counterD, fragment.counterC));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
