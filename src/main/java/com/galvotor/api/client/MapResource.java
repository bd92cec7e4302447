/*
 * Lists maps with a GET on /map, filling map_order with updated_asc when the caller gives none.
 * The other constants are query keys that callers place in params.
 */
package com.galvotor.api.client;

import com.galvotor.api.util.StringUtils;

import java.util.HashMap;

public class MapResource {
	
	public static final String DEFAULT_SORT_ORDER = "updated_asc";
	public static final String LIMIT_KEY = "limit";
	public static final String MIN_ID_KEY = "min_id";
	public static final String MIN_UPDATED_KEY = "min_updated_unixtime";
	public static final String ORDER_KEY = "map_order";
	public static final String PAGE_KEY = "map_page";
	public static final String TERMS_KEY = "terms";
	public static final String UPDATED_KEY = "updated";
	
	public static ApiResponse getMaps(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		// The caller's map is mutated, so the default order stays in it afterwards.
		if (StringUtils.isEmpty(params.get(ORDER_KEY))) {
			params.put(ORDER_KEY, DEFAULT_SORT_ORDER);
		}
		
		return ApiClient.get(baseUrl + "/map", headers, params, null);
	}

}
