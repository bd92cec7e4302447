/*
 * Names shared by the client; ApiResponse reads both header keys to get the token and detect its
 * expiry.
 */
package com.galvotor.api.client;

public final class ApiConstants {
	
	public static final String FORMAT_KEY = "format";
	public static final String FORMAT_VALUE = "json";
	public static final String TOKEN_HEADER_KEY = "X-Galvotor-Auth-Token";
	public static final String TOKEN_EXPIRED_HEADER_KEY = "X-Galvotor-Auth-Token-Expired";

}
