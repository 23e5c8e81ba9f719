/*
 * Hides the main activity's overlay once its fade-out animation ends, reaching the activity
 * through the slot click listener that started the animation.
 */
package com.e39.ak.e39ibus.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Listener for overlay animation end
class HideAnimatorListener extends AnimatorListenerAdapter {
    final SlotClickListener parent;
    HideAnimatorListener(SlotClickListener Owner)
    {
        parent = Owner;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        parent.owner.activity.overlay.setVisibility(View.GONE);
    }
};
