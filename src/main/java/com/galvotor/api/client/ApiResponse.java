/*
 * Copies a plain HttpResponse into an API-aware subclass that adds error text, the auth token
 * header and expired-token detection.
 */
package com.galvotor.api.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvotor.api.http.HttpConstants;
import com.galvotor.api.http.HttpResponse;
import com.galvotor.api.util.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ApiResponse extends HttpResponse {

	public ApiResponse(HttpResponse response) {
		super();
		
		setBody(response.getBody());
		setCode(response.getCode());
		setMessage(response.getMessage());
		setHeaderFields(response.getHeaderFields());
		setResponseBytes(response.getResponseBytes());
	}
	
	/**
	 * Joins status and message, for example 404 and Not Found give 404 - Not Found; ApiClient puts
	 * this in the exception text.
	 */
	public String getError() {
		return getCode() + " - " + getMessage();
	}
	
	/**
	 * The result is empty unless the response is an error with a non-empty body that Gson reads as
	 * a string map. In that case it is that map's error entry, which is null when the key is
	 * absent. Any parse failure also yields an empty string through the catch.
	 */
	public String getErrorBody() {
		String errorMessage = "";
		
		try {
			if (isError() && !StringUtils.isEmpty(getBody())) {
				Type type = new TypeToken<HashMap<String, String>>() {}.getType();
				HashMap<String, String> body = new Gson().fromJson(getBody(), type);
				
				errorMessage = body.get("error");
			}
		} catch (Exception ignored) {
			errorMessage = "";
		}		
		
		return errorMessage;
	}
	
	public String getToken() {
		return getHeader(ApiConstants.TOKEN_HEADER_KEY);
	}
	
	/**
	 * Both conditions must hold: the code equals HttpConstants.HTTP_UNAUTHORIZED, and the expired
	 * header is present and non-empty. The header's value is never inspected.
	 */
	public boolean isTokenExpired() {
		return (getCode() == HttpConstants.HTTP_UNAUTHORIZED && !StringUtils.isEmpty(getHeader(ApiConstants.TOKEN_EXPIRED_HEADER_KEY)));
	}
		
}
