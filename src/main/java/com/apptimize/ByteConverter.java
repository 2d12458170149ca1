package com.apptimize;

import java.nio.charset.StandardCharsets;

final class ByteConverter {
    private ByteConverter() {}

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // Binary content held in a string, one byte per character.
    static byte[] decode(String content) {
        // A character above U+00FF cannot map and becomes '?' (0x3F).
        return content.getBytes(StandardCharsets.ISO_8859_1);
    }
}
