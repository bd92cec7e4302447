/*
 * Read-only accessors for client connection settings: domain, subdomain, token, user agent and
 * anonymous flag.
 */
package com.galvotor.api.config;

public interface Configuration {
	
	public abstract String getDomain();
	
	public abstract String getSubdomain();
	
	public abstract String getToken();
	
	public abstract String getUserAgent();
	
	public abstract boolean isAnonymousUser();
}
