package com.e39.ak.e39ibus.app.crypto;

/**
 * visible is one of the flags DisplayOverlayReceiver checks before it shows its window or starts
 * MainActivity. No screen of this name is part of the app, so it stays false.
 */
public class TestActivity {
    public static boolean visible = false;
}
