/*
 * Acts as a process-wide singleton that answers questions about the running app package: its name,
 * version code, a user-agent string and whether it matches one of two fixed package names. Every
 * query reads from the application context captured when the instance is first created.
 */
package com.galvotor.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

@SuppressWarnings("unused")
public class PackageUtils
{
    /**
     * volatile lets the double-checked lock in getInstance see a fully built instance from any
     * thread.
     */
    private static volatile PackageUtils sInstance = null;
    private Context mContext;

    public static final String EXHIBITOR_PACKAGE = "com.galvotor.exhibitor";
    public static final String DEFAULT_PACKAGE = "com.galvotor";

    private PackageUtils(Context context)
    {
        // Keeps the application context, so the singleton holds no reference to a shorter-lived
        // caller context.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; contexts passed after the instance exists are
     * ignored.
     */
    public static PackageUtils getInstance(Context context)
    {
        if (sInstance == null) {
            synchronized(PackageUtils.class) {
                if (sInstance == null) {
                    sInstance = new PackageUtils(context);
                }
            }
        }

        return sInstance;
    }

    public String getPackageName()
    {
        return mContext.getPackageName();
    }

    public PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException
    {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
        return packageInfo;
    }

    /**
     * Returns null when the package lookup fails, so callers must handle a missing value.
     */
    public Integer getVersionCode()
    {
        Integer versionCode;

        try {
            PackageInfo packageInfo = getPackageInfo();
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = null;
        }

        return versionCode;
    }

    public boolean isBrandedApp() {
        String packageName = getPackageName();
        // True for any package other than the two fixed names, so "com.example.app" counts as
        // branded while "com.galvotor" does not.
        return !packageName.equals(DEFAULT_PACKAGE) && !packageName.equals(EXHIBITOR_PACKAGE);
    }

    public boolean isExhibitorApp() {
        String packageName = getPackageName();
        return packageName.equals(EXHIBITOR_PACKAGE);
    }

    public String getUserAgent()
    {
        String userAgent = null;

        try {
            PackageInfo packageInfo = getPackageInfo();
            // Format is "Galvotor (Android <release>) <package>/<versionCode> (<versionName>)".
            // Returns null when the package lookup fails.
            userAgent = "Galvotor (Android " + Build.VERSION.RELEASE + ") " +
                    packageInfo.packageName + "/" + packageInfo.versionCode +
                    " (" + packageInfo.versionName + ")";
        } catch (PackageManager.NameNotFoundException e) {
        }

        return userAgent;
    }

}
