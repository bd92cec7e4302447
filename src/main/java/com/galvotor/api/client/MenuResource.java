/*
 * Fetches native menu items with a GET on /admin/menu/native, passing the caller's params
 * unchanged.
 */
package com.galvotor.api.client;

import java.util.HashMap;

public class MenuResource {
	
	public static ApiResponse getMenuItems(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		return ApiClient.get(baseUrl + "/admin/menu/native", headers, params, null);
	}

}
