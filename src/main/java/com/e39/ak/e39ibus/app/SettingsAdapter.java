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
 * One row per ModuleFlags option. Position 0 is the header with no checkbox, and positions 1..23
 * map to option1..option23. The constructor needs an ArrayList, because it casts objects to one.
 */
public class SettingsAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList items;
    private SettingsAdapter adapter;
    boolean applyChanges = false;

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

    public View getRowView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent. The Light background is applied only on fresh inflation,
            // so a recycled view keeps the color it had.
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);
            if(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.preference_theme), "Dark").equals("Light")){
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.male));
            }
            holder = new ViewHolder();
            holder.label = convertView.findViewById(R.id.label);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(((CheckableItem) items.get(position)).getName());

        checkedOnce = false;

        if(Objects.equals(IbusCommandHandler.activeSourceName, "E46")){
            if(position == 16 ||
                    position == 20 ||
                    position == 21){
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        // Состояние флажка берётся из ModuleFlags
        switch (position){
            case 0: //заголовок
                holder.checkBox.setVisibility(View.INVISIBLE);
                break;
            case 1:
                if (ModuleFlags.option1) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (ModuleFlags.option2) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (ModuleFlags.option3) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (ModuleFlags.option4) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 5:
                if (ModuleFlags.option5) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 6:
                if (ModuleFlags.option6) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 7:
                if (ModuleFlags.option7) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 8:
                if (ModuleFlags.option8) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 9:
                if (ModuleFlags.option9) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 10:
                if (ModuleFlags.option10) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 11:
                if (ModuleFlags.option11) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 12:
                if (ModuleFlags.option12) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 13:
                if (ModuleFlags.option13) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 14:
                if (ModuleFlags.option14) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 15:
                if (ModuleFlags.option15) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 16:
                if (ModuleFlags.option16) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 17:
                if (ModuleFlags.option17) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 18:
                if (ModuleFlags.option18) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 19:
                if (ModuleFlags.option19) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 20:
                if (ModuleFlags.option20) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 21:
                if (ModuleFlags.option21) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 22:
                if (ModuleFlags.option22) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            case 23:
                if (ModuleFlags.option23) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
        }

        holder.label.setTag(position);
        holder.checkBox.setTag(position);
        final ViewHolder h = holder;
        // The header row gets no click or check listeners.
        if(position != 0){
            // A label tap toggles the checkbox, and the toggle reaches ModuleFlags through the
            // check listener below.
            h.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((Integer) h.label.getTag()) != 0) {
                        h.checkBox.setChecked(!h.checkBox.isChecked());
                    }
                }
            });

            h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    int pos = (Integer) compoundButton.getTag();
                    if (applyChanges) {
                        // Uses the position captured when the row was bound. A new listener
                        // replaces the old one on each bind.
                        switch (position) {
                            case 1:
                                ModuleFlags.option1 = b;
                                break;
                            case 2:
                                ModuleFlags.option2 = b;
                                break;
                            case 3:
                                ModuleFlags.option3 = b;
                                break;
                            case 4:
                                ModuleFlags.option4 = b;
                                break;
                            case 5:
                                ModuleFlags.option5 = b;
                                break;
                            case 6:
                                ModuleFlags.option6 = b;
                                break;
                            case 7:
                                ModuleFlags.option7 = b;
                                break;
                            case 8:
                                ModuleFlags.option8 = b;
                                break;
                            case 9:
                                ModuleFlags.option9 = b;
                                break;
                            case 10:
                                ModuleFlags.option10 = b;
                                break;
                            case 11:
                                ModuleFlags.option11 = b;
                                break;
                            case 12:
                                ModuleFlags.option12 = b;
                                break;
                            case 13:
                                ModuleFlags.option13 = b;
                                // For E46, options 13 and 14 are kept equal, whichever row is
                                // changed.
                                if(Objects.equals(IbusCommandHandler.activeSourceName, "E46"))
                                    ModuleFlags.option14 = b;
                                break;
                            case 14:
                                ModuleFlags.option14 = b;
                                if(Objects.equals(IbusCommandHandler.activeSourceName, "E46"))
                                    ModuleFlags.option13 = b;
                                break;
                            case 15:
                                ModuleFlags.option15 = b;
                                break;
                            case 16:
                                ModuleFlags.option16 = b;
                                break;
                            case 17:
                                ModuleFlags.option17 = b;
                                break;
                            case 18:
                                ModuleFlags.option18 = b;
                                break;
                            case 19:
                                ModuleFlags.option19 = b;
                                break;
                            case 20:
                                ModuleFlags.option20 = b;
                                break;
                            case 21:
                                ModuleFlags.option21 = b;
                                break;
                            case 22:
                                ModuleFlags.option22 = b;
                                break;
                            case 23:
                                ModuleFlags.option23 = b;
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
        applyChanges = false;
        View view = getRowView(position, convertView, parent);
        // Set back to true so that user taps in the open dropdown update ModuleFlags.
        applyChanges = true;
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        applyChanges = false;
        // Always binds row 0, so the closed spinner shows the header whatever is selected.
        View view = getRowView(0, convertView, parent);
        applyChanges = true;
        return view;
    }
}
