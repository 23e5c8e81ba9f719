/*
 * Turns broadcasts from other apps into short display strings and sends each one to the car's text
 * display and to local listeners. onReceive handles each broadcast on a new thread. It picks a
 * branch by action, builds a message from that broadcast's extras and passes it to handleIntent.
 * handleIntent ignores a repeat of lastMessage, rebroadcasts the intent inside the app, and may
 * start a second thread that sends the text through IbusCommandHandler. Text longer than the
 * display scrolls through sendInChunks. The shared runCount counter stops an older scroll once a
 * newer send begins. The volume branches compare each new value with UsbService.usbLastValue to
 * tell an up step from a down step.
 */
package com.e39.ak.e39ibus.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.e39.ak.e39ibus.app.NotificationListener.NotificationService;
import app.ibus2.IbusCommands;
import app.car.LauncherManager;
import app.dashboard.PdcFragment;
import toast.CustomToast;

import java.util.Objects;

import static strings.StringDecoder.decode;

public class IbusReceiver extends BroadcastReceiver {
	/**
	 * Tag shared by the receiver's log lines.
	 */
	public static final String logTag = decode(-241897011842131L);
	/**
	 * Last text accepted by handleIntent; a later intent with equal text is ignored until a
	 * different text arrives.
	 */
	public static String lastMessage = decode(-242047335697491L);
	/**
	 * True while a send thread is between its first and last send; it stays true if that thread
	 * throws.
	 */
	public static boolean busy = false;
	/**
	 * Send generation counter, incremented under the class lock by each send thread and read by
	 * sendInChunks to notice a newer send.
	 */
	static volatile int runCount = 0;
	/**
	 * Created lazily on the main thread by showMessage and reused for every later toast.
	 */
	CustomToast speaker;
	private final String speechAction = decode(-241248471780435L);
	private final String statusAction = decode(-240827564985427L);
	private final String navAction = decode(-241699443346515L);
	private final String volumeAction = decode(-241677968510035L);
	private final String routeAction = decode(-241776752757843L);
	private final String phoneAction = decode(-241368730864723L);
	/**
	 * Once set by the branch at the action tested before navActive, it stays true for this
	 * receiver's lifetime and blocks the numeric volume branch below.
	 */
	boolean suppressVolume = false;
	private final String mediaAction = decode(-241549119491155L);
	private final String lightAction = decode(-241544824523859L);
	private final String sourceAction = decode(-239998636297299L);
    private final String timeAction = decode(-240140370218067L);

	/**
	 * Latest navigation on/off flag, taken from the broadcast extra before the guidance text is
	 * built.
	 */
	boolean navActive = false;

	boolean initialized = false;
	int lastValue = -1;



	// Scrolls text longer than 20 characters through a 20-character window until a newer text starts
	static void sendInChunks(String text){
		// The caller increments runCount just before calling, so this snapshot is the current
		// generation; any later send thread increments it, and the loop stops at its next check.
		int currentCount = runCount;
		// The loop runs for length minus 19 windows, for example 25 characters give windows
		// starting at 0 through 5. Text of 19 characters or fewer runs no iteration.
		for (int i = 0; i < text.length() - 19 ;i++) {
			if (currentCount == runCount) {
				IbusCommandHandler.sendText(text.substring(i, i + 20));
				// The first window is held 500 ms longer than the rest so the start of the text
				// can be read before scrolling begins.
				if (i == 0) {
					try {
						Thread.sleep(IbusCommandHandler.repeatDelayMs + 500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Thread.sleep(IbusCommandHandler.repeatDelayMs);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				break;
			}
		}
	};


	/**
	 * Central output path for every branch of onReceive: the intent must carry its text in the
	 * extra read on the next line.
	 */
	void handleIntent(final Context context,Intent intent) {
		String text = intent.getStringExtra(decode(-243769617583187L));
		Log.i(decode(-242283558898771L),text);

		// Two int extras, set by the navigation branches when a time is known, are logged only
		// when both are present.
		if(intent.hasExtra(decode(-242193364585555L)) && intent.hasExtra(decode(-242206249487443L))) {
			Log.i(decode(-242399523015763L), decode(-242309328702547L) + intent.getIntExtra(decode(-242352278375507L),0) + decode(-241961436351571L) + intent.getIntExtra(decode(-242021565893715L),0));
		}
		// A null text or a repeat of lastMessage stops here, so neither the local rebroadcast nor
		// the display send nor the toast happens.
		if (text != null && !text.equals(lastMessage)) {
			lastMessage = text;
			// The same intent, with its extras, is rebroadcast inside the app to local receivers.
			LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
		try {
			// The display is written only when mirroring is on, no notification is being shown,
			// and either keep-alive is off or BLE is off.
			if(IbusCommandHandler.mirrorEnabled && (!PdcFragment.keepAliveActive || !IbusCommandHandler.bleOn) && !NotificationService.notified) {
				final String finalText = text;
				// A separate thread keeps the sleeps in sendInChunks off the onReceive worker, so
				// the next branch and the toast are not delayed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							busy = true;
							// Incrementing before sending makes any older sendInChunks loop see a
							// changed runCount and stop at its next window.
							synchronized (IbusReceiver.class) { runCount++; }
							if (finalText.length() > 20) {
								sendInChunks(finalText);
							} else {
								IbusCommandHandler.sendText(finalText);
							}
							busy = false;
							// The counter is reset to 0 only when it equals exactly 100 after a
							// send, keeping it small.
							synchronized (IbusReceiver.class) { if (runCount == 100) runCount = 0; }
						}catch(Exception ignored){

						}catch (Error ignored){

						}
					}
				}).start();
			}
//Show text from intent
			if(IbusCommandHandler.isFlagTwo && !IbusCommandHandler.isTimerRunning2){
				// The toast is shown only while isFlagTwo is set and the second timer is not
				// running.
				showMessage(text,context);
			}
		}catch (Exception | Error e){e.printStackTrace();}
	}
		}

	/**
	 * Builds a filter of thirteen actions for the caller to register this receiver with.
	 */
	public IntentFilter createFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(decode(-239736643292243L));
		filter.addAction(decode(-239865492311123L));
		filter.addAction(decode(-240737370672211L));
		filter.addAction(decode(-240715895835731L));
		filter.addAction(decode(-240264924269651L));
		filter.addAction(decode(-240380888386643L));
		filter.addAction(decode(-243370185624659L));
		filter.addAction(decode(-243516214512723L));
		filter.addAction(decode(-243091012750419L));
		filter.addAction(decode(-243232746671187L));
		filter.addAction(decode(-243950006209619L));
		filter.addAction(decode(-243984365947987L));
		filter.addAction(decode(-243614998760531L));
		return filter;
	}

	void showMessage(final String text, final Context context){
		// Posting to the main looper lets this be called from the worker threads that onReceive
		// starts.
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				try {
					// Runs on the main thread, whose Looper shows the toast, so no thread is left
					// waiting on a Looper of its own.
					// Created once and reused, so cancelActive can remove the previous toast
					// before the next one is shown.
					if(speaker==null)speaker = new CustomToast(context);
					if(text != null){
							speaker.cancelActive();
							speaker.showText(text);
					}
				}catch (Exception | Error e){e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onReceive(final Context context, final Intent received) {
		// onReceive returns at once; each broadcast runs on its own new thread, so two broadcasts
		// arriving close together can be processed in either order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Broadcasts of the first decoded action are not logged, except when they match
				// the second action and carry the checked extra.
				if(!received.getAction().equals(decode(-226997770292307L))
						|| received.getAction().equals(decode(-226963410553939L)) && received.hasExtra(decode(-226516733955155L)))
					Log.i(decode(-226718597418067L),received.getAction() + decode(-226649877941331L) + received.getExtras());
				// Any exception or error in a branch ends up in the outer catch, so one bad
				// broadcast does not stop later ones.
				try{
					if (Objects.equals(received.getAction(), decode(-226641288006739L))) {
						// Message starts at a default value; it is forwarded only if one of the
						// two extras below replaces it.
						String message = decode(-227337072708691L);

						// Each extra is used only when its key is in
						// IbusCommandHandler.allowedKeys and its value differs from a fixed one.
						// When both qualify, the second one overwrites the first.
						if(received.hasExtra(decode(-227324187806803L)) && IbusCommandHandler.allowedKeys.contains(decode(-227367137479763L)) && !Objects.equals(received.getStringExtra(decode(-227375727414355L)), decode(-227556116040787L))){
							message = received.getStringExtra(decode(-227560411008083L));
						}

						if(received.hasExtra(decode(-227569000942675L)) && IbusCommandHandler.allowedKeys.contains(decode(-227465921727571L)) && !Objects.equals(received.getStringExtra(decode(-227500281465939L)), decode(-227122324343891L))){
							message = received.getStringExtra(decode(-227143799180371L));
						}

						if(!message.equals(decode(-227178158918739L))) {
							final Intent intent = new Intent(decode(-227182453886035L));

							intent.putExtra(decode(-227191043820627L), message);

							IbusReceiver.this.handleIntent(context,intent);
						}
					} else if (Objects.equals(received.getAction(), decode(-212510845602899L))) {

						// A true flag means guidance is active; a false flag clears the display
						// text locally.
						if(received.getBooleanExtra(decode(-212661169458259L),false)) {

							if (received.hasExtra(decode(-212283212336211L)) && received.hasExtra(decode(-212291802270803L))) {
								String arrow = received.getStringExtra(decode(-212339046911059L));
								String distance = received.getStringExtra(decode(-212231672728659L));
								String message = decode(-212240262663251L);

								// When this extra is present, arrow always comes first; otherwise
								// IbusCommandHandler.reversed decides the order.
								if (received.hasExtra(decode(-212244557630547L))) {
									message = arrow + decode(-212416356322387L) + distance;
								} else {
									if (IbusCommandHandler.reversed)
										message = distance + decode(-212442126126163L) + arrow;
									else
										message = arrow + decode(-212459305995347L) + distance;
								}

								Intent intent = new Intent(decode(-212476485864531L));
								intent.putExtra(decode(-213034831613011L), message);
								// Time and distance arrive as longs and are narrowed to int before
								// being attached for the log in handleIntent.
								if (received.hasExtra(decode(-213198040370259L)) && received.hasExtra(decode(-213219515206739L))) {
									int time = (int) received.getLongExtra(decode(-212845853051987L), 0);
									intent.putExtra(decode(-212764248673363L), time);
									intent.putExtra(decode(-212777133575251L), (int) received.getLongExtra(decode(-212970407103571L), 0));
								}
								Log.i(decode(-213009061809235L), message);
								IbusReceiver.this.handleIntent(context,intent);
							}
						}
						else{

							// Clearing goes straight to LocalBroadcastManager and bypasses
							// handleIntent, so lastMessage keeps the old guidance text and the
							// display is not sent this value.
							Intent intent = new Intent(decode(-211458578615379L));
							intent.putExtra(decode(-211604607503443L), decode(-211647557176403L));
							LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
						}
					} else if (Objects.equals(received.getAction(), decode(-211651852143699L))) {
						// Forwards the single string extra unchanged when it is present.
						if (received.hasExtra(decode(-211230945348691L))) {
							Intent intent = new Intent(decode(-211149340970067L));
							intent.putExtra(decode(-211295369858131L), received.getStringExtra(decode(-212145773382739L)));
							IbusReceiver.this.handleIntent(context,intent);
						}
					} else if (Objects.equals(received.getAction(), decode(-212184428088403L))) {
						if (received.hasExtra(decode(-212089938807891L))) {
							// Seeing this extra once is enough to set suppressVolume, even when
							// the text below is not forwarded.
							suppressVolume = true;
							// If this extra is absent, getStringExtra returns null and contains
							// throws, and the outer catch absorbs it.
							if (received.getStringExtra(decode(-211724866587731L)).contains(decode(-211789291097171L))) {
								Intent intent = new Intent(decode(-211669032012883L));
								intent.putExtra(decode(-211815060900947L), received.getStringExtra(decode(-214727048727635L)));
								Log.i(decode(-214911732321363L), received.toString());
								IbusReceiver.this.handleIntent(context, intent);
							}
						}
					}else if(Objects.equals(received.getAction(), decode(-214941797092435L))){

						if(received.hasExtra(decode(-214422106049619L))) {
							// navActive is overwritten on every broadcast that carries the flag.
							navActive = received.getBooleanExtra(decode(-214422106049619L), false);
							if (navActive) {
								if (received.hasExtra(decode(-214628264479827L)) && received.hasExtra(decode(-214675509120083L))) {
									String direction = received.getStringExtra(decode(-214628264479827L));
									String distance = received.getStringExtra(decode(-214675509120083L));
									String message = decode(-215306869312595L);

									// IbusCommandHandler.reversed puts distance first instead of
									// direction, with the same separator between them.
									if (IbusCommandHandler.reversed)
										message = distance + decode(-215311164279891L) + direction;
									else
										message = direction + decode(-215328344149075L) + distance;
									final Intent intent = new Intent(decode(-215345524018259L));
									intent.putExtra(decode(-243769617583187L), message);
									if (received.hasExtra(decode(-214967566896211L)) && received.hasExtra(decode(-214997631667283L))) {
										int time = received.getIntExtra(decode(-215208085064787L), 0);
										// Values above 10000 are taken as milliseconds and smaller
										// ones as seconds, for example 45 becomes 45000 while
										// 12000 stays 12000.
										if (time>10000)
											intent.putExtra(decode(-215100710882387L), time);
										else
											intent.putExtra(decode(-215113595784275L), time*1000);
										intent.putExtra(decode(-215143660555347L), received.getIntExtra(decode(-213670486772819L), 0));
									}
									Log.i(decode(-213623242132563L), message);
									IbusReceiver.this.handleIntent(context, intent);
								}
							}else {
								// As in the first guidance branch, clearing bypasses handleIntent
								// and leaves lastMessage unchanged.
								Intent intent = new Intent(decode(-213820810628179L));
								intent.putExtra(decode(-213314004487251L), decode(-213322594421843L));
								LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
							}
						}
					}
					else if (Objects.equals(received.getAction(), decode(-213326889389139L))) {
							// Both extras must be present; their order in the message follows
							// IbusCommandHandler.reversed.
							if(received.hasExtra(decode(-213442853506131L)) && received.hasExtra(decode(-214241717423187L))){
								String state = received.getStringExtra(decode(-214194472782931L));
								String name = received.getStringExtra(decode(-214271782194259L));
								String message = decode(-213966839516243L);
								if(IbusCommandHandler.reversed)
									message = name + decode(-213971134483539L) + state;
								else
									message = state + decode(-213988314352723L) + name;

								Intent intent = new Intent(decode(-213868055268435L));
								intent.putExtra(decode(-214014084156499L), message);
								IbusReceiver.this.handleIntent(context, intent);
							}
					}

					else if (Objects.equals(received.getAction(), decode(-216926071983187L))){
						try {
							if (received.hasExtra(decode(-217067805903955L)) ) {
								BaseBundle bundle = received.getBundleExtra(decode(-216698438716499L));
								if(bundle!=null) {
									String message = decode(-216707028651091L);
									String track = decode(-216711323618387L), state = decode(-216732798454867L);
									// Only two keys of the bundle are read; null values are
									// skipped, so a missing key leaves its default in the message.
									for (String key : bundle.keySet()) {
										Object value = bundle.get(key);
										if (value != null) {
											if (Objects.equals(key, decode(-216737093422163L)))
												track = value.toString();
											if (Objects.equals(key, decode(-216629719239763L)))
												state = value.toString();
										}
									}

									if(IbusCommandHandler.reversed)
										message = state + decode(-216638309174355L) + track;
									else
										message = track + decode(-216655489043539L) + state;
									final Intent intent = new Intent(decode(-216810107866195L));
									intent.putExtra(decode(-217540252306515L), message);
										IbusReceiver.this.handleIntent(context, intent);
								}
							}
						} catch (Exception |Error e) {
							e.printStackTrace();
						}
					}
					else if (Objects.equals(received.getAction(), decode(-217669101325395L))) {

						// Nothing is shown for a zero value or once suppressVolume has been set by
						// the earlier branch.
						if(received.hasExtra(decode(-217252489497683L)) && !suppressVolume) {
							int volume = received.getIntExtra(decode(-217256784464979L), 0);
							if(volume!=0){
								// Remove the high-bit offset; only the two highest ranges are shown in thousands
								boolean km = true;
								// Example: 0x60000000 + 123456 leaves 123456 and shows 123 plus
								// the suffix. A value of 300000000 or less is kept as it is and
								// formatted in the other form.
								if (volume > 300000000) {
									if (volume > 600000000) {
										if (volume > 0x50000000) {
											if (volume > 0x60000000)
												volume = volume - 0x60000000;
											else volume = volume - 0x50000000;
										} else {
											volume = volume - 0x20000000;
											km = false;
										}
									} else {
										volume = volume - 0x10000000;
										km = false;
									}
								} else km = false;
								String volToFormat = String.valueOf(volume);
								if (km) {
									String toDisplay = String.valueOf(volume / 1000) + decode(-217278259301459L);
									// The intent is sent only when the text differs from
									// IbusCommandHandler.lastDisplayText, which is then updated
									// either way.
									if(!Objects.equals(IbusCommandHandler.lastDisplayText, toDisplay)) {
										Intent i = new Intent(decode(-217179475053651L));
										i.putExtra(decode(-217325503941715L), toDisplay);
										IbusReceiver.this.handleIntent(context, i);
									}

									IbusCommandHandler.lastDisplayText = toDisplay;

								} else {
									while (volToFormat.length() < 7) volToFormat = "0" + volToFormat;
									int truncatePosition = volToFormat.length() - 6;
									// For values of 9 digits or more the middle part always starts
									// at index 3; for a 10-digit value that replaces the default
									// start of 4.
									if(volume >= 100000000)
										truncatePosition = 3;
									String toDisplay = volToFormat.substring(0,volToFormat.length()-6)
											+ decode(-215839445257299L)
											+volToFormat.substring(truncatePosition,volToFormat.length()-4)
											+decode(-215830855322707L)
											+context.getString(R.string.vol_l);
									if(!Objects.equals(IbusCommandHandler.lastDisplayText, toDisplay)) {
										Intent i = new Intent(decode(-215994064079955L));
										i.putExtra(decode(-215590337154131L), toDisplay);
										IbusReceiver.this.handleIntent(context, i);
									}

									IbusCommandHandler.lastDisplayText = toDisplay;
								}
							}


						}

					} else if (Objects.equals(received.getAction(), decode(-215753545911379L))){
						if (received.hasExtra(decode(-216402085973075L)) && received.hasExtra(decode(-216440740678739L))) {

							if(Objects.equals(received.getStringExtra(decode(-216449330613331L)),decode(-216333366496339L))) {

								String name = received.getStringExtra(decode(-216384906103891L));
								Intent i = new Intent(decode(-216565294730323L));
								i.putExtra(decode(-216161567804499L), name);
								IbusReceiver.this.handleIntent(context, i);
							}
						}

				}
					else if (Objects.equals(received.getAction(), decode(-216324776561747L))){

							if(received.hasExtra(decode(-219176634846291L)) && !Objects.equals(received.getStringExtra(decode(-219086440533075L)),decode(-219116505304147L))) {
								if(!received.getStringExtra(decode(-219137980140627L)).equalsIgnoreCase(decode(-219305483865171L))) {
									String mile = received.getStringExtra(decode(-219241059355731L));
									final String[] mileSplitted = mile.split(decode(-219271124126803L));
									String toOutput = mileSplitted[0];
									if (mileSplitted.length > 1) {
										if (IbusCommandHandler.reversed)
											toOutput = mileSplitted[0] + decode(-218884577070163L) + mileSplitted[1];
										else
											toOutput = mileSplitted[1] + decode(-218901756939347L) + mileSplitted[0];
									}


									final Intent intent = new Intent(decode(-218918936808531L));
									intent.putExtra(decode(-219064965696595L), toOutput);
									IbusReceiver.this.handleIntent(context, intent);

								}
						}
					}else if(Objects.equals(received.getAction(), decode(-219640491314259L))){
						// Handles a raw volume value; step comes from preferences as a string, and
						// a non-numeric value throws NumberFormatException into the outer catch.
						if(received.hasExtra(decode(-219885304450131L))) {
							int vol = received.getIntExtra(decode(-219885304450131L), 0);
							int step = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
									.getString(context.getString(R.string.sp_vol_step_key), decode(-219825174907987L)));


							// In flagT mode a changed value becomes one step command sent over
							// UsbService rather than a direct volume set.
							if(IbusCommands.flagT && UsbService.usbLastValue != vol) {
									if (!BusMessageHandler.suspended) {
										// A thread may prepare its looper only once; this worker
										// was created for this broadcast, so the call happens at
										// most once on it.
										Looper.prepare();
										KeyActionHandler builder = new KeyActionHandler(context);
										// An up step returns without updating usbLastValue, so the
										// next value is still compared with the older one.
										if (vol > UsbService.usbLastValue) {
											Log.i(decode(-219816584973395L), decode(-219468692622419L));

											UsbService.sendFrame(IbusCommands.buildStepFrame(step,false), false);
											if(LauncherManager.getInstance()!=null) {
												// Without a LauncherManager instance, the key code
												// is sent as a system broadcast instead.
												LauncherManager.getInstance().sendMcuKey(56);
											}
											else{
												Intent i = new Intent(decode(-219511642295379L));
												i.putExtra(decode(-218102893022291L), 281);
												context.sendBroadcast(i);
											}
											showMessage(builder.stepVolume(51, context,true), context);
											return;
										}

										Log.i(decode(-217999813807187L), decode(-218184497400915L));
										// For target 87 the down step is reduced, for example 5
										// becomes 2 and 10 becomes 7; other steps are used
										// unchanged.
										if(IbusCommands.target == 87){
											if(step == 5)
												step = 2;
												else if(step == 2)
												step = 1;
											else if(step ==7)
												step = 3;
											else if(step == 10)
												step = 7;
										}
										UsbService.sendFrame(IbusCommands.buildStepFrame(step,true), false);
										if(LauncherManager.getInstance()!=null) {
											LauncherManager.getInstance().sendMcuKey(55);
										}
										else{
											Intent i = new Intent(decode(-217823720148051L));
											i.putExtra(decode(-217926799363155L), 273);
											context.sendBroadcast(i);
										}
										showMessage(builder.stepVolume(50, context,true), context);
										return;
									} else UsbService.usbLastValue = vol;
								}



								// Used only when flagT is off: direction comes from comparing with
								// the last value, which is then recorded.
								if (IbusCommandHandler.volumeHookEnabled && !IbusCommands.flagT) {
									try {
										if (vol > UsbService.usbLastValue)
											IbusCommandHandler.adjustVolume(vol, true);
										else
											IbusCommandHandler.adjustVolume(vol, false);
										UsbService.usbLastValue = vol;
									}catch (Exception e){e.printStackTrace();}
								}
							}
					}else if(received.getAction().equals(decode(-217961159101523L))){
							int widgetState, widgetLastState, widgetTime, track;
							// Extras missing from the broadcast default to -1, except track, which
							// defaults to 0.
							widgetState = received.getIntExtra(decode(-218528094784595L),-1);
							widgetLastState = received.getIntExtra(decode(-218712778378323L),-1);
							widgetTime = received.getIntExtra(decode(-218472260209747L),-1);
							track = received.getIntExtra(decode(-238989318982739L),0);


							// Only state-time 3 broadcasts are logged, matching the only case the
							// step logic below acts on.
							if(widgetTime == 3) {
								Log.d(decode(-238753095781459L), decode(-239010793819219L) + widgetState + decode(-238632836697171L) + widgetLastState + decode(-238804635389011L) + widgetTime + decode(-238851880029267L) + Integer.toHexString(track));
							}



							int step = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
									.getString(context.getString(R.string.sp_vol_step_key), decode(-239530484862035L)));


							// Steps are sent only when a LauncherManager instance exists and
							// widgetTime is 3. Otherwise nothing happens and usbLastValue is left
							// as it is.
							if(IbusCommands.flagT && UsbService.usbLastValue != widgetState) {
								if (LauncherManager.getInstance() != null && widgetTime == 3) {
									if (!BusMessageHandler.suspended) {
										Looper.prepare();
										KeyActionHandler builder = new KeyActionHandler(context);
										Log.i(decode(-239521894927443L), decode(-239461765385299L) + widgetState + decode(-239637859044435L) + UsbService.usbLastValue);
									if (widgetState > UsbService.usbLastValue) {
										Log.i(decode(-239689398651987L), decode(-239599204338771L));

										UsbService.sendFrame(IbusCommands.buildStepFrame(step,false), false);
										LauncherManager.getInstance().sendMcuKey(56);
										showMessage(builder.stepVolume(51, context,true), context);
										return;
									}

									Log.i(decode(-239367276104787L), decode(-239294261660755L));

										// Same target 87 step reduction as the raw volume branch
										// above.
										if(IbusCommands.target == 87){
											if(step == 5)
												step = 2;
											else if(step == 2)
												step = 1;
											else if(step ==7)
												step = 3;
											else if(step == 10)
												step = 7;
										}

										UsbService.sendFrame(IbusCommands.buildStepFrame(step,true), false);
									LauncherManager.getInstance().sendMcuKey(55);
									showMessage(builder.stepVolume(50, context,true), context);
									return;
								} else UsbService.usbLastValue = widgetState;
							}
						}
						// Hook mode mirrors the raw volume branch, using widgetState as the new
						// value.
						if (IbusCommandHandler.volumeHookEnabled && !IbusCommands.flagT) {
								try {
									if(widgetState > UsbService.usbLastValue)
										IbusCommandHandler.adjustVolume(widgetState, true);
									else
										IbusCommandHandler.adjustVolume(widgetState, false);
									UsbService.usbLastValue = widgetState;
								}catch (Exception e){e.printStackTrace();}
							}
						}
					else if(Objects.equals(received.getAction(), decode(-237833972780115L))){
						try {
						// All four extras must be present and the boolean flag true before a disc
						// and track text is built.
						if(received.hasExtra(decode(-237593454611539L)) && received.hasExtra(decode(-237494670363731L))
								&& received.hasExtra(decode(-237554799905875L)) && received.hasExtra(decode(-237735188532307L))
								&& received.getBooleanExtra(decode(-237653584153683L),false)){
							// The two int extras are passed as disc and track to setDiscTrack; its
							// returned string becomes the display text.
							String toOutput = new CdChangerController().setDiscTrack(received.getIntExtra(decode(-238418088332371L),0),received.getIntExtra(decode(-238443858136147L),0));
							// A second boolean extra appends a fixed suffix to the text.
							if(received.getBooleanExtra(decode(-238379433626707L),false)){
								toOutput+=decode(-238572707155027L);
							}
							final Intent intent = new Intent(decode(-238577002122323L));
							intent.putExtra(decode(-238070195981395L), toOutput);
							// The forwarded intent carries an extra boolean flag set to true.
							intent.putExtra(decode(-238199045000275L),true);
							IbusReceiver.this.handleIntent(context,intent);
						}
						}catch (Exception e){
							// Failures here are logged with a fixed message rather than a stack
							// trace.
							Log.e(decode(-241119622761555L),decode(-241321486224467L));
						}
					}
				} catch (Exception | Error e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
}
