/*
 * Shows a text message in a themed toast layout. When the manual-window preference is on, it first
 * sends a window open or close command through IbusCommandHandler if the text contains the
 * matching resource string. showText moves to the main looper when the calling thread has none,
 * then builds a fresh CustomToast and calls showStyled on it. showStyled inflates the layout,
 * applies theme and text size from preferences and DashboardFragment.origin, and shows it directly
 * or, on API 25, through a reused ToastCompat. Failures are caught and printed rather than thrown.
 */
package toast;

import app.dashboard.DashboardFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import me.drakeet.support.toast.ToastCompat;

import app.ibus2.IbusCommands;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;

public class CustomToast extends Toast {

    /**
     * Used for resources, preferences and inflation, and passed on to every CustomToast that
     * showText creates.
     */
    Context context;
    /**
     * Created on first use on API 25 and reused by later showStyled calls on this instance.
     */
    ToastCompat fallbackToast;
    public CustomToast(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The toast most recently created by showText on this instance. It stays null before the first
     * message, so cancelActive does nothing; when showText posts to the main looper, the field is
     * set only once that runnable runs.
     */
    CustomToast activeToast;

    public void cancelActive(){
        if(activeToast != null){
                activeToast.cancel();
            }
        }

    public void showText(final String text) {

            SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
            // The preference key comes from a string resource; an unset preference reads as false,
            // so no command is sent.
            boolean open_isActive = prefs.getBoolean(context.getString(R.string.pref_open_windows_manual), false);
            if(open_isActive){
                // Substring checks against localized strings; open is tested first, so a text
                // containing both strings sends open.
                if(text.contains(context.getString(R.string.system_cars_windows_open)))
                    IbusCommandHandler.setWindowsOpen(IbusCommands.target, true);
                else if(text.contains(context.getString(R.string.system_cars_windows_close)))
                    IbusCommandHandler.setWindowsOpen(IbusCommands.target, false);
                }
            // Without a looper on this thread the toast is shown from the main thread's looper
            if(Looper.myLooper() ==null){
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                @Override
                public void run(){
                    try {
                        // A Toast must be created on a thread with a looper, so it is created in
                        // this runnable on the main thread.
                        activeToast = new CustomToast(context);
                        activeToast.showStyled(text);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            });
            }else{
                try {
                    // Already on a looper thread, so the toast is built and shown directly; a
                    // RuntimeException is printed and not passed to the caller.
                    activeToast = new CustomToast(context);
                    activeToast.showStyled(text);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

    /**
     * Works on this instance, which becomes the shown toast except on API 25, where the view goes
     * into fallbackToast instead.
     */
    public void showStyled(final String text) {
        try {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View v = inflater.inflate(R.layout.overlay_toast, null);

                TextView tv = (TextView) v.findViewById(R.id.toast_text);
                // White text by default; only the Light theme switches it to black.
                tv.setTextColor(ContextCompat.getColor(context, R.color.White));
                SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
                String theme = prefs.getString(context.getString(R.string.pref_overlay_theme), "Dark");
                // Dark, the default, and any unlisted name match no case and keep the layout's own
                // background.
                switch (theme) {
                    case "Light":
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.toast_background_light));
                        tv.setTextColor(ContextCompat.getColor(context, R.color.Black));
                        break;
                    case "Red":
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.toast_background_red));
                        break;
                    case "Yellow":
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.toast_background_yellow));
                        break;
                    case "Green":
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.toast_background_green));
                        break;
                    case "White":
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.toast_background_white));
                        break;
                    case "Blue":
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.toast_background_blue));
                        break;
                }
                tv.setText(text);

                int textSize;
                // A null origin throws here and is caught at the end, so nothing is shown; medium
                // and any unknown name give 20.
                switch (DashboardFragment.origin) {
                    case "very small":
                        textSize = 12;
                        break;

                    case "small":
                        textSize = 16;
                        break;

                    case "medium":
                    default:
                        textSize = 20;
                        break;

                    case "big":
                        textSize = 24;
                        break;

                    case "very big":
                        textSize = 28;
                        break;
                }

                // TextView.setTextSize takes the value as a scaled-pixel size.
                tv.setTextSize(textSize);

                ImageView img = (ImageView)v.findViewById(R.id.button_window_open);
                // The icon bound grows with the text: big gives 24 + 20 = 44 pixels each way.
                img.setMaxHeight(textSize+20);
                img.setMaxWidth(textSize+20);

                        // On API 25 the toast goes through ToastCompat, which reports a bad window token instead of crashing
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            if (this.fallbackToast == null) {
                                // Made once with empty text; the inflated view replaces its
                                // content below.
                                this.fallbackToast = ToastCompat.makeText(this.context, "", 1);
                            }

                            this.fallbackToast.setView(v);
                            this.fallbackToast.setGravity(Gravity.CENTER_VERTICAL, 0, 150);
                            this.fallbackToast.setBadTokenListener((shell) -> {
                                logBadToken(text, shell);
                            }).setView(v);
                            this.fallbackToast.show();
                        } else {
                            // Same placement as the API 25 path: centered vertically with a y
                            // offset of 150.
                            this.setGravity(Gravity.CENTER_VERTICAL, 0, 150);
                            this.setDuration(LENGTH_LONG);
                            this.setView(v);
                            this.show();
                        }

                }
            }
        catch (Exception e) {
            // Catches any Exception from inflation, resources or show, so callers of showStyled
            // never see it.
            e.printStackTrace();
        }
    }

    /**
     * Logs the message text at error level under the CustomToast tag.
     */
    private static void logBadToken(String message, Toast toast) {
        Log.e("CustomToast", "BadTokenException, Text " + message);
    }
}
