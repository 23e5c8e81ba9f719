/*
 * Turns Android GPS fixes into display text and local broadcasts for the rest of the app. The
 * constructor starts GPS updates at one-second intervals. It also listens for local
 * "CURRENT_LOCATION" requests, which ask for a single fix, and for system GPS-fix broadcasts,
 * which update the shared gpsFixed flag. Streamed fixes and single fixes both go through
 * handleLocation. On a background thread it converts speed and altitude to the chosen units, may
 * send time and date frames once, optionally reverse-geocodes an address, and joins address,
 * altitude, speed and compass direction with " | ". Results are written into static
 * IbusCommandHandler fields, saved in preferences and broadcast.
 */
package com.e39.ak.e39ibus.app;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dashboard.DashboardFragment;
import app.sysalia.DisplayConfig;

import java.util.List;
import java.util.Objects;

public class LocationHandler implements LocationListener {
    Context context;
    Geocoder geocoder = null;
    // Cleared while a reverse geocoding lookup is running
    private static volatile boolean geocoderReady = true;

    /**
     * Synchronized so the check and the clear happen as one step: when several handleLocation
     * threads overlap, only one gets true and runs a geocoder lookup. handleLocation sets the flag
     * back once its address text is not the loading text.
     */
    private static synchronized boolean tryClaimGeocoder() {
        if (!geocoderReady) {
            return false;
        }
        geocoderReady = false;
        return true;
    }
    LocationManager locationManager;
    /**
     * Minimum time between streamed updates, passed to requestLocationUpdates; with a minimum
     * distance of 0, updates arrive even when the position has not moved.
     */
    final int updateIntervalMs = 1000;
    final int minDistanceM = 0;
    SharedPreferences preferences;
    /**
     * Set true on each streamed fix. Set false by the no-fix timer, by any provider being
     * disabled, or by a system broadcast whose "enabled" extra is false or missing.
     */
    public static boolean gpsFixed = false;
    final String gpsFixAction = "android.location.GPS_FIX_CHANGE";
    final String gpsEnabledAction = "android.location.GPS_ENABLED_CHANGE";
    String currentText = "";
    /**
     * Registered on the local broadcast manager, so any part of the app can ask for one fresh fix.
     */
    BroadcastReceiver currentLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CURRENT_LOCATION")) {
                requestSingleFix();
            }
        }
    };
    BroadcastReceiver gpsFixReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("LocationHandler", "GPS FIX CHANGE RECEIVED");
            if (intent.getAction().equals(gpsFixAction)) {
                // A missing "enabled" extra counts as no fix.
                gpsFixed = intent.getBooleanExtra("enabled", false);
                Log.i("LocationHandler", "GPS FIX CHANGE " + intent.getBooleanExtra("enabled", false));
            }
        }
    };
    /**
     * Runs 10 s and ticks every 2 s. onLocationChanged cancels and restarts it on every fix, so it
     * only finishes, and clears gpsFixed, after 10 s with no fix.
     */
    CountDownTimer noFixTimer = new CountDownTimer(10000, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The tick that fires right at start has about 10000 ms left and is skipped. The later
            // ticks log elapsed times of about 2000, 4000, 6000 and 8000 ms.
            if(millisUntilFinished < 9000) {
                Log.i("LocationHandler", "No Location updates for " + (10000 - millisUntilFinished) + " ms");
            }
        }

        @Override
        public void onFinish() {
            gpsFixed = false;
            Log.i("LocationHandler", "No Location updates for 10 s, no GPS fix");
        }
    };

    /**
     * preferences and locationManager must be set before startLocationUpdates, because that method
     * and onLocationChanged use both.
     */
    public LocationHandler(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        startLocationUpdates();
        LocalBroadcastManager.getInstance(context).registerReceiver(currentLocationReceiver, new IntentFilter("CURRENT_LOCATION"));
        IntentFilter filter = new IntentFilter(gpsEnabledAction);
        filter.addAction(gpsFixAction);
        // The overload that takes flags is used from API 26. The exported flag lets the system's
        // GPS broadcasts, which come from outside the app, reach the receiver.
        if (Build.VERSION.SDK_INT >= 26) {
            context.registerReceiver(gpsFixReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(gpsFixReceiver, filter);
        }
    }

    /**
     * Either fine or coarse permission is enough; without both it only logs. The single fix goes
     * straight to handleLocation, so unlike streamed fixes it does not set gpsFixed or restart the
     * no-fix timer. A null looper delivers the callback on the calling thread's looper.
     */
    void requestSingleFix() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)  == PackageManager.PERMISSION_GRANTED)
        {
            Log.i("LocationHandler", "Request Single Update");
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    handleLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            }, null);

        } else {
            Log.i("LocationHandler", "No GPS Permission");
        }
    }

    /**
     * Each call starts a new thread, so calls for quick successive fixes can run at the same time
     * and write the same static fields. A null fix produces no broadcast at all.
     */
    public void handleLocation(Location fix) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int speed = 0;
                int altitude = 0;
                String locationOutput = "";

                if(fix != null) {
                    double rawAltitude = fix.getAltitude();
                    double rawSpeed = fix.getSpeed();
                    // Worked out from the raw speed in m/s and altitude in metres. It is only
                    // broadcast when the converted speed is above zero.
                    int power = DisplayConfig.computePower(rawSpeed, rawAltitude);


                    // The time and date frames go out at most once, while sync is enabled and
                    // powerOffSent is still false.
                    if (IbusCommandHandler.timeSyncEnabled && !IbusCommandHandler.powerOffSent )
                    {

                        // Absolute gap between the fix time and the device clock. For example, a
                        // fix 45 s old passes, while one 90 s off, ahead or behind, is skipped.
                        if ((fix.getTime() > System.currentTimeMillis() ? fix.getTime() - System.currentTimeMillis() : System.currentTimeMillis() - fix.getTime()) < 60000)
                        {
                            if (IbusCommandHandler.displayMode == 0 || IbusCommandHandler.displayMode==2 || IbusCommandHandler.displayMode == 4)
                            {
                                // Frames are only sent while the dashboard is not connected.
                                // Setting powerOffSent stops every later fix from sending them
                                // again.
                                if(!DashboardFragment.connected) {
                                    UsbService.sendFrame(IbusCommandHandler.buildTimeMessage(), false);
                                    UsbService.sendFrame(IbusCommandHandler.buildDateMessage(), false);
                                    IbusCommandHandler.powerOffSent = true;
                                }

                            }
                        }

                    }
                    double latitude = fix.getLatitude();
                    double longitude = fix.getLongitude();
                    double bearing = fix.getBearing();

                        // The geocoder is created once and reused. If no geocoder exists on the
                        // device it stays null, and the address text becomes the not-supported
                        // message.
                        if (Geocoder.isPresent()) {
                            if (geocoder == null) {
                                geocoder = new Geocoder(context);
                            }
                        }


                        // A defaultText of "km" keeps metres; anything else gives feet, truncated.
                        // For example, 100 m becomes 328 ft (100 × 3.28084 = 328.08).
                        if (Objects.equals(DashboardFragment.defaultText, "km")) {
                            altitude = (int) rawAltitude;
                            IbusCommandHandler.altitudeText = String.valueOf(altitude) + " m";
                        } else {
                            altitude = (int) (rawAltitude * 3.28084);
                            IbusCommandHandler.altitudeText = String.valueOf(altitude) + " ft";
                        }

                        // Converts m/s to km/h, or to mph through the 0.6214 factor, truncating.
                        // For example, 10 m/s gives 36 km/h, or 22 mph (10 × 0.6214 × 3.6 =
                        // 22.37).
                        if (Objects.equals(DashboardFragment.modeSetting, "km/h")) {
                            speed = (int) (3.6 * rawSpeed);
                        } else {
                            speed = (int) (3.6 * (0.6214 * rawSpeed));
                        }

                        Intent obcIntent = new Intent("com.e39.ak.e39ibus.app.NEW_OBC_DATA");

                        // The test uses the truncated speed: 0.2 m/s gives 0 km/h, so power is
                        // sent as 0.
                        if(speed > 0) {
                            obcIntent.putExtra("com.e39.ak.e39ibus.app.NEW_POWER_DATA", power);
                        }
                        else
                        {
                            obcIntent.putExtra("com.e39.ak.e39ibus.app.NEW_POWER_DATA", 0);
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(obcIntent);

                        // Keeps the raw m/s value, with a timestamp, alongside the formatted text.
                        IbusCommandHandler.speedValue = fix.getSpeed();
                        IbusCommandHandler.speedTime = System.currentTimeMillis();
                        IbusCommandHandler.speedText = String.valueOf(speed) + " " + DashboardFragment.modeSetting;

                        // A bearing of exactly 0 leaves the previous bearing text in place. The
                        // compass block below overwrites it when "bearing" is shown.
                        if (bearing != 0) {
                            IbusCommandHandler.bearingText = String.valueOf(bearing);
                        }

                        if (MainActivity.displayFields.contains("address")) {

                            locationOutput = "";


                            try {
                                if(geocoder != null) {
                                    // Losing the claim means another thread's lookup is still
                                    // running, so this fix shows the loading text instead of
                                    // blocking on a second lookup.
                                    if(tryClaimGeocoder()) {
                                            List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);

                                            if (listAddresses != null) {
                                                if (!listAddresses.isEmpty()) {
                                                    Address returnedAddress = listAddresses.get(0);
                                                    StringBuilder strReturnedAddress = new StringBuilder();

                                                    // A single-line address is split on commas, and the
                                                    // last part is dropped. The rest is joined with no
                                                    // separator. For example, "Main St 1, 12345 Town,
                                                    // Country" becomes "Main St 1 12345 Town", because
                                                    // the leading space stays on each part.
                                                    if (returnedAddress.getMaxAddressLineIndex() == 0) {
                                                        String[] splittedAddress = returnedAddress.getAddressLine(0).split(",");
                                                        for (int i = 0; i < splittedAddress.length - 1; i++) {
                                                            strReturnedAddress.append(splittedAddress[i]);
                                                        }
                                                    } else {
                                                        for (int i = 0; i < returnedAddress.getMaxAddressLineIndex(); i++) {
                                                            strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(" ");
                                                        }
                                                    }

                                                    IbusCommandHandler.locationText = strReturnedAddress.toString();
                                                    IbusCommandHandler.addressText = strReturnedAddress.toString();

                                                    locationOutput = strReturnedAddress.toString();
                                                } else {
                                                    locationOutput = "";
                                                }

                                            } else {
                                                // A null result list shows a fixed resource string,
                                                // while an empty list gives empty text.
                                                locationOutput = context.getResources().getString(2131953239);
                                            }
                                        } else
                                    {
                                        locationOutput = context.getResources().getString(R.string.address_loading);
                                    }


                                }
                                else {
                                    locationOutput = "address not supported with your device";
                                }

                            } catch (Exception e) {
                                Log.e("LocationHandler", "Geocoder " + e.toString());
                                // Any failure in the lookup, such as the IOException that
                                // getFromLocation can throw, shows the location resource string.
                                locationOutput = context.getResources().getString(R.string.location);
                            }
                            // A thread that did not win the claim ends with the loading text and
                            // leaves the flag alone. This keeps a running lookup marked as busy
                            // until its own thread finishes.
                            if(!locationOutput.equals(context.getResources().getString(R.string.address_loading))){
                                geocoderReady = true;
                            }
                            // The separator is added whenever a later field is shown, so an empty
                            // address still leaves " | " ahead of the next field.
                            if (MainActivity.displayFields.contains("altitude") | MainActivity.displayFields.contains("speed") | MainActivity.displayFields.contains("bearing")) {
                                locationOutput = locationOutput + " | ";
                            }
                        }

                        if (MainActivity.displayFields.contains("altitude")) {
                            // locationText is overwritten by each shown field in turn: altitude,
                            // then speed, then bearing. It ends up holding the last one.
                            IbusCommandHandler.locationText = IbusCommandHandler.altitudeText;
                            if(!Objects.equals(locationOutput, "")){
                                locationOutput += IbusCommandHandler.altitudeText;
                            }
                            else {
                                locationOutput = IbusCommandHandler.altitudeText;
                            }
                            if (MainActivity.displayFields.contains("speed") | MainActivity.displayFields.contains("bearing")) {
                                locationOutput = locationOutput + " | ";

                            }
                        }
                        if (MainActivity.displayFields.contains("speed")) {
                            IbusCommandHandler.locationText = IbusCommandHandler.speedText;
                            if(!Objects.equals(locationOutput, "")){
                                locationOutput += IbusCommandHandler.speedText;
                            }
                            else {
                                locationOutput = IbusCommandHandler.speedText;
                            }

                            if (MainActivity.displayFields.contains("bearing")) {
                                locationOutput = locationOutput + " | ";
                            }
                        }
                        if (MainActivity.displayFields.contains("bearing")) {

                            String bearingText = "";
                            // A brand of "de" picks German letters, where east is "O". Either way
                            // the circle is cut into eight 45° sectors, with N covering 337.5°
                            // through 22.5°.
                            if(Objects.equals(IbusCommandHandler.brand, "de"))
                            {
                                if (bearing > 337.5 || bearing < 22.5) {
                                    bearingText = "N";
                                }
                                if (bearing > 22.5 && bearing < 67.5) {
                                    bearingText = "NO";
                                }
                                if (bearing > 67.5 && bearing < 112.5) {
                                    bearingText = "O";
                                }
                                if (bearing > 112.5 && bearing < 157.5) {
                                    bearingText = "SO";
                                }
                                if (bearing > 157.5 && bearing < 202.5) {
                                    bearingText = "S";
                                }
                                if (bearing > 202.5 && bearing < 247.5) {
                                    bearingText = "SW";
                                }
                                if (bearing > 247.5 && bearing < 292.5) {
                                    bearingText = "W";
                                }
                                if (bearing > 292.5 && bearing < 337.5) {
                                    bearingText = "NW";
                                }

                                // A stationary fix with no bearing shows no direction, instead of
                                // the N that bearing 0 would give.
                                if(bearing == 0 && fix.getSpeed() == 0)
                                {
                                    bearingText = "";
                                }
                            }
                            else {

                                if (bearing > 337.5 || bearing < 22.5) {
                                    bearingText = "N";
                                }
                                if (bearing > 22.5 && bearing < 67.5) {
                                    bearingText = "NE";
                                }
                                if (bearing > 67.5 && bearing < 112.5) {
                                    bearingText = "E";
                                }
                                if (bearing > 112.5 && bearing < 157.5) {
                                    bearingText = "SE";
                                }
                                if (bearing > 157.5 && bearing < 202.5) {
                                    bearingText = "S";
                                }
                                if (bearing > 202.5 && bearing < 247.5) {
                                    bearingText = "SW";
                                }
                                if (bearing > 247.5 && bearing < 292.5) {
                                    bearingText = "W";
                                }
                                if (bearing > 292.5 && bearing < 337.5) {
                                    bearingText = "NW";
                                }
                                // Same rule as in the German branch: bearing 0 at speed 0 clears
                                // the direction.
                                if(bearing == 0 && fix.getSpeed() == 0)
                                {
                                    bearingText = "";
                                }

                                }
                            // The direction text replaces both fields, including a value set from
                            // the raw bearing earlier.
                            IbusCommandHandler.locationText = bearingText;
                            IbusCommandHandler.bearingText = bearingText;

                            if(!Objects.equals(locationOutput, "")){
                                locationOutput += bearingText;
                            }
                            else {
                                locationOutput = bearingText;
                            }
                            }


                    // Coordinates are saved as strings for every non-null fix, whatever fields are
                    // displayed.
                    preferences.edit().putString("GPSLongitude", String.valueOf(fix.getLongitude())).apply();
                    preferences.edit().putString("GPSLatitude", String.valueOf(fix.getLatitude())).apply();
                    // Carries the truncated speed, the altitude in display units and the joined
                    // text. Speed and altitude stay 0 only if the fix was null, which never
                    // reaches here.
                    Intent intent = new Intent("com.e39.ak.e39ibus.app.NEW_LOCATION_DATA");

                    intent.putExtra("SPEED", speed);
                    intent.putExtra("ALTITUDE", altitude);
                    intent.putExtra("com.e39.ak.e39ibus.app.NEW_LOCATION_DATA", locationOutput);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    }

                }
        }).start();
    }

    /**
     * Returns silently without either permission. It subscribes only when the device lists a GPS
     * provider, and any exception from the location service is printed and ignored.
     */
    void startLocationUpdates() {
        try {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                List<String> providers = locationManager.getAllProviders();

                if(providers.contains(LocationManager.GPS_PROVIDER)){
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateIntervalMs, minDistanceM, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // LocationListener
    @Override
    public void onLocationChanged(Location location) {
        // Streamed fixes mark GPS as fixed straight away. The no-fix timer is only restarted when
        // the OBC setting is on. Cancel followed by start resets the countdown to the full 10 s.
        gpsFixed = true;
        handleLocation(location);
        if (preferences.getBoolean(context.getString(R.string.CONFIG_IBUSOBC), false)) {
            noFixTimer.cancel();
            noFixTimer.start();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("LocationHandler", "status change " + status + "bundle ");
        }

    @Override
    public void onProviderEnabled(String provider) {
        // Only logs; the gpsFixed flag waits for the next fix to become true.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            Log.i("LocationHandler", "enabled");
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
            Log.i("LocationHandler", "disabled");
        }
        // Outside the provider check, so disabling any provider clears the flag.
        gpsFixed = false;
    }

}
