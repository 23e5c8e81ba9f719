package app.dashboard;

import android.content.ClipData;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService2;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import app.sysalia.DisplayConfig;
import strings.StringDecoder;

public class DashboardFragment extends Fragment implements  View.OnClickListener {

    TextView boostValue;
    TextView baroText;
    TextView distanceText;
    TextView ambientLabelText;
    private UpdateListener listener;
    static Timer refreshTimer2;
    static final String defaultLabel=StringDecoder.decode(-198466302544979L);

    public static String paddingConfig=StringDecoder.decode(-201575858867283L);
    public static int rpmMax=6500;
    public static int fuelTankSize=65;
    public static boolean dataReady=false;
    ProgressBar avgBar;
    TextView boostText;
    TextView boostView;
    TextView boostViewUnit;
    ProgressBar gauge3;

    TextView labelV;
    TextView ampsText;
    TextView fuelText;
    TextView fuelLabel;
    TextView coolantLabelValue;
    TextView avgLabel;
    static String defaultTitle=StringDecoder.decode(-201343930633299L);
    static boolean timerRunning=false;
    static boolean sharedFlag=false;
    boolean isBusy=false;
    ArrayList cellViews;
    ArrayList cellLayouts;
    SharedPreferences prefs;
    boolean avgReset=false;
    ArrayList history=new ArrayList();
    ArrayList keys;
    ArrayList values;
    ArrayList extraKeys=new ArrayList<>();
    ArrayList activeTags=new ArrayList();
    TableLayout gaugeTable;
    long lastSentTime=0;
    boolean boostModeA=false;
    boolean boostModeC=false;
    boolean isActive=false;
    static boolean darkFlag=false;
    boolean hasChanged=false;
    boolean hasFuelReading=false;
    boolean hasConsumptionReading=false;
    int count=0;
String fileName=StringDecoder.decode(-184112521841747L);
boolean layoutCompacted=false;
boolean layoutInitialized=false;
TextView textRange=null;
boolean visibleFlag=false;
boolean firstStart=true;
String defaultText=StringDecoder.decode(-183704499948627L);
int counter=0;
TextView averageText;
TextView avgText;
TextView avgValueText;
TextView avgUnitText;
    ProgressBar boostBar;
    ProgressBar barOne;
    ProgressBar alertBar;
    ProgressBar auxProgressBar;
    ImageView iconView;
    TextView headerText;
    TextView clockLabel;
    TextView clockText;
    TextView boostLabel;
    TextView boostUnit;
    TextView distanceView;
    TextView fuelConsumptionView;
    TextView ambientText;
    @SuppressWarnings("UnnecessaryBoxing")
    public void applyValue(Object message, int ident){

        Object messageValue=message;
        String messageString=StringDecoder.decode(-199467029924947L);
        int messageInt=0;

        try{
            if(message instanceof String)
                messageString=(String) messageValue;
            // only whole-number values are taken over, any other type counts as 0
            if(messageValue instanceof Integer)
                messageInt=Integer.valueOf((Integer)messageValue).intValue();
        }catch(Exception e){e.printStackTrace();}



        switch(ident){

            case 12:
                if (activeTags.contains(StringDecoder.decode(-199926591425619L))) {
                    try {
                        showTextOnUi(distanceView, String.valueOf(messageInt));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 13:
                if (activeTags.contains(StringDecoder.decode(-199252281560147L))) {
                    try {
                        // The raw integer is shown until dataReady is set or while rawMode is on.
                        // Otherwise it is divided by 1000 first, so 12500 is formatted as 12.5.
                        if ((!dataReady)||UsbService2.rawMode)
                            showTextOnUi(labelV, String.valueOf(messageInt));
                        else
                            showTextOnUi(labelV, String.format(Locale.getDefault(), StringDecoder.decode(-199166382214227L), messageInt/1000f));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1:
                if(activeTags.contains(StringDecoder.decode(-199471324892243L)))
                try {
                // This case and case 2 share fuelConsumptionView and alertBar. This one writes
                // only with a consumption reading and no fuel reading, case 2 only with neither,
                // so they never overwrite each other.
                if(hasConsumptionReading&&!hasFuelReading) {
                    if(!prefs.getBoolean(getString(R.string.key_gp4), true))
                        messageInt=(int) (messageInt / 1.355817);
                    showTextOnUi(fuelConsumptionView, String.valueOf(messageInt));
                    // Progress is a percentage of DisplayConfig.maxTorque, using integer division:
                    // 200 of 400 gives 50. A maxTorque of 0 throws ArithmeticException, which the
                    // catch below swallows, after the text was already set.
                    alertBar.setProgress((messageInt * 100) / DisplayConfig.maxTorque);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                if(activeTags.contains(StringDecoder.decode(-199089072802899L)))
                try{
                    if (!hasConsumptionReading&&!hasFuelReading) {
                        if(!DisplayConfig.usePs)
                            messageInt=(int)(messageInt/1.36);
                        showTextOnUi(fuelConsumptionView, String.valueOf(messageInt));
                        alertBar.setProgress((messageInt * 100) / DisplayConfig.maxPower);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 8:
                if(activeTags.contains(StringDecoder.decode(-199187857050707L)))
                    try{
                            showTextOnUi(boostText,String.valueOf(messageInt));
                            // Percentage of fuelTankSize: 39 of 65 gives 60.
                            boostBar.setProgress((messageInt*100)/fuelTankSize);

                    }catch(Exception e){e.printStackTrace();}
                break;

            case 16:
                if(activeTags.contains(StringDecoder.decode(-199226511756371L)))
                    try{
                        // With hasChanged, clockText and fuelText are written unless extraKeys
                        // holds key_am. Otherwise the value goes into textRange, which is made
                        // visible, but only if it exists.
                        if(hasChanged) {
                            if(!extraKeys.contains(getString(R.string.key_am))) {
                                showTextOnUi(clockText, getResources().getString(R.string.key_eg2).replace(StringDecoder.decode(-199247986592851L), StringDecoder.decode(-199239396658259L)));
                                showTextOnUi(fuelText, messageString);
                            }

                        }else{
                            if(textRange!=null) {
                                textRange.setVisibility(View.VISIBLE);
                                showTextOnUi(textRange, new String(getResources().getString(R.string.key_eg2) + StringDecoder.decode(-199260871494739L) + messageString));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;

            case 6:
                if(activeTags.contains(StringDecoder.decode(-199020353326163L)))
                        updateGauge(messageInt,boostView, boostViewUnit,gauge3);
                        break;

            case 4:
                if(activeTags.contains(StringDecoder.decode(-199114842606675L)))
                    try{
                        showTextOnUi(ambientText, String.valueOf(messageInt));
                    }catch(Exception e){e.printStackTrace();}
                break;

            case 3:
                if(activeTags.contains(StringDecoder.decode(-199097662737491L)))
                    try{
                        count=messageInt;
                        IbusCommandHandler.rpmValue=String.valueOf(messageInt);
                        showTextOnUi(clockLabel, String.valueOf(messageInt));
                        // Percentage of rpmMax: 3250 of 6500 gives 50. count and rpmValue are set
                        // first, so they keep the reading even if the bar update throws.
                        barOne.setProgress(messageInt*100/rpmMax);
                    }catch(Exception e){e.printStackTrace();}
                break;


            case 9:
                if(activeTags.contains(StringDecoder.decode(-199913706523731L)))
                    try{
                        // The value is left alone while timerRunning or darkFlag is set.
                        // refreshValues shows altMileage in the same view while the timer runs.
                        if(!timerRunning&&!darkFlag)
                            showTextOnUi(coolantLabelValue,formatNumber(String.valueOf(messageInt)));
                    }catch(Exception e){e.printStackTrace();}
                break;
            case 23:
                if (activeTags.contains(StringDecoder.decode(-199054713064531L))) {
                    // The average gauge is frozen while avgReset or isBusy is set.
                    if (avgReset==false&&!isBusy)
                        updateGauge(messageInt, avgValueText, avgUnitText, avgBar);
                }
                break;

        }
    }
    /**
     * The boost label, value and unit take over the layout params of the average trio, and the
     * average trio is hidden with GONE. Nothing here reverses this. layoutCompacted records it.
     */
    public void compactLayout() {
        ViewGroup.LayoutParams lbl1=boostLabel.getLayoutParams();
        ViewGroup.LayoutParams tv1=boostText.getLayoutParams();
        ViewGroup.LayoutParams u1=boostUnit.getLayoutParams();
        boostLabel.setLayoutParams(avgText.getLayoutParams());
        boostText.setLayoutParams(avgValueText.getLayoutParams());
        boostUnit.setLayoutParams(avgUnitText.getLayoutParams());
        avgText.setVisibility(View.GONE);
        avgValueText.setVisibility(View.GONE);
        avgUnitText.setVisibility(View.GONE);

        layoutCompacted=true;
    }

    /**
     * With key_eg on, the cached values are first reloaded from preferences. Each field is then
     * shown only when it differs from its placeholder string.
     */
    public void refreshValues() {

        if (prefs.getBoolean(getString(R.string.key_eg), false)) {
            IbusCommandHandler.fuelLevel=prefs.getString(StringDecoder.decode(-205471394204755L), StringDecoder.decode(-205132091788371L));
            IbusCommandHandler.mileage =prefs.getString(StringDecoder.decode(-205153566624851L), StringDecoder.decode(-205063372311635L));
            IbusCommandHandler.headerValue=prefs.getString(StringDecoder.decode(-205089142115411L), StringDecoder.decode(-205265235774547L));
            IbusCommandHandler.voltage =prefs.getString(StringDecoder.decode(-205269530741843L), StringDecoder.decode(-205217991134291L));
            IbusCommandHandler.amps=prefs.getString(StringDecoder.decode(-205239465970771L), StringDecoder.decode(-208211583339603L));
            IbusCommandHandler.average =prefs.getString(StringDecoder.decode(-208215878306899L), StringDecoder.decode(-208147158830163L));
        }

        if(!IbusCommandHandler.fuelLevel.equals(StringDecoder.decode(-208134273928275L)))
            showTextOnUi(boostText, String.valueOf(IbusCommandHandler.fuelLevel));

            // Header, voltage, amps, distance and average are only drawn in layout modes 0, 2, 4
            // and 5.
            if (IbusCommandHandler.layoutMode==0|| IbusCommandHandler.layoutMode==2|| IbusCommandHandler.layoutMode==4||IbusCommandHandler.layoutMode==5) {
                if(!IbusCommandHandler.headerValue.equals(StringDecoder.decode(-208138568895571L)))
                    showTextOnUi(headerText, IbusCommandHandler.headerValue);
                if(!IbusCommandHandler.voltage.equals(StringDecoder.decode(-208297482685523L))&&!prefs.getBoolean(StringDecoder.decode(-208301777652819L),false))
                    showTextOnUi(labelV,String.valueOf(IbusCommandHandler.voltage));
                if(!IbusCommandHandler.amps.equals(StringDecoder.decode(-208327547456595L))&&!prefs.getBoolean(StringDecoder.decode(-208349022293075L),false))
                    showTextOnUi(ampsText,String.valueOf(IbusCommandHandler.amps));
                if(!IbusCommandHandler.distance.equals(StringDecoder.decode(-208237353143379L)))
                    showTextOnUi(distanceView, String.valueOf(IbusCommandHandler.distance));
                if(!IbusCommandHandler.average.equals(StringDecoder.decode(-208241648110675L)))
                    showTextOnUi(averageText, String.valueOf(IbusCommandHandler.average));

            }

            if(!IbusCommandHandler.boost.equals(StringDecoder.decode(-208263122947155L)))
                showTextOnUi(boostView, String.valueOf(IbusCommandHandler.boost));
            if(!IbusCommandHandler.fuelValue.equals(StringDecoder.decode(-208267417914451L)))
                showTextOnUi(fuelLabel, String.valueOf(IbusCommandHandler.fuelValue));
            if(!IbusCommandHandler.avgValue.equals(StringDecoder.decode(-208254533012563L)))
                showTextOnUi(avgValueText, String.valueOf(IbusCommandHandler.avgValue));


            // The mileage check gates the view, but while timerRunning altMileage is shown
            // instead.
            if(!IbusCommandHandler.mileage.equals(StringDecoder.decode(-208258827979859L))&&!darkFlag)
                if(timerRunning)
                    showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.altMileage)));
                else
                    showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.mileage)));


        // The title view is not in every layout, hence the null check.
        if(Objects.equals(MainActivity.appVariant, StringDecoder.decode(-208284597783635L))) {
            TextView v=getActivity().findViewById(R.id.maximus_text_title);
            if(v!=null)
                v.setText(StringDecoder.decode(-207893755759699L));
        }


    }

    /**
     * Only 1 selects the first reminder. Every other value falls through to the second.
     */
    public void dispatchUpdate(int message, long timerInterval) {
         if (message == 1)
            scheduleReminderOne(timerInterval);
        else
            scheduleReminderTwo(timerInterval);
        Log.i(StringDecoder.decode(-196331703798867L), StringDecoder.decode(-196387538373715L) + message + StringDecoder.decode(-196288754125907L) + timerInterval);
    }

    /**
     * An empty tags array leaves the grid unchanged. Otherwise every row is emptied, but the rows
     * themselves stay for reuse.
     */
    synchronized void populateGrid(String[] tags) {
        if(tags.length>0) {
            for (int y = 0; y < gaugeTable.getChildCount(); y++)
                ((TableRow) gaugeTable.getChildAt(y)).removeAllViews();
            boolean multiWindow=false;

            if (Build.VERSION.SDK_INT >= 24) {
                multiWindow=getActivity().isInMultiWindowMode();

            }

            // Portrait always gets 2 columns. Landscape gets 4 unless layoutMode is 4 or the
            // activity is in multi-window mode, which is only checked on API 24 and up. A column
            // is one cell, so 4 columns hold two tags per row.
            int numCol = (getActivity().getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT)?2:IbusCommandHandler.layoutMode!=4&&!multiWindow?4:2;
            // each tag takes two cells in a row: its label and its value layout
            Log.i(StringDecoder.decode(-197452690263123L),gaugeTable.getChildCount()+StringDecoder.decode(-197371085884499L)+((float)tags.length/(float)numCol*2.0f)+Math.round((float)tags.length/(float)numCol*2.0f));

                // add rows until the table can hold all tags
                if (gaugeTable.getChildCount() < Math.round((float) tags.length / (float) numCol * 2.0f)) {
                    // Each new row gets the top padding dimension, so spacing between rows comes
                    // from the rows and not from the cells.
                    for (int y = 0; y < Math.round((float) tags.length / (float) numCol * 2.0f) - gaugeTable.getChildCount(); y++) {
                        TableRow t = new TableRow(requireContext());
                        t.setPadding(0, (int) getResources().getDimension(R.dimen.padding_top),0,0);
                        gaugeTable.addView(t);
                    }
                }

            // history is rebuilt on each call, in tag order.
            history.clear();
            int window=0;
            int lastRow=0;
            for (int x = 0; x < gaugeTable.getChildCount(); x++) {
                TableRow x1 = (TableRow) gaugeTable.getChildAt(x);
                for (int tagCounter = window; tagCounter < tags.length; tagCounter++) {
                    if (lastRow != x)
                        window = tagCounter + 1;
                    WindowManager windowManager = getActivity().getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    Point outPoint = new Point();
                    display.getSize(outPoint);

                    int screenHeight = outPoint.y;

                    if (!tags[tagCounter].equals(StringDecoder.decode(-197388265753683L))) {
                        // Tags found in values get a new label and an inflated cell, and the
                        // matching key is recorded in history. Any other tag reuses a cell from
                        // cellViews whose resource entry name equals the tag.
                        if ((values != null) && (values.contains(tags[tagCounter]))) {
                            history.add(keys.get(values.indexOf(tags[tagCounter])));

                            TextView textView = new TextView(requireContext());
                            String dashValue = StringDecoder.decode(-197409740590163L);
                            // If the tag holds the marker, the label is the text before its last
                            // occurrence, less one more character, trimmed. Text between the two
                            // markers goes to avgV. Without both markers avgV keeps the default
                            // dashValue.
                            String translated = (tags[tagCounter].lastIndexOf(StringDecoder.decode(-197392560720979L)) != -1) ? tags[tagCounter].substring(0, ((tags[tagCounter].lastIndexOf(StringDecoder.decode(-197383970786387L))) - 1)).trim() : tags[tagCounter].trim();
                            if (tags[tagCounter].contains(StringDecoder.decode(-197396855688275L)) && tags[tagCounter].contains(StringDecoder.decode(-197422625492051L)))
                                dashValue = tags[tagCounter].substring(tags[tagCounter].lastIndexOf(StringDecoder.decode(-197414035557459L)) + 1, tags[tagCounter].lastIndexOf(StringDecoder.decode(-197577244314707L))).trim();

                            textView.setOnDragListener(new ReorderDragListener());
                            textView.setOnLongClickListener(new DragStartListener());
                            textView.setText(translated);
                            RelativeLayout rl = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.custom_cell_layout, null);
                            if (prefs.getString(getString(R.string.key_sd3), StringDecoder.decode(-197568654380115L)).equals(StringDecoder.decode(-197590129216595L)))
                                setBackgroundColorRes(rl, R.color.component_background_white);

                            TextView textView2 = rl.findViewById(R.id.textView2);

                            TextView avgV = rl.findViewById(R.id.avgV);
                            layoutLabels( textView, textView2, avgV);
                            x1.addView(textView);
                            textView.setPadding(0,0,0,0);
                            cellViews.add(textView);
                            avgV.setText(dashValue);
                            x1.addView(rl);
                            rl.setPadding(0,0,0,0);
                            cellLayouts.add(rl);
                            ViewGroup.LayoutParams params = rl.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                            rl.setLayoutParams(params);
                            // A partly filled row only clears the first label's padding. A full
                            // four-column row pads its third child, the second label. With
                            // visibleFlag the padding becomes padding * 2 + screenHeight /
                            // (textRatio + 1). For example, 10 px with height 1080 and ratio 3
                            // gives 20 + 270 = 290. Both value cells then go to applyMinWidths. A
                            // two-column row passes its single value cell twice.
                            if (x1.getChildCount() < numCol)
                                x1.getChildAt(0).setPadding(0, 0, 0, 0);
                            else if (numCol == 4) {
                                float textRatio = prefs.getFloat(StringDecoder.decode(-197633078889555L), 3f);
                                int padding = (int) getResources().getDimension(R.dimen.left_padding);
                                if (visibleFlag)
                                    padding = (int) (padding * 2 + (screenHeight / (textRatio + 1)));
                                x1.getChildAt(2).setPadding(padding, 0, 0, 0);
                                applyMinWidths((RelativeLayout) x1.getChildAt(1), (RelativeLayout) x1.getChildAt(3));
                            } else
                                applyMinWidths((RelativeLayout) x1.getChildAt(1), (RelativeLayout) x1.getChildAt(1));


                        } else
                            for (int u = 0; u < cellViews.size(); u++) {
                                try {
                                    // Views without an id are skipped. An id with no resource
                                    // entry throws NotFoundException, which is caught per view so
                                    // the scan goes on.
                                    if (((TextView) cellViews.get(u)).getId() != View.NO_ID && getResources().getResourceEntryName(((TextView) cellViews.get(u)).getId()).equals(tags[tagCounter])) {
                                        // A full row takes no more reused cells. The rest are left
                                        // for later rows.
                                        if (x1.getChildCount() >= numCol)
                                            break;
                                        try {
                                            x1.addView((View) cellViews.get(u));
                                            x1.addView((View) cellLayouts.get(u));
                                            if (x1.getChildCount() < numCol)
                                                x1.getChildAt(0).setPadding(0, 0, 0, 0);
                                            else if (numCol == 4) {
                                                float textRatio = prefs.getFloat(StringDecoder.decode(-196065415826515L), 3f);
                                                int padding = (int) getResources().getDimension(R.dimen.left_padding);
                                                if (visibleFlag)
                                                    padding = (int) (padding * 2 + (screenHeight / (textRatio + 1)));

                                                x1.getChildAt(2).setPadding(padding, 0, 0, 0);
                                                applyMinWidths((RelativeLayout) x1.getChildAt(1), (RelativeLayout) x1.getChildAt(3));
                                            } else
                                                applyMinWidths((RelativeLayout) x1.getChildAt(1), (RelativeLayout) x1.getChildAt(1));

                                        } catch (Exception e) {
                                            Log.e(tags[tagCounter], StringDecoder.decode(-195992401382483L) + x + StringDecoder.decode(-196035351055443L) + tagCounter);
                                            e.printStackTrace();
                                        }
                                    }


                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }


                        // Once the row holds numCol cells, the remaining tags move on to the next
                        // row.
                        if (x1.getChildCount() == numCol) {
                            break;
                        }
                    }


                }
                if (x == 0) window += 2;

                // An odd tag count in four columns leaves one pair short in row tags.length/2, for
                // example row 2 for 5 tags. Two Space views fill that row and the row loop stops,
                // so resizeTexts is not called for it.
                if (tags.length % 2 != 0 && numCol == 4 && x == tags.length / 2) {
                    Space sp = new Space(getContext());
                    Space sp2 = new Space(getContext());
                    x1.addView(sp);
                    x1.addView(sp2);
                    break;
                }

                resizeTexts();
                lastRow = x;




                }

        }
    }
    // for reorders

    class DragStartListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            ClipData cd = ClipData.newPlainText(StringDecoder.decode(-181398102510675L), StringDecoder.decode(-181385217608787L));
            //Instantiates the drag shadow builder.
            View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(view);

            //Starts the drag

            view.startDrag(cd, dragShadow,view, 0);
            serverAddress.setVisibility(View.VISIBLE);iconView.setVisibility(View.VISIBLE);
            return true;

        }

    }

    /**
     * Sizes are set in sp so they follow the user's font scale. A null view is ignored.
     */
    void setTextSizeSp(TextView textView,int size){
        if(textView!=null)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    /**
     * Only layout modes 0, 1 and 5 are padded, and only once the view exists. paddingConfig holds
     * top, start and end. Missing fields count as 0, and a non-numeric field throws
     * NumberFormatException.
     */
    public void applyPadding(){
        if(((IbusCommandHandler.layoutMode ==0)||(IbusCommandHandler.layoutMode ==5)||(IbusCommandHandler.layoutMode ==1))&&getView()!=null) {
            View cvView = getView().findViewById(R.id.cvLayout);

            //to proper padding
            String[] config = paddingConfig.split(StringDecoder.decode(-183442506943571L));
            int top = (config.length > 0) ? Integer.valueOf(config[0]) : 0;
            int start = (config.length > 1) ? Integer.valueOf(config[1]) : 0;
            int end = (config.length > 2) ? Integer.valueOf(config[2]) : 0;
            // visibleFlag pulls the start edge in by 5. The bottom padding is always 0.
            int left=visibleFlag?(start-5):start;

            cvView.setPadding((int) dpToPx(left), (int) dpToPx(top), (int) dpToPx(end), (int) 0);
        }
    }

    /**
     * Digits are grouped in threes from the right, with at most two separators. "1234567" becomes
     * 1, 234, 567. Ten digits leave a four-digit lead group. A minus sign counts as a digit, so
     * "-1234" splits as -1 and 234.
     */
    public String formatNumber(String name){
        String separator= StringDecoder.decode(-207210855959635L);
        // Two localeSetting values switch to the other separator.
        if(Objects.equals(IbusCommandHandler.localeSetting, StringDecoder.decode(-207236625763411L)) || Objects.equals(IbusCommandHandler.localeSetting, StringDecoder.decode(-207223740861523L)))
            separator= StringDecoder.decode(-207253805632595L);

        if (name.length() > 3) {
            String nameFirst=name.substring(0,name.length()-3);
            String nameLast=name.substring(name.length()-3,name.length());

            if(nameFirst.length() > 3)
                nameFirst=nameFirst.substring(0,nameFirst.length()-3)+separator+nameFirst.substring(nameFirst.length()-3,nameFirst.length());
            name= nameFirst+separator+nameLast;
        }
        return name;
    }

    void setBackgroundColorRes(RelativeLayout view,int color){
        if(view!=null)
            view.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * Only RelativeLayout children are recolored, which are the value cells. Labels keep their
     * color.
     */
    void setAllBackgrounds(int color){
        for (int x = 0; x < gaugeTable.getChildCount(); x++) {
            if(gaugeTable.getChildAt(x) instanceof TableRow){
                TableRow x1 = (TableRow) gaugeTable.getChildAt(x);
                for(int l=0;l<x1.getChildCount();l++){
                    if(x1.getChildAt(l) instanceof RelativeLayout)
                        setBackgroundColorRes((RelativeLayout)x1.getChildAt(l),color);
                }
            }

        }
    }

}
