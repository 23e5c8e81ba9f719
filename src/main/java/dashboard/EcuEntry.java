package dashboard;

import strings.StringDecoder;
import android.content.ClipData;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

/**
 * Fragment whose grid cells can be reordered by dragging. dragTargetLeft removes the dragged item
 * and iconView opens a selection dialog.
 */
public class EcuEntry extends Fragment implements View.OnClickListener{
    int dragMode = 0;
    String ignitionOn = StringDecoder.decode(-183910658378835L);
    ImageView dragTargetLeft, iconView;
    TextView headerView;
    RelativeLayout bottomPanel;
    ArrayList itemList;
    boolean flagJ = false;
    ArrayList values;
    ArrayList cellViews;
    TextView headerText;
    ProgressBar auxProgressBar;
    ProgressBar boostBar;
    SharedPreferences prefs;
    String lastValue;
    View anchorView = null;
    int lastTargetIndex = -1;
    int barDrawable = 0;
    static final String defaultLabel = StringDecoder.decode(-198466302544979L);
    static Timer refreshTimer2;

    /**
     * Set on the grid cells and both drop targets. The local state is always the cell being
     * dragged.
     */
    class ReorderDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Handles each of the expected events
            View targetView = (View) event.getLocalState();
            try {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION: {
                        // Hovering over the dragged cell itself changes nothing.
                        if (targetView == v) {
                            return true;
                        }
                        String swapItemNew = StringDecoder.decode(-181449642118227L);
                        String swapItemOld = StringDecoder.decode(-181445347150931L);
                        // True only when the drag has just moved over another view
                        boolean anchorChanged;
                        // anchorView remembers the last view hovered. Drop, drag end and leaving
                        // dragTargetLeft reset it to null, so coming back to the same view counts
                        // as a change.
                        if (anchorView != v) {
                            anchorView = v;
                            anchorChanged = true;
                        } else {
                            anchorChanged = false;
                        }
                        Log.i(StringDecoder.decode(-181436757216339L), StringDecoder.decode(-181630030744659L) + targetView + StringDecoder.decode(-181569901202515L) + v);
                        Log.i(StringDecoder.decode(-181578491137107L), StringDecoder.decode(-182338700348499L) + cellViews.contains(targetView) + StringDecoder.decode(-182287160740947L) + cellViews.contains(v));
                        // Only two grid cells can swap with each other. The two drop targets are
                        // handled separately below.
                        if (v != iconView && v != dragTargetLeft && cellViews.contains(targetView) && cellViews.contains(v)) {
                            Log.i(StringDecoder.decode(-182278570806355L), StringDecoder.decode(-182471844334675L) + prefs.getString(ignitionOn + StringDecoder.decode(-182398829890643L) + String.valueOf(IbusCommandHandler.displayMode), lastValue));
                            String[] savedStringValues = prefs.getString(ignitionOn + StringDecoder.decode(-182424599694419L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).split(StringDecoder.decode(-182416009759827L));
                            // String.split drops trailing empty strings, so a stored value made
                            // only of separators gives an empty array. In that case lastValue is
                            // stored and read back instead.
                            if (savedStringValues.length < 1) {
                                prefs.edit().putString(ignitionOn + StringDecoder.decode(-182441779563603L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).apply();
                                savedStringValues = prefs.getString(ignitionOn + StringDecoder.decode(-182433189629011L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).split(StringDecoder.decode(-182046642572371L));
                            }
                            // The order is read from preferences only once per drag. Later
                            // location events reuse this in-memory list so successive swaps build
                            // on each other. A set flagJ also marks the list as needing to be
                            // saved on drop or end.
                            if (!flagJ) {
                                itemList = new ArrayList<>();
                                itemList.addAll(Arrays.asList(savedStringValues));
                                flagJ = true;
                            }

                            Log.i(StringDecoder.decode(-182038052637779L), StringDecoder.decode(-181977923095635L) + System.currentTimeMillis());
                            // Both positions stay 0 when nothing matches. indexOf gives -1 when
                            // the key is not in itemList.
                            int newPos = 0;
                            int oldPos = 0;

                            // Views with an id are keyed by their resource entry name. Views
                            // without one (-1) are TextViews matched by their text against the
                            // entries in values.
                            if (v.getId() != -1) {
                                swapItemNew = getResources().getResourceEntryName(v.getId());
                                newPos = itemList.indexOf(swapItemNew);
                            } else {
                                if (values != null) {
                                    for (String value : (ArrayList<String>) values) {
                                        // For entries containing both markers, the label is the
                                        // text before the last marker minus the one character in
                                        // front of it, trimmed.
                                        if (value.contains(StringDecoder.decode(-181986513030227L)) && value.contains(StringDecoder.decode(-182012282834003L))) {
                                            if (value.substring(0, value.lastIndexOf(StringDecoder.decode(-182003692899411L)) - 1).trim().equals(((TextView) v).getText().toString())) {
                                                swapItemNew = value;
                                                newPos = itemList.indexOf(swapItemNew);
                                                break;
                                            }
                                        } else {
                                            if (value.trim().equals(((TextView) v).getText().toString().trim())) {
                                                swapItemNew = value;
                                                newPos = itemList.indexOf(swapItemNew);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (targetView.getId() != -1) {
                                swapItemOld = getResources().getResourceEntryName(targetView.getId());
                                oldPos = itemList.indexOf(swapItemOld);
                            } else {
                                if (values != null) {
                                    // This branch has no break, so when several entries match, the
                                    // last one wins.
                                    for (String value : (ArrayList<String>) values) {
                                        if (value.contains(StringDecoder.decode(-182029462703187L)) && value.contains(StringDecoder.decode(-182020872768595L))) {
                                            if (value.substring(0, value.lastIndexOf(StringDecoder.decode(-182184081525843L)) - 1).trim().equals(((TextView) targetView).getText().toString())) {
                                                swapItemOld = value;
                                                oldPos = itemList.indexOf(swapItemOld);
                                            }
                                        } else {
                                            if (value.trim().equals(((TextView) targetView).getText().toString().trim())) {
                                                swapItemOld = value;
                                                oldPos = itemList.indexOf(swapItemOld);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // Location events arrive repeatedly over the same cell. Without this
                            // check the pair would be swapped back and forth on every event.
                            if (anchorChanged || newPos != lastTargetIndex) {
                                Log.e(StringDecoder.decode(-182175491591251L), StringDecoder.decode(-182209851329619L) + swapItemOld + StringDecoder.decode(-182106772114515L) + swapItemNew +
                                        StringDecoder.decode(-182154016754771L) + oldPos + StringDecoder.decode(-180663663103059L) + newPos + StringDecoder.decode(-180702317808723L));
                                // Each item is removed before it is re-inserted, so the two moves
                                // swap the pair. With [A,B,C,D], dragging B (oldPos 1) over D
                                // (newPos 3) goes [A,C,D] then [A,C,D,B] then [A,C,B] then
                                // [A,D,C,B].
                                itemList.remove(swapItemOld);
                                itemList.add(newPos, swapItemOld);
                                itemList.remove(swapItemNew);
                                itemList.add(oldPos, swapItemNew);
                                // populateGrid takes an array, so the list is copied in its
                                // current order.
                                String[] items = new String[itemList.size()];
                                for (int i = 0; i < (itemList).size(); i++) {
                                    items[i] = (String) itemList.get(i);
                                }
                                populateGrid(items);
                            }
                        }
                        // Hovering dragTargetLeft previews the grid without the dragged item.
                        // Because flagJ is set, the shortened list is what a drop or drag end will
                        // save.
                        if (v == dragTargetLeft && anchorChanged) {
                            flagJ = true;
                            String[] savedStringValues = prefs.getString(ignitionOn + StringDecoder.decode(-180728087612499L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).split(StringDecoder.decode(-180719497677907L));
                            Log.i(StringDecoder.decode(-180607828528211L), Arrays.toString(savedStringValues) + "");
                            itemList = new ArrayList<>();
                            itemList.addAll(Arrays.asList(savedStringValues));
                            // The dragged item is only removed while more than one entry remains,
                            // so the grid is never left empty.
                            if (itemList.size() > 1) {
                                if (targetView.getId() != -1) {
                                    itemList.remove(getResources().getResourceEntryName(targetView.getId()));
                                } else {
                                    if (values != null) {
                                        for (String value : (ArrayList<String>) values) {
                                            // Without a break here, every matching entry is
                                            // removed, not just the first.
                                            if (value.contains(StringDecoder.decode(-180646483233875L)) && value.contains(StringDecoder.decode(-180809691991123L))) {
                                                if (value.substring(0, value.lastIndexOf(StringDecoder.decode(-180801102056531L)) - 1).trim().equals(((TextView) targetView).getText().toString())) {
                                                    itemList.remove(value);
                                                }
                                            } else {
                                                if (value.trim().equals(((TextView) targetView).getText().toString().trim())) {
                                                    itemList.remove(value);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Log.i(StringDecoder.decode(-180826871860307L), Arrays.toString(savedStringValues) + "");
                            String[] items = new String[itemList.size()];
                            for (int i = 0; i < (itemList).size(); i++) {
                                items[i] = (String) itemList.get(i);
                            }
                            populateGrid(items);
                        }
                        break;
                    }
                    case DragEvent.ACTION_DRAG_ENTERED:
                        if (v == dragTargetLeft) {
                            ((View) v).setBackgroundColor(getResources().getColor(R.color.hintGray));
                        }
                        // Entering iconView sets flagJ so that a drop there opens the selection
                        // dialog.
                        if (v == iconView) {
                            ((View) v).setBackgroundColor(getResources().getColor(R.color.gales));
                            flagJ = true;
                        }
                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        // Leaving dragTargetLeft reloads the saved order, dropping the preview
                        // removal. Clearing anchorView lets a later re-entry trigger the preview
                        // again.
                        if (v == dragTargetLeft) {
                            dragTargetLeft.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                            String[] savedStringValues = prefs.getString(ignitionOn + StringDecoder.decode(-181213418916947L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).split(StringDecoder.decode(-181239188720723L));
                            itemList = new ArrayList<>();
                            Log.i(StringDecoder.decode(-181230598786131L), StringDecoder.decode(-181144699440211L) + System.currentTimeMillis());
                            itemList.addAll(Arrays.asList(savedStringValues));
                            flagJ = true;
                            populateGrid(savedStringValues);
                            anchorView = null;
                        }
                        if (v == iconView) {
                            iconView.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                        }
                        break;

                    case DragEvent.ACTION_DROP:
                        try {
                            ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                            dragTargetLeft.setVisibility(View.INVISIBLE);
                            iconView.setVisibility(View.INVISIBLE);
                            dragTargetLeft.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                            iconView.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                            anchorView = null;
                            // flagJ is cleared before saving because ACTION_DRAG_ENDED follows the
                            // drop and would otherwise write the same order again. flagJ is shared
                            // by every listener, so only the first one to see it set does the
                            // work.
                            if (flagJ) {
                                flagJ = false;
                                if (v == iconView) {
                                    // The dialog is skipped while the activity is finishing. It is
                                    // given the saved order, not the in-memory list.
                                    if (!getActivity().isFinishing()) {
                                        String[] savedStringValues = prefs.getString(ignitionOn + StringDecoder.decode(-180745267481683L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).split(StringDecoder.decode(-180736677547091L));
                                        showSelectionDialog(savedStringValues);
                                    }
                                } else {
                                    Log.e(StringDecoder.decode(-180762447350867L), String.valueOf(itemList.size()) + StringDecoder.decode(-180397375130707L) + String.valueOf(flagJ));
                                    StringBuilder builder = new StringBuilder();
                                    Log.i(StringDecoder.decode(-180410260032595L), StringDecoder.decode(-180332950621267L) + System.currentTimeMillis());
                                    // Every item is followed by the separator. The trailing empty
                                    // piece disappears when the value is split on reading.
                                    for (int i = 0; i < itemList.size(); i++) {
                                        builder.append(itemList.get(i));
                                        builder.append(StringDecoder.decode(-180341540555859L));
                                    }
                                    final SharedPreferences.Editor edit = prefs.edit();
                                    // The order is stored per display mode, keyed by ignitionOn
                                    // plus IbusCommandHandler.displayMode.
                                    edit.putString(ignitionOn + StringDecoder.decode(-180367310359635L) + String.valueOf(IbusCommandHandler.displayMode), builder.toString());
                                    edit.apply();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // This also covers a drag released outside any target. The order is saved only
                    // if flagJ is still set after the drop.
                    case DragEvent.ACTION_DRAG_ENDED:
                        // Hides the drop targets, resets their backgrounds and saves the order
                        try {
                            ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                            dragTargetLeft.setVisibility(View.INVISIBLE);
                            iconView.setVisibility(View.INVISIBLE);
                            dragTargetLeft.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                            iconView.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                            anchorView = null;
                            if (flagJ) {
                                StringBuilder builder = new StringBuilder();
                                flagJ = false;
                                Log.e(StringDecoder.decode(-180358720425043L), String.valueOf(itemList.size()) + StringDecoder.decode(-180543404018771L) + String.valueOf(flagJ));
                                Log.i(StringDecoder.decode(-180590648659027L), StringDecoder.decode(-180500454345811L) + System.currentTimeMillis());
                                for (int i = 0; i < itemList.size(); i++) {
                                    builder.append(itemList.get(i));
                                    builder.append(StringDecoder.decode(-180509044280403L));
                                }
                                final SharedPreferences.Editor edit = prefs.edit();
                                edit.putString(ignitionOn + StringDecoder.decode(-181222008851539L) + String.valueOf(IbusCommandHandler.displayMode), builder.toString());
                                edit.apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Log.i(StringDecoder.decode(-181187649113171L), StringDecoder.decode(-181196239047763L));
                e.printStackTrace();
            }
            // Returning true keeps this view receiving drag events, including after a caught
            // exception.
            return true;
        }
    }

    // This defines a listener for a drag-initiating click. It signals the
    // View that contains the dragged data to start the drag.
    class DragStartListener implements View.OnLongClickListener {
        // Called when a long-click occurs.
        @Override
        public boolean onLongClick(View v) {
            // Create a new ClipData object holding plain text with a label
            ClipData data = ClipData.newPlainText(StringDecoder.decode(-181398102510675L), StringDecoder.decode(-181385217608787L));
            // Create a View.DragShadowBuilder to generate a shadow depicting the user's drag target
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
            // Start dragging, using the data and shadow
            v.startDrag(data, myShadow, v, 0);
            // The drop targets are shown only while a drag is in progress; drop and drag end hide
            // them again.
            dragTargetLeft.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            return true;
        }
    }

    public interface OrderCallback {
        void onSelected(String order);
    }
}
