/*
 * Wraps the /rpx endpoints: posting credentials to /rpx/api, reading /rpx and its provider list,
 * and linking or unlinking accounts on /rpx/link_accounts. Provider ids and names are paired
 * constants for callers; no method here reads them.
 */
package com.galvotor.api.client;

import java.util.HashMap;

public class RpxAuthResource {
	
	/**
	 * Each id pairs with the PROVIDER_NAME constant that has the same suffix; together they cover
	 * 1 through 7 without gaps.
	 */
	public static final int PROVIDER_ID_AOL = 6;
	public static final int PROVIDER_ID_FACEBOOK = 2;
	public static final int PROVIDER_ID_GOOGLE = 1;
	public static final String PROVIDER_ID_KEY = "provider_id";
	public static final int PROVIDER_ID_LINKEDIN = 7;
	public static final int PROVIDER_ID_LIVE = 5;
	public static final int PROVIDER_ID_TWITTER = 4;
	public static final int PROVIDER_ID_YAHOO = 3;
	public static final String PROVIDER_NAME_AOL = "aol";
	public static final String PROVIDER_NAME_FACEBOOK = "facebook";
	public static final String PROVIDER_NAME_GOOGLE = "google";
	public static final String PROVIDER_NAME_LINKEDIN = "linkedin";
	public static final String PROVIDER_NAME_LIVE = "live";
	public static final String PROVIDER_NAME_TWITTER = "twitter";
	public static final String PROVIDER_NAME_YAHOO = "yahoo";
	public static final String TOKEN_KEY = "token";
	
	public static ApiResponse authenticate(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> data) throws ApiException {
		// Credentials go as body data with null params.
		return ApiClient.post(baseUrl + "/rpx/api", headers, null, data);
	}
	
	public static ApiResponse get(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		return ApiClient.get(baseUrl + "/rpx", headers, params, null);
	}

	public static ApiResponse getProviders(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		return ApiClient.get(baseUrl + "/rpx/providers", headers, params, null);
	}
	
	public static ApiResponse linkAccount(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> params) throws ApiException {
		// Linking is a POST that sends its fields as query params with a null body, unlike
		// authenticate.
		return ApiClient.post(baseUrl + "/rpx/link_accounts", headers, params, null);
	}
	
	public static ApiResponse unlinkAccount(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> params) throws ApiException {
		// Unlinking uses the same path with DELETE, again carrying the fields as params.
		return ApiClient.delete(baseUrl + "/rpx/link_accounts", headers, params, null);
	}

}
