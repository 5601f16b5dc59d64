/*
 * Reads an OkHttp reply's whole body into a String. A read error is printed and gives null, so
 * callers must check the result before using it.
 */
package com.altemex.unikar.karlibrary.util;

import java.io.IOException;

import okhttp3.Response;

public class IOStreamUtils {

    /** The reply's body as text, or null when it can't be read. */
    public static String formatResponse(Response response) {
        try {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
