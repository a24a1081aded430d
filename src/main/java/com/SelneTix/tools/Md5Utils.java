/*
 * Computes MD5 digests with okio and returns them as lowercase hexadecimal text.
 */
package com.SelneTix.tools;

import okio.ByteString;

public class Md5Utils {
    public static String md5(String originalString) {
        return md5Bytes(originalString.getBytes());
    }

    public static String md5Bytes(byte[] bytes) {
        return ByteString.of(bytes).md5().hex();
    }
}
