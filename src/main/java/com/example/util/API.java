package com.example.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The body that every request starts from. Gson serializes an instance, callers add their own
 * fields, and toBase64 encodes the JSON for the "data" field.
 */
public class API {

    public static String toBase64(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
