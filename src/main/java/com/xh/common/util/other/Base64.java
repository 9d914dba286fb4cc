package com.xh.common.util.other;

/**
 * Base64 for pictures stored inline in ObjectFile entries ("Graphic=&lt;base64&gt;").
 */
public class Base64 {

    private Base64() {
    }

    /**
     * Decodes standard Base64 (line breaks allowed). PictureEntity and StandardPictureEntity keep the
     * "=" of "Graphic=" in front of the data, so one leading "=" is dropped first: "=YWJj" and
     * "YWJj" both give "abc". Throws IllegalArgumentException on bad input.
     */
    public static byte[] decode(String data) {
        if (data.startsWith("=")) {
            data = data.substring(1);
        }
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
