/*
 * Static entry points that send a request through HttpClient, wrap the reply in an ApiResponse and
 * turn failure replies into an ApiException. The four verb helpers only fix the method string and
 * hand everything to request. Resource classes in this package call them with a base URL plus
 * path, a header map, query params and body data.
 */
package com.galvotor.api.client;

import com.galvotor.api.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {
	
	public static ApiResponse delete(String url, Map<String, String> headers, 
			Map<String, String> params, Map<String, String> data) throws ApiException {
		return request("DELETE", url, headers, params, data);
	}
	
	public static ApiResponse get(String url, Map<String, String> headers, 
			Map<String, String> params, Map<String, String> data) throws ApiException {
		return request("GET", url, headers, params, data);
	}
	
	public static ApiResponse post(String url, Map<String, String> headers, 
			Map<String, String> params, Map<String, String> data) throws ApiException {
		return request("POST", url, headers, params, data);
	}
	
	public static ApiResponse put(String url, Map<String, String> headers, 
			Map<String, String> params, Map<String, String> data) throws ApiException {
		return request("PUT", url, headers, params, data);
	}
	
	public static ApiResponse request(String httpMethod, String url, 
			Map<String, String> headers, Map<String, String> params, 
			Map<String, String> data) throws ApiException {		
		// A null params map becomes an empty HashMap, so HttpClient.request always receives
		// params; headers and data are passed on as given, even when null.
		params = (params == null) ? new HashMap<String, String>() : params;
		
		ApiResponse response = new ApiResponse(HttpClient.request(httpMethod, url, 
				headers, params, data));
		
		// Expired-token replies and error replies both throw, with the response attached so
		// callers can inspect it through getResponse.
		if (response.isTokenExpired() || response.isError()) {
			throw new ApiException(response, "Api Exception - " + response.getError());
		}
		
		return response;
	}

}
