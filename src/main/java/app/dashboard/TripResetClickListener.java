package app.dashboard;

import android.view.View;

/**
 * Reset button that showInfoDialog gives trip 1 and trip 2 (profileName is the trip's title):
 * resets that trip through sendReminderOne or sendReminderTwo, which also confirm it with a
 * message.
 */
class TripResetClickListener implements View.OnClickListener {
    final DashboardFragment fragment;
    final String profileName;
    final byte type;

    TripResetClickListener(DashboardFragment fragment, String profileName, byte type) {
        this.fragment = fragment;
        this.profileName = profileName;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        if (type == 1) {
            fragment.sendReminderOne(true);
        } else {
            fragment.sendReminderTwo(true);
        }
    }
}
