package com.galvotor.api.client;

import java.util.HashMap;

public class TranslationResource {

    public static ApiResponse getTranslations(String baseUrl, HashMap<String, String> headers, HashMap<String, String> params) throws ApiException {
        String urlString = baseUrl + "/admin/translation";
        // params are sent in the third argument with no fourth argument.
        return ApiClient.get(urlString, headers, params, null);
    }
}
