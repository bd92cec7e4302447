/*
 * Checked exception for API failures. ApiClient.request uses the (response, message) constructor;
 * the other constructors leave mResponse unset, so getResponse returns null for them.
 */
package com.galvotor.api.client;

public class ApiException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private ApiResponse mResponse;
	
	public ApiException() {
		super("ApiException");
	}
	
	public ApiException(String message) {
		super(message);
	}
	
	public ApiException(Throwable throwable) {
		super(throwable);
	}
	
	public ApiException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	public ApiException(ApiResponse response, String message) {
		super(message);
		
		mResponse = response;
	}
	
	public ApiResponse getResponse() {
		return mResponse;
	}

}
