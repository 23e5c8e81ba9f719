/*
 * Shows a time picker and routes the chosen time according to the fragment's arguments and to
 * static flags held by other fragments. onCreateDialog picks the starting hour and minute from the
 * current time, a stored timer start, or a stored coming or leaving home time. onTimeSet formats
 * the choice as "HH:mm" and, depending on which flags are set, stores it, sends frames through
 * UsbService directly or through a timed ButtonController sequence, or opens a second picker. For
 * a timer start key passed as an argument, isSlotFree checks the new start against the other
 * stored timers before anything is saved or sent, and onCancel clears the same flags.
 */
package com.e39.ak.e39ibus.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;
import android.widget.Toast;

import app.dashboard.DashboardFragment;
import app.dashboard.ControlFragment;
import app.ibus.IbusSettings;
import toast.CustomToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;

/**
 * The flags in ControlFragment and PrefsFragment are shared state between this dialog and the
 * screens that open it: a caller sets one before showing the picker, and the handlers here clear
 * it once it has been served or cancelled.
 */
public class TimerPickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {


    /**
     * Returns false when the timer named by timerID, with time put in place of one of its stored
     * fields, would overlap another of timers 1 to 8 on the same weekday or across midnight into a
     * neighbouring weekday. The timer number is the digits of timerID, and each field key is built
     * by putting that number in place of "1" in the resource key.
     */
    private boolean isSlotFree(String timerID, Object time)
    {
        Set<String> daySet;
        // Only the field whose key equals timerID takes its value from time, and the rest come
        // from preferences, so the check sees the timer as it would be after saving. When timerID
        // is the type key, time must be a Set<String>.
        if(timerID.equals(getString(R.string.timertypefield).replace("1",timerID.replaceAll("[^\\d]",""))))
            daySet = (Set<String>) time;
        else
            daySet = MainActivity.prefs.getStringSet(getString(R.string.timertypefield).replace("1",timerID.replaceAll("[^\\d]","")),Collections.emptySet());

        String[]startTimeStr;;
        // Start strings are read as "H:mm" or "HH:mm": parts 0 and 1 of the split are parsed
        // further down.
        if(timerID.equals(getString(R.string.timerstartfield).replace("1",timerID.replaceAll("[^\\d]",""))))
            startTimeStr = time.toString().split(":");
        else
            startTimeStr = MainActivity.prefs.getString(getString(R.string.timerstartfield).replace("1",timerID.replaceAll("[^\\d]","")),"06:00").split(":");

        int numDuration;
        if(timerID.equals(getString(R.string.timerdurationfield).replace("1",timerID.replaceAll("[^\\d]",""))))
            numDuration = Integer.parseInt(time.toString());
        else
            numDuration = Integer.parseInt(MainActivity.prefs.getString(getString(R.string.timerdurationfield).replace("1",timerID.replaceAll("[^\\d]","")),"0"));

        Log.d("timerChanged",timerID+" "+daySet.toString() +" "+ Arrays.toString(startTimeStr) +" "+numDuration);

        // A timer with duration 0 takes up no time, so it is always accepted.
        if(numDuration==0)
            return true;

        // Hour and minute are set here and seconds are cleared. The date stays at "now", and the
        // weekday is set again before each comparison.
        Calendar changedTimerTime = Calendar.getInstance();
        changedTimerTime.setFirstDayOfWeek(Calendar.SUNDAY);
        changedTimerTime.set(Calendar.HOUR_OF_DAY,Integer.parseInt(startTimeStr[0]));
        changedTimerTime.set(Calendar.MINUTE,Integer.parseInt(startTimeStr[1]));
        changedTimerTime.set(Calendar.SECOND,0);
        changedTimerTime.set(Calendar.MILLISECOND,0);

        for (int timerNo = 1;timerNo<=8;timerNo++) {
            Log.d("timerNo", "" + timerNo);

            // The timer being changed is not compared with its own stored values.
            if (timerNo == Integer.parseInt(timerID.replaceAll("[^\\d]", "")))
                continue;


            Set<String> daySetCompared = MainActivity.prefs.getStringSet(getString(R.string.timertypefield).replace("1", String.valueOf(timerNo)), Collections.<String>emptySet());
            String[] startTimeStrCompared = MainActivity.prefs.getString(getString(R.string.timerstartfield).replace("1", String.valueOf(timerNo)), "06:00").split(":");
            int numDurationCompared = Integer.parseInt(MainActivity.prefs.getString(getString(R.string.timerdurationfield).replace("1", String.valueOf(timerNo)), "0"));

            // Other timers with duration 0 are skipped, matching the early return above.
            if (numDurationCompared == 0)
                continue;


            Calendar startTimeCalendarCompared = Calendar.getInstance();
            startTimeCalendarCompared.setFirstDayOfWeek(Calendar.SUNDAY);
            startTimeCalendarCompared.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimeStrCompared[0]));
            startTimeCalendarCompared.set(Calendar.MINUTE, Integer.parseInt(startTimeStrCompared[1]));
            startTimeCalendarCompared.set(Calendar.SECOND, 0);
            startTimeCalendarCompared.set(Calendar.MILLISECOND, 0);


            // Day strings are parsed straight into Calendar.DAY_OF_WEEK, so they are weekday
            // numbers from 1 (Sunday) to 7 (Saturday).
            for (String dayString : daySet) {
                boolean sameDays = false;

                sameDays = daySetCompared.contains(dayString);

                if (sameDays) {

                    Log.d("timerHasDay", dayString + " " + daySetCompared.toString() + " " + Arrays.toString(startTimeStrCompared) + " " + numDurationCompared);

                    // Both calendars go to the same weekday of the current week, so only the time
                    // of day differs. The earlier start must end before the later one begins: this
                    // timer at 06:00 for 30 minutes and the other at 06:20 leaves a gap of 20,
                    // less than 30, so the slot is taken.
                    changedTimerTime.set(Calendar.DAY_OF_WEEK, Integer.parseInt(dayString));
                    startTimeCalendarCompared.set(Calendar.DAY_OF_WEEK, Integer.parseInt(dayString));

                    long diff = changedTimerTime.getTimeInMillis() - startTimeCalendarCompared.getTimeInMillis();
                    long diffMinutes = diff / (60 * 1000);

                    Log.d("timerDiff", ""+diffMinutes);

                    if (changedTimerTime.getTimeInMillis() <= startTimeCalendarCompared.getTimeInMillis()) {
                        diffMinutes = startTimeCalendarCompared.getTimeInMillis() - changedTimerTime.getTimeInMillis();
                        diffMinutes = diffMinutes / (60 * 1000);

                        // Within this branch the only case that passes this test is two equal
                        // starts, which are rejected at once.
                        if(changedTimerTime.getTimeInMillis() >= startTimeCalendarCompared.getTimeInMillis()) {
                            return false;
                        }

                        Log.d("timerDiff", diffMinutes+" <-> "+numDuration);

                        if(diffMinutes<numDuration)
                            return false;
                    }
                    else{
                        // This timer starts later, so the other one must have finished first: the
                        // other at 22:00 for 90 minutes and this one at 23:00 gives 60, less than
                        // 90, so false.
                        diffMinutes = changedTimerTime.getTimeInMillis() - startTimeCalendarCompared.getTimeInMillis();
                        diffMinutes = diffMinutes / (60 * 1000);

                        Log.d("timerDiff", diffMinutes+" <-> "+numDurationCompared);
                        if(diffMinutes<numDurationCompared)
                            return false;

                    }
                }

                // Checks the other timer on the previous weekday, with Sunday (1) wrapping back to
                // Saturday (7), so that a run of the other timer past midnight into this day is
                // caught.
                if(daySetCompared.contains(String.valueOf(Integer.parseInt(dayString) - 1 ))||(Integer.parseInt(dayString)==1&&daySetCompared.contains(String.valueOf(7)))) {
                    Log.d("timerDayBefore", dayString + " " + daySetCompared.toString() + " " + Arrays.toString(startTimeStrCompared) + " " + numDurationCompared);

                    changedTimerTime.set(Calendar.DAY_OF_WEEK, Integer.parseInt(dayString));
                    // With Sunday as the first day of the week, setting DAY_OF_WEEK to 7 from
                    // Sunday would land on the following Saturday, so the calendar is put on
                    // Sunday and moved back 24 hours instead.
                    if(Integer.parseInt(dayString)==1)
                    {
                        startTimeCalendarCompared.set(Calendar.DAY_OF_WEEK, Integer.parseInt(dayString));
                        startTimeCalendarCompared.setTimeInMillis(startTimeCalendarCompared.getTimeInMillis()-24*3600*1000);
                    }
                    else
                        startTimeCalendarCompared.set(Calendar.DAY_OF_WEEK, Integer.parseInt(dayString)-1);

                    Log.d("timerDays", "current:" +changedTimerTime.get(Calendar.DAY_OF_WEEK)+ " before: "+startTimeCalendarCompared.get(Calendar.DAY_OF_WEEK));



                    // The other timer starts a day earlier and must be over by this start: the
                    // other on Monday at 23:30 for 60 minutes and this one on Tuesday at 00:15
                    // gives 45, less than 60, so false.
                    if(changedTimerTime.getTimeInMillis() >startTimeCalendarCompared.getTimeInMillis()) {
                        long diff = changedTimerTime.getTimeInMillis() - startTimeCalendarCompared.getTimeInMillis();
                        long diffMinutes = diff / (60 * 1000);

                        Log.d("timerDiffBefore", diffMinutes+" <-> "+numDurationCompared);
                        if(diffMinutes<numDurationCompared)
                            return false;
                    }
                    else
                    {
                        if(changedTimerTime.getTimeInMillis() >= startTimeCalendarCompared.getTimeInMillis())
                            return false;

                        // Otherwise this timer must end before the other one starts, measured with
                        // this timer's own duration.
                        long diff = startTimeCalendarCompared.getTimeInMillis() - changedTimerTime.getTimeInMillis();
                        long diffMinutes = diff / (60 * 1000);

                        Log.d("timerDiffBefore", diffMinutes+" <-> "+numDuration);
                        if(diffMinutes<numDuration)
                            return false;

                    }
                    // Move back into the week used by the other checks.
                    if(Integer.parseInt(dayString)==1)
                        startTimeCalendarCompared.setTimeInMillis(startTimeCalendarCompared.getTimeInMillis()+24*3600*1000);


                }

                // Mirrors the previous-day check for the other timer on the next weekday, with
                // Saturday (7) wrapping to Sunday (1); here this timer is the one that may run
                // past midnight: this one on Friday at 23:30 for 60 minutes and the other on
                // Saturday at 00:15 gives 45, less than 60, so false.
                if(daySetCompared.contains(String.valueOf(Integer.parseInt(dayString) +1 ))||(Integer.parseInt(dayString)==7&&daySetCompared.contains(String.valueOf(1)))) {
                    Log.d("timerDayAfter", dayString + " " + daySetCompared.toString() + " " + Arrays.toString(startTimeStrCompared) + " " + numDurationCompared);

                    changedTimerTime.set(Calendar.DAY_OF_WEEK, Integer.parseInt(dayString));
                    // Setting DAY_OF_WEEK to 1 from Saturday would go back to the Sunday that
                    // starts the week, so the calendar is put on Saturday and moved 24 hours
                    // forward.
                    if(Integer.parseInt(dayString)==7)
                    {
                        startTimeCalendarCompared.set(Calendar.DAY_OF_WEEK, Integer.parseInt(dayString));
                        startTimeCalendarCompared.setTimeInMillis(startTimeCalendarCompared.getTimeInMillis()+24*3600*1000);
                    }
                    else
                        startTimeCalendarCompared.set(Calendar.DAY_OF_WEEK, Integer.parseInt(dayString)+1);

                    Log.d("timerDays", "current:" +changedTimerTime.get(Calendar.DAY_OF_WEEK)+ " after: "+startTimeCalendarCompared.get(Calendar.DAY_OF_WEEK));



                    if(changedTimerTime.getTimeInMillis() >startTimeCalendarCompared.getTimeInMillis()) {
                        long diff = changedTimerTime.getTimeInMillis() - startTimeCalendarCompared.getTimeInMillis();
                        long diffMinutes = diff / (60 * 1000);

                        Log.d("timerDiffAfter", diffMinutes+" <-> "+numDurationCompared);
                        if(diffMinutes<numDurationCompared)
                            return false;
                    }
                    else
                    {
                        if(changedTimerTime.getTimeInMillis() >= startTimeCalendarCompared.getTimeInMillis())
                            return false;

                        long diff = startTimeCalendarCompared.getTimeInMillis() - changedTimerTime.getTimeInMillis();
                        long diffMinutes = diff / (60 * 1000);

                        Log.d("timerDiffAfter", diffMinutes+" <-> "+numDuration);
                        if(diffMinutes<numDuration)
                            return false;

                    }
                    // Move back into the week used by the other checks.
                    if(Integer.parseInt(dayString)==7)
                        startTimeCalendarCompared.setTimeInMillis(startTimeCalendarCompared.getTimeInMillis()-24*3600*1000);


                }




            }
        }


        // Reached only after every other timer with a nonzero duration passed all the same-day,
        // previous-day and next-day checks for each of this timer's days.
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Clears every flag this dialog reads, so a cancelled picker doesn't make the next one
        // store its time under the wrong key or open the chained picker.
        ControlFragment.lowPickPending = false;
        ControlFragment.highPickPending = false;
        PrefsFragment.debugEnabled=false;
        PrefsFragment.dialogTwoShown=false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {




        Bundle args = this.getArguments();
        // Use the current time as the default values for the picker

        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // A stored timer start replaces the current time; the argument is the preference key, and
        // "06:00" is used when nothing is stored under it.
        if(args!=null&&args.containsKey("TimerStart")){
            String savedTime = MainActivity.prefs.getString(args.getString("TimerStart"),"06:00");
            String[] timeString = savedTime.split(":");
            hour = Integer.parseInt(timeString[0]);
            minute = Integer.parseInt(timeString[1]);
        }



        if(PrefsFragment.debugEnabled){

            String time_second_button_text = MainActivity.prefs.getString(getString(R.string.coming_home_dialog_string), "18:00");

            try{
                // The hour is everything before the last three characters and the minute is the
                // last two, so "18:00" gives 18 and 0 and "8:00" gives 8 and 0. A value that can't
                // be parsed is logged, and the earlier hour and minute stay.
                hour = Integer.parseInt(time_second_button_text.substring(0, time_second_button_text.length()-3));
                minute = Integer.parseInt(time_second_button_text.substring(time_second_button_text.length()-2, time_second_button_text.length()));
            } catch (Exception e){
                e.printStackTrace();
            }
            System.out.println("hOUR " + hour+" minute " + minute);
        }

        // Checked after the coming home block, so if both flags are set the leaving home time is
        // shown. The second picker opened from onTimeSet starts with this flag set.
        if(PrefsFragment.dialogTwoShown){

            String time_second_button_text = MainActivity.prefs.getString(getString(R.string.leaving_home_dialog_string), "8:00");

            try{
                hour = Integer.parseInt(time_second_button_text.substring(0, time_second_button_text.length()-3));
                minute = Integer.parseInt(time_second_button_text.substring(time_second_button_text.length()-2, time_second_button_text.length()));
            } catch (Exception e){
                e.printStackTrace();
            }
            System.out.println("hOUR " + hour+" minute " + minute);
        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String minuteString;
        String hourString;

        // Both parts are zero padded, so 7 and 5 become "07:05", the form that is stored and later
        // split on ":" by isSlotFree and onCreateDialog.
        if (hourOfDay < 10) {
            hourString = "0" + String.valueOf(hourOfDay);
        } else {
            hourString = String.valueOf(hourOfDay);
        }
        if (minute < 10) {
            minuteString = "0" + String.valueOf(minute);
        } else {
            minuteString = String.valueOf(minute);
        }

        String unifiedEditString = hourString + ":" + minuteString;

        if (ControlFragment.lowPickPending) {
            MainActivity.prefs.edit().putString("Timer1", hourString + ":" + minuteString).apply();
            // Without DashboardFragment.connected, one frame built from the hour and minute is
            // sent; otherwise static ButtonController fields are set before its sequence runs.
            if(!DashboardFragment.connected)
                UsbService.sendFrame(IbusCommandHandler.buildSetPositionCommand(hourOfDay, minute), true);
            else{
                ButtonController.rangeMode = true;
                final ButtonController buttonController = new ButtonController();
                ButtonController.timer1Text = unifiedEditString;
                // The steps run on a new thread because the 300 ms sleeps between them would
                // otherwise block the UI thread; the pauses keep each step apart from the next.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        buttonController.startSession();
                        try {Thread.sleep(300);} catch (InterruptedException e) {e.printStackTrace();}
                        buttonController.requestModeFour();
                        try {Thread.sleep(300);} catch (InterruptedException e) {e.printStackTrace();}
                        buttonController.sendToggle();
                        ButtonController.altToggle = true;
                        try {Thread.sleep(300);} catch (InterruptedException e) {e.printStackTrace();}
                        UsbService.sendFrame(buttonController.buildPacket(0x06, false), false);
                    }
                });
                thread.start();
                }
            // Cleared after use so a later pick isn't also written to Timer1.
            ControlFragment.lowPickPending = false;
        }

        if (ControlFragment.highPickPending) {
            MainActivity.prefs.edit().putString("Timer2", hourString + ":" + minuteString).apply();
            if(!DashboardFragment.connected)
                UsbService.sendFrame(IbusCommandHandler.buildSetValueCommand(hourOfDay, minute), true);
            else{
                ButtonController.timeMode = true;
                final ButtonController buttonController = new ButtonController();
                ButtonController.timer2Text = unifiedEditString;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        buttonController.startSession();
                        try {Thread.sleep(300);} catch (InterruptedException e) {e.printStackTrace();}
                        buttonController.requestModeFive();
                        try {Thread.sleep(300);} catch (InterruptedException e) {e.printStackTrace();}
                        buttonController.sendToggle();
                        ButtonController.altToggle = true;
                        try {Thread.sleep(300);} catch (InterruptedException e) {e.printStackTrace();}
                        UsbService.sendFrame(buttonController.buildPacket(0x06, false), false);
                    }
                });
                thread.start();
            }
            ControlFragment.highPickPending = false;
        }

        // This block runs before the debugEnabled block below sets dialogTwoShown, so the coming
        // home pick isn't also stored as the leaving home time in the same call.
        if(PrefsFragment.dialogTwoShown){
            MainActivity.prefs.edit().putString(getString(R.string.leaving_home_dialog_string), unifiedEditString).apply();
            PrefsFragment.dialogTwoShown = false;

            if (UsbService.connected) {
                // The change is applied only while UsbService reports a connection; the toast sits
                // inside the try, so it shows only if applying didn't throw.
                try {IbusSettings.applySettingChange("", null, getActivity());
                    Toast.makeText(getActivity(), "Coming/Leaving Home time set!", Toast.LENGTH_SHORT).show();} catch (Exception e) {e.printStackTrace();}            }
        }


        if(PrefsFragment.debugEnabled){
            MainActivity.prefs.edit().putString(getString(R.string.coming_home_dialog_string), unifiedEditString).apply();
            PrefsFragment.debugEnabled = false;
            // Setting dialogTwoShown before showing the new picker makes its onCreateDialog
            // preload the leaving home time and its onTimeSet store its pick there. The new
            // fragment has no arguments, so the timer start block below doesn't run for it.
            PrefsFragment.dialogTwoShown = true;

            // Open a second picker for the leaving home time
            DialogFragment newTimerFragment = new TimerPickerFragment();
            newTimerFragment.show(getActivity().getFragmentManager(), "TimePicker");

            Toast.makeText(getActivity(), "Please select End Time too", Toast.LENGTH_SHORT).show();

        }

        // Store the timer start only if it does not collide with another timer
        Bundle args = this.getArguments();
        if(args!=null&&args.containsKey("TimerStart")){
            // The argument is the start field key, so isSlotFree takes the new "HH:mm" as this
            // timer's start and reads its days and duration from preferences. On a collision
            // nothing is stored or sent, and a styled message is shown.
            if(isSlotFree(args.getString("TimerStart"),unifiedEditString)) {
                MainActivity.prefs.edit().putString(args.getString("TimerStart"), unifiedEditString).apply();
                // The schedule is sent only after the new start has been stored, together with the
                // timer number from the arguments.
                IbusSettings.sendTimerSchedule(args.getInt("timerno"), getActivity().getApplicationContext(), args.getString("TimerStart"), unifiedEditString);
            }
            else{
                CustomToast customToast = new CustomToast(getActivity());
                customToast.showStyled(getString(R.string.timeslotoccupied));
            }
        }


    }

}
