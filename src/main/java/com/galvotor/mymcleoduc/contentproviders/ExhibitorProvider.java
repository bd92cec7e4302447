/*
 * Points BaseExhibitorProvider at this app's authority. The base class's addURIs fills a single
 * static matcher with it, and getAuthority and getUriMatcher return those shared values.
 */
package com.galvotor.mymcleoduc.contentproviders;

import android.content.UriMatcher;

import com.galvotor.core.contentproviders.BaseExhibitorProvider;

public class ExhibitorProvider extends BaseExhibitorProvider {

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    public static final String AUTHORITY = "com.galvotor.mymcleoduc.contentproviders.ExhibitorProvider";

    /**
     * Static, so the matcher is built and filled once and shared by all instances. URIs that were
     * not added match as NO_MATCH.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        BaseExhibitorProvider.addURIs(sURIMatcher, AUTHORITY);
    }

    @Override
    public UriMatcher getUriMatcher() {
        return sURIMatcher;
    }

}
