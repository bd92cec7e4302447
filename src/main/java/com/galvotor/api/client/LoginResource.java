/*
 * Posts login fields such as user[email] and user[password] as body data to /login/api with no
 * params; the other key names are only defined here.
 */
package com.galvotor.api.client;

import java.util.HashMap;

public class LoginResource {
	
	public static final String EMAIL_KEY = "user[email]";
	public static final String KEY_ID_KEY = "key_id";
	public static final String PASSWORD_KEY = "user[password]";
	public static final String SALT_KEY = "salt";
	public static final String SIG_KEY = "sig";
	public static final String USER_ID_KEY = "user_id";
	
	public static ApiResponse authenticate(String baseUrl, HashMap<String, String> headers,
			HashMap<String, String> data) throws ApiException {
		return ApiClient.post(baseUrl + "/login/api", headers, null, data);
	}
	
}
