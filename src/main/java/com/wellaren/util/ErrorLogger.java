package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** Logs the exception with its stack trace. */
    public static void log(Exception e) {
        Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
    }
}
