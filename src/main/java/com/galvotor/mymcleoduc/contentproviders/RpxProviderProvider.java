/*
 * Hands BaseRpxProviderProvider this app's authority. The base class's static addURIs fills one
 * shared URI matcher with that authority, and getAuthority and getUriMatcher return those values.
 */
package com.galvotor.mymcleoduc.contentproviders;

import android.content.UriMatcher;

import com.galvotor.core.contentproviders.BaseRpxProviderProvider;

public class RpxProviderProvider extends BaseRpxProviderProvider {

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    public static final String AUTHORITY = "com.galvotor.mymcleoduc.contentproviders.RpxProviderProvider";

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Executes once when the class loads, after the matcher field above is initialized, since
        // static initializers follow source order.
        BaseRpxProviderProvider.addURIs(sURIMatcher, AUTHORITY);
    }

    @Override
    public UriMatcher getUriMatcher() {
        return sURIMatcher;
    }

}
