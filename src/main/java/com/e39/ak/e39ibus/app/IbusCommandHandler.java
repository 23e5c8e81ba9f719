/*
 * Holds the shared static state for decoding vehicle bus frames and for building the int-array
 * frames that go out through UsbService.sendFrame. handleTemperatureFrame turns four sensor bytes
 * into two readings, broadcasts a text message, sets retryCount from the second reading and
 * updates outsideTempText from the first. showVolumeOnScreen builds a padded text frame from
 * HEADER_BYTES, the text bytes, a zero byte and a checksum, and decodeTemperature scales one byte
 * of a frame. Three CountDownTimers are created at class load and only run once started; two
 * resend frames periodically, and one clears the button press counters.
 */
package com.e39.ak.e39ibus.app;

import strings.StringDecoder;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import app.update.AesCipher;
import com.e39.ak.e39ibus.app.NotificationListener.NotificationService;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dashboard.DashboardFragment;
import android.content.SharedPreferences;
import app.ibus2.IbusCommands;
import app.ibus.IbusSettings;
import android.util.Base64;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.nio.charset.StandardCharsets;
import app.dashboard.ControlFragment;
import android.os.Looper;
import java.util.Collections;
import java.util.List;
import audio.BusTimer;

/**
 * Declared abstract and never instantiated; every shown member is static, so all state is shared
 * by every caller and timer callback.
 */
public abstract class IbusCommandHandler {

	/**
	 * Raw element 4 of the last array passed to decodeStatus.
	 */
	public static int statusByte = 0;
	static long timeC4;
	public static boolean flagD0;
	static long timeD4;
	/**
	 * Shared by startLoop's follow-up and endLoop's screenTask. Each call assigns a new Timer
	 * here, and endLoop cancels whichever one is current.
	 */
	static Timer loopTimer;
	static boolean stateC5;
	static TimerTask loopTask;
	static boolean stateD5;
	static Timer screenTimer;
	static boolean stateE5;
	static TimerTask screenTask;
	static boolean stateF5;
	static Timer lightTimer;
	static TimerTask retryTask;
	static Timer lightLoopTimer;
	static TimerTask lightLoopTask;
	/**
	 * Last timer and task from scheduleDelayedSend, kept so the next call can cancel them; both
	 * are null until the first call.
	 */
	static Timer pollTimer;
	static TimerTask pollTask;
	public static int countZ2;
	/**
	 * These constants are resolved once, when the class loads, by passing each numeric argument to
	 * StringDecoder.decode; every later read sees the same String.
	 */
	/**
	 * Every String constant and default in this class comes from StringDecoder.decode at class
	 * load, so none of the labels compared later can be read from the source.
	 */
	/**
	 * These three strings are decoded once, when the class is initialised.
	 */
	public static final String DEFAULT_HEADER = StringDecoder.decode(-57703044385875L);
	public static final String TAG_BUS = StringDecoder.decode(-57617145039955L);
	public static final String TAG_BOOT = StringDecoder.decode(-57243482885203L);
	public static final String DEFAULT_FOOTER = StringDecoder.decode(-57299317460051L);
	public static final String TAG_SEND = StringDecoder.decode(-57204828179539L);
	public static final String TAG_GATE = StringDecoder.decode(-57226303016019L);
	public static final String TAG_TIMER = StringDecoder.decode(-57406691642451L);
	public static final String TAG_FRAME = StringDecoder.decode(-57419576544339L);
	public static final String DEFAULT_PREFIX = StringDecoder.decode(-57312202361939L);
	private static final String DEFAULT_DEVICE_ID = StringDecoder.decode(-58231325363283L);
	private static final String DEFAULT_SOURCE_ID = StringDecoder.decode(-58261390134355L);
	private static final String KEY_PREFIX = StringDecoder.decode(-58184080723027L);
	private static final String TEXT_PREFIX = StringDecoder.decode(-57819008502867L);
	private static final String SESSION_KEY = StringDecoder.decode(-57844778306643L);
	/**
	 * Bytes are kept as ints, one per element, so values above 0x7F stay positive instead of
	 * turning negative as Java bytes would.
	 */
	/**
	 * Nine-byte packet whose second byte, 7, is its length minus two; it differs from
	 * HEADER_BYTES_B only in the fifth byte, 64 against 32.
	 */
	static final int[] HEADER_BYTES_A = {0xD0, 0x07, 0xBF, 0x5B, 0x40, 0x00, 0x04, 0x00, 0x77};
	static final int[] HEADER_BYTES_B = {0xD0, 0x07, 0xBF, 0x5B, 0x20, 0x00, 0x04, 0x00, 0x77};
	/**
	 * Already sealed: 171^3^170^1 = 3, the last byte.
	 */
	static final int[] SHORT_HEADER_BYTES = {0xAB, 0x03, 0xAA, 0x01, 0x03};

	public static boolean isAutoScroll = false;
	public static boolean isButtonHeld = false;
	public static boolean isTimerRunning2 = false;
	public static boolean isHeaderShown = false;
	public static boolean isClockShown = false;
	public static boolean active = false;

	public static boolean keepAliveSent = false;
	public static boolean wakeRequested = false;
	/**
	 * Written into byte 3 of the date and setting messages.
	 */
	/**
	 * Placed at index 3 of the time, position and value commands. sendHexValue writes the literal
	 * 64 instead of reading this field, so it keeps 64 if this value changes.
	 */
	public static int DEFAULT_CHANNEL = 64;
	public static boolean sensorFlagA = false;
	/**
	 * These mutable labels also start from StringDecoder values and are overwritten at runtime,
	 * for example outsideTempText by handleTemperatureFrame.
	 */
	public static String deviceName = StringDecoder.decode(-57750289026131L);
	public static String coolantTempText = StringDecoder.decode(-57754583993427L);
	public static String languageCode = StringDecoder.decode(-57741699091539L);
	public static String labelE = StringDecoder.decode(-57745994058835L);
	public static String fuelText = StringDecoder.decode(-57767468895315L);
	public static String tempText = StringDecoder.decode(-57771763862611L);
	public static String outsideTempText = StringDecoder.decode(-57758878960723L);
	public static String clockText = StringDecoder.decode(-57763173928019L);
	public static String labelJ = StringDecoder.decode(-57784648764499L);
	public static String labelK = StringDecoder.decode(-57788943731795L);
	public static String unitLabelL = StringDecoder.decode(-57780353797203L);

	public static String unitLabelM = StringDecoder.decode(-57943562554451L);
	public static String speedDisplayText = StringDecoder.decode(-57930677652563L);
	public static String dateText = StringDecoder.decode(-57956447456339L);
	public static String labelP = StringDecoder.decode(-57960742423635L);
	public static String unitLabelQ = StringDecoder.decode(-57952152489043L);
	public static String remoteResponse = StringDecoder.decode(-57973627325523L);
	/**
	 * resetState compares this against limitLevel, but only while resetLocked is set.
	 */
	public static int counter = 0;
	public static int repeatDelayMs = 500;
	public static boolean isLabelEnabled = true;
	public static String levelLabel = StringDecoder.decode(-57977922292819L);
	public static boolean displayEnabled = true;
	public static String tempBand = StringDecoder.decode(-57982217260115L);
	public static int maxBrightness = 95;
	public static boolean paused = false;
	public static boolean enabled = true;
	/**
	 * handleTemperatureFrame multiplies the logarithm term by scale and then adds count as a plain
	 * offset, so scale 1.0 and count 0 leave the formula unchanged.
	 */
	public static double scale = 1.0;
	public static int count = 0;
	public static String currentKey = StringDecoder.decode(-57866253143123L);
	/**
	 * handleTemperatureFrame sets this from the second sensor reading, to 0 above
	 * MAX_BRIGHTNESS_THRESHOLD, to 100 below MID_BRIGHTNESS_THRESHOLD and to a linear value in
	 * between.
	 */
	public  static int retryCount = 0;
	/**
	 * MAX and MID are the band edges for the second sensor reading in handleTemperatureFrame. MIN
	 * is overwritten with each new reading there, so after the first frame it no longer holds
	 * 0.00.
	 */
	public static float MAX_BRIGHTNESS_THRESHOLD = 0.55f;
	public static float MID_BRIGHTNESS_THRESHOLD = 0.15f;
	public static float MIN_BRIGHTNESS_THRESHOLD = 0.00f;
	public static boolean flagI0 = false;
	public static boolean flagJ0 = false;
	/**
	 * Sealed commands that can be sent without appendChecksum: for RADIO_COMMAND 63^3^208^11 =
	 * 231, and for CLEAR_COMMAND 63^4^0^11^1 = 49, each equal to the last byte.
	 */
	public static int[] RADIO_COMMAND = new int[]{0x3F, 0x03, 0xD0, 0x0B, 0xE7};
	/**
	 * Already a complete frame: length byte 0x04 counts the four bytes after it, and
	 * 0x3F^0x04^0x00^0x0B^0x01 = 0x31, the last byte.
	 */
	/**
	 * Already complete, so it needs no appendChecksum: 0x3F^0x04^0x00^0x0B^0x01 gives 0x31, its
	 * last byte.
	 */
	/**
	 * In every array built or stored here, element 1 equals the array length minus 2, counted
	 * before appendChecksum: this table has 6 elements and 0x04, and the time message has 8 and
	 * 0x06. Keep that relation when editing a table.
	 */
	public static int[] CLEAR_COMMAND = new int[]{0x3F, 0x04, 0x00, 0x0B, 0x01, 0x31};
	public static int[] PHONE_COMMAND = new int[]{0x3F, 0x04, 0x5B, 0x0B, 0x01, 0x6A};
	/**
	 * Set when a release in handleKeyEvent sends a packet; while it is true the press counters
	 * survive the release, so the next press of the same group sends the follow-up frame.
	 */
	public static boolean flagN0 = false;

	public static int[] DISPLAY_ON_COMMAND = new int[]{104, 3, 0, 121, 18};

	public static int[] DISPLAY_TEXT_COMMAND = new int[]{104, 3, 128, 18, 249};

	public static int[] DISPLAY_ALT_COMMAND = new int[]{192, 3, 128, 20, 87};


	/**
	 * activeSourceName is compared with decoded constants to pick the layout in sendFeatureBits
	 * and the formula in getTemperature.
	 */
	/**
	 * Picks the branch taken in every thread; several checks call activeSourceName.equals
	 * directly, so it must never be set to null or those threads throw.
	 */
	/**
	 * Every send path compares this against a fixed string. On a match it sends a seven-element
	 * array through appendChecksum; otherwise it sends one of the ready-made eight-element arrays.
	 */
	/**
	 * When it equals one name from StringDecoder, handleKeyEvent sends on release whatever the
	 * press count, and storeFrameBytes also keeps bytes 11 and 22.
	 */
	/**
	 * Chooses the animation layout in runStartupAnimation: a match gives the 20-element frame,
	 * anything else the 17-element one.
	 */
	public static String activeSourceName = StringDecoder.decode(-57926382685267L);
	public static String isSourceActiveE = StringDecoder.decode(-57913497783379L);
	/**
	 * Set by decodeStatus to a localized resource string chosen by the low hex digit of the status
	 * byte.
	 */
	public static String isSourceActiveF = StringDecoder.decode(-57917792750675L);
	public static String lastArtist = StringDecoder.decode(-60825485610067L);
	public static String labelV0 = StringDecoder.decode(-60829780577363L);
	public static String labelW0 = StringDecoder.decode(-60816895675475L);
	public static String labelX0 = StringDecoder.decode(-60821190642771L);

	public static String labelY0 = StringDecoder.decode(-60842665479251L);

	public static String labelZ0 = StringDecoder.decode(-60846960446547L);
	public static String labelA0 = StringDecoder.decode(-60834075544659L);
	public static String labelB0 = StringDecoder.decode(-60838370511955L);
	/**
	 * Set by decodeStatus by parsing, as base 16, the high hex digit of the status byte joined to
	 * a fixed suffix.
	 */
	public static int sourceCodeA = 0;
	/**
	 * Raw element 7 of the last status array.
	 */
	public static int indexF0 = 0;
	/**
	 * Both presets carry the same five bytes, with the third and fifth bytes swapped.
	 */
	public static int[] presetG0 = new int[]{128, 3, 208, 83, 0};
	public static int[] frameCmdH0 = new int[]{128, 3, 0, 83, 208};



	public static String displayLabel = StringDecoder.decode(-60859845348435L);
	public static String secondValue = StringDecoder.decode(-60864140315731L);
	public static String thirdValue = StringDecoder.decode(-60851255413843L);

	public static boolean lockFlag = false;
	public static int mode = 0;
	public static long lastTimestamp = 0L;

	/**
	 * Sent on every tick of shortTimeoutTimer.
	 */
	/**
	 * Complete frame whose checksum holds: 104^3 = 107, 107^128 = 235, 235^16 = 251.
	 */
	/**
	 * leftPacket is sent first in the armed startup and again on every timer tick.
	 */
	/**
	 * Sealed: 104^3^128^16 = 251.
	 */
	public static int[] leftPacket = {0x68, 0x03, 0x80, 0x10, 0xFB};

	/**
	 * Only consulted when activeSourceName matches none of the named constants; it switches every
	 * group to a second set of bit positions.
	 */
	/**
	 * Chooses which offsets storeFrameBytes reads.
	 */
	public static boolean altLayout = false;
	public static boolean lightsOn = false;
	public static char PADDING_CHAR = '0';
	public static boolean isMuted = false;
	/**
	 * Unless brand equals one of two fixed strings, each decodeDisplayText branch applies one
	 * extra replace to its result.
	 */
	public static String brand = StringDecoder.decode(-60855550381139L);
	/**
	 * sendHexValue sends nothing while this is 1 or 3.
	 */
	public static int displayMode = 0;
	public static boolean flagV0 = false;
	public static boolean flagW0 = false;
	public static boolean flagX0 = false;
	/**
	 * Must be true for startLoop or endLoop to do anything.
	 */
	public static boolean flagY0 = false;
	/**
	 * True from startLoop until endLoop. It makes both methods act on an edge, so repeated
	 * startLoop calls do nothing until endLoop clears it.
	 */
	public static boolean ignitionOn = false;
	/**
	 * Set by startLightLoop so that later calls do nothing while it stays true.
	 */
	public static boolean lightLoopRunning = false;
	public static boolean startedFlag = false;
	public static int counterOne = 0;
	public static int counterTwo = 0;
	public static int counterE1 = 0;
	public static boolean bleOn = false;
	public static boolean hudOn = false;
	public static String fileName = StringDecoder.decode(-60877025217619L);
	public static int counterI1 = 0;
	public static boolean enabledJ1 = true;
	public static boolean flagK1 = true;
	public static boolean autoRepeat = true;
	public static boolean isEnabledD = true;
	public static boolean isFlagTwo = false;
	public static boolean isAnimating = false;

	public static String INFO_TEXT = StringDecoder.decode(-60881320184915L);
	/**
	 * Every isKeyMatch method compares currentSource against this value.
	 */
	public static String EXPECTED_STATE = StringDecoder.decode(-60791125871699L);
	public static String ALT_STATE = StringDecoder.decode(-60958629596243L);
	public static boolean isFlagThree = false;
	public static boolean isFlagFour = false;
	public static boolean isConnected = false;

	static int retryCountV1 = 0;
	/**
	 * handleKeyEvent drops key codes unless this or isFlagFour is set, and it sends release
	 * packets only when this is true.
	 */
	static boolean isUsbReady = false;
	/**
	 * -1 means no frame has set it yet; frameLabel writes 0x21, 0x0C or 0x0E here for some 0xBF
	 * frames.
	 */
	/**
	 * Written by mapCommandName; -1 until a listed code arrives, and unlisted codes keep the
	 * previous value.
	 */
	static int lastCommandCode = -1;
	static boolean busyY1 = false;
	static boolean isRepeating = false;


	static boolean flagA1b = false;
	static boolean flagB1 = false;
	static boolean flagC1 = false;
	static boolean flagD1 = false;
	static boolean flagE1 = false;
	static boolean flagF1 = false;
	static boolean flagG1 = false;
	public static boolean flagH1 = false;
	public static boolean flagI1 = false;
	public static boolean flagJ1 = false;
	static boolean flagK1b = false;
	public static boolean flagL1b = false;
	public static boolean flagM1 = false;
	static boolean flagN1b = false;

	static int retryLimit = 10;
	/**
	 * Sets the animation length: runStartupAnimation sends animationDelay / 150 frames, so 3000
	 * gives 20 frames 150 ms apart.
	 */
	static int animationDelay = 3000;
	static String currentSource = StringDecoder.decode(-61018759138387L);
	static long lastEventTime2 = 0;
	static String labelS1 = StringDecoder.decode(-61005874236499L);
	static String labelT1 = StringDecoder.decode(-61010169203795L);
	static String labelU1 = StringDecoder.decode(-60894205086803L);
	static String labelV1 = StringDecoder.decode(-60898500054099L);
	static Double cachedValueW1 = 0.0;
	static long lastValueTime = 0L;
	static String labelY1 = StringDecoder.decode(-60889910119507L);

	static boolean flagZ1b = false;
	static int countA2 = 0;


	static boolean flagAlternate = false;

	static boolean flagC2 = false;
	/**
	 * Pause on the calling thread between two frames that handleKeyEvent sends back to back.
	 */
	static int sleepDelayMs = 500;
	static int lastEventTime = 0;
	/**
	 * handleTemperatureFrame rejects any result below this value minus 10, so with the default 0
	 * anything under -10 returns -500.
	 */
	static int minTempF2 = 0;
	static String labelH2 = StringDecoder.decode(-60902795021395L);
	static String labelG2 = StringDecoder.decode(-60911384955987L);
	/**
	 * These are Celsius thresholds for tempBand in parseTemperature. In Fahrenheit mode they
	 * become (int)(level * 1.8 + 32), so 75 gives 167 and 105 gives 221.
	 */
	public static int MAX_LEVEL = 105;
	public static int frameCmdJ2 = 75;
	static int countK2 = 0;
	/**
	 * Channel that buildMessage uses in place of its argument when flagOrigin is true; 0 selects
	 * command 53 with subtype 0.
	 */
	static int defaultIndex = 0;
	/**
	 * Text that buildMessage uses in place of its prefix argument when flagOrigin is true.
	 */
	static String defaultText = StringDecoder.decode(-60919974890579L);
	/**
	 * speedFactorN2 is a delay in seconds for resolveDelay. A value of 0 also stops runStartup's
	 * text send.
	 */
	static int speedFactorN2 = 4;
	/**
	 * Sent by pollAppState when the restore target has not yet been reset; its checksum holds:
	 * 104^5^128^26^48^0 = 199.
	 */
	/**
	 * Sealed: 104^5^128^26^48^0 = 199, and its second byte, 5, is its length minus two.
	 */
	static int[] ackPacket = new int[]{0x68, 0x05, 0x80, 0x1A, 0x30, 0x00, 0xC7};
	/**
	 * Set by scheduleDelayedSend only for extended requests and cleared by PendingSendTask when it
	 * runs; while it is true, further requests are dropped.
	 */
	static boolean isTimerRunning = false;
	/**
	 * decodeDisplayText checks this with contains() to decide whether to convert units in each
	 * branch.
	 */
	public static String statusText = StringDecoder.decode(-60924269857875L);

	public static String activeText = StringDecoder.decode(-60937154759763L);

	/**
	 * Chooses between the two divisor constants in the shared coolant/language branch of
	 * decodeDisplayText.
	 */
	public static boolean fahrenheitFlag = true;

	static String[] labelArrayV2 = new String[]{
			StringDecoder.decode(-60554902670419L),
			StringDecoder.decode(-60559197637715L),
			StringDecoder.decode(-60580672474195L),
			StringDecoder.decode(-60486183193683L),
	};
	/**
	 * Multiplies the divisor in decodeTemperature, so raising it lowers every decoded value
	 * proportionally.
	 */
	static double scaleW2 = 1.0;
	/**
	 * Bytes 0, 1, 2 and 3 feed fixed positions in buildStatus, and buildStatus forces index 0 back
	 * to 0xFF while the worker thread runs.
	 */
	/**
	 * bytesState starts at 0xff. Entries 0 and 1 are copied into the feature frames built by
	 * sendFeatureBits.
	 */
	/**
	 * Filled by storeFrameBytes; each slot holds 255 until a long enough frame overwrites it.
	 */
	/**
	 * Only entries 0 and 1 are read, and they are copied into elements 13 and 14 of every
	 * animation frame.
	 */
	static int[] bytesState = new int[]{255, 255, 255, 255};
	static int[] frameCmdY2 = {0xD0, 0x03, 0x3F, 0xA0, 0x4C};
	static boolean flagA2 = false;
	/**
	 * pressCountA counts codes 32 to 63 and pressCountB codes 64 to 95 since the last reset.
	 */
	static int pressCountA = 0;
	static int pressCountB = 0;
	/**
	 * Sent when a preset sequence in runSequenceA or runSequenceB ends.
	 */
	/**
	 * Sent when preset playback is stopped in handleFlagsFrame; the XOR of 63, 3, 208 and 159
	 * gives 115, the last byte.
	 */
	/**
	 * Sent unchanged by resetState, because 0x3F^0x03^0xD0^0x9F is 0x73, the checksum already in
	 * the last slot.
	 */
	/**
	 * DEFAULT_COMMAND is sent when sequence playback reaches index sequenceLength.
	 */
	// Frame builders
	static int[] DEFAULT_COMMAND = new int[]{0x3F, 0x03, 0xD0, 0x9F, 0x73};
	/**
	 * Its trailing 0x00 is only a slot, so resetState sends it through appendChecksum.
	 */
	/**
	 * Goes through appendChecksum before buildXml returns it.
	 */
	static int[] bytesAlt = new int[]{0x3F, 0x03, 0x00, 0x9F, 0x00};
	static boolean flagF2 = false;
	static boolean hasFlagA = false;
	/**
	 * Set after a follow-up frame; later presses of either group then clear the counters and send
	 * buildXml first.
	 */
	static boolean flagH2 = false;
	static boolean flagI2 = false;
	static int levelJ2 = 1;
	static boolean flagK2 = false;
	/**
	 * Presses of either group since the last release; above one, the pressed key counts as
	 * repeating.
	 */
	static int totalPresses = 0;
	static boolean isSingleTapEnabled = false;
	static boolean buttonLatch = false;
	static boolean hasTrunk = false;
	static boolean hasRear = false;
	static boolean hasFront = false;
	static boolean hasSide = false;
	static boolean isSourceChanged = false;
	static boolean flagT2 = true;
	static boolean flagU2 = true;
	public static String variantString = StringDecoder.decode(-60494773128275L);
	static boolean flagW2 = false;
	static boolean flagX2 = false;
	static boolean flagY2 = false;
	static long timeZ2 = 0L;
	static boolean flagA3 = false;
	static int countB3 = 0;
	static int countC3 = 0;
	static boolean flagD3 = true;

	static String modelCode = StringDecoder.decode(-60537722801235L);
	static boolean flagF3 = false;
	static boolean flagG3 = false;
	static boolean flagH3 = false;
	static boolean flagI3 = false;
	/**
	 * parseSpeedAndRpm engages the speed lock above this value and releases it below limitLevel -
	 * 20. With 110 the release point is 90, and the gap between the two stops the lock from
	 * toggling on every frame.
	 */
	/**
	 * With resetLocked set, resetState still runs up to and including counter 110, and does
	 * nothing from 111 on.
	 */
	static int limitLevel = 110;
	static boolean flagK3 = false;
	static boolean flagL3 = false;
	static boolean flagM3 = false;

	/**
	 * Set only by startWorker and cleared only by resetState. While it is true, startWorker will
	 * not start another thread.
	 */
	/**
	 * Must be set true before starting LedStateThread, or run exits on its first check; clearing
	 * it stops the loop at its next check, up to one 2000 ms sleep later, and run resets it to
	 * false on exit.
	 */
	/**
	 * When true, buildXml returns buildStatus() directly and sends nothing.
	 */
	public static boolean threadRunning = false;
	/**
	 * buildStatus adds these counters into single status bytes. resetState zeroes all of them
	 * except counterS, counterT and counterU.
	 */
	static int counterO = 0;
	static int counterP = 0;
	static int counterQ = 0;
	static int counterR = 0;
	static int counterS = 0;
	static int counterT = 0;
	static int counterU = 0;
	static int counterV = 0;
	static int counterW = 0;
	static int counterX = 0;
	static int counterY = 0;
	static int countZ3 = 0;
	static int countA3 = 0;
	static int countB3b = 0;
	static int countC3b = 0;
	static int countD3 = 0;
	static boolean flagE3 = false;
	static ArrayList messageQueue = new ArrayList();
	static int[] frameCmdG3 = {0x3F, 0x04, 0xD0, 0x08, 0x00, 0xE3};
	static int countH3 = 0;
	static boolean flagI3b = false;
	static boolean flagJ3 = false;
	static boolean flagK32 = false;
	static boolean flagL3b = false;
	static char charM3 = '0';
	static boolean gearChanged0 = false;

	static long timeO3 = 0L;
	static boolean flagP3 = false;
	static boolean flagQ3 = false;
	static long lastSendTime = 0;
	static boolean wasRunning = false;
	static boolean flagT3 = false;
	static boolean flagU3 = false;
	static boolean flagV3 = false;
	static long timeW3 = 0L;
	static boolean flagX3 = false;
	static boolean flagY3 = false;

	static boolean flagZ3 = false;
	static boolean flagA4 = false;
	static int[] frameCmdB4 = {0x50 & 0xFF, 0x04, 0x5B, 0x3A, 0x01, 0x34};
	/**
	 * Delay before startLoop's follow-up task, and endLoop's fallback delay when that follow-up
	 * has already run.
	 */
	static int TIMEOUT_MS = 2000;
	static int lightDelayMs = 2000;
	static int[] frameCmdM4 = {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x00, 0x00, 0x35};
	/**
	 * These eight-element arrays are sent unchanged on the non-matching-source paths. The
	 * seven-element ones below are always wrapped in appendChecksum first.
	 */
	static int[] frameCmdN4 = {0x3F, 0x06, 0x00, 0x0C, 0x02, 0x3C, 0x00, 0x0B};
	static int[] frameCmdO4 = {0x3F, 0x06, 0x00, 0x0C, 0x02, 0x3B, 0x00, 0x0C};
	/**
	 * All three poll packets already end in their XOR checksum, so they are sent without
	 * appendChecksum: for pollPacketA, 0x3F^0x06^0x00^0x0C^0x01^0x3C^0x00 is 0x08.
	 */
	static int[] pollPacketA = {0x3F, 0x06, 0x00, 0x0C, 0x01, 0x3C, 0x00, 0x08};
	static int[] pollPacketB = {0x3F, 0x06, 0x00, 0x0C, 0x01, 0x3B, 0x00, 0x0F};
	static int[] frameCmdR4 = {0x3F, 0x06, 0x00, 0x0C, 0x02, 0x3C, 0x01, 0x0A};
	static int[] frameCmdS4 = {0x3F, 0x06, 0x00, 0x0C, 0x02, 0x3B, 0x01, 0x0D};
	static int[] frameCmdT4 = {0x3F, 0x06, 0x00, 0x0C, 0x01, 0x3B, 0x01, 0x0E};
	static int[] frameCmdU4 = {0x3F, 0x06, 0x00, 0x0C, 0x01, 0x3C, 0x01, 0x09};
	static int[] frameCmdV4 = {0x3F, 0x05, 0x51, 0x0C, 0x03, 0x00, 0x00};
	/**
	 * Both off packets end in a 0x00 slot, so restartTimer always passes them through
	 * appendChecksum before sending.
	 */
	static int[] offPacketA = {0x3F, 0x05, 0x9B, 0x0C, 0x03, 0x00, 0x00};
	static int[] frameCmdX4 = {0x3F, 0x05, 0x51, 0x0C, 0x04, 0x00, 0x00};
	static int[] frameCmdY4 = {0x3F, 0x05, 0x9B, 0x0C, 0x04, 0x00, 0x00};
	static int[] offPacketB = {0x3F, 0x05, 0x9B, 0x0C, 0x00, 0x00, 0x00};
	static int[] frameCmdA4 = {0x3F, 0x05, 0x51, 0x0C, 0x00, 0x00, 0x00};

	static boolean flagB4 = false;
	/**
	 * restartTimer treats a startTime of 0 as having no earlier start to measure from. elapsedA
	 * and elapsedB each hold a timestamp first and a difference after they are updated.
	 */
	/**
	 * startLightLoop's counterpart of startTimeA; its follow-up task sets it back to 0.
	 */
	static long startTime = 0;
	/**
	 * Holds a start time in startLightLoop, then gets overwritten with a duration when the
	 * follow-up tasks run.
	 */
	static long elapsedA = 0;
	/**
	 * Holds the start wall-clock time from startLoop, then gets overwritten with a duration by
	 * startLoop's task or by endLoop.
	 */
	static long elapsedB = 0;
	static long elapsedB2 = 0;
	/**
	 * Holds the stop wall-clock time from endLoop, then screenTask overwrites it with the delay
	 * measured until it ran.
	 */
	static long stopTimeA = 0;
	static long timeJ4 = 0L;
	static boolean flagK4 = false;
	/**
	 * Stamped whenever the startLoop or startLightLoop follow-up task runs.
	 */
	static long lastUpdateMs = 0L;

	static int countM4 = 0;
	static int countN4 = 0;

	/**
	 * Value PendingSendTask passes to sendTemperatureFrame when that screen is the restore target.
	 */
	static int pendingCommand = 0;

	/**
	 * Prefix of every volume display frame; showVolumeOnScreen follows it with the text bytes, a
	 * 0x00 byte and the checksum from appendChecksum.
	 */
	/**
	 * Every text frame built by sendDisplayText starts with these seven values. The optional 198
	 * marker and the padded text follow them.
	 */
	/**
	 * A 7-byte prefix shared by sendText and sendVolumeMessage. Its length byte 0x1A (26) fits 5
	 * more header bytes, 20 text bytes and the closing 0x00.
	 */
	/**
	 * Header for sendTextMessage; its second byte, 26, is the length minus two of a frame with 20
	 * text bytes and a checksum: 7 + 20 + 1 - 2.
	 */
	/**
	 * Prefix of every text frame. A frame is these 7 entries, then 20 text bytes, then a trailing
	 * 0, giving 28 entries; element 1 holds 26, which is 28 minus 2.
	 */
	static int[] HEADER_BYTES = {0x68, 0x1A, 0x80, 0x23, 0x62, 0x30, 0x07};

	static boolean flagQ4 = false;
	/**
	 * Selects the showTwoLines layout: false joins both texts into one centred 20-character line,
	 * true gives two 6-character fields with 8 mark entries between them.
	 */
	static boolean isLongFormat = true;
	static boolean flagS4 = false;
	static long timeT4 = 0L;
	static int[] frameCmdU4b = new int[]{0x80, 0x04, 0xFF, 0x57, 0x02, 0x2E};
	static boolean readyV4 = true;

	static boolean flagW4 = false;
	static boolean threadStartedX4 = false;
	static boolean flagY4 = false;
	static boolean alreadyStartedZ4 = false;
	static boolean flagA5 = false;
	static boolean flagB5 = true;
	/**
	 * How long sendPeriodic keeps looping, in milliseconds.
	 */
	static int runDuration = 3000;
	static int[] frameCmdH5 = {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x50, 0x01, 0x00};
	/**
	 * Its last 0x00 does not match the XOR of the bytes before it, so it is a checksum slot and
	 * not a finished frame.
	 */
	/**
	 * Its last byte is 0, the slot appendChecksum fills; sealing would give 63^6^0^12^0^40^1 = 28.
	 */
	static int[] SETTINGS_BYTES = {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x28, 0x01, 0x00};
	static int[] frameCmdJ5 = {0x3F, 0x05, 0x00, 0x0C, 0x61, 0x01, 0x56};

	static boolean flagK5 = false;
	static boolean flagL5 = false;
	static boolean flagM5 = false;
	static boolean flagN5 = false;
	/**
	 * Set first thing in startTimedUpdate, so later bit-3 button events do not start a second
	 * update while it stays true.
	 */
	static boolean doneFlag = false;
	/**
	 * armed selects which branch runStartup takes. isCancelled stops that branch from starting
	 * shortTimeoutTimer.
	 */
	static boolean armed = false;
	static boolean isCancelled = false;
	static boolean flagR5 = true;

	/**
	 * Already complete: 0x3F^0x03^0x80^0x30 is 0x8C, its last byte.
	 */
	/**
	 * Sealed: 63^3^128^48 = 140.
	 */
	static int[] TIME_BYTES = {0x3F, 0x03, 0x80, 0x30, 0x8C};
	static int[] frameCmdT5 = {0x3F, 0x03, 0x80, 0x9F, 0x23};
	static int[] frameCmdU5 = {0x3F, 0x05, 0x80, 0x0C, 0x12, 0x01, 0xA5};
	static int[] frameCmdV5 = {0x3F, 0x05, 0x80, 0x0C, 0x12, 0x04, 0xA0};
	static int[] frameCmdW5 = {0x3F, 0x05, 0x80, 0x0C, 0x12, 0x02, 0xA6};

	static boolean flagX5 = false;

	static boolean flagY5 = false;
	static boolean flagZ5 = false;
	static boolean flagA5b = true;
	static boolean flagB5b = true;
	static int countC5 = 0;
	static boolean flagD5 = false;
	static boolean flagE5 = false;
	static boolean flagF5 = false;
	static boolean flagG5 = false;
	static String labelH5 = StringDecoder.decode(-60688046656595L);
	static String labelI5 = StringDecoder.decode(-60696636591187L);
	static String labelJ5 = StringDecoder.decode(-60700931558483L);
	static String labelK5 = StringDecoder.decode(-60718111427667L);
	static String labelL5 = StringDecoder.decode(-60636507049043L);
	static String labelM5 = StringDecoder.decode(-60662276852819L);

	static String labelN5 = StringDecoder.decode(-61409601162323L);
	static boolean flagO5b = false;
	/**
	 * presetIndexP5 picks the case in buildPresetFrame; values outside 0 to 8 fall back to the
	 * default frame.
	 */
	public static int presetIndexP5 = 0;
	/**
	 * Runs for 1,200,000 ms and ticks every 20,000 ms, so about 60 ticks once started. Each tick
	 * marks UsbService.connected and sends a freshly built preset frame, and the finish callback
	 * does nothing.
	 */
	// Resends the preset frame every 20 seconds for 20 minutes.
	static CountDownTimer longTimeoutTimer = new CountDownTimer(20 * 60 * 1000, 20 * 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			UsbService.connected = true;
			UsbService.sendFrame(buildPresetFrame(), false);
		}

		@Override
		public void onFinish() {
		}
	};
	/**
	 * Runs 60,000 ms with 15,000 ms ticks, so about four ticks each send leftPacket and set
	 * flagX5. When it ends, one preset frame is sent.
	 */
	/**
	 * The timer runs for 60 s with a 15 s interval. onTick raises flagX5 and resends leftPacket
	 * about every 15 s, and onFinish sends the frame for the current presetIndexP5.
	 */
	// Sends the poll command every 15 seconds for one minute, then the preset frame.
	static CountDownTimer shortTimeoutTimer = new CountDownTimer(60 * 1000, 15 * 1000) {

		@Override
		public void onFinish() {
			UsbService.sendFrame(buildPresetFrame(), false);
		}

		@Override
		public void onTick(long arg0) {
			flagX5 = true;
			UsbService.sendFrame(leftPacket, false);
		}
	};
	static int levelMode0 = 1;

	static boolean flagT5 = false;
	static int countU5 = 0;
	static int[] frameCmdV5b = {0x3F, 0x03, 0x6B, 0x9E, 0xC9};
	static int[] frameCmdW5b = {0x3F, 0x04, 0x6B, 0x0C, 0x00, 0x5C};

	/**
	 * Used as the fourth byte of the three frames from getKeyBytesA/B/C.
	 */
	/**
	 * CODE_B and CODE_C fill the sixth byte of the query frames below, so buildQueryA2 to
	 * buildQueryD use 0x01 and buildQueryE to buildQueryG use 0x10.
	 */
	/**
	 * CODE_A fills byte 3, and pageCountA or pageCountB fills byte 5, of the 0x3B frames that
	 * buildFrameV1, W1, X1 and Y1 return.
	 */
	/**
	 * CODE_A and CODE_B are inserted at positions 3 and 5 of the arrays built by buildQueryA,
	 * buildQueryB and buildQueryC.
	 */
	static private int CODE_A = 0x41;
	static private int CODE_B = 0x01;
	static private int pageCountA = 4;
	static private int pageCountB = 8;
	static private int CODE_C = 0x10;
	// resets the button press state once no further press follows within the window
	/**
	 * One 800 ms countdown restarted by every accepted key code; if no code arrives before it
	 * ends, onFinish clears the press counters and flags so the next press starts a fresh
	 * sequence.
	 */
	static private CountDownTimer pressTimer = new CountDownTimer(800, 800) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Both counters and all four flags are cleared together, so the next press after the
			// 800 ms window counts from zero.
			pressCountB = 0;
			pressCountA = 0;
			hasFlagA = false;
			flagF2 = false;
			flagN0 = false;
			flagH2 = false;
		}
	};
	private static boolean flagD6 = false;
	private static boolean flagE6 = false;


	/**
	 * Builds a new array on every call and returns it with its checksum appended by
	 * appendChecksum, so no caller can change a shared copy.
	 */
	static int[] getTempRequestPacket() {
		return appendChecksum(new int[]{0x3B, 5, 0x80, 0x41, 0x0C, 7, 0x00});
	}

	public static int handleTemperatureFrame(int[] frameData, Context context) {
		// -500 is the "no value" result, returned when the frame is too short, when the first
		// reading is zero, or when the result falls below minTempF2 - 10.
		int temp = -500;
		// the sensor bytes start at a different offset depending on the frame source
		int tempBytes = frameData[0] == 0xAA ? 4 : 23;
		// Four bytes from the chosen offset must exist. A frame starting with 0xAA needs at least
		// 8 elements, any other frame at least 28; shorter frames skip all work, including the
		// broadcast, and return -500.
		if (frameData.length > tempBytes + 3) {
			int tempA = frameData[tempBytes];
			int tempB = frameData[tempBytes + 1];
			int tempC = frameData[tempBytes + 2];
			int tempD = frameData[tempBytes + 3];
			double outsideTemp = 0, exteriorTemp = 0, exteriorHumidity = 0;
			// Each reading weighs its first byte by 0.00005 and its second by 0.01275. For tempA =
			// 20 and tempB = 100 this gives 0.001 + 1.275 = 1.276, and ln(1.276) * 67.2529 is
			// about 16.4, so with scale 1.0 and count 0 the first branch yields about 326.4.
			if (tempA > 0 || tempB > 0) {
				exteriorTemp = (tempA * 0.00005) + (tempB * 0.01275);
				// The two branches differ only in the base, 310 or 510. If currentKey matches
				// neither, outsideTemp stays 0 even when exteriorTemp is positive.
				if (Objects.equals(currentKey, StringDecoder.decode(-69488434646099L))) {
					outsideTemp = (310 + (scale * 67.2529 * Math.log(exteriorTemp))) + count;
				}
				if (Objects.equals(currentKey, StringDecoder.decode(-69514204449875L))) {
					outsideTemp = (510 + (scale * 67.2529 * Math.log(exteriorTemp))) + count;
				}
			}
			// If neither byte is positive, exteriorHumidity stays 0, and retryCount, flagI0 and
			// MIN_BRIGHTNESS_THRESHOLD keep their previous values.
			if (tempC > 0 || tempD > 0) {
				exteriorHumidity = (tempC * 0.00005) + (tempD * 0.01275);

				if (exteriorHumidity > MAX_BRIGHTNESS_THRESHOLD) {
					retryCount = 0;
					flagI0 = true;
				} else {
					if (exteriorHumidity < MID_BRIGHTNESS_THRESHOLD) {
						retryCount = 100;
					} else {
						// The divisor 0.4 is the span between the default thresholds (0.55 -
						// 0.15). For a reading of 0.35 the offset is 0.20, so retryCount becomes
						// 100 - 50 = 50; at exactly 0.55, which is not above the threshold, it
						// becomes 0.
						double offset = exteriorHumidity - MID_BRIGHTNESS_THRESHOLD;
						retryCount = 100 - (int) (offset * 100.0 / 0.4);
					}
				}
				MIN_BRIGHTNESS_THRESHOLD = (float) exteriorHumidity;
			}

			// The message and broadcast are sent before the zero check below, so receivers get the
			// readings even when the method then returns -500.
			String voltageMessage = StringDecoder.decode(-70351723072595L) +
					String.format(Locale.getDefault(), StringDecoder.decode(-70231463988307L), (float) exteriorTemp) +
					StringDecoder.decode(-70252938824787L) +
					String.format(Locale.getDefault(), StringDecoder.decode(-70287298563155L), (float) exteriorHumidity) +
					StringDecoder.decode(-69913636408403L);
			Intent intent = new Intent(StringDecoder.decode(-69419715169363L));
			intent.putExtra(StringDecoder.decode(-70132679740499L), voltageMessage);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			Log.i(	StringDecoder.decode(-69909341441107L),
					StringDecoder.decode(-69827737062483L) + exteriorTemp + StringDecoder.decode(-69844916931667L) + exteriorHumidity + StringDecoder.decode(-69853506866259L) + retryCount + StringDecoder.decode(-70033895492691L) + outsideTemp);
			// exteriorTemp is exactly 0 only when neither tempA nor tempB was positive, so no
			// label or text is updated for such a frame.
			if (exteriorTemp == 0) return -500;
			// updateLevelLabel receives the value before any Fahrenheit conversion, truncated to
			// an int.
			updateLevelLabel((int) outsideTemp);
			// Converts when the display unit matches, for example 326.4 * 1.8 + 32 = about 619.5.
			if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-70042485427283L)))
				outsideTemp = ((outsideTemp * 1.8) + 32);
			temp = (int) outsideTemp;
			// The range check uses the possibly converted value. A rejected value is still
			// returned as -500, and outsideTempText keeps its old text.
			if (outsideTemp < minTempF2 - 10) return -500;
			outsideTempText = String.valueOf(temp);
		}
		return temp;
	}

	/**
	 * Does nothing when unitLabelQ or INFO_TEXT equals its fixed decoded value. Otherwise the
	 * three strings, including characters 9 to 12 of readVersionString(), go to
	 * IntegrityChecker.i0H73mKs94rT to build the AesCipher, whose encryption of a fixed string
	 * replaces remoteResponse.
	 */
	public static void uploadReport(String extraInfo) {
		if (!unitLabelQ.equals(StringDecoder.decode(-67568584264787L)) && !INFO_TEXT.equals(StringDecoder.decode(-67572879232083L))) {
			try {
				String[] header = {extraInfo, readVersionString().substring(9, 13), unitLabelQ};
				remoteResponse = new AesCipher(IntegrityChecker.i0H73mKs94rT(header)).encrypt(StringDecoder.decode(-67594354068563L));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showVolumeOnScreen(int volume) {
		int[] displayPacket;
		String displayText = "";
		String label;

		// Nothing is drawn while NotificationService.notified is set, so a pending notification
		// keeps the display.
		if (NotificationService.notified) {
			return;
		}

		label = MainActivity.resources.getString(R.string.volume_label);

		// When brand matches one of the first two values, the label from MainActivity.resources is
		// used as is. For three other values the localeResources label replaces it, and every
		// remaining brand gets the label with its accents stripped.
		if (!Objects.equals(brand, StringDecoder.decode(-53571285847123L)) && !Objects.equals(brand, StringDecoder.decode(-53584170749011L))) {
			if (!Objects.equals(brand, StringDecoder.decode(-53588465716307L)) && !Objects.equals(brand, StringDecoder.decode(-53463911664723L)) && !Objects.equals(brand, StringDecoder.decode(-53493976435795L))) {
				label = stripAccents(label);
			} else {
				label = MainActivity.localeResources.getString(R.string.volume_label);
			}
		}

		// Smaller volumes get one extra piece, and single-digit ones a second, to make up for the
		// shorter number.
		if (volume < 100) {
			label += StringDecoder.decode(-53506861337683L);

			if (volume < 10) {
				label += StringDecoder.decode(-53498271403091L);
			}
		}
		StringBuffer sb = new StringBuffer(String.valueOf(volume));
		// Inserts the separator before the last digit, so a volume of 45 renders as "4", the
		// separator, then "5", and a volume of 7 gets it in front of the 7.
		sb.insert(sb.length() - 1, StringDecoder.decode(-53524041206867L));

		displayText = label + StringDecoder.decode(-53515451272275L) + sb.toString() + StringDecoder.decode(-56427439098963L) + MainActivity.resources.getString(R.string.db_unit);

		// center the text on the 20 character display, the extra character goes in front
		if (displayText.length() < 20) {
			while (displayText.length() < 20) {

				// The shortfall is split into front and back copies. For example, text of 15
				// characters leaves 5, giving 3 in front and 2 behind. The while
				// loop rechecks the length, and text already 20 or longer is sent without being
				// cut.
				int charsLeft = 20 - displayText.length();
				int padBack;
				int padFront;
				if (charsLeft % 2 == 0) {
					padFront = charsLeft / 2;
					padBack = padFront;
				} else {
					padBack = charsLeft / 2;
					padFront = padBack + 1;
				}
				for (int i = 0; i < padFront; i++) {
					displayText = StringDecoder.decode(-56418849164371L) + displayText;
				}
				for (int i = 0; i < padBack; i++) {
					displayText += StringDecoder.decode(-56444618968147L);
				}

			}
		}
		byte[] data = new byte[displayText.length()];
		try {
			// If the named charset is unsupported, the exception is printed and the zero-filled
			// array of text length is kept.
			data = displayText.getBytes(StringDecoder.decode(-56436029033555L));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int[] intArray = new int[displayText.length()];
		for (int i = 0; i < data.length; i++) {
			// Java bytes are signed, so a byte of 0xE9 is stored here as -23, unlike the 0..255
			// values in HEADER_BYTES.
			intArray[i] = data[i];
		}
		ArrayList packet = new ArrayList();
		for (int i : HEADER_BYTES) {
			packet.add(i);
		}
		for (int i : intArray) {
			packet.add(i);
		}
		// The 0x00 byte is added after the text and before the checksum, so appendChecksum also
		// covers it.
		packet.add(0x00);
		displayPacket = new int[packet.size()];
		for (int i = 0; i < packet.size(); i++) {
			displayPacket[i] = (Integer) packet.get(i);
		}

		// appendChecksum returns the completed frame, which replaces displayPacket before sending.
		displayPacket = appendChecksum(displayPacket);
		UsbService.sendFrame(displayPacket, false);
	}

	public static int decodeTemperature(int[] data) {
		int temperature = 0;
		// Frames with 13 or fewer elements return 0, so index 13 is always in range when it is
		// read.
		if (data.length > 13) {
			if (altLayout) {
				// The byte is multiplied by 10 as an int, then divided as a double and truncated.
				// With scaleW2 1.0, a byte of 136 gives 1360 / 13.6 = 100.
				temperature = (int) (((data[10] * 10) / (scaleW2 * 13.6)));
			} else {
				if (Objects.equals(activeSourceName, StringDecoder.decode(-70072550198355L))) {
					// For the matching source, the divisor 13.2 gives a slightly higher result, so
					// the same byte 136 yields 103 instead of 100.
					temperature = (int) (((data[13] * 10) / (scaleW2 * 13.2)));
				} else {
					temperature = (int) (((data[13] * 10) / (scaleW2 * 13.6)));
				}
			}
		}
		return temperature;
	}

	/*
	 * Turns incoming bus frames into display values and builds outgoing command frames, with all state
	 * held in static fields shared by every caller. The parse methods read payload bytes from index 4
	 * onward, store the results in the static text fields, and add distance and drive time to counters
	 * kept in MainActivity.prefs. Outgoing frames are built as int arrays, passed through
	 * appendChecksum and handed to UsbService.sendFrame. parseSpeedAndRpm also drives the speed lock,
	 * the one-shot warning and the automatic status frame. runSequenceA and runSequenceB replay a
	 * stored preset step by step on the calling thread. MainActivity.prefs and MainActivity.resources
	 * must be set before any of these methods run.
	 */
	// Builds and sends bus command frames and parses status values reported on the bus.

    public static boolean vehicleIdMatches = false;

    public static int sourceCode = 0;
    @SuppressWarnings("unused")
    public static int frameIndex = 0;
    public static boolean displayOverride = false;
    public static int pendingCount = 0;
    public static int distanceCounter = 0;
    public static boolean firstRun = true;
    public static boolean sessionActive = false;
    static boolean connected = false;
    static boolean registered = false;
    static boolean initialized = false;
    public static int minLevel = 75;
    static long lastDriveTime = 0;
    static boolean autoSendEnabled = false;
    public static int speedThreshold = 0;
    static int minTemp = 0;
    static int odometerOffset = 0;
    static int levelOffset = 0;
    static int modeIndex = 0;
    static boolean updatePending = false;
    static boolean holderActive = false;
    static boolean flagTogglePhase = true;
    static boolean flagFirstFrame = true;
    static boolean holdActive = false;
    static boolean keepActive = false;
    static boolean speedLockEnabled = false;
    static boolean speedLockEngaged = false;
    static boolean limiterEnabled = false;
    static boolean lockActive = false;
    static boolean blockActive = false;
    static boolean initEnabled = false;
    static int[] initCommand = {80, 4, 91, 58, 1, 52};
    static int firstPresetIndex = 0;
    static int secondPresetIndex = 0;
    /**
     * When true, the text is padded to 18 characters and wrapped by a 198 marker and a 173/174
     * marker. When false, it is padded to 20 characters with no markers. Either way the frame has
     * 28 values before the checksum.
     */
    static boolean useFrameMarkers = true;
    static boolean isExtended = false;

    /**
     * Compares vin with characters 9 to 12 of readVersionString(). It throws if that string is
     * shorter than 13 characters or if vin is null.
     */
    public static void checkVehicleId(String vin) {
        vehicleIdMatches = (vin.equals(readVersionString().substring( 9, 13)));
    }
    public static void sendDisplayText(int port, boolean positive) {
        // While NotificationService.notified is set, no text frame is sent at all.
        if (NotificationService.notified)
            return;
        String prefix = MainActivity.resources.getString(R.string.str_tpms);
        if (IbusCommands.useShortLabel)
            prefix = MainActivity.resources.getString(R.string.str_tpms_short);
        // For two brand values the default-resource label is kept. For three others the label is
        // re-read from MainActivity.localeResources. Any other brand keeps the default label with
        // its accents removed by stripAccents.
        if (!Objects.equals(brand, StringDecoder.decode(-56878410665043L)) && !Objects.equals(brand, StringDecoder.decode(-56891295566931L))) {
            if (Objects.equals(brand, StringDecoder.decode(-56895590534227L)) || Objects.equals(brand, StringDecoder.decode(-56771036482643L)) || Objects.equals(brand, StringDecoder.decode(-56766741515347L))) {
                prefix = MainActivity.localeResources.getString(R.string.str_tpms);
                if (IbusCommands.useShortLabel)
                    prefix = MainActivity.localeResources.getString(R.string.str_tpms_short);
            } else {
                prefix = stripAccents(prefix);
            }
        }
        int payloadLength = useFrameMarkers ? 18 : 20;
        // Only one-digit port numbers get the extra suffix on the prefix. Two-digit ports are
        // appended as they are.
        if (port < 10) {
            prefix = prefix + StringDecoder.decode(-56779626417235L);
        }
        String message = StringDecoder.decode(-56805396221011L) + prefix + StringDecoder.decode(-56822576090195L) + port;
        // Padding only lengthens the message. A message already longer than payloadLength is sent
        // in full and the frame grows with it.
        while (message.length() < payloadLength) {
            message = message + StringDecoder.decode(-56813986155603L);
        }
        int i = 0;
        byte[] byteMessages = new byte[message.length()];
        try {
            // If the charset is rejected, byteMessages stays the zero-filled array sized to the
            // message, so the frame still has its full length.
            byteMessages = message.getBytes(StringDecoder.decode(-55327927471187L));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int length = message.length();
        int[] frameBytes = new int[length];
        // Java bytes are signed, so characters above 127 arrive as negative values. Only these
        // four are remapped to display codes; for example, byte -28 becomes 164.
        for (i = 0; i < byteMessages.length; i++) {
            frameBytes[i] = byteMessages[i];
            if (frameBytes[i] == -80) {
                frameBytes[i] = 168;
            }
            if (frameBytes[i] == -28) {
                frameBytes[i] = 164;
            }
            if (frameBytes[i] == -4) {
                frameBytes[i] = 166;
            }
            if (frameBytes[i] == -42) {
                frameBytes[i] = 162;
            }
        }
        ArrayList<Integer> byteArray = new ArrayList<>();
        for (i = 0; i < HEADER_BYTES.length; i++) {
            byteArray.add(HEADER_BYTES[i]);
        }

        // The marker goes after the header and before the text, so its position is fixed at index
        // 7.
        if (useFrameMarkers)
            byteArray.add(198);

        for (i = 0; i < length; i++) {
            byteArray.add(frameBytes[i]);
        }

        // The closing marker is chosen by positive: 173 when true, 174 when false.
        if (useFrameMarkers)
            if (positive)
                byteArray.add(173);
            else
                byteArray.add(174);
        // Like sendRawCommand's frame, this one ends in 0 before appendChecksum processes it.
        byteArray.add(0);
        int[] toSendByteArray = new int[byteArray.size()];
        for (i = 0; i < byteArray.size(); i++) {
            toSendByteArray[i] = byteArray.get(i);
        }
        UsbService.sendFrame(appendChecksum(toSendByteArray), false);
        // After every frame that is sent, a delayed send is scheduled 1500 later with false.
        scheduleDelayedSend(1500,false);
    }
    /**
     * Returns the raw 0..255 byte with no sign handling, unlike parseTemperature.
     */
    public static int getRawTempByte(int[] data) {
        return data[4];
    }
    /**
     * Returns early when unitLabelQ or EXPECTED_STATE equals its fixed constant. Otherwise it
     * builds the cipher key from other, version characters 9 to 12 and unitLabelQ. The encrypted
     * constant plus ALT_STATE is stored in currentSource. Any exception is only printed, and
     * currentSource keeps its previous value.
     */
    public static void requestRemoteInfo(String other) {
        if (unitLabelQ.equals(StringDecoder.decode(-57067389226067L))
                || EXPECTED_STATE.equals(StringDecoder.decode(-57054504324179L)))
            return;
        try {
            AesCipher aesCipher = new AesCipher(IntegrityChecker.i0H73mKs94rT(new String[]{other, readVersionString().substring(9, 13), unitLabelQ}));
            currentSource = aesCipher.encrypt(StringDecoder.decode(-57058799291475L) + ALT_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Plays the preset selected in prefs. Each step lasts presetValues[i] * 100 ms, so a value of
     * 25 gives 2.5 s. The step's feature bits are sent once at its start. The loop busy-waits on
     * the calling thread. scheduleRefresh is called on every exit path, including the early one.
     */
    static void runSequenceA() {
        String a = MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_random_min), StringDecoder.decode(-55194783485011L));
        // The stored number is 1-based, so a stored "1" gives index 0, which the next check treats
        // as off. A non-numeric value throws NumberFormatException out of this method.
        firstPresetIndex = Integer.parseInt(a) - 1;

        System.out.println(StringDecoder.decode(-55186193550419L));
        // The sequence runs if either the from-time comparison is positive or the to-time
        // comparison is negative. Only when both fail is it skipped.
        boolean b = compareCurrentDate(MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_time_from), StringDecoder.decode(-55246323092563L))) > 0;
        boolean c = compareCurrentDate(MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_time_to), StringDecoder.decode(-55117474073683L))) < 0;
        if (firstPresetIndex == 0 || !isExtended || (!b && !c)) {
            scheduleRefresh();
            return;
        }
        System.out.println(StringDecoder.decode(-55160423746643L) + firstPresetIndex);
        System.out.println(StringDecoder.decode(-55177603615827L) + secondPresetIndex);
        System.out.println(StringDecoder.decode(-55881978252371L));

        // Fresh arrays (100 steps of 23 flags each) are allocated on every run, so no flags from a
        // previously played preset remain.
        PresetFragment.presetFlags = new boolean[100][23];
        PresetFragment.presetValues = new int[100];
        PresetFragment.loadValues(firstPresetIndex, MainActivity.prefs);

        // The step count is read from a prefs key built around the preset index. A missing key
        // gives 0 steps.
        String optionCount = StringDecoder.decode(-55924927925331L) + String.valueOf(firstPresetIndex) + StringDecoder.decode(-56010827271251L);
        int j = MainActivity.prefs.getInt(optionCount, 0);
        int count = j;
        for (int i = 0; i < j; i++) {
            PresetFragment.loadFlags(i, firstPresetIndex, MainActivity.prefs);
            PresetFragment.applyFlags(i);
        }
        // The outer loop re-checks PresetFragment.playing only between steps, so clearing it
        // cannot cut a running step short.
        PresetFragment.playing = true;
        for (int i = 0; PresetFragment.playing; i++) {
            long beginTime = System.currentTimeMillis();
            long currentTime = System.currentTimeMillis();
            boolean once = true;
            long elapsedTime = 0;
            // A step with value 0 never enters this loop, so no bits are sent for it.
            while (elapsedTime < (PresetFragment.presetValues[i] * 100)) {
                if (elapsedTime == 0 && once) {
                    once = false;
                    sendFeatureBits(PresetFragment.presetFlags[i]);
                }
                if ((System.currentTimeMillis() - beginTime) >= 2000) {
                    sendFeatureBits(PresetFragment.presetFlags[i]);
                    beginTime = System.currentTimeMillis();
                }
                elapsedTime = System.currentTimeMillis() - currentTime;
            }
            if ((i == count)) {
                UsbService.sendFrame(DEFAULT_COMMAND, true);
                break;
            }
        }

        // Option flags are reset and playing is cleared so that the next sequence starts from a
        // clean state.
        PresetFragment.resetOptionFlags();
        PresetFragment.playing = false;
        scheduleRefresh();
    }
    /**
     * Tests bit 4 - 4i + 3 - j of data. With i = 0 and j = 0 to 3 this gives bits 7 down to 4;
     * with i = 1 it gives bits 3 down to 0. So i picks the high or low nibble and j counts from
     * that nibble's top bit. The result is 1 if the bit is set, otherwise 0.
     */
    public static int getBitValue(int data, int i, int j) {
        if ((data & (1 << (4 - (i * 4) + (3 - j)))) == (1 << (4 - (i * 4) + (3 - j)))) {
            return 1;
        }
        return 0;
    }
    public static void setVehicleVin(String alt) {
        Log.i(StringDecoder.decode(-58939994967123L), alt);
        // Only a value of exactly 20 characters is stored. Any other length replaces
        // IbusSettings.vinAlt with a fixed fallback constant.
        if (alt.length() == 20) {
            IbusSettings.vinAlt = alt;
        } else {
            IbusSettings.vinAlt = StringDecoder.decode(-58854095621203L);
        }
    }
    static boolean secondSequenceEnabled = false;
    static boolean limitWarningSent = false;
    /**
     * Plays the preset chosen by the repeats setting, using the same step timing as runSequenceA.
     * It is gated by secondSequenceEnabled instead of isExtended. Unlike runSequenceA, it never
     * calls scheduleRefresh.
     */
    static void runSequenceB() {
        String b = MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_random_repeats), StringDecoder.decode(-56053776944211L));
        secondPresetIndex = Integer.parseInt(b) - 1;
        boolean c = compareCurrentDate(MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_time_from), StringDecoder.decode(-56045187009619L))) > 0;
        boolean d = compareCurrentDate(MainActivity.prefs.getString(MainActivity.resources.getString(R.string.str_time_to), StringDecoder.decode(-55950697729107L))) < 0;
        System.out.println(StringDecoder.decode(-55959287663699L) + secondSequenceEnabled + StringDecoder.decode(-55624280214611L) + secondPresetIndex);
        if (secondPresetIndex == 0 || !secondSequenceEnabled || (!c && !d))
            return;

        System.out.println(StringDecoder.decode(-55615690280019L) + firstPresetIndex);
        System.out.println(StringDecoder.decode(-55632870149203L) + secondPresetIndex);
        System.out.println(StringDecoder.decode(-55650050018387L));

        PresetFragment.presetFlags = new boolean[100][23];
        PresetFragment.presetValues = new int[100];
        PresetFragment.loadValues(secondPresetIndex, MainActivity.prefs);

        String optionCount = StringDecoder.decode(-55589920476243L) + String.valueOf(secondPresetIndex) + StringDecoder.decode(-55675819822163L);
        int j = MainActivity.prefs.getInt(optionCount, 0);
        int count = j;
        for (int i = 0; i < j; i++) {
            PresetFragment.loadFlags(i, secondPresetIndex, MainActivity.prefs);
            PresetFragment.applyFlags(i);
        }
        PresetFragment.playing = true;
        for (int i = 0; PresetFragment.playing; i++) {
            long beginTime = System.currentTimeMillis();
            long currentTime = System.currentTimeMillis();
            boolean once = true;
            long elapsedTime = 0;
            while (elapsedTime < (PresetFragment.presetValues[i] * 100)) {
                if (elapsedTime == 0 && once) {
                    once = false;
                    sendFeatureBits(PresetFragment.presetFlags[i]);
                }
                if ((System.currentTimeMillis() - beginTime) >= 2000) {
                    sendFeatureBits(PresetFragment.presetFlags[i]);
                    beginTime = System.currentTimeMillis();
                }
                elapsedTime = System.currentTimeMillis() - currentTime;
                // This check runs on every spin of the wait loop. If any of the four CarStatusFlags door
                // flags is set, DEFAULT_COMMAND is sent and the current step ends early.
                if (i == count || CarStatusFlags.firstStateA || CarStatusFlags.secondStateA || CarStatusFlags.thirdStateA || CarStatusFlags.fourthStateA) {
                    UsbService.sendFrame(DEFAULT_COMMAND, true);
                    break;
                }
            }
            if ((i == count)) {
                UsbService.sendFrame(DEFAULT_COMMAND, true);
                break;
            }
        }

        // Option flags are cleared and playing is set false on every path that reaches the end,
        // mirroring runSequenceA.
        PresetFragment.resetOptionFlags();
        PresetFragment.playing = false;
    }
    /**
     * data[4] and data[5] hold signed bytes as 0..255, and values of 128 or more are made negative
     * by subtracting 256. For example, 250 becomes -6, which is (int)(-6 * 1.8 + 32) = 21 in
     * Fahrenheit. The first byte goes to minTemp (and deviceName when enabled). The second sets
     * tempBand and tempText and is returned.
     */
    public static int parseTemperature(int[] data) {
        if (data[4] < 128) {
            if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-64738200816723L))) {
                // Integer.parseInt(String.valueOf(x)) returns x unchanged. The cast to int
                // truncates toward zero rather than rounding.
                minTemp = Integer.parseInt(String.valueOf((int) (data[4] * 1.8 + 32)));
            } else {
                minTemp = Integer.parseInt(String.valueOf(data[4]));
            }
        } else {
            if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-64751085718611L))) {
                minTemp = Integer.parseInt(String.valueOf((int) ((data[4] - 256) * 1.8 + 32)));
            } else {
                minTemp = (Integer.parseInt(String.valueOf(data[4]))) - 256;
            }
        }

        if (enabled)
            deviceName = String.valueOf(minTemp);
        int tempC2;
        if (data[5] < 128) {
            if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-64781150489683L))) {
                tempC2 = Integer.parseInt(String.valueOf((int) (data[5] * 1.8 + 32)));
            } else {
                tempC2 = Integer.parseInt(String.valueOf(data[5]));
            }
        } else if (data[5] > 128) {
            //Detect that the data is below the freezing temp of water
            if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-64794035391571L))) {
                tempC2 = Integer.parseInt(String.valueOf((int) ((data[5] - 256) * 1.8 + 32)));
            } else {
                tempC2 = (Integer.parseInt(String.valueOf(data[5]))) - 256;
            }
        } else {
            // A second byte of exactly 128 is not treated as a temperature. It is kept as the
            // sentinel -128, which selects its own tempBand below.
            tempC2 = -128;
        }

        if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-64789740424275L))) {
            // Bands are: at or below minLevel, strictly between minLevel and MAX_LEVEL, and at or
            // above MAX_LEVEL. In Fahrenheit these compare against 167 and 221.
            if (tempC2 <= (int) (minLevel * 1.8 + 32)) {
                tempBand = StringDecoder.decode(-64390308465747L);
            } else if (tempC2 > (int) (minLevel * 1.8 + 32) && tempC2 < (int) (MAX_LEVEL * 1.8 + 32)) {
                tempBand = StringDecoder.decode(-64411783302227L);
            } else if (tempC2 >= (int) (MAX_LEVEL * 1.8 + 32)) {
                tempBand = StringDecoder.decode(-64450438007891L);
            }
        } else {
            if (tempC2 <= minLevel) {
                tempBand = StringDecoder.decode(-64330178923603L);
            } else if (tempC2 > minLevel && tempC2 < MAX_LEVEL) {
                tempBand = StringDecoder.decode(-64351653760083L);
            } else if (tempC2 >= MAX_LEVEL) {
                tempBand = StringDecoder.decode(-64355948727379L);
            }
        }
        if (tempC2 == -128) {
            tempBand = StringDecoder.decode(-64373128596563L);
        }
        // This further conversion is applied after the band is chosen. It affects only tempText
        // and the returned value.
        if (DashboardFragment.fahrenheitEnabled)
            tempC2 = (int) (tempC2 * 1.8 + 32);
        tempText = String.valueOf(tempC2);
        return tempC2;
    }
    /**
     * The seventh value is intParameter + outParameter wrapped to one byte, so 200 + 100 = 300
     * becomes 44. A single subtraction is enough only while both inputs stay within 0..255.
     */
    public static void sendRawCommand(boolean mode, int intParameter, int outParameter) {
        int count = intParameter + outParameter;
        if (count > 255) {
            count -= 256;
        }
        int[] frameData = new int[] { 63, 6, 172, 65, intParameter, outParameter, count, 0 };

        UsbService.sendFrame(appendChecksum(frameData), false);
    }

    /**
     * Needs more than 10 entries; shorter frames return 0 and leave labelJ unchanged.
     * data[10] values from 129 to 199 lose their high bit, so 150 gives 22. Values below 128 are
     * used as they are. Exactly 128, or 200 and above, give 0.
     */
    public static int parseFuelLevel(int[] data) {
        int fuelLevel = 0;
        if (data.length > 10) {
            if (data[10] > 128 && data[10] < 200) {
                fuelLevel = data[10] - 128;
            } else if (data[10] < 128) {
                fuelLevel = data[10];
            }
            if (Objects.equals(DashboardFragment.distanceSetting, StringDecoder.decode(-68749700271187L))) {
                // Under the matching distance setting, the level is scaled by 0.264172 when
                // fahrenheitFlag is set and by 0.219969 otherwise. A level of 50 gives 13 or 11.
                if (fahrenheitFlag) {
                    fuelLevel = Math.round(fuelLevel * 0.264172F);
                } else {
                    fuelLevel = Math.round(fuelLevel * 0.219969F);
                }
            }
            labelJ = String.valueOf(fuelLevel);
        }
        return fuelLevel;
    }
    static void sendInitCommand() {
        if (initEnabled)
            UsbService.sendFrame(initCommand, true);
    }
    public static int parseOdometer(int[] data) {
        int odometer;
        // Builds a 24-bit little-endian value from data[4..6]. For example, bytes 16, 39, 0 give
        // 39 * 256 + 16 = 10000, which becomes 6214 after the 0.621371 scaling.
        odometer = Integer.parseInt(String.valueOf(data[6])) * 65536 + Integer.parseInt(String.valueOf(data[5])) * 256 + Integer.parseInt(String.valueOf(data[4]));
        if (Objects.equals(DashboardFragment.defaultText, StringDecoder.decode(-64532042386515L))) {
            odometer = (int) Math.round(odometer * 0.621371);
        }
        odometer -= odometerOffset;

        SharedPreferences sp = MainActivity.prefs;
        try {
            // Only an increase is counted, and only from a non-zero previous reading, by less than
            // 50 units. This ignores the first reading and any large jump. If labelK is not
            // numeric, the exception skips both the save and the update at the end.
            if (Integer.parseInt(labelK) < odometer && Integer.parseInt(labelK) != 0 && (Integer.parseInt(labelK) + 50) > odometer) {
                distanceCounter = distanceCounter + (odometer - Integer.valueOf(labelK));
                MainActivity.prefs.edit().putInt(StringDecoder.decode(-64549222255699L), distanceCounter).apply();
                int i = sp.getInt(MainActivity.resources.getString(R.string.str_distance_since), 0);
                int j = sp.getInt(MainActivity.resources.getString(R.string.str_distance_remain), 0);
                int d = sp.getInt(MainActivity.resources.getString(R.string.str_total_distance), 0);
                i = i + (odometer - Integer.valueOf(labelK));
                j = j + (odometer - Integer.valueOf(labelK));
                d = d + (odometer - Integer.valueOf(labelK));
                sp.edit().putInt(MainActivity.resources.getString(R.string.str_distance_since), i).apply();
                sp.edit().putInt(MainActivity.resources.getString(R.string.str_distance_remain), j).apply();
                sp.edit().putInt(MainActivity.resources.getString(R.string.str_total_distance), d).apply();
                // For each of the eight reminders whose enable flag (default true) is set, the
                // stored remaining value is reduced by the same delta. A remaining 1000 with a
                // delta of 3 becomes 997. A non-numeric stored value throws and aborts the rest of
                // the update.
                int[] nameId = {R.string.str_remain_1, R.string.str_remain_2, R.string.str_remain_3, R.string.str_remain_4, R.string.str_remain_5, R.string.str_remain_6, R.string.str_remain_7, R.string.str_remain_0};
                for (int it = 0; it < 8; it++) {
                    int s = nameId[it];
                    String w = MainActivity.resources.getResourceEntryName(s);
                    Log.d(StringDecoder.decode(-64484797746259L), w);
                    if (sp.getBoolean(StringDecoder.decode(-67413965442131L) + w, true)) {
                        String minStr = sp.getString(w + StringDecoder.decode(-67474094984275L), StringDecoder.decode(-67469800016979L));
                        int min = Integer.valueOf(minStr);
                        sp.edit().putString(w + StringDecoder.decode(-67358130867283L), String.valueOf(min - (odometer - Integer.valueOf(labelK)))).apply();
                    }
                }
            }
            // Saving the value and updating labelK makes this reading the baseline for the
            // next call's delta.
            MainActivity.prefs.edit().putInt(StringDecoder.decode(-67371015769171L), odometer).apply();
            labelK = String.valueOf(odometer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return odometer;
    }
    /**
     * Setting flagAlternate blocks parseSpeedAndRpm from sending this frame again while the flag
     * stays set.
     */
    private static void sendStatusCommand() {
        UsbService.sendFrame(buildModelPacket(false), true);
        flagAlternate = true;
    }

    /**
     * The speed byte is doubled and the rpm byte multiplied by 100. For example, 50 and 30 give
     * 100 and 3000, and the speed becomes 62 under the matching mode setting. The speed is also
     * kept in counter, which drives the lock, the warning and the auto-send checks below.
     */
    public static int[] parseSpeedAndRpm(int[] data) {
        int speed = Integer.parseInt(String.valueOf(data[4]));
        @SuppressWarnings("UnnecessaryLocalVariable") int rpm = Integer.parseInt(String.valueOf(data[5]));
        int returnValues[] = new int[2];
        returnValues[0] = speed * 2;
        if (Objects.equals(DashboardFragment.modeSetting, StringDecoder.decode(-64849869966419L)))
            returnValues[0] = (int) (returnValues[0] * 0.6214);

        returnValues[1] = rpm * 100;
        counter = returnValues[0];

        // The lock engages above limitLevel and starts the worker if it is not running. It
        // releases below limitLevel - 20 or when paused. Between those points the state is left as
        // it is. resetState runs only if the lock was engaged and none of the five hold flags is
        // set.
        if (speedLockEnabled) {
            if (paused || counter <= limitLevel) {
                if (counter < limitLevel - 20 || paused) {
                    if (speedLockEngaged && !keepActive && !holdActive && !limiterEnabled && !lockActive && !blockActive) {
                        resetState();
                    }
                    speedLockEngaged = false;
                }
            } else {
                speedLockEngaged = true;
                if (!threadRunning)
                    startWorker();
            }
        }
        // Drive time is added only when rpm is non-zero. The elapsed time since the previous frame
        // is added to all three stored totals. The first frame, with lastDriveTime at 0, adds
        // nothing.
        if (rpm != 0) {
            try {
                SharedPreferences sp = MainActivity.prefs;
                if (lastDriveTime < System.currentTimeMillis() && lastDriveTime != 0) {
                    long msDrive = Long.parseLong(sp.getString(MainActivity.resources.getString(R.string.str_time_since), StringDecoder.decode(-64867049835603L)));
                    long msDrive2 = Long.parseLong(sp.getString(MainActivity.resources.getString(R.string.str_time_remain), StringDecoder.decode(-64858459901011L)));
                    long msDrive3 = Long.parseLong(sp.getString(MainActivity.resources.getString(R.string.str_total_time), StringDecoder.decode(-64746790751315L)));
                    msDrive += (System.currentTimeMillis() - lastDriveTime);
                    msDrive2 += (System.currentTimeMillis() - lastDriveTime);
                    msDrive3 += (System.currentTimeMillis() - lastDriveTime);
                    sp.edit().putString(MainActivity.resources.getString(R.string.str_time_since), String.valueOf(msDrive)).apply();
                    sp.edit().putString(MainActivity.resources.getString(R.string.str_time_remain), String.valueOf(msDrive2)).apply();
                    sp.edit().putString(MainActivity.resources.getString(R.string.str_total_time), String.valueOf(msDrive3)).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // lastDriveTime is updated on every frame, including rpm 0, so gaps while stopped are
        // never counted on the next running frame.
        lastDriveTime = System.currentTimeMillis();


        // sendPeriodic fires once each time the speed rises above a non-zero lastEventTime.
        // limitWarningSent re-arms it only after the speed falls back to or below that value.
        if (lastEventTime != 0 && counter > lastEventTime) {
            if (!limitWarningSent) {
                sendPeriodic();
                limitWarningSent = true;
            }
        } else {
            limitWarningSent = false;
        }
        // Auto-send requires the threshold to be reached, flagTogglePhase set, flagFirstFrame and
        // flagAlternate both clear, and autoSendEnabled.
        if (counter >= speedThreshold && flagTogglePhase && !flagFirstFrame && !flagAlternate && autoSendEnabled) {
            sendStatusCommand();
        }
        // speedDisplayText receives the rpm * 100 value, not the speed.
        speedDisplayText = String.valueOf(returnValues[1]);
        return returnValues;
    }
    private static int heartbeatCode = 65;
    /**
     * Builds a new array on each call, with heartbeatCode as its fourth value, and returns it with
     * the checksum appended.
     */
    public static int[] buildHeartbeatCommand() {
        int[] payload = {59, 4, 128, heartbeatCode, 17, 0};
        return appendChecksum(payload);
    }
	/*
	 * Decodes incoming bus frames, held as int arrays of byte values, into shared static state, and
	 * builds the outgoing frames that are sent back through UsbService.sendFrame. The state covers the
	 * ignition and gear flags, per-side status bits and parsed model and temperature values. All
	 * members are static, so the handlers (handleFlagsFrame, handleGearFrame, decodeModuleFlags,
	 * parseStatusStrings) write fields that the frame builders and pollAppState read later. Frame
	 * order therefore matters: firstFrame and ignitionOff hold back display clearing until a flags
	 * frame has been seen. In every complete frame shown, the second byte counts the bytes after it
	 * and the last byte is the XOR of all earlier bytes.
	 */
	/**
	 * Declared abstract and holding only static members, so its fields act as process-wide state
	 * shared by every caller and thread, with no synchronization in the shown code.
	 */

    /**
     * Compared against speedThreshold in buildNextFrame and buildPreviousFrame; seek-repeat bits
     * are added only when currentSpeed is at least speedThreshold.
     */
    /**
     * Upper bound for counter: handleKeyEvent sends its tap and repeat packets only while counter
     * <= currentSpeed.
     */
    public static int currentSpeed;
    public static boolean isValuesReady = false;
    /**
     * Stays 0 until restartTimer schedules its follow-up task with a measured delay, and then
     * holds that delay in milliseconds.
     */
    public static long lastUpdateTime = 0L;
    public static char langSymbol = '0';
    public static boolean animationEnabled = false;
    public static boolean pendingRefresh = false;
    public static boolean displayActive = false;
    public static boolean screenOn = false;
    public static int pendingTextValue = 0;
    public static int volumeDisplayValue = 0;
    public static String statusValue = "0";
    public static boolean repeatEnabled = false;
    static boolean initDone = false;
    public static int maxValue = 105;
    static boolean seekRepeatActive = false;
    static boolean seekRepeatEnabled = false;
    static boolean sourceOverride = false;
    static boolean leftUpper = false;
    static boolean rightUpper = false;
    static boolean leftLower = false;
    static boolean rightLower = false;
    static boolean swapSides = false;
    /**
     * Starts true and is changed only by handleFlagsFrame, so display clearing in handleGearFrame
     * stays off until a flags frame reports an even high digit.
     */
    static boolean ignitionOff = true;
    /**
     * Cleared by the first handleFlagsFrame call; handleGearFrame clears nothing while it is still
     * true.
     */
    static boolean firstFrame = true;
    static boolean requestPending = false;
    static boolean responsePending = false;
    static boolean resendPending = false;
    static boolean statusBitSet = false;
    static boolean clearOnLowBit = false;
    static boolean clearOnPark = false;
    /**
     * Unused: handleGearFrame compares with gearMarker, the gear BusDataHandler keeps after each gear frame.
     */
    static char previousLangSymbol = '0';
    static boolean symbolChanged = false;
    static boolean sixthByteBit = false;
    /**
     * Holds the time of the last started animation; handleGearFrame starts another only after more
     * than 5000 ms have passed.
     */
    static long lastAnimationTime = 0L;
    static boolean reverseSent = false;
    static int delayMillis = 2000;
    static boolean overlayActive = false;
    static int temperatureValue = 0;
    static boolean pollingEnabled = false;
    static long lastPollTime = 0L;
    static boolean suppressTimed = false;
    static boolean timedUpdateEnabled = false;

    /**
     * Needs at least 17 entries. Indices 4 to 8 go through formatCode, the result is stored in
     * ValueStore and in model, data[12] is scaled by ten, and data[15..16] form a big-endian
     * 16-bit value. For example, data[12] = 7 gives "70", and data[15] = 1 with data[16] = 44
     * gives 1*256+44 = "300", which is stored in lang. Sets isValuesReady, which isValuesReady()
     * reports.
     */
    public static String[] parseStatusStrings(int[] data) {
        String[] result = new String[3];
        String p = formatCode(Arrays.copyOfRange(data, 4, 9));
        store.ValueStore.getInstance().put(strings.StringDecoder.decode(-54318610156627L), p);

        String temp = String.valueOf(data[12] * 10);
        String time = String.valueOf(data[15] * 256 + data[16]);

        displayLabel = p;
        result[0] = p;
        secondValue = time;
        thirdValue = temp;
        result[1] = temp;
        result[2] = time;
        isValuesReady = true;
        return result;
    }

    /**
     * The three key frames differ only in byte 4 (0x12, 0x13, 0x14). The length byte 0x04 counts
     * the four bytes after it, including the trailing 0x00 slot handed to appendChecksum.
     */
    public static int[] getKeyBytesA() {
        int[] body = new int[]{0x3B, 0x04, 0x80, CODE_A, 0x12, 0x00};
        return appendChecksum(body);
    }

    /**
     * Starts from a decoded default token and, inside the try, replaces it with a Base64
     * round-trip of a decoded string. Any exception leaves the default in place. The substring
     * calls sit outside the try, so prefix must have at least 9 characters and token at least 35,
     * or a StringIndexOutOfBoundsException escapes.
     */
    static String readVersionString() {
        String token = strings.StringDecoder.decode(-58695181831251L);
        try {
            app.update.AesCipher cipher = new app.update.AesCipher(
                    strings.StringDecoder.decode(-58699476798547L).toLowerCase()
                            + strings.StringDecoder.decode(-58690886863955L) + strings.StringDecoder.decode(-58716656667731L).toLowerCase()
                            + strings.StringDecoder.decode(-58708066733139L).toLowerCase() + strings.StringDecoder.decode(-58733836536915L)
                            + strings.StringDecoder.decode(-58725246602323L) + strings.StringDecoder.decode(-58751016406099L)
                            + strings.StringDecoder.decode(-58742426471507L).toLowerCase() + strings.StringDecoder.decode(-58355879414867L)
            );
            cipher.encrypt(strings.StringDecoder.decode(-58347289480275L));

            byte[] decoded = Base64.decode(strings.StringDecoder.decode(-58441778760787L), Base64.DEFAULT);
            token = Base64.encodeToString(decoded, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Result is prefix[0..9), then token characters 21, 12, 34 and 30 in that order (the four
        // are picked as 30, 34, 12, 21 and then reversed), then prefix from index 5 on. Characters
        // 5 to 8 of prefix therefore appear twice.
        return ALT_STATE.substring(0, 9) + new StringBuilder(
                token.substring(30, 31) + token.substring(34, 35)
                        + token.substring(12, 13) + token.substring(21, 22)).reverse().toString()
                + ALT_STATE.substring(5);
    }

    public static int[] getKeyBytesB() {
        int[] body = new int[]{0x3B, 0x04, 0x80, CODE_A, 0x13, 0x00};
        return appendChecksum(body);
    }

    /**
     * Reads ignition from the first character of data[4] in hex, the high digit when two digits
     * are present. A single-digit hex form has a decoded string prepended before charAt(0) is
     * taken. An even digit means ignition on, for example 0x45 gives '4', so ignitionOff becomes
     * false. The log records the new and previous ignitionOff values and firstFrame before
     * firstFrame is cleared.
     */
    public static void handleFlagsFrame(int[] data) {
        String p = Integer.toHexString(data[4]);
        if (p.length() == 1) p = strings.StringDecoder.decode(-68169879686227L) + p;
        char toggle = p.charAt(0);
        int parity = Integer.parseInt(String.valueOf(toggle), 16);
        boolean previous = ignitionOff;
        if (parity % 2 == 0) {
            ignitionOff = false;
            ignitionOn = true;
        } else {
            ignitionOff = true;
            ignitionOn = false;
        }

        Log.i(strings.StringDecoder.decode(-68195649490003L),
                strings.StringDecoder.decode(-68225714261075L) + String.valueOf(ignitionOff)
                        + strings.StringDecoder.decode(-68410397854803L) + String.valueOf(previous)
                        + strings.StringDecoder.decode(-68337383410771L) + String.valueOf(firstFrame));

        firstFrame = false;

        // Timed update starts only when ignition is on, suppressTimed is off, timedUpdateEnabled
        // is set, activeText contains a decoded marker, and either sourceOverride is set or
        // counter is 0.
        if (!ignitionOff && !suppressTimed && (sourceOverride || counter == 0) && timedUpdateEnabled
                && activeText.contains(strings.StringDecoder.decode(-69093297654867L))) {
            startTimedUpdate();
        }

        CarStatusFlags.firstStateA = getBitValue(data[4], 1, 3) == 1;
        CarStatusFlags.secondStateA = getBitValue(data[4], 1, 2) == 1;
        CarStatusFlags.thirdStateA = getBitValue(data[4], 1, 1) == 1;
        CarStatusFlags.fourthStateA = getBitValue(data[4], 1, 0) == 1;

        // seventhEnabled is left unchanged from its last value while CarStatusFlags.extraEnabled
        // is set.
        if (!CarStatusFlags.extraEnabled) {
            CarStatusFlags.seventhEnabled = getBitValue(data[5], 0, 3) == 1;
        }
        CarStatusFlags.sixthEnabled = getBitValue(data[5], 0, 2) == 1;
        CarStatusFlags.fourthIconEnabled = getBitValue(data[5], 0, 1) == 1;

        leftUpper = getBitValue(data[5], 1, 3) == 1;
        rightUpper = getBitValue(data[5], 1, 2) == 1;
        leftLower = getBitValue(data[5], 1, 1) == 1;
        rightLower = getBitValue(data[5], 1, 0) == 1;

        // Swap each left/right pair
        if (swapSides) {
            // Swapping happens after all flags are read, so the swap uses this frame's values, not
            // the previous frame's.
            boolean tb0 = CarStatusFlags.firstStateA;
            CarStatusFlags.firstStateA = CarStatusFlags.secondStateA;
            CarStatusFlags.secondStateA = tb0;

            boolean tb1 = CarStatusFlags.thirdStateA;
            CarStatusFlags.thirdStateA = CarStatusFlags.fourthStateA;
            CarStatusFlags.fourthStateA = tb1;

            boolean tb2 = leftUpper;
            leftUpper = rightUpper;
            rightUpper = tb2;

            boolean tb3 = leftLower;
            leftLower = rightLower;
            rightLower = tb3;
        }

        // Any of the four state flags being set stops preset playback and sends DEFAULT_COMMAND
        // once, because playing is cleared first.
        if (counter == 0 && PresetFragment.playing) {
            if (CarStatusFlags.firstStateA || CarStatusFlags.secondStateA || CarStatusFlags.fourthStateA || CarStatusFlags.thirdStateA) {
                PresetFragment.playing = false;
                UsbService.sendFrame(DEFAULT_COMMAND, true);
            }
        }
    }

    public static int[] getKeyBytesC() {
        int[] body = new int[]{0x3B, 0x04, 0x80, CODE_A, 0x14, 0x00};
        return appendChecksum(body);
    }

    /**
     * Reads data[4], data[5] and data[6], plus data[9] when the frame has more than ten entries.
     * Only the first block is inside a try, so a frame shorter than 6 entries throws from the hex
     * step. An odd data[4] sets statusBitSet and, once past the first frame with ignition on and
     * clearOnLowBit set, clears the display.
     */
    static void handleGearFrame(int[] data, Context ctx) {
        try {
            if (getBitValue(data[6], 1, 2) == 1) sixthByteBit = true; else sixthByteBit = false;
            if (data[4] % 2 != 0) {
                statusBitSet = true;
                if (!ignitionOff && !firstFrame && clearOnLowBit) clearDisplay();
            } else {
                statusBitSet = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The first hex character of data[5] selects the gear symbol, for example 0x81 gives "81",
        // then '8', then 'D'. Unlisted digits give '0'.
        String hex = Integer.toHexString(data[5]);
        if (hex.length() == 1) hex = strings.StringDecoder.decode(-53979307740243L) + hex;
        char gear = hex.charAt(0);

        switch (gear) {
            case '1': langSymbol = 'R'; break;
            case '2': langSymbol = '1'; break;
            case '4': langSymbol = '2'; break;
            case '0': langSymbol = 'N'; break;
            case '7': langSymbol = 'N'; break;
            case '8': langSymbol = 'D'; break;
            case 'b':
                langSymbol = 'P';
                if (!ignitionOff && !firstFrame && clearOnPark) {
                    clearDisplay();
                    if (displayActive || overlayActive) {
                        // When the park position clears the display while displayActive or
                        // overlayActive is set, the calling thread blocks for 200 ms before the
                        // gear is logged and broadcast.
                        try { Thread.sleep(200L); } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                }
                break;
            case 'c': langSymbol = '4'; break;
            case 'd': langSymbol = '3'; break;
            case 'e': langSymbol = '5'; break;
            default: langSymbol = '0'; break;
        }

        symbolChanged = gearMarker != langSymbol;
        Log.i(strings.StringDecoder.decode(-54005077544019L), strings.StringDecoder.decode(-53889113427027L) + langSymbol);

        try {
            // reverseSent makes the enter-reverse broadcast fire once per stay in reverse. The
            // second broadcast fires only when gearMarker was 'R' and the symbol has
            // changed, and it rearms the first.
            if (langSymbol == 'R' && !reverseSent) {
                reverseSent = true;
                Intent i = new Intent(strings.StringDecoder.decode(-53876228525139L));
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
            } else if (gearMarker == 'R' && symbolChanged) {
                reverseSent = false;
                Intent i = new Intent(strings.StringDecoder.decode(-54129631595603L));
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        // The animation runs on a new thread so the frame handler returns at once. isAnimating is
        // set before the thread starts, and the timestamp throttles repeats to one per five
        // seconds.
        if (data.length > 10 && getBitValue(data[9], 0, 2) == 1
                && lastAnimationTime + 5000L < System.currentTimeMillis() && animationEnabled) {
            lastAnimationTime = System.currentTimeMillis();
            isAnimating = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        IbusCommandHandler.runStartupAnimation();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    static void clearHighlights() {
        // The trailing 0x00 slot is counted by the length byte 0x04 and is passed to
        // appendChecksum; the second argument to sendFrame is false here, unlike the other sends.
        int[] payload = new int[]{0x3B, 0x04, 0xBF, 0x02, 0x01, 0x00};
        UsbService.sendFrame(appendChecksum(payload), false);
    }

    /**
     * Tests one bit: index 3 gives mask 8, so value 0x0C returns true and 0x04 returns false. Java
     * masks the shift count, so index 32 behaves like index 0.
     */
    static boolean isBitSet(int index, int value) {
        int mask = 1 << index;
        return (value & mask) == mask;
    }

    /**
     * Picks one of three bit layouts: the first when activeSourceName equals a decoded name, then
     * altLayout, then the default. They need frames of at least 11, 9 and 12 entries. The first
     * layout does not touch fogRear or the high-beam flags, which keep their earlier values. In it
     * both reverse flags come from the same bit, and in the alternate layout both high-beam flags
     * share one bit.
     */
    public static void decodeModuleFlags(int[] frame) {
        if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-57685864516691L))) {
            StatusFlags.parkingLeft = ((frame[8] & 32) == 32) || ((frame[10] & 32) == 32);
            StatusFlags.parkingRight = ((frame[8] & 64) == 64) || ((frame[10] & 128) == 128);
            StatusFlags.lowBeamLeft = (frame[9] & 8) == 8;
            StatusFlags.lowBeamRight = (frame[8] & 2) == 2;
            StatusFlags.turnLeft = ((frame[8] & 4) == 4) || ((frame[9] & 64) == 64);
            StatusFlags.turnRight = ((frame[9] & 1) == 1) || ((frame[9] & 128) == 128) || ((frame[10] & 8) == 8);
            StatusFlags.fogFrontLeft = (frame[9] & 16) == 16;
            StatusFlags.fogFrontRight = (frame[9] & 32) == 32;
            StatusFlags.brakeLeft = (frame[9] & 4) == 4;
            StatusFlags.brakeRight = (frame[9] & 2) == 2;
            StatusFlags.reverseLeft = (frame[10] & 1) == 1;
            StatusFlags.reverseRight = (frame[10] & 1) == 1;
            StatusFlags.licensePlate = (frame[10] & 16) == 16;
            StatusFlags.sideLeft = (frame[8] & 8) == 8;
            StatusFlags.sideRight = (frame[8] & 16) == 16;
            StatusFlags.centerBrake = (frame[8] & 1) == 1;
        } else if (altLayout) {
            StatusFlags.parkingLeft = ((frame[7] & 2) == 2) || ((frame[6] & 64) == 64);
            StatusFlags.parkingRight = ((frame[6] & 32) == 32) || ((frame[7] & 4) == 4);
            StatusFlags.lowBeamLeft = (frame[6] & 2) == 2;
            StatusFlags.lowBeamRight = (frame[7] & 64) == 64;
            StatusFlags.turnLeft = ((frame[7] & 32) == 32) || ((frame[6] & 8) == 8);
            StatusFlags.turnRight = ((frame[6] & 4) == 4) || ((frame[7] & 16) == 16);
            StatusFlags.fogFrontLeft = (frame[8] & 1) == 1;
            StatusFlags.fogFrontRight = (frame[8] & 2) == 2;
            StatusFlags.brakeLeft = (frame[6] & 1) == 1;
            StatusFlags.brakeRight = (frame[7] & 128) == 128;
            StatusFlags.reverseLeft = (frame[8] & 4) == 4;
            StatusFlags.reverseRight = (frame[8] & 8) == 8;
            StatusFlags.licensePlate = (frame[8] & 16) == 16;
            StatusFlags.fogRear = (frame[8] & 32) == 32;
            StatusFlags.sideLeft = (frame[6] & 128) == 128;
            StatusFlags.sideRight = (frame[7] & 1) == 1;
            StatusFlags.centerBrake = (frame[8] & 64) == 64;
            StatusFlags.highBeamLeft = (frame[6] & 16) == 16;
            StatusFlags.highBeamRight = (frame[6] & 16) == 16;
        } else {
            StatusFlags.parkingLeft = ((frame[11] & 64) == 64) || ((frame[10] & 128) == 128);
            StatusFlags.parkingRight = ((frame[10] & 64) == 64) || ((frame[11] & 2) == 2);
            StatusFlags.lowBeamLeft = (frame[9] & 1) == 1;
            StatusFlags.lowBeamRight = (frame[10] & 32) == 32;
            StatusFlags.turnLeft = ((frame[10] & 8) == 8) || ((frame[9] & 2) == 2);
            StatusFlags.turnRight = ((frame[11] & 16) == 16) || ((frame[11] & 8) == 8);
            StatusFlags.fogFrontLeft = (frame[8] & 64) == 64;
            StatusFlags.fogFrontRight = (frame[8] & 32) == 32;
            StatusFlags.brakeLeft = (frame[9] & 16) == 16;
            StatusFlags.brakeRight = (frame[9] & 32) == 32;
            StatusFlags.reverseLeft = (frame[9] & 4) == 4;
            StatusFlags.reverseRight = (frame[9] & 64) == 64;
            StatusFlags.licensePlate = (frame[11] & 4) == 4;
            StatusFlags.fogRear = (frame[9] & 128) == 128;
            StatusFlags.sideLeft = (frame[8] & 8) == 8;
            StatusFlags.sideRight = (frame[8] & 16) == 16;
            StatusFlags.centerBrake = (frame[10] & 16) == 16;
            StatusFlags.highBeamLeft = (frame[9] & 8) == 8;
            StatusFlags.highBeamRight = (frame[11] & 128) == 128;
        }
    }

    public static boolean isValuesReady() {
        return isValuesReady;
    }

    /**
     * Compares the current date, formatted with a decoded pattern, to the argument by
     * String.compareTo. The sign therefore follows string order, which matches calendar order only
     * as far as the pattern puts larger fields first at fixed widths. It also prints both values
     * and the result to standard output.
     */
    static int compareCurrentDate(String date) {
        Calendar now = Calendar.getInstance();
        String current = new SimpleDateFormat(strings.StringDecoder.decode(-58630757321811L)).format(now.getTime());
        System.out.println(current + strings.StringDecoder.decode(-58639347256403L) + date
                + strings.StringDecoder.decode(-58678001962067L) + current.compareTo(date));
        return current.compareTo(date);
    }

    /**
     * With enable set, the forward-seek bit is added: altLayout overwrites frame[8] with 0x04,
     * while the default layout ORs 0x04 into frame[9] and keeps its other bits. Otherwise the
     * source name picks between patching frame[7], a fixed replacement frame with 155 in byte 4,
     * or setting the button byte. Without enable, seek repeat also needs seekRepeatEnabled,
     * seekRepeatActive, currentSpeed at least speedThreshold (for example 50 against 30), and
     * either seekHeld or repeatEnabled.
     */
    static int[] buildNextFrame(boolean enable) {
        int[] frame = buildStatus();
        if (enable) {
            if (altLayout) frame[8] = 0x04; else frame[9] |= 0x04;
        } else {
            if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-68238599162963L))) {
                frame[7] = 80;
            } else if (activeSourceName.equals(strings.StringDecoder.decode(-68255779032147L))) {
                frame = new int[]{0x3F, 0x06, 0x00, 0x0C, 155, 0x01, 0x00, 0x00};
            } else {
                if (altLayout) frame[4] = 1; else frame[6] = 0x80;
                if (seekRepeatEnabled && seekRepeatActive && speedThreshold <= currentSpeed) {
                    if (StatusFlags.seekHeld || repeatEnabled) {
                        if (altLayout) frame[8] = 0x04; else frame[9] |= 0x04;
                    }
                }
            }
        }
        // The last slot is zeroed so no value left by buildStatus or a patch reaches
        // appendChecksum; this also covers the replacement frame, whose length byte 0x06 counts
        // that slot.
        frame[frame.length - 1] = 0x00;
        return appendChecksum(frame);
    }

    /**
     * Maps the German umlauts, sharp s and the degree sign to single codes from 160 to 168; every
     * other character returns 0, which callers can treat as no special code.
     */
    static int charToCode(char ch) {
        switch (ch) {
            case '\u00c4': return 161;
            case '\u00d6': return 162;
            case '\u00dc': return 163;
            case '\u00df': return 160;
            case '\u00e4': return 164;
            case '\u00f6': return 165;
            case '\u00fc': return 166;
            case '\u00b0': return 168;
            default: return 0;
        }
    }

    /**
     * Mirrors buildNextFrame with the backward values: bit 0x08 in the alternate layout's frame[8]
     * or bit 0x40 ORed into frame[9], 0x80 into frame[7] for the first source, 156 in the
     * replacement frame, and button value 2 or 0x40.
     */
    static int[] buildPreviousFrame(boolean flag) {
        int[] packet = buildStatus();
        if (flag) {
            if (altLayout) {
                packet[8] = 0x08;
            } else {
                packet[9] = packet[9] | 0x40;
            }
        } else {
            if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-68629441186899L))) {
                packet[7] = 0x80;
            } else if (activeSourceName.equals(strings.StringDecoder.decode(-68646621056083L))) {
                packet = new int[]{0x3F, 0x06, 0x00, 0x0C, 156, 0x01, 0x00, 0x00};
            } else {
                if (altLayout) packet[4] = 2; else packet[6] = 0x40;
                if (seekRepeatEnabled && seekRepeatActive && speedThreshold <= currentSpeed) {
                    if (StatusFlags.seekHeld || repeatEnabled) {
                        if (altLayout) {
                            packet[8] = 0x08;
                        } else {
                            packet[9] = packet[9] | 0x40;
                        }
                    }
                }
            }
        }
        packet[packet.length - 1] = 0x00;
        return appendChecksum(packet);
    }

    // The last byte must equal the XOR of all bytes before it
    public static boolean checksumValid(byte[] frame) {
        // Works on signed bytes because XOR of sign-extended bytes is the sign extension of their
        // XOR. For example, {0x3F, 0x04, 0x3B} passes since 0x3F^0x04 = 0x3B. An empty array
        // throws.
        int last = frame.length - 1;
        int checksum = frame[0];
        for (int i = 0; i < frame.length - 2; i++) {
            checksum ^= frame[i + 1];
        }
        return frame[last] == checksum;
    }

    /**
     * Does nothing unless pollingEnabled is set. lastPollTime is refreshed at the end of every
     * call, so the timed branch runs only when the gap between two calls is more than one second.
     * In that branch the current restoreTarget selects which value is sent again, and
     * restoreTarget is reset before sending. pendingTextValue of -500 is sent as 0.
     */
    static void pollAppState() {
        if (pollingEnabled) {
            if (lastPollTime + 1000L < System.currentTimeMillis()) {
                if (!Objects.equals(DashboardFragment.restoreTarget, strings.StringDecoder.decode(-56165446093907L))) {
                    String target = DashboardFragment.restoreTarget;
                    if (target.equals(strings.StringDecoder.decode(-56083841715283L))) {
                        DashboardFragment.restoreTarget = strings.StringDecoder.decode(-56332949818451L);
                        sendVolumeMessage(counterOne);
                    } else if (target.equals(strings.StringDecoder.decode(-56092431649875L))) {
                        if (!Objects.equals(currentKey, strings.StringDecoder.decode(-56229870603347L))) {
                            DashboardFragment.restoreTarget = strings.StringDecoder.decode(-56268525309011L);
                            if (pendingTextValue == -500) {
                                sendTextMessage(0);
                            } else {
                                sendTextMessage(pendingTextValue);
                            }
                        } else {
                            DashboardFragment.restoreTarget = strings.StringDecoder.decode(-56990079814739L);
                            showVolumeOnScreen(volumeDisplayValue);
                        }
                    } else if (target.equals(strings.StringDecoder.decode(-56126791388243L))) {
                        DashboardFragment.restoreTarget = strings.StringDecoder.decode(-57024439553107L);
                        showVolumeOnScreen(volumeDisplayValue);
                    } else if (target.equals(strings.StringDecoder.decode(-56298590080083L))) {
                        DashboardFragment.restoreTarget = strings.StringDecoder.decode(-56921360338003L);
                        showTemperatureText(temperatureValue);
                    }
                }
            } else if (!Objects.equals(DashboardFragment.restoreTarget, strings.StringDecoder.decode(-56964310010963L))) {
                DashboardFragment.restoreTarget = strings.StringDecoder.decode(-57123223800915L);
                UsbService.sendFrame(ackPacket, true);
            } else {
                DashboardFragment.restoreTarget = strings.StringDecoder.decode(-57161878506579L);
                showTemperatureText(temperatureValue);
            }
            lastPollTime = System.currentTimeMillis();
        }
    }

    /**
     * Same XOR rule as checksumValid, for int frames whose entries are assumed to be 0 to 255;
     * CLEAR_COMMAND, leftPacket, ackPacket and DEFAULT_COMMAND all pass it.
     */
    public static boolean checksumValidInts(int[] frame) {
        int last = frame.length - 1;
        int checksum = frame[0];
        for (int i = 0; i < frame.length - 2; i++) {
            checksum ^= frame[i + 1];
        }
        return frame[last] == checksum;
    }

    /**
     * Applies two decoded replacements first, then builds the result one character at a time. The
     * seven German letters are copied unchanged so charToCode can still map them. Every other
     * character is split by NFD and filtered by a decoded regular expression. The degree sign is
     * not in the kept set and goes through normalization. The result begins with the decoded
     * initial value of legal.
     */
    public static String stripAccents(String input) {
        input = input
                .replace(strings.StringDecoder.decode(-57539835628627L), strings.StringDecoder.decode(-57565605432403L))
                .replace(strings.StringDecoder.decode(-57557015497811L), strings.StringDecoder.decode(-57582785301587L));
        String legal = strings.StringDecoder.decode(-57574195366995L);
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // German umlauts and sharp s are kept as they are
            if (c == '\u00c4' || c == '\u00d6' || c == '\u00dc' || c == '\u00df' || c == '\u00e4' || c == '\u00f6' || c == '\u00fc') {
                legal += input.charAt(i);
            } else {
                String normalized = Normalizer.normalize(String.valueOf(input.charAt(i)), Normalizer.Form.NFD);
                String legalLetter = normalized.replaceAll(strings.StringDecoder.decode(-57458231250003L), strings.StringDecoder.decode(-57514065824851L));
                legal += legalLetter;
            }
        }
        return legal;
    }

    /**
     * Appends a decoded suffix to the label before indexing, then uses the char codes of the first
     * two characters as out[0] and out[1]. The first three values parsed from the rest fill
     * out[2..4], so parseHexBytes must return at least three entries.
     */
    public static int[] toFrameBytes(String label) {
        int total = 5;
        int[] out = new int[total];
        label = label + strings.StringDecoder.decode(-54292840352851L);
        out[0] = label.charAt(0);
        out[1] = label.charAt(1);
        int[] suffix = parseHexBytes(label.substring(2));
        out[2] = suffix[0];
        out[3] = suffix[1];
        out[4] = suffix[2];
        return out;
    }

    /**
     * For one named source, the flag chooses byte 4 as 0x84 or 0x86. Otherwise variantString
     * selects a fixed frame, and unknown or null variants fall back to the 0x0B frame. Every frame
     * ends in a 0x00 slot counted by its length byte, 0x06 for eight entries and 0x05 for the
     * seven-entry one, before appendChecksum.
     */
    public static int[] buildModelPacket(boolean flag) {
        int[] pkt;
        if (activeSourceName.equals(strings.StringDecoder.decode(-69084707720275L))) {
            if (flag) {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x84, 0x01, 0x00, 0x00};
            } else {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x86, 0x01, 0x00, 0x00};
            }
            Log.i(strings.StringDecoder.decode(-69123362425939L), strings.StringDecoder.decode(-69054642949203L) + flag);
        } else {
            if (Objects.equals(variantString, strings.StringDecoder.decode(-69247916477523L))) {
                pkt = new int[]{0x3F, 0x05, 0x00, 0x0C, 0x03, 0x01, 0x00};
            } else if (Objects.equals(variantString, strings.StringDecoder.decode(-69265096346707L))) {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x0B, 0x01, 0x00};
            } else if (Objects.equals(variantString, strings.StringDecoder.decode(-69136247327827L))) {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x14, 0x01, 0x00};
            } else if (Objects.equals(variantString, strings.StringDecoder.decode(-69179197000787L))) {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x0B, 0x01, 0x00};
            } else if (Objects.equals(variantString, strings.StringDecoder.decode(-69187786935379L))) {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x14, 0x01, 0x00};
            } else {
                pkt = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x0B, 0x01, 0x00};
            }
            Log.i(strings.StringDecoder.decode(-68818419747923L), variantString);
        }
        return appendChecksum(pkt);
    }
	/*
	 * Builds and sends the fixed-format byte frames this app puts on the car bus, and keeps the shared
	 * static state those frames are built from. Every frame is an int array: byte 0 is a source, byte
	 * 1 counts the bytes after it, and the last slot holds the checksum. Templates ending in 0x00 go
	 * through appendChecksum before UsbService.sendFrame, while templates that already carry the XOR
	 * of their earlier bytes are sent as is. frameLabel reads incoming frames and records
	 * lastCommandCode; buildStatus packs the counters into a status frame. sendText and
	 * sendVolumeMessage centre display text in a 20-character field, and restartTimer and sendPeriodic
	 * run timed sequences of frames.
	 */

    static boolean workerEnabled;
    static boolean loopEnabled;
    public static float brightnessHigh = 0.55f;
    public static float brightnessMid = 0.15f;
    public static float brightnessOff = 0.0f;
    public static boolean lightTimerEnabled = false;
    public static int counterThree = 0;
    public static int extraCounter = 0;
    /**
     * When true, resetState does nothing once counter has passed limitLevel.
     */
    static boolean resetLocked = false;
    static boolean extraFlag = false;

    /**
     * Gives false instead of throwing when remoteResponse is null or the comparison fails, and also
     * catches Error, which the other isMatch methods do not.
     */
    public static boolean isMatchA() {
        try {
        return remoteResponse.equals(INFO_TEXT);
        } catch (Exception | Error e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * isMatchB through isMatchH all run the same comparison of remoteResponse with INFO_TEXT, so they
     * give the same answer at any moment.
     */
    public static boolean isMatchB() {
        try {
        return remoteResponse.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchC() {
        try {
        return remoteResponse.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchD() {
        try {
        return remoteResponse.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchE() {
        try {
            return remoteResponse.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchF() {
        try {
        return remoteResponse.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchG() {
        try {
        return remoteResponse.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMatchH() {
        try {
        return remoteResponse.equals(INFO_TEXT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each query builder differs from the others only in byte 4 (0x06, 0x03, 0x0F, 0x10, 0x0A,
     * 0x04 or 0x05). Byte 1 is 0x05 because five bytes follow it, counting the 0x00 checksum slot.
     */
    public static int[] buildQueryA2()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x06, CODE_B, 0x00});
    }

    public static int[] buildQueryB2()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x03, CODE_B, 0x00});
    }

    public static int[] buildQueryC2()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x0F, CODE_B, 0x00});
    }

    public static int[] buildQueryD()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x10, CODE_B, 0x00});
    }

    public static int[] buildQueryE()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x0A, CODE_C, 0x00});
    }

    public static int[] buildQueryF()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x04, CODE_C, 0x00});
    }

    public static int[] buildQueryG()
    {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x05, CODE_C, 0x00});
    }

    /**
     * Maps an incoming frame to a label string by its bytes 0, 1, 2 and 3. A check further down
     * overwrites a label set further up, so the last matching check decides the result.
     */
    public static String frameLabel(int[] data)
    {
        int packetType = data[2];
        int source = data[0];
        int code = data[1];
        String frame = StringDecoder.decode(-69557154122835L);
        // Frames whose byte 0 is neither 0x80 nor 0x5B keep the default label and leave
        // lastCommandCode unchanged.
        if (!(source==0x80) && !(source==0x5B)) return frame;
        if ((packetType==0xE7 || packetType==0xFF || packetType==0xC0) && data.length> 6 && data[3]==0x24)
        {
            frame = StringDecoder.decode(-69544269220947L);
        }

        // A 0xC0 frame longer than 6 bytes with byte 3 0x24 matches the check above as well, and
        // ends with this label because this check runs later.
        if (packetType==0xC0 && data.length>6 && (data[3]==0x23 || data[3]==0x24)) {
            frame = StringDecoder.decode(-69561449090131L);
        }

        // This check does not test data.length before reading byte 3, unlike the ones around it.
        if (packetType==0xBF && data[3]==0x13) {
            frame = StringDecoder.decode(-69578628959315L);
            lastCommandCode = 0x21;
        }

        // This label needs byte 1 above 5, so {0x80, 0x06, 0xBF, 0x17, ...} of length 6 or more
        // sets lastCommandCode to 0x0C, while the same frame with byte 1 at 0x05 does not.
        if (packetType==0xBF && data[3]==0x17 && code>5 && data.length>5) {
            frame = StringDecoder.decode(-69793377324115L);
            lastCommandCode = 0x0C;
        }

        // Unlike the other 0xBF checks, this one changes only the label and leaves lastCommandCode
        // as it was.
        if (packetType==0xBF && data[3]==0x18 && code==0x05) {
            if (data.length>5) frame = StringDecoder.decode(-69690298109011L);
        }

        if (packetType==0xBF && data[3]==0x19 && code==0x06) {
            if (data.length>5) {
                frame = StringDecoder.decode(-69728952814675L);
                lastCommandCode = 0x0E;
            }
        }
        return frame;
    }

    /**
     * Starts at most one LedStateThread, because threadRunning is set before start and is only
     * cleared in resetState. It starts only when isMatchE holds, and modelCode must differ from
     * one fixed value unless workerOverride is set.
     */
    static void startWorker() {
        if (!threadRunning && isMatchE() && (!modelCode.equals(StringDecoder.decode(-53944948001875L)) || workerOverride)) {
            threadRunning = true;
            LedStateThread workerThread = new LedStateThread();
            workerThread.start();
        }
    }

    static int[] buildStatus() {
        // While the worker runs, status byte 13 (or byte 11 in the alternative layout) always
        // reads 0xFF, whatever bytesState[0] held before.
        if (threadRunning) bytesState[0] = 0xFF;

        int[] resultBytes;
        // Three layouts are chosen by activeSourceName, the third split again by altLayout. Byte 1
        // always matches the array size minus two: 0x12 for 20 entries, 0x0C for 14 and 0x0F for
        // 17. Each data byte is a sum of counters, so in the first layout byte 8 is
        // counterP+counterT, for example 2+1 gives 3.
        if (Objects.equals(activeSourceName, StringDecoder.decode(-54335790025811L))) {
            resultBytes = new int[]{0x3F, 0x12, 0xD0, 0x0C, 0x00, 0x00, 0xFF, 0xFF, counterP+counterT, counterY+counterX+counterO+counterQ+counterS,
                    counterV+counterR+counterU, bytesState[2], counterW, bytesState[0], bytesState[1], bytesState[3], 0x00, 0x00, 0x00, 0x00};
        } else if (activeSourceName.equals(StringDecoder.decode(-54352969894995L))) {
            resultBytes = new int[]{0x3F, 0x0C, 0x00, 0x0C, 0x00, 0x00, 0x00, 0x00, counterO+counterP, counterV, 0x00, 0x00, 0x00, 0x00};
        } else {
            if (altLayout) {
                resultBytes = new int[]{0x3F, 0x0F, 0xD0, 0x0C, 0x00, 0x00, counterY+counterR+counterO+counterU, counterX+counterQ+counterP, counterV, counterW, 0x00, bytesState[0], 0x00, 0x00, 0x00, 0x00, 0x00};
            } else {
                resultBytes = new int[]{0x3F, 0x0F, 0xD0, 0x0C, 0x00, 0x00, 0x00, 0x00, counterU, counterX+counterY+counterV+counterO, counterP+counterQ+counterU, counterR, counterW, bytesState[0], bytesState[1], 0x00, 0x00};
            }
        }
        // The last 0x00 of each layout is the slot that appendChecksum fills.
        resultBytes = appendChecksum(resultBytes);
        return resultBytes;
    }

    /**
     * Builds {a, 0x03, b, 0x01, checksum}, so a is the source byte and b sits in byte 2.
     */
    public static void sendCommand(int a, int b)
    {
        int[] command = new int[] {a, 0x03, b, 0x01, 0x00};
        command = appendChecksum(command);
        UsbService.sendFrame(command, false);
    }

    /**
     * The latch clears when getBitValue reports 1 for byte 4 and is set by a byte 4 of exactly
     * 0x00. It keeps its old value for any other byte 4.
     */
    static void updateFlags (int []data)
    {
        if (getBitValue(data[4],1,1)==1) buttonLatch = false;
        if (data[4]==0x00) buttonLatch = true;
        // startTimedUpdate runs only when all of these hold: doneFlag is false, the latch is set,
        // byte 5 is 255, mode is 0, armed is true, and activeText contains one fixed substring.
        if (!doneFlag && buttonLatch && data[5] == 255 && mode==0 && armed && activeText.contains(StringDecoder.decode(-68178469620819L)))
        {
            startTimedUpdate();
        }
    }

    static boolean workerOverride = false;

    /**
     * Zeroes the counters that buildStatus reads (counterS, counterT and counterU are left as they
     * are), clears threadRunning, and then tells the bus about the new state.
     */
    public static void resetState()
    {
        if (!resetLocked || counter <= limitLevel) {
            counterY = 0;
            counterX = 0;
            counterO = 0;
            counterP = 0;
            counterR = 0;
            counterQ = 0;
            counterW = 0;
            counterV = 0;
            // Clearing this before buildStatus runs below keeps buildStatus from forcing
            // bytesState[0] to 0xFF. It also lets startWorker start a new thread later.
            threadRunning = false;
            if (activeSourceName.equals(StringDecoder.decode(-53975012772947L))) UsbService.sendFrame(appendChecksum(bytesAlt), false);
            else {
                // Because the counters were zeroed above, this status frame carries zeros in the
                // counter bytes, and DEFAULT_COMMAND follows it.
                UsbService.sendFrame(buildStatus(), false);
                UsbService.sendFrame(DEFAULT_COMMAND, false);
            }
        }
    }

    /**
     * Sends the status frame for the current counters again, without zeroing them as resetState
     * does.
     */
    public static void refreshState()
    {
        UsbService.sendFrame(buildStatus(), false);
    }

    /**
     * Byte 1 is 0x03 because three bytes follow it: 0x80, 0x16 and the checksum slot.
     */
    public static int[] buildInitQuery()
    {
        int[] query = new int[]{0x68, 0x03, 0x80, 0x16, 0x00};
        query = appendChecksum(query);
        return query;
    }

    /**
     * Sends inputString as one display frame: the text is stripped of accents and padded to 20
     * characters, each character becomes one code, and the codes go between HEADER_BYTES and a
     * closing 0x00. A delayed send is scheduled afterwards.
     */
    public static void sendText(String inputString)
    {
        inputString = stripAccents(inputString);
        int diff;
        String leftSpace = StringDecoder.decode(-55727359429715L);
        String rightSpace = StringDecoder.decode(-55718769495123L);
        int leftNum;
        int rightNum;
        // centre the text in a 20-character field, the extra pad going to the left
        if (inputString.length() < 20)
        {
            // For a 5-character text diff is 15, which is odd, so rightNum is 7 and leftNum is 8.
            // Texts of 20 characters or more are not padded or cut.
            diff = 20 - inputString.length();
            if (diff % 2 == 0)
            {
                leftNum = diff/2;
                rightNum = leftNum;
            }
            else
            {
                rightNum = (diff/2);
                leftNum = rightNum + 1;
            }
            for (int e = 0; e < leftNum; e++) inputString = leftSpace + inputString;
            for (int e = 0; e < rightNum; e++) inputString = inputString + rightSpace;
        }

        // If anything in the loop below throws, the entries not yet reached stay 0, because Java
        // fills a new int array with zeros.
        int[] charCode = new int[inputString.length()];
        diff = 0;
        try
        {
            char[] sourceStr = inputString.toCharArray();
            for (char r : sourceStr)
            {
                // A character for which charToCode returns 0 falls back to its single ISO-8859-1
                // byte; every other character uses the code charToCode gives.
                if (IbusCommandHandler.charToCode(r) == 0) charCode[diff] = String.valueOf(r).getBytes(StandardCharsets.ISO_8859_1)[0];
                else charCode[diff] = charToCode(r);
                diff++;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Frame layout: the 7 header bytes, one byte per character, a 0x00, then the checksum slot
        // that appendChecksum handles.
        ArrayList<Integer> listA = new ArrayList<>();
        int[] parr2 = IbusCommandHandler.HEADER_BYTES;
        for (int b : parr2) listA.add(b);
        for (int s : charCode) listA.add(s);
        listA.add(0x00);
        int[] dataFrame = new int[listA.size()];
        for (int i=0; i<listA.size(); i++) dataFrame[i] = listA.get(i);
        dataFrame = appendChecksum(dataFrame);
        UsbService.sendFrame(dataFrame, false);

        // Runs after the text frame has been handed to sendFrame, passing 3000 and false to
        // scheduleDelayedSend.
        scheduleDelayedSend(3000, false);
    }

    static int lightTimeoutMs = 2000;

    /**
     * Runs only while both lightTimerEnabled and lightLoopRunning are set. It clears
     * lightLoopRunning, so a second call does nothing until something sets the flag again. It
     * sends one or two frames straight away and schedules one more frame on a new Timer.
     */
    public static void restartTimer()
    {
        if (lightTimerEnabled && lightLoopRunning) try
        {
            // Only lightLoopTimer is cancelled here; a lightTimer left by an earlier call keeps
            // its pending task.
            if (lightLoopTimer != null) {
                try {
                    lightLoopTimer.cancel();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // This extra frame and the 100 ms pause happen only when startTime is set. For one
            // fixed activeSourceName the checksummed off packet is used, and for any other the
            // ready-made poll packet.
            if (startTime!=0)
            {
                Log.i(StringDecoder.decode(-54593488063571L), StringDecoder.decode(-53124609248339L) + (System.currentTimeMillis() - startTime));
                if (Objects.equals(activeSourceName, StringDecoder.decode(-53180443823187L))) UsbService.sendFrame(appendChecksum(offPacketB), false);
                else UsbService.sendFrame(pollPacketB, false);
                // elapsedA becomes the time from its previous stored value to now, which is the
                // value the scheduled task later subtracts from elapsedB.
                elapsedA = System.currentTimeMillis() - elapsedA;
                System.out.println(StringDecoder.decode(-53060184738899L) + elapsedA);
                try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
            }
            System.out.println(StringDecoder.decode(-53257753234515L));
            // The same source-name choice as above decides the frame, here offPacketA or
            // frameCmdU4.
            if (Objects.equals(activeSourceName, StringDecoder.decode(-53193328725075L))) UsbService.sendFrame(appendChecksum(offPacketA), false);
            else UsbService.sendFrame(frameCmdU4, false);
            lightLoopRunning = false;
            elapsedB = System.currentTimeMillis();
            // When the timer fires, the task sends offPacketB or pollPacketA, picked the same way,
            // and turns elapsedB from a timestamp into the time since it was taken.
            retryTask = new TimerTask() {
                @Override
                public void run() {
                    if (Objects.equals(activeSourceName, StringDecoder.decode(-64875639770195L))) UsbService.sendFrame(appendChecksum(offPacketB), false);
                    else UsbService.sendFrame(pollPacketA, false);
                    elapsedB = System.currentTimeMillis() - elapsedB;
                    System.out.println(StringDecoder.decode(-64892819639379L)+elapsedB);
                    System.out.println(StringDecoder.decode(-65098978069587L) + String.valueOf(elapsedB - elapsedA));
                }
            };

            // The delay is the time from startTime to the moment elapsedB was stamped above. With
            // startTime 1000 and elapsedB 4000 the task fires 3000 ms later; without a startTime
            // it waits lightDelayMs, 2000 ms.
            if (startTime != 0)
            {
                lastUpdateTime = elapsedB - startTime;
                lightTimer = new Timer();
                lightTimer.schedule(retryTask, lastUpdateTime);
            } else
            {
                lightTimer = new Timer();
                lightTimer.schedule(retryTask, lightDelayMs);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Does nothing while NotificationService.notified is set. Otherwise it builds a 20-character
     * line showing volume, plus counterTwo when the two-byte option is on, and sends it as one
     * display frame behind HEADER_BYTES.
     */
    static void sendVolumeMessage(int volume)
    {
        if (!NotificationService.notified)
        {
            String dep = MainActivity.resources.getString(R.string.volume);
            // The empty statement after this condition keeps the resource label unchanged for two
            // fixed brands; three other brands read the localized resources, and every other brand
            // gets stripAccents.
            if (Objects.equals(brand, StringDecoder.decode(-52815371603027L)) || Objects.equals(brand, StringDecoder.decode(-52828256504915L)));
            else if (Objects.equals(brand, StringDecoder.decode(-52832551472211L)) ||
                    Objects.equals(brand, StringDecoder.decode(-52982875327571L)) ||
                    Objects.equals(brand, StringDecoder.decode(-53012940098643L))) dep = MainActivity.localeResources.getString(R.string.volume);
            else dep = stripAccents(dep);
            // The two-byte preference is read only when both prefs and appContext exist; otherwise
            // the plain single-value layout below is used.
            if (MainActivity.prefs!=null && MainActivity.instance!=null && MainActivity.prefs.getBoolean(MainActivity.instance.getString(R.string.two_byte_chinese), false)) {
                // Only the first character of the label is kept, to leave room for a second value
                // on the same line.
                String newDep = dep.substring(0,1);

                // Padding before the number depends on its range. Values 0 to 99 get one piece,
                // and values below 10 a second one; -9 to -1 get one piece. Values of 100 and over
                // or -10 and under get none, so 7 gets two pieces and 150 gets none.
                if (volume<100 && volume>=0)
                {
                    newDep+=StringDecoder.decode(-53025825000531L);
                    if (volume < 10) newDep += StringDecoder.decode(-53017235065939L);
                }
                else if (volume<0 && volume>-10)
                {
                    newDep+=StringDecoder.decode(-53043004869715L);
                }
                newDep+=StringDecoder.decode(-53034414935123L)+String.valueOf(volume)+ DashboardFragment.temperatureUnit;

                String splitStr = MainActivity.resources.getString(R.string.readable_stream_volume_helper_text);
                if (Objects.equals(brand, StringDecoder.decode(-52922745785427L)) || Objects.equals(brand, StringDecoder.decode(-52918450818131L)));
                else if (Objects.equals(brand, StringDecoder.decode(-52939925654611L)) ||
                        Objects.equals(brand, StringDecoder.decode(-52935630687315L)) ||
                        Objects.equals(brand, StringDecoder.decode(-52948515589203L))) splitStr = MainActivity.localeResources.getString(R.string.readable_stream_volume_helper_text);
                else splitStr = stripAccents(splitStr);

                // The second value is labelled with the first character of the helper text, and
                // its number is counterTwo, padded by the same range rules as the volume.
                String tempPart = newDep+StringDecoder.decode(-52978580360275L)+splitStr.charAt(0);

                // -500 marks a value that has not been received yet
                int temperature = counterTwo;
                if (temperature==-500) temperature = 0;
                if (temperature<100 && temperature>=0)
                {
                    tempPart+=StringDecoder.decode(-53682954996819L);
                    if (temperature < 10) tempPart += StringDecoder.decode(-53674365062227L);
                }
                else if (temperature<0 && temperature>-10)
                {
                    tempPart+=StringDecoder.decode(-53700134866003L);
                }
                // Here the line is only the first label character, the volume, the
                // temperatureUnit, the separator, the helper-text character and counterTwo with
                // its unit.
                dep = tempPart+StringDecoder.decode(-53691544931411L)+String.valueOf(temperature)+ DashboardFragment.temperatureUnit;
            } else
                {
                    // Without the two-byte option the full label is kept, and one more fixed
                    // string comes after the number, before DashboardFragment.temperatureUnit.
                    if (volume<100 && volume>=0)
                    {
                        dep+=StringDecoder.decode(-53717314735187L);
                        if (volume < 10) dep += StringDecoder.decode(-53708724800595L);
                    }
                    else if (volume<0 && volume>-10)
                    {
                        dep+=StringDecoder.decode(-53734494604371L);
                    }
                    dep+=StringDecoder.decode(-53725904669779L)+String.valueOf(volume)+StringDecoder.decode(-53614235520083L)+ DashboardFragment.temperatureUnit;
                }

            // centre the text in a 20-character field, the extra pad going to the left
            if (dep.length()<20)
            {
                int rowCount = 20-dep.length();
                String leftSpace = StringDecoder.decode(-53605645585491L);
                String rightSpace = StringDecoder.decode(-53631415389267L);
                int leftNum, rightNum;
                if (rowCount % 2 == 0)
                {
                    leftNum = rowCount/2;
                    rightNum = leftNum;
                }
                else
                {
                    rightNum = (rowCount/2);
                    leftNum = rightNum + 1;
                }
                for (int e = 0; e < leftNum; e++) dep = leftSpace + dep;
                for (int e = 0; e < rightNum; e++) dep = dep + rightSpace;
            }

            // Text longer than 20 characters loses characters from the end one at a time until
            // exactly 20 remain, so the line never takes more than 20 characters.
            if (dep.length()>20)
            {
                while (dep.length() > 20) dep = dep.substring(0, dep.length() - 1);
            }

            // If the named charset is not supported, the exception is caught and bytes stays an
            // array of zeros as long as dep.
            byte[] bytes = new byte[dep.length()];
            try {
                bytes = dep.getBytes(StringDecoder.decode(-53622825454675L));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int[] charCode = new int[dep.length()];
            // Java bytes are signed, so charCode gets values from -128 to 127. The three checks
            // below turn -80 (0xB0 unsigned) into 168, -4 (0xFC) into 166 and -42 (0xD6) into 162.
            for (int e = 0; e < bytes.length; e++)
            {
                charCode[e] = bytes[e];
                if (charCode[e] == -80) charCode[e] = 168;
                if (charCode[e] == -4) charCode[e] = 166;
                if (charCode[e] == -42) charCode[e] = 162;
            }
            // Built the same way as in sendText: header, one byte per character, a 0x00, then the
            // checksum slot.
            ArrayList<Integer> listA = new ArrayList<>();
            int[] parr2 = HEADER_BYTES;
            for (int b : parr2) listA.add(b);
            for (int s : charCode) listA.add(s);
            listA.add(0x00);
            int[] dataFrame = new int[listA.size()];
            for (int i=0; i<listA.size(); i++) dataFrame[i] = listA.get(i);
            dataFrame = appendChecksum(dataFrame);
            UsbService.sendFrame(dataFrame, false);
        }
    }
    /**
     * sendPeriodic picks its extra frame from values 1 to 4; any other value falls back to the
     * same frame as 1.
     */
    static int levelMode = 1;

    /**
     * Repeats a batch of frames for about runDuration ms, blocking the calling thread the whole
     * time because of the sleeps. An InterruptedException ends the loop early, and the stack trace
     * is printed.
     */
    public static void sendPeriodic ()
    {
        Log.i(StringDecoder.decode(-55413826817107L), StringDecoder.decode(-55044459629651L));
        try {
            long startedTime = System.currentTimeMillis();
            // Each pass takes at least 300 ms, plus 100 ms for every frame sent under loopEnabled,
            // so the default 3000 ms allows about ten passes or fewer.
            while (runDuration + startedTime > System.currentTimeMillis())
            {
                // Under loopEnabled, activeSourceName picks one of four frame sets. The hasFront,
                // hasSide, hasTrunk and hasRear flags then choose which frames go out, always in
                // that order. All of these sends pass true to sendFrame, where single sends
                // elsewhere in the class pass false.
                if (loopEnabled)
                {
                    if (Objects.equals(activeSourceName, StringDecoder.decode(-55087409302611L)))
                    {
                        if (hasFront)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.frontOffFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasSide)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.frontOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasTrunk)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.sideOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasRear)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.sideOffFrame), true);
                            Thread.sleep(100);
                        }
                    } else if (Objects.equals(activeSourceName, StringDecoder.decode(-55104589171795L)) ||
                            Objects.equals(activeSourceName, StringDecoder.decode(-54984330087507L)))
                    {
                        if (hasFront)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.doorOffFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasSide)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.doorOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasTrunk)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.rearOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasRear)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.rearOffFrame), true);
                            Thread.sleep(100);
                        }
                    } else if (Objects.equals(activeSourceName, StringDecoder.decode(-55035869695059L)))
                    {
                        if (hasTrunk)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.auxHeatOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasRear)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.auxHeatOffFrame), true);
                            Thread.sleep(100);
                        }
                    }
                    else {
                        if (hasFront)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.lightOffFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasSide)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.lightOnFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasTrunk)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.timer2ReadFrame), true);
                            Thread.sleep(100);
                        }
                        if (hasRear)
                        {
                            UsbService.sendFrame(appendChecksum(ControlFragment.timer1ReadFrame), true);
                            Thread.sleep(100);
                        }
                    }
                }
                // This frame goes out on every pass, with no 100 ms gap, only while both
                // CarStatusFlags flags and workerEnabled are all set.
                if (CarStatusFlags.seventhEnabled && CarStatusFlags.keepF && workerEnabled) {
                    if (levelMode == 1) UsbService.sendFrame(appendChecksum(ControlFragment.auxVentOnFrame), true);
                    else if (levelMode == 2) UsbService.sendFrame(appendChecksum(ControlFragment.auxVentOffFrame), true);
                    else if (levelMode == 3) UsbService.sendFrame(appendChecksum(ControlFragment.lockOffFrame), true);
                    else if (levelMode == 4) UsbService.sendFrame(appendChecksum(ControlFragment.lockOnFrame), true);
                    else UsbService.sendFrame(appendChecksum(ControlFragment.auxVentOnFrame), true);
                }
                // Sets the pace of passes, so that frames go out at most about every 300 ms on top
                // of the per-frame pauses.
                Thread.sleep(300);
            }
        } catch (InterruptedException e) { e.printStackTrace(); }
    }
	/*
	 * Builds fixed-layout bus frames as int arrays and sends them through UsbService. It also decodes
	 * received status values into static flags and plays stored step sequences on a background thread.
	 * Almost all state is static and shared: runStartup, the shortTimeoutTimer callbacks, the
	 * loadSequence thread and the StatusFlags decoders read and write the same fields. Outgoing frames
	 * end in a 0x00 slot and go through appendChecksum before sending. sendFeatureBits turns a
	 * 23-entry boolean row into one of four frame layouts, chosen by activeSourceName and altLayout.
	 * updateStateBits can start sequence 0 when one decoded bit rises twice within 2 s.
	 */

    
    /**
     * Positions 0, 1 and 2 are tested in that order, and each hit overwrites result, so the
     * highest set position wins. If isBitSet reports positions 0 and 1 set, the result is 2. If it
     * reports 0 and 2 set, the result is 3. With none set, the result stays 0.
     */
    public static int decodeModeFlags(int modeFlags) {
        int result = 0;
        
        if (isBitSet(0, modeFlags)) {
            result = 1;
        }
        
        if (isBitSet(1, modeFlags)) {
            result = 2;
        }

        if (isBitSet(2, modeFlags)) {
            result = 3;
        }
        
        // The log line also records the current mode and readyV4 next to the decoded result.
        Log.i(StringDecoder.decode(-58858390588499L), StringDecoder.decode(-59047369149523L) + String.valueOf(result) + StringDecoder.decode(-59090318822483L) + String.valueOf(mode) + StringDecoder.decode(-58982944640083L) + String.valueOf(readyV4));
        return result;
    }

    /**
     * In every frame here, byte 1 equals the count of bytes after it, including the trailing 0x00
     * slot handed to appendChecksum. For this frame that is 5. V1 pairs 0x0F with pageCountB; W1,
     * X1 and Y1 use the other combinations of 0x0F/0x10 and pageCountA/pageCountB.
     */
    public static int[] buildFrameV1() {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x0F, pageCountB, 0x00});
    }

    /**
     * The armed branch and the other branch do not overlap. isFlagThree is set first in both
     * cases, while startedFlag is set only when armed is false.
     */
    public static void runStartup() {
        isFlagThree = true;

        if (armed) {
            UsbService.sendFrame(leftPacket, true);

            try {
                // This blocks the calling thread for 100 ms, so leftPacket and DISPLAY_ON_COMMAND
                // go out as two spaced frames.
                Thread.sleep(100);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            UsbService.sendFrame(DISPLAY_ON_COMMAND, false);

            try {
                // Any Error or Exception from starting the timer is swallowed, so runStartup still
                // returns normally.
                if (!isCancelled) {
                    shortTimeoutTimer.start();
                }
            } catch (Error | Exception e) {

            }


        } else {
            startedFlag = true;

            // A text frame plus a delayed send happen only when all of these hold: defaultText
            // differs from the decoded constant, speedFactorN2 is non-zero, and displayMode is
            // neither 1 nor 3.
            if (!Objects.equals(defaultText, StringDecoder.decode(-59326542023763L)) && speedFactorN2 != 0  && displayMode != 1 && displayMode != 3) {
                UsbService.sendFrame(buildMessage(StringDecoder.decode(-59348016860243L), 0, true), true);
                // resolveDelay(0, true) ignores the 0 and returns speedFactorN2 * 1000. With the
                // initial speedFactorN2 of 4, that is 4000.
                scheduleDelayedSend(resolveDelay(0, true), true);
            }

            if (isMatchD()) {
                // Both DashboardFragment calls are skipped once their own DashboardFragment flags are set.
                if (!DashboardFragment.initDone) {
                    DashboardFragment.startTimers();
                }

                if (!DashboardFragment.restoreOnResume) {
                    DashboardFragment.startUsbPolling();
                }
            }

            // The thread is created only when isThreadEnabled is set and alreadyStartedZ4 is
            // clear. threadStartedX4 is marked before start().
            if (isThreadEnabled && !alreadyStartedZ4) {
                threadStartedX4 = true;
                Log.i(StringDecoder.decode(-59352311827539L), StringDecoder.decode(-59356606794835L));

                SweepThread thread = new SweepThread();
                thread.start();
            }

            // delayed command, the delay is given in seconds
            if (isKeyMatchA()) {
                // The java.util.Timer runs runInitSequence on its own background thread, not the
                // caller's. For example, a counter of 3 gives a 3000 ms delay.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        IbusCommands.runInitSequence();
                    }
                }, IbusCommands.counter * 1000);
            }
        }
    }

    /**
     * synchronized covers only creating and starting the worker thread; the caller returns at once
     * and playback runs on that thread. sequenceLength, PresetFragment's arrays and
     * PresetFragment.playing are shared static state, so starting two sequences at once makes both
     * threads use the same arrays.
     */
    public static synchronized void loadSequence(int sequenceIndex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stored value defaults to sequenceIndex itself when its key is absent. So a
                // missing key for index 0 yields 0 and ends the thread, while a missing key for
                // index 3 yields 3 steps.
                if ((sequenceLength = MainActivity.prefs.getInt(StringDecoder.decode(-65919316823123L) + String.valueOf(sequenceIndex)
                        + StringDecoder.decode(-65867777215571L), sequenceIndex)) == 0) {
                    return;
                }
                // Storage is fresh for every load: 100 step slots of 23 bits each, which matches
                // the indices 0 to 22 that sendFeatureBits reads.
                PresetFragment.presetFlags = new boolean[100][23];
                PresetFragment.presetValues = new int[100];
                PresetFragment.loadValues(sequenceIndex, MainActivity.prefs);
                Log.d(StringDecoder.decode(-65498410028115L), String.valueOf(sequenceLength));
                // All steps are read and prepared before any frame is sent, so playback timing is
                // not slowed by preference reads.
                for (int step = 0; step < sequenceLength; step++) {
                    PresetFragment.loadFlags(step, sequenceIndex, MainActivity.prefs);
                    PresetFragment.applyFlags(step);
                }
                // playing is raised before the loop. Clearing it from another thread ends playback
                // only after the current step's wait has finished.
                PresetFragment.playing = true;
                int step = 0;
                while (PresetFragment.playing) {
                    long lastResend = System.currentTimeMillis();
                    long stepStart = System.currentTimeMillis();
                    boolean firstSend = true;
                    // hold each step for its duration (in 100 ms units), resending its bits every 2 s
                    for (long elapsed = 0L; elapsed < PresetFragment.presetValues[step] * 100; elapsed = System.currentTimeMillis()
                            - stepStart) {
                        // elapsed is 0 on the first pass, so the step's bits are always sent once
                        // at its start. firstSend stops a second send if later passes still
                        // measure 0 ms.
                        if (elapsed == 0L && firstSend) {
                            sendFeatureBits(PresetFragment.presetFlags[step]);
                            firstSend = false;
                        }
                        // The loop spins without sleeping and rereads the clock on every pass. A
                        // resend happens only on a pass where exactly 2000 ms have passed since
                        // the last send.
                        if (System.currentTimeMillis() - lastResend == 2000L) {
                            sendFeatureBits(PresetFragment.presetFlags[step]);
                            lastResend = System.currentTimeMillis();
                        }
                    }
                    // The check runs after the wait, so the slot at index sequenceLength also
                    // passes through the wait loop before DEFAULT_COMMAND is sent. With
                    // sequenceLength 2, slots 0, 1 and 2 are all waited out.
                    if (step == sequenceLength) {
                        UsbService.sendFrame(DEFAULT_COMMAND, true);
                        break;
                    }
                    step++;
                }
                // resetOptionFlags runs before playing is cleared. This holds both after DEFAULT_COMMAND and
                // when playing was cleared from outside.
                PresetFragment.resetOptionFlags();
                PresetFragment.playing = false;
            }
        }).start();
    }

    /**
     * With useDefault true, delay is ignored and speedFactorN2 seconds are returned as
     * milliseconds, for example 4 gives 4000. With useDefault false, delay is returned unchanged.
     */
    public static int resolveDelay(int delay, boolean useDefault) {
        return useDefault ? speedFactorN2 * 1000 : delay;
    }

    /**
     * Holds the flags decoded from received values. Each update method overwrites only its own
     * group and leaves every other flag as it was.
     */
    public abstract static class StatusFlags {
        public static boolean enabled = false;
        static boolean
                flagA, flagB, flagC, flagD, flagE, flagF, flagG, flagH, flagI,
                flagJ, flagK, flagL, flagM, flagN, flagO, flagP, flagQ, flagR, flagS,
                flagT, flagU, flagV, flagW, flagX;

        static boolean
                flagLowerD, flagLowerE, flagLowerF, flagLowerG, flagLowerH,
                flagLowerI, flagLowerJ, flagLowerK, flagLowerL, flagLowerM,
                flagLowerN, flagLowerO, flagLowerP, flagLowerQ, resetFlag,
                sendingFlag, flagLowerT, flagLowerU, flagLowerV, flagLowerW,
                flagLowerX, flagLowerY, flagLowerZ;

        static boolean
                parkingLeft, parkingRight, lowBeamLeft, lowBeamRight, turnLeft, turnRight,
                fogFrontLeft, fogFrontRight, fogRear, brakeLeft, brakeRight, reverseLeft,
                reverseRight, licensePlate, sideLeft, sideRight, centerBrake, highBeamLeft,
                highBeamRight, seekHeld, faultPrimary, faultSecondary;

        /**
         * enabledState starts true. updateStateBits sets it to false on every call, whatever value
         * it is given.
         */
        public static boolean enabledState = true;
        public static int[] bitTableB = {0x68, 0x03, 0xD0, 0x5A, 0xE1};
        /**
         * This is set by updateStateBits whenever flagLowerV or flagLowerW is decoded as set.
         */
        public static long lastUpdateMillis = 0;

        /**
         * Only three flags change here, read through getBitValue at (position, bit) pairs (1,2),
         * (0,2) and (0,0).
         */
        public static void updateGroupA(int carTwoNibble) {
            flagN = getBitValue(carTwoNibble, 1, 2) == 1;
            flagP = getBitValue(carTwoNibble, 0, 2) == 1;
            flagO = getBitValue(carTwoNibble, 0, 0) == 1;
        }
        
        /**
         * flagL is also written by updateGroupC at the same (0,1) pair, so whichever of the two
         * methods runs last decides flagL.
         */
        public static void updateGroupB(int carOneNibble) {
            flagS = getBitValue(carOneNibble, 0, 3) == 1;
            flagT = getBitValue(carOneNibble, 0, 2) == 1;
            flagL = getBitValue(carOneNibble, 0, 1) == 1;
            flagQ = getBitValue(carOneNibble, 0, 0) == 1;
            
            flagX = getBitValue(carOneNibble, 1, 3) == 1;
            flagW = getBitValue(carOneNibble, 1, 2) == 1;
            flagV = getBitValue(carOneNibble, 1, 1) == 1;
            flagU = getBitValue(carOneNibble, 1, 0) == 1;
        }
        
        public static void updateGroupC(int carThreeNibble) {
            flagK = getBitValue(carThreeNibble, 0, 3) == 1;
            flagM = getBitValue(carThreeNibble, 0, 2) == 1;
            flagL = getBitValue(carThreeNibble, 0, 1) == 1;
            flagR = getBitValue(carThreeNibble, 0, 0) == 1;
            
            flagG = getBitValue(carThreeNibble, 1, 3) == 1;
            flagH = getBitValue(carThreeNibble, 1, 2) == 1;
            flagI = getBitValue(carThreeNibble, 1, 1) == 1;
            flagJ = getBitValue(carThreeNibble, 1, 0) == 1;
        }
        
        /**
         * The bit decoding runs only when isMatchB() holds. The flagLowerF handling below runs on
         * every call, using the flagLowerF value left by this call or by an earlier one.
         */
        public static void updateStateBits(int stateNibble) {
            enabledState = false;
            if (isMatchB()) {
                String hex = Integer.toHexString(stateNibble);

                // Integer.toHexString gives a single digit for values below 16, such as 5 giving
                // "5". The decoded prefix is added so that charAt(1) below does not throw.
                // Negative values give eight hex digits.
                if (hex.length() == 1){
                    hex = StringDecoder.decode(-64721020947539L) + hex;
                }
                char ch1 = hex.charAt(0);
                char ch2 = hex.charAt(1);

                // A zero value clears the same eight flags that the else branch decodes, and
                // raises resetFlag. Any non-zero value clears resetFlag.
                if (stateNibble == 0) {
                    resetFlag = true;

                    sendingFlag = false;
                            
                    flagLowerW = false;
                    flagLowerV = false;

                    flagLowerD = false;
                    flagLowerE = false;
                    flagLowerF = false;
                    flagLowerO = false;

                    flagF = false;
                } else {
                    resetFlag = false;

                    sendingFlag = getBitValue(stateNibble, 0, 3) == 1;

                    flagLowerW = getBitValue(stateNibble, 0, 2) == 1;
                    flagLowerV = getBitValue(stateNibble, 0, 1) == 1;

                    flagF = getBitValue(stateNibble, 0, 0) == 1;

                    flagLowerD = getBitValue(stateNibble, 1, 3) == 1;
                    flagLowerE = getBitValue(stateNibble, 1, 2) == 1;
                    flagLowerF = getBitValue(stateNibble, 1, 1) == 1;

                    flagLowerO = getBitValue(stateNibble, 1, 0) == 1;
                }

                // The timestamp advances on every call that finds either flag set. Calls with both
                // flags clear leave it unchanged.
                if (flagLowerV || flagLowerW) {
                    lastUpdateMillis = System.currentTimeMillis();
                }
            }

            // Clearing isSourceChanged whenever flagLowerF is clear re-arms the trigger below for
            // the next time the bit rises.
            if (!flagLowerF) {
                isSourceChanged = false;
            }

            if (flagLowerF) {

                // Trace with timingEnabledA3 set. At t=10000 the bit is set; the window check
                // fails against the initial 0, lastTimeZ2 becomes 10000, and isSourceChanged
                // becomes true. At 10800 the bit is cleared and isSourceChanged becomes false. At
                // 11500 it is set again; 12000 >= 11500, so loadSequence(0) runs.
                if (timingEnabledA3) {

                    // bit set again within 2 s after being cleared starts sequence 0
                    if (lastTimeZ2 + 2000 >= System.currentTimeMillis()) {

                        if (!PresetFragment.playing) {
                            if (!isSourceChanged) {
                                loadSequence(0);
                            }
                        }
                    }

                    lastTimeZ2 = System.currentTimeMillis();
                }

                // While the bit stays set, later calls find isSourceChanged true and start
                // nothing. They still move lastTimeZ2 forward.
                isSourceChanged = true;
            }
        }
    }

    public static String getDisplayLabel() {
        return displayLabel;
    }

    static boolean isThreadEnabled = false;

    /**
     * lastTimeZ2 holds the last time flagLowerF was seen set while timingEnabledA3 was on; it is
     * read only for the 2 s window in updateStateBits.
     */
    static long lastTimeZ2 = 0;
    static boolean timingEnabledA3 = false;
    /**
     * sequenceLength is written by the loadSequence thread and bounds its step loop.
     */
    static int sequenceLength = 0;

    /**
     * Cases 0 to 5 build eight-byte frames with length 0x06 and the varying value in byte 5. Cases
     * 6 to 8 drop one byte, so the length is 0x05 and the value moves to byte 4. Case 3 and
     * default produce the same frame as case 0.
     */
    public static int[] buildPresetFrame() {
        int[] frame4;

        switch(presetIndexP5) {
            case 0:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x50, 0x01, 0x00};
                break;
            case 1:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x28, 0x01, 0x00};
                break;
            case 2:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x3E, 0x01, 0x00};
                break;
            case 3:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00,  0x50, 0x01, 0x00};
                break;
            case 4:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x4B, 0x01, 0x00};
                break;
            case 5:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00,  0x46, 0x01, 0x00};
                break;
            case 6:
                frame4 = new int[] {0x3F, 0x05, 0x00, 0x0C, 0x61,  0x01, 0x00};
                break;
            case 7:
                frame4 = new int[] {0x3F, 0x05, 0x00, 0x0C, 0x51,  0x01, 0x00};
                break;
            case 8:
                frame4 = new int[] {0x3F, 0x05, 0x00, 0x0C, 0x5F,  0x01, 0x00};
                break;
            default:
                frame4 = new int[] {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x50, 0x01, 0x00};
                break;
        }

        return appendChecksum(frame4);
    }

    /**
     * Returns -500 whenever the text cannot be parsed, including a too-short array, text that is
     * not numeric, or a filtered result equal to the decoded constant. Only a data array matching
     * the seven-byte pattern at indices 9 to 15 contributes characters, read from indices 18 to
     * 20.
     */
    public static int parseNumericValue2(int[] data) {
        try {
            StringBuilder value = new StringBuilder();

            if (data[9] == 0x4d && data[10] == 0x4f && data[11] == 0x54 && data[12] == 0x4f && data[13] == 0x52 && data[14] == 0xa2 && data[15] == 0x4c) {
                for (int i = 18; i <= 20; i++) {
                    // skip spaces
                    if (data[i] == 0x20) continue;

                    try {
                        // convert the byte value to a character
                        int code = Integer.parseInt(Integer.toHexString(data[i]), 16);
                        value.append((char) code);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // For example, bytes 0x20, 0x34, 0x32 at indices 18 to 20 give "42" before this
            // filter.
            String filtered = value.toString().replaceAll(StringDecoder.decode(-67409670474835L), StringDecoder.decode(-67577174199379L));

            if (!Objects.equals(filtered, StringDecoder.decode(-67581469166675L))) {
                // updateLevelLabel is called before the return, so the label changes only when
                // parsing succeeds. A NumberFormatException here falls through to the outer catch.
                updateLevelLabel(Integer.valueOf(filtered));

                return Integer.valueOf(filtered);
            }
        } catch (Exception e) {

        }

        return -500;
    }

    public static int[] buildFrameW1() {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x0F, pageCountA, 0x00});
    }

    public static int[] buildFrameX1() {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x10, pageCountB, 0x00});
    }

    /**
     * bits needs at least 23 entries, because indices up to 22 are read. In each single-frame
     * layout, every value added into one byte is a distinct bit, so all flags together never
     * exceed 0xFF. A new mapping must use a bit that is still free in that byte. Some flags assign
     * with = and later ones add, so their order matters.
     */
    static void sendFeatureBits(boolean[] bits) {
        if (Objects.equals(activeSourceName, StringDecoder.decode(-55357992242259L))) {
            int[] bytesListLcd = new int[20];

            // This is a 20-byte frame with length 0x12. Bytes 6 and 7 are fixed at 0xFF, and
            // bytesState[0] and [1] go at 13 and 14.
            bytesListLcd[0] = 0x3F;
            bytesListLcd[1] = 0x12;
            bytesListLcd[2] = 0xd0;
            bytesListLcd[3] = 0x0C;
            bytesListLcd[4] = 0x0;
            bytesListLcd[5] = 0x0; bytesListLcd[6] = 0xFF;
            bytesListLcd[7] = 0xFF; bytesListLcd[8] = 0x0;
            bytesListLcd[9] = 0x0; bytesListLcd[10] = 0x0;

            bytesListLcd[11] = 0x0;

            bytesListLcd[12] = 0x0;
            bytesListLcd[13] = bytesState[0];
            bytesListLcd[14] = bytesState[1];
            bytesListLcd[15] = 0x0;

            bytesListLcd[16] = 0x0;
            bytesListLcd[17] = 0x0;    bytesListLcd[18] = 0x0;
            bytesListLcd[19] = 0x0;

            // For example, bits 0 and 1 give byte 8 = 0x20 + 0x40 = 0x60. Moving the bits[1] test
            // above this assignment would lose its 0x40.
            if (bits[0]) {
                bytesListLcd[8] = 0x20;
            }

            if (bits[1]) {
                bytesListLcd[8] += 0x40;
            }

            if (bits[2]) {
                bytesListLcd[10] = 0x20;
            }

            if (bits[3]) {
                bytesListLcd[10] += 0x80;
            }

            if (bits[4]) {
                bytesListLcd[9] = 0x08;
            }

            if (bits[5]) {
                bytesListLcd[8] += 0x02;
            }

            if (bits[6]) {
                bytesListLcd[8] += 0x04;
                bytesListLcd[9] += 0x40;
            }

            if (bits[7]) {
                // One flag sets two bits in byte 9 here, because 0x81 is 0x80 plus 0x01.
                bytesListLcd[9] += 0x81;
                bytesListLcd[10] += 0x08;
            }

            if (bits[8]) {
                bytesListLcd[9] += 16;
            }

            if (bits[9]) {
                bytesListLcd[9] += 32;
            }

            if (bits[10]) {
                bytesListLcd[9] += 0x04;
            }

            if (bits[11]) {
                bytesListLcd[9] += 2;
            }

            // Either index alone, or both together, adds the bit only once.
            if (bits[12] || bits[13]) {
                bytesListLcd[10] += 1;
            }

            if (bits[14] || bits[15]) {
                bytesListLcd[10] += 0x10;
            }

            if (bits[16]) {
                bytesListLcd[8] += 0x08;
            }

            if (bits[17]) {
                bytesListLcd[8] += 0x10;
            }

            if (bits[18]) {
                bytesListLcd[8] += 1;
            }

            // indices 19 and 20 have no bit in this frame
            boolean bit19 = bits[19];
            boolean bit20 = bits[20];

            if (bits.length > 20) {
                if (bits[21]) {
                    bytesListLcd[10] += 0x2;
                }

                if (bits[22]) {
                    bytesListLcd[12] = 0x02;
                }
            }

            // This single frame is sent with true, as the other single-frame layouts are. The
            // per-code frames below are sent with false.
            UsbService.sendFrame(appendChecksum(bytesListLcd), true);
        } else if (Objects.equals(activeSourceName, StringDecoder.decode(-55375172111443L))) {
            // The array is reused, and bytes 4 and 6 are overwritten before each send, so each
            // frame carries only its own code. With several bits set, one frame goes out per code
            // in index order.
            int[] cdChanger = new int[]{0x3F, 0x06, 0x00, 0x0C, 0x00, 0x01, 0x00, 0x00};

            // one frame per set bit: byte 4 is the code, byte 6 is 1 for press codes and 0 for release codes
            if (bits[0]) {
                cdChanger[4] = 0x0C;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[1]) {
                cdChanger[4] = 0xd4;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[2]) {
                cdChanger[4] = 0x0E;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[3]) {
                cdChanger[4] = 0xd5;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[4]) {
                cdChanger[4] = 0x0F;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[5]) {
                cdChanger[4] = 0xd6;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[6]) {
                cdChanger[4] = 0xd7;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[7]) {
                cdChanger[4] = 0x10;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[8]) {
                cdChanger[4] = 0xd2;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[9]) {
                cdChanger[4] = 0xd3;
                cdChanger[6] = 0x00;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[10]) {
                cdChanger[4] = 0x02;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[11]) {
                cdChanger[4] = 0x04;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[12] || bits[13]) {
                cdChanger[4] = 0x14;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[14]) {
                cdChanger[4] = 0x0B;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[15]) {
                cdChanger[4] = 0x0D;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[16]) {
                cdChanger[4] = 0x0A;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[17]) {
                cdChanger[4] = 0x09;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            if (bits[18]) {
                cdChanger[4] = 0x03;
                cdChanger[6] = 0x01;

                UsbService.sendFrame(appendChecksum(cdChanger), false);
            }

            // indices 19, 20 and 22 have no code here
            boolean bit19 = bits[19];
            boolean bit20 = bits[20];

            if (bits.length > 20) {
                if (bits[21]) {
                    cdChanger[4] = 0x07;
                    cdChanger[6] = 0x01;

                    UsbService.sendFrame(appendChecksum(cdChanger), false);
                }

                boolean bit22 = bits[22];
            }
        } else {
            if (altLayout) {
                // This is the 17-byte alternate layout. Only bytesState[0] is copied, at byte 11,
                // and the flag bits go into bytes 6 to 9.
                int[] bytesListLcdNav = {0x3F, 0x0F, 0xd0, 0x0C, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, bytesState[0], 0x00, 0x00, 0x00, 0x00, 0x00};

                if (bits[0]) {
                    bytesListLcdNav[7] = 0x02;
                }

                if (bits[1]) {
                    bytesListLcdNav[6] = 0x20;
                }

                if (bits[2]) {
                    bytesListLcdNav[6] += 0x40;
                }

                if (bits[3]) {
                    bytesListLcdNav[7] += 0x04;
                }

                if (bits[4]) {
                    bytesListLcdNav[6] += 2;
                }

                if (bits[5]) {
                    bytesListLcdNav[7] += 0x40;
                }

                if (bits[6]) {
                    bytesListLcdNav[7] += 0x20;
                    bytesListLcdNav[6] += 0x08;
                }

                if (bits[7]) {
                    bytesListLcdNav[6] += 4;
                    bytesListLcdNav[7] += 0x10;
                }

                if (bits[8]) {
                    bytesListLcdNav[8] = 0x01;
                }

                if (bits[9]) {
                    bytesListLcdNav[8] += 0x02;
                }

                if (bits[10]) {
                    bytesListLcdNav[6] += 1;
                }

                if (bits[11]) {
                    bytesListLcdNav[7] += 0x80;
                }

                if (bits[12]) {
                    bytesListLcdNav[8] += 0x4;
                }

                if (bits[13]) {
                    bytesListLcdNav[8] += 0x08;
                }

                if (bits[14]) {
                    bytesListLcdNav[8] += 0x10;
                }

                if (bits[15]) {
                    bytesListLcdNav[8] += 0x20;
                }

                if (bits[16]) {
                    bytesListLcdNav[6] += 0x80;
                }

                if (bits[17]) {
                    bytesListLcdNav[7] += 1;
                }

                if (bits[18]) {
                    bytesListLcdNav[8] += 0x40;
                }

                // Indices 19 and 20 share one bit, added once even when both are set.
                if (bits[19] || bits[20]) {
                    bytesListLcdNav[8] += 0x80;
                }

                if (bits.length > 20) {
                    if (bits[21]) {
                        bytesListLcdNav[6] += 0x10;
                    }

                    if (bits[22]) {
                        bytesListLcdNav[9] = 0x01;
                    }
                }

                UsbService.sendFrame(appendChecksum(bytesListLcdNav), true);
            } else {
                // This is the 17-byte default layout, with bytesState[0] and [1] at 13 and 14 and
                // the flag bits in bytes 8 to 12.
                int[] bytesList = new int[17];

                bytesList[0] = 0x3F;
                bytesList[1] = 0x0F;
                bytesList[2] = 0xd0;
                bytesList[3] = 0x0C;
                bytesList[4] = 0x0;    bytesList[5] = 0x0;
                bytesList[6] = 0x0;    bytesList[7] = 0x0;
                bytesList[8] = 0x0;    bytesList[9] = 0x0;
                bytesList[10] = 0x0;

                bytesList[11] = 0x0;

                bytesList[12] = 0x0;
                bytesList[13] = bytesState[0];
                bytesList[14] = bytesState[1];
                bytesList[15] = 0x0;

                bytesList[16] = 0x0;

                if (bits[0]) {
                    bytesList[11] = 0x40;
                }

                if (bits[1]) {
                    bytesList[10] = 0x40;
                }

                if (bits[2]) {
                    bytesList[10] += 0x80;
                }

                if (bits[3]) {
                    bytesList[11] += 0x02;
                }

                if (bits[4]) {
                    bytesList[9] = 0x01;
                }

                if (bits[5]) {
                    bytesList[10] += 0x20;
                }

                if (bits[6]) {
                    bytesList[10] += 0x08;

                    // The preference defaults to true, so bit 6 also adds 0x02 to byte 9 unless
                    // the stored value is false. The same holds for bit 7 and 0x08 below.
                    if (MainActivity.prefs.getBoolean(StringDecoder.decode(-55276387863635L), true)) {
                        bytesList[9] += 0x02;
                    }
                }

                if (bits[7]) {
                    bytesList[11] += 0x10;

                    if (MainActivity.prefs.getBoolean(StringDecoder.decode(-55482546293843L), true)) {
                        bytesList[11] += 0x08;
                    }
                }

                if (bits[8]) {
                    bytesList[8] += 0x40;
                }

                if (bits[9]) {
                    bytesList[8] += 0x20;
                }

                if (bits[10]) {
                    bytesList[9] += 0x10;
                }

                if (bits[11]) {
                    bytesList[9] += 0x20;
                }

                if (bits[12]) {
                    bytesList[9] += 0x04;
                }

                if (bits[13]) {
                    bytesList[9] += 0x40;
                }

                if (bits[14]) {
                    bytesList[11] += 0x04;
                }

                if (bits[15]) {
                    bytesList[9] += 0x80;
                }

                if (bits[16]) {
                    bytesList[8] += 0x08;
                }

                if (bits[17]) {
                    bytesList[8] += 0x10;
                }

                if (bits[18]) {
                    bytesList[10] += 0x10;
                }

                if (bits[19]) {
                    bytesList[9] += 0x08;
                }

                if (bits[20]) {
                    bytesList[11] += 0x80;
                }

                if (bits.length > 20) {
                    if (bits[21]) {
                        // Index 21 sets a bit in two bytes at once, byte 8 and byte 10.
                        bytesList[8] += 0x04;

                        bytesList[10] += 0x04;
                    }

                    if (bits[22]) {
                        bytesList[12] += 0x02;
                    }
                }

                UsbService.sendFrame(appendChecksum(bytesList), true);
            }
        }
    }

    public static int[] buildFrameY1() {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, CODE_A, 0x10, pageCountA, 0x00});
    }

    /**
     * Uses a literal 0x41 rather than CODE_A, so this frame stays the same even if CODE_A changes.
     */
    static int[] buildFixedFrame() {
        return appendChecksum(new int[] {0x3B, 0x05, 0x80, 0x41, 0x0C, 0x08, 0x00});
    }

    /**
     * The base value 10 is used alone unless activeSourceName matches. For example, packetT[8] =
     * 60 gives 10 + 60/6 = 20, which becomes 20 * 1.8 + 32 = 68 when the Fahrenheit unit is
     * selected. Division by 6f keeps the fraction, so 7 adds about 1.17.
     */
    public static float getTemperature(int[] packetT) {
        float temperature = 10;

        if (activeSourceName.equals(StringDecoder.decode(-57501180922963L))) {
            temperature = temperature + packetT[8] / 6f;
        }

        // Fahrenheit conversion
        if (DashboardFragment.temperatureUnit.equals(StringDecoder.decode(-57655799745619L))) {
            temperature = (temperature * 1.8f) +32;
        }

        return temperature;
    }
	/*
	 * Sends status frames over the USB link, built from a set of static engine, ignition, charge and
	 * oil flags that any caller can set. LedStateThread repeats a two-second cycle while threadRunning
	 * is true. Each cycle turns the flags into bit values, or for one source into direct 8-byte
	 * frames, chosen by activeSourceName and altLayout, and then sends the frame returned by
	 * buildStatus(). FlashThread and SweepThread each run once, sending four timed pairs of frames
	 * taken from ControlFragment. All of this state is static and read from these threads without
	 * synchronization.
	 */
	/**
	 * Abstract and made only of static members, so it works as a shared holder of state and thread
	 * types rather than something to instantiate.
	 */

    public static boolean primaryOptionOn = false;
    public static boolean secondaryOptionOn = false;
    /**
     * While true, LedStateThread does no work in its cycle: it neither recomputes bit values nor
     * sends anything until the flag clears.
     */
    public static boolean updatesPaused = false;
    public static int selectedMode = 0;
    public static int consumptionReading = 0;
    static boolean sportModeOn = false;
    static boolean ecoModeOn = false;
    static boolean engineRunning = false;
    static boolean engineStarting = false;
    static boolean ignitionRun = false;
    static boolean ignitionAcc = false;
    static boolean ignitionStart = false;
    static boolean batteryCharging = false;
    static boolean oilLevelLow = false;

    // Bit values sent with the status frame
    static int runningBits = 0;
    static int runningBitsSecondary = 0;
    static int startBits = 0;
    static int startBitsSecondary = 0;
    static int startExtraBits = 0;
    static int startExtraBitsSecondary = 0;
    static int oilBits = 0;
    static int startingBits = 0;
    static int chargeBits = 0;
    static int ignitionBits = 0;
    static int ignitionBitsSecondary = 0;


    /**
     * Recomputes the bit groups in a fixed order, running, start, starting, charge, oil, then
     * ignition, and sends one status frame per cycle.
     */
    static class LedStateThread extends Thread {
        boolean running = false;


        @Override
        public void run() {
            running = true;
            while (running) {
                // threadRunning is the only stop signal; the local running flag just mirrors it
                // for the loop condition.
                if (!threadRunning) {
                    running = false;
                    break;
                }
                // Sport or eco mode suspends all updates, just as updatesPaused does.
                if (!updatesPaused && !sportModeOn && !ecoModeOn) {

                    // With both ignitionRun and ignitionAcc set, every group is lit
                    if (engineRunning || (ignitionRun && ignitionAcc)) {
                        if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64209919839315L)))
                        {
                            runningBits = 8;
                            runningBitsSecondary = 2;
                        } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64227099708499L)))
                        {
                            // This source is driven by direct frames instead of bits; the 8-value
                            // array gets a checksum from appendChecksum before each send.
                            int[] frame = {0x3F, 0x06, 0x00, 0x0C, 0x0F, 0x01, 0x01, 0x00};
                            UsbService.sendFrame(appendChecksum(frame), false);
                            // The same array is edited in place and sent again, with byte 4
                            // changed and byte 6 cleared, so the two sends differ only in those
                            // positions.
                            frame[4] = 0xD6;
                            frame[6] = 0x00;
                            UsbService.sendFrame(appendChecksum(frame), false);
                        } else {

                            if (altLayout) {
                                runningBits = 2;
                                // Math.pow returns a double, so it is cast to int: 2^6 gives 64
                                // here, while the standard layout uses 1 and 2^5 = 32.
                                runningBitsSecondary = (int) Math.pow(2, 6);
                            } else {
                                runningBits = 1;
                                runningBitsSecondary = (int) Math.pow(2, 5);
                            }
                        }
                    } else {
                        runningBits = 0;
                        runningBitsSecondary = 0;
                    }


                    // This block runs after the running block on purpose: it may add to or
                    // overwrite the runningBits set there.
                    if (ignitionStart || (ignitionRun && ignitionAcc)) {
                        if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64248574544979L)))
                        {
                            startBits = (int) Math.pow(2, 6);
                            startBitsSecondary = (int) Math.pow(2, 3);
                            startExtraBitsSecondary = (int) Math.pow(2, 2);
                            // 2^7 + 1 = 129, so bits 7 and 0 are set together.
                            startExtraBits = (int) Math.pow(2, 7) + 1;
                        } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-63853437553747L)))
                        {
                            int[] frame = {0x3F, 0x06, 0x00, 0x0C, 0x10, 0x01, 0x01, 0x00};
                            UsbService.sendFrame(appendChecksum(frame), false);
                            frame[4] = 0xD7;
                            frame[6] = 0x00;
                            UsbService.sendFrame(appendChecksum(frame), false);
                        } else {
                            if (altLayout) {
                                // 8 + 4 = 12 and 32 + 16 = 48, so the alternate layout sets two
                                // bits in each start field.
                                startBitsSecondary = (int) Math.pow(2, 3) + (int) Math.pow(2, 2);
                                startBits = (int) Math.pow(2, 5) + (int) Math.pow(2, 4);
                            } else {
                                startBits = (int) Math.pow(2, 3);
                                startBitsSecondary = (int) Math.pow(2, 4);
                                // The preference defaults to true when unset; when on,
                                // startBitsSecondary goes from 16 to 24 and runningBits gains 2,
                                // e.g. 1 becomes 3 while the engine runs.
                                if (MainActivity.prefs.getBoolean(strings.StringDecoder.decode(-63857732521043L), true)) {
                                    startBitsSecondary = startBitsSecondary + (int) Math.pow(2, 3);
                                    runningBits = runningBits + (int) Math.pow(2, 1);
                                }
                            }
                        }
                    } else {
                        startBits = 0;
                        startBitsSecondary = 0;
                        // With no start signal, runningBits is reassigned after the running block:
                        // 1 while the engine runs unless one of two sources is active, and 0 while
                        // it is off unless a third source is active.
                        if (engineRunning && !Objects.equals(activeSourceName, strings.StringDecoder.decode(-63789013044307L))
                                && !activeSourceName.equals(strings.StringDecoder.decode(-63806192913491L))) {
                            runningBits = 1;
                        }
                        if (!Objects.equals(activeSourceName, strings.StringDecoder.decode(-63827667749971L)) && !engineRunning) {
                            runningBits = 0;
                        }
                    }


                    // Unlike the other groups, having both ignitionRun and ignitionAcc set clears
                    // startingBits instead of lighting it.
                    if (engineStarting && !(ignitionRun && ignitionAcc))
                    {
                        if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-63982286572627L)))
                        {
                            startingBits = (int) Math.pow(2, 0);
                        } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-63999466441811L)))
                        {
                            int[] frame = {0x3F, 0x06, 0x00, 0x0C, 0x14, 0x01, 0x01, 0x00};
                            UsbService.sendFrame(appendChecksum(frame), false);
                        } else {
                            if (altLayout) {
                                startingBits = (int) Math.pow(2, 3) + (int) Math.pow(2, 2);
                            } else {
                                // 4 + 64 = 68 for the standard layout, against 8 + 4 = 12 for the
                                // alternate one.
                                startingBits = (int) Math.pow(2, 2) + (int) Math.pow(2, 6);
                            }
                        }
                    } else startingBits = 0;


                    // Charge has no per-source branch; only altLayout chooses between bit 0 (value
                    // 1) and bit 1 (value 2).
                    if (batteryCharging || (ignitionRun && ignitionAcc)) {
                        if (altLayout) {
                            chargeBits = (int) Math.pow(2, 0);
                        } else {
                            chargeBits = (int) Math.pow(2, 1);
                        }
                    } else chargeBits = 0;


                    if (oilLevelLow || (ignitionRun && ignitionAcc)) {
                        if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64038121147475L)))
                        {
                            oilBits = (int) Math.pow(2, 1);
                        } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-63917862063187L)))
                        {
                            int[] frameArray = {0x3F, 0x06, 0x00, 0x0C, 0x07, 0x01, 0x01, 0x00};
                            UsbService.sendFrame(appendChecksum(frameArray), false);
                        } else {
                            if (altLayout) {
                                oilBits = (int) Math.pow(2, 4);
                            } else {
                                oilBits = (int) Math.pow(2, 2);
                            }
                        }
                    } else oilBits = 0;


                    // Ignition bits are set only when ignitionRun and ignitionAcc are both true;
                    // either one alone clears both fields.
                    if (ignitionRun)
                    {
                        if (ignitionAcc)
                        {
                            if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-63939336899667L)))
                            {
                                ignitionBitsSecondary = (int) Math.pow(2, 2);
                                ignitionBits = (int) Math.pow(2, 1);
                            } else if (activeSourceName.equals(strings.StringDecoder.decode(-63956516768851L)))
                            {
                                int[] frame = {0x3F, 0x06, 0x00, 0x0C, 0x04, 0x01, 0x01, 0x00};
                                UsbService.sendFrame(appendChecksum(frame), false);
                                // Reuses the frame with byte 4 changed to 0x02, so a second direct
                                // frame follows the first.
                                frame[4] = 0x02;
                                UsbService.sendFrame(appendChecksum(frame), false);
                            } else {
                                if (altLayout) {
                                    ignitionBitsSecondary = (int) Math.pow(2, 0);
                                    ignitionBits = (int) Math.pow(2, 7);
                                } else {
                                    ignitionBitsSecondary = (int) Math.pow(2, 4);
                                    ignitionBits = (int) Math.pow(2, 5);
                                }
                            }
                        } else {
                            ignitionBits = 0;
                            ignitionBitsSecondary = 0;
                        }
                    } else {
                        ignitionBits = 0;
                        ignitionBitsSecondary = 0;
                    }


                    // For this source no status frame is sent, though the bit values above are
                    // still recomputed.
                    if (!activeSourceName.equals(strings.StringDecoder.decode(-63960811736147L))) {
                        UsbService.sendFrame(buildStatus(), false);
                    }

                    try {
                        // An interrupt is only printed and the loop carries on, so interrupting
                        // this thread does not stop it.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            threadRunning = false;
        }
    }


    /**
     * Runs once: it waits 1000 ms, then does four rounds of a 400 ms wait plus two frames 300 ms
     * apart, about 3.8 s in all plus send time.
     */
    public static class FlashThread extends Thread {

        int tick = 0;

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < 4; i++) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64669481339987L)) || Objects.equals(activeSourceName, strings.StringDecoder.decode(-64686661209171L)))
                {
                    // These frames are sent as they are, without a checksum appended
                    UsbService.sendFrame(ControlFragment.timer2OnFrame, true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(ControlFragment.timer1OnFrame, true);
                } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64703841078355L)))
                {
                    // This branch appends checksums and sends timer1 before timer2, the reverse of
                    // the first branch's order.
                    UsbService.sendFrame(appendChecksum(ControlFragment.timer1SetOnFrame), true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(appendChecksum(ControlFragment.timer2SetOnFrame), true);
                } else {
                    // Every source not named above falls through to the speed frames.
                    UsbService.sendFrame(appendChecksum(ControlFragment.speedSetOnFrame), true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(appendChecksum(ControlFragment.speedOnFrame), true);
                }
            }
        }
    }


    /**
     * A new sweep value runs the sweep once more; the caller stores it in sweepValue afterwards.
     */
    public static void setSweep(int value) {
        if (value != sweepValue) {
            new SweepThread().start();
        }
    }

    /**
     * While running, each pass sends the query of every value ticked in the polling setting
     * (pollFirst to pollFifth: the five queries the dashboard's timers send), then waits 5 s.
     */
    public static class Poller extends Thread {
        public static boolean running = false;

        @Override
        public void run() {
            while (running) {
                if (pollFirst) UsbService.sendFrame(buildQueryA2(), false);
                if (pollSecond) UsbService.sendFrame(buildQueryB(), false);
                if (pollThird) UsbService.sendFrame(buildQueryC(), false);
                if (pollFourth) UsbService.sendFrame(buildQueryB2(), false);
                if (pollFifth) UsbService.sendFrame(buildQueryA(), false);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void startPolling() {
        Poller.running = true;
        new Poller().start();
    }

    /**
     * The poller ends after its current wait.
     */
    public static void stopPolling() {
        Poller.running = false;
    }

    /**
     * Mirrors FlashThread with the same timing, but sends the Off frames from ControlFragment.
     */
    public static class SweepThread extends Thread {

        int tick = 0;

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < 4; i++) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64609351797843L)) || Objects.equals(activeSourceName, strings.StringDecoder.decode(-64626531667027L)))
                {
                    // These frames are sent as they are, without a checksum appended
                    UsbService.sendFrame(ControlFragment.timer2OffFrame, true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(ControlFragment.timer1OffFrame, true);
                } else if (Objects.equals(activeSourceName, strings.StringDecoder.decode(-64643711536211L)) || Objects.equals(activeSourceName, strings.StringDecoder.decode(-64660891405395L)))
                {
                    UsbService.sendFrame(appendChecksum(ControlFragment.timer2SetOffFrame), true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(appendChecksum(ControlFragment.timer1SetOffFrame), true);
                } else {
                    UsbService.sendFrame(appendChecksum(ControlFragment.speedSetOffFrame), true);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UsbService.sendFrame(appendChecksum(ControlFragment.speedOffFrame), true);
                }
            }
        }
    }
	/*
	 * Holds app-wide static state and builds or reads fixed int-array frames that are handed to
	 * UsbService.sendFrame. startLoop and endLoop form a press/release pair gated by flagY0 and
	 * ignitionOn. startLoop sends one frame and schedules a follow-up after TIMEOUT_MS. endLoop
	 * cancels that follow-up if it is still pending, sends its own frames, then schedules another
	 * follow-up whose delay comes from the start and stop timestamps. startLightLoop does the same as
	 * startLoop for flagW0. decodeStatus and decodeDisplayText turn received byte arrays into the
	 * String and flag fields that other code reads.
	 */
	/**
	 * Every member is static, so this type is used as a shared holder and nothing here creates an
	 * instance.
	 */

    /**
     * Set to true only as the last step of decodeStatus, after every field it fills has been
     * written.
     */
    public static boolean dataReady;
    /**
     * Taken from a bit of status element 7 and written to preferences by decodeStatus.
     */
    static boolean seatFlag = false;
    /**
     * Delay for endLoop's follow-up task, measured from startTimeA to stopTimeA.
     */
    static long cycleElapsedMs;
    /**
     * Non-zero while startLoop's follow-up is pending. The follow-up task sets it back to 0.
     */
    static long startTimeA = 0L;

    /**
     * Returns one of three arrays. When threadRunning is set it returns buildStatus() and sends
     * nothing. On a source match it returns the checksummed bytesAlt. Otherwise it sends
     * buildStatus() itself as a side effect and returns DEFAULT_COMMAND.
     */
    static int[] buildXml() {
        if (threadRunning) return buildStatus();

        if (activeSourceName.equals(StringDecoder.decode(-68607966350419L))) {
            return appendChecksum(bytesAlt);
        } else {
            UsbService.sendFrame(buildStatus(), false);
            return DEFAULT_COMMAND;
        }
    }

    /**
     * Acts only on the rising edge, when flagY0 is set and ignitionOn is still false. The frame it
     * sends is cleared later by the follow-up task, unless endLoop clears it first.
     */
    public static void startLoop() {
        if (flagY0 && !ignitionOn) {
            // Cancels a pending loopTimer first, so endLoop's follow-up task cannot fire after a
            // new press has started.
            if (loopTimer != null) {
                try {
                    loopTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            System.out.println(StringDecoder.decode(-54769581722707L));
            if (Objects.equals(activeSourceName, StringDecoder.decode(-54743811918931L))) {
                UsbService.sendFrame(appendChecksum(frameCmdX4), false);
            } else {
                UsbService.sendFrame(frameCmdS4, false);
            }

            // Save the start time of the command
            elapsedB = System.currentTimeMillis();
            ignitionOn = true;
            startTimeA = elapsedB;

            // Schedule the clearing of the command after the timeout period
            loopTimer = new Timer();
            loopTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs after TIMEOUT_MS only if endLoop has not cancelled it first. It sends
                    // the clearing frame that matches the source.
                    if (Objects.equals(activeSourceName, StringDecoder.decode(-65425395584083L))) {
                        UsbService.sendFrame(appendChecksum(frameCmdA4), false);
                    } else {
                        UsbService.sendFrame(frameCmdO4, false); // Clear the command
                    }

                    long currentTime = System.currentTimeMillis();
                    elapsedA = (currentTime - elapsedA);
                    // Turns the stored start time into a duration. For example, a start at 10000
                    // and a run at 12000 gives 2000.
                    elapsedB = (currentTime - elapsedB);
                    // Print the duration
                    System.out.println(StringDecoder.decode(-65442575453267L) + elapsedB);
                    // Reset the state
                    startTimeA = 0;
                    lastUpdateMs = System.currentTimeMillis();
                }
            };
            loopTimer.schedule(loopTask, TIMEOUT_MS);
        }
    }


    /**
     * Acts only on the falling edge, when flagY0 is set and ignitionOn is true. It sends a release
     * frame and schedules a second follow-up after a delay tied to how long the press lasted.
     */
    public static void endLoop() {

        if (flagY0 && ignitionOn) {
            try {
                // Cancelling here stops startLoop's follow-up from firing after the release.
                // Because of that, the branch below must send the clearing frames itself.
                if (loopTimer != null) {
                    try {
                        loopTimer.cancel(); //Cancel ongoing timer
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Non-zero while the task scheduled by startLoop has not run yet
                if (startTimeA != 0) {
                    long timeDifference = System.currentTimeMillis() - startTimeA;
                    Log.i(StringDecoder.decode(-54760991788115L), StringDecoder.decode(-54932790479955L) + timeDifference);

                    if (Objects.equals(activeSourceName, StringDecoder.decode(-54971445185619L))) {
                        UsbService.sendFrame(appendChecksum(frameCmdA4), false);// Clear the command
                    } else {
                        UsbService.sendFrame(pollPacketB, false);
                        UsbService.sendFrame(frameCmdO4, false);
                    }

                    long currentTime = System.currentTimeMillis();
                    // Becomes the press duration, measured from the start time saved in startLoop.
                    elapsedB = (currentTime - elapsedB);
                    // Print the duration
                    System.out.println(StringDecoder.decode(-54851186101331L) + elapsedB);

                    // Wait for 100 milliseconds
                    try {
                        // Blocks the calling thread for 100 ms between the clearing frames and the
                        // release frame below.
                        Thread.sleep(100);  // 100ms delay
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                System.out.println(StringDecoder.decode(-54511883684947L));
                if (Objects.equals(activeSourceName, StringDecoder.decode(-54460344077395L))) {
                    // Sent on both paths, whether or not the early-release branch ran.
                    UsbService.sendFrame(appendChecksum(frameCmdV4), false);
                } else UsbService.sendFrame(frameCmdR4, false);

                ignitionOn = false;
                // Taken after the sends and the sleep, so the delay computed below also includes
                // them.
                stopTimeA = System.currentTimeMillis();
                // Sends a final clearing frame after the computed delay and logs how long it
                // waited.
                screenTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (Objects.equals(activeSourceName, StringDecoder.decode(-65687388589139L))) {
                            UsbService.sendFrame(appendChecksum(frameCmdA4), false);// Clear the command
                        } else UsbService.sendFrame(frameCmdN4, false);
                        // Turns the stored stop time into the time elapsed until this task ran.
                        stopTimeA = (System.currentTimeMillis() - stopTimeA);
                        System.out.println(StringDecoder.decode(-65567129504851L) + stopTimeA);
                        System.out.println(StringDecoder.decode(-64119725526099L) + (stopTimeA - elapsedB));
                    }
                };

                // If the press ended before startLoop's follow-up fired, the delay mirrors the
                // hold time. For example, a press at 1000 with stopTimeA at 1600 after the sleep
                // gives a 600 ms delay. Otherwise the delay falls back to TIMEOUT_MS.
                if (startTimeA != 0) {
                    // Calculate the time difference between startTimeA and stopTimeA
                    cycleElapsedMs = stopTimeA - startTimeA; // Difference in milliseconds
                    loopTimer = new Timer();
                    loopTimer.schedule(screenTask, cycleElapsedMs); // Schedule task with dynamic delay
                } else {
                    loopTimer = new Timer();
                    loopTimer.schedule(screenTask, TIMEOUT_MS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Needs at least five elements. Elements 0 and 1 become characters by code point, so {65, 66,
     * ...} starts with "AB". Elements 2 and 3 become hex text with a fixed prefix for short
     * values. Only the first character of element 4's hex text is kept, so 0x4F contributes "4".
     */
    static String formatCode(int[] bytes) {
        // Convert the first two bytes to characters
        String firstPart = String.valueOf(Character.toChars(bytes[0]));
        String secondPart = String.valueOf(Character.toChars(bytes[1]));

        String thirdPart = bytes[2] < 10 ? StringDecoder.decode(-54421689371731L) + Integer.toHexString(bytes[2]) : Integer.toHexString(bytes[2]);
        String fourthPart = Integer.toHexString(bytes[3]);
        if (fourthPart.length() == 1) fourthPart = StringDecoder.decode(-54413099437139L) + fourthPart;

        String fifthPart = Integer.toHexString(bytes[4]);
        if (fifthPart.length() == 1) fifthPart = StringDecoder.decode(-54301430287443L) + fifthPart;

        // Only the first character of the fifth part is used
        return firstPart + secondPart + thirdPart + fourthPart + fifthPart.charAt(0);
    }

    /**
     * Needs at least eight elements. It reads elements 4 to 7 into the source, label and flag
     * fields, persists seatFlag, and sets dataReady last.
     */
    public static void decodeStatus(int[] statusBytes) {
        lastCommandCode = 42;
        statusByte = statusBytes[4];
        String hex = Integer.toHexString(statusByte);
        // The prefix makes one-digit values two characters long, so charAt(1) is always the low
        // hex digit. For example, 0x25 gives "25" and selects '5'.
        if (hex.length() == 1) hex = StringDecoder.decode(-68766880140371L) + hex;
        char hexDigit = hex.charAt(1);
        // The low digit selects a resource string. Digits 'b' to 'f', or anything else, fall to
        // the default.
        switch (hexDigit) {
            case '0':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_cdc);
                break;
            case '1':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_tape);
                break;
            case '2':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_radio);
                break;
            case '3':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_off);
                break;
            case '4':
                isSourceActiveF = MainActivity.resources.getString(R.string.fm);
                break;
            case '5':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_radio_cd_changer);
                break;
            case '6':
                isSourceActiveF = MainActivity.resources.getString(R.string.traffic_station);
                break;
            case '7':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_cd_changer);
                break;
            case '8':
                isSourceActiveF = MainActivity.resources.getString(R.string.tape_fwd);
                break;
            case '9':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_tape_cd_changer);
                break;
            case 'a':
                isSourceActiveF = MainActivity.resources.getString(R.string.my_cd);
                break;
            default:
                isSourceActiveF = MainActivity.resources.getString(R.string.video);
                break;
        }
        // High hex digit of the status byte
        String combinedHex = String.valueOf(hex.charAt(0)) + StringDecoder.decode(-68758290205779L);
        sourceCodeA = Integer.parseInt(combinedHex, 16);
        String hex7 = Integer.toHexString(statusBytes[5]);
        if (hex7.length() == 1) {
            StringDecoder.decode(-68784060009555L);
        }
        // Each pair of tests below reads one bit of element 5 through getBitValue and picks
        // between two fixed strings.
        if (getBitValue(statusBytes[5], 0, 3) == 0) {
            lastArtist = StringDecoder.decode(-68775470074963L);
        } else {
            lastArtist = StringDecoder.decode(-68951563734099L);
        }
        if (getBitValue(statusBytes[5], 0, 2) == 0) {
            labelY0 = StringDecoder.decode(-68968743603283L);
        } else {
            labelY0 = StringDecoder.decode(-68964448635987L);
        }
        if (getBitValue(statusBytes[5], 0, 1) == 0) {
            labelW0 = StringDecoder.decode(-68981628505171L);
        } else {
            labelW0 = StringDecoder.decode(-68857074453587L);
        }

        if (getBitValue(statusBytes[5], 1, 3) == 0) {
            labelV0 = StringDecoder.decode(-68874254322771L);
        } else {
            labelV0 = StringDecoder.decode(-68891434191955L);
        }
        if (getBitValue(statusBytes[5], 1, 2) == 0) {
            labelX0 = StringDecoder.decode(-68908614061139L);
        } else {
            labelX0 = StringDecoder.decode(-54232710810707L);
        }

        String hex8 = Integer.toHexString(statusBytes[6]);
        if (hex8.length() == 1) hex8 = StringDecoder.decode(-54245595712595L) + hex8;
        // The low hex digit of element 6 picks one of four label pairs: '0', '1', 'f', or any
        // other digit.
        switch (hex8.charAt(1)) {
            case '0':
                labelZ0 = StringDecoder.decode(-54237005778003L);
                labelA0 = StringDecoder.decode(-54279955450963L);
                break;
            case '1':
                labelZ0 = StringDecoder.decode(-54271365516371L);
                labelA0 = StringDecoder.decode(-54151106432083L);
                break;
            case 'f':
                labelZ0 = StringDecoder.decode(-54168286301267L);
                labelA0 = StringDecoder.decode(-54189761137747L);
                break;
            default:
                labelZ0 = StringDecoder.decode(-54215530941523L);
                labelA0 = StringDecoder.decode(-54361559829587L);
                break;
        }
        indexF0 = statusBytes[7];

        if (getBitValue(statusBytes[7], 1, 0) == 0) {
            seatFlag = false;
        } else {
            seatFlag = true;
        }
        // Save the data to preferences if available
        if (MainActivity.prefs != null) {
            MainActivity.prefs.edit()
                    .putBoolean(StringDecoder.decode(-54387329633363L), seatFlag)
                    .apply();
        }
        dataReady = true;
    }


    /**
     * buildQueryA, buildQueryB and buildQueryC differ only in element 4 (10, 4 or 5), and all
     * three go through appendChecksum.
     */
    public static int[] buildQueryA() {
        return appendChecksum(new int[]{59, 5, 128, CODE_A, 10, CODE_B, 0});
    }

    /**
     * Builds display text from bytes of the display array chosen by caseKey, stores it in a field
     * for that key, and returns it. Byte values 168 and 162 map to fixed strings; every other byte
     * is cast straight to a char, because the hex round trip returns the same non-negative number.
     */
    public static String decodeDisplayText(int[] display, String caseKey) {
        StringBuilder text = new StringBuilder();
        String value = StringDecoder.decode(-67237871782995L);
        // Start index of the text bytes; later cases read from where earlier ones left it
        int start = 6;

        if (Objects.equals(caseKey, StringDecoder.decode(-67224986881107L))) {
            // Reads five bytes, indexes 6 to 10. Because 168 and 162 append strings that may be
            // longer than one character, the text can grow past six, and then it is cut to five.
            for (int i = 6; i <= 10; i++) {
                if (display[i] == 168) {
                    text.append(StringDecoder.decode(-67963721256019L));
                } else if (display[i] == 162) {
                    text.append(StringDecoder.decode(-67989491059795L));
                } else {
                    text.append((char) Integer.parseInt(Integer.toHexString(display[i]), 16));
                }
            }
            if (text.length() > 6) {
                text.delete(5, text.length());
                start = 5;
            }
            value = text.toString().replaceAll(StringDecoder.decode(-67980901125203L), StringDecoder.decode(-68019555830867L));
            // Unit conversion runs only when statusText contains a fixed marker. If parsing fails,
            // value keeps the text set just before the parse.
            if (statusText.contains(StringDecoder.decode(-67903591713875L))) {
                try {
                    boolean flagI3 = value.contains(StringDecoder.decode(-67925066550355L));
                    value = text.toString().replaceAll(StringDecoder.decode(-67916476615763L), StringDecoder.decode(-67946541386835L));
                    int temp = 0;
                    if (Objects.equals(DashboardFragment.temperatureUnit, StringDecoder.decode(-67950836354131L))) {
                        if (flagI3) {
                            // Scales by ten before converting so one decimal survives as an
                            // integer. For example, 20.0 gives 20*10*1.8+320 = 680, and the
                            // separator inserted before the last digit turns that into "68",
                            // separator, "0".
                            temp = (int) Math.round((Float.parseFloat(value) * 10 * 1.8 + 320));
                        } else {
                            temp = (int) Math.round((Float.parseFloat(value) * 10 * -1 * 1.8 + 320));
                        }
                    } else {
                        if (flagI3) {
                            // The inverse scaling. For example, 68.0 gives (680-320)/1.8 = 200,
                            // which becomes "20", separator, "0".
                            temp = (int) Math.round((Float.parseFloat(value) * 10 - 320) / 1.8);
                        } else {
                            temp = (int) Math.round((Float.parseFloat(value) * 10 * -1 - 320) / 1.8);
                        }
                    }
                    StringBuilder stringBuilder = new StringBuilder(String.valueOf(temp));
                    stringBuilder.insert(stringBuilder.length() - 1, StringDecoder.decode(-68101160209491L));
                    value = stringBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!Objects.equals(brand, StringDecoder.decode(-68126930013267L)) && !Objects.equals(brand, StringDecoder.decode(-68131224980563L))) {
                value = value.replace(StringDecoder.decode(-68144109882451L), StringDecoder.decode(-68135519947859L));
            }
            enabled = false;
            deviceName = value;

        }
        if (Objects.equals(caseKey, StringDecoder.decode(-68161289751635L))) {
            // Starts at index 6 unless an earlier branch in the same call changed start, and reads
            // up to index 8.
            for (int i = start; i <= 8; i++) {
                if (display[i] == 168) {
                    text.append(StringDecoder.decode(-68032440732755L));
                } else if (display[i] == 162) {
                    text.append(StringDecoder.decode(-68058210536531L));
                } else {
                    text.append((char) Integer.parseInt(Integer.toHexString(display[i]), 16));

                }
            }
            value = text.toString().replaceAll(StringDecoder.decode(-68049620601939L), StringDecoder.decode(-68088275307603L));
            if (!Objects.equals(brand, StringDecoder.decode(-67697433283667L)) && !Objects.equals(brand, StringDecoder.decode(-67701728250963L))) {
                value = value.replace(StringDecoder.decode(-67714613152851L), StringDecoder.decode(-67706023218259L));
            }
            labelP = value;
        }
        if (Objects.equals(caseKey, StringDecoder.decode(-67731793022035L)) || Objects.equals(caseKey, StringDecoder.decode(-67650188643411L))) {
            for (int i = start; i <= 9; i++) {
                if (display[i] == 168) {
                    text.append(StringDecoder.decode(-67826282302547L));
                } else if (display[i] == 162) {
                    text.append(StringDecoder.decode(-67852052106323L));
                } else {
                    text.append((char) Integer.parseInt(Integer.toHexString(display[i]), 16));
                }
            }
            // Cut to four characters here, and start is moved so any later branch reads from index
            // 4.
            if (text.length() > 4) {
                text.delete(4, text.length());
                start = 4;
            }
            value = text.toString().replaceAll(StringDecoder.decode(-67843462171731L), StringDecoder.decode(-67882116877395L));

            if (statusText.contains(StringDecoder.decode(-67766152760403L))) {
                try {
                    value = text.toString().replaceAll(StringDecoder.decode(-67787627596883L), StringDecoder.decode(-67817692367955L));
                    int temp = 0;
                    if (Objects.equals(DashboardFragment.tempUnitSetting, StringDecoder.decode(-67821987335251L))) {
                        // Reciprocal conversion. For example, a value of 10 gives 1000/10 = 100,
                        // which becomes "10", separator, "0".
                        temp = (int) Math.round(1000 / Float.parseFloat(value));
                    } else {
                        if (fahrenheitFlag) {
                            // Same reciprocal form with a different constant. For example,
                            // 2351.954/20 = 117.6 rounds to 118, which becomes "11", separator,
                            // "8".
                            temp = (int) Math.round(2351.954 / Float.parseFloat(value));
                        } else {
                            temp = (int) Math.round(2824.8309999999997 / Float.parseFloat(value));
                        }
                    }
                    StringBuilder stringBuilder2 = new StringBuilder(String.valueOf(temp));
                    stringBuilder2.insert(stringBuilder2.length() - 1, StringDecoder.decode(-66314453814355L));
                    value = stringBuilder2.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!Objects.equals(brand, StringDecoder.decode(-66340223618131L)) && !Objects.equals(brand, StringDecoder.decode(-66344518585427L))) {
                value = value.replace(StringDecoder.decode(-66357403487315L), StringDecoder.decode(-66348813552723L));
            }
            // Both keys share this branch, and the key decides which field receives the result.
            if (Objects.equals(caseKey, StringDecoder.decode(-66374583356499L))) {
                coolantTempText = value;
            }
            if (Objects.equals(caseKey, StringDecoder.decode(-66292978977875L))) {
                languageCode = value;
            }
        }
        if (Objects.equals(caseKey, StringDecoder.decode(-66469072637011L))) {
            int end = 8;
            // Normally reads indexes 6 to 8. A leading byte of 32 skips that space and shifts the
            // end to 9, and a non-space at the end extends it by one. So the branch can read up to
            // index 10, and the array must be long enough for that.
            if (display[start] == 32) {
                start++;
                end = 9;
            }
            if (display[end] != 32) end++;

            for (int i = start; i <= end; i++) {
                if (display[i] == 168) {
                    text.append(StringDecoder.decode(-66512022309971L));
                } else if (display[i] == 162) {
                    text.append(StringDecoder.decode(-66503432375379L));
                } else {
                    text.append((char) Integer.parseInt(Integer.toHexString(display[i]), 16));
                }
            }
            value = text.toString().replaceAll(StringDecoder.decode(-66391763225683L), StringDecoder.decode(-66430417931347L));
            if (statusText.contains(StringDecoder.decode(-66417533029459L))) {
                try {
                    value = text.toString().replaceAll(StringDecoder.decode(-66048165842003L), StringDecoder.decode(-66061050743891L));
                    int temp = 0;
                    if (Objects.equals(DashboardFragment.defaultText, StringDecoder.decode(-66082525580371L))) {
                        // Whole-number conversion with no decimal insert. For example, 100 times
                        // 0.621371 rounds to 62, and the other direction turns 62 back into 100.
                        temp = (int) Math.round(Float.parseFloat(value) * 0.621371);
                    } else {
                        temp = (int) Math.round(Float.parseFloat(value) / 0.621371);
                    }
                    value = String.valueOf(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            fuelText = text.toString().replaceAll(StringDecoder.decode(-66099705449555L), StringDecoder.decode(-66000921201747L));
        }
        if (Objects.equals(caseKey, StringDecoder.decode(-65988036299859L))) {
            for (int i = start; i <= 9; i++) {
                if (display[i] == 168) {
                    text.append(StringDecoder.decode(-66026691005523L));
                } else if (display[i] == 162) {
                    text.append(StringDecoder.decode(-66189899762771L));
                } else {
                    text.append((char) Integer.parseInt(Integer.toHexString(display[i]), 16));
                }
            }
            // Cut to five characters, but start is left unchanged.
            if (text.length() > 5) text.delete(5, text.length());
            value = text.toString().replaceAll(StringDecoder.decode(-66181309828179L), StringDecoder.decode(-66237144403027L));
            if (statusText.contains(StringDecoder.decode(-66241439370323L))) {
                try {
                    value = text.toString().replaceAll(StringDecoder.decode(-66112590351443L), StringDecoder.decode(-66142655122515L));
                    int temp = 0;
                    if (Objects.equals(DashboardFragment.modeSetting, StringDecoder.decode(-66146950089811L))) {
                        // Keeps one decimal by scaling by ten. For example, 6.2/0.6214*10 is about
                        // 99.8, which rounds to 100 and becomes "10", separator, "0".
                        temp = (int) Math.round(Float.parseFloat(value) / 0.6214 * 10);
                    } else {
                        temp = (int) Math.round(Float.parseFloat(value) * 0.6214 * 10);
                    }
                    StringBuilder stringBuilder2 = new StringBuilder(String.valueOf(temp));
                    stringBuilder2.insert(stringBuilder2.length() - 1, StringDecoder.decode(-66872799562835L));
                    value = stringBuilder2.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!Objects.equals(brand, StringDecoder.decode(-66864209628243L)) && !Objects.equals(brand, StringDecoder.decode(-66868504595539L))) {
                value = value.replace(StringDecoder.decode(-66881389497427L), StringDecoder.decode(-66907159301203L));
            }
            labelE = value;
        }
        return value;
    }

    public static int[] buildQueryB() {
        return appendChecksum(new int[]{59, 5, 128, CODE_A, 4, CODE_B, 0});
    }

    /**
     * Clears every listed StatusFlags field in one call; it keeps no state of its own.
     */
    public static void resetFlags() {
        StatusFlags.flagLowerY = false;
        StatusFlags.flagLowerX = false;
        StatusFlags.flagLowerG = false;
        StatusFlags.flagLowerH = false;
        StatusFlags.flagLowerI = false;
        StatusFlags.flagLowerJ = false;
        StatusFlags.flagLowerM = false;
        StatusFlags.flagLowerN = false;
        StatusFlags.flagLowerK = false;
        StatusFlags.flagLowerL = false;
        StatusFlags.flagLowerQ = false;
        StatusFlags.flagLowerP = false;
        StatusFlags.flagLowerT = false;
        StatusFlags.flagLowerU = false;
        StatusFlags.flagA = false;
        StatusFlags.flagC = false;
        StatusFlags.flagB = false;
        StatusFlags.flagD = false;
        StatusFlags.flagE = false;
    }

    public static int[] buildQueryC() {
        return appendChecksum(new int[]{59, 5, 128, CODE_A, 5, CODE_B, 0});
    }

    /**
     * Same edge-triggered pattern as startLoop, gated by flagW0 and lightLoopRunning, with its own
     * timer and with lightDelayMs as the delay.
     */
    public static void startLightLoop() {
        if (flagW0 && !lightLoopRunning) {
            // Cancels lightTimer before sending, so a pending task on that timer cannot fire after
            // this start.
            if (lightTimer != null) {
                try {
                    lightTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            System.out.println(StringDecoder.decode(-54477523946579L));
            if (Objects.equals(activeSourceName, StringDecoder.decode(-54576308194387L))) {
                UsbService.sendFrame(appendChecksum(frameCmdY4), false);
            } else UsbService.sendFrame(frameCmdT4, false);
            // Save the start time of the command
            elapsedA = System.currentTimeMillis();
            lightLoopRunning = true;
            startTime = elapsedA;

            // Schedule the clearing of the command after the timeout period
            lightLoopTimer = new Timer();
            lightLoopTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs after lightDelayMs and sends the clearing frame that matches the
                    // source.
                    if (Objects.equals(activeSourceName, StringDecoder.decode(-64098250689619L))) {
                        UsbService.sendFrame(appendChecksum(offPacketB), false);// Clear the command
                    } else {
                        UsbService.sendFrame(pollPacketB, false);
                    }

                    long currentTime = System.currentTimeMillis();
                    // Turns the saved start time into the delay until this task ran. For example,
                    // a start at 5000 and a run at 7000 gives 2000.
                    elapsedA = (currentTime - elapsedA);
                    // Print the duration
                    System.out.println(StringDecoder.decode(-64252869512275L) + elapsedA);
                    // Reset the state
                    startTime = 0;
                    lastUpdateMs = System.currentTimeMillis();
                }
            };
            lightLoopTimer.schedule(lightLoopTask, lightDelayMs);
        }
    }

    /**
     * A five-element array sent through appendChecksum, built fresh on every call.
     */
    public static int[] buildWakeCommand() {
        return appendChecksum(new int[]{104, 3, 128, 29, 0});
    }
	/*
	 * Keeps the app's shared state in static fields and builds the int frames it sends through
	 * UsbService. In each frame the second byte counts the bytes after it, and appendChecksum seals
	 * the frame by writing the XOR of all earlier bytes into the last slot; the fixed packets below
	 * already end in that byte. Text frames are centred to 20 characters, encoded and placed after a
	 * header. handleKeyEvent turns a stream of key codes into tap, repeat and release sends, using
	 * press counters and flags that the 800 ms pressTimer clears once codes stop arriving.
	 * scheduleDelayedSend runs a PendingSendTask on a Timer thread, which sends an ack and then
	 * resends the screen named by DashboardFragment.restoreTarget.
	 */

    public static boolean shouldClearRetried = true;
    public static boolean statusFlag = false;
    public static boolean frameBytesStored = false;
    public static boolean toggleState = false;
    public static int selectionIndex = 0;
    public static boolean primaryEnabled = true;
    public static boolean secondaryEnabled = true;
    public static boolean tertiaryEnabled = true;
    public static boolean quaternaryEnabled = true;
    public static boolean optionalEnabled = false;
    /**
     * Press count from which a press with flagN0 set sends the follow-up frame; at 0 every
     * press passes the count test.
     */
    static int repeatThreshold = 0;

    /**
     * Marks that a repeat packet went out during the current press; it blocks the release packet
     * and makes the release send buildXml instead.
     */
    static boolean repeatSent = false;
    /**
     * Set when the first press sent a tap packet; a later follow-up or release closes it with
     * buildXml.
     */
    static boolean tapSent = false;
    static boolean stateChanged = false;
    static int eventCount = 0;

    /**
     * Parses two characters at a time as base 16, so "0A1F" gives {10, 31}. The array is sized
     * from the padded length; a pair that is not hex throws NumberFormatException, a null string
     * throws NullPointerException, and an empty string gives an empty array.
     */
    public static int[] parseHexBytes(String hex) {
        // pad odd-length strings at the front
        if (hex.length() % 2 != 0) {
            hex = StringDecoder.decode(-69664528305235L) + hex;
        }

        int[] result = new int[hex.length() / 2];

        StringDecoder.decode(-69552859155539L);
        int idx = 0;
        int next;
        for (int pos = 0; pos <= hex.length() - 1; pos = next) {
            next = pos + 2;
            String hexPair = hex.substring(pos, next);
            result[idx] = Integer.parseInt(hexPair, 16);
            idx++;
        }

        return result;
    }

    /**
     * True when remoteResponse equals INFO_TEXT; any exception, such as one from a null remoteResponse,
     * is logged and gives false. isNavActive and isAudioActive make the same test.
     */
    public static boolean isRadioActive() {
        try {
            return remoteResponse.equals(INFO_TEXT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setLockFlag(boolean lock) {
        lockFlag = lock;
    }

    /**
     * Builds a sealed text frame: four header bytes, a command byte and subtype chosen from the
     * channel, the padded text in the charset from StringDecoder, and a checksum. With 20 text
     * bytes the frame is 27 ints long, matching the 25 in its second byte.
     */
    public static int[] buildMessage(String prefix, int channel, boolean flagOrigin) {

        String text = prefix;
        int chan = channel;


        // flagOrigin ignores both arguments and uses defaultText and defaultIndex.
        if (flagOrigin) {
            text = defaultText;
            chan = defaultIndex;
        }

        String deviceBrand = IbusCommandHandler.brand;
        String locale = Locale.getDefault().getDisplayLanguage();


        // The text goes through stripAccents only when the brand matches neither of two names and
        // the display language differs from a third value.
        if (!Objects.equals(deviceBrand, StringDecoder.decode(-67104727796819L))) {

            if (!Objects.equals(locale, StringDecoder.decode(-67134792567891L))) {

                if (!Objects.equals(deviceBrand, StringDecoder.decode(-67285116423251L))) {

                    Log.i(StringDecoder.decode(-67289411390547L), deviceBrand);

                    text = IbusCommandHandler.stripAccents(text);
                }
            }
        }


        // Ensure text is at least 20 chars (pad on both sides, the extra one on the left)
        if (text.length() < 20) {
            // A 15-character text gives padding 5, so leftPad 3 and rightPad 2; text of 20 or more
            // characters is left unchanged.
            int padding = 20 - text.length();
            int leftPad, rightPad;

            if (padding % 2 == 0) {
                leftPad = padding / 2;
                rightPad = padding / 2;
            } else {
                rightPad = padding / 2;
                leftPad = padding / 2 + 1;
            }

            for (int i = 0; i < leftPad; i++) {
                text = StringDecoder.decode(-67293706357843L) + text;
            }
            for (int i = 0; i < rightPad; i++) {
                text = text + StringDecoder.decode(-67319476161619L);
            }
        }


        int[] headerBytes = {104, 25, 128, 26};


        // Channels 1 to 4 switch the command to 55 with subtypes 4, 1, 3 and 5; channel 0 and any
        // other value keep 53 with subtype 0.
        int cmd = 53;
        int subtype;

        switch (chan) {
            case 1:
                cmd = 55;
                subtype = 4;
                break;
            case 2:

                cmd = 55;
                subtype = 1;
                break;
            case 3:

                subtype = 3;
                cmd = 55;
                break;
            case 4:

                subtype = 5;
                cmd = 55;
                break;
            case 0:
                subtype = 0;
                break;

            default:
                subtype = 0;
                break;
        }


        // Layout: indexes 0 to 3 are the header, 4 the command, 5 the subtype, and the text bytes
        // start at 6.
        ArrayList<Integer> frame = new ArrayList<>();
        for (int b : headerBytes) {
            frame.add(b);
        }
        frame.add(cmd);
        frame.add(subtype);


        // If the charset is unsupported, the exception is logged and the 20 zero bytes stand in
        // for the text.
        byte[] encodedBytes = new byte[20];
        try {
            encodedBytes = text.getBytes(StringDecoder.decode(-67310886227027L));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Byte is signed and no mask is applied, so encoded bytes above 127 enter the frame as
        // negative ints.
        for (byte b : encodedBytes) {
            frame.add((int) b);
        }


        // Placeholder that appendChecksum overwrites with the checksum.
        frame.add(0);


        int[] result = new int[frame.size()];
        for (int j = 0; j < frame.size(); j++) {
            result[j] = frame.get(j);
        }

        // delegate to appendChecksum
        return appendChecksum(result);


    }

    public static boolean isNavActive() {
        try {
            return remoteResponse.equals(INFO_TEXT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Picks levelLabel from three ranges, below 70, 70 to 129 and 130 up, so 100 picks the middle
     * label; nothing changes while isLabelEnabled is false.
     */
    public static void updateLevelLabel(int updatedValue) {
        if (isLabelEnabled) {
            if (updatedValue < 70) {
                levelLabel = StringDecoder.decode(-69273686281299L);
            } else if (updatedValue >= 70 && updatedValue < 130) {
                levelLabel = StringDecoder.decode(-69312340986963L);
            } else if (updatedValue >= 130) {
                levelLabel = StringDecoder.decode(-69333815823443L);
            }
        }
    }

    /**
     * Treats codes 32 to 63 as group A presses, 64 to 95 as group B presses, and anything else as
     * the end of a press, sending frames as counts and flags dictate. Example: a first code 40
     * sets pressCountA to 1 and hasFlagA and, with isSingleTapEnabled, sends
     * buildNextFrame(true); a following code 0 with isUsbReady sends buildNextFrame(false)
     * and sets flagN0. If nothing more arrives within 800 ms, pressTimer clears everything. A
     * call can block for sleepDelayMs.
     */
    public static void handleKeyEvent(int code) {

        // The code is dropped without touching the timer or the counters.
        if (!isFlagFour && !isUsbReady) {

            return;
        }


        // Restarting keeps the 800 ms window measured from the latest code.
        pressTimer.cancel();
        pressTimer.start();

        boolean sourceKey = false;
        if (code >= 32 && code < 64) {
            pressCountA++;
            sourceKey = true;
            hasFlagA = true;
            totalPresses++;
        }
        boolean channelKey = false;
        if (code >= 64 && code < 96) {
            pressCountB++;
            channelKey = true;
            flagF2 = true;
            totalPresses++;
        }

        if (!sourceKey && !channelKey) {

            // A release sends the plain packet for each held group only after a single press, or
            // always when activeSourceName matches, and only if no repeat went out during the
            // press.
            if ((pressCountB == 1 || pressCountA == 1 || activeSourceName.equals(StringDecoder.decode(-68277253868627L))) && isUsbReady && !repeatSent) {

                if (flagF2) {
                    UsbService.sendFrame(buildPreviousFrame(false), true);
                    flagN0 = true;
                }

                if (hasFlagA) {
                    UsbService.sendFrame(buildNextFrame(false), true);
                    flagN0 = true;
                }
            }

            // Without a send the counts restart; with one they are kept alongside flagN0 so
            // the next press sends the follow-up frame.
            if (!flagN0) {
                pressCountB = 0;
                pressCountA = 0;
            }
            hasFlagA = false;
            flagF2 = false;
            flagH2 = false;
            totalPresses = 0;


            // After a repeat, or after a tap packet followed by more presses, the release closes
            // the sequence with buildXml once sleepDelayMs has passed on this thread.
            if ((repeatSent || (tapSent && (pressCountA > 1 || pressCountB > 1))) && !flagN0) {

                repeatSent = false;
                tapSent = false;


                try {
                    Thread.sleep(sleepDelayMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                UsbService.sendFrame(buildXml(), true);

            }
        }

        // totalPresses was zeroed on release, so this runs only for presses: a second press with
        // no release in between sends the repeat packet for the pressed group, under the same
        // counter and connection test as taps.
        if (totalPresses > 1 && !flagN0 && isFlagFour) {


            if (counter <= currentSpeed && (StatusFlags.enabled || isConnected)) {


                if (sourceKey) {

                    UsbService.sendFrame(buildNextFrame(true), true);
                    repeatSent = true;
                }


                if (channelKey) {

                    UsbService.sendFrame(buildPreviousFrame(true), true);
                    repeatSent = true;

                }
            }
        }


        // Group A order: a pending reset is served first, then a follow-up after flagN0, then
        // a chord with group B, then the tap send.
        if (sourceKey) {

            // flagH2 stays true here, so every later press in the sequence also sends
            // buildXml until a release or pressTimer clears it.
            if (flagH2) {
                pressCountB = 0;
                pressCountA = 0;
                flagN0 = false;
                UsbService.sendFrame(buildXml(), true);

            }

            // With tapSent the tap is closed by the repeat packet, a pause and buildXml; either
            // way the counters and held flags are cleared and flagH2 is set.
            if (pressCountA >= repeatThreshold && flagN0) {

                if (!tapSent) {

                    UsbService.sendFrame(buildXml(), true);

                } else {
                    UsbService.sendFrame(buildNextFrame(true), true);
                    tapSent = false;


                    try {
                        Thread.sleep(sleepDelayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    UsbService.sendFrame(buildXml(), true);
                }
                // reset state
                pressCountB = 0;
                pressCountA = 0;
                hasFlagA = false;
                flagF2 = false;

                flagN0 = false;
                flagH2 = true;

            }

            // flagF2 here means a group B code came before this one with no release between
            // them, and the pair is answered with buildXml.
            if (flagF2) {

                UsbService.sendFrame(buildXml(), true);
                flagF2 = false;
                hasFlagA = false;
            }

            // Only the first press of the group sends a tap packet, and only while counter <=
            // currentSpeed and StatusFlags.enabled or isConnected holds.
            if (pressCountA == 1 && isSingleTapEnabled && counter <= currentSpeed && (StatusFlags.enabled || isConnected)) {

                UsbService.sendFrame(buildNextFrame(true), true);
                tapSent = true;
            }
        }


        // Mirrors the group A handling, with pressCountB, hasFlagA and buildPreviousFrame in place of
        // pressCountA, flagF2 and buildNextFrame.
        if (channelKey) {


            if (flagH2) {
                pressCountB = 0;
                pressCountA = 0;
                flagN0 = false;
                UsbService.sendFrame(buildXml(), true);

            }

            if (pressCountB >= repeatThreshold && flagN0) {


                if (!tapSent) {

                    UsbService.sendFrame(buildXml(), true);

                } else {

                    UsbService.sendFrame(buildPreviousFrame(true), true);
                    tapSent = false;


                    try {
                        Thread.sleep(sleepDelayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    UsbService.sendFrame(buildXml(), true);

                }
                // reset state
                pressCountB = 0;
                pressCountA = 0;

                hasFlagA = false;
                flagF2 = false;
                flagN0 = false;
                flagH2 = true;
            }

            if (hasFlagA) {

                UsbService.sendFrame(buildXml(), true);
                hasFlagA = false;
                flagF2 = false;
            }

            if (pressCountB == 1 && isSingleTapEnabled && counter <= currentSpeed && (StatusFlags.enabled || isConnected)) {

                UsbService.sendFrame(buildPreviousFrame(true), true);
                tapSent = true;


            }
        }
    }

    public static boolean isAudioActive() {
        try {
            return remoteResponse.equals(INFO_TEXT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Needs more than six entries and CarStatusFlags.extraEnabled; data[5] of 1 or 0 sets
     * CarStatusFlags.seventhEnabled, and any other value leaves it unchanged.
     */
    static void applyStatusFrame(int[] data) {
        if (data.length > 6 && CarStatusFlags.extraEnabled) {

            switch (data[5]) {
                case 1:
                    CarStatusFlags.seventhEnabled = true;
                    break;
                case 0:
                    CarStatusFlags.seventhEnabled = false;
                    break;
            }
        }
    }

    /**
     * Copies chosen bytes of a frame longer than 20 into bytesState and then sets
     * frameBytesStored. With altLayout only slot 0 is written, from index 23; otherwise slots 0
     * and 1 come from indexes 19 and 20, and when activeSourceName matches and the frame is longer
     * than 21, slots 2 and 3 come from indexes 11 and 22. Slots not written keep their earlier
     * values.
     */
    public static void storeFrameBytes(int[] data) {
        if (data.length > 20) {
            if (altLayout) {

                if (data.length > 23) bytesState[0] = data[23];

            } else {
                bytesState[0] = data[19];


                Log.i(StringDecoder.decode(-70089730067539L), StringDecoder.decode(-69956586081363L) + Integer.toHexString(data[19]));

                bytesState[1] = data[20];


                Log.i(StringDecoder.decode(-69995240787027L), StringDecoder.decode(-68522067004499L) + Integer.toHexString(data[20]));

                if (activeSourceName.equals(StringDecoder.decode(-68530656939091L))) {

                    if (data.length > 21) {
                        bytesState[2] = data[11];


                        Log.i(StringDecoder.decode(-68547836808275L), StringDecoder.decode(-68569311644755L) + Integer.toHexString(data[11]));

                        bytesState[3] = data[22];


                        Log.i(StringDecoder.decode(-68655210990675L), StringDecoder.decode(-68693865696339L) + Integer.toHexString(data[22]));
                    }
                }

            }

            frameBytesStored = true;

        }
    }

    /**
     * Seals the frame in place and returns the same array: the last slot is zeroed, then set to
     * the XOR of every byte. Example: {5, 3, 0} gives 5^3 = 6, so {5, 3, 6}. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] appendChecksum(int[] frame) {
        int index = 0;


        // The loop XORs the last slot in as well, so zeroing it first makes resealing an already
        // sealed frame give the same checksum.
        if (frame[frame.length - 1] != 0) {
            frame[frame.length - 1] = 0;
        }


        int checksum = frame[0];


        while (index < frame.length - 1) {
            index++;
            checksum ^= frame[index];
        }


        frame[frame.length - 1] = checksum;

        // Return sealed frame

        return frame;
    }

    /**
     * Schedules one PendingSendTask to run after ms milliseconds on a new Timer, cancelling the
     * previous timer and task. Requests are ignored while isTimerRunning is true, and only an
     * extended request sets it, so a plain request can replace another plain one but not a pending
     * extended one. Every exception is swallowed.
     */
    public static void scheduleDelayedSend(int ms, boolean useActiveConfig) {
        try {
            if (!isTimerRunning) {
                isTimerRunning = useActiveConfig;

                if (pollTimer != null && pollTask != null) {
                    // Cancelling the old timer and task discards anything still scheduled, so only
                    // the newest task can fire.
                    pollTimer.cancel();
                    pollTask.cancel();
                }

                pollTimer = new Timer();
                pollTask = new PendingSendTask(useActiveConfig);

                try {
                    pollTimer.schedule(pollTask, ms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {


        }
    }

    /**
     * Reads data[4], so data needs at least five entries. Codes 1 and 2 keep the initial name but
     * set lastCommandCode to 5 and 4; 9 and 10 both give 16; an unlisted code returns a fallback
     * name and leaves lastCommandCode as it was. Example: data[4] = 4 sets lastCommandCode to 19.
     */
    public static String mapCommandName(int[] data) {
        String commandName = StringDecoder.decode(-66898569366611L);

        switch (data[4]) {
            case 1:
                lastCommandCode = 5;
                break;
            case 2:
                lastCommandCode = 4;
                break;
            case 3:
                commandName = StringDecoder.decode(-66902864333907L);
                lastCommandCode = 17;
                break;
            case 4:
                commandName = StringDecoder.decode(-66816964987987L);
                lastCommandCode = 19;
                break;
            case 5:
                commandName = StringDecoder.decode(-67027418385491L);
                lastCommandCode = 18;
                break;
            case 6:
                commandName = StringDecoder.decode(-66945814006867L);
                lastCommandCode = 11;
                break;
            case 9:
                commandName = StringDecoder.decode(-66954403941459L);
                lastCommandCode = 16;
                break;
            case 10:
                commandName = StringDecoder.decode(-66997353614419L);
                lastCommandCode = 16;
                break;
            case 15:
                commandName = StringDecoder.decode(-66606511590483L);
                lastCommandCode = 15;
                break;
            case 16:
                commandName = StringDecoder.decode(-66653756230739L);
                lastCommandCode = 20;
                break;
            case 17:
                commandName = StringDecoder.decode(-66546382048339L);
                lastCommandCode = 21;
                break;
            case 18:
                commandName = StringDecoder.decode(-66576446819411L);
                lastCommandCode = 22;
                break;
            case 19:
                commandName = StringDecoder.decode(-66774015315027L);
                lastCommandCode = 23;
                break;
            case 20:
                commandName = StringDecoder.decode(-66683821001811L);
                lastCommandCode = 24;
                break;
            default:
                commandName = StringDecoder.decode(-66709590805587L);
                break;
        }

        return commandName;
    }

    /**
     * True when currentSource equals EXPECTED_STATE, false on any exception; isPhoneSourceActive
     * makes the same test.
     */
    public static boolean isPhoneActive() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Timer job made by scheduleDelayedSend: an extended run first sends ackPacket with each flag
     * value and waits 100 ms, then every run resends the screen named by
     * DashboardFragment.restoreTarget, or sends ackPacket alone when the target matches the first name
     * tested.
     */
    private static class PendingSendTask extends TimerTask {
        /**
         * If true, the ack packet is sent first and the running flag is cleared
         */
        private boolean send;

        public PendingSendTask(boolean isExtended) {
            this.send = isExtended;
        }

        @Override
        public void run() {
            // ignore all exceptions
            try {
                if (send) {
                    // Clearing this first lets scheduleDelayedSend accept new requests while this
                    // task is still sending.
                    isTimerRunning = false;
                    UsbService.sendFrame(ackPacket, true);
                    UsbService.sendFrame(ackPacket, false);
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // resend the screen selected by the label
                String label = DashboardFragment.restoreTarget;
                // notified is cleared only after these sends, so a sendTextMessage reached here
                // while it is still true returns without sending. Any exception or error is
                // swallowed, and one thrown before the end leaves notified as it was.
                if (!Objects.equals(label, StringDecoder.decode(-65064618331219L))) {
                    if (label.equals(StringDecoder.decode(-65807647673427L))) {
                        showTemperatureText(pendingCommand);
                    } else if (label.equals(StringDecoder.decode(-65816237608019L))) {
                        sendVolumeMessage(counterOne);
                    } else if (label.equals(StringDecoder.decode(-65713158392915L))) {
                        // A counterTwo of -500 is shown as 0.
                        if (counterTwo == -500) {
                            sendTextMessage(0);
                        } else {
                            sendTextMessage(counterTwo);
                        }
                    } else if (label.equals(StringDecoder.decode(-65747518131283L))) {
                        showVolumeOnScreen(counterThree);
                    }
                } else {
                    UsbService.sendFrame(ackPacket, false);
                }

                // —— clear global flag ——
                NotificationService.notified = false;

            } catch (Exception ignore) {
            } catch (Error ignore) {
                // never propagate
            }
        }

    }

    /**
     * Builds a sealed nine-byte frame from the device clock: 0x3B, length byte 7, 0x80,
     * DEFAULT_CHANNEL, 2, then day of month, month and year, then the checksum.
     */
    public static int[] buildDateMessage() {

        int[] data = new int[9];


        data[0] = 0x3B;
        data[1] = 7;
        data[2] = 0x80;


        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so adding 1 gives 1 to 12.
        int month = cal.get(Calendar.MONTH) + 1;
        // Years 2000 to 2099 become 0 to 99, which fit in one byte.
        int year = cal.get(Calendar.YEAR) - 2000;


        data[3] = DEFAULT_CHANNEL;
        data[4] = 2;


        data[5] = day;
        data[6] = month;
        data[7] = year;

        data[8] = 0;


        return appendChecksum(data);


    }

    /**
     * Formats a temperature line, optionally followed by a battery reading from counterOne,
     * centres it to 20 characters, encodes it and sends it after HEADER_BYTES with a checksum. It
     * does nothing while NotificationService.notified is true, and it reads its text through
     * MainActivity's contexts and resources.
     */
    public static void sendTextMessage(int tempValue) {
        if (NotificationService.notified) {
            return;
        }

        String message = MainActivity.instance.getString(R.string.message_simple);

        String devBrand = IbusCommandHandler.brand;
        // Two brands use the string as loaded, three reload it from MainActivity.localeResources,
        // and any other brand gets stripAccents.
        if (Objects.equals(devBrand, StringDecoder.decode(-53807509048403L)) ||
                Objects.equals(devBrand, StringDecoder.decode(-53837573819475L))) {

        } else if (Objects.equals(devBrand, StringDecoder.decode(-53824688917587L)) ||
                Objects.equals(devBrand, StringDecoder.decode(-53854753688659L)) ||
                Objects.equals(devBrand, StringDecoder.decode(-53867638590547L))) {
            message = MainActivity.localeResources.getString(R.string.message_simple);
        } else {
            message = stripAccents(message);
        }

        // The two-value layout needs prefs and appContext present and the temperature preference
        // true; otherwise the single-value branch runs.
        if (MainActivity.prefs != null && MainActivity.instance != null
                && MainActivity.prefs.getBoolean(MainActivity.instance.getString(R.string.temperature), false)) {

            // Only the first character of the loaded message is kept as the label.
            String temperaturePrefix = message.substring(0, 1);

            // Extra fragments are added for 0 to 99 and again below 10, or for -9 to -1; values of
            // 100 or more and -10 or less get none.
            if (tempValue < 100 && tempValue >= 0) {
                temperaturePrefix += StringDecoder.decode(-53863343623251L);
                if (tempValue < 10) {
                    temperaturePrefix += StringDecoder.decode(-53751674473555L);
                }
            } else if (tempValue < 0 && tempValue > -10) {
                temperaturePrefix += StringDecoder.decode(-53743084538963L);
            }

            message = temperaturePrefix + StringDecoder.decode(-53768854342739L) + tempValue +
                    StringDecoder.decode(-53760264408147L) + DashboardFragment.temperatureUnit;

            String labelText = MainActivity.instance.getString(R.string.battery);

            String batteryDevBrand = IbusCommandHandler.brand;
            if (Objects.equals(batteryDevBrand, StringDecoder.decode(-53786034211923L)) ||
                    Objects.equals(batteryDevBrand, StringDecoder.decode(-53798919113811L))) {

            } else if (Objects.equals(batteryDevBrand, StringDecoder.decode(-53803214081107L)) ||
                    Objects.equals(batteryDevBrand, StringDecoder.decode(-53403782122579L)) ||
                    Objects.equals(batteryDevBrand, StringDecoder.decode(-53399487155283L))) {
                labelText = MainActivity.localeResources.getString(R.string.battery);
            } else {
                labelText = stripAccents(labelText);
            }

            message += StringDecoder.decode(-53412372057171L) + labelText.charAt(0);

            if (counterOne < 100 && counterOne >= 0) {
                message += StringDecoder.decode(-53429551926355L);
                if (counterOne < 10) {
                    message += StringDecoder.decode(-53455321730131L);
                }
            } else if (counterOne < 0 && counterOne > -10) {
                message += StringDecoder.decode(-53446731795539L);
            }

            message += StringDecoder.decode(-53335062645843L) + counterOne + DashboardFragment.temperatureUnit;

        } else {

            if (tempValue < 100 && tempValue >= 0) {
                message += StringDecoder.decode(-53326472711251L);
                if (tempValue < 10) {
                    message += StringDecoder.decode(-53352242515027L);
                }
            } else if (tempValue < 0 && tempValue > -10) {
                message += StringDecoder.decode(-53343652580435L);
            }

            message += StringDecoder.decode(-53369422384211L) + tempValue +
                    StringDecoder.decode(-53360832449619L) + DashboardFragment.temperatureUnit;
        }

        // Same centring as buildMessage: 17 characters give pad 3, leftPad 2 and rightPad 1.
        if (message.length() < 20) {
            int pad = 20 - message.length();
            int leftPad, rightPad;

            if (pad % 2 == 0) {
                leftPad = pad / 2;
                rightPad = leftPad;
            } else {
                rightPad = pad / 2;
                leftPad = rightPad + 1;
            }

            for (int i = 0; i < leftPad; i++) {
                message = StringDecoder.decode(-53386602253395L) + message;
            }

            for (int j = 0; j < rightPad; j++) {
                message = message + StringDecoder.decode(-53378012318803L);
            }
        }

        byte[] bytes = new byte[message.length()];

        try {
            bytes = message.getBytes(StringDecoder.decode(-53541221076051L));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sized from the character count; when the encoding yields fewer bytes, the remaining
        // entries stay 0.
        int[] data = new int[message.length()];
        for (int index = 0; index < bytes.length; index++) {
            data[index] = bytes[index];

            // Three negative values, which come from encoded bytes above 127, are replaced by
            // fixed codes; other negative bytes are sent unchanged.
            if (data[index] == -80) {
                data[index] = 168;
            }

            if (data[index] == -4) {
                data[index] = 166;
            }

            if (data[index] == -42) {
                data[index] = 162;
            }
        }

        ArrayList<Integer> bytesList = new ArrayList<>();

        for (int header : HEADER_BYTES) {
            bytesList.add(header);
        }

        for (int datum : data) {
            bytesList.add(datum);
        }

        // Placeholder for the checksum written by appendChecksum.
        bytesList.add(0);

        int[] frameArray = new int[bytesList.size()];

        for (int index = 0; index < bytesList.size(); index++) {
            frameArray[index] = bytesList.get(index);
        }

        int[] result = appendChecksum(frameArray);

        UsbService.sendFrame(result, false);
    }

    public static boolean isPhoneSourceActive() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a sealed eight-byte frame with type at index 6. With DEFAULT_CHANNEL 64 and type 1,
     * 59^6^128^64^9^0^1 = 245, giving {59, 6, 128, 64, 9, 0, 1, 245}.
     */
    public static int[] buildSettingMessage(int type) {

        return appendChecksum(new int[]{59, 6, 128, DEFAULT_CHANNEL, 9, 0, type, 0});
    }
	/*
	 * Holds shared static state for a vehicle bus link and builds the int-array frames sent through
	 * UsbService.sendFrame. Builders take a fixed command table or header, insert runtime values such
	 * as the time, positions, menu codes or centred text, and pass the array through appendChecksum
	 * before sending. Text screens are padded to a fixed width, encoded to bytes and wrapped in
	 * HEADER_BYTES. Two CountDownTimers, the blocking startup animation and scheduleRefresh drive
	 * repeated sends. Button bytes, speed readings and parsed packets update flags such as
	 * isSpeedActive, speedLevelIndex and doneFlag, which later calls read; every field is a plain
	 * static shared by any calling thread.
	 */
	/**
	 * Declared abstract and holds only static members, so it is used through the class name rather
	 * than through instances.
	 */

    public static boolean isPending = false;
    public static int tempLastRaw = 0;
    public static int totalDistance = 0;
    public static boolean featureEnabled = true;
    static boolean delayActive = false;
    static boolean pendingUpdate = false;
    static int refreshDelay = 2000;
    /**
     * Set by bit 3 of a button byte and cleared by bits 2 and 1 in handleButtonEvent.
     */
    static boolean isSpeedActive = false;
    static boolean autoStartAllowed = false;
    /**
     * Index into the speed thresholds in adjustVolumeForSpeed. It persists between calls, so the
     * volume moves only when a band boundary is crossed, not on every reading.
     */
    static int speedLevelIndex = 0;
    /**
     * Page fields for buildSetPageCommandA and B: both use channel 65 at index 3; A puts 8 and B
     * puts 4 at index 5.
     */
    private static int pageChannel = 65;
    private static int pageValueB = 4;
    private static int pageValueA = 8;

    /**
     * Sends the reset frame, then clears flagAlternate so later code sees the alternate state as
     * off.
     */
    public static void clearDisplay() {
        UsbService.sendFrame(buildModelPacket(true), false);
        flagAlternate = false;
    }

    /**
     * Returns false instead of throwing when currentSource is null, because the
     * NullPointerException from equals is caught. isKeyMatchB through F have the same body.
     */
    public static boolean isKeyMatchA() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hour (0–23 from HOUR_OF_DAY) and minute go in as plain integers at indexes 5 and 6, so 14:05
     * gives 14 and 5. Index 4 is 0x01, where the position and value commands use 0x0f and 0x10.
     */
    public static int[] buildTimeMessage() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.get(Calendar.AM_PM);
        int minute = calendar.get(Calendar.MINUTE);
        int[] data = new int[]{0x3b, 0x06, 0x80, DEFAULT_CHANNEL, 0x01, hour, minute, 0x00};
        return appendChecksum(data);
    }

    /**
     * Builds one text frame in the layout chosen by isLongFormat, sends it, then calls
     * scheduleDelayedSend(1500, false). In the long layout, idx and mode set the mark entries on
     * either side of the centre.
     */
    static void showTwoLines(String title, String left, int idx, int mode) {
        StringDecoder.decode(-56363014589523L);
        int[] packet;
        // Short layout: both texts are joined with a decoded separator and centred in 20
        // characters.
        if (!isLongFormat) {
            String fullText = title + StringDecoder.decode(-56350129687635L) + left;
            // Centring gives the odd extra space to the left. A 13-character text gives len 7,
            // padLeft 4 and padRight 3. Text of 20 characters or more is neither padded nor
            // trimmed, so the frame grows past 28 entries.
            if (fullText.length() < 20) {
                int len = 20 - fullText.length();
                int padLeft = (len % 2 == 0) ? (len / 2) : (len / 2 + 1);
                int padRight = (len % 2 == 0) ? (len / 2) : (len / 2);

                for (int i = 0; i < padLeft; i++) {
                    fullText = StringDecoder.decode(-56375899491411L) + fullText;
                }

                for (int i = 0; i < padRight; i++) {
                    fullText = fullText + StringDecoder.decode(-56367309556819L);
                }
            }
            // This buffer is replaced by the result of getBytes. If the encoding is rejected, it
            // stays all zeros at the text length and zeros are sent.
            byte[] byteText = new byte[fullText.length()];
            try {
                byteText = fullText.getBytes(StringDecoder.decode(-56393079360595L));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // textBytes is sized by character count and filled by byte count, so the encoding must
            // give one byte per character; otherwise the copy loop runs past the end of the array.
            int textLength = fullText.length();
            int[] textBytes = new int[textLength];

            for (int i = 0; i < byteText.length; i++) {
                textBytes[i] = byteText[i];
            }
            List<Integer> packetList = new ArrayList<>();

            for (int j : HEADER_BYTES) {
                packetList.add(j);
            }

            for (int k = 0; k < textLength; k++) {
                packetList.add(textBytes[k]);
            }
            // The trailing 0 is the last element handed to appendChecksum, as in the fixed
            // commands that end in 0x00.
            packetList.add(0);
            packet = new int[packetList.size()];
            for (int i = 0; i < packetList.size(); i++) {
                packet[i] = packetList.get(i);
            }
        } else {
            // Long layout: both texts first pass through a decoded replaceAll, then each is
            // centred in 6 characters.
            String formattedTitle = title.replaceAll(StringDecoder.decode(-56560583085139L), StringDecoder.decode(-56586352888915L));
            String formattedLeft = left.replaceAll(StringDecoder.decode(-56573467987027L), StringDecoder.decode(-56599237790803L));

            // The title takes the extra pad on the left: a 3-character title gives padLeft 2 and
            // padRight 1.
            if (formattedTitle.length() < 6) {
                int len = 6 - formattedTitle.length();
                int padLeft = (len % 2 == 0) ? (len / 2) : (len / 2 + 1);
                int padRight = (len % 2 == 0) ? (len / 2) : (len / 2);
                for (int i = 0; i < padLeft; i++) {
                    formattedTitle = StringDecoder.decode(-56603532758099L) + formattedTitle;
                }

                for (int i = 0; i < padRight; i++) {
                    formattedTitle = formattedTitle + StringDecoder.decode(-56594942823507L);
                }
            }

            // The second text gets the odd padding character on its right side.
            if (formattedLeft.length() < 6) {
                // A 3-character second text gives padLeft 1 and padRight 2. Texts longer than 6
                // are kept whole, which shifts every later entry.
                int len = 6 - formattedLeft.length();
                int padLeft = len / 2;
                int padRight = (len % 2 == 0) ? (len / 2) : (len / 2 + 1);
                for (int i = 0; i < padLeft; i++) {
                    formattedLeft = StringDecoder.decode(-56620712627283L) + formattedLeft;
                }

                for (int i = 0; i < padRight; i++) {
                    formattedLeft = formattedLeft + StringDecoder.decode(-56612122692691L);
                }
            }

            byte[] byteTitle = new byte[formattedTitle.length()];
            try {
                byteTitle = formattedTitle.getBytes(StringDecoder.decode(-56500453542995L));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int titleLength = formattedTitle.length();
            int[] titleBytes = new int[titleLength];
            for (int i = 0; i < byteTitle.length; i++) {
                titleBytes[i] = byteTitle[i];
            }

            byte[] byteLeft = new byte[formattedLeft.length()];
            try {
                byteLeft = formattedLeft.getBytes(StringDecoder.decode(-56547698183251L));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int leftLength = formattedLeft.length();
            int[] leftBytes = new int[leftLength];
            for (int i = 0; i < byteLeft.length; i++) {
                leftBytes[i] = byteLeft[i];
            }

            // Frame order: header (7), title (6), idx marks (4), mode marks (4), second text (6),
            // 0. With both texts at 6 or fewer characters that is 28 entries.
            List<Integer> packetList = new ArrayList<>();
            for (int j : HEADER_BYTES) {
                packetList.add(j);
            }
            for (int k = 0; k < titleLength; k++) {
                packetList.add(titleBytes[k]);
            }
            // Level marks between the two texts, filled by idx and mode.
            if (idx >= 1) {
                packetList.add(178);
                if (idx >= 2) {
                    packetList.add(181);
                    if (idx >= 3) {
                        packetList.add(183);
                    } else {
                        packetList.add(32);
                    }
                } else {
                    packetList.add(32);
                    packetList.add(32);
                }
                packetList.add(173);
            } else {
                packetList.add(32);
                packetList.add(32);
                packetList.add(32);
                packetList.add(32);
            }

            // Mirror of the idx block, also four entries. mode 1 gives 174,32,32,178, 2 gives
            // 174,32,181,178, and 3 or more gives 174,183,181,178.
            if (mode >= 1) {
                packetList.add(174);
                if (mode >= 2) {
                    if (mode >= 3) {
                        packetList.add(183);
                    } else {
                        packetList.add(32);
                    }
                    packetList.add(181);
                } else {
                    packetList.add(32);
                    packetList.add(32);
                }
                packetList.add(178);
            } else {
                packetList.add(32);
                packetList.add(32);
                packetList.add(32);
                packetList.add(32);
            }

            for (int k = 0; k < leftLength; k++) {
                packetList.add(leftBytes[k]);
            }

            packetList.add(0);
            packet = new int[packetList.size()];
            for (int i = 0; i < packetList.size(); i++) {
                packet[i] = packetList.get(i);
            }
        }
        // Both layouts reach this send and the 1500 delayed send; showTemperatureText sends
        // without the delayed call.
        UsbService.sendFrame(appendChecksum(packet), false);
        scheduleDelayedSend(1500, false);
    }

    public static boolean isKeyMatchB() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * pos and count are written unchanged, so values outside 0–255 are not clamped before
     * appendChecksum.
     */
    public static int[] buildSetPositionCommand(int pos, int count) {
        return appendChecksum(new int[]{0x3b, 0x06, 0x80, DEFAULT_CHANNEL, 0x0f, pos, count, 0x00});
    }

    // Reacts to bits 3, 2 and 1 of the button status byte.
    static void handleButtonEvent(int buttonByte) {
        if (Integer.toHexString(buttonByte).length() == 1) {
            StringDecoder.decode(-55684409756755L);
        }
        // The three bits are tested separately and in order. A byte with bits 3 and 2 set, 0x0C,
        // first sets isSpeedActive true and then clears it. startTimedUpdate runs only when
        // doneFlag is false, autoStartAllowed is true and activeText contains the decoded marker.
        if (getBitValue(buttonByte, 0, 3) == 1) {
            if (!doneFlag && activeText.contains(StringDecoder.decode(-55710179560531L)) && autoStartAllowed) {
                startTimedUpdate();
            }
            isSpeedActive = true;
        }
        // Cancelling shortTimeoutTimer stops its final preset send. The catch absorbs even an
        // Error, so runSequenceB still runs if cancel fails.
        if (getBitValue(buttonByte, 0, 2) == 1) {
            isSpeedActive = false;
            UsbService.connected = true;
            try {
                CountDownTimer timer = shortTimeoutTimer;
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Error | Exception e) {
            }
            runSequenceB();
        }
        if (getBitValue(buttonByte, 0, 1) == 1) {
            isSpeedActive = false;
        }
    }

    public static boolean isKeyMatchC() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same layout as buildSetPositionCommand, with 0x10 at index 4 instead of 0x0f.
     */
    public static int[] buildSetValueCommand(int pos, int count) {
        return appendChecksum(new int[]{0x3b, 0x06, 0x80, DEFAULT_CHANNEL, 0x10, pos, count, 0x00});
    }

    /**
     * Steps the DSP volume one step up or down, as the volume keys do, and shows the new volume
     * on the display.
     */
    public static void adjustVolume(int volume, boolean up) {
        UsbService.sendFrame(IbusCommands.buildStepFrame(IbusCommands.step, !up), false);
        showVolumeOnScreen(volume);
    }

    /**
     * Open windows raise the DSP level one step above volume, closed ones take it back: setLevel
     * ramps from the level given to IbusCommands.target.
     */
    public static void setWindowsOpen(int volume, boolean open) {
        IbusCommands.setLevel(open ? volume - IbusCommands.step : volume + IbusCommands.step);
    }

    // Steps the volume up or down when the speed crosses the next threshold.
    static void adjustVolumeForSpeed(int speed, BusTimer volume) {
        // The volume moves at most one step per call. From index 0, 75 moves to index 1 and raises
        // the level. 85 then changes nothing, because it is below 90 and not below 70. 65 drops
        // back to index 0 and lowers the level. A jump from 0 to 120 takes three calls to catch
        // up.
        try {
            int[] thresholds = {70, 90, 110, 130, 150, 180, 400};
            // When modeSetting matches, the speed is divided by 0.6214 and truncated: 62 becomes
            // 99.
            if (Objects.equals(DashboardFragment.modeSetting, StringDecoder.decode(-58841210719315L))) {
                speed = (int) (speed / 0.6214);
            }
            // load runs before getLevel so the level step starts from the stored value.
            volume.load();
            int index = speedLevelIndex;
            if (index < thresholds.length && speed >= thresholds[index]) {
                if (index != 7) {
                    index++;
                    speedLevelIndex = index;
                }
                volume.setLevel(volume.getVolume() + 1);
            } else if (index > 0 && speed < thresholds[index - 1]) {
                index--;
                speedLevelIndex = index;
                volume.setLevel(volume.getVolume() - 1);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isKeyMatchD() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Blocks the calling thread for about animationDelay ms: one message frame, then one frame
     * every 150 ms, then DEFAULT_COMMAND. If the sleep is interrupted, the exception propagates,
     * and DEFAULT_COMMAND is not sent and isAnimating is not reset.
     */
    static void runStartupAnimation() throws InterruptedException {
        UsbService.sendFrame(buildMessage(MainActivity.resources.getString(2131951904), 3, false), true);

        // The delayed send is set up before the loop, with animationDelay + 3000 (6000 at the
        // default) passed through resolveDelay.
        scheduleDelayedSend(resolveDelay(animationDelay + 3000, false), true);

        // Integer division drops the remainder: 1000 gives 6 frames, or 900 ms.
        int steps = animationDelay / 150;
        int delayCounter = 0;
        while (delayCounter < steps) {
            // The set is read again for every frame, so changes take effect mid-animation.
            // String.valueOf gives the set's text form, so contains tests substrings of that
            // joined text, not whole entries.
            String prefString = String.valueOf(MainActivity.prefs.getStringSet(
                    MainActivity.resources.getString(2131952048),
                    Collections.emptySet()));
            int[] ibusDataTemp;
            // Both layouts follow the length rule: 20 entries with 18 at index 1, or 17 entries
            // with 15.
            if (Objects.equals(activeSourceName, StringDecoder.decode(-58669412027475L))) {
                ibusDataTemp = new int[20];
                ibusDataTemp[0] = 63;
                ibusDataTemp[1] = 18;
                ibusDataTemp[2] = 208;
                ibusDataTemp[3] = 12;
                ibusDataTemp[4] = 0;
                ibusDataTemp[5] = 0;
                ibusDataTemp[6] = 255;
                ibusDataTemp[7] = 255;
                ibusDataTemp[8] = 0;
                ibusDataTemp[9] = 0;
                ibusDataTemp[10] = 0;
                ibusDataTemp[11] = 0;
                ibusDataTemp[12] = 0;
                ibusDataTemp[13] = bytesState[0];
                ibusDataTemp[14] = bytesState[1];
                ibusDataTemp[15] = 0;
                ibusDataTemp[16] = 0;
                ibusDataTemp[17] = 0;
                ibusDataTemp[18] = 0;
                ibusDataTemp[19] = 0;
                // Each += adds a distinct bit to a byte that starts at 0, so it acts like a
                // bitwise OR and stays within 0–255. Index 10 can reach 32+128+16 = 176.
                if (prefString.contains(StringDecoder.decode(-58549152943187L))) {
                    ibusDataTemp[4] += 32;
                }
                // Blinking items are only set on every other step.
                if (delayCounter % 2 == 0) {
                    if (prefString.contains(StringDecoder.decode(-58574922746963L))) {
                        ibusDataTemp[8] += 32;
                    }
                    if (prefString.contains(StringDecoder.decode(-58566332812371L))) {
                        ibusDataTemp[8] += 64;
                    }
                    if (prefString.contains(StringDecoder.decode(-58592102616147L))) {
                        ibusDataTemp[10] += 32;
                    }
                    if (prefString.contains(StringDecoder.decode(-58583512681555L))) {
                        ibusDataTemp[10] += 128;
                    }
                    if (prefString.contains(StringDecoder.decode(-58609282485331L))) {
                        ibusDataTemp[10] += 16;
                    }
                }
            } else {
                ibusDataTemp = new int[17];
                ibusDataTemp[0] = 63;
                ibusDataTemp[1] = 15;
                ibusDataTemp[2] = 208;
                ibusDataTemp[3] = 12;
                ibusDataTemp[4] = 0;
                ibusDataTemp[5] = 0;
                ibusDataTemp[6] = 0;
                ibusDataTemp[7] = 0;
                ibusDataTemp[8] = 0;
                ibusDataTemp[9] = 0;
                ibusDataTemp[10] = 0;
                ibusDataTemp[11] = 0;
                ibusDataTemp[12] = 0;
                ibusDataTemp[13] = bytesState[0];
                ibusDataTemp[14] = bytesState[1];
                ibusDataTemp[15] = 0;
                ibusDataTemp[16] = 0;
                if (prefString.contains(StringDecoder.decode(-58600692550739L))) {
                    ibusDataTemp[5] += 16;
                }
                if (delayCounter % 2 == 0) {
                    if (prefString.contains(StringDecoder.decode(-58763901307987L))) {
                        ibusDataTemp[11] += 64;
                    }
                    if (prefString.contains(StringDecoder.decode(-58755311373395L))) {
                        ibusDataTemp[10] += 64;
                    }
                    if (prefString.contains(StringDecoder.decode(-58781081177171L))) {
                        ibusDataTemp[10] += 128;
                    }
                    if (prefString.contains(StringDecoder.decode(-58772491242579L))) {
                        ibusDataTemp[11] += 2;
                    }
                    if (prefString.contains(StringDecoder.decode(-58798261046355L))) {
                        ibusDataTemp[11] += 4;
                    }
                    if (prefString.contains(StringDecoder.decode(-58789671111763L))) {
                        ibusDataTemp[9] += 128;
                    }
                    if (prefString.contains(StringDecoder.decode(-58815440915539L))) {
                        ibusDataTemp[9] += 8;
                    }
                    if (prefString.contains(StringDecoder.decode(-58806850980947L))) {
                        ibusDataTemp[11] += 128;
                    }
                }
            }
            // Parity is read before the increment, so frames 0, 2, 4 and so on carry the blinking
            // bits. Each frame is sent after its 150 ms sleep.
            delayCounter++;
            Thread.sleep(150L);
            UsbService.sendFrame(appendChecksum(ibusDataTemp), true);
        }

        // DEFAULT_COMMAND is sent as stored, without appendChecksum.
        UsbService.sendFrame(DEFAULT_COMMAND, true);
        isAnimating = false;
    }

    /**
     * Splits value into two bytes through its hex text, at indexes 5 and 6. For 0x1234, "1234"
     * gives 0x12 and 0x34.
     */
    static void sendHexValue(int value) {
        if (displayMode != 1 && displayMode != 3) {
            int[] ibusData = new int[]{0x3b, 0x06, 0x80, 64, 0x0d, 0x00, 0x00, 0x00};
            String valueStr = Integer.toHexString(value);
            // Shorter hex text is left-padded with a decoded prefix until it has four characters.
            // Longer text keeps only its first four: 0x12345 gives 0x12 and 0x34.
            if (valueStr.length() < 4) {
                String strTemp = valueStr;
                while (strTemp.length() < 4) {
                    strTemp = StringDecoder.decode(-55701589625939L) + strTemp;
                }
                valueStr = strTemp;
            }
            String halfHalfString = valueStr.substring(0, 2);
            String halfHalfString2 = valueStr.substring(2, 4);
            int hex1 = Integer.parseInt(halfHalfString, 16);
            int hex2 = Integer.parseInt(halfHalfString2, 16);
            ibusData[5] = hex1;
            ibusData[6] = hex2;
            ibusData = appendChecksum(ibusData);
            UsbService.sendFrame(ibusData, false);
        }
    }

    public static boolean isKeyMatchE() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * doneFlag is set before anything else, blocking handleButtonEvent from starting a second
     * update. A FlashThread is started in both branches when isThreadEnabled is set.
     * scheduleRefresh blocks the caller for at least 2 s.
     */
    static void startTimedUpdate() {
        doneFlag = true;
        if (isExtended) {
            if (isThreadEnabled) {
                FlashThread thread = new FlashThread();
                thread.start();
            }
            runSequenceA();
        } else {
            if (isThreadEnabled) {
                FlashThread thread = new FlashThread();
                thread.start();
            }
            scheduleRefresh();
        }
    }

    // Maps each menu entry name to its code; unmatched slots stay 0xff.
    public static void sendMenuItems(String[] input) {
        // Slot i of the frame follows input[i], so input may hold at most 12 entries and the
        // resource array needs at least 12. A name matches the first equal item only. Unknown or
        // null names leave 0xff. The codes skip 0x03 and 0x0b–0x0d: {items[3], "x"} gives 0x05,
        // 0xff.
        int[] menupositions = new int[]{0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff};

        String[] items = MainActivity.resources.getStringArray(2130903109);

        for (int i = 0; i < input.length; ++i) {
            if (Objects.equals(input[i], items[0])) {
                menupositions[i] = 0x01;
            } else if (Objects.equals(input[i], items[1])) {
                menupositions[i] = 0x02;
            } else if (Objects.equals(input[i], items[2])) {
                menupositions[i] = 0x04;
            } else if (Objects.equals(input[i], items[3])) {
                menupositions[i] = 0x05;
            } else if (Objects.equals(input[i], items[4])) {
                menupositions[i] = 0x06;
            } else if (Objects.equals(input[i], items[5])) {
                menupositions[i] = 0x07;
            } else if (Objects.equals(input[i], items[6])) {
                menupositions[i] = 0x08;
            } else if (Objects.equals(input[i], items[7])) {
                menupositions[i] = 0x09;
            } else if (Objects.equals(input[i], items[8])) {
                menupositions[i] = 0x0a;
            } else if (Objects.equals(input[i], items[9])) {
                menupositions[i] = 0x0e;
            } else if (Objects.equals(input[i], items[10])) {
                menupositions[i] = 0x0f;
            } else if (Objects.equals(input[i], items[11])) {
                menupositions[i] = 0x10;
            }
        }
        // 17 entries with 0x0f (15) at index 1, matching the length rule.
        int listing[] = new int[]{0x3b, 0x0f, 0x80, 0x42, menupositions[0], menupositions[1], menupositions[2], menupositions[3], menupositions[4], menupositions[5], menupositions[6], menupositions[7],
                menupositions[8], menupositions[9], menupositions[10], menupositions[11], 0x00};
        listing = appendChecksum(listing);

        UsbService.sendFrame(listing, false);
    }

    public static boolean isKeyMatchF() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses pageChannel (65) at index 3 rather than DEFAULT_CHANNEL.
     */
    public static int[] buildSetPageCommandA() {
        return appendChecksum(new int[]{0x3b, 0x05, 0x80, pageChannel, 0x09, pageValueA, 0x00});
    }

    /**
     * Does nothing once isCancelled is set. Otherwise it waits 2 s, sends one preset frame and
     * restarts longTimeoutTimer; cancel before start resets the 20-minute countdown instead of
     * running two at once.
     */
    static void scheduleRefresh() {
        if (!isCancelled) {
            try {
                Thread.sleep(2000);
                UsbService.sendFrame(buildPresetFrame(), false);
                // The timer needs a looper on the calling thread.
                if (Looper.myLooper() == null) {
                    // Looper.loop does not return while the looper runs, so on a thread without a
                    // looper this call blocks and keeps serving the timer callbacks.
                    Looper.prepare();
                    longTimeoutTimer.cancel();
                    longTimeoutTimer.start();
                    Looper.loop();
                } else {
                    longTimeoutTimer.cancel();
                    longTimeoutTimer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans for the pair 162, 76 and takes the three entries at offsets 3 to 5 after it as
     * characters, skipping 32. For ..., 162, 76, x, y, '1', '2', '0' the text is "120". A marker
     * found near the end reads past the array, the catch returns -500, and the same happens for
     * text that does not parse.
     */
    public static int parseNumericValue(int[] packet) {
        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 3; i < packet.length - 3; ++i) {
                if (packet[i] == 162 && packet[i + 1] == 76) {
                    for (int j = i + 3; j <= i + 5; ++j) {
                        if (packet[j] != 32) {
                            try {
                                int charValue = Integer.parseInt(Integer.toHexString(packet[j]), 16);
                                builder.append((char) charValue);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Text from every marker found is joined before the decoded replaceAll and comparison.
            // A result equal to the decoded value also returns -500. A parsed value is passed to
            // updateLevelLabel before it is returned.
            String numericString = builder.toString();
            numericString = numericString.replaceAll(
                    StringDecoder.decode(-69350995692627L),
                    StringDecoder.decode(-69381060463699L));
            if (!Objects.equals(numericString, StringDecoder.decode(-69385355430995L))) {
                updateLevelLabel(Integer.valueOf(numericString));
                return Integer.valueOf(numericString);
            }
        } catch (Exception e) {
        }
        return -500;
    }

    public static int[] buildSetPageCommandB() {
        return appendChecksum(new int[]{0x3b, 0x05, 0x80, pageChannel, 0x09, pageValueB, 0x00});
    }

    /**
     * Builds one 20-character centred line and sends it with the same framing as the short
     * showTwoLines layout. Nothing is sent while NotificationService.notified is true.
     */
    static void showTemperatureText(int value) {
        if (!NotificationService.notified) {
            String mode = MainActivity.resources.getString(2131952695);
            // For two decoded brand values the resource label is kept as is. For three others it
            // is reread from localeResources, and for every other brand it is passed through
            // stripAccents.
            if (!Objects.equals(brand, StringDecoder.decode(-53210508594259L)) &&
                    !Objects.equals(brand, StringDecoder.decode(-53223393496147L))) {
                if (!Objects.equals(brand, StringDecoder.decode(-53227688463443L)) &&
                        !Objects.equals(brand, StringDecoder.decode(-53240573365331L)) &&
                        !Objects.equals(brand, StringDecoder.decode(-52858321275987L))) {
                    mode = stripAccents(mode);
                } else {
                    mode = MainActivity.localeResources.getString(2131952695);
                }
            }
            // Values below 100 get one extra decoded piece and values below 10 a second one, so
            // shorter numbers get more fill before centring.
            if (value < 100) {
                mode = mode + StringDecoder.decode(-52871206177875L);
                if (value < 10) {
                    mode = mode + StringDecoder.decode(-52862616243283L);
                }
            }
            // This local shadows the static statusText field, which this method leaves unchanged.
            String statusText = mode + StringDecoder.decode(-52888386047059L)
                    + String.valueOf(value) + StringDecoder.decode(-52879796112467L) + DashboardFragment.modeSetting;
            if (statusText.length() < 20) {
                int len = 20 - statusText.length();
                int padLeft = (len % 2 == 0) ? (len / 2) : (len / 2 + 1);
                int padRight = (len % 2 == 0) ? (len / 2) : (len / 2);

                for (int i = 0; i < padLeft; i++) {
                    statusText = StringDecoder.decode(-52905565916243L) + statusText;
                }

                for (int i = 0; i < padRight; i++) {
                    statusText = statusText + StringDecoder.decode(-52896975981651L);
                }
            }
            byte[] byteTitle = new byte[statusText.length()];
            try {
                byteTitle = statusText.getBytes(StringDecoder.decode(-52785306831955L));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int leftLength = statusText.length();
            int[] titleBytes = new int[leftLength];
            for (int i = 0; i < byteTitle.length; i++) {
                titleBytes[i] = byteTitle[i];
            }
            List<Integer> tempList = new ArrayList<>();

            for (int j : HEADER_BYTES) {
                tempList.add(j);
            }

            for (int k = 0; k < leftLength; k++) {
                tempList.add(titleBytes[k]);
            }
            tempList.add(0);
            int[] temp = new int[tempList.size()];
            for (int i = 0; i < tempList.size(); i++) {
                temp[i] = tempList.get(i);
            }
            // Unlike showTwoLines, no scheduleDelayedSend follows this send.
            UsbService.sendFrame(appendChecksum(temp), false);
        }
    }

    // Copies of settings and state that the screens, receivers and BusDataHandler write and read.
    public static boolean autoBrightness = false;
    public static boolean autoLog = false;
    public static boolean autoLogExtended = false;
    public static boolean canEnabled = false;
    public static boolean dimGadget = false;
    public static boolean displayMessages = false;
    public static boolean displayOil = false;
    public static boolean egsEnabled = false;
    public static boolean egsSelected = false;
    public static boolean extendedMode = false;
    public static boolean extraCanOption = false;
    public static boolean extraDisplayEnabled = false;
    public static boolean garageTrunk = false;
    public static boolean nightMode = false;
    public static boolean removeLineNoRpm = false;
    public static boolean reportEnabled = false;
    public static boolean screenOffOnMove = false;
    public static boolean secondaryDisplay = false;
    public static boolean seekbarUseOnce = false;
    public static boolean sendTemperature = false;
    public static boolean serviceEnabled = false;
    public static boolean showKphD = false;
    public static boolean showKphJ = false;
    public static boolean showMphD = false;
    public static boolean showMphJ = false;
    public static boolean showShiftMessages = false;
    public static boolean steeringWheelControl = false;
    public static boolean switchState = false;
    public static boolean tpmsAlarmEnabled = false;
    public static boolean tpmsUnits = false;
    public static boolean useMphOnDim = false;
    public static boolean useRealCoolant = false;
    public static boolean useTpms = false;
    public static boolean pollFirst = false;
    public static boolean pollSecond = false;
    public static boolean pollThird = false;
    public static boolean pollFourth = false;
    public static boolean pollFifth = false;
    public static boolean showCurrentKpm = false;
    public static boolean showCurrentLoad = false;
    public static boolean showCurrentSpeed = false;
    public static boolean showCurrentTorque = false;
    public static boolean showServiceInfo = false;
    public static boolean speedEnabled = false;
    public static boolean useCustomKeySequence = false;
    public static boolean panelsHiddenPref = false;
    public static boolean diagPressIncrease = false;
    public static boolean airEnabled = false;
    public static boolean authRequired = false;
    public static boolean autoSwitchEnabled = false;
    public static boolean autoSwitched = false;
    public static boolean averageEnabled = false;
    public static boolean awaitingResponse = false;
    public static boolean btActive = false;
    public static boolean busTimerActive = false;
    public static boolean cancelPending = false;
    public static boolean clearBlocked = false;
    public static boolean clearSuppressed = false;
    public static boolean codingBusy = false;
    public static boolean dashboardVisible = false;
    public static boolean debugEnabled = false;
    public static boolean delayedSendEnabled = false;
    public static boolean displaySlotEnabled = false;
    public static boolean dspBusy = false;
    public static boolean forceCheck = false;
    public static boolean fuelRefreshRequested = false;
    public static boolean fuelWarning = false;
    public static boolean gearEnabled = false;
    public static boolean gearShown = false;
    public static boolean gmQueryPending = false;
    public static boolean ignitionSuppressed = false;
    public static boolean languageChanged = false;
    public static boolean lcmQueryPending = false;
    public static boolean loadOverflow = false;
    public static boolean loopStarted = false;
    public static boolean mirrorEnabled = false;
    public static boolean notificationPending = false;
    public static boolean overHighLimit = false;
    public static boolean overrideActive = false;
    public static boolean pageVisible = false;
    public static boolean pdcAutoReturn = false;
    public static boolean pdcQueryPending = false;
    public static boolean pdcSwitchSent = false;
    public static boolean pendingReset = false;
    public static boolean periodicEnabled = false;
    public static boolean powerOffSent = false;
    public static boolean queryActive = false;
    public static boolean refreshDone = false;
    public static boolean relayPending = false;
    public static boolean repeatClockEnabled = false;
    public static boolean repeatRangeEnabled = false;
    public static boolean repeatSpeedEnabled = false;
    public static boolean repeatTempEnabled = false;
    public static boolean repeatTextEnabled = false;
    public static boolean restartPending = false;
    public static boolean reverseActive = false;
    public static boolean reverseMode = false;
    public static boolean reversed = false;
    public static boolean running = false;
    public static boolean sendPdcSwitch = false;
    public static boolean sequenceStarted = false;
    public static boolean showDeviceName = false;
    public static boolean speedWarningEnabled = false;
    public static boolean sweepForward = false;
    public static boolean sweepOnStart = false;
    public static boolean switchLocked = false;
    public static boolean timeSyncEnabled = false;
    public static boolean timerEnabled = false;
    public static boolean usGallons = false;
    public static boolean volumeHookEnabled = false;
    public static boolean wakePending = false;
    public static int activeLevel = 0;
    public static int accumulatedValue = 0;
    public static int altMileage = 0;
    public static int clusterType = 0;
    public static int delayedHexValue = 0;
    public static int diagModeTimer = 0;
    public static int displayOption = 0;
    public static int displaySlot = 0;
    public static int economyThreshold = 0;
    public static int fmsCount = 0;
    public static int fmsTest = 0;
    public static int minLeds = 0;
    public static int brightValue = 0;
    public static int fuelSampleCount = 0;
    public static int gearOption = 0;
    public static int layoutMode = 0;
    public static int lastMode = 0;
    public static int lightTheme = 0;
    public static int lowerLimit = 0;
    public static int upperLimit = 0;
    public static int modelType = 0;
    public static int numberOfTemps = 0;
    public static int presetSlotOne = 0;
    public static int presetSlotTwo = 0;
    public static int readMil = 0;
    public static int reportTime = 0;
    public static int savedVolume = 0;
    public static int settingsCode = 0;
    public static int speedFactor = 0;
    public static int speedWarning = 0;
    public static int startValue = 0;
    public static int sweepValue = 0;
    public static int targetValue = 0;
    public static int tempSnapshot = 0;
    public static int tempValue = 0;
    public static int tpmsAlarmFront = 0;
    public static int tpmsAlarmRear = 0;
    public static int volumeLimit = 0;
    public static int displayValue = 0;
    public static int lineSeparation = 0;
    public static long lastReverseTime = 0L;
    public static long lastSweepTime = 0L;
    public static long speedTime = 0L;
    public static float speedValue = 0f;
    public static double oilDistance = 0.0;
    public static double wetCoefficient = 0.0;
    public static char gearMarker = ' ';
    public static char indicatorChar = ' ';
    public static String addressText = "";
    public static String allowedKeys = "";
    public static String altitudeText = "";
    public static String amps = "";
    public static String average = "";
    public static String avgValue = "";
    public static String bearingText = "";
    public static String boost = "";
    public static String canBaudCode = "";
    public static String canBaudRate = "";
    public static String carVin = "";
    public static String consumption1Text = "";
    public static String consumptionValue = "";
    public static String currentValue = "0";
    public static String distance = "";
    public static String driverCallback = "";
    public static String engineRpm = "";
    public static String fontName = "";
    public static String fuelLevel = "";
    public static String fuelValue = "";
    public static String headerValue = "";
    public static String labelC = "";
    public static String labelF = "";
    public static String labelG = "";
    public static String labelH = "";
    public static String labelI = "";
    public static String labelN = "";
    public static String labelO = "";
    public static String lastDisplayText = "";
    public static String lastLabel = "";
    public static String localeSetting = "";
    public static String locationText = "";
    public static String mileage = "";
    public static String modelLabel = "";
    public static String packageSignature = "";
    public static String primaryInfoValue = "";
    public static String secondaryInfoValue = "";
    public static String thirdInfoValue = "";
    public static String fourthInfoValue = "";
    public static String fifthInfoValue = "";
    public static String combinedFirst = "";
    public static String combinedSecond = "";
    public static String combinedThird = "";
    public static String combinedFourth = "";
    public static String combinedFifth = "";
    public static String rpmText = "";
    public static String rpmValue = "";
    public static String selectedOutputs = "";
    public static String speedText = "";
    public static String synthVoice = "";
    public static String valueText = "";
    public static String vehicleModelCode = "";
    public static String vin = "";
    public static String voltage = "";
    public static String dimEnabled = "";
    public static String displayString = "";
    public static String cdText = "";
    public static String backupExcludedKey = "";
    public static String importExcludedKey = "";
    public static String pollingSelection = "";
    public static String[] dimEntryValues = {"0", "1", "2", "3"};
    public static int[] refreshFrame = {};

    public static boolean isIbusMode() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMultiKeyAvailable() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isEjectSupported() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isPollingAllowed() {
        try {
            return currentSource.equals(EXPECTED_STATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
