/*
 * Feeds a list view with four-column rows. Each element of rows is a HashMap whose "First" to
 * "Fourth" values fill the four text views of an inflated row layout. getView reads the
 * "OBDFontSize" preference through the static MainActivity.prefs on every call, so
 * MainActivity.prefs must be set before the list is drawn.
 */
package app.sysalia;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ObdRowAdapter extends BaseAdapter {
    /**
     * These fields hold the views of whichever row getView bound last; each call overwrites them,
     * so they carry no per-row state between calls.
     */
    TextView firstColumn;
    TextView secondColumn;
    TextView thirdColumn;
    TextView fourthColumn;
    /**
     * Each element must be a HashMap, because getView casts every item to one.
     */
    public ArrayList rows;


    Activity activity;

    public ObdRowAdapter(Activity activity, ArrayList rowArrayList) {
        super();
        this.activity = activity;
        this.rows = rowArrayList;
    }


    @Override
    public int getCount() {
        return this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A recycled row view is reused with its old settings; only a missing one is inflated,
        // without a parent.
        if (view == null) {
            view = inflater.inflate(R.layout.row_obd_table, null);
        }
        firstColumn = view.findViewById(R.id.first);
        secondColumn = view.findViewById(R.id.second);
        thirdColumn = view.findViewById(R.id.third);
        fourthColumn = view.findViewById(R.id.fourth);

        HashMap map = (HashMap) rows.get(position);

        // Values other than small, medium and big leave the size untouched, so a recycled view
        // keeps whatever size it had before.
        String text = MainActivity.prefs.getString("OBDFontSize", "");
        if (Objects.equals(text, "small"))
        {
            firstColumn.setTextSize(10);
            secondColumn.setTextSize(10);
            thirdColumn.setTextSize(10);
            fourthColumn.setTextSize(10);
        }
        else if (Objects.equals(text, "medium"))
        {
            firstColumn.setTextSize(15);
            secondColumn.setTextSize(15);
            thirdColumn.setTextSize(15);
            fourthColumn.setTextSize(15);
        }
        else if (Objects.equals(text, "big"))
        {
            firstColumn.setTextSize(20);
            secondColumn.setTextSize(20);
            thirdColumn.setTextSize(20);
            fourthColumn.setTextSize(20);
        }


        // Each cast needs the map value to be a CharSequence or null.
        firstColumn.setText((CharSequence) map.get("First"));
        secondColumn.setText((CharSequence) map.get("Second"));
        thirdColumn.setText((CharSequence) map.get("Third"));
        fourthColumn.setText((CharSequence) map.get("Fourth"));

        return view;
    }
}
