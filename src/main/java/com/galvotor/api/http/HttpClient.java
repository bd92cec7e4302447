/*
 * Static helpers that issue one HTTP request per call over HttpURLConnection. Each verb method
 * funnels into request. request opens the connection with params as the query string, applies
 * 20-second timeouts, sets headers and writes a form-encoded body. It then reads the whole
 * response into an HttpResponse before disconnecting. Any failure along that path is rethrown as
 * the unchecked HttpClientException. trustPlatformCerts changes a JVM-wide default that affects
 * every HTTPS connection opened afterwards.
 */
package com.galvotor.api.http;

import com.galvotor.api.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class HttpClient {
    /**
     * Captured once when the class initialises, so later changes to the JVM default verifier do
     * not reach it.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Forwards each hostname check to the verifier captured above.
     */
    static final HostnameVerifier DELEGATING_HOSTNAME_VERIFIER = new HostnameVerifier() {

        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };

    public static HttpResponse delete(String url, Map<String, String> headers, Map<String, String> params, Map<String, String> body) {
        return request(HttpConstants.DELETE, url, headers, params, body);
    }

    public static HttpResponse get(String url, Map<String, String> headers, Map<String, String> params, Map<String, String> body) {
        return request(HttpConstants.GET, url, headers, params, body);
    }

    /**
     * Turns a connection into an HttpResponse, reading the error stream for 4xx and 5xx codes and
     * the input stream otherwise; the HttpResponse constructor drains either stream fully.
     */
    public static HttpResponse getResponse(HttpURLConnection connection) throws Exception {
        Map<String, List<String>> headerFields = new HashMap<String, List<String>>();
        int responseCode = 0;
        String responseMessage = null;
        BufferedInputStream responseStream = null;

        try {
            // get the code, message and headers from the response
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            headerFields = connection.getHeaderFields();
        } catch (IOException e) {
            // This exact message is mapped to a 401 response with an empty body. Any other
            // IOException is swallowed and leaves responseCode at 0, which isError does not count
            // as an error.
            if (e.toString().equals("java.io.IOException: Received authentication challenge is null")) {
                return new HttpResponse(new HashMap<String, List<String>>(), HttpConstants.HTTP_UNAUTHORIZED, "Unauthorized", "");
            }
        }

        if (!HttpResponse.isError(responseCode)) {
            // get the input stream from the response
            responseStream = new BufferedInputStream(connection.getInputStream(), 8192);

            // return the new response object
            return new HttpResponse(headerFields, responseCode, responseMessage, responseStream);
        } else {
            // read the error stream and return the new response object
            responseStream = new BufferedInputStream(connection.getErrorStream(), 8192);
            return new HttpResponse(headerFields, responseCode, responseMessage, responseStream);
        }
    }

    /**
     * Appends the encoded params after a question mark only when the encoded string is non-empty,
     * so an empty encoding leaves the url unchanged. The connection is returned unconnected, so
     * the caller can still set the method and headers.
     */
    public static URLConnection initializeConnection(String url, Map<String, String> params) throws Exception {
        // define the url encoded query string from the params
        String queryString = HttpUtils.getUrlEncodedQueryString(params);

        // get the base url
        String baseUrl = url;

        // add their params to the URL
        if (!StringUtils.isEmpty(queryString)) baseUrl += "?" + queryString;

        // create URL and connection objects
        URL requestUrl = new URL(baseUrl);
        HttpURLConnection connection = null;

        // open an https connection for https urls
        if (requestUrl.getProtocol().toLowerCase().equals("https")) {
            connection = (HttpsURLConnection) requestUrl.openConnection();
        } else {
            connection = (HttpURLConnection) requestUrl.openConnection();
        }

        return connection;
    }

    public static HttpResponse post(String url, Map<String, String> headers, Map<String, String> params, Map<String, String> body) {
        return request(HttpConstants.POST, url, headers, params, body);
    }

    public static HttpResponse put(String url, Map<String, String> headers, Map<String, String> params, Map<String, String> body) {
        return request(HttpConstants.PUT, url, headers, params, body);
    }

    /**
     * The method, timeouts and headers must be set before setBody opens the output stream, because
     * opening it connects and later request properties are rejected. Both timeouts are 20000 ms,
     * so connecting and reading each get 20 seconds.
     */
    public static HttpResponse request(String requestMethod, String url, Map<String, String> headers, Map<String, String> params, Map<String, String> body) {
        HttpURLConnection connection = null;
        HttpResponse response = null;

        try {
            connection = (HttpURLConnection) initializeConnection(url, params);
            connection.setRequestMethod(requestMethod);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);

            setHeaders(connection, headers);
            setBody(connection, body);

            // getResponse copies the whole body into memory, which is why the connection can be
            // disconnected right after.
            response = getResponse(connection);

            // close the connection
            connection.disconnect();
        } catch (Exception e) {
            // Wrapping keeps the public verb methods free of checked exceptions; the cause holds
            // the original error.
            throw new HttpClientException(e);
        }

        return response;
    }

    /**
     * Does nothing for a null or empty body, leaving the request without output. The length header
     * counts bytes in the platform-default encoding, the same bytes that are then written; a
     * 7-character ASCII string such as a=1&b=2 gives 7.
     */
    public static void setBody(HttpURLConnection connection, Map<String, String> body) throws Exception {
        if (body != null && !body.isEmpty()) {
            // set connection to be used for output
            connection.setDoOutput(true);

            // create the URL encoded query string
            String queryString = HttpUtils.getUrlEncodedQueryString(body);

            // set the content length with the length of the post data
            connection.setRequestProperty("Content-Length", "" + Integer.toString(queryString.getBytes().length));

            // define the output stream for the connection
            OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream(), 8192);

            // write the bytes of the post data to the stream
            outputStream.write(queryString.getBytes());

            // cleanup the output stream
            outputStream.flush();
            outputStream.close();
        }

    }

    /**
     * Content-Type is set before the caller's headers, so a caller-supplied Content-Type replaces
     * it.
     */
    public static void setHeaders(HttpURLConnection connection, Map<String, String> headers) throws Exception {
        // every request is sent form-encoded
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // set the rest of the headers
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Builds a TLS context whose trust managers come from the platform's default trust store (the
     * null KeyStore) and installs its socket factory as the default for HttpsURLConnection.
     * Failures are only printed, leaving the previous default factory in place.
     */
    public static void trustPlatformCerts() {
        // Install the platform's default trust managers
        SSLContext sc = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            sc = SSLContext.getInstance("TLS");
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
