/*
 * Returns its argument unchanged, so a null input gives null.
 */
package app.startup;

/**
 * The last step of the hidden strings. It is no decoder: the text is returned as it is given.
 */
public final class CodecUtil {

    public static String decode(String text) {
        return text;
    }
}
