/*
 * Conference calls are all GET requests: a member lookup by id, a listing with a default sort, and
 * the account tags. For the lookup, the id is taken out of the params map and put in the path, so
 * it is not also sent as a query parameter.
 */
package com.galvotor.api.client;

import com.galvotor.api.util.StringUtils;

import java.util.HashMap;

public class ConferenceResource {
	
	public static final String BY_STATE_KEY = "by_state";
	public static final String CONFERENCE_ID_KEY = "id";
	public static final String DEFAULT_SORT_ORDER = "updated_asc";
	public static final String ITEM_KEY_ID_KEY = "item_key_id";
	public static final String LIMIT_KEY = "limit";
	public static final String MEMBERSHIP_STATE_EXHIBITOR = "exhibitor";
	public static final String MIN_ID_KEY = "min_id";
	public static final String MIN_UPDATED_KEY = "min_updated_unixtime";
	public static final String ORDER_KEY = "conference_order";
	public static final String PAGE_KEY = "conference_page";
	public static final String TERMS_KEY = "terms";
	public static final String UPDATED_KEY = "updated";
	
	public static ApiResponse getConference(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		// remove returns the id and deletes it from the map. A missing id turns into the text
		// null, giving /conference/member/null.
		return ApiClient.get(baseUrl + "/conference/member/" + params.remove(CONFERENCE_ID_KEY), 
				headers, params, null);
	}
	
	public static ApiResponse getConferences(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		// Here the sort key is conference_order, not order; if it is missing or empty it becomes
		// updated_asc.
		if (StringUtils.isEmpty(params.get(ORDER_KEY))) {
			params.put(ORDER_KEY, DEFAULT_SORT_ORDER);
		}
		
		return ApiClient.get(baseUrl + "/conference", headers, params, null);
	}
	
	public static ApiResponse getTags(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		return ApiClient.get(baseUrl + "/admin/account_tag", headers, params, null);
	}

}
