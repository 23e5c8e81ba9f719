/*
 * Builds fixed-layout frames from the app's stored settings and sends them with
 * UsbService.sendFrame, and turns received frames back into SharedPreferences entries and Bundles.
 * Every outgoing frame starts 0xab, a length byte, 0xaa and a command byte, ends with a zero slot,
 * and goes through IbusCommandHandler.appendChecksum first. The class keeps static state shared by
 * all methods: appContext (read by getResourceText), prefs, the vin values with the vinInvalid
 * flag, and settingsChanged. Methods that read the static prefs need an earlier call that assigned
 * it, such as applySettingChange, buildClockSettings or storeDisplayMode. Most decoders mirror an
 * encoder, so bit positions must change in both together.
 */
package app.ibus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.UsbService;

import strings.StringDecoder;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Has only static members and no instance state, so callers use it through the class name.
 */
public abstract class IbusSettings {

    /**
     * Written only by setUsbActive here, together with UsbService.ibusOn, so the two flags stay
     * equal when changed through this class.
     */
    public static boolean active=false;

    public static String firstKey = StringDecoder.decode(-263247294270547l);
    /**
     * parseStatusBundle overwrites this with four status bytes joined by separators and also saves
     * it in preferences.
     */
    public static String partNumber = StringDecoder.decode(-263251589237843l);

    /**
     * Set as a side effect by checkVin and checkVinAlt; parseStatusBundle reads it to decide
     * whether to resync the vehicle clock.
     */
    public static boolean vinInvalid = false;
    public static boolean dataValid = false;
    /**
     * In this file it is only ever set to true, by storeClockSettings, when a received timer-type
     * bit pattern disagrees with the stored preference.
     */
    public static boolean settingsChanged = false;
    /**
     * Compared by checkVin and replaced in parseStatusBundle when the status frame yields a
     * 20-character value.
     */
    public static String vin=StringDecoder.decode(-262860747213907l);
    public static String vinAlt=StringDecoder.decode(-262865042181203l);

    /**
     * getResourceText dereferences this, so it must be assigned before any method that builds a
     * preference key through getResourceText.
     */
    public static Context appContext;

    /**
     * Set to true by formatVersion when the last version byte is below 0x4f.
     */
    static boolean outOfRange=false;
    /**
     * Shared by many methods; assigned in applySettingChange and buildClockSettings, and in
     * storeDisplayMode when still null. Methods that read it without assigning it first rely on
     * one of those calls having run.
     */
    public static SharedPreferences prefs;

    /**
     * An empty argument counts as a mismatch and marks vinInvalid. Otherwise vinInvalid becomes
     * the inverse of the returned match result. A null argument throws at isEmpty.
     */
    public static boolean checkVin(String thisVIn) {
        if (thisVIn.isEmpty()) {
            vinInvalid = true;
            return false;
        } else {
            vinInvalid = !vin.equals(thisVIn);
            return vin.equals(thisVIn);
        }
    }

    /**
     * Same rule as checkVin but compares against vinAlt. parseStatusBundle uses this one, so it
     * decides vinInvalid for the clock resync.
     */
    public static boolean checkVinAlt(String thisVIn) {
        if (thisVIn.isEmpty()) {
            vinInvalid = true;
            return false;
        } else {
            vinInvalid = !vinAlt.equals(thisVIn);
            return vinAlt.equals(thisVIn);
        }
    }

    /**
     * The length byte counts every element after itself, including the trailing zero. Here 0xaa,
     * 0xee and 0 give 3. The same rule holds for every frame in this class.
     */
    public static void requestVersion() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x03, 0xaa, 0xee, 0}), false);
    }

    /**
     * Same three-byte request shape as requestVersion; only the command byte differs.
     */
    public static void requestIdentity() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x03, 0xaa, 0x08, 0}), false);
    }

    public static void requestStatus() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x03, 0xaa, 0xe1, 0}), false);
    }

    public static void requestClock() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x03, 0xaa, 0xe0, 0}), false);
    }

    /**
     * Same request shape with no payload; only the command byte differs from the request methods
     * above.
     */
    public static void sendWakeup() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x03, 0xaa, 0x21, 0}), false);
    }

    public static void sendClearErrors() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x03, 0xaa, 0xec, 0}), false);
    }

    public static void requestLightSensor() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x03, 0xaa, 0xf1, 0}), false);
    }

    public static void requestTemperature() {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x03, 0xaa, 0x41, 0}), false);
    }

    /**
     * One payload byte raises the length to 4: 0x10 is sent for on and 0x20 for off.
     */
    public static void setDisplayOn(boolean on) {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x04, 0xaa, 0xd2, on ? 0x10 : 0x20, 0}), false);
    }

    /**
     * The mode value goes into the frame unmasked, so callers must keep it within one byte.
     */
    public static void setLightMode(int mode) {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x04, 0xaa, 0xf0, mode, 0}), false);
    }

    /**
     * Like setLightMode, the brightness is passed through as is and must already fit in a byte.
     */
    public static void setBrightness(int brightness) {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x04, 0xaa, 0x31, brightness, 0}), false);
    }

    /**
     * Sends the current Unix time in seconds as four big-endian bytes under command 0xe2. The
     * length 7 covers 0xaa, the command, four time bytes and the trailing zero.
     */
    public static void sendCurrentTime() {
        Calendar cal = Calendar.getInstance();
        int[] packetBytes = new int[9];

        packetBytes[0] = 0xab;
        packetBytes[1] = 7;
        packetBytes[2] = 0xaa;
        packetBytes[3] = 0xe2;

        // getTimeInMillis returns an instant counted from the epoch that does not depend on the
        // Calendar's zone, so i is plain epoch seconds whatever zone is named here.
        long i = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.decode(-258724693707859l))).getTimeInMillis() / 1000;

        // The formatted local time is only logged and does not change the frame.
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(-258879312530515l));
        String formattedDate = dateFormat.format(date);
        Log.d(StringDecoder.decode(-258819182988371l), StringDecoder.decode(-258458405735507l) + formattedDate);

        // Long to Big Endian
        packetBytes[4] = (int)(i >> 24) & 0xFF;
        // Along with the shift by 24 above, this splits the low 32 bits of i, most significant
        // first. For example 0x65A1B2C3 gives 0x65, 0xA1, 0xB2, 0xC3. Any bits above 32 are
        // dropped.
        packetBytes[5] = (int)(i >> 16) & 0xFF;
        packetBytes[6] = (int)(i >> 8) & 0xFF;
        packetBytes[7] = (int)i & 0xFF;
        packetBytes[8] = 0;

        // The zero at index 8 is the final slot handed to appendChecksum with the rest of the
        // frame.
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(packetBytes), false);
    }

    /**
     * Keeps UsbService.ibusOn and the local active flag in step; nothing is sent on the bus.
     */
    public static void setUsbActive(boolean on) {
        UsbService.ibusOn = on;
        active=on;
    }

    /**
     * Two payload bytes, so the length is 5. Both values go out unmasked.
     */
    public static  void setPairedLevels(int frontleft,int backleft) {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab, 0x05, 0xaa, 0xd1, frontleft, backleft, 0}), false);
    }

    /**
     * Sends latitude and longitude as 32-bit floats under command 0x20. The length 0x0b covers
     * 0xaa, the command, eight coordinate bytes and the trailing zero.
     */
    public static void sendCoordinates(double latitude, double longitude) {
        int[] packetBytes = new int[13];

        packetBytes[0] = 0xab;
        packetBytes[1] = 0x0b;
        packetBytes[2] = 0xaa;
        packetBytes[3] = 0x20;

        // Float bits as integers
        int latitudeInt = Float.floatToIntBits((float) latitude);
        // Narrowing to float keeps about seven significant digits of each coordinate before the
        // raw IEEE bits are taken.
        int longitudeInt = Float.floatToIntBits((float) longitude);

        // Int to Byte
        byte[] latitudeByte = ByteBuffer.allocate(4).putInt(latitudeInt).array();
        // ByteBuffer writes big-endian by default, so index 0 holds the most significant byte and
        // index 3 the least.
        byte[] longitudeByte = ByteBuffer.allocate(4).putInt(longitudeInt).array();

        // Final Order: longitude - latitude
        packetBytes[4] = longitudeByte[3];
        // Bytes go out least significant first, longitude before latitude. For example 1.0f has
        // bits 0x3F800000 and is written in the order 00, 00, 80, 3F.
        packetBytes[5] = longitudeByte[2];
        packetBytes[6] = longitudeByte[1];
        packetBytes[7] = longitudeByte[0];
        packetBytes[8] = latitudeByte[3];
        packetBytes[9] = latitudeByte[2];
        packetBytes[10] = latitudeByte[1];
        packetBytes[11] = latitudeByte[0];
        packetBytes[12] = 0;

        // The zero at index 12 is the final slot passed to appendChecksum.
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(packetBytes), false);
    }

    /**
     * Builds the climate frame (command 0x40) from eight values. The one whose key equals key
     * comes from thisValue, so the pending change is used before it is saved; the rest come from
     * the static prefs, which must already be set. appContext is only taken from context when
     * still null.
     */
    public static void sendClimateSettings(String key, Object thisValue,Context context) {
        if (appContext == null) appContext=context;

        // The stored value is a string and goes through parseInt, so a non-numeric stored or
        // passed value throws NumberFormatException.
        int temperatureIn = getResourceText(2131952090).equals(key) ? Integer.parseInt(thisValue.toString()) : Integer.parseInt(prefs.getString(getResourceText(2131952090), StringDecoder.decode(-260167802719315l)));
        // Integer division by 10 makes the byte coarser: 35 becomes 3. storeSettingsFromPacket
        // multiplies by 10 again, so 3 comes back as 30.
        int temperatureOffset = getResourceText(2131952346).equals(key) ? Integer.parseInt(thisValue.toString()) / 10 : prefs.getInt(getResourceText(2131952346), 0) / 10;
        boolean climateOnStart = getResourceText(2131952113).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952113), false);
        boolean climateBrake = getResourceText(2131952115).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952115), false);
        // Divided by 20 with truncation: 45 becomes 2, which storeSettingsFromPacket restores as
        // 40.
        int surfaceOffset = getResourceText(2131952344).equals(key) ? Integer.parseInt(thisValue.toString()) / 20 : prefs.getInt(getResourceText(2131952344), 0) / 20;
        // When key matches, thisValue is cast unchecked and must really be a Set of strings, or
        // the later contains calls throw ClassCastException.
        Set<String> climateAction = getResourceText(2131952120).equals(key) ? (Set<String>) thisValue : prefs.getStringSet(getResourceText(2131952120), Collections.emptySet());
        int climateRVC = getResourceText(2131952980).equals(key) ? Integer.parseInt(thisValue.toString()) : Integer.parseInt(prefs.getString(getResourceText(2131952980), StringDecoder.decode(-260159212784723l)));
        boolean climateRHA = getResourceText(2131952165).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952165), false);

        // The two flags share the offset byte above its low nibble. Offset 3 with brake and start
        // both set gives 0x03 | 0x10 | 0x20 = 0x33, which storeSettingsFromPacket splits back
        // apart.
        if (climateBrake) temperatureOffset |= 0x10;
        if (climateOnStart) temperatureOffset |= 0x20;

        // Each selected action adds its own bit, 1, 2, 4 or 8, so selecting the first and third
        // gives 5. storeSettingsFromPacket maps the same bits back to the same strings.
        int climateActionValue = 0;
        if (climateAction.contains(StringDecoder.decode(-260047543635027l))) {
            climateActionValue = climateActionValue + 1;
        }
        if (climateAction.contains(StringDecoder.decode(-260073313438803l))) {
            climateActionValue = climateActionValue + 2;
        }
        if (climateAction.contains(StringDecoder.decode(-260266586967123l))) {
            climateActionValue = climateActionValue + 4;
        }
        if (climateAction.contains(StringDecoder.decode(-260283766836307l))) {
            climateActionValue = climateActionValue + 8;
        }
        // Only the value 2 sets bit 0x10; any other number leaves it clear.
        if (climateRVC == 2) climateActionValue = climateActionValue + 0x10;

        // Five payload values follow the command, then four zero bytes and the final zero. The
        // byte after the action bits is read from prefs only when climateRHA is true, else 0.
        int[] temperatureSettings = {0xab, 11, 0xaa, 0x40, temperatureIn, temperatureOffset, surfaceOffset, climateActionValue, climateRHA ? prefs.getInt(getResourceText(2131952166), 0) : 0, 0, 0, 0, 0};

        UsbService.sendFrame(IbusCommandHandler.appendChecksum(temperatureSettings), false);
    }

    /**
     * Same calculations as sendClimateSettings, but it returns only the eight payload values
     * without header or trailing zero, and sends nothing. It does not assign appContext or prefs,
     * so both must already be set.
     */
    public static int[] buildClimateSettings(String key, Object thisValue) {
        int temperatureIn = getResourceText(2131952090).equals(key) ? Integer.parseInt(thisValue.toString()) : Integer.parseInt(prefs.getString(getResourceText(2131952090), StringDecoder.decode(-260180687621203l)));
        int temperatureOffset = getResourceText(2131952346).equals(key) ? Integer.parseInt(thisValue.toString()) / 10 : prefs.getInt(getResourceText(2131952346), 0) / 10;
        boolean climateOnStart = getResourceText(2131952113).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952113), false);
        boolean climateBrake = getResourceText(2131952115).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952115), false);
        int surfaceOffset = getResourceText(2131952344).equals(key) ? Integer.parseInt(thisValue.toString()) / 20 : prefs.getInt(getResourceText(2131952344), 0) / 20;
        Set<String> climateAction = getResourceText(2131952120).equals(key) ? (Set<String>) thisValue : prefs.getStringSet(getResourceText(2131952120), Collections.emptySet());
        int climateRVC = getResourceText(2131952980).equals(key) ? Integer.parseInt(thisValue.toString()) : Integer.parseInt(prefs.getString(getResourceText(2131952980), StringDecoder.decode(-260172097686611l)));
        boolean climateRHA = getResourceText(2131952165).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952165), false);

        if (climateBrake) temperatureOffset |= 0x10;
        if (climateOnStart) temperatureOffset |= 0x20;

        int climateActionValue = 0;
        if (climateAction.contains(StringDecoder.decode(-260197867490387l))) {
            climateActionValue = climateActionValue + 1;
        }
        if (climateAction.contains(StringDecoder.decode(-260223637294163l))) {
            climateActionValue = climateActionValue + 2;
        }
        if (climateAction.contains(StringDecoder.decode(-263148510022739l))) {
            climateActionValue = climateActionValue + 4;
        }
        if (climateAction.contains(StringDecoder.decode(-263165689891923l))) {
            climateActionValue = climateActionValue + 8;
        }
        if (climateRVC == 2) climateActionValue = climateActionValue + 0x10;

        return new int[]{temperatureIn, temperatureOffset, surfaceOffset, climateActionValue, climateRHA ? prefs.getInt(getResourceText(2131952166), 0) : 0, 0, 0, 0};
    }

    /**
     * Builds and sends one timer frame (command 0x30). Each preference key is a resource string
     * with a placeholder replaced by the timer number, and for the key that is changing the value
     * is taken from thisValue.
     */
    public static void sendTimerSchedule(int timer,Context context,  String key, Object thisValue) {
        int timerId = timer - 1;  // The timer ID is zero based (i.e. starts at 0)
        // Unlike sendClimateSettings, this always replaces appContext, because getResourceText is
        // used below for the active-flag key.
        appContext=context;

        // Time to start
        String[] timeTxtSplit;
        // This local prefs shadows the static field, so the static one is neither read nor
        // assigned in this method.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(context.getString(2131952285).replace(StringDecoder.decode(-261245839510611l), String.valueOf(timer)).equals(key)) {
            // The new time string from thisValue is split the same way as the stored one in the
            // else branch.
            timeTxtSplit = thisValue.toString().split(StringDecoder.decode(-261237249576019l));
        } else {
            timeTxtSplit = prefs.getString(context.getString(2131952285).replace(StringDecoder.decode(-261263019379795l), String.valueOf(timer)), StringDecoder.decode(-261254429445203l)).split(StringDecoder.decode(-261159940164691l));
        }
        // The first two split parts are taken as hour and minute; a string with fewer parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        int timeVehicleStartHour = Integer.parseInt(timeTxtSplit[0]);
        int timeVehicleStartMinute = Integer.parseInt(timeTxtSplit[1]);

        // Today's date in the phone's zone with the chosen hour and minute; seconds and
        // milliseconds keep their current values.
        Calendar calVehicleTimezone = Calendar.getInstance();
        calVehicleTimezone.set(Calendar.HOUR_OF_DAY, timeVehicleStartHour);
        calVehicleTimezone.set(Calendar.MINUTE, timeVehicleStartMinute);

        // Reading the same instant in the named zone converts the time. If the phone's zone is one
        // hour ahead of it, 7 h 30 becomes 6 h 30.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.decode(-261151350230099l)));
        cal.setTimeInMillis(calVehicleTimezone.getTimeInMillis());
        int timeVehicleStartHourMVH = cal.get(Calendar.HOUR_OF_DAY);
        int timeVehicleStartMinuteMVH = cal.get(Calendar.MINUTE);

        // This flag ends up in bit 7 of the options byte, not in the activation byte.
        boolean timeActive = getResourceText(2131952281).replace(StringDecoder.decode(-261168530099283l), String.valueOf(timer)).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952281).replace(StringDecoder.decode(-261194299903059l), String.valueOf(timer)), false);

        // The temperature is stored as a string and sent as one byte without range checking.
        int timeTemperature = context.getString(2131952283).replace(StringDecoder.decode(-261185709968467l), String.valueOf(timer)).equals(key) ? Integer.parseInt(thisValue.toString()) : Integer.parseInt(prefs.getString(context.getString(2131952283).replace(StringDecoder.decode(-261348918725715l), String.valueOf(timer)), StringDecoder.decode(-261340328791123l)));

        // Activation flag in bit 0, weekdays in bits 1-7
        int timeActivation = context.getString(2131952284).replace(StringDecoder.decode(-261370393562195l), String.valueOf(timer)).equals(key) ? Boolean.parseBoolean(thisValue.toString()) ? 1 : 0 : prefs.getBoolean(context.getString(2131952284).replace(StringDecoder.decode(-261361803627603l), String.valueOf(timer)), false) ? 1 : 0;
        // Day numbers are Calendar.DAY_OF_WEEK values 1 to 7 stored as strings. A matching key
        // means thisValue must be a Set of strings.
        Set<String> timeDays = context.getString(2131952282).replace(StringDecoder.decode(-261387573431379l), String.valueOf(timer)).equals(key) ? (Set<String>) thisValue : prefs.getStringSet(context.getString(2131952282).replace(StringDecoder.decode(-261378983496787l), String.valueOf(timer)), Collections.emptySet());
        // Each day is moved through the same zone conversion as the start time, so a day can shift
        // when the time crosses midnight. Day d sets bit 1 << d: Sunday (1) sets 0x02, but if the
        // conversion moves it to Saturday (7), 0x80 is set instead.
        for (String number : timeDays) {
            calVehicleTimezone.set(Calendar.DAY_OF_WEEK, Integer.parseInt(number));
            cal.setTimeInMillis(calVehicleTimezone.getTimeInMillis());
            if (cal.get(Calendar.DAY_OF_WEEK) == 1) timeActivation |= 0x02;
            if (cal.get(Calendar.DAY_OF_WEEK) == 2) timeActivation |= 0x04;
            if (cal.get(Calendar.DAY_OF_WEEK) == 3) timeActivation |= 0x08;
            if (cal.get(Calendar.DAY_OF_WEEK) == 4) timeActivation |= 0x10;
            if (cal.get(Calendar.DAY_OF_WEEK) == 5) timeActivation |= 0x20;
            if (cal.get(Calendar.DAY_OF_WEEK) == 6) timeActivation |= 0x40;
            if (cal.get(Calendar.DAY_OF_WEEK) == 7) timeActivation |= 0x80;
        }

        // Extra options
        Set<String> timeOptions = context.getString(2131952286).replace(StringDecoder.decode(-261404753300563l), String.valueOf(timer)).equals(key) ? (Set<String>) thisValue : prefs.getStringSet(context.getString(2131952286).replace(StringDecoder.decode(-261396163365971l), String.valueOf(timer)), Collections.emptySet());
        // Seven options set bits 0 to 6 in order. The first is matched against a resource string
        // and the others against fixed strings, and storeTimerSchedule maps the same bits back.
        int timeOptionsValue = 0;
        if (timeOptions.contains(context.getString(2131952161))) {
            timeOptionsValue = timeOptionsValue + 1;
        }
        if (timeOptions.contains(StringDecoder.decode(-261284494216275l))) {
            timeOptionsValue = timeOptionsValue + 2;
        }
        if (timeOptions.contains(StringDecoder.decode(-261314558987347l))) {
            timeOptionsValue = timeOptionsValue + 4;
        }
        if (timeOptions.contains(StringDecoder.decode(-259841385204819l))) {
            timeOptionsValue = timeOptionsValue + 8;
        }
        if (timeOptions.contains(StringDecoder.decode(-259862860041299l))) {
            timeOptionsValue = timeOptionsValue + 0x10;
        }
        if (timeOptions.contains(StringDecoder.decode(-259764075793491l))) {
            timeOptionsValue = timeOptionsValue + 0x20;
        }
        if (timeOptions.contains(StringDecoder.decode(-259819910368339l))) {
            timeOptionsValue = timeOptionsValue + 0x40;
        }
        // Timer-active uses the top bit, so all seven options plus active give 0xFF.
        if (timeActive) timeOptionsValue = timeOptionsValue + 0x80;

        // Six payload values give length 9. The hour and minute are the converted ones, so
        // storeTimerSchedule must convert them back.
        int[] timerSettings = {0xab, 9, 0xaa, 0x30, timerId, timeVehicleStartHourMVH, timeVehicleStartMinuteMVH, timeTemperature, timeActivation, timeOptionsValue, 0};
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(timerSettings), false);

    }

    /**
     * Sends the clock and time-window frame (command 7). Payload byte B1 carries the countdown bit
     * and B2 the timer type, display mode, electric and remote-start bits. The layout matches what
     * storeClockSettings reads back at indices 4 to 10.
     */
    public static void sendTimeWindowCommand(String timerType,boolean electric, boolean remoteStart, boolean useCountdownTimer, int settings, String timeStart, String timeEnd) {
        // convertTimeWindow reads the static prefs and appContext, so both must be set before this
        // call.
        int[] timeEndDuration = convertTimeWindow(timeStart, timeEnd);

        // build the packet
        int[] settingsPacket = {0xab, 15, 0xaa, 7,
                0, // B1 bit field
                0, // B2 bit field
                settings,
                timeEndDuration[0],
                timeEndDuration[1],
                timeEndDuration[2],
                timeEndDuration[3],
                0,          // reserved
                0,          // reserved
                0,          // reserved
                0,          // reserved
                0,          // reserved
                0           // checksum
        };

        // Three string values set 0x02, two others 0x04, and one more 0x01. The branches are
        // exclusive, so only one of these bits is set.
        if (timerType.equals(StringDecoder.decode(-255675266927699l)) || timerType.equals(StringDecoder.decode(-255692446796883l)) || timerType.equals(StringDecoder.decode(-255847065619539l))) {
            settingsPacket[5] |= (0x02);
        } else if (timerType.equals(StringDecoder.decode(-255864245488723l)) || timerType.equals(StringDecoder.decode(-255881425357907l))) {
            settingsPacket[5] |= (0x04);
        } else if (timerType.equals(StringDecoder.decode(-255795526011987l))) {
            settingsPacket[5] |= (0x01);
        } else if (IbusCommandHandler.altLayout) {
            settingsPacket[5] |= (0x01);
            settingsPacket[5] |= (0x02);
        }

        // Display modes 0 and 2 set 0x08, modes 1 and 3 set 0x10; any other mode sets neither bit.
        if (IbusCommandHandler.displayMode == 0x00 || IbusCommandHandler.displayMode == 0x02) {
            settingsPacket[5] |= (0x08);
        } else if (IbusCommandHandler.displayMode == 0x01 || IbusCommandHandler.displayMode == 0x03) {
            settingsPacket[5] |= (0x10);
        }

        if (electric) settingsPacket[5] |= 0x40;

        if (remoteStart) settingsPacket[5] |= 0x80;

        // The bit is set when the countdown is off. storeClockSettings inverts it back, saving
        // true when bit 0 is clear.
        if (!useCountdownTimer) settingsPacket[4] |= 0x01;

        UsbService.sendFrame(IbusCommandHandler.appendChecksum(settingsPacket), false);
    }

    /*
    convertTimeWindow from full time window to start time and duration
     */
    public static int[] convertTimeWindow(String timeStart, String timeEnd) {
        // Despite their names, hourMSB and minuteMSB end up holding the high and low bytes of the
        // duration, not clock values.
        int hourMSB, hourLSB, minuteMSB, minuteLSB;

        // Both strings must split into at least two numeric parts, hour then minute, or parsing
        // below throws.
        String[] timeStartSplit = timeStart.split(StringDecoder.decode(-255761166273619l));
        String[] timeEndSplit = timeEnd.split(StringDecoder.decode(-255649497123923l));

        int hourStart = Integer.parseInt(timeStartSplit[0]);
        int hourEnd = Integer.parseInt(timeEndSplit[0]), minuteStart = Integer.parseInt(timeStartSplit[1]);
        int minuteEnd = Integer.parseInt(timeEndSplit[1]);

        // An end earlier than the start means the window crosses midnight. 22 h 00 (1320 minutes)
        // against 6 h 00 (360 minutes) gives previousDay 1.
        int previousDay = ((hourStart * 60) + minuteStart) <= ((hourEnd * 60) + minuteEnd) ? 0 : 1;

        // Make sure we have the right hour, minute and date
        Calendar calLocal = Calendar.getInstance();
        // Start time is set on today's local date; the next lines read it back in the named zone
        // to get the hour and minute that are sent.
        calLocal.set(Calendar.HOUR_OF_DAY, hourStart);
        calLocal.set(Calendar.MINUTE, minuteStart);

        // Only the hour and minute are taken from this conversion; the instant itself is
        // unchanged, so the duration below does not depend on the zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.decode(-255640907189331l)));
        cal.setTimeInMillis(calLocal.getTimeInMillis());
        hourLSB = cal.get(Calendar.HOUR_OF_DAY);
        minuteLSB = cal.get(Calendar.MINUTE);

        // Now work on duration in minutes
        Calendar calLocalEnd = Calendar.getInstance();
        // The end time is also placed on today's date, which is why a wrapped window needs the
        // extra day added next.
        calLocalEnd.set(Calendar.HOUR_OF_DAY, hourEnd);
        calLocalEnd.set(Calendar.MINUTE, minuteEnd);
        // Adding 86 400 000 ms moves the end to the next day. In the 22 h 00 to 6 h 00 case the
        // window becomes 480 minutes instead of a negative span.
        if (previousDay != 0)
            calLocalEnd.setTimeInMillis(calLocalEnd.getTimeInMillis() + (1000 * 60 * 60 * 24));

        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.decode(-255658087058515l)));
        cal2.setTimeInMillis(calLocalEnd.getTimeInMillis());

        // The millisecond difference is cast to int first, then divided down to minutes. The
        // result is made positive on the next line.
        int duration = (int) (cal2.getTimeInMillis() - cal.getTimeInMillis()) / 1000 / 60;
        if (duration < 0) duration = duration * -1;

        // The first preference forces start 0:00 and duration 0, and the second forces duration
        // 1440. The first one wins if both are set. storeClockSettings sets these same keys from
        // durations 0 and 1440.
        if (prefs.getBoolean(appContext.getString(2131952063), false)) {
            hourLSB = 0;
            minuteLSB = 0;
            duration = 0;
        } else if (prefs.getBoolean(appContext.getString(2131952064), false)) {
            hourLSB = 0;
            minuteLSB = 0;
            duration = 1440; //24 * 60 minutes in a day
        }

        // Store the duration in the last 2 fields
        hourMSB = (duration >> 0x08) & 0xff;
        minuteMSB = duration & 0xff;

        // Order is start hour, start minute, duration high byte, duration low byte, matching
        // packet indices 7 to 10 of the clock frame.
        return new int[]{hourLSB, minuteLSB, hourMSB, minuteMSB};
    }

    /**
     * Packs the end mode into bits 0 and 1 and six flags into bits 2 to 7. The first end-mode
     * string with climateOnStart and useCelsius gives 0x01 | 0x04 | 0x80 = 0x85.
     */
    public static int packSettingBits(String timeEndMode, boolean climateOnStart, boolean climateBrake, boolean climateAirRecirc, boolean climateAirActiveCharcoal, boolean LHD, boolean useCelsius) {
        int settings;

        // Time end mode
        if (timeEndMode.equals(StringDecoder.decode(-261653861403731l))) {
            // The end-mode branches are exclusive, so bits 0 and 1 are never both set;
            // storeClockSettings tests 0x01 before 0x02 in the same order.
            settings = 0x01;
        } else if (timeEndMode.equals(StringDecoder.decode(-261679631207507l))) {
            settings = 0x02;
        } else {
            settings = 0x00;
        }

        // Other settings
        if (climateOnStart) settings |= (1 << 2);
        // Each flag owns one bit, which storeClockSettings reads back from packet index 6 into the
        // same preference keys applySettingChange reads.
        if (climateBrake) settings |= (1 << 3);
        if (climateAirRecirc) settings |= (1 << 4);
        if (climateAirActiveCharcoal) settings |= (1 << 5);
        if (LHD) settings |= (1 << 6);
        if (useCelsius) settings |= (1 << 7);

        return settings;
    }

    /**
     * Wraps the first six values of data under command 0xd0 with length 9. Fewer than six elements
     * throws ArrayIndexOutOfBoundsException, and any elements past index 5 are ignored.
     */
    public static void sendSettingsPacket(int[] data) {
        int[] settingsPacket = {0xab,9,0xaa,0xd0,data[0],data[1],data[2],data[3],data[4],data[5],0};
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(settingsPacket), false);
    }

    /**
     * Three payload bytes give length 6; the values are not masked.
     */
    public static void sendTripSetting(int frontleft,int backleft,int frontright) {
        UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xab,0x06 ,0xaa,0x2c, frontleft,backleft,frontright,0}), false);
    }

    /**
     * Turns the region string into electric and remote-start flags, packs the setting bits and
     * passes everything with the stored window times to sendTimeWindowCommand.
     */
    public static void sendClockSettings(String timeStart,String vehicleRegion,boolean useCountdownTimer,String timeEndMode,boolean climateOnStart,boolean climateBrake,boolean climateAirRecirc,boolean climateAirActiveCharcoal,boolean climateLHD,boolean useCelsius) {
        boolean electric;
        boolean remoteStart;

        // Vehicle settings
        if (vehicleRegion.equals(StringDecoder.decode(-261671041272915l))) {
            // Each region string picks one of the four flag pairs, and any unmatched string falls
            // back to both false. storeClockSettings maps bits 0x40 and 0x80 back to these same
            // four strings.
            electric = true;
            remoteStart = false;
        } else if (vehicleRegion.equals(StringDecoder.decode(-261559372123219l))) {
            electric = false;
            remoteStart = true;
        } else if (vehicleRegion.equals(StringDecoder.decode(-261550782188627l))) {
            electric = true;
            remoteStart = true;
        } else {
            electric = false;
            remoteStart = false;
        }

        // Get what's in settings
        String timeActual = prefs.getString(getResourceText(2131952095), StringDecoder.decode(-261576551992403l));
        String timeCumulated =prefs.getString(getResourceText(2131952096), StringDecoder.decode(-261585141926995l));
        // sendClockSettings reads the static prefs directly, so it needs it to have been assigned,
        // as applySettingChange does just before calling it.
        int settings = packSettingBits(timeEndMode,climateOnStart,climateBrake,climateAirRecirc,climateAirActiveCharcoal,climateLHD,useCelsius);
        sendTimeWindowCommand(timeStart, electric, remoteStart, useCountdownTimer, settings, timeActual, timeCumulated);
    }

    public static void applySettingChange(String key,  Object thisValue,Context context) {
        // Assigning both appContext and the static prefs here lets every later helper in the call
        // chain read them.
        appContext=context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // For each setting, the value of the key being changed comes from thisValue and the rest
        // from saved preferences, so the frame shows the pending change.
        String timeEndMode = getResourceText(2131952198).equals(key) ? thisValue.toString() : prefs.getString(getResourceText(2131952198), StringDecoder.decode(-261486357679187l));
        boolean climateOnStart = getResourceText(2131952201).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952201), false);
        boolean climateBrake = getResourceText(2131952217).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952217), false);
        boolean climateAirRecirc = getResourceText(2131952200).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952200), false);
        boolean climateAirActiveCharcoal = getResourceText(2131952066).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952066), false);
        boolean LHD = getResourceText(2131952073).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952073), false);
        boolean useCelsius = getResourceText(2131952175).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952175), false);
        // This key is a resource string plus a suffix, unlike buildClockSettings, which reads the
        // same resource key without the suffix.
        String timeStart = (getResourceText(2131952050)+StringDecoder.decode(-261477767744595l)).equals(key) ? thisValue.toString() : prefs.getString(getResourceText(2131952050)+StringDecoder.decode(-261499242581075l), StringDecoder.decode(-261537897286739l));
        String vehicleRegion = getResourceText(2131952045).equals(key) ? thisValue.toString() : prefs.getString(getResourceText(2131952045), StringDecoder.decode(-261417638202451l));
        boolean useCountdownTimer = getResourceText(2131952161).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952161), false);
        sendClockSettings(timeStart,vehicleRegion,useCountdownTimer,timeEndMode,climateOnStart,climateBrake,climateAirRecirc,climateAirActiveCharcoal,LHD,useCelsius);
    }

    /**
     * Collects the same values as applySettingChange but returns the twelve-value payload from
     * buildSettingsPacket instead of sending a frame. It also sets appContext and the static prefs
     * for later calls.
     */
    public static int[] buildClockSettings(String key, Object thisValue, Context context) {
        appContext=context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String timeEndMode = getResourceText(2131952198).equals(key) ? thisValue.toString() : prefs.getString(getResourceText(2131952198), StringDecoder.decode(-261409048267859l));
        boolean climateOnStart = getResourceText(2131952201).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952201), false);
        boolean climateBrake = getResourceText(2131952217).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952217), false);
        boolean climateAirRecirc = getResourceText(2131952200).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952200), false);
        boolean climateAirActiveCharcoal = getResourceText(2131952066).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952066), false);
        boolean LHD = getResourceText(2131952073).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952073), false);
        boolean useCelsius = getResourceText(2131952175).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952175), false);
        String timerType = getResourceText(2131952050).equals(key) ? thisValue.toString() : prefs.getString(getResourceText(2131952050), StringDecoder.decode(-261434818071635l));
        String vehicleRegion = getResourceText(2131952045).equals(key) ? thisValue.toString() : prefs.getString(getResourceText(2131952045), StringDecoder.decode(-261451997940819l));
        boolean useCountdownTimer = getResourceText(2131952161).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952161), false);

        boolean electric;
        boolean remoteStart;

        // Vehicle settings
        if (vehicleRegion.equals(StringDecoder.decode(-261443408006227l))) {
            electric = true;
            remoteStart = false;
        } else if (vehicleRegion.equals(StringDecoder.decode(-261469177810003l))) {
            electric = false;
            remoteStart = true;
        } else if (vehicleRegion.equals(StringDecoder.decode(-261460587875411l))) {
            electric = true;
            remoteStart = true;
        } else {
            electric = false;
            remoteStart = false;
        }

        int settings = packSettingBits(timeEndMode,climateOnStart,climateBrake,climateAirRecirc,climateAirActiveCharcoal,LHD,useCelsius);
        // The window start and end come from the two keys storeClockSettings writes, and
        // convertTimeWindow inside buildSettingsPacket needs the prefs just assigned.
        return buildSettingsPacket(timerType, electric, remoteStart, useCountdownTimer, settings, prefs.getString(getResourceText(2131952095), StringDecoder.decode(-261623796632659l)), prefs.getString(getResourceText(2131952096), StringDecoder.decode(-261632386567251l)));
    }

    /**
     * Reads back what storeTimerState saved: the first value only when its enable flag is true,
     * else 0x00, then two numbers stored as strings.
     */
    public static int[] loadPacketDefaults(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored string that is not a number makes parseInt throw NumberFormatException.
        int timeStartHourLSB = prefs.getBoolean(context.getString(2131952130), false) ? Integer.parseInt(prefs.getString(context.getString(2131952129), StringDecoder.decode(-261202889837651l))) : 0x00;
        int timeStartPackedMinutesLSB = Integer.parseInt(prefs.getString(context.getString(2131952070), StringDecoder.decode(-261228659641427l)));
        int timeStartPackedHoursLSB = Integer.parseInt(prefs.getString(context.getString(2131952065), StringDecoder.decode(-261220069706835l)));

        int[] returnData = new int[3];
        returnData[0] = timeStartHourLSB;
        returnData[1] = timeStartPackedMinutesLSB;
        returnData[2] = timeStartPackedHoursLSB;
        return returnData;
    }

    /**
     * Same bit logic as sendTimeWindowCommand, but returns only the twelve payload values: B1 at
     * index 0, B2 at index 1, settings at 2 and the window at 3 to 6.
     */
    public static int[] buildSettingsPacket(String timerType, boolean electric, boolean remoteStart, boolean useCountdownTimer, int settings, String timeStart, String timeEnd) {
        int[] timeEndDuration = convertTimeWindow(timeStart, timeEnd);

        int[] returnData = {
                0, // B1 bit field
                0, // B2 bit field
                settings,
                timeEndDuration[0],
                timeEndDuration[1],
                timeEndDuration[2],
                timeEndDuration[3],
                0,
                0,
                0,
                0,
                0
        };

        // Exclusive groups set 0x02, 0x04 or 0x01 in B2; the altLayout fallback sets 0x03 only
        // when no string matched.
        if (timerType.equals(StringDecoder.decode(-255834180717651l)) || timerType.equals(StringDecoder.decode(-258737578609747l)) || timerType.equals(StringDecoder.decode(-258754758478931l))) {
            returnData[1] |= (0x02);
        } else if (timerType.equals(StringDecoder.decode(-258771938348115l)) || timerType.equals(StringDecoder.decode(-258789118217299l))) {
            returnData[1] |= (0x04);
        } else if (timerType.equals(StringDecoder.decode(-258703218871379l))) {
            returnData[1] |= (0x01);
        } else if (IbusCommandHandler.altLayout) {
            returnData[1] |= (0x01);
            returnData[1] |= (0x02);
        }

        // 1 << 3 and 1 << 4 are the same 0x08 and 0x10 as in sendTimeWindowCommand.
        if (IbusCommandHandler.displayMode == 0x00 || IbusCommandHandler.displayMode == 0x02) {
            returnData[1] |= (1 << 3);
        } else if (IbusCommandHandler.displayMode == 0x01 || IbusCommandHandler.displayMode == 0x03) {
            returnData[1] |= (1 << 4);
        }

        if (electric) returnData[1] |= (1 << 6);
        if (remoteStart) returnData[1] |= (1 << 7);
        if (!useCountdownTimer) returnData[0] |= (1 << 0);

        return returnData;
    }

    /**
     * Same calculation as sendTimerSchedule, but returns the six payload values (id, converted
     * hour and minute, temperature, activation, options) instead of sending them.
     */
    public static int[] buildTimerPacket(int timerNumber, Context context, String key, Object thisValue) {
        appContext=context;
        int timerId = timerNumber - 1;

        // Time to start
        String[] timeTxtSplit;
        // Local prefs again shadows the static field; only appContext is changed for later calls.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (context.getString(2131952285).replace(StringDecoder.decode(-259996004027475l), String.valueOf(timerNumber)).equals(key)) {
            timeTxtSplit = thisValue.toString().split(StringDecoder.decode(-259987414092883l));
        } else {
            timeTxtSplit = prefs.getString(context.getString(2131952285).replace(StringDecoder.decode(-260013183896659l), String.valueOf(timerNumber)), StringDecoder.decode(-260004593962067l)).split(StringDecoder.decode(-259910104681555l));
        }
        int timeVehicleStartHour = Integer.parseInt(timeTxtSplit[0]);
        int timeVehicleStartMinute = Integer.parseInt(timeTxtSplit[1]);

        Calendar calVehicleTimezone = Calendar.getInstance();
        calVehicleTimezone.set(Calendar.HOUR_OF_DAY, timeVehicleStartHour);
        calVehicleTimezone.set(Calendar.MINUTE, timeVehicleStartMinute);

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.decode(-259901514746963l)));
        cal.setTimeInMillis(calVehicleTimezone.getTimeInMillis());
        int timeVehicleStartHourMVH = cal.get(Calendar.HOUR_OF_DAY);
        int timeVehicleStartMinuteMVH = cal.get(Calendar.MINUTE);

        boolean timeActive = getResourceText(2131952281).replace(StringDecoder.decode(-259918694616147l), String.valueOf(timerNumber)).equals(key) ? Boolean.parseBoolean(thisValue.toString()) : prefs.getBoolean(getResourceText(2131952281).replace(StringDecoder.decode(-259944464419923l), String.valueOf(timerNumber)), false);

        int timeTemperature = context.getString(2131952283).replace(StringDecoder.decode(-259935874485331l), String.valueOf(timerNumber)).equals(key) ? Integer.parseInt(thisValue.toString()) : Integer.parseInt(prefs.getString(context.getString(2131952283).replace(StringDecoder.decode(-259961644289107l), String.valueOf(timerNumber)), StringDecoder.decode(-259953054354515l)));

        // Activation flag in bit 0, weekdays in bits 1-7
        int timeActivation = context.getString(2131952284).replace(StringDecoder.decode(-259553622395987l), String.valueOf(timerNumber)).equals(key) ? Boolean.parseBoolean(thisValue.toString()) ? 1 : 0 : prefs.getBoolean(context.getString(2131952284).replace(StringDecoder.decode(-259579392199763l), String.valueOf(timerNumber)), false) ? 1 : 0;
        Set<String> timeDays = context.getString(2131952282).replace(StringDecoder.decode(-259570802265171l), String.valueOf(timerNumber)).equals(key) ? (Set<String>) thisValue : prefs.getStringSet(context.getString(2131952282).replace(StringDecoder.decode(-259596572068947l), String.valueOf(timerNumber)), Collections.emptySet());
        // Each stored day is moved through the zone conversion and sets bit 1 << day, exactly as
        // in sendTimerSchedule.
        for (String number : timeDays) {
            calVehicleTimezone.set(Calendar.DAY_OF_WEEK, Integer.parseInt(number));
            cal.setTimeInMillis(calVehicleTimezone.getTimeInMillis());
            if (cal.get(Calendar.DAY_OF_WEEK) == 1) timeActivation |= 0x02;
            if (cal.get(Calendar.DAY_OF_WEEK) == 2) timeActivation |= 0x04;
            if (cal.get(Calendar.DAY_OF_WEEK) == 3) timeActivation |= 0x08;
            if (cal.get(Calendar.DAY_OF_WEEK) == 4) timeActivation |= 0x10;
            if (cal.get(Calendar.DAY_OF_WEEK) == 5) timeActivation |= 0x20;
            if (cal.get(Calendar.DAY_OF_WEEK) == 6) timeActivation |= 0x40;
            if (cal.get(Calendar.DAY_OF_WEEK) == 7) timeActivation |= 0x80;
        }

        // Extra options
        Set<String> timeOptions = context.getString(2131952286).replace(StringDecoder.decode(-259587982134355l), String.valueOf(timerNumber)).equals(key) ? (Set<String>) thisValue : prefs.getStringSet(context.getString(2131952286).replace(StringDecoder.decode(-259613751938131l), String.valueOf(timerNumber)), Collections.emptySet());
        int timeOptionsValue = 0;
        if (timeOptions.contains(context.getString(2131952161))) {
            timeOptionsValue = timeOptionsValue + 1;
        }
        if (timeOptions.contains(StringDecoder.decode(-259605162003539l))) {
            timeOptionsValue = timeOptionsValue + 2;
        }
        if (timeOptions.contains(StringDecoder.decode(-259514967690323l))) {
            timeOptionsValue = timeOptionsValue + 4;
        }
        if (timeOptions.contains(StringDecoder.decode(-259536442526803l))) {
            timeOptionsValue = timeOptionsValue + 8;
        }
        if (timeOptions.contains(StringDecoder.decode(-259712536185939l))) {
            timeOptionsValue = timeOptionsValue + 0x10;
        }
        if (timeOptions.contains(StringDecoder.decode(-259630931807315l))) {
            timeOptionsValue = timeOptionsValue + 0x20;
        }
        if (timeOptions.contains(StringDecoder.decode(-259669586512979l))) {
            timeOptionsValue = timeOptionsValue + 0x40;
        }
        // Bit 7 set here marks the timer active, above the seven option bits.
        if (timeActive) timeOptionsValue = timeOptionsValue + 0x80;

        int[] timerSettings = {timerId, timeVehicleStartHourMVH, timeVehicleStartMinuteMVH, timeTemperature, timeActivation, timeOptionsValue};
        return timerSettings;
    }

    /**
     * Reads a received clock frame into preferences, using the layout sendTimeWindowCommand
     * writes. Index 4 is B1, 5 is B2, 6 the setting bits, 7 and 8 the start time in the named
     * zone, and 9 and 10 the duration.
     */
    public static void storeClockSettings(int[] packetData, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Compare the stored timer type against the received flags
        int timerFlags = packetData[5];
        // Each branch matches one exact pattern of the low three bits and compares the stored
        // timer type with one string. A mismatch only raises settingsChanged; the preference is
        // not rewritten.
        if ((timerFlags & 0x01) != 0x01 && (timerFlags & 0x02) == 0x02 && (timerFlags & 0x04) != 0x04) {
            if (!prefs.getString(getResourceText(2131952050) + StringDecoder.decode(-261104105589843l), StringDecoder.decode(-261005321342035l)).equals(StringDecoder.decode(-261022501211219l))) {
                settingsChanged = true;
            }
        } else if ((timerFlags & 0x01) != 0x01 && (timerFlags & 0x02) != 0x02 && (timerFlags & 0x04) != 0x04) {
            if (!prefs.getString(getResourceText(2131952050) + StringDecoder.decode(-261039681080403l), StringDecoder.decode(-261061155916883l)).equals(StringDecoder.decode(-260666018925651l))) {
                settingsChanged = true;
            }
        } else if ((timerFlags & 0x01) != 0x01 && (timerFlags & 0x02) != 0x02 && (timerFlags & 0x04) == 0x04) {
            if (!prefs.getString(getResourceText(2131952050) + StringDecoder.decode(-260683198794835l), StringDecoder.decode(-260687493762131l)).equals(StringDecoder.decode(-260704673631315l))) {
                settingsChanged = true;
            }
        } else if ((timerFlags & 0x01) == 0x01 && (timerFlags & 0x02) != 0x02 && (timerFlags & 0x04) == 0x04) {
            if (!prefs.getString(getResourceText(2131952050) + StringDecoder.decode(-260584414547027l), StringDecoder.decode(-260605889383507l)).equals(StringDecoder.decode(-260623069252691l))) {
                settingsChanged = true;
            }
        } else if ((timerFlags & 0x01) == 0x01 && (timerFlags & 0x02) == 0x02 && (timerFlags & 0x04) == 0x04
                && !prefs.getBoolean(getResourceText(2131952137), false)) {
            // When all three bits are set, a mismatch is judged by a boolean preference instead of
            // the timer-type string.
            settingsChanged = true;
        }

        // Vehicle region
        int regionFlags = packetData[5];
        // Both bits are tested first, so 0xC0 selects the combined string and does not fall into
        // the single-bit branches.
        if ((regionFlags & 0x40) == 0x40 && (regionFlags & 0x80) == 0x80) {
            prefs.edit().putString(context.getString(2131952045), StringDecoder.decode(-260799162911827l)).apply();
        } else if ((regionFlags & 0x40) == 0x40) {
            prefs.edit().putString(context.getString(2131952045), StringDecoder.decode(-260790572977235l)).apply();
        } else if ((regionFlags & 0x80) == 0x80) {
            prefs.edit().putString(context.getString(2131952045), StringDecoder.decode(-260816342781011l)).apply();
        } else {
            prefs.edit().putString(context.getString(2131952045), StringDecoder.decode(-260807752846419l)).apply();
        }
        // The countdown preference is saved as true when bit 0 is clear, the inverse of how
        // sendTimeWindowCommand sets it.
        prefs.edit().putBoolean(context.getString(2131952161), (packetData[4] & 0x01) != 0x01).apply();

        // Time end mode
        int settingFlags = packetData[6];
        // Bit 0x01 is tested before 0x02, so a byte with both set is read as the first mode.
        if ((settingFlags & 0x01) == 0x01) {
            prefs.edit().putString(context.getString(2131952198), StringDecoder.decode(-260833522650195l)).apply();
        } else if ((settingFlags & 0x02) == 0x02) {
            prefs.edit().putString(context.getString(2131952198), StringDecoder.decode(-260824932715603l)).apply();
        } else {
            prefs.edit().putString(context.getString(2131952198), StringDecoder.decode(-260850702519379l)).apply();
        }

        // Other settings
        prefs.edit().putBoolean(context.getString(2131952201), (packetData[6] & 0x04) == 0x04).apply();
        // Each bit from 2 to 7 is saved under the same key packSettingBits takes its flag from, so
        // a round trip keeps every flag.
        prefs.edit().putBoolean(context.getString(2131952217), (packetData[6] & 0x08) == 0x08).apply();
        prefs.edit().putBoolean(context.getString(2131952200), (packetData[6] & 0x10) == 0x10).apply();
        prefs.edit().putBoolean(context.getString(2131952066), (packetData[6] & 0x20) == 0x20).apply();
        prefs.edit().putBoolean(context.getString(2131952073), (packetData[6] & 0x40) == 0x40).apply();
        prefs.edit().putBoolean(context.getString(2131952175), (packetData[6] & 0x80) == 0x80).apply();

        // Duration in minutes
        int duration = packetData[9] * 256 + packetData[10];
        // Exactly one of three window-mode flags ends up true, and the countdown-enable flag is
        // cleared in every branch. Durations 0 and 1440 map to the flags that make
        // convertTimeWindow send those same durations.
        if (duration == 0) {
            prefs.edit().putBoolean(context.getString(2131952063), true).apply();
            prefs.edit().putBoolean(context.getString(2131952064), false).apply();
            prefs.edit().putBoolean(context.getString(2131952067), false).apply();
            prefs.edit().putBoolean(context.getString(2131952130), false).apply();
        } else if (duration == 1440) {
            prefs.edit().putBoolean(context.getString(2131952063), false).apply();
            prefs.edit().putBoolean(context.getString(2131952064), true).apply();
            prefs.edit().putBoolean(context.getString(2131952067), false).apply();
            prefs.edit().putBoolean(context.getString(2131952130), false).apply();
        } else {
            prefs.edit().putBoolean(context.getString(2131952063), false).apply();
            prefs.edit().putBoolean(context.getString(2131952064), false).apply();
            prefs.edit().putBoolean(context.getString(2131952067), true).apply();
            prefs.edit().putBoolean(context.getString(2131952130), false).apply();
            // These prefixes are used when the hour is 10 or more; smaller hours get another
            // prefix so the text keeps a fixed width.
            String startPrefix = StringDecoder.decode(-260842112584787l);
            String endPrefix = StringDecoder.decode(-260846407552083l);
            int timeVehicleStartHour = packetData[7];
            int timeVehicleStartMinute = packetData[8];

            // The received hour and minute belong to the named zone; reading the instant through a
            // default Calendar gives phone-local time.
            Calendar calVehicleTimezone = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.decode(-260730443435091l)));
            calVehicleTimezone.set(Calendar.HOUR_OF_DAY, timeVehicleStartHour);
            calVehicleTimezone.set(Calendar.MINUTE, timeVehicleStartMinute);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(calVehicleTimezone.getTimeInMillis());
            int startHour = cal.get(Calendar.HOUR_OF_DAY);
            int startMinute = cal.get(Calendar.MINUTE);
            // The end is the start plus the duration in minutes: start 22 h 00 plus 480 gives 6 h
            // 00 the next day. Only hour and minute are kept, so the date is dropped.
            cal.setTimeInMillis(calVehicleTimezone.getTimeInMillis() + duration * 60000);
            int endHour = cal.get(Calendar.HOUR_OF_DAY);
            int endMinute = cal.get(Calendar.MINUTE);

            // A minute below 10 gets an extra leading string, so the saved text matches what
            // convertTimeWindow splits again.
            String startHourTxt = (startHour < 10 ? StringDecoder.decode(-260747623304275l) : startPrefix) + startHour + StringDecoder.decode(-260739033369683l);
            String timeStart = (startMinute < 10 ? startHourTxt + StringDecoder.decode(-260764803173459l) : startHourTxt) + startMinute;
            String endHourTxt = (endHour < 10 ? StringDecoder.decode(-260756213238867l) : endPrefix) + endHour + StringDecoder.decode(-260781983042643l);
            String timeEnd = (endMinute < 10 ? endHourTxt + StringDecoder.decode(-260773393108051l) : endHourTxt) + endMinute;
            prefs.edit().putString(context.getString(2131952095), timeStart).apply();
            prefs.edit().putString(context.getString(2131952096), timeEnd).apply();
        }
    }

    /**
     * Inverse of sendTimerSchedule: packet index 4 is the zero-based timer id, 5 and 6 the start
     * in the named zone, 7 the temperature, 8 activation and days, 9 the options. Keys use id plus
     * one, matching the one-based numbers used when sending.
     */
    public static void storeTimerSchedule(Context context, int[] packetData) {
        int schedule = packetData[4];
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Used for hours of 10 and above; hours below 10 get a different prefix so the text has a
        // fixed width.
        String hourPrefix = StringDecoder.decode(-260378256116819l);

        // Time to start
        int timeVehicleStartHour = packetData[5];
        int timeVehicleStartMinute = packetData[6];

        // The start time is read in the named zone and then in the phone's zone, undoing the
        // conversion applied when sending.
        Calendar calVehicleTimezone = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.decode(-260382551084115l)));
        calVehicleTimezone.set(Calendar.HOUR_OF_DAY, timeVehicleStartHour);
        calVehicleTimezone.set(Calendar.MINUTE, timeVehicleStartMinute);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(calVehicleTimezone.getTimeInMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String hourTxt = (hour < 10 ? StringDecoder.decode(-260399730953299l) : hourPrefix) + hour + StringDecoder.decode(-260425500757075l);
        String timeTxt = (minute < 10 ? hourTxt + StringDecoder.decode(-260416910822483l) : hourTxt) + minute;
        // The timer's key is built by replacing the placeholder with schedule + 1, so id 0 is
        // stored under timer 1.
        prefs.edit().putString(context.getString(2131952285).replace(StringDecoder.decode(-260442680626259l), String.valueOf(schedule + 1)), timeTxt).apply();

        int timeTemperature = packetData[7];
        prefs.edit().putString(context.getString(2131952283).replace(StringDecoder.decode(-260434090691667l), String.valueOf(schedule + 1)), String.valueOf(timeTemperature)).apply();

        // Activation flag in bit 0, weekdays in bits 1-7
        boolean timeActivation = (packetData[8] & (1 << 0)) == (1 << 0);
        // Only bit 0 of the byte is the activation flag; bits 1 to 7 are the days handled next.
        prefs.edit().putBoolean(context.getString(2131952284).replace(StringDecoder.decode(-260322421541971l), String.valueOf(schedule + 1)), timeActivation).apply();

        Set<String> timeDays = new HashSet<>();
        // Bit 1 << i means day i in the named zone, and each is converted to the phone-local day,
        // undoing the shift applied when sending. Bit 0x02 gives day 1 unless the conversion
        // crosses midnight.
        for (int i = 1; i < 8; i++) {
            int thisDay = 1 << i;
            if ((packetData[8] & thisDay) == thisDay) {
                calVehicleTimezone.set(Calendar.DAY_OF_WEEK, i);
                cal.setTimeInMillis(calVehicleTimezone.getTimeInMillis());
                timeDays.add(String.valueOf(cal.get(Calendar.DAY_OF_WEEK)));
            }
        }
        prefs.edit().putStringSet(context.getString(2131952282).replace(StringDecoder.decode(-260313831607379l), String.valueOf(schedule + 1)), timeDays).apply();

        // Extra options
        Set<String> timeOptions = new HashSet<>();
        // The seven option bits map back to the same strings, in the same order, that
        // sendTimerSchedule tests.
        if ((packetData[9] & (1 << 0)) == (1 << 0)) {
            timeOptions.add(context.getString(2131952161));
        }
        if ((packetData[9] & (1 << 1)) == (1 << 1)) {
            timeOptions.add(StringDecoder.decode(-260339601411155l));
        }
        if ((packetData[9] & (1 << 2)) == (1 << 2)) {
            timeOptions.add(StringDecoder.decode(-260369666182227l));
        }
        if ((packetData[9] & (1 << 3)) == (1 << 3)) {
            timeOptions.add(StringDecoder.decode(-260545759841363l));
        }
        if ((packetData[9] & (1 << 4)) == (1 << 4)) {
            timeOptions.add(StringDecoder.decode(-260567234677843l));
        }
        if ((packetData[9] & (1 << 5)) == (1 << 5)) {
            timeOptions.add(StringDecoder.decode(-260468450430035l));
        }
        if ((packetData[9] & (1 << 6)) == (1 << 6)) {
            timeOptions.add(StringDecoder.decode(-260111968144467l));
        }

        // Bit 7 is saved separately as the timer-active flag, not added to the option set.
        boolean timeHeatingEnabled = (packetData[9] & (1 << 7)) == (1 << 7);
        prefs.edit().putBoolean(getResourceText(2131952281).replace(StringDecoder.decode(-260150622850131l), String.valueOf(schedule + 1)), timeHeatingEnabled).apply();
        prefs.edit().putStringSet(context.getString(2131952286).replace(StringDecoder.decode(-260142032915539l), String.valueOf(schedule + 1)), timeOptions).apply();
    }

    /**
     * Saves the countdown state from indices 12 to 14 of a received frame; loadPacketDefaults
     * reads the same keys back.
     */
    public static void storeTimerState(int[] packetData,Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Zero disables the countdown and stores a default value. The window flag is switched on
        // only when neither of the two fixed window flags is set, so one mode stays selected.
        if (packetData[12] == 0) {
            prefs.edit().putBoolean(context.getString(2131952130), false).apply();
            prefs.edit().putString(context.getString(2131952129), StringDecoder.decode(-261211479772243l)).apply();
            if (!prefs.getBoolean(context.getString(2131952063), false) && !prefs.getBoolean(context.getString(2131952064), false)) {
                prefs.edit().putBoolean(context.getString(2131952067), true).apply();
            }
        } else {
            // A nonzero value enables the countdown, stores the value and clears all three window
            // flags, so the modes stay exclusive.
            prefs.edit().putBoolean(context.getString(2131952130), true).apply();
            prefs.edit().putString(context.getString(2131952129), String.valueOf(packetData[12])).apply();
            prefs.edit().putBoolean(context.getString(2131952067), false).apply();
            prefs.edit().putBoolean(context.getString(2131952063), false).apply();
            prefs.edit().putBoolean(context.getString(2131952064), false).apply();
        }

        // The byte cast keeps the signed value, so 200 is stored as "-56"; loadPacketDefaults
        // parses that string back.
        prefs.edit().putString(context.getString(2131952070), String.valueOf((byte) packetData[13])).apply();
        prefs.edit().putString(context.getString(2131952065), String.valueOf((byte) packetData[14])).apply();
    }

    /**
     * Inverse of sendClimateSettings: index 4 is the temperature, 5 the offset with flags, 6 the
     * surface offset, 7 the action bits and 8 the extra value. It reads and writes through the
     * static prefs and appContext, so both must be set.
     */
    public static void storeSettingsFromPacket(int[] packetData) {
        // Mark that real data was received if any payload byte is set
        for (int i = 4; i < packetData.length - 1; i++) {
            // The last element is left out of the scan. The flag is only ever set to true here, so
            // an all-zero frame leaves an earlier true in place.
            if (packetData[i] != 0) {
                prefs.edit().putBoolean(getResourceText(2131952203), true).apply();
            }
        }

        // Saved as a string, because sendClimateSettings reads this key with getString and parses
        // it.
        prefs.edit().putString(getResourceText(2131952090), String.valueOf(packetData[4])).apply();

        // The low nibble is multiplied back by 10, undoing the division when sending: 0x33 gives
        // 30 with both flags true.
        prefs.edit().putInt(getResourceText(2131952346), (packetData[5] & 0x0F) * 10).apply();
        prefs.edit().putBoolean(getResourceText(2131952115), (packetData[5] & 0x10) == 0x10).apply();
        prefs.edit().putBoolean(getResourceText(2131952113), (packetData[5] & 0x20) == 0x20).apply();

        // The whole byte is multiplied by 20, so 2 is restored as 40.
        prefs.edit().putInt(getResourceText(2131952344), packetData[6] * 20).apply();

        // Bits 0 to 3 map to the same four strings sendClimateSettings tests; a fresh set replaces
        // whatever was stored.
        Set<String> climateAction = new HashSet<>();
        if ((packetData[7] & 0x01) == 0x01) {
            climateAction.add(StringDecoder.decode(-263062610676819l));
        }
        if ((packetData[7] & 0x02) == 0x02) {
            climateAction.add(StringDecoder.decode(-263122740218963l));
        }
        if ((packetData[7] & 0x04) == 0x04) {
            climateAction.add(StringDecoder.decode(-263281654008915l));
        }
        if ((packetData[7] & 0x08) == 0x08) {
            climateAction.add(StringDecoder.decode(-263298833878099l));
        }
        prefs.edit().putStringSet(getResourceText(2131952120), climateAction).apply();
        // Bit 0x10 selects one of two stored strings, matching the send-side rule that only the
        // value 2 sets that bit.
        if ((packetData[7] & 0x10) == 0x10) {
            prefs.edit().putString(getResourceText(2131952980), StringDecoder.decode(-263195754662995l)).apply();
        } else {
            prefs.edit().putString(getResourceText(2131952980), StringDecoder.decode(-263221524466771l)).apply();
        }

        prefs.edit().putInt(getResourceText(2131952166), packetData[8]).apply();

        // The enable flag follows whether the extra byte is nonzero, so sending it back with the
        // flag on gives the same byte.
        if (packetData[8] != 0x00) {
            prefs.edit().putBoolean(getResourceText(2131952165), true).apply();
        } else {
            prefs.edit().putBoolean(getResourceText(2131952165), false).apply();
        }
    }

    /**
     * Lazily fills the static prefs from context, but getResourceText still needs appContext to be
     * set already. Mode 0x01 and 0x80 choose specific strings, and any other mode keeps the
     * default.
     */
    public static void storeDisplayMode(int displayMode, Context context) {
        if (prefs==null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String preference = StringDecoder.decode(-263212934532179l);
        if (displayMode == 0x01) {
            preference = StringDecoder.decode(-263238704335955l);
        } else if (displayMode == 0x80) {
            preference = StringDecoder.decode(-263234409368659l);
        }

        prefs.edit().putString(getResourceText(2131952204), preference).apply();
    }

    /**
     * Joins payload indices 4 to 7 as decimal numbers with separator strings. The array needs at
     * least eight elements.
     */
    public static String formatVersion(int[] data) {
        String version= String.valueOf(data[4])
                +StringDecoder.decode(-258492765473875l)
                +String.valueOf(data[5])
                +StringDecoder.decode(-258518535277651l)
                +String.valueOf(data[6])
                +StringDecoder.decode(-258509945343059l)
                +String.valueOf(data[7]);
        // Only sets the flag; a later higher version does not clear it here.
        if (data[7]<0x4f) outOfRange=true;
        return version;
    }

    /**
     * Throws NullPointerException if appContext has not been assigned yet.
     */
    public static String getResourceText(int resource) {
        return appContext.getString(resource);

    }

    /**
     * Decodes a status frame into a Bundle and updates static state: vin, vinInvalid via
     * checkVinAlt, and partNumber. It also saves partNumber in preferences, and when the VIN check
     * passes and the clocks differ by more than ten seconds, it sends the current time.
     */
    public static Bundle parseStatusBundle(int[] data, Context context)
    {
        appContext=context;
        // Indices 4 to 7 are a big-endian second count converted to milliseconds. Bytes 0x65,
        // 0xA1, 0xB2, 0xC3 give 0x65A1B2C3 seconds.
        long time = (data[4] * 0x1000000 + data[5] * 0x10000 + data[6] * 0x100 + data[7]) * 1000L;

        // Two big-endian bytes in quarter units: 0x01, 0x90 is 400, giving 100.0.
        float batterySOC = ((data[8] * 256) + data[9]) / 4.0f;

        StringBuilder vin = new StringBuilder();

        // Ten bytes from indices 10 to 19 become two upper-case hex digits each, with a separator
        // between bytes but not after the last.
        for (int i = 10; i < 20; i++)
        {
            StringBuilder digit = new StringBuilder(Integer.toHexString(data[i]).toUpperCase());
            // Single-digit hex values get a leading string so every byte adds two characters.
            if (digit.length() < 2)
            {
                digit.insert(0, StringDecoder.decode(-258398276193363l));
            }

            vin.append(digit.toString());
            if (i != 19)
            {
                vin.append(StringDecoder.decode(-258389686258771l));
            }
        }
        Bundle data1 = new Bundle();
        DateFormat format = new SimpleDateFormat(StringDecoder.decode(-258415456062547l));
        String stringDate = format.format(new Date(time));

        data1.putString(StringDecoder.decode(-258630204427347l), vin.toString());

        // After the replacement, the check against vinAlt runs first, so vinInvalid reflects
        // vinAlt and not the vin assigned just after.
        String vinica=vin.toString().replaceAll(StringDecoder.decode(-258570074885203l), StringDecoder.decode(-258561484950611l));
        checkVinAlt(vinica);
        // Ten bytes give twenty hex digits, so only a result exactly twenty characters long
        // replaces vin.
        if (vinica.length() == 20) {
            IbusSettings.vin=vinica;
        }

        // Two times go into the Bundle: the phone's current time formatted here, and the frame's
        // own time formatted above.
        String carTime = format.format(new Date(System.currentTimeMillis()));
        data1.putString(StringDecoder.decode(-258582959787091l), carTime);
        data1.putString(StringDecoder.decode(-259300219325523l), stringDate);
        data1.putFloat(StringDecoder.decode(-259214319979603l), batterySOC);
         // Indices 20 to 23 become the part number text; it is kept in the static field and also
         // saved to preferences.
         partNumber=String.valueOf(data[20])
                +StringDecoder.decode(-259265859587155l)
                +String.valueOf(data[21])
                +StringDecoder.decode(-259429068344403l)
                +String.valueOf(data[22])
                +StringDecoder.decode(-259420478409811l)
                +String.valueOf(data[23]);
         PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(2131952369), partNumber).apply();
        // Index 24 selects one of four status texts; any other value gets a fixed prefix followed
        // by the number.
        int carStatus = data[24];
        int mysteryByte = data[25];

        data1.putString(StringDecoder.decode(-259446248213587l), partNumber);
        data1.putInt(StringDecoder.decode(-259364643834963l), mysteryByte);
        if (carStatus == 0x00) {
            data1.putString(StringDecoder.decode(-259051111222355l), StringDecoder.decode(-258965211876435l));
        } else if (carStatus == 0x01) {
            data1.putString(StringDecoder.decode(-258978096778323l), StringDecoder.decode(-259167075339347l));
        } else if (carStatus == 0x02) {
            data1.putString(StringDecoder.decode(-259115535731795l), StringDecoder.decode(-257655246851155l));
        } else if (carStatus == 0x03) {
            data1.putString(StringDecoder.decode(-257779800902739l), StringDecoder.decode(-257831340510291l));
        } else {
            data1.putString(StringDecoder.decode(-257736851229779l), StringDecoder.decode(-257376073976915l) + carStatus);
        }


        // The clock is only resynced when the VIN check passed. A frame time 15 seconds behind the
        // phone (1000 against 1015) fails the 10-second window, so sendCurrentTime runs and a flag
        // is added to the Bundle.
        if (!vinInvalid) {
            long messageTime = time / 1000L;
            // Resync the clock when it is more than 10 seconds off
            if (messageTime + 10 < System.currentTimeMillis() / 1000L || messageTime - 10 > System.currentTimeMillis() / 1000L) {
                // The logged difference is phone seconds minus frame seconds, so a positive number
                // means the frame is behind.
                Log.d(StringDecoder.decode(-257328829336659l), StringDecoder.decode(-257517807897683l) + (System.currentTimeMillis() / 1000L - messageTime));
                IbusSettings.sendCurrentTime();
                data1.putBoolean(StringDecoder.decode(-257431908551763l), true);
            }
        }
        return data1;
    }

    /**
     * Decodes a temperature reading in tenths plus three hex bytes into a Bundle of two strings.
     */
    public static Bundle toTemperatureBundle(int[] data)
    {
        Bundle actionData = new Bundle();
        // Indices 4 and 5 form a big-endian count of tenths: 0x00, 0xFA is 250, giving 25.0
        // followed by a suffix.
        actionData.putString(StringDecoder.decode(-260902242126931l), ((float) (data[4] * 256 + data[5])) / 10.0f + StringDecoder.decode(-260910832061523l));

        StringBuilder vin = new StringBuilder();
        // Indices 6 to 8 become two-digit hex each, padded when one digit. A separator follows
        // every byte, the last included, and the result is upper-cased.
        for (int i = 0; i < 3; i++) {
            String digit = Integer.toHexString(data[i + 6]);
            if (digit.length() == 1) {
                digit = StringDecoder.decode(-261078335786067l) + digit;
            }
            vin.append(digit);
            vin.append(StringDecoder.decode(-261069745851475l));
        }
        actionData.putString(StringDecoder.decode(-261095515655251l), vin.toString().toUpperCase());
        return actionData;
    }

    /**
     * Decodes ten big-endian 16-bit counters from indices 4 to 23 into a Bundle, one int per key.
     */
    public static Bundle toCounterBundle(int[] data)
    {
        Bundle counterData = new Bundle();
        // Each counter is high byte times 256 plus low byte: 0x01, 0x2C gives 300. The frame must
        // hold at least 24 elements.
        int hornDoors = (data[4] * 256 + data[5]);
        int headlights = (data[6] * 256) + data[7];
        int mirrors = (data[8] * 256) + data[9];
        int ignitions = (data[10] * 256) + data[11];
        int diagnostics = (data[12] * 256) + data[13];
        int impacts = (data[14] * 256) + data[15];
        int rxCd = (data[16] * 256) + data[17];
        int voice = (data[18] * 256) + data[19];
        int mirrorss = (data[20] * 256) + data[21];
        int touchWheel = (data[22] * 256) + data[23];


        counterData.putInt(StringDecoder.decode(-257461973322835l), hornDoors);
        counterData.putInt(StringDecoder.decode(-258235067436115l), headlights);
        counterData.putInt(StringDecoder.decode(-258316671814739l), mirrors);
        counterData.putInt(StringDecoder.decode(-258278017109075l), ignitions);
        counterData.putInt(StringDecoder.decode(-257938714692691l), diagnostics);
        counterData.putInt(StringDecoder.decode(-257887175085139l), impacts);
        counterData.putInt(StringDecoder.decode(-257981664365651l), rxCd);
        counterData.putInt(StringDecoder.decode(-258007434169427l), voice);
        counterData.putInt(StringDecoder.decode(-260953781734483l), mirrorss);
        counterData.putInt(StringDecoder.decode(-260979551538259l), touchWheel);

        return counterData;
    }
}
