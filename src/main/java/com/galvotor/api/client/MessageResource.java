/*
 * Message calls: listing all messages or the inbox with a default sort, sending a new message as
 * POST body fields, and archiving one by id. Its sort and page keys are the plain order and page.
 */
package com.galvotor.api.client;

import com.galvotor.api.util.StringUtils;

import java.util.HashMap;

public class MessageResource {

	public static final String DEFAULT_SORT_ORDER = "updated_asc";
	public static final String LIMIT_KEY = "limit";
	public static final String MESSAGE_BODY_KEY = "message[body]";
	public static final String MESSAGE_ID_KEY = "id";
	public static final String MESSAGE_SUBJECT_KEY = "message[subject]";
	public static final String MESSAGE_TO_EXHIBITOR_ID_KEY = "message[to_exhibitor_id]";
	public static final String MESSAGE_TO_USER_ID_KEY = "message[to_user_id]";
	public static final String MIN_ID_KEY = "min_id";
	public static final String MIN_UPDATED_KEY = "min_updated_unixtime";
	public static final String ORDER_KEY = "order";
	public static final String PAGE_KEY = "page";
	public static final String UPDATED_KEY = "updated";

	public static ApiResponse archive(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		// Only the id is used. It goes into the path and the rest of the map is dropped, since
		// params and data are both null.
		return ApiClient.put(baseUrl + "/message/archive/" + params.remove(MESSAGE_ID_KEY), 
				headers, null, null);
	}
	
	public static ApiResponse getAll(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		// The order is defaulted only when it is missing or empty; getInbox repeats this step.
		if (StringUtils.isEmpty(params.get(ORDER_KEY))) {
			params.put(ORDER_KEY, DEFAULT_SORT_ORDER);
		}
		
		return ApiClient.get(baseUrl + "/message", headers, params, null);
	}
	
	public static ApiResponse getInbox(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> params) throws ApiException {
		if (StringUtils.isEmpty(params.get(ORDER_KEY))) {
			params.put(ORDER_KEY, DEFAULT_SORT_ORDER);
		}
		
		return ApiClient.get(baseUrl + "/message/inbox", headers, params, null);
	}
	
	public static ApiResponse send(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> data) throws ApiException {
		// Fields such as message[subject], message[body] and a recipient key go as body data with
		// null params.
		return ApiClient.post(baseUrl + "/message", headers, null, data);
	}
	
}
