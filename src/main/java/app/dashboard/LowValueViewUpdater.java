package app.dashboard;

import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import com.e39.ak.e39ibus.app.R;

/**
 * Posted when the battery voltage is below 11.0 V: the voltage label is shown bold in the warning
 * colour.
 */
class LowValueViewUpdater implements Runnable {
    final BroadcastUpdateTask task;

    LowValueViewUpdater(BroadcastUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DashboardFragment fragment = task.receiver.fragment;
        try {
            if (fragment.labelV0 != null && fragment.getContext() != null) {
                fragment.labelV0.setTypeface(null, Typeface.BOLD);
                fragment.labelV0.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.coolWarning));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
