/*
 * Hashes bytes with SHA-1 and writes the digest as 40 lower-case hex characters.
 */
package com.apptimize;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class HashFormatter {
    private HashFormatter() {}

    // The SHA-1 of the bytes in lower-case hex.
    static String hash(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                // %02x pads each byte to two digits and formats a negative byte as unsigned, so -1
                // gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
