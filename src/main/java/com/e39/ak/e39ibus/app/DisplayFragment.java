/*
 * Shows a text display driven by bus messages and lets its buttons send commands back.
 * onCreateView builds the views, creates a ButtonController and starts its session on a background
 * thread, then sizes and colors every text from settings. While the fragment is resumed, a local
 * broadcast receiver hands int-array messages to handleMidMessage. That method writes header text
 * (types 0x23 and 0x24) into the two top lines and entry text (type 0x21) into six slots. Clicks
 * either send a numbered display command or reset the static mode flags on ButtonController before
 * sending a stop or start frame.
 */
package com.e39.ak.e39ibus.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dashboard.DashboardFragment;

import java.util.Arrays;
import java.util.Objects;

import strings.StringDecoder;

public class DisplayFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreateView and used by onClick and handleMidMessage; its displayMode decides
     * whether type 0x24 header text is shown, while the mode flags are static and shared across
     * instances.
     */
    ButtonController buttonController;
    Button buttonA,buttonB,buttonC,buttonD,buttonE,buttonF,buttonG,buttonH,buttonI,buttonJ,buttonK,buttonKAlt,buttonAbbrechen,buttonBg1;
    // top text lines
    TextView textTop1,textTop2;
    // main and button text lines
    TextView textMain1,textMain2,textMain3,textButton1,textButton2,textButton3;
    /**
     * Shown, blinked or hidden by updateIcon according to bits of the message.
     */
    ImageView arrowImage;
    Animation blinkAnimation;

    /**
     * Margins change only when the view's layout params support margins; other params are left as
     * they are without error, and requestLayout makes the new margins take effect.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Maps the byte codes 0xa0 to 0xa6 to sharp s and umlaut letters, e.g. 0xa4 gives "ä"; any
     * other code gives an empty string, which handleMidMessage takes as the signal to fall back to
     * a plain char cast.
     */
    public static String unicodeUmlaut(int UHex) {
        switch (UHex) {
            case 0xa0:
                return "ß";
            case 0xa1:
                return "Ä";
            case 0xa2:
                return "Ö";
            case 0xa3:
                return "Ü";
            case 0xa4:
                return "ä";
            case 0xa5:
                return "ö";
            case 0xa6:
                return "ü";
            default:
                break;
        }
        return "";
    }

    void setTextColorRes(TextView v, int resId) {
        if (v != null) {
            v.setTextColor(getResources().getColor(resId));
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons A to K send command indices 0 to 10 in layout order, and K_Alt sends 0x0B (11).
        switch (v.getId()) {
            case R.id.button_A:   buttonController.sendDisplayCommand(0);  break;
            case R.id.button_B:   buttonController.sendDisplayCommand(1);  break;
            case R.id.button_C:   buttonController.sendDisplayCommand(2);  break;
            case R.id.button_D:   buttonController.sendDisplayCommand(3);  break;
            case R.id.button_E:   buttonController.sendDisplayCommand(4);  break;
            case R.id.button_F:   buttonController.sendDisplayCommand(5);  break;
            case R.id.button_G:   buttonController.sendDisplayCommand(6);  break;
            case R.id.button_H:   buttonController.sendDisplayCommand(7);  break;
            case R.id.button_I:   buttonController.sendDisplayCommand(8);  break;
            case R.id.button_J:   buttonController.sendDisplayCommand(9);  break;
            case R.id.button_K:   buttonController.sendDisplayCommand(10); break;
            // Clears displayMode and all four static mode flags before sending the stop frame, so
            // later messages are read from the default state.
            case R.id.button_Abbrechen:
                buttonController.displayMode = 0x00;
                ButtonController.altLayout = false;
                ButtonController.rangeMode = false;
                ButtonController.timeMode  = false;
                ButtonController.altToggle = false;

                UsbService.sendFrame(buttonController.buildStopPacket(), false);
                break;
            // Turns on the alternate layout and clears the other flags before sending the start
            // frame.
            case R.id.button_Bg1:
                ButtonController.altLayout = true;
                ButtonController.rangeMode = false;
                ButtonController.timeMode  = false;
                ButtonController.altToggle = false;

                UsbService.sendFrame(buttonController.buildStartPacket(), false);
                break;
            case R.id.button_K_Alt:
                // Which group of lines is cleared depends on altToggle: the button lines when it
                // is set, the main lines otherwise.
                if (ButtonController.altToggle) {
                    textButton1.setText("");
                    textButton2.setText("");
                    textButton3.setText("");
                } else {
                    textMain1.setText("");
                    textMain2.setText("");
                    textMain3.setText("");
                }
                buttonController.sendDisplayCommand(0x0B);
                break;
        }
    }

    // updates the arrow icon for messages of type 0x2A
    public void onMidMessage(int[] midDataString) {
        // Index 3 holds the message type, as in handleMidMessage; the array needs at least six
        // elements because updateIcon reads index 5.
        if(midDataString[3] == 0x2A) {
            updateIcon(midDataString);
        }
    }

    /**
     * Reacts only when both the action and the extra name match the decoded strings; the action is
     * the same one the filter in onResume uses. Any exception while handling the message is
     * printed and dropped, so the receiver keeps running.
     */
    BroadcastReceiver midReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(),StringDecoder.decode(-8083287215187L)) && intent.hasExtra(StringDecoder.decode(-7984502967379L))) {
                try {
                    // Pass data to handleMidMessage for processing
                    handleMidMessage(intent.getIntArrayExtra(StringDecoder.decode(-7984502967379L)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    public View onCreateView(  LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.display_tab, container, false);
        // Any theme name other than exactly "Light" gets the dark background.
        if (Objects.equals(MainActivity.themeName, "Light")) {
            v.setBackgroundColor(getResources().getColor(R.color.backgroundDisplay));
        }   else {
            v.setBackgroundColor(getResources().getColor(R.color.backgroundDisplayDark));
        }


        // A missing activity or action bar throws NullPointerException, which is caught and
        // printed, leaving the title unchanged.
        try {
            ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
            actionBar.setTitle(getString(R.string.display));
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        setMargins(v, 0, MainTabsFragment.tabHeight, 0, 0); // add top margin below the tabs
        buttonController = new ButtonController();
        // startSession runs on its own thread so the UI thread is not blocked; nothing here waits
        // for it before the buttons are wired up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                buttonController.startSession();
            }
        }).start();


        buttonA  = (Button) v.findViewById(R.id.button_A);
        buttonB  = (Button) v.findViewById(R.id.button_B);
        buttonC  = (Button) v.findViewById(R.id.button_C);
        buttonD  = (Button) v.findViewById(R.id.button_D);
        buttonE  = (Button) v.findViewById(R.id.button_E);
        buttonF  = (Button) v.findViewById(R.id.button_F);
        buttonG  = (Button) v.findViewById(R.id.button_G);
        buttonH  = (Button) v.findViewById(R.id.button_H);
        buttonI  = (Button) v.findViewById(R.id.button_I);
        buttonJ  = (Button) v.findViewById(R.id.button_J);
        buttonK  = (Button) v.findViewById(R.id.button_K);
        buttonKAlt  = (Button) v.findViewById(R.id.button_K_Alt);
        buttonAbbrechen  = (Button) v.findViewById(R.id.button_Abbrechen);
        buttonBg1  = (Button) v.findViewById(R.id.button_Bg1);

        buttonA.setOnClickListener(this);
        buttonB.setOnClickListener(this);
        buttonC.setOnClickListener(this);
        buttonD.setOnClickListener(this);
        buttonE.setOnClickListener(this);
        buttonF.setOnClickListener(this);
        buttonG.setOnClickListener(this);
        buttonH.setOnClickListener(this);
        buttonI.setOnClickListener(this);
        buttonJ.setOnClickListener(this);
        buttonK.setOnClickListener(this);
        buttonKAlt.setOnClickListener(this);
        buttonAbbrechen.setOnClickListener(this);
        buttonBg1.setOnClickListener(this);


        textTop1	= (TextView) v.findViewById(R.id.text_Top1);
        textTop2	= (TextView) v.findViewById(R.id.text_Top2);
        textMain1	= (TextView) v.findViewById(R.id.text_Main1);
        textMain2	= (TextView) v.findViewById(R.id.text_Main2);
        textMain3	= (TextView) v.findViewById(R.id.text_Main3);
        textButton1	= (TextView) v.findViewById(R.id.text_Button1);
        textButton2	= (TextView) v.findViewById(R.id.text_Button2);
        textButton3	= (TextView) v.findViewById(R.id.text_Button3);
        arrowImage = (ImageView) v.findViewById(R.id.image_arrow);


        // Fades between invisible and fully visible over 500 ms, reversing without end; updateIcon
        // starts it for the blinking arrow state.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setStartOffset(20);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);


        // clear the text lines
        textMain1.setText("");
        textMain2.setText("");
        textMain3.setText("");
        textButton1.setText("");
        textButton2.setText("");
        textButton3.setText("");
        // Only textButton3 is aligned to the text end, unlike the other lines.
        textButton3.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_END);

        // apply text size from settings
        applyTextSize(v);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering in onPause, paired with registering in onResume, means messages are only
        // handled while the fragment is resumed and its views exist.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(midReceiver);
    }
    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(midReceiver, new IntentFilter(StringDecoder.decode(-8083287215187L)));
    }

    /**
     * Maps the size name in DashboardFragment.origin to a base between 14 and 30; unknown names
     * keep 22, the same as "medium". The value applied is one less, so "big" gives 25 sp.
     */
    void applyTextSize(View contentView) {
        int faktor=22;
        switch(DashboardFragment.origin) {
            case "very small": faktor=14;
                break;
            case "small": faktor=18;
                break;
            case "very big": faktor=30;
                break;
            case "big": faktor=26;
                break;
            case "medium": faktor=22;
                break;
            default:
        }
        applyTextSizeRecursive((ViewGroup) contentView, faktor);
    }

    /**
     * Walks the view tree depth first. Each child is first tried as a ViewGroup, and the cast
     * failure for leaf views is swallowed by the empty catch. Every TextView gets size zahl-1 sp
     * and the theme color from resolver argument 3. Every Button, itself a TextView, also gets the
     * theme background from argument 0. The resolver and preferences are fetched again on each
     * recursive call.
     */
    public void applyTextSizeRecursive(ViewGroup viewGroup, int zahl) {
        ThemeResourceResolver themeResourceResolver = new ThemeResourceResolver();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int childCount = viewGroup.getChildCount();
        if(childCount==0) return;
        for (int i = 0; i < childCount; i++) {
            try {applyTextSizeRecursive((ViewGroup) viewGroup.getChildAt(i), zahl);} catch(Exception e) {}
            if (viewGroup.getChildAt(i) instanceof TextView)
            {  setTextSizeSp( (TextView) viewGroup.getChildAt(i),zahl-1);
                setTextColorRes( (TextView) viewGroup.getChildAt(i), (themeResourceResolver.resolveThemeResource(prefs, getActivity(), 3)));
            }
            if (viewGroup.getChildAt(i) instanceof Button) {
                setButtonBackground((Button) viewGroup.getChildAt(i), themeResourceResolver.resolveThemeResource(prefs, getActivity(), 0));
            }
        }
    }

    void setButtonBackground( Button v, int resId) {
        if (v != null) {
            v.setBackground(getActivity().getResources().getDrawable(resId));
        }
    }

    void setTextSizeSp( TextView v, int sizeSp) {
        if (v != null) {
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }


    /**
     * data[3] is the message type. Types 0x23 and 0x24 fill the top lines from index 6. Type 0x21
     * fills the six entry views from index 5. The last element is never read as text.
     */
    void handleMidMessage(int[] data) {
        int meldTyp = data[3];
        if ((meldTyp == 0x23) || (meldTyp == 0x24)) {

            Log.d("MID String", Arrays.toString(data));

            // rangeMode and timeMode are only ever set here; only the cancel and Bg1 buttons clear
            // them.
            if (data[4] == 0x0F) { // 0x0F := RANGE
                ButtonController.rangeMode = true;
            }

            if (data[4] == 0x10) { // 0x10 := TIME
                ButtonController.timeMode = true;
            }

            StringBuilder builderTop = new StringBuilder();

            // only set displayMode while altToggle is off
            if(!ButtonController.altToggle) { buttonController.displayMode = data[4]; }

            if (data[3] == 0x23) {
                boolean topBuffered = false;
                // read the message characters into the string
                for (int i = 6; i < data.length-1; i++)
                {
                    // hex to char conversion via string
                    builderTop.append((char) Integer.parseInt(Integer.toHexString(data[i]), 16));
                    // at the end of the first segment set the first line
                    if(data[i] == 0x03 || (i == data.length-2 && !topBuffered))
                    {
                        textTop1.setText(builderTop.toString());
                        builderTop = new StringBuilder();
                        topBuffered = true;
                    }
                    if (topBuffered && (i == data.length-2))
                    {
                        textTop2.setText(builderTop.toString());
                    }

                }
            }
            else
            {
                // textTop2 is rewritten after every character and ends with the full text. It is
                // left untouched when data[4] differs from displayMode, which happens while
                // altToggle stops displayMode from being updated.
                for (int i = 6; i < data.length-1; i++) {
                    // read the message characters into the string
                    builderTop.append((char) Integer.parseInt(Integer.toHexString(data[i]), 16));
                    if(data[4] == buttonController.displayMode) textTop2.setText(builderTop.toString());
                }
            }
            Log.e("Message Top", Arrays.toString(builderTop.toString().split("_")));



        }
        // Collecting starts only after the first marker byte: 0x26, 0x06, 0x01, or 0x00 when
        // data[4] is 0x02. Each later marker appends "_" as a separator once the builder holds a
        // letter, digit, space or underscore. Leading markers therefore add no empty entries. 0x26
        // is at least 32, so once collecting it is appended itself before the separator.
        if(data[3] == 0x21) {
            boolean gotContent=false;
            StringBuilder builderMainDASHBUS = new StringBuilder();
            for (int i = 5; i < data.length-1; i++) {
                if(gotContent)
                {
                    int bla=data[i];
                    // Bytes below 32 are dropped; umlaut codes become their letters and every
                    // other value is cast to char.
                    if (bla >= 32) {
                        String umlaut = unicodeUmlaut(data[i]);
                        if(!umlaut.equals(""))
                            builderMainDASHBUS.append(unicodeUmlaut(data[i]));
                        else
                            builderMainDASHBUS.append((char) Integer.parseInt(Integer.toHexString(data[i]), 16));
                    }
                }
                // a segment marker separates entries and starts collecting content
                if (data[i] == 0x26 || data[i] == 0x06 || data[i] == 0x01 || ((data[4] == 0x02) && data[i] == 0x00))
                {
                    String test = builderMainDASHBUS.toString().replaceAll("[^A-Za-z0-9 _]", "" );
                    if(!test.equals("")) {
                        builderMainDASHBUS.append("_");
                    }
                    gotContent=true;
                }


            }
            // Only the low hex digit of data[6] is kept. 0x05 gives "5" and 0x45 gives "05". The
            // first element that parseHexBytes returns for it becomes the start position.
            String pos = Integer.toHexString(data[6]);
            if(pos.length() == 1)
                pos = String.valueOf(pos.charAt(0));
            else
                pos = "0" + String.valueOf(pos.charAt(1));
            int position = IbusCommandHandler.parseHexBytes(pos)[0];

            Log.e("Message", Arrays.toString(builderMainDASHBUS.toString().split("_")) + " position " + position);

            boolean zuueErhohen = false;
            String[] messageLine = builderMainDASHBUS.toString().split("_");
            // an odd position is moved up to the next even one
            if(position%2 != 0) {
                zuueErhohen = true;
                position++;
            }
            // Slot order is the three main lines, then the three button lines; any exception in
            // the loop is printed and the remaining entries are skipped.
            TextView[] textviews = {textMain1, textMain2, textMain3, textButton1, textButton2, textButton3};
            try {
                for (int i = position / 2, j = 0; i < messageLine.length + position / 2 - (zuueErhohen ? 1 : 0); i++) {
                    // cut off entries longer than 8 characters
                    if (messageLine[j].length() > 8) {
                        messageLine[j] = messageLine[j].substring(0, 8);
                    }
                    if (i > 5) {
                        // append overflowing entries to the last view
                        textviews[5].setText(textviews[5].getText() + " " + messageLine[j]);
                    } else {
                        textviews[i].setText(messageLine[j]);
                    }
                    Log.e("Buttontext", messageLine[j]+ " position " + j);
                    j++;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Once "SET" appears and the start position is above 10, textButton3 is overwritten
            // with the whole text. Everything except letters, digits and spaces is stripped, so
            // the "_" separators vanish and the entries run together.
            if ((builderMainDASHBUS.toString().contains("SET")) && position > 10) {
                String auxInfo = builderMainDASHBUS.toString().replaceAll("[^A-Za-z0-9 ]", "");
                textButton3.setText(auxInfo);
            }

        }
    }

    /**
     * Posts its work to the UI thread, so getActivity must be non-null when this is called. If
     * either of the first two bit tests on data[5] matches, the arrow blinks. Otherwise, if either
     * of the next two matches, it shows steadily. If none match, it is hidden. The blinking case
     * is checked first and wins when both groups match.
     */
    public void updateIcon(final int[] data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    if ((IbusCommandHandler.getBitValue(data[5],1,0) == 1) || (IbusCommandHandler.getBitValue(data[5],0,2) == 1)) {
                        arrowImage.setVisibility((ImageView.VISIBLE));
                        arrowImage.startAnimation(blinkAnimation);
                    } else {
                        if ((IbusCommandHandler.getBitValue(data[5],1,1) == 1) || (IbusCommandHandler.getBitValue(data[5],0,3) == 1)) {
                            arrowImage.setVisibility((ImageView.VISIBLE));
                            arrowImage.clearAnimation();
                        } else {
                            arrowImage.setVisibility((ImageView.INVISIBLE));
                            arrowImage.clearAnimation();
                        }
                    }
            }
        });
    }
}
