/*
 * Maps the screen's density to one of four bucket names, and unlisted densities fall back to
 * "hdpi".
 */
package com.galvotor.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils
{
    public static final String LDPI = "ldpi";
    public static final String MDPI = "mdpi";
    public static final String HDPI = "hdpi";
    public static final String XHDPI = "xhdpi";

    public static String getDpi(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String dpi;

        switch(dm.densityDpi) {
            // HDPI
            case DisplayMetrics.DENSITY_HIGH:
                dpi = HDPI;
                break;

            // XHDPI
            case DisplayMetrics.DENSITY_TV:
            // TV density is grouped with the xhdpi bucket.
            case DisplayMetrics.DENSITY_XHIGH:
                dpi = XHDPI;
                break;

            // MDPI
            case DisplayMetrics.DENSITY_MEDIUM:
                dpi = MDPI;
                break;

            // LDPI
            case DisplayMetrics.DENSITY_LOW:
                dpi = LDPI;
                break;

            // Any other density, such as 480 dpi, also returns "hdpi".
            default:
                dpi = HDPI;
        }

        return dpi;
    }
}
