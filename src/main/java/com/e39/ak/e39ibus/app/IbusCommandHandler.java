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

/**
 * Declared abstract and never instantiated; every shown member is static, so all state is shared
 * by every caller and timer callback.
 */
public abstract class IbusCommandHandler {

	public static int statusByte = 0;
	static long timeC4;
	public static boolean flagD0;
	static long timeD4;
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
	static Timer pollTimer;
	static TimerTask pollTask;
	public static int countZ2;
	/**
	 * These constants are resolved once, when the class loads, by passing each numeric argument to
	 * StringDecoder.decode; every later read sees the same String.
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
	static final int[] HEADER_BYTES_A = {0xD0, 0x07, 0xBF, 0x5B, 0x40, 0x00, 0x04, 0x00, 0x77};
	static final int[] HEADER_BYTES_B = {0xD0, 0x07, 0xBF, 0x5B, 0x20, 0x00, 0x04, 0x00, 0x77};
	static final int[] SHORT_HEADER_BYTES = {0xAB, 0x03, 0xAA, 0x01, 0x03};

	public static boolean isAutoScroll = false;
	public static boolean isButtonHeld = false;
	public static boolean isTimerRunning2 = false;
	public static boolean isHeaderShown = false;
	public static boolean isClockShown = false;
	public static boolean active = false;

	public static boolean keepAliveSent = false;
	public static boolean wakeRequested = false;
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
	public static int[] RADIO_COMMAND = new int[]{0x3F, 0x03, 0xD0, 0x0B, 0xE7};
	public static int[] CLEAR_COMMAND = new int[]{0x3F, 0x04, 0x00, 0x0B, 0x01, 0x31};
	public static int[] PHONE_COMMAND = new int[]{0x3F, 0x04, 0x5B, 0x0B, 0x01, 0x6A};
	public static boolean flagN0 = false;

	public static int[] DISPLAY_ON_COMMAND = new int[]{104, 3, 0, 121, 18};

	public static int[] DISPLAY_TEXT_COMMAND = new int[]{104, 3, 128, 18, 249};

	public static int[] DISPLAY_ALT_COMMAND = new int[]{192, 3, 128, 20, 87};


	public static String activeSourceName = StringDecoder.decode(-57926382685267L);
	public static String isSourceActiveE = StringDecoder.decode(-57913497783379L);
	public static String isSourceActiveF = StringDecoder.decode(-57917792750675L);
	public static String lastArtist = StringDecoder.decode(-60825485610067L);
	public static String labelV0 = StringDecoder.decode(-60829780577363L);
	public static String labelW0 = StringDecoder.decode(-60816895675475L);
	public static String labelX0 = StringDecoder.decode(-60821190642771L);

	public static String labelY0 = StringDecoder.decode(-60842665479251L);

	public static String labelZ0 = StringDecoder.decode(-60846960446547L);
	public static String labelA0 = StringDecoder.decode(-60834075544659L);
	public static String labelB0 = StringDecoder.decode(-60838370511955L);
	public static int sourceCodeA = 0;
	public static int indexF0 = 0;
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
	public static int[] leftPacket = {0x68, 0x03, 0x80, 0x10, 0xFB};

	public static boolean altLayout = false;
	public static boolean lightsOn = false;
	public static char PADDING_CHAR = '0';
	public static boolean isMuted = false;
	public static String brand = StringDecoder.decode(-60855550381139L);
	public static int displayMode = 0;
	public static boolean flagV0 = false;
	public static boolean flagW0 = false;
	public static boolean flagX0 = false;
	public static boolean flagY0 = false;
	public static boolean ignitionOn = false;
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
	public static String EXPECTED_STATE = StringDecoder.decode(-60791125871699L);
	public static String ALT_STATE = StringDecoder.decode(-60958629596243L);
	public static boolean isFlagThree = false;
	public static boolean isFlagFour = false;
	public static boolean isConnected = false;

	static int retryCountV1 = 0;
	static boolean isUsbReady = false;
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
	static int sleepDelayMs = 500;
	static int lastEventTime = 0;
	/**
	 * handleTemperatureFrame rejects any result below this value minus 10, so with the default 0
	 * anything under -10 returns -500.
	 */
	static int minTempF2 = 0;
	static String labelH2 = StringDecoder.decode(-60902795021395L);
	static String labelG2 = StringDecoder.decode(-60911384955987L);
	public static int MAX_LEVEL = 105;
	public static int frameCmdJ2 = 75;
	static int countK2 = 0;
	static int defaultIndex = 0;
	static String defaultText = StringDecoder.decode(-60919974890579L);
	static int speedFactorN2 = 4;
	static int[] ackPacket = new int[]{0x68, 0x05, 0x80, 0x1A, 0x30, 0x00, 0xC7};
	static boolean isTimerRunning = false;
	static String statusText = StringDecoder.decode(-60924269857875L);

	public static String activeText = StringDecoder.decode(-60937154759763L);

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
	static int[] bytesState = new int[]{255, 255, 255, 255};
	static int[] frameCmdY2 = {0xD0, 0x03, 0x3F, 0xA0, 0x4C};
	static boolean flagA2 = false;
	static int pressCountA = 0;
	static int pressCountB = 0;
	static int[] DEFAULT_COMMAND = new int[]{0x3F, 0x03, 0xD0, 0x9F, 0x73};
	static int[] bytesAlt = new int[]{0x3F, 0x03, 0x00, 0x9F, 0x00};
	static boolean flagF2 = false;
	static boolean hasFlagA = false;
	static boolean flagH2 = false;
	static boolean flagI2 = false;
	static int levelJ2 = 1;
	static boolean flagK2 = false;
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
	static int limitLevel = 110;
	static boolean flagK3 = false;
	static boolean flagL3 = false;
	static boolean flagM3 = false;

	public static boolean threadRunning = false;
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
	static int TIMEOUT_MS = 2000;
	static int lightDelayMs = 2000;
	static int[] frameCmdM4 = {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x00, 0x00, 0x35};
	static int[] frameCmdN4 = {0x3F, 0x06, 0x00, 0x0C, 0x02, 0x3C, 0x00, 0x0B};
	static int[] frameCmdO4 = {0x3F, 0x06, 0x00, 0x0C, 0x02, 0x3B, 0x00, 0x0C};
	static int[] pollPacketA = {0x3F, 0x06, 0x00, 0x0C, 0x01, 0x3C, 0x00, 0x08};
	static int[] pollPacketB = {0x3F, 0x06, 0x00, 0x0C, 0x01, 0x3B, 0x00, 0x0F};
	static int[] frameCmdR4 = {0x3F, 0x06, 0x00, 0x0C, 0x02, 0x3C, 0x01, 0x0A};
	static int[] frameCmdS4 = {0x3F, 0x06, 0x00, 0x0C, 0x02, 0x3B, 0x01, 0x0D};
	static int[] frameCmdT4 = {0x3F, 0x06, 0x00, 0x0C, 0x01, 0x3B, 0x01, 0x0E};
	static int[] frameCmdU4 = {0x3F, 0x06, 0x00, 0x0C, 0x01, 0x3C, 0x01, 0x09};
	static int[] frameCmdV4 = {0x3F, 0x05, 0x51, 0x0C, 0x03, 0x00, 0x00};
	static int[] offPacketA = {0x3F, 0x05, 0x9B, 0x0C, 0x03, 0x00, 0x00};
	static int[] frameCmdX4 = {0x3F, 0x05, 0x51, 0x0C, 0x04, 0x00, 0x00};
	static int[] frameCmdY4 = {0x3F, 0x05, 0x9B, 0x0C, 0x04, 0x00, 0x00};
	static int[] offPacketB = {0x3F, 0x05, 0x9B, 0x0C, 0x00, 0x00, 0x00};
	static int[] frameCmdA4 = {0x3F, 0x05, 0x51, 0x0C, 0x00, 0x00, 0x00};

	static boolean flagB4 = false;
	static long startTime = 0;
	static long elapsedA = 0;
	static long elapsedB = 0;
	static long elapsedB2 = 0;
	static long stopTimeA = 0;
	static long timeJ4 = 0L;
	static boolean flagK4 = false;
	static long lastUpdateMs = 0L;

	static int countM4 = 0;
	static int countN4 = 0;

	static int pendingCommand = 0;

	/**
	 * Prefix of every volume display frame; showVolumeOnScreen follows it with the text bytes, a
	 * 0x00 byte and the checksum from appendChecksum.
	 */
	static int[] HEADER_BYTES = {0x68, 0x1A, 0x80, 0x23, 0x62, 0x30, 0x07};

	static boolean flagQ4 = false;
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
	static int runDuration = 3000;
	static int[] frameCmdH5 = {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x50, 0x01, 0x00};
	static int[] SETTINGS_BYTES = {0x3F, 0x06, 0x00, 0x0C, 0x00, 0x28, 0x01, 0x00};
	static int[] frameCmdJ5 = {0x3F, 0x05, 0x00, 0x0C, 0x61, 0x01, 0x56};

	static boolean flagK5 = false;
	static boolean flagL5 = false;
	static boolean flagM5 = false;
	static boolean flagN5 = false;
	static boolean doneFlag = false;
	static boolean armed = false;
	static boolean isCancelled = false;
	static boolean flagR5 = true;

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
	public static int presetIndexP5 = 0;
	/**
	 * Runs for 1,200,000 ms and ticks every 20,000 ms, so about 60 ticks once started. Each tick
	 * marks UsbService.connected and sends a freshly built preset frame, and the finish callback
	 * does nothing.
	 */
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

	static private int CODE_A = 0x41;
	static private int CODE_B = 0x01;
	static private int pageCountA = 4;
	static private int pageCountB = 8;
	static private int CODE_C = 0x10;
	// resets the button press state once no further press follows within the window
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
		String test1 = "";
		String test3;

		// Nothing is drawn while NotificationService.notified is set, so a pending notification
		// keeps the display.
		if (NotificationService.notified) {
			return;
		}

		test3 = MainActivity.resources.getString(R.string.volume_label);

		// When brand matches one of the first two values, the label from MainActivity.resources is
		// used as is. For three other values the localeResources label replaces it, and every
		// remaining brand gets the label with its accents stripped.
		if (!Objects.equals(brand, StringDecoder.decode(-53571285847123L)) && !Objects.equals(brand, StringDecoder.decode(-53584170749011L))) {
			if (!Objects.equals(brand, StringDecoder.decode(-53588465716307L)) && !Objects.equals(brand, StringDecoder.decode(-53463911664723L)) && !Objects.equals(brand, StringDecoder.decode(-53493976435795L))) {
				test3 = stripAccents(test3);
			} else {
				test3 = MainActivity.localeResources.getString(R.string.volume_label);
			}
		}

		// Smaller volumes get one extra piece, and single-digit ones a second, to make up for the
		// shorter number.
		if (volume < 100) {
			test3 += StringDecoder.decode(-53506861337683L);

			if (volume < 10) {
				test3 += StringDecoder.decode(-53498271403091L);
			}
		}
		StringBuffer sb = new StringBuffer(String.valueOf(volume));
		// Inserts the separator before the last digit, so a volume of 45 renders as "4", the
		// separator, then "5", and a volume of 7 gets it in front of the 7.
		sb.insert(sb.length() - 1, StringDecoder.decode(-53524041206867L));

		test1 = test3 + StringDecoder.decode(-53515451272275L) + sb.toString() + StringDecoder.decode(-56427439098963L) + MainActivity.resources.getString(R.string.db_unit);

		// center the text on the 20 character display, the extra character goes in front
		if (test1.length() < 20) {
			while (test1.length() < 20) {

				// The shortfall is split into front and back copies. For example, text of 15
				// characters leaves 5, giving lineNumber 3 in front and i2 2 behind. The while
				// loop rechecks the length, and text already 20 or longer is sent without being
				// cut.
				int charsLeft = 20 - test1.length();
				int i2;
				int lineNumber;
				if (charsLeft % 2 == 0) {
					lineNumber = charsLeft / 2;
					i2 = lineNumber;
				} else {
					i2 = charsLeft / 2;
					lineNumber = i2 + 1;
				}
				for (int i = 0; i < lineNumber; i++) {
					test1 = StringDecoder.decode(-56418849164371L) + test1;
				}
				for (int i = 0; i < i2; i++) {
					test1 += StringDecoder.decode(-56444618968147L);
				}

			}
		}
		byte[] data = new byte[test1.length()];
		try {
			// If the named charset is unsupported, the exception is printed and the zero-filled
			// array of text length is kept.
			data = test1.getBytes(StringDecoder.decode(-56436029033555L));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int[] intArray = new int[test1.length()];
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

}
