package com.galvotor.api.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /**
     * Encodes keys and values as UTF-8 form data joined with "&", e.g. {user[email]=a@b.c} gives
     * "user%5Bemail%5D=a%40b.c", which the server decodes back to the bracketed key. A null or
     * empty map gives "", and a null value is sent as an empty one.
     */
    public static String getUrlEncodedQueryString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) query.append("&");
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
                query.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }

        return query.toString();
    }
}
