/*
 * Renders a spinner list of checkable rows whose checkbox states mirror static boolean flags on
 * PresetFragment, and writes the user's toggles back to those flags. getRowView inflates or reuses
 * a row, sets its label and checkbox from the flag for that position, hides some checkboxes for
 * one source name, and attaches click and check listeners. getView and getDropDownView clear
 * applyChanges while a row is bound, so the setChecked calls made during binding cannot overwrite
 * a flag, then set it again for user taps. The closed spinner always shows row 0, the header.
 */
package com.e39.ak.e39ibus.app;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.sysalia.CheckableItem;

/**
 * One row per PresetFragment flag. Position 0 is the header with no checkbox, and positions 1..23
 * map to bit0..bit22. The constructor needs an ArrayList, because it casts objects to one.
 */
public class SettingsAdapter extends ArrayAdapter {
    private Context context;
    /**
     * Holds the same list handed to the constructor; getRowView reads row labels from it by
     * position.
     */
    private ArrayList items;
    private SettingsAdapter adapter;
    /**
     * While false, checkbox changes reach no flag; only getView and getDropDownView switch it,
     * around each bind.
     */
    boolean applyChanges = false;

    /**
     * Caches the two child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        private TextView label;
        private CheckBox checkBox;
    }

    public SettingsAdapter(Context context, int resourceId, List objects) {
        super(context, resourceId, objects);
        this.context = context;
        items = (ArrayList) objects;
        adapter = this;
    }

    private boolean checkedOnce = false;

    /**
     * Works on a recycled view when one is given, rebinding label, checkbox state, visibility and
     * listeners for the new position. Callers are expected to clear applyChanges first, because
     * the setChecked calls below can fire a listener left by the row's previous bind.
     */
    public View getRowView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The theme preference is read only when a row is inflated, so a recycled view keeps
            // the background it was created with; the default when unset is "Dark".
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_check_item, null);
            if(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.preference_theme), "Dark").equals("Light")){
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.male));
            }
            holder = new ViewHolder();
            holder.label = convertView.findViewById(R.id.label);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            // A view given back for reuse must have come from this method, since its tag is cast
            // to ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        // Every element of items must be a CheckableItem, or the cast throws.
        holder.label.setText(((CheckableItem) items.get(position)).getName());

        checkedOnce = false;

        // Состояние флажка берётся из PresetFragment
        switch (position){
            case 0: //заголовок
                // INVISIBLE keeps the checkbox's space, so the header lines up with the other
                // rows.
                holder.checkBox.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // Each position n reads flag bit(n-1): position 1 reads bit0, position 23 reads
                // bit22. Positions above 23 leave whatever check state the recycled view had.
                if (PresetFragment.bit0) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                // Each row sets VISIBLE again because a recycled view may have been the header or
                // a hidden row.
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (PresetFragment.bit1) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (PresetFragment.bit2) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (PresetFragment.bit3) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 5:
                if (PresetFragment.bit4) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 6:
                if (PresetFragment.bit5) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 7:
                if (PresetFragment.bit6) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 8:
                if (PresetFragment.bit7) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 9:
                if (PresetFragment.bit8) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 10:
                if (PresetFragment.bit9) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 11:
                if (PresetFragment.bit10) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 12:
                if (PresetFragment.bit11) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 13:
                if (PresetFragment.bit12) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 14:
                if (PresetFragment.bit13) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 15:
                if (PresetFragment.bit14) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 16:
                if (PresetFragment.bit15) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 17:
                if (PresetFragment.bit16) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 18:
                if (PresetFragment.bit17) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 19:
                if (PresetFragment.bit18) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 20:
                if (PresetFragment.bit19) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 21:
                if (PresetFragment.bit20) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 22:
                if (PresetFragment.bit21) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 23:
                if (PresetFragment.bit22) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
        }

        // After the switch, which shows every row's checkbox, so these rows stay hidden.
        if(Objects.equals(IbusCommandHandler.activeSourceName, "E46")){
            // These positions map to bit15, bit19 and bit20; GONE removes the checkbox and its
            // space, and the flags themselves are left as they are.
            if(position == 16 ||
                    position == 20 ||
                    position == 21){
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        // The label's tag is read by its click listener below; the checkbox tag is read into pos.
        holder.label.setTag(position);
        holder.checkBox.setTag(position);
        // A final copy is needed so the anonymous listeners can use the holder.
        final ViewHolder h = holder;
        // The header row gets no listeners, so tapping it changes no flag.
        if(position != 0){
            // A label tap toggles the checkbox, and the toggle reaches PresetFragment through the
            // check listener below.
            h.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tag of 0 marks the header, and such a label does not toggle its checkbox.
                    if (((Integer) h.label.getTag()) != 0) {
                        h.checkBox.setChecked(!h.checkBox.isChecked());
                    }
                }
            });

            // Setting a new listener replaces the one from the row's previous bind, so later
            // changes use the position captured here.
            h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    int pos = (Integer) compoundButton.getTag();
                    // Without this gate the setChecked calls made while binding would write the
                    // displayed state back to the flags, and through a reused listener possibly to
                    // the flag of the row's previous position.
                    if (applyChanges) {
                        // Uses the captured position: position n sets bit(n-1), so position 1 sets
                        // bit0.
                        switch (position) {
                            case 1:
                                PresetFragment.bit0 = b;
                                break;
                            case 2:
                                PresetFragment.bit1 = b;
                                break;
                            case 3:
                                PresetFragment.bit2 = b;
                                break;
                            case 4:
                                PresetFragment.bit3 = b;
                                break;
                            case 5:
                                PresetFragment.bit4 = b;
                                break;
                            case 6:
                                PresetFragment.bit5 = b;
                                break;
                            case 7:
                                PresetFragment.bit6 = b;
                                break;
                            case 8:
                                PresetFragment.bit7 = b;
                                break;
                            case 9:
                                PresetFragment.bit8 = b;
                                break;
                            case 10:
                                PresetFragment.bit9 = b;
                                break;
                            case 11:
                                PresetFragment.bit10 = b;
                                break;
                            case 12:
                                PresetFragment.bit11 = b;
                                break;
                            case 13:
                                PresetFragment.bit12 = b;
                                // For this source name positions 13 and 14 write both bit12 and
                                // bit13, so the two flags always stay equal.
                                if(Objects.equals(IbusCommandHandler.activeSourceName, "E46"))
                                    PresetFragment.bit13 = b;
                                break;
                            case 14:
                                PresetFragment.bit13 = b;
                                if(Objects.equals(IbusCommandHandler.activeSourceName, "E46"))
                                    PresetFragment.bit12 = b;
                                break;
                            case 15:
                                PresetFragment.bit14 = b;
                                break;
                            case 16:
                                PresetFragment.bit15 = b;
                                break;
                            case 17:
                                PresetFragment.bit16 = b;
                                break;
                            case 18:
                                PresetFragment.bit17 = b;
                                break;
                            case 19:
                                PresetFragment.bit18 = b;
                                break;
                            case 20:
                                PresetFragment.bit19 = b;
                                break;
                            case 21:
                                PresetFragment.bit20 = b;
                                break;
                            case 22:
                                PresetFragment.bit21 = b;
                                break;
                            case 23:
                                PresetFragment.bit22 = b;
                                break;
                        }
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView,	ViewGroup parent) {
        // Cleared so the binding inside getRowView writes no flags.
        applyChanges = false;
        View view = getRowView(position, convertView, parent);
        // Set back to true so that user taps in the open dropdown update PresetFragment.
        applyChanges = true;
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        applyChanges = false;
        // Always binds row 0, so the closed spinner shows the header text whichever row was
        // picked.
        View view = getRowView(0, convertView, parent);
        applyChanges = true;
        return view;
    }
}
