package com.galvotor.core.contentproviders;

import android.content.Context;
import android.content.UriMatcher;

import com.galvotor.core.R;

/**
 * The authority GalvotorSyncAdapter syncs. It holds no tables of its own: the sync framework only
 * needs a provider registered for the authority, so it answers just the shared BaseProvider paths.
 */
public class GalvotorProvider extends BaseProvider {

    private UriMatcher mUriMatcher;

    public static String getAuthority(Context context) {
        return context.getString(R.string.provider_galvotor);
    }

    @Override
    public String getAuthority() {
        return getAuthority(getContext());
    }

    /**
     * Built on first use, because the authority is a resource and needs the context.
     */
    @Override
    public UriMatcher getUriMatcher() {
        if (mUriMatcher == null) {
            mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            addURIs(mUriMatcher, getAuthority());
        }

        return mUriMatcher;
    }
}
