/*
 * Holds configuration values in plain fields set through setters, with nothing loaded or
 * persisted. Every string field starts as null and the anonymous flag as false. Getters therefore
 * return null for anything never set, unlike the file-backed variant, which returns empty strings.
 */
package com.galvotor.api.config;

public class SimpleConfiguration implements Configuration {

    private String mDomain;
    private boolean mIsAnonymousUser;
    private String mSubdomain;
    private String mToken;
    private String mUserAgent;
	
    @Override
    public String getDomain() {
        return mDomain;
    }

    @Override
    public String getSubdomain() {
        return mSubdomain;
    }

    @Override
    public String getToken() {
        return mToken;
    }

    @Override
    public String getUserAgent() {
        return mUserAgent;
    }

    @Override
    public boolean isAnonymousUser() {
        return mIsAnonymousUser;
    }

    public void setAnonymousFlag(boolean isAnonymousUser) {
        mIsAnonymousUser = isAnonymousUser;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    public void setSubdomain(String subdomain) {
        mSubdomain = subdomain;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent= userAgent;
    }
}
