/*
 * Derives a limit from the cached temperature IbusCommandHandler.tempSnapshot: updateThreshold
 * picks a step value for the temperature band, and computeSpeedLimit multiplies it by six fixed
 * scale factors. isOverThreshold separately tests a temperature against 80, or against 176 when
 * the dashboard unit is °F.
 */
package com.e39.ak.e39ibus.app;

import java.util.Objects;

import app.dashboard.DashboardFragment;

public abstract class TempScale {

    static int threshold = 600;
    static float scaleOne;
    static float scaleTwo;
    static float scaleThree;

    static {
        scaleOne = 1.f;
        scaleTwo = 1.f;
        scaleThree = 1.1f;
    }

    static float scaleFour;

    static {
        scaleFour = 1.05f;
    }

    static float scaleFive = 1.f;
    static float scaleSix;

    static {
        scaleSix = 1.09f;
    }

    public static boolean isOverThreshold(int temp) {
        // 80 °C equals 176 °F, so both branches test the same temperature; any other unit value,
        // including null, uses 80.
        if (Objects.equals(DashboardFragment.temperatureUnit, "\u00b0F"))  {
            if (temp >= 176) {
                return true;
            }
        }
        else {
            if (temp >= 80) {
            return true;
            }
        }
        return false;
    }


    /**
     * Bands exclude their lower bound and include their upper bound: 15 gives 280 and 16 gives
     * 205. At -50 or below no branch matches, so threshold keeps its previous value, initially
     * 600.
     */
    static void updateThreshold() {
        int temp = IbusCommandHandler.tempSnapshot;
        if (temp > -50 && temp <= -30) {
            threshold = 600;
        } else if (temp > -30 && temp <= -20) {
            threshold = 400;
        } else if (temp > -20 && temp <= 0) {
            threshold = 300;
        } else if (temp > 0 && temp <= 5) {
            threshold = 295;
        } else if (temp > 5 && temp <= 10) {
            threshold = 290;
        } else if (temp > 10 && temp <= 15) {
            threshold = 280;
        } else if (temp > 15 && temp <= 20) {
            threshold = 205;
        } else if (temp > 20 && temp <= 25) {
            threshold = 190;
        } else if (temp > 25 && temp <= 30) {
            threshold = 170;
        } else if (temp > 30 && temp <= 35) {
            threshold = 165;
        } else if (temp > 35 && temp <= 40) {
            threshold = 160;
        } else if (temp > 40 && temp <= 45) {
            threshold = 150;
        } else if (temp > 45) {
            threshold = 120;
        }
    }

    public static int computeSpeedLimit() {
        int limit = 500;
        try {
            updateThreshold();
            // The factors multiply to about 1.25895, so a threshold of 280 gives 352.5, truncated
            // to 352; 500 is returned only if something throws.
            limit = (int) ((float) threshold * scaleOne * scaleTwo * scaleThree * scaleFour * scaleFive * scaleSix);
        } catch (Exception | Error e) {
        }
        return limit;
    }
}
