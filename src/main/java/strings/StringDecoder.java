package strings;

/**
 * The code's hidden strings. Nothing is decoded: each id gives a plain token made from the
 * number alone, so equal ids give equal strings (keys and actions still pair up).
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(long id) {
        return "s" + Long.toHexString(id);
    }
}
