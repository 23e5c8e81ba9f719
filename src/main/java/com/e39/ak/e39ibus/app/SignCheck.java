/*
 * Three static checks compare an int with a fixed number and call logSignFailure to log an error:
 * on equality with 0, on equality with 1, or on any value other than 1. Each check returns true in
 * every case, so the comparison only decides whether the error is logged.
 */
package com.e39.ak.e39ibus.app;

import android.util.Log;

public abstract class SignCheck {
    private static final String tag= "SignCheck";

    //sign check
    public static boolean verifySignZero(int value){
        int compare = Integer.parseInt("0");
        if(value == compare){
            logSignFailure();
        }
        return true;
    }
    static boolean verifySignOne(int value){
        int compare = Integer.parseInt("1");
        if(value == compare){
            logSignFailure();
        }
        return true;
    }
    static boolean verifySignNotOne(int value){
        // The arithmetic is 0 + 7 - 6, which gives 1, so any value other than 1 is logged.
        int compare = Integer.parseInt("0")+Integer.parseInt("7") - 6;
        if(value != compare){
            logSignFailure();
        }
        return true;
    }

    //notify
    static void logSignFailure(){
        Log.e(tag, "Sign check failed ");
    }
}
