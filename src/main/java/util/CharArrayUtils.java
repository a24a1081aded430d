package util;

import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Passwords held as characters, turned into the bytes a key is derived from.
 */
public final class CharArrayUtils {

    private CharArrayUtils() {
    }

    /** The UTF-8 bytes of the characters, or with {@code utf8} false the low byte of each one. */
    public static byte[] toByteArray(char[] chars, boolean utf8) {
        if (!utf8) {
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                bytes[i] = (byte) chars[i];
            }
            return bytes;
        }
        java.nio.ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        return Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
    }
}
