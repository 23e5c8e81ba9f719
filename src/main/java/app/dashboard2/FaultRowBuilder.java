/*
 * Lays out one block of rows for each collected fault record and appends them to the table it was
 * given, as a Runnable run on a thread that showSummary starts. In ecuMode the title and type
 * lines come from the record's strings; otherwise they are decoded from the raw code bytes using
 * tables chosen by the spinner name and the identity's ecuType. It reads the fragment's fields
 * directly, clears faultEntries once every entry is laid out, and posts FaultUiUpdater to the UI
 * thread to place the table.
 */
package app.dashboard2;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.R;

import app.diagnostics.BodyErrorDescriptions;
import app.diagnostics.DspErrorDescriptions;
import app.diagnostics.FaultCodeTexts;
import app.diagnostics.FaultLocationTables;
import app.diagnostics.FaultRecord;
import app.diagnostics.FaultTables;
import app.util.HexFormat;

class FaultRowBuilder implements Runnable {
    final FaultMemoryFragment fragment;
    /**
     * Table created by showSummary that already holds the header rows; the rows built here are
     * appended after them.
     */
    final TableLayout layout;

    FaultRowBuilder(FaultMemoryFragment fragment, TableLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    /**
     * Each entry is drawn in this order: separator, title, occurrence counter, optional progress
     * counter, environment lines, an empty row, type lines, then the raw codes.
     */
    public void run() {
        for (int i = 0; i < fragment.faultEntries.size(); i++) {
            String title;
            String[] faultTypes = new String[0];
            String[] envConditions = new String[0];
            String[] envValues = new String[0];
            String[] envUnits = new String[0];
            if (FaultMemoryFragment.ecuMode) {
                title = ((FaultRecord) fragment.faultEntries.get(i)).location;
                faultTypes = ((FaultRecord) fragment.faultEntries.get(i)).faultTypes;
                envConditions = ((FaultRecord) fragment.faultEntries.get(i)).envConditions;
                envValues = ((FaultRecord) fragment.faultEntries.get(i)).envValues;
                envUnits = ((FaultRecord) fragment.faultEntries.get(i)).envUnits;
            } else {
                // decode the raw fault bytes with the selected ECU's tables
                switch (fragment.selectedEcu) {
                    // The DSP title depends on ecuType; a status line is added from the second
                    // byte only when ecuType is not 1.
                    case "DSP":
                        title = DspErrorDescriptions.describeError(fragment.identity.ecuType, ((FaultRecord) fragment.faultEntries.get(i)).codes[0]);
                        if (fragment.identity.ecuType != 1) {
                            faultTypes = new String[]{DspErrorDescriptions.describeStatus(((FaultRecord) fragment.faultEntries.get(i)).codes[1])};
                            break;
                        }
                        break;
                    case "PDC": {
                        int faultHi;
                        int pdcEcuType = fragment.identity.ecuType;
                        // ecuType 0 decodes the location and wire faults from the two code bytes;
                        // any other type derives a location code from faultNumber, which then
                        // selects the type names together with the second byte.
                        if (pdcEcuType == 0) {
                            title = FaultTables.primaryLocationName(((FaultRecord) fragment.faultEntries.get(i)).codes[0]);
                            faultTypes = FaultTables.wireFaultNames(((FaultRecord) fragment.faultEntries.get(i)).codes[0], ((FaultRecord) fragment.faultEntries.get(i)).codes[1]);
                            break;
                        }
                        title = FaultTables.secondaryLocationName(faultHi = FaultTables.secondaryLocationCode(((FaultRecord) fragment.faultEntries.get(i)).faultNumber));
                        faultTypes = FaultTables.ecuFaultNames(faultHi, ((FaultRecord) fragment.faultEntries.get(i)).codes[1]);
                        break;
                    }
                    case "IHKA":
                        title = FaultLocationTables.findLocation(fragment.identity.resolveEcuName(fragment.selectedEcu), ((FaultRecord) fragment.faultEntries.get(i)).codes[0]);
                        faultTypes = FaultLocationTables.decodeErrorTypes(((FaultRecord) fragment.faultEntries.get(i)).codes[1]);
                        break;
                    case "GM":
                        title = FaultCodeTexts.describeFault(fragment.identity.resolveEcuName(fragment.selectedEcu), ((FaultRecord) fragment.faultEntries.get(i)).codes[0]);
                        faultTypes = new String[]{FaultCodeTexts.lookupOccurrence(((FaultRecord) fragment.faultEntries.get(i)).codes[1])};
                        break;
                    // The resolved name is checked for LCM first, then LSZ or LM2, then LME38, and
                    // the first match wins; when none matches, control falls through to default,
                    // leaving an empty title and no type lines.
                    case "LCM/LSZ":
                        if (fragment.identity.resolveEcuName(fragment.selectedEcu).contains("LCM")) {
                            title = BodyErrorDescriptions.describeBodyError(((FaultRecord) fragment.faultEntries.get(i)).codes[0]);
                            faultTypes = new String[]{BodyErrorDescriptions.describeStatus(((FaultRecord) fragment.faultEntries.get(i)).codes[1])};
                            break;
                        }
                        if (fragment.identity.resolveEcuName(fragment.selectedEcu).contains("LSZ") || fragment.identity.resolveEcuName(fragment.selectedEcu).contains("LM2")) {
                            title = BodyErrorDescriptions.describeLightError(((FaultRecord) fragment.faultEntries.get(i)).codes[0]);
                            faultTypes = new String[]{BodyErrorDescriptions.describeStatus(((FaultRecord) fragment.faultEntries.get(i)).codes[1])};
                            break;
                        }
                        if (fragment.identity.resolveEcuName(fragment.selectedEcu).contains("LME38")) {
                            title = BodyErrorDescriptions.describeTrailerError(((FaultRecord) fragment.faultEntries.get(i)).codes[0]);
                            faultTypes = new String[]{BodyErrorDescriptions.describeStatus(((FaultRecord) fragment.faultEntries.get(i)).codes[1])};
                            break;
                        }
                    default:
                        title = "";
                        break;
                }
            }
            ViewGroup dataRow = new TableRow(fragment.getContext());
            TextView rowTitle = new TextView(fragment.getContext());
            rowTitle.setText(fragment.separatorLine);
            dataRow.addView(rowTitle);
            layout.addView(dataRow);
            dataRow = new TableRow(fragment.getContext());
            TextView rowTitle2 = new TextView(fragment.getContext());
            rowTitle2.setText(title);
            if (Build.VERSION.SDK_INT >= 23) {
                rowTitle2.setTextColor(fragment.getResources().getColor(R.color.minorColor, fragment.getActivity().getTheme()));
            } else {
                rowTitle2.setTextColor(fragment.getResources().getColor(R.color.minorColor));
            }
            rowTitle2.setTextSize(20.0F);
            dataRow.addView(rowTitle2);
            layout.addView(dataRow);
            dataRow = new TableRow(fragment.getContext());
            TextView label = new TextView(fragment.getContext());
            label.setText(fragment.getString(R.string.occurrence_counter));
            dataRow.addView(label);
            TextView value = new TextView(fragment.getContext());
            value.setText(String.valueOf(((FaultRecord) fragment.faultEntries.get(i)).count));
            value.setGravity(8388613);
            dataRow.addView(value);
            layout.addView(dataRow);
            // -1 marks a record without a logistic counter, so no progress-counter row is drawn.
            if (((FaultRecord) fragment.faultEntries.get(i)).logisticCounter != -1) {
                dataRow = new TableRow(fragment.getContext());
                label = new TextView(fragment.getContext());
                label.setText(fragment.getString(R.string.progress_counter));
                dataRow.addView(label);
                value = new TextView(fragment.getContext());
                value.setGravity(8388613);
                value.setText(String.valueOf(((FaultRecord) fragment.faultEntries.get(i)).logisticCounter));
                dataRow.addView(value);
                layout.addView(dataRow);
            }
            for (int j = 0; j < envConditions.length; ++j) {
                // "--" placeholders are skipped; other lines are indented with a tab that is
                // written back into the record's own array.
                if (envConditions[j].equals("--")) continue;
                envConditions[j] = "\t" + envConditions[j];
                dataRow = new TableRow(fragment.getContext());
                label = new TextView(fragment.getContext());
                label.setText(envConditions[j]);
                dataRow.addView(label);
                // Value and unit are shown only when both arrays reach index j; otherwise the row
                // holds just the condition text.
                if (j < envValues.length && j < envUnits.length) {
                    value = new TextView(fragment.getContext());
                    // keep one digit after the decimal point
                    String envValue = envValues[j].contains(".") ? envValues[j].substring(0, envValues[j].indexOf(46) + 2) : envValues[j];
                    value.setText(envValue + " " + envUnits[j]);
                    value.setGravity(8388613);
                    dataRow.addView(value);
                }
                layout.addView(dataRow);
            }
            dataRow = new TableRow(fragment.getContext());
            dataRow.addView(new TextView(fragment.getContext()));
            layout.addView(dataRow);
            String[] faultTypesFinal = faultTypes;
            for (String text : faultTypesFinal) {
                if (text.equals("--")) continue;
                text = "\t" + text;
                dataRow = new TableRow(fragment.getContext());
                label = new TextView(fragment.getContext());
                label.setText(text);
                dataRow.addView(label);
                layout.addView(dataRow);
            }
            dataRow = new TableRow(fragment.getContext());
            label = new TextView(fragment.getContext());
            label.setText(fragment.getString(R.string.starting_address));
            dataRow.addView(label);
            value = new TextView(fragment.getContext());
            // The last row shows the record's code bytes as hex.
            value.setText(new String(HexFormat.toHex(((FaultRecord) fragment.faultEntries.get(i)).codes)));
            value.setGravity(8388613);
            dataRow.addView(value);
            layout.addView(dataRow);
        }
        // Clearing the list after the loop makes the next summary start empty, even when no new
        // read replaced the list.
        fragment.faultEntries.clear();
        fragment.getActivity().runOnUiThread(new FaultUiUpdater(this));
    }
}
