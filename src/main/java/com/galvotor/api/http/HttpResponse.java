/*
 * Holds the status code, message, header map and body of one HTTP response. The stream constructor
 * reads the entire stream into a byte array at once, while the string constructor stores a
 * ready-made body. getBody decodes the bytes lazily and caches the text.
 */
package com.galvotor.api.http;

import com.galvotor.api.util.IOUtils;
import com.galvotor.api.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HttpResponse {
    private int mCode;
    private Map<String, List<String>> mHeaderFields;
    private byte[] mResponseBytes;
    private String mBody;
    private String mMessage;

    public HttpResponse() {
        // default constructor
    }

    public HttpResponse(Map<String, List<String>> headerFields, int code, String message, BufferedInputStream responseStream) throws IOException {
        // set the repsonse code and headers
        mHeaderFields = headerFields;
        mCode = code;
        mMessage = message;
        if (responseStream != null) {
            mResponseBytes = IOUtils.getBytesFromStream(responseStream);
        }
    }

    public HttpResponse(Map<String, List<String>> headerFields, int code, String message, String body){
    	mHeaderFields = headerFields;
        mCode = code;
        mMessage = message;
        mBody = body;
    }
    
    /**
     * Classifies by the first digit of the decimal code: 404 and 503 count as errors, 200 and 0 do
     * not.
     */
    public static boolean isError(int code) {
        String responseCode = Integer.toString(code);

        return (responseCode.startsWith("4") || responseCode.startsWith("5"));
    }

    /**
     * Bytes are decoded with the platform default charset on the first call and cached in mBody. A
     * null or empty mBody is recomputed, so it falls back to the bytes or to an empty string.
     */
    public String getBody() {
        // parse the response bytes if provided, else empty
        if (StringUtils.isEmpty(mBody)) {
            if (mResponseBytes != null) {
                mBody = new String(mResponseBytes);
            } else {
                mBody = "";
            }
        }

        return mBody;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Tries the exact key, then its lower-case form, and returns only the first value; an absent
     * header yields an empty string rather than null.
     */
    public String getHeader(String key) {
        String header = "";

        if (mHeaderFields.containsKey(key)) {
            List<String> headerValues = mHeaderFields.get(key);
            header = headerValues.get(0);
        } else if (mHeaderFields.containsKey(key.toLowerCase())) {
            List<String> headerValues = mHeaderFields.get(key.toLowerCase());
            header = headerValues.get(0);
        }

        return header;
    }

    public Map<String, List<String>> getHeaderFields() {
        return mHeaderFields;
    }

    public String getMessage() {
        return mMessage;
    }

    public byte[] getResponseBytes() {
        return mResponseBytes;
    }

    /**
     * Like isError, this and isServerError compare the leading digit of the code as text.
     */
    public boolean isClientError() {
        return Integer.toString(mCode).startsWith("4");
    }

    public boolean isError() {
        return isError(mCode);
    }

    public boolean isServerError() {
        return Integer.toString(mCode).startsWith("5");
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public void setHeaderFields(Map<String, List<String>> headerFields) {
        mHeaderFields = headerFields;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setResponseBytes(byte[] responseBytes) {
        mResponseBytes = responseBytes;
    }
}
