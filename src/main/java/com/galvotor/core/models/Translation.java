/*
 * Stores a conference's translation key/value pairs in a private SharedPreferences file named from
 * BASE_PREFS_NAME plus the conference id, replacing that file's previous contents.
 */
package com.galvotor.core.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotor.api.bean.TranslationBean;

import java.util.ArrayList;

public class Translation
{
    public static final String BASE_PREFS_NAME = "Translations_";

    public static void create( Context context, long conferenceId, ArrayList<TranslationBean> translations )
    {
        String prefsName = BASE_PREFS_NAME + conferenceId;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The editor applies clear before the puts, so keys missing from this list are dropped;
        // apply writes asynchronously.
        editor.clear();

        for( TranslationBean translation : translations )
        {
            editor.putString(translation.getKey(), translation.getValue());
        }

        editor.apply();
    }
}
