/*
 * On a tap on a slot icon, opens the app chooser for that slot. If the activity's overlay is
 * showing, it fades the overlay out and HideAnimatorListener hides it when the fade ends.
 */
package com.e39.ak.e39ibus.app;

import android.view.View;

// OnClickListener for the slots
class SlotClickListener implements View.OnClickListener {
    final SlotLongClickListener owner;

    SlotClickListener(SlotLongClickListener Owner) {
        owner = Owner;
    }

    @Override
    public void onClick(View view) {
        owner.dialog.show(owner.slot);
        // hide the overlay on slot click
        if(owner.activity.overlay.getVisibility()==View.VISIBLE)
            owner.activity.overlay.animate().translationY(0).alpha(0f)
                    .setListener(new HideAnimatorListener(this));
    }
};
