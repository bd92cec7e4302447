package com.galvotor.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils
{
    public static final String LDPI = "ldpi";
    public static final String MDPI = "mdpi";
    public static final String HDPI = "hdpi";
    public static final String XHDPI = "xhdpi";

    /**
     * Maps the screen density to a resource bucket name.
     */
    public static String getDpi(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String dpi;

        switch(dm.densityDpi) {
            // HDPI
            case 240:
                dpi = HDPI;
                break;

            // XHDPI
            case 213:
            case 320:
                dpi = XHDPI;
                break;

            // MDPI
            case 160:
                dpi = MDPI;
                break;

            // LDPI
            case 120:
                dpi = LDPI;
                break;

            // Any density not listed above, higher or lower, falls back to hdpi.
            default:
                dpi = HDPI;
        }

        return dpi;
    }
}
