/*
 * The path entry is removed from params and appended to baseUrl as is, with no slash added; the
 * remaining params form the query.
 */
package com.galvotor.api.client;

import java.util.HashMap;

public class FeatureResource {
	
	public static final String PATH_KEY = "path";
	
	public static ApiResponse getFeatures(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		return ApiClient.get(baseUrl + params.remove(PATH_KEY), headers, params, null);
	}
	
}
