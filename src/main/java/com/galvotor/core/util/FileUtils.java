package com.galvotor.core.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class FileUtils
{

    public static final String getExternalStoragePath(Context context) {
        // The returned path always ends in "/Android/data/<package>/files/" after the storage root,
        // including the trailing slash; the app's external files folder already holds that part.
        String path = "/Android/data/" + context.getPackageName() + "/files/";

        String basePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            basePath = context.getExternalFilesDir(null).getAbsolutePath();
            path = "/";
        } else {
            basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return basePath + path;
    }

}
