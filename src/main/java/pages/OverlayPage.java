package pages;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.R;

/**
 * The floating window of DisplayOverlayReceiver: an inflated layout that shows the values of the
 * last broadcast. active follows the overlay preference; while it is false update refuses, and
 * the window is not shown.
 */
public class OverlayPage {
    public static boolean active = false;
    public View rootView;
    TextView valueText;

    public OverlayPage(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.overlay_page, null);
    }

    public View getView() {
        return rootView;
    }

    public void bindView(View view) {
        valueText = view.findViewById(R.id.overlay_values);
    }

    /**
     * Shows the values separated by spaces and tells whether the window may be shown.
     */
    public boolean update(int[] values) {
        if (!active)
            return false;
        StringBuilder text = new StringBuilder();
        for (int value : values) {
            if (text.length() > 0)
                text.append(' ');
            text.append(value);
        }
        valueText.setText(text);
        return true;
    }
}
