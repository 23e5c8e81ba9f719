package com.e39.ak.e39ibus.app;

import android.view.View;
import android.widget.ImageView;

import app.sysalia.AppChooserDialog;
import strings.StringDecoder;

// OnLongClickListener for the slots
class SlotLongClickListener implements View.OnLongClickListener {
    final MainActivity activity;
    final ImageView icon;
    final int slot;
    final AppChooserDialog dialog;
    /**
     * The click listener reaches the activity, slot and dialog through this object's fields.
     */
    SlotLongClickListener(MainActivity _activity, ImageView _icon, int _slot, AppChooserDialog _dialog)
    {
        activity = _activity;
        icon = _icon;
        slot = _slot;
        dialog = _dialog;
    }
    @Override
    public boolean onLongClick(View view) {
        // reset the icon to default on a successful long-press
        icon.setImageResource(android.R.drawable.btn_plus);
        // write this slot's entry to the preferences
        MainActivity.prefs.edit().putString(StringDecoder.decode(-279482270649427L) + String.valueOf(slot - 2), StringDecoder.decode(-279538105224275L)).apply();
        // and set the new OnClickListener for this slot to the default (show dialog)
        icon.setOnClickListener(new SlotClickListener(this));
        // Returning true consumes the long press, so no click is delivered for it.
        return true;
    }
};
