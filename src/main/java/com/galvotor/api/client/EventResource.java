/*
 * Event calls: a member lookup, listings, the user's RSVP'd events, schedule ids, tag-based
 * recommendations, and adding or removing an event by sending a yes or no RSVP. Where an event id
 * is needed it goes into the path and is removed from the map first. Apart from getMyEvents, every
 * method writes into the caller's map.
 */
package com.galvotor.api.client;

import com.galvotor.api.util.StringUtils;

import java.util.HashMap;

public class EventResource {
	
	public static final String ACTION_SOURCE_KEY = "action_source_key";
	public static final String DEFAULT_SORT_ORDER = "updated_asc";
	public static final String EVENT_ID_KEY = "event_id";
	/**
	 * Sent as the target query value by getRecommendedEvents; ExhibitorResource sends 11 to the
	 * same endpoint.
	 */
	public static final int EVENT_ITEM_KEY_ID = 9;
	public static final String FILTER_KEY = "filter";
	public static final String JSON_IDS_HASH = "json_ids_hash";
	public static final String LIMIT_KEY = "limit";
	public static final String MIN_ID_KEY = "min_id";
	public static final String MIN_UPDATED_KEY = "min_updated_unixtime";
	public static final String ORDER_KEY = "event_order";
	public static final String OWNER_KEY = "owner";
	public static final String PAGE_KEY = "event_page";
	public static final String QRCODE_ACTION_SOURCE = "QRCODE";
	public static final String RECOMMENDED_PAGE_KEY = "tagged_page";
	public static final String RSVP_KEY = "rsvp";
	public static final String RSVP_RESPONSE_KEY = "response";
	public static final String RSVP_RESPONSE_NO_VALUE = "no";
	public static final String RSVP_RESPONSE_YES_VALUE = "yes";
	public static final String TERMS_KEY = "terms";
	public static final String UPDATED_KEY = "updated";
	
	public static ApiResponse addToSchedule(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> data) throws ApiException {
		// The RSVP is a PUT to /event/rsvp/{id}. The leftover map is passed in the params position
		// with a null body, so response=yes and any other entries go as parameters.
		data.put(RSVP_RESPONSE_KEY, RSVP_RESPONSE_YES_VALUE);
		
		return ApiClient.put(baseUrl + "/event/rsvp/" + data.remove(EVENT_ID_KEY), 
				headers, data, null);
	}
	
	public static ApiResponse getAttendingEventIds(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> params) throws ApiException {
		// These three values overwrite any the caller set, and the request targets
		// /meeting/schedule rather than an event path.
		params.put(RSVP_KEY, "false");
		params.put(FILTER_KEY, "all");
		params.put(OWNER_KEY, "all");
		
		return ApiClient.get(baseUrl + "/meeting/schedule", headers, params, null);
	}
	
	public static ApiResponse getEvent(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		return ApiClient.get(baseUrl + "/event/member/" + params.remove(EVENT_ID_KEY), 
				headers, params, null);
	}
	
	public static ApiResponse getEvents(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		// The default sort applies only when event_order is missing or empty.
		if (StringUtils.isEmpty(params.get(ORDER_KEY))) {
			params.put(ORDER_KEY, DEFAULT_SORT_ORDER);
		}
		
		return ApiClient.get(baseUrl + "/event", headers, params, null);
	}
	
	public static ApiResponse getMyEvents(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> params) throws ApiException {	
		return ApiClient.get(baseUrl + "/event/rsvp", headers, params, null);
	}
	
	public static ApiResponse getRecommendedEvents(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> params) throws ApiException {
		// Adds target=9 to the caller's params for the shared /tag/recommended/ endpoint.
		params.put("target", Integer.toString(EVENT_ITEM_KEY_ID));
		
		return ApiClient.get(baseUrl + "/tag/recommended/", headers, params, null);
	}
	
	public static ApiResponse removeFromSchedule(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> data) throws ApiException {
		// Same request as addToSchedule but with response=no; the id is removed before the map is
		// sent.
		data.put(RSVP_RESPONSE_KEY, RSVP_RESPONSE_NO_VALUE);
		
		return ApiClient.put(baseUrl + "/event/rsvp/" + data.remove(EVENT_ID_KEY), 
				headers, data, null);
	}
	
}
