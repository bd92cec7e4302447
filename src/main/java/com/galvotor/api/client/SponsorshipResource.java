package com.galvotor.api.client;

import java.util.HashMap;

public class SponsorshipResource {

    public static ApiResponse getSponsorships(String baseUrl, HashMap<String, String> headers, HashMap<String, String> params) throws ApiException {
        String urlString = baseUrl + "/admin/sponsorship";
        // params are sent in the third argument with no fourth argument.
        return ApiClient.get(urlString, headers, params, null);
    }
}
