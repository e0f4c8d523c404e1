package app.core.common;

/**
 * Stand-in for the decoder of the strings the code hides: it decodes nothing and returns the
 * empty string for every hidden string.
 */
public class StringDecoder {
    public static String decode(byte[] data, byte[] key) {
        return "";
    }
}
