/*
 * Runs on the UI thread after FaultRowBuilder finishes. In all-units mode with a table already
 * shown, it moves the builder's rows into that table; otherwise it replaces the view with the
 * builder's table and shows the ready toast. In both cases it then shows the scan and share
 * buttons.
 */
package app.dashboard2;

import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.R;

class FaultUiUpdater implements Runnable {
    final FaultRowBuilder builder;

    FaultUiUpdater(FaultRowBuilder builder) {
        this.builder = builder;
    }

    public void run() {
        FaultMemoryFragment fragment = this.builder.fragment;
        if (fragment.selectedEcu.equals(fragment.getString(R.string.all_ecus)) && fragment.resultScroll.getChildCount() != 0) {
            // append this ECU's rows to the table already shown
            ViewGroup dataRow = new TableRow(fragment.getContext());
            TextView rowTitle = new TextView(fragment.getContext());
            rowTitle.setText(fragment.separatorLine);
            dataRow.addView(rowTitle);
            // Two separator rows go in at index 0 so this unit's block is set off from the unit
            // before it.
            this.builder.layout.addView(dataRow, 0);
            dataRow = new TableRow(fragment.getContext());
            rowTitle = new TextView(fragment.getContext());
            rowTitle.setText(fragment.separatorLine);
            dataRow.addView(rowTitle);
            this.builder.layout.addView(dataRow, 0);
            TableLayout outputTable = (TableLayout) fragment.resultScroll.getChildAt(0);
            // Rows are copied out and the builder's table is emptied before they are added to the
            // shown table, because each view may have only one parent.
            TableRow[] layoutTables = new TableRow[this.builder.layout.getChildCount()];
            for (int ecu = 0; ecu < this.builder.layout.getChildCount(); ++ecu) {
                layoutTables[ecu] = (TableRow) this.builder.layout.getChildAt(ecu);
            }
            this.builder.layout.removeAllViews();
            for (int ecu = 0; ecu < layoutTables.length; ++ecu) {
                outputTable.addView(layoutTables[ecu]);
            }
        } else {
            fragment.resultScroll.removeAllViews();
            this.builder.fragment.resultScroll.addView(this.builder.layout);
            fragment.notifier.showText(fragment.getString(R.string.dtc_ready));
        }
        fragment.scanButton.setVisibility(0);
        fragment.shareFab.setVisibility(0);
    }
}
