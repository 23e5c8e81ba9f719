package com.e39.ak.e39ibus.app.crypto;

/**
 * Stand-in for the app's native licence helper (a JNI class whose shared library is not part of
 * the sources), also answering IntegrityChecker's three calls into that library. Plain Java, no
 * library loaded: it yields no key parts, no serial and no values, so nothing built from its
 * answers passes a licence check and the licensed features stay locked.
 */
public final class ActivationManager {

    private ActivationManager() {
    }

    public static int[] ez8ak29V(int index) {
        return new int[0];
    }

    public static String do84BxL1nR() {
        return "";
    }

    public static String decodeString(int[] part, String key) {
        return "";
    }

    public static String readSerial() {
        return "";
    }

    public static String JjEw21yA(Object[] values, String label) {
        return "";
    }

    public static String eru38zdIx3(Object[] values) {
        return "";
    }

    public static String ZnndT4t80(Object[] values) {
        return "";
    }

    public static String aQmcxS5k9pL(Object[] values) {
        return "";
    }

    public static int wIl30UcaA(Object[] values) {
        return 0;
    }

    public static String i0H73mKs94rT(String[] parts) {
        return "";
    }

    public static String ieIo0sLapQ21(long crc) {
        return "";
    }

    public static String rt479bDs2nAi() {
        return "";
    }
}
