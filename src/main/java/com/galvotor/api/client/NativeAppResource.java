/*
 * Native app calls. The database is fetched by version: db_version is moved out of params into the
 * path, for example /native_app/db/3. The member app info is a plain GET.
 */
package com.galvotor.api.client;

import java.util.HashMap;

public class NativeAppResource {
	
	public static final String APP_ID_KEY = "app_id";
	public static final String DB_VERSION_KEY = "db_version";
	
	public static ApiResponse getDb(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		return ApiClient.get(baseUrl + "/native_app/db/" + params.remove(DB_VERSION_KEY), 
				headers, params, null);
	}
	
	public static ApiResponse getNativeApp(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		return ApiClient.get(baseUrl + "/native_app/member", headers, params, null);
	}

}
