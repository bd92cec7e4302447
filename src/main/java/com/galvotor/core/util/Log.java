package com.galvotor.core.util;

/*
 * Consolidates all logging for the app in ONE place.
 */
public class Log
{
	
    /**
     * All app logs share this one tag, with the category in angle brackets. For example, category
     * "Sync" and message "done" log "<Sync> done".
     */
    private static final String TAG = "GALVOTOR";
    
    // flag to control the verbose log level
    private static final boolean V_IS_LOGGABLE = true;
    
	// flag to control the debug level of logging
    private static final boolean D_IS_LOGGABLE = android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
    
    // flag to control the info level of logging
    private static final boolean I_IS_LOGGABLE = android.util.Log.isLoggable(TAG, android.util.Log.INFO);

    // flag to control the warn level of logging
    private static final boolean W_IS_LOGGABLE = android.util.Log.isLoggable(TAG, android.util.Log.WARN);

    // flag to control the error level of logging
    private static final boolean E_IS_LOGGABLE = android.util.Log.isLoggable(TAG, android.util.Log.ERROR);
    
    /* verbose logging */
    
    public static void v(String category, String message)
    {
    	// Verbose output is always on. The other levels follow the tag's configured log level,
    	// read once when the class loads, so a changed level takes effect only in a new process.
    	if (V_IS_LOGGABLE) {
    		android.util.Log.v(TAG, "<" + category + "> " + message);
    	}
    }

    public static void v(String category, String message, Throwable t)
    {
        if (V_IS_LOGGABLE) {
            android.util.Log.v(TAG, "<" + category + "> " + message, t);
        }
    }
    
    /* debug logging */
    
    public static void d(String category, String message)
    {
    	// isLoggable allows INFO and above by default, so debug calls are dropped unless the tag's
    	// level is lowered.
    	if (D_IS_LOGGABLE) {
    		android.util.Log.d(TAG, "<" + category + "> " + message);
    	}
    }

    public static void d(String category, String message, Throwable t)
    {
    	if (D_IS_LOGGABLE) {
    		android.util.Log.d(TAG, "<" + category + "> " + message, t);
    	}
    }

    /* info logging */

    public static void i(String category, String message)
    {
        if (I_IS_LOGGABLE)
        {
            android.util.Log.i(TAG, "<" + category + "> " + message);
        }
    }

    public static void i(String category, String message, Throwable t)
    {
        if (I_IS_LOGGABLE)
        {
            android.util.Log.i(TAG, "<" + category + "> " + message, t);
        }
    }

    /* warning logging */

    public static void w(String category, String message)
    {
        if (W_IS_LOGGABLE)
        {
            android.util.Log.w(TAG, "<" + category + "> " + message);
        }
    }

    public static void w(String category, String message, Throwable t)
    {
        if (W_IS_LOGGABLE)
        {
            android.util.Log.w(TAG, "<" + category + "> " + message, t);
        }
    }

    /* error logging */

    public static void e(String category, String message)
    {
        if (E_IS_LOGGABLE)
        {
            android.util.Log.e(TAG, "<" + category + "> " + message);
        }
    }

    public static void e(String category, String message, Throwable t)
    {
        if (E_IS_LOGGABLE)
        {
            android.util.Log.e(TAG, "<" + category + "> " + message, t);
        }
    }
}
