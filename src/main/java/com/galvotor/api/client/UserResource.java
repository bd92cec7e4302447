/*
 * Builds request URLs for user and contact endpoints on a caller-supplied base URL and hands them,
 * with the caller's headers and parameter map, to ApiClient. Every method is static and keeps no
 * state, and the constants give parameter names and values that callers put in that map. Methods
 * that address one user take the id out of the map under USER_ID_KEY and append it to the path, so
 * it is not sent again as a parameter. The listing and lookup methods insert defaults or flags
 * before sending. The caller's map is changed in place by these removals and insertions, so
 * reusing one map across calls carries those changes forward.
 */
package com.galvotor.api.client;

import com.galvotor.api.util.StringUtils;

import java.util.HashMap;

/**
 * User resources
 */
public class UserResource {

    /**
     * State values sit among the parameter names below. Bracketed names use one bracket per
     * nesting level, so user[employee_attributes][company_attributes][name] names a field three
     * levels below user.
     */
    public static final String ADMIN_STATE = "admin";
    public static final String AUTH_EMAIL_KEY = "auth[email]";
    public static final String CONFIRM_PASSWORD = "usercontroller[new_passwd]";
    public static final String COMPANY_KEY = "user[employee_attributes][company_attributes][name]";
    public static final String DEFAULT_SORT_ORDER = "updated_asc";
    public static final String EMAIL_KEY = "user[mapbuzz_auth_attributes][email]";
    public static final String FIRST_NAME_KEY = "user[first_name]";
    public static final String HASH_PASSWORD = "usercontroller[hash_passwd]";
    public static final String JSON_IDS_HASH = "json_ids_hash";
    public static final String LAST_NAME_KEY = "user[last_name]";
    public static final String LIMIT_KEY = "limit";
    public static final String MIN_ID_KEY = "min_id";
    public static final String MIN_UPDATED_KEY = "min_updated_unixtime";
    public static final String NEW_PASSWORD = "user[password]";
    public static final String NORMAL_STATE = "normal";
    public static final String OLD_PASSWORD = "usercontroller[old_passwd]";
    public static final String ORDER_KEY = "order";
    public static final String PAGE_KEY = "user_page";
    public static final String PASSWORD_KEY = "user[mapbuzz_auth_attributes][password]";
    public static final String POSITION_KEY = "user[employee_attributes][position]";
    public static final String RECOMMENDED_PAGE_KEY = "tagged_page";
    public static final String SETTING_PASSWORD_STATE = "setting_password";
    public static final String TAGS_KEY = "user[item_attributes][tags_list]";
    public static final String TERMS_KEY = "terms";
    public static final String UNACTIVATED_STATE = "unactivated";
    public static final String UPDATED_KEY = "updated";
    public static final String USER_ID_KEY = "user_id";
    /**
     * Sent as the string "1" for the target parameter in getRecommendedUsers.
     */
    public static final int USER_ITEM_KEY_ID = 1;

    /**
     * Change password for a current session user
     */
    public static ApiResponse changePassword(String baseUrl, HashMap<String, String> headers,
                                             HashMap<String, String> params) throws ApiException {
        String urlString = baseUrl + "/user/change_password";
        // Posting passes null as the third argument and params as the fourth, the reverse of the
        // get, put and delete calls in this class.
        return ApiClient.post(urlString, headers, null, params);
    }

    /**
     * Create a mapbuzz user
     */
    public static ApiResponse create(String baseUrl, HashMap<String, String> headers,
                                     HashMap<String, String> params) throws ApiException {
        // Creation posts to the same /user path that getUsers reads with get.
        String urlString = baseUrl + "/user";
        return ApiClient.post(urlString, headers, null, params);
    }

    /**
     * Follow a mapbuzz user
     */
    public static ApiResponse follow(String baseUrl, HashMap<String, String> headers,
                                     HashMap<String, String> params) throws ApiException {
        // remove both reads the id and drops it from params, so the map passed on holds only the
        // remaining fields. If no id is present the value is null and the path ends in
        // "/role/contacts/null".
        String userId = params.remove(USER_ID_KEY);
        String urlString = baseUrl + "/role/contacts/" + userId;
        return ApiClient.post(urlString, headers, params, null);
    }

    /**
     * Retrieve user ids for contacts the mapbuzz user is following
     */
    public static ApiResponse getFollowingUserIds(String baseUrl, HashMap<String, String> headers,
                                                  HashMap<String, String> params) throws ApiException {
        // Overwrites any caller value for json_ids_hash with "1" on the same contacts path that
        // getMyContacts uses, so the two calls differ by this flag and the order default.
        params.put(JSON_IDS_HASH, "1");
        String urlString = baseUrl + "/role/contacts";
        return ApiClient.get(urlString, headers, params, null);
    }

    /**
     * Retrieve a page of contacts the mapbuzz user is following
     */
    public static ApiResponse getMyContacts(String baseUrl, HashMap<String, String> headers,
                                            HashMap<String, String> params) throws ApiException {

        // sort by updated in ascending order
        if (StringUtils.isEmpty(params.get(ORDER_KEY))) {
            // Fills in the order only when StringUtils.isEmpty reports the caller's value as
            // empty, so an explicit order is kept as sent; otherwise updated_asc is used.
            params.put(ORDER_KEY, DEFAULT_SORT_ORDER);
        }

        String urlString = baseUrl + "/role/contacts";
        return ApiClient.get(urlString, headers, params, null);
    }

    /**
     * Retrieve a page of recommended users
     */
    public static ApiResponse getRecommendedUsers(String baseUrl, HashMap<String, String> headers,
                                                  HashMap<String, String> params) throws ApiException {
        // Always sets target to "1", replacing any target the caller supplied.
        params.put("target", Integer.toString(USER_ITEM_KEY_ID));
        String urlString = baseUrl + "/tag/recommended/";
        return ApiClient.get(urlString, headers, params, null);
    }

    /**
     * Retrieve details of a mapbuzz member user
     */
    public static ApiResponse getUser(String baseUrl, HashMap<String, String> headers,
                                      HashMap<String, String> params) throws ApiException {
        // Same id extraction as follow; the id becomes the last path segment after /user/member/.
        String userId = params.remove(USER_ID_KEY);
        String urlString = baseUrl + "/user/member/" + userId;
        return ApiClient.get(urlString, headers, params, null);
    }

    /**
     * Retrieve a page of mapbuzz users
     */
    public static ApiResponse getUsers(String baseUrl, HashMap<String, String> headers,
                                       HashMap<String, String> params) throws ApiException {

        // sort by updated in ascending order
        if (StringUtils.isEmpty(params.get(ORDER_KEY))) {
            // Same defaulting as getMyContacts, applied to the /user listing.
            params.put(ORDER_KEY, DEFAULT_SORT_ORDER);
        }

        String urlString = baseUrl + "/user";
        return ApiClient.get(urlString, headers, params, null);
    }

    /**
     * Request a password reset for a mapbuzz user
     */
    public static ApiResponse requestPasswordReset(String baseUrl, HashMap<String, String> headers,
                                                   HashMap<String, String> params) throws ApiException {
        String urlString = baseUrl + "/user/reset_password";
        return ApiClient.post(urlString, headers, null, params);
    }

    /**
     * Set the password for a mapbuzz user
     */
    public static ApiResponse setPassword(String baseUrl, HashMap<String, String> headers,
                                          HashMap<String, String> params) throws ApiException {
        String urlString = baseUrl + "/user/set_password";
        return ApiClient.post(urlString, headers, null, params);
    }

    /**
     * Unfollow a mapbuzz user
     */
    public static ApiResponse unfollow(String baseUrl, HashMap<String, String> headers,
                                       HashMap<String, String> params) throws ApiException {
        // Addresses the same /role/contacts/{id} path as follow but sends a delete, so follow and
        // unfollow differ only in the HTTP method.
        String userId = params.remove(USER_ID_KEY);
        String urlString = baseUrl + "/role/contacts/" + userId;
        return ApiClient.delete(urlString, headers, params, null);
    }

    /**
     * Update the details of a mapbuzz user
     */
    public static ApiResponse update(String baseUrl, HashMap<String, String> headers,
                                     HashMap<String, String> params) throws ApiException {
        // Uses the same /user/member/{id} path as getUser but sends a put, with every field except
        // the removed id passed on.
        String userId = params.remove(USER_ID_KEY);
        String urlString = baseUrl + "/user/member/" + userId;
        return ApiClient.put(urlString, headers, params, null);
    }
}
