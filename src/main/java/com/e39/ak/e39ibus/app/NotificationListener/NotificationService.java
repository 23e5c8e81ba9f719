/*
 * Listens to posted status-bar notifications from certain packages and forwards their text to the
 * car bus through IbusCommandHandler.sendText. The text is taken from notification extras or from
 * the rendered RemoteViews. Distance-like text first passes through formatDistance, which filters
 * values and may send a numeric distance frame instead. Texts of 20 characters or fewer go out as
 * one line, and longer ones scroll in 20-character windows. The shared static loopToken cancels a
 * scroll already in progress whenever a newer send starts. When a boolean preference is set at
 * creation, the service also follows the active media session and broadcasts its metadata whenever
 * that changes.
 */
package com.e39.ak.e39ibus.app.NotificationListener;

import strings.StringDecoder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;

import app.dashboard.PdcFragment;

import java.util.ArrayList;
import java.util.List;

public class NotificationService extends NotificationListenerService {

    /**
     * Set to true once any message reaches the sending step. Nothing in this class resets it.
     */
    static public boolean notified = false;
    /**
     * Last text handed to the sending step, used to skip re-scrolling an identical long message.
     * It is volatile because each notification is handled on its own thread.
     */
    public static volatile String lastMessage = StringDecoder.decode(-229256923090003L);
    /**
     * Generation counter for scrolling. Each sendLine call and each new chunked send increments
     * it, so an older sendChunks loop sees a different value and stops.
     */
    static volatile int loopToken = 0;
    Context appContext;
    Bitmap artwork = null;
    /**
     * Scaled distance from the previous formatDistance pass, used to detect repeated and
     * increasing values.
     */
    Float lastDistance = 0.0f;
    String pendingText = StringDecoder.decode(-230768751578195L);
    Icon icon = null;
    byte[] buffer = new byte[1];
    MediaController mediaController;
    MediaSessionManager sessionManager;
    SessionCallback sessionCallback;
    MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
    ArrayList items = new ArrayList();
    /**
     * Time in milliseconds of the last formatDistance pass that was not dropped as a repeat.
     */
    long lastUpdateTime = 0;

    // chunked notifications

    private static void sendLine(String text) {
        // The increment happens before taking the class lock. A running sendChunks holds that lock
        // for its whole loop, so it first sees the new token, breaks, releases the lock, and only
        // then is this line sent.
        loopToken++;
        synchronized (NotificationService.class) {
            IbusCommandHandler.sendText(text);
        }
    }

    /**
     * Scrolls the text one character at a time in 20-character windows. For a 23-character text, i
     * runs from 0 to 3, giving the windows 0–19, 1–20, 2–21 and 3–22. A text of exactly 20
     * characters gives one window, and a shorter one gives none. Because the method is static
     * synchronized, two scrolls never interleave.
     */
    static synchronized void sendChunks(String text) {
        // The token is captured after the lock is acquired, so the caller's own increment is
        // already included and only later sends cancel this loop.
        int token = loopToken;
        for (int i = 0; i < text.length() - 19; i++) {
            if (token != loopToken)
                break;
            IbusCommandHandler.sendText(text.substring(i, i + 20));

            // The first window is held 500 ms longer than the rest. A sleep also follows the last
            // window. An interrupted sleep is only logged, and the loop goes on.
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
        }
    }

    // check distance values
    private synchronized String formatDistance(String distance) {

        // If the number cannot be parsed, dist stays 0 and the exception is only logged.
        float dist = 0;
        float scaledDist = 0;
        //initial values
        String unit = StringDecoder.decode(-228775886752851L);
        String mess = StringDecoder.decode(-228771591785555L);

        // mess is rebuilt from the non-empty words, each followed by a separator. Only the first
        // word is searched for a number and a unit.
        final String[] words = distance.split(StringDecoder.decode(-229162433809491L));

        for (int i = 0; i < words.length; i++) { // extract text
            if (words[i].length() > 0)
                mess += words[i] + StringDecoder.decode(-228793066622035L);
            if (i == 0) {
                String number = words[i].replaceAll(StringDecoder.decode(-228784476687443L), StringDecoder.decode(-228818836425811L))
                        .replace(StringDecoder.decode(-228823131393107L), StringDecoder.decode(-228711462243411L));
                if (number.length() > 0) {
                    try {
                        dist = Float.parseFloat(number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each of the five substring checks sets unit and scaledDist, and a later
                    // match overrides an earlier one. The scale factors are 1, 1000, 1, 5280 and
                    // 3. For example, 2.5 matching the second check gives 2500, and 0.5 matching
                    // the fourth gives 2640.
                    if (words[i].contains(StringDecoder.decode(-228702872308819L))) {
                        unit = StringDecoder.decode(-228728642112595L);
                        scaledDist = dist;
                    }
                    if (words[i].contains(StringDecoder.decode(-228720052178003L))) {
                        unit = StringDecoder.decode(-228732937079891L);
                        scaledDist = dist * 1000;
                    }
                    if (words[i].contains(StringDecoder.decode(-228763001850963L))) {
                        unit = StringDecoder.decode(-228913325706323L);
                        scaledDist = dist;
                    }
                    if (words[i].contains(StringDecoder.decode(-228909030739027L))) {
                        unit = StringDecoder.decode(-228921915640915L);
                        scaledDist = dist * 5280;
                    }
                    if (words[i].contains(StringDecoder.decode(-228951980411987L))) {
                        unit = StringDecoder.decode(-228964865313875L);
                        scaledDist = dist * 3;
                    }
                }
            }
        }
        // filter unwanted values
        if (unit.equals(StringDecoder.decode(-228960570346579L)) || unit.equals(StringDecoder.decode(-228848901196883L))) {
            // Below a counter of 50, mess is replaced unless the value is within the fixed limits
            // of 250 or 0.25, depending on the unit.
            if (IbusCommandHandler.counter < 50) {
                if (!(unit.equals(StringDecoder.decode(-228861786098771L)) && dist <= 250)
                        && !(unit.equals(StringDecoder.decode(-228853196164179L)) && dist <= .25))
                    mess = StringDecoder.decode(-228883260935251L);
            } else {
                // From a counter of 50 upward, the limit grows with the square of the counter. For
                // example, a counter of 65 gives 4225 / 13 = 325, with 0.325 used for the other
                // unit.
                float expectedDistance = (IbusCommandHandler.counter * IbusCommandHandler.counter) / 13F;

                if (!(unit.equals(StringDecoder.decode(-228870376033363L)) && dist <= expectedDistance)
                        && !(unit.equals(StringDecoder.decode(-228896145837139L)) && dist <= expectedDistance / 1000f))
                    mess = StringDecoder.decode(-228891850869843L);
            }
        } else {
            // Below a counter of 40, the fixed limits are 1000, 0.2 and 300 for the three units
            // checked.
            if (IbusCommandHandler.counter < 40) {
                if (!(unit.equals(StringDecoder.decode(-229600520473683L)) && dist <= 1000)
                        && !(unit.equals(StringDecoder.decode(-229596225506387L)) && dist <= .2)
                        && !(unit.equals(StringDecoder.decode(-229609110408275L)) && dist <= 300))
                    mess = StringDecoder.decode(-229639175179347L);
            } else {
                // For example, a counter of 80 gives 6400 / 8000 = 0.8, so the three limits become
                // 4224, 0.8 and 2.4.
                float expectedDistance = (IbusCommandHandler.counter * IbusCommandHandler.counter) / 8000f;

                if (!(unit.equals(StringDecoder.decode(-229626290277459L)) && dist <= 5280 * expectedDistance)
                        && !(unit.equals(StringDecoder.decode(-229656355048531L)) && dist <= expectedDistance)
                        && !(unit.equals(StringDecoder.decode(-229531800996947L)) && dist <= expectedDistance * 3))
                    mess = StringDecoder.decode(-229527506029651L);
            }
        }

        Log.i(StringDecoder.decode(-229548980866131L), StringDecoder.decode(-229583340604499L) + IbusCommandHandler.activeSourceName
                + StringDecoder.decode(-229733664459859L) + scaledDist + StringDecoder.decode(-229763729230931L) + mess);

        // a repeated distance is dropped once 2 s have passed since the last one
        if (scaledDist == lastDistance && System.currentTimeMillis() > lastUpdateTime + 2000)
            return StringDecoder.decode(-229660650015827L);

        lastUpdateTime = System.currentTimeMillis();
        // An increased distance with an empty mess is recorded. Only when the active source name
        // matches is a distance frame sent and the returned text replaced. Otherwise the caller
        // gets the input text back unchanged.
        if (scaledDist > lastDistance && mess.isEmpty()) {
            lastDistance = scaledDist;
            if (IbusCommandHandler.activeSourceName.equals(StringDecoder.decode(-229664944983123L))) {
                sendDistance((int) scaledDist);
                distance = StringDecoder.decode(-229682124852307L);
            }
            return distance;
        }
        // A non-empty mess while the matching source is active sends the frame whether or not the
        // distance grew, and returns a fixed value.
        if (!mess.isEmpty() && IbusCommandHandler.activeSourceName.equals(StringDecoder.decode(-229703599688787L))) {
            lastDistance = scaledDist;
            sendDistance((int) scaledDist);
            return StringDecoder.decode(-229720779557971L);
        }
        // Every other path still records the new distance, so the next call compares against it.
        lastDistance = scaledDist;
        return mess;
    }

    /**
     * Ignores the list it is given and queries the sessions again for the component. The callback
     * is moved from the old controller to the chosen one, so at most one controller is observed.
     * Any exception is swallowed, so a failure after unregistering leaves no callback in place.
     */
    private void onActiveSessionsChanged(ComponentName componentName, List i) {
        try {
            MediaController mc;

            List mediaControllers = sessionManager.getActiveSessions(componentName);
            mc = pickActiveController(mediaControllers);
            if (mediaController != null && sessionCallback != null)
                mediaController.unregisterCallback(sessionCallback);
            mediaController = mc;

            if (mediaController != null) {
                mediaController.getMetadata();
                sessionCallback = new SessionCallback();
                mediaController.registerCallback(sessionCallback);
            }

        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Only onMetadataChanged adds behaviour. Every other override just calls through to the base
     * class.
     */
    class SessionCallback extends MediaController.Callback {
        @Override
        public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
            super.onAudioInfoChanged(info);
        }

        @Override
        public void onExtrasChanged(@Nullable Bundle extras) {
            super.onExtrasChanged(extras);
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            if (metadata != null) {
                try {
                    // The broadcast goes out only when both metadata keys are present. It carries
                    // the two string values and a true flag.
                    if (metadata.containsKey(StringDecoder.decode(-230141686352979L)) && metadata.containsKey(StringDecoder.decode(-230287715241043L))) {
                        Intent intent = new Intent(StringDecoder.decode(-230274830339155L));
                        intent.putExtra(StringDecoder.decode(-230012837334099L), metadata.getString(StringDecoder.decode(-230141686352979L)));
                        intent.putExtra(StringDecoder.decode(-230695737134163L), metadata.getString(StringDecoder.decode(-230287715241043L)));
                        intent.putExtra(StringDecoder.decode(-230871830793299L), true);
                        appContext.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackState state) {
            super.onPlaybackStateChanged(state);
        }


        @Override
        public void onQueueChanged(@Nullable List<MediaSession.QueueItem> queue) {
            super.onQueueChanged(queue);
        }

        @Override
        public void onQueueTitleChanged(@Nullable CharSequence title) {
            super.onQueueTitleChanged(title);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onSessionEvent(@NonNull String event, @Nullable Bundle extras) {
            super.onSessionEvent(event, extras);
        }
    }

    /**
     * Uses bigContentView if it is set, otherwise contentView. The layout is inflated in the
     * posting package's context, the RemoteViews are reapplied onto it, and the tree is then
     * walked for text. Any Exception or Error, including a root that is not a ViewGroup, falls
     * through to the fixed return value.
     */
    public String extractRemoteText(StatusBarNotification sbn) {
        ViewGroup localView;
        String message;
        try {
            RemoteViews remoteViews;
            remoteViews = sbn.getNotification().bigContentView;
            if (remoteViews == null)
                remoteViews = sbn.getNotification().contentView;
            if (remoteViews != null) {
                Context packageContext = createPackageContext(sbn.getPackageName(), 0);
                LayoutInflater layoutInflater = LayoutInflater.from(packageContext);
                View localView2 = layoutInflater.inflate(remoteViews.getLayoutId(), null, false);

                remoteViews.reapply(getApplicationContext(), localView2);
                localView = (ViewGroup) localView2;

                message = collectText(localView);
                return message;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return StringDecoder.decode(-229725074525267L);
    }

    /**
     * Walks the view tree depth-first and appends each TextView's text followed by a separator.
     * The break at a TextView whose toString contains the marker only ends the scan of the current
     * group, and enclosing groups keep going.
     */
    public String collectText(ViewGroup viewGroup) {
        String text = StringDecoder.decode(-229712189623379L);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup)
                text += collectText((ViewGroup) v);
            else if (v instanceof TextView) {
                if (v.toString().contains(StringDecoder.decode(-229716484590675L)))
                    break;
                text += ((TextView) v).getText().toString() + StringDecoder.decode(-229368592239699L);
            }
        }
        return text;
    }


    /**
     * Returns the first controller whose state is STATE_PLAYING. If none is playing, it returns
     * the first list element, even if that is null or has no playback state. An empty list gives
     * null.
     */
    public MediaController pickActiveController(List mediaControllers) {
        int i;
        MediaController mc;

        for (i = 0; i < mediaControllers.size(); i++) {
            mc = (MediaController) mediaControllers.get(i);
            if ((mc == null) || (mc.getPlaybackState() == null))
                continue;
            if (mc.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                return mc;
            }
        }
        if (mediaControllers.size() > 0) {
            mc = (MediaController) mediaControllers.get(0);
            return mc;
        }
        return null;
    }

    /**
     * Only values below 1000 are sent. The decimal digits are reread as hex, so each digit fills
     * one nibble: 42 becomes 0x42. For 100 to 999 the value is divided by 10 first, so 345 gives
     * 34, sent as 0x34. Byte 4 is 0x01 for values under 100 and 0x09 for 100 to 999.
     * appendChecksum completes the frame before it is sent.
     */
    public void sendDistance(int dist) {
        int[] messageBytes = {0x3b, 5, 0x80, 0x44, 00, 00, 00};
        if (dist < 1000) {
            if (dist < 100) {
                messageBytes[4] = 0x01;
                messageBytes[5] = Integer.parseInt(String.valueOf(dist), 16);
            } else {
                messageBytes[4] = 0x09;
                messageBytes[5] = Integer.parseInt(String.valueOf(dist / 10), 16);
            }
            UsbService.sendFrame(IbusCommandHandler.appendChecksum(messageBytes), false);
        }
    }

    /**
     * The listener is kept in a field so onDestroy can remove it. No controller is picked here, so
     * one is only chosen after the first change in active sessions.
     */
    void registerSessionListener() {
        sessionManager = appContext.getSystemService(MediaSessionManager.class);
        ComponentName comp = new ComponentName(StringDecoder.decode(-230815996218451L), StringDecoder.decode(-230365024652371L));
        sessionsListener = mediaControllers -> onActiveSessionsChanged(comp, mediaControllers);
        sessionManager.addOnActiveSessionsChangedListener(sessionsListener, comp);
    }

    @Override
    public void onDestroy() {
        // The session listener and the media callback are both released before the base class
        // tears the service down.
        if (sessionManager != null && sessionsListener != null)
            sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
        if (mediaController != null && sessionCallback != null)
            mediaController.unregisterCallback(sessionCallback);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);

        // The preference is read only once, at creation, so changing it takes effect only when the
        // service is created again. A registration failure is logged and leaves no listener in
        // place.
        boolean onNotifications = pref.getBoolean(appContext.getString(R.string.pref_km), false);
        if (onNotifications) {
            try {
                registerSessionListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        final StatusBarNotification notification = sbn;

        // Each notification is handled on a new thread, so several can run at once. This is why
        // formatDistance is synchronized and the shared static fields are volatile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String message = StringDecoder.decode(-245212726594643L);
                    // All processing, including the broadcast just below, is skipped unless
                    // MainActivity.resumed is true.
                    if (MainActivity.resumed) {

                        String packageName = notification.getPackageName();

                        // For this package, both extras are broadcast when present, before the
                        // preference gating that follows.
                        if (packageName.equals(StringDecoder.decode(-242051630664787L))) {
                            Bundle extras = notification.getNotification().extras;

                            if ((extras.get(StringDecoder.decode(-242803249941587L)) != null) && (extras.get(StringDecoder.decode(-242743120399443L)) != null)) {
                                Intent intent = new Intent(StringDecoder.decode(-242936393927763L));
                                intent.putExtra(StringDecoder.decode(-242914919091283L), extras.getCharSequence(StringDecoder.decode(-242442472688723L)).toString());
                                intent.putExtra(StringDecoder.decode(-242498307263571L), extras.getCharSequence(StringDecoder.decode(-242605681445971L)).toString());

                                appContext.sendBroadcast(intent);
                            }
                        }


                        // Packages outside these four checks keep false and return at the next
                        // check. For the four listed, a boolean preference decides. Everything
                        // also stops while PdcFragment.keepAliveActive and
                        // IbusCommandHandler.bleOn are both true.
                        boolean onOnlyMessagesValue = false;
                        if (packageName.equals(StringDecoder.decode(-245534849141843L)) || packageName.equals(StringDecoder.decode(-245384525286483L)) ||
                                packageName.contains(StringDecoder.decode(-245642223324243L)) || packageName.equals(StringDecoder.decode(-245290036005971L))) {

                            onOnlyMessagesValue = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getApplicationContext().getResources().getString(R.string.pref_notifications), false);

                        }

                        if (!onOnlyMessagesValue || (PdcFragment.keepAliveActive && IbusCommandHandler.bleOn))
                            return;

                        Bundle extras = notification.getNotification().extras;

                        Log.i(StringDecoder.decode(-245234201431123L) + packageName, StringDecoder.decode(-245410295090259L) + extras.toString());

                        if (packageName.equals(StringDecoder.decode(-245397410188371L))) {
                            // With that extra absent, the text comes from the rendered views.
                            // Otherwise notifications with no group, or with the one matching
                            // group, take an extra text with two replacements. formatDistance runs
                            // even when the extra is missing, on the initial message value.
                            if (extras.get(StringDecoder.decode(-245869856590931L)) == null) {
                                message = extractRemoteText(notification);
                                if (!message.isEmpty())
                                    message = formatDistance(message);
                            } else if (notification.getNotification().getGroup() == null) {
                                String sender = StringDecoder.decode(-245775367310419L);
                                if (notification.getNotification().tickerText != null) {
                                    String notificationHeader = notification.getNotification().tickerText.toString();
                                }
                                String notificationText = StringDecoder.decode(-245779662277715L);
                                if (extras.get(StringDecoder.decode(-245801137114195L)) != null) {
                                    message = extras.getCharSequence(StringDecoder.decode(-245981525740627L)).toString()
                                            .replace(StringDecoder.decode(-245921396198483L), StringDecoder.decode(-245912806263891L))
                                            .replace(StringDecoder.decode(-245917101231187L), StringDecoder.decode(-245942871034963L));
                                }
                                message = formatDistance(message);
                            } else if (notification.getNotification().getGroup().equals(StringDecoder.decode(-245929986133075L))) {
                                if (extras.get(StringDecoder.decode(-244577071434835L)) != null) {
                                    message = extras.getCharSequence(StringDecoder.decode(-244516941892691L)).toString()
                                            .replace(StringDecoder.decode(-244559891565651L), StringDecoder.decode(-244173344509011L))
                                            .replace(StringDecoder.decode(-244160459607123L), StringDecoder.decode(-244186229410899L));
                                }
                                message = formatDistance(message);
                            }
                        } else if (packageName.equals(StringDecoder.decode(-245384525286483L))) {
                            if (extras.getCharSequence(StringDecoder.decode(-244345143200851L)) != null)
                                message = extras.getCharSequence(StringDecoder.decode(-244345143200851L)).toString();
                        } else if (packageName.equals(StringDecoder.decode(-246054540184659L)) || packageName.equals(StringDecoder.decode(-246256403647571L))) {
                            try {
                                message = extractRemoteText(notification);
                                if (!message.isEmpty())
                                    message = formatDistance(message);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else if (packageName.equals(StringDecoder.decode(-246187684170835L))) {
                            // formatDistance only decides which text is kept. Any result other
                            // than the one fixed value is replaced by the other extra text.
                            if (extras.getCharSequence(StringDecoder.decode(-244989388295251L)) != null && extras.getCharSequence(StringDecoder.decode(-244924963785811L)) != null) {
                                String distanceText = extras.getCharSequence(StringDecoder.decode(-244967913458771L)).toString();
                                message = formatDistance(distanceText);

                                if (!message.equals(StringDecoder.decode(-245182661823571L)))
                                    message = extras.getCharSequence(StringDecoder.decode(-245186956790867L)).toString();
                            }
                        }

                        // Only a message different from this fixed value is logged and sent.
                        if (!message.equals(StringDecoder.decode(-245088172543059L))) {
                            Log.i(StringDecoder.decode(-245092467510355L), packageName);
                            Log.i(StringDecoder.decode(-244714510388307L), message);

                            notified = true;

                            // For the listed packages, a long message sends only its first 20
                            // characters, once. Other long messages scroll unless they equal
                            // lastMessage. Incrementing loopToken before sendChunks stops any
                            // scroll already running.
                            if (message.length() > 20) {
                                if (packageName.equals(StringDecoder.decode(-244757460061267L)) || packageName.equals(StringDecoder.decode(-244864834243667L))
                                        || packageName.contains(StringDecoder.decode(-244821884570707L))) {
                                    sendLine(message.substring(0, 20));
                                    //send first chunk only
                                } else  // not repeat
                                    if (!lastMessage.equals(message)) { // Only send chunks if different
                                        loopToken++;
                                        sendChunks(message);
                                    }
                            } else {
                                sendLine(message);
                            }

                            // Updated even when only the first line or a short line was sent, so a
                            // later identical long message from another package is not scrolled.
                            lastMessage = message;
                        }
                    }
                } catch (Exception | Error e) {
                    // Any Exception or Error is logged, so the worker thread ends without taking
                    // down the service.
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
