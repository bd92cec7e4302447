/*
 * Shared HTTP method names, header keys and values, and the 401 status that HttpClient substitutes
 * when the authentication-challenge IOException occurs.
 */
package com.galvotor.api.http;

public final class HttpConstants {
    public static final String ACCEPT_HEADER_KEY = "Accept";
    public static final String DELETE = "DELETE";
    public static final String GET = "GET";
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String USER_AGENT_HEADER_KEY = "User-Agent";
    public static final String XML_HTTP_REQUEST_HEADER_KEY = "X_REQUESTED_WITH";
    public static final String XML_HTTP_REQUEST_HEADER_VALUE = "XMLHttpRequest";
}
