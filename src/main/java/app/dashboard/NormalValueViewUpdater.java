package app.dashboard;

import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

/**
 * Posted when the battery voltage is 11.0 V or more: the voltage label goes back to the theme's
 * text colour and normal weight.
 */
class NormalValueViewUpdater implements Runnable {
    final BroadcastUpdateTask task;

    NormalValueViewUpdater(BroadcastUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DashboardFragment fragment = task.receiver.fragment;
        try {
            if (fragment.labelV0 != null && fragment.getContext() != null) {
                fragment.labelV0.setTypeface(null, Typeface.NORMAL);
                fragment.labelV0.setTextColor(ContextCompat.getColor(fragment.getContext(), fragment.colorOff));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
