/*
 * Supplies BaseEventProvider with this app's authority. The base class registers URIs under that
 * authority into one static matcher, which getUriMatcher returns to every instance.
 */
package com.galvotor.mymcleoduc.contentproviders;

import android.content.UriMatcher;

import com.galvotor.core.contentproviders.BaseEventProvider;

public class EventProvider extends BaseEventProvider {

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    public static final String AUTHORITY = "com.galvotor.mymcleoduc.contentproviders.EventProvider";

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Runs once per class load, after the matcher field above is initialized, because static
        // initializers run in source order.
        BaseEventProvider.addURIs(sURIMatcher, AUTHORITY);
    }

    @Override
    public UriMatcher getUriMatcher() {
        return sURIMatcher;
    }

}
