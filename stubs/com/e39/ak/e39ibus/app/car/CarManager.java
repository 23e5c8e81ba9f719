package com.e39.ak.e39ibus.app.car;

import android.os.Bundle;

/**
 * Stand-in for the head unit's car manager (a host service): it knows no parameters or
 * preferences, takes commands without acting on them and never calls a registered callback.
 */
public class CarManager {

    /** Receives the car service's events of the kind it was registered for. */
    public interface CarCallback {
        void onEvent(String type, Bundle data);
    }

    public CarManager() {
    }

    public String getParameter(String name) {
        return null;
    }

    public String getPreference(String name) {
        return null;
    }

    public void setPreference(String name, String value) {
    }

    public void sendCommand(String command) {
    }

    public void registerCallback(CarCallback callback, String type) {
    }

    public void release() {
    }
}
