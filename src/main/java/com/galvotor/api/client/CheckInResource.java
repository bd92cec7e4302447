/*
 * Builds check-in and chatter calls. Both posts go to the same /check_in path and differ only by
 * the mode written into the body. Reading chatter is a GET with a default sort. Each method writes
 * into the caller's map, so those entries remain there after the call.
 */
package com.galvotor.api.client;

import com.galvotor.api.util.StringUtils;

import java.util.HashMap;

public class CheckInResource {
	
	public static final String CHECK_IN_MODE = "1";
	public static final String CHATTER_MODE = "2";
	public static final String DEFAULT_SORT_ORDER = "updated_asc";
	public static final String DISPLAY_VALUE_KEY = "check_in[display_value]";
	public static final String LIMIT_KEY = "limit";
	public static final String LOCATION_ID_KEY = "check_in[location_item][id]";
	public static final String LOCATION_TYPE_KEY = "check_in[location_item][type]";
	public static final String MIN_ID_KEY = "min_id";
	public static final String MIN_UPDATED_KEY = "min_updated_unixtime";
	public static final String MODE_KEY = "check_in[mode]";
	public static final String ORDER_KEY = "order";
	public static final String POST_TO_FACEBOOK_KEY = "post_to_facebook";
	public static final String POST_TO_LINKEDIN_KEY = "post_to_linkedin";
	public static final String POST_TO_TWITTER_KEY = "post_to_twitter";
	public static final String PAGE_KEY = "comment_page";
	public static final String UPDATED_KEY = "updated";
	
	public static ApiResponse checkIn(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> data) throws ApiException {
		// Mode 1 marks a check-in and overwrites any mode the caller set; the display value is
		// fixed to Check In.
		data.put(MODE_KEY, CHECK_IN_MODE);
		data.put(DISPLAY_VALUE_KEY, "Check In");
		
		// Fields travel as body data; the null params become an empty map inside
		// ApiClient.request.
		return ApiClient.post(baseUrl + "/check_in", headers, null, data);
	}
	
	public static ApiResponse getChatter(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		// A missing or empty order becomes updated_asc, so an explicit order from the caller wins.
		if (StringUtils.isEmpty(params.get(ORDER_KEY))) {
			params.put(ORDER_KEY, DEFAULT_SORT_ORDER);
		}
		
		return ApiClient.get(baseUrl + "/check_in/chatter", headers, params, null);
	}
	
	public static ApiResponse postChatter(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> data) throws ApiException {
		// Mode 2 selects chatter on the same endpoint; no display value is added.
		data.put(MODE_KEY, CHATTER_MODE);
		
		return ApiClient.post(baseUrl + "/check_in", headers, null, data);
	}
		
}
