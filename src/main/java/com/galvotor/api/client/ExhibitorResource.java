/*
 * Exhibitor calls: lookup and listing, the user's followed exhibitors, recommendations, and three
 * verbs on /role/exhibitors/{id}. Those three are POST to follow, PUT to connect and DELETE to
 * unfollow. Each takes exhibitor_id out of the map for the path and sends the remaining entries as
 * query params with no body.
 */
package com.galvotor.api.client;

import com.galvotor.api.util.StringUtils;

import java.util.HashMap;

public class ExhibitorResource {
	
	public static final String ACTION_SOURCE_KEY = "action_source_key";
	public static final String DEFAULT_SORT_ORDER = "updated_asc";
	public static final String EXHIBITOR_ID_KEY = "exhibitor_id";
	/**
	 * Target value for the shared recommendation endpoint; events send 9 there instead.
	 */
	public static final int EXHIBITOR_ITEM_KEY_ID = 11;
	public static final String JSON_IDS_HASH = "json_ids_hash";
	public static final String LIMIT_KEY = "limit";
	public static final String MIN_ID_KEY = "min_id";
	public static final String MIN_UPDATED_KEY = "min_updated_unixtime";
	public static final String ORDER_KEY = "exhibitor_order";
	public static final String PAGE_KEY = "exhibitor_page";
	public static final String QRCODE_ACTION_SOURCE = "QRCODE";
	public static final String RECOMMENDED_PAGE_KEY = "tagged_page";
	public static final String TERMS_KEY = "terms";
	public static final String UPDATED_KEY = "updated";

	public static ApiResponse connect(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> data) throws ApiException {
		// connect and follow differ only by verb; both send the leftover map as params.
		return ApiClient.put(baseUrl + "/role/exhibitors/" + 
				data.remove(EXHIBITOR_ID_KEY), headers, data, null);
	}
	
	public static ApiResponse follow(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> data) throws ApiException {
		return ApiClient.post(baseUrl + "/role/exhibitors/" + 
				data.remove(EXHIBITOR_ID_KEY), headers, data, null);
	}

	public static ApiResponse getExhibitor(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		// The id is removed so that it is not sent again as a query parameter.
		return ApiClient.get(baseUrl + "/exhibitor/member/" + 
				params.remove(EXHIBITOR_ID_KEY), headers, params, null);
	}
	
	public static ApiResponse getExhibitors(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		if (StringUtils.isEmpty(params.get(ORDER_KEY))) {
			params.put(ORDER_KEY, DEFAULT_SORT_ORDER);
		}
		
		return ApiClient.get(baseUrl + "/exhibitor", headers, params, null);
	}
	
	public static ApiResponse getFollowingExhibitorIds(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> params) throws ApiException {
		// Uses the same /role/exhibitors path as getMyExhibitors; this json_ids_hash=1 flag, and
		// the default sort that getMyExhibitors adds, are the only differences between them.
		params.put(JSON_IDS_HASH, "1");
		
		return ApiClient.get(baseUrl + "/role/exhibitors", headers, params, null);
	}

	public static ApiResponse getMyExhibitors(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		// The default is written only when exhibitor_order is missing or empty.
		if (StringUtils.isEmpty(params.get(ORDER_KEY))) {
			params.put(ORDER_KEY, DEFAULT_SORT_ORDER);
		}
		
		return ApiClient.get(baseUrl + "/role/exhibitors", headers, params, null);
	}
	
	public static ApiResponse getRecommendedExhibitors(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> params) throws ApiException {
		// target=11 is written into the caller's map before the GET.
		params.put("target", Integer.toString(EXHIBITOR_ITEM_KEY_ID));
		
		return ApiClient.get(baseUrl + "/tag/recommended/", headers, params, null);
	}
	
	public static ApiResponse unfollow(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> params) throws ApiException {
		// A missing id leaves the path ending in null.
		return ApiClient.delete(baseUrl + "/role/exhibitors/" + 
				params.remove(EXHIBITOR_ID_KEY), headers, params, null);
	}

}
