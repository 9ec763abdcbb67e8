/*
 * Static logging entry points whose output bodies are all empty, so a call costs only the
 * evaluation of its arguments. The forwarding helpers still run their own logic: writeToFile with
 * an Object drops null and passes toString on, and longInfo cuts long text into pieces before
 * handing each to d.
 */
package com.selravik.utils.connectivity;

import android.database.Cursor;
import android.os.Environment;

// Logging is switched off: the output methods do nothing.
public class Logger {

    private static final String TAG = "DCS";
    private static String DEBUG_FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/";
    private static final boolean DEBUG_MODE = false;

    // Debug
    public static void d(String info) {
    }

    public static void d(String marker, String info) {
    }


    // Info
    public static void i(String info) {
    }

    public static void i(String marker, String info) {
    }


    // Error
    public static void e(String info) {
    }

    public static void e(String marker, String info) {
    }


    // Verbose
    public static void v(String info) {
    }

    public static void v(String marker, String info) {
    }


    // Warning
    public static void w(String info) {
    }

    public static void w(String marker, String info) {
    }


    public static void writeToFile(String marker, String info) {
    }

    /**
     * Null info is dropped; otherwise its toString goes to the String overload.
     */
    public static void writeToFile(String marker, Object info) {
        if (info != null) {
            Logger.writeToFile(marker, info.toString());
        }
    }


    public static void printCursor(Cursor cursor) {
        printCursor("", cursor);
    }

    public static void printCursor(String message, Cursor cursor) {
    }


    /**
     * Recurses on the remainder, so a 9000-character string goes out as 4000, 4000, then 1000
     * characters.
     */
    public static void longInfo(String TAG, String str) {
        if (str.length() > 4000) {
            Logger.d(TAG, str.substring(0, 4000));
            longInfo(TAG, str.substring(4000));
        } else
            Logger.d(TAG, str);
    }

}
