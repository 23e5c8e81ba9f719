/*
 * Decodes tyre pressure monitor frames and raises notification alerts when a wheel's readings
 * cross thresholds taken from the default shared preferences. Frames enter through handleFrame,
 * broadcastFrame or handler messages. The parse methods store pressure, temperature and flag
 * values in shared static fields, and handleFrame compares them with the thresholds, using
 * per-wheel static counters to space out repeated alerts. Each alert travels as a handler message
 * with code 104 to showAlert, which posts notification 4 and replays the alarm sound. A matching
 * handshake reply sets handshakeDone, triggers a toast through message 106 and cancels the poll
 * timers.
 */
package app.sysalia;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;

import java.util.Timer;
import java.util.TimerTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Readings, accepted flags and alert counters are static, so every instance shares them; only the
 * context, handler, timers and media player belong to one instance.
 */
public class TpmsMonitor {

  boolean debugLogging = true;

  String logTag = "TPMS";

  /**
   * Accepted flag bytes per wheel code, written by parseFlags only after a value repeats:
   * repeatFlags0 for code 0x00, flags1 for 0x01, flags16 for 0x10, flags17 for 0x11 and flags5 for
   * 0x05.
   */
  public static byte flags16, flags1, flags17, flags5, repeatFlags0;

  /**
   * Last flag byte seen for each wheel code, which parseFlags compares each new byte against to
   * detect a repeat.
   */
  static byte lastFlags0, lastFlags16, lastFlags1, lastFlags17, lastFlags5;

  /**
   * Pressures in whole kPa and temperatures in °C per wheel, plus the counters of consecutive
   * abnormal frames that handleFrame uses to decide when an alert is posted again.
   */
  public static int pressureFrontLeft, pressureRearLeft, pressureFrontRight,
      pressureRearRight, pressure5, tempFrontLeft, tempRearLeft, tempFrontRight,
      tempRearRight, temp5, lowCountFrontLeft, highCountFrontLeft,
      criticalCountFrontLeft, highTempCountFrontLeft, flagCountRearLeft,
      lowCountRearLeft, lowCountFrontRight, lowCountRearRight, lowCountFive,
      highCountRearLeft, highCountFrontRight, highCountRearRight,
      highCountFive, highTempCountRearLeft, highTempCountFrontRight,
      highTempCountRearRight, highTempCountFive, flagCountRearRight,
      flagCountFrontRight, flagCountFive;

  public static Boolean handshakeDone = false;
  public static String broadcastAction = "NEW_TPMS_DATA";
  /**
   * With the initial seed 0 an accepted reply carries 0x24 in byte 4; a seed of 0x10 would need
   * 0x34.
   */
  public static byte handshakeSeed = (byte) 0;
  /**
   * A pressure or temperature alert fires once its counter exceeds this value, and a critical
   * alert once its counter exceeds this value plus 8.
   */
  public static int alertRepeatLimit = 1;
  int frameCounter = 0;
  int defaultRepeat = 8;
  public int messageCount = 0;
  int frameIndex = 0;

  static byte[] scratchBufferA = new byte[40];
  static byte[] scratchBufferB = new byte[40];
  static byte[] scratchBufferC = new byte[40];
  boolean connected = false;

  Context context;
  /**
   * Built at construction with the constructing thread's looper, so the constructor must run on a
   * thread that has one. Code 103 logs, 106 shows a toast, 104 shows an alert, 105 and 107 are
   * ignored, and any other code is treated as a frame.
   */
  private Handler handler =
      new Handler() {
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          switch (msg.what) {
            case 103:
              if (debugLogging) Log.d(logTag, "USB MESSAGE_USB_CONNECT " + " ");
              break;
            case 105:
              break;
            case 106:
              Toast.makeText(context, "handshake ok", Toast.LENGTH_SHORT).show();
              break;
            case 104:
              // The alert text comes from msg.obj as filled by postMessage; the alert is deferred
              // by 10 ms on a new handler bound to the same looper, and any exception it throws is
              // printed rather than propagated.
              final String text = (String) msg.obj;
              Handler handler = new Handler();
              handler.postDelayed(
                  new Runnable() {
                    @Override
                    public void run() {
                      try {
                        showAlert(text);
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  },
                  10);
              break;
            case 107:
              break;
            default:
              // A frame must arrive as a byte array in the message bundle under the key "data";
              // postMessage never sets that key.
              byte[] b = (byte[]) msg.getData().get("data");
              handleFrame(b);
              break;
          }
        }
      };

  private Timer timer = null;
  private Timer pollTimer = null;
  private TimerTask pollTask = null;
  private TimerTask timeoutTask = null;

  /**
   * Cancels the poll timer and the timeout task and drops both references, so a second call does
   * nothing; timer and pollTask are not touched.
   */
  public void cancelPollTimers() {
    if (pollTimer != null) {
      pollTimer.cancel();
      pollTimer = null;
    }
    if (timeoutTask != null) {
      timeoutTask.cancel();
      timeoutTask = null;
    }
  }

  /**
   * MediaPlayer.create returns null when the alarm resource cannot be prepared, and showAlert
   * checks for that before playing.
   */
  public TpmsMonitor(Context context) {

    this.context = context;

    if (mediaPlayer == null) {
      mediaPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.alarm_noise);
    }
  }

  /**
   * Exceptions, such as those from a frame shorter than five bytes, are swallowed and leave
   * handshakeDone unchanged.
   */
  private void checkHandshake(byte[] inFrame) {
    // handshake reply: byte 4 must equal the seed XOR 0x24
    try {
      // Replies are recognised by byte 2 being 0x06 and byte 3 being 0xA5; handleFrame passes the
      // untouched copy, so byte 2 still holds its received value here.
      if (inFrame[2] == 0x06 && inFrame[3] == (byte) 0xA5) {

        byte comparator = (byte) (handshakeSeed ^ 0x24);
        byte result = (byte) inFrame[4];

        if (comparator == result) {

          // On a match the shared flag is raised, message 106 shows the handshake toast, and the
          // poll timer and timeout task are cancelled.
          handshakeDone = true;
          postMessage(handler, 106, "");
          cancelPollTimers();
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Stores the kPa value of byte 4 for the wheel named by byte 3 and returns a wheel number: 1 for
   * 0x00, 2 for 0x10, 3 for 0x01, 4 for 0x11, 5 for 0x05. Any other code, or a byte 2 other than
   * 0x0A, stores nothing and returns 0.
   */
  private int parsePressure(byte inFrame[]) {

    int retWheel = 0;

    if (inFrame[2] != 0x0A) {
      return 0;
    }
    // The binary-string round trip only yields the unsigned value 0 to 255 of byte 4; for example
    // 0x41 gives 65, which becomes 223.6 and is truncated to 223 kPa.
    String pass = Integer.toBinaryString(inFrame[4] & 0xFF);

    int result = Integer.valueOf(pass, 2);
    double kpaPressure = result * 3.44; // 3.44 kPa per raw step

    switch (inFrame[3]) {
      case 0x0:
        retWheel = 1;
        pressureFrontLeft = (int) kpaPressure;
        break;
      case 0x1:
        retWheel = 3;
        pressureFrontRight = (int) kpaPressure;
        break;
      case 0x10:
        retWheel = 2;
        pressureRearLeft = (int) kpaPressure;
        break;
      case 0x11:
        retWheel = 4;
        pressureRearRight = (int) kpaPressure;
        break;
      case 0x5:
        retWheel = 5;
        pressure5 = (int) kpaPressure;
        break;
    }

    return retWheel;
  }

  /**
   * Stores byte 5 minus 50 as the °C temperature of the wheel named by byte 3, giving -50 to 205;
   * 0x4B, which is 75, gives 25 °C. Unknown codes and a byte 2 other than 0x0A store nothing, and
   * the result is always 0.
   */
  private int parseTemperature(byte[] inFrame) {

    if (inFrame[2] == 0x0A) {
      int result = Integer.valueOf(Integer.toBinaryString(inFrame[5] & 0xFF), 2);
      int tempCelcius = result - 50;

      switch (inFrame[3]) {
        case 0x0:
          tempFrontLeft = tempCelcius;
          break;
        case 0x1:
          tempFrontRight = tempCelcius;
          break;
        case 0x10:
          tempRearLeft = tempCelcius;
          break;
        case 0x11:
          tempRearRight = tempCelcius;
          break;
        case 0x5:
          temp5 = tempCelcius;
          break;
      }
    }

    return 0;
  }

  /**
   * Reads byte 6 as the wheel's flag byte; the return value is always 0.
   */
  private int parseFlags(byte[] inFrame) {

    if (inFrame[2] == 0x0A) {

      // a flag byte is only taken over once the same value arrived twice in a row
      byte flags = (byte) (inFrame[6] & 0xFF);

      // For code 0x00 the sequence 0x00, 0x08, 0x08 leaves repeatFlags0 unchanged on the second
      // frame and sets it to 0x08 on the third; a single differing frame only updates the
      // last-seen value.
      switch (inFrame[3]) {
        case 0x0:
          if (flags != lastFlags0) {
            lastFlags0 = flags;
          } else {
            repeatFlags0 = flags;
          }
          break;
        case 0x1:
          if (flags != lastFlags1) {
            lastFlags1 = flags;
          } else {
            flags1 = flags;
          }
          break;
        case 0x10:
          if (flags != lastFlags16) {
            lastFlags16 = flags;
          } else {
            flags16 = flags;
          }
          break;
        case 0x11:
          if (flags != lastFlags17) {
            lastFlags17 = flags;
          } else {
            flags17 = flags;
          }
          break;
        case 0x5:
          if (lastFlags5 != flags) {
            lastFlags5 = flags;
          } else {
            flags5 = flags;
          }
          break;
      }
    }

    return 0;
  }

  /**
   * Writes each byte as two lowercase hex digits, padding with a leading zero, so {0x55, 0xAA,
   * 0x0A} becomes "55aa0a"; a null or zero-length array returns null.
   */
  public static String toHexString(byte[] buffer) {
    StringBuilder sb = new StringBuilder("");
    if (buffer != null && buffer.length > 0) {
      for (byte singleByte : buffer) {
        String hex = Integer.toHexString(singleByte & 0xFF);
        if (hex.length() < 2) sb.append(0);
        sb.append(hex);
      }
      return sb.toString();
    } else {
      return null;
    }
  }

  MediaPlayer mediaPlayer;

  CharSequence channelName = "OBC_NOTIFICATION_CHANNEL";
  boolean soundEnabled = true;

  /**
   * Runs on the handler's looper through message 104. Every alert reuses notification id 4, so a
   * newer alert replaces the shown one instead of stacking, and any exception is swallowed so one
   * failed alert does not stop later ones.
   */
  private void showAlert(String msg) {

    try {
      // Notification channels exist only from API 26, so the channel is looked up or created
      // before posting on those versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createChannel();
      }

      Intent notificationIntent = new Intent(context, MainActivity.class);
      notificationIntent.putExtra("TPMS", true);

      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras
      // each time. From API 31 it must also say it is immutable.
      PendingIntent pi =
          PendingIntent.getActivity(
              context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // The channel id matches the one createChannel registers; setDefaults(-1) asks for all
      // default sound, vibration and light behaviour, and priority 1 is the high priority used
      // where channels do not exist.
      NotificationCompat.Builder builder =
          new NotificationCompat.Builder(context, "2020")
              .setAutoCancel(false)
              .setWhen(System.currentTimeMillis())
              .setSmallIcon(R.drawable.tpms_critical_dash)
              .setTicker("I-BUS App - TPMS")
              .setContentTitle(context.getString(R.string.tpms_alert))
              .setContentText(msg)
              .setDefaults(-1)
              .setContentIntent(pi)
              .setPriority(1);

      builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_warning));

      NotificationManager manager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (manager != null) {
        manager.notify(4, builder.build());
      }

      // The player created in the constructor is replayed for every alert.
      if (mediaPlayer != null) {
        // Rewinding first makes every alert restart the sound from the beginning, whether the
        // previous playback is still running or has finished.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
      }

    } catch (Exception ex) {
    }
  }

  /**
   * Wraps the text in a pooled Message with the given code and an empty bundle and queues it; the
   * 104 case reads the text back from obj.
   */
  private void postMessage(Handler handler, int what, String text) {
    Message msg = Message.obtain();
    msg.what = what;
    msg.obj = text;
    msg.setData(new Bundle());
    handler.sendMessage(msg);
  }

  /**
   * Bit 3 has mask 0x08, bit 4 mask 0x10 and bit 5 mask 0x20; for 0x28 the bit 3 and bit 5 tests
   * are true and the bit 4 test is false. handleFrame posts the sensor defect, low battery and
   * critical texts for bits 3, 4 and 5.
   */
  public static Boolean isBit3Set(byte flags) {
    return (flags & (1 << 3)) == 8;
  }

  public static Boolean isBit4Set(byte flags) {
    return (flags & (1 << 4)) == 16;
  }

  public static Boolean isBit5Set(byte flags) {
    return (flags & (1 << 5)) == 32;
  }

  /**
   * Registers the high-importance channel with red light and vibration only when the manager does
   * not already know the id, so repeated calls from showAlert keep the first settings.
   */
  public void createChannel() {

    NotificationManager mNotificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    String id = "2020";

    NotificationChannel channel = mNotificationManager.getNotificationChannel(id);

    if (channel == null) {

      NotificationHelper.init();

      NotificationChannel mChannel = null;
      mChannel = ChannelFactory.create(id, channelName, NotificationManager.IMPORTANCE_HIGH);

      mChannel.enableLights(true);
      mChannel.setLightColor(context.getColor(R.color.md_red_50));

      mChannel.enableVibration(true);
      // The array alternates off and on durations in milliseconds, starting with a 100 ms delay.
      mChannel.setVibrationPattern(
          new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});

      mNotificationManager.createNotificationChannel(mChannel);
    }
  }

  /**
   * Returns true only when the frame starts with 0x55 0xAA, the settings are marked complete, byte
   * 3 names a known wheel, all thresholds are non-zero and no exception occurs. Readings and flags
   * are stored before the settings check, so they update even when false is returned.
   */
  public boolean handleFrame(byte[] inFrame) {

    if (debugLogging) Log.e(logTag, "cz  isDataWarn  " + toHexString(inFrame));
    if (inFrame[0] == (byte) 0x55 && inFrame[1] == (byte) 0xAA) {

      try {
        int rWheel = 0;

        // The copy keeps the received byte 2 for checkHandshake, while byte 2 of the caller's
        // array is overwritten with 0x0A so all three parse methods accept the frame; the caller
        // sees its array changed.
        byte[] rawFrame = inFrame.clone();
        inFrame[2] = (byte) 0xA;
        rWheel = parsePressure(inFrame);
        parseTemperature(inFrame);
        parseFlags(inFrame);

        // Preferences are read on every frame, so changed settings apply from the next frame.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean tpmsSettingsSet = sharedPref.getBoolean(context.getString(R.string.tpms_settings_complete_key), false);

        // While settings are incomplete no alert is raised and no handshake check happens.
        if (!tpmsSettingsSet)
          return false;

        // Thresholds are stored as ints and converted to kPa to match the parsed pressures. With
        // "bar" they are divided by 10, so the defaults 3000 and 1800 become 300 and 180; with
        // "psi" they are divided by 0.14503774, so 44 becomes about 303.4; any other unit leaves
        // them unchanged.
        float retPH = sharedPref.getInt(context.getString(R.string.tpms_pressure_high_key), 3000);
        float retPL = sharedPref.getInt(context.getString(R.string.tpms_pressure_low_key), 1800);


        if (sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), "bar").equals("bar")) {
          retPH = retPH / 10;
          retPL = retPL / 10;
        } else if (sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), "bar").equals("psi")) {
          retPH = (float) (retPH / 0.14503774);
          retPL = (float) (retPL / 0.14503774);
        }

        // With °F the threshold is converted by integer arithmetic, so 167 becomes (135 * 5) / 9 =
        // 75 °C.
        int retHT = sharedPref.getInt(context.getString(R.string.tpms_temperature_high_key), 75);

        if (sharedPref.getString(context.getString(R.string.temperature_units_key), "°C").equals("°F"))
          retHT = (retHT - 32) * 5 / 9;


        // Placed after the settings check, so a handshake reply is not recognised until settings
        // are complete, but it still runs for frames rejected just below.
        checkHandshake(rawFrame);
        Log.i("TPMS", "retPH " + retPH + ", retPL " + retPL +", retHT " + retHT);

        // An unknown wheel code or any threshold of 0 ends processing with false.
        if (rWheel == 0 || retPH == 0 || retPL == 0 || retHT == 0)
          return false;


        if (rWheel == 1) {

          Log.i("TPMS", "FL Pressure" + pressureFrontLeft + ", Temp " + tempFrontLeft);

          // Limits are strict: a pressure equal to retPH or retPL counts as normal, as does a
          // temperature equal to retHT.
          if (pressureFrontLeft > retPH
              || pressureFrontLeft < retPL
              || tempFrontLeft > retHT
              || isBit3Set(repeatFlags0)
              || isBit4Set(repeatFlags0)
              || isBit5Set(repeatFlags0)) {

            // High and low pressure exclude each other, and entering one clears the other's
            // counter, so a swing from high to low starts counting afresh.
            if (pressureFrontLeft > retPH) {

              lowCountFrontLeft = 0;

              // With alertRepeatLimit 1 the counter reads 0 and 1 on the first two high frames;
              // the third finds 2 > 1 and posts. Resetting to 0 before the increment below leaves
              // 1, so while pressure stays high the alert repeats on every second frame.
              if (highCountFrontLeft > alertRepeatLimit)
              {
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_high_pressure_alert_message)
                                + " "
                                + context.getString(R.string.front_left)
                                + " "
                                + formatPressure(pressureFrontLeft)
                                + " "
                                + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));

                highCountFrontLeft = 0;
              }

              highCountFrontLeft++;

            } else if (pressureFrontLeft < retPL) {

              highCountFrontLeft = 0;

              if (lowCountFrontLeft > alertRepeatLimit)
              {
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_low_pressure_alert_message)
                                + " "
                                + context.getString(R.string.front_left)
                                + " "
                                + formatPressure(pressureFrontLeft)
                                + " "
                                + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));
                lowCountFrontLeft = 0;
              }

              lowCountFrontLeft++;

            } else {
              // RESET
              highCountFrontLeft = 0;
              lowCountFrontLeft = 0;
            }

            // Temperature counts independently of pressure, with the same rhythm: first alert on
            // the third consecutive hot frame, then every second frame.
            if (tempFrontLeft > retHT)
            {
              if (highTempCountFrontLeft > alertRepeatLimit)
              {
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_high_temperature_alert_message)
                                + " "
                                + context.getString(R.string.front_left)
                                + " "
                                + formatTemperature(tempFrontLeft)
                                + " "
                                + sharedPref.getString(context.getString(R.string.temperature_units_key), " °C"));
                highTempCountFrontLeft = 0;
              }

              highTempCountFrontLeft++;

            } else highTempCountFrontLeft = 0;

            // Sensor defect and low battery alerts have no counter, so one is posted on every
            // frame while the bit is set, each replacing the shown notification and restarting the
            // sound.
            if (isBit3Set(repeatFlags0)) {
              postMessage(
                      handler,
                      104,
                      context.getString(R.string.sensor_defect)
                              + " "
                              + context.getString(R.string.front_left)
                              + " "
                              + formatPressure(pressureFrontLeft)
                              + " "
                              + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));
            }

            if (isBit4Set(repeatFlags0)) {
              postMessage(
                      handler,
                      104,
                      context.getString(R.string.battery_voltage_low)
                              + " "
                              + context.getString(R.string.front_left));
            }

            if (isBit5Set(repeatFlags0)) {
              // The limit here is alertRepeatLimit + 8, which is 9, so the first critical alert
              // fires on the 11th consecutive frame with bit 5 set and then repeats every 10th
              // frame.
              if (criticalCountFrontLeft > alertRepeatLimit + 8) {
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_critical_alert_message)
                                + " "
                                + context.getString(R.string.front_left));
                criticalCountFrontLeft = 0;
              }

              criticalCountFrontLeft++;
            } else {
              criticalCountFrontLeft = 0;
            }

          } else {
            // we only reset the alert counter when all values return back to normal
            highCountFrontLeft = 0;
            lowCountFrontLeft = 0;
            highTempCountFrontLeft = 0;
            criticalCountFrontLeft = 0;
          }
        }

        // Rear left applies the front-left rules with flags16; some counters are zeroed before
        // postMessage rather than after, which gives the same sequence because the message does
        // not read them.
        if (rWheel == 2) {

          Log.i("TPMS", "RL Pressure" + pressureRearLeft + ", Temp " + tempRearLeft);

          if (pressureRearLeft > retPH
              || pressureRearLeft < retPL
              || tempRearLeft > retHT
              || isBit3Set(flags16)
              || isBit4Set(flags16)
              || isBit5Set(flags16)) {

            if (pressureRearLeft > retPH) {

              lowCountRearLeft = 0;

              if (highCountRearLeft > alertRepeatLimit) {
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_high_pressure_alert_message)
                                + " "
                                + context.getString(R.string.rear_left_cap)
                                + " "
                                + formatPressure(pressureRearLeft)
                                + " "
                                + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));
                highCountRearLeft = 0;
              }

              highCountRearLeft++;

            } else if (pressureRearLeft < retPL) {

              highCountRearLeft = 0;

              if (lowCountRearLeft > alertRepeatLimit) {
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_low_pressure_alert_message)
                                + " "
                                + context.getString(R.string.rear_left_cap)
                                + " "
                                + formatPressure(pressureRearLeft)
                                + " "
                                + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));
                lowCountRearLeft = 0;
              }

              lowCountRearLeft++;

            } else {
              // RESET
              highCountRearLeft = 0;
              lowCountRearLeft = 0;
            }

            if (tempRearLeft > retHT) {

              if (highTempCountRearLeft > alertRepeatLimit) {
                highTempCountRearLeft = 0;
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_high_temperature_alert_message)
                                + " "
                                + context.getString(R.string.rear_left_cap)
                                + " "
                                + formatTemperature(tempRearLeft)
                                + " "
                                + sharedPref.getString(context.getString(R.string.temperature_units_key), " °C"));
              }

              highTempCountRearLeft++;
            } else {
              highTempCountRearLeft = 0;
            }

            if (isBit3Set(flags16)) {
              postMessage(
                      handler,
                      104,
                      context.getString(R.string.sensor_defect)
                              + " "
                              + context.getString(R.string.rear_left_cap)
                              + " "
                              + formatPressure(pressureRearLeft)
                              + " "
                              + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));
            }

            if (isBit4Set(flags16)) {
              postMessage(
                      handler,
                      104,
                      context.getString(R.string.battery_voltage_low)
                              + " "
                              + context.getString(R.string.rear_left_cap));
            }

            if (isBit5Set(flags16)) {
              if (flagCountRearLeft > alertRepeatLimit + 8) {
                flagCountRearLeft = 0;
                postMessage(
                        handler, 104,
                        context.getString(R.string.tpms_critical_alert_message)
                                + " "
                                + context.getString(R.string.rear_left_cap));
              }

              flagCountRearLeft++;

            } else {
              flagCountRearLeft = 0;
            }

          } else {
            highCountRearLeft = 0;
            lowCountRearLeft = 0;
            highTempCountRearLeft = 0;
            flagCountRearLeft = 0;
          }
        }

        // Front right applies the same rules with flags1 and its own counters.
        if (rWheel == 3) {

          Log.i("TPMS", "FR Pressure" + pressureFrontRight + ", Temp " + tempFrontRight);

          if (pressureFrontRight > retPH
              || pressureFrontRight < retPL
              || tempFrontRight > retHT
              || isBit3Set(flags1)
              || isBit4Set(flags1)
              || isBit5Set(flags1)) {

            if (pressureFrontRight > retPH) {

              lowCountFrontRight = 0;

              if (highCountFrontRight > alertRepeatLimit) {
                highCountFrontRight = 0;
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_high_pressure_alert_message)
                                + " "
                                + context.getString(R.string.front_right)
                                + " "
                                + formatPressure(pressureFrontRight)
                                + " "
                                + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));
              }

              highCountFrontRight++;

            } else if (pressureFrontRight < retPL) {

              highCountFrontRight = 0;

              if (lowCountFrontRight > alertRepeatLimit) {
                lowCountFrontRight = 0;
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_low_pressure_alert_message)
                                + " "
                                + context.getString(R.string.front_right)
                                + " "
                                + formatPressure(pressureFrontRight)
                                + " "
                                + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));
              }

              lowCountFrontRight++;

            } else {
              // RESET
              highCountFrontRight = 0;
              lowCountFrontRight = 0;
            }

            if (tempFrontRight > retHT) {

              if (highTempCountFrontRight > alertRepeatLimit) {
                highTempCountFrontRight = 0;
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_high_temperature_alert_message)
                                + " "
                                + context.getString(R.string.front_right)
                                + " "
                                + formatTemperature(tempFrontRight)
                                + " "
                                + sharedPref.getString(context.getString(R.string.temperature_units_key), " °C"));
              }

              highTempCountFrontRight++;

            } else {
              highTempCountFrontRight = 0;
            }

            if (isBit3Set(flags1)) {
              postMessage(
                      handler,
                      104,
                      context.getString(R.string.sensor_defect)
                              + " "
                              + context.getString(R.string.front_right)
                              + " "
                              + formatPressure(pressureFrontRight)
                              + " "
                              + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));
            }

            if (isBit4Set(flags1)) {
              postMessage(
                      handler,
                      104,
                      context.getString(R.string.battery_voltage_low)
                              + " "
                              + context.getString(R.string.front_right));
            }

            if (isBit5Set(flags1)) {
              if (flagCountFrontRight > alertRepeatLimit + 8) {
                flagCountFrontRight = 0;
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_critical_alert_message)
                                + " "
                                + context.getString(R.string.front_right));
              }

              flagCountFrontRight++;
            } else {
              flagCountFrontRight = 0;
            }

          } else {
            highCountFrontRight = 0;
            lowCountFrontRight = 0;
            highTempCountFrontRight = 0;
            flagCountFrontRight = 0;
          }
        }

        // Rear right applies the same rules with flags17 and its own counters.
        if (rWheel == 4) {

          Log.i("TPMS", "RR Pressure" + pressureRearRight + ", Temp " + tempRearRight);

          if (pressureRearRight > retPH
              || pressureRearRight < retPL
              || tempRearRight > retHT
              || isBit3Set(flags17)
              || isBit4Set(flags17)
              || isBit5Set(flags17)) {

            if (pressureRearRight > retPH) {

              lowCountRearRight = 0;

              if (highCountRearRight > alertRepeatLimit) {
                highCountRearRight = 0;
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_high_pressure_alert_message)
                                + " "
                                + context.getString(R.string.rear_right)
                                + " "
                                + formatPressure(pressureRearRight)
                                + " "
                                + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));
              }

              highCountRearRight++;

            } else if (pressureRearRight < retPL) {

              highCountRearRight = 0;

              if (lowCountRearRight > alertRepeatLimit) {
                lowCountRearRight = 0;
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_low_pressure_alert_message)
                                + " "
                                + context.getString(R.string.rear_right)
                                + " "
                                + formatPressure(pressureRearRight)
                                + " "
                                + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));
              }

              lowCountRearRight++;

            } else {
              // RESET
              highCountRearRight = 0;
              lowCountRearRight = 0;
            }

            if (tempRearRight > retHT) {

              if (highTempCountRearRight > alertRepeatLimit) {
                highTempCountRearRight = 0;
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_high_temperature_alert_message)
                                + " "
                                + context.getString(R.string.rear_right)
                                + " "
                                + formatTemperature(tempRearRight)
                                + " "
                                + sharedPref.getString(context.getString(R.string.temperature_units_key), " °C"));
              }
              highTempCountRearRight++;
            } else {
              highTempCountRearRight = 0;
            }

            if (isBit3Set(flags17)) {
              postMessage(
                      handler,
                      104,
                      context.getString(R.string.sensor_defect)
                              + " "
                              + context.getString(R.string.rear_right)
                              + " "
                              + formatPressure(pressureRearRight)
                              + " "
                              + sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), " bar"));
            }

            if (isBit4Set(flags17)) {
              postMessage(
                      handler,
                      104,
                      context.getString(R.string.battery_voltage_low)
                              + " "
                              + context.getString(R.string.rear_right));
            }

            if (isBit5Set(flags17)) {

              if (flagCountRearRight > alertRepeatLimit + 8) {
                flagCountRearRight = 0;
                postMessage(
                        handler,
                        104,
                        context.getString(R.string.tpms_critical_alert_message)
                                + " "
                                + context.getString(R.string.rear_right));
              }

              flagCountRearRight++;
            } else {
              flagCountRearRight = 0;
            }

          } else {
            highCountRearRight = 0;
            lowCountRearRight = 0;
            highTempCountRearRight = 0;
            flagCountRearRight = 0;
          }
        }

        // Code 0x05 gets no threshold checks; its counters are cleared on each of its frames, and
        // its readings stay in pressure5, temp5 and flags5.
        if (rWheel == 5) {

          highCountFive = 0;
          lowCountFive = 0;
          highTempCountFive = 0;
          flagCountFive = 0;
        }
      } catch (Exception ex) {
        // An exception, such as from a frame shorter than seven bytes or a preference stored with
        // another type, is printed and reported as false.
        ex.printStackTrace();
        return false;
      }

      return true;
    }
    return false;
  }

  /**
   * Announces NEW_TPMS_DATA locally whatever handleFrame returned; the broadcast carries no
   * extras, so receivers must read the public static fields for values.
   */
  public void broadcastFrame(byte[] inFrame) {
    handleFrame(inFrame);
    LocalBroadcastManager.getInstance(context)
        .sendBroadcast(new Intent(broadcastAction));
  }

  /**
   * Formats a kPa value in the chosen unit: with "bar" 223 becomes "2.23", with "kPa" it stays
   * "223", and any other unit is treated as psi, so 2230 * 0.145038 rounds to 323 and gives
   * "32.3".
   */
  String formatPressure(int val) {

    SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);

    if (sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), "bar").equals("bar")) {
      return "" + (val / 100.0f);
    } else if (sharedPref.getString(context.getString(R.string.tpms_pressure_type_key), "bar").equals("kPa")) {
      return "" + val;
    } else
      return "" + Math.round(((val * 10) * 0.145038)) / 10.0f;
  }

  /**
   * With °F the conversion uses integer arithmetic, so 25 becomes 77; division truncates toward
   * zero, so -7 becomes 20 rather than 19.
   */
  String formatTemperature(int val) {

      SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);

      if (sharedPref.getString(context.getString(R.string.temperature_units_key), "°C").equals("°F"))
          val = ((val * 9) / 5) + 32;

      return "" + val;
  }
}
