/*
 * A client for a JSON-over-HTTPS API. Each public call builds a base URL from the configured
 * domain and a subdomain, then passes it, the shared header map and the caller's parameters to a
 * static resource helper. Most calls then turn the response body into beans or lists of beans with
 * Gson. The headers are built from the Configuration by setupHeaders, which the constructor calls,
 * and every request reuses that same map. Because createUser adds an entry to the map, that entry
 * is sent on every later call on the instance until setupHeaders runs again. Sign-in calls copy
 * the token from the response into the returned UserBean.
 */
package com.galvotor.api.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvotor.api.bean.AccountTagBean;
import com.galvotor.api.bean.CheckInBean;
import com.galvotor.api.bean.ConferenceBean;
import com.galvotor.api.bean.EventBean;
import com.galvotor.api.bean.ExhibitorBean;
import com.galvotor.api.bean.MapBean;
import com.galvotor.api.bean.MenuItemBean;
import com.galvotor.api.bean.MessageBean;
import com.galvotor.api.bean.NativeAppBean;
import com.galvotor.api.bean.RecommendedTargetBean;
import com.galvotor.api.bean.RpxAuthBean;
import com.galvotor.api.bean.RpxProviderBean;
import com.galvotor.api.bean.SponsorshipBean;
import com.galvotor.api.bean.TranslationBean;
import com.galvotor.api.bean.UserBean;
import com.galvotor.api.config.Configuration;
import com.galvotor.api.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An instance holds one mutable header map that goes by reference to every resource call, so a
 * change made to it by one method is seen by all later requests on that instance.
 */
public class Galvotor {

    /**
     * Icon size strings are placed in the icon file name: getLargeIconURL("42") builds a name
     * ending in "icon_42_100.png", and getMediumIconURL("42") one ending in "icon_42_64.png".
     */
    public static final String ICON_SIZE_LARGE = "100";
    public static final String ICON_SIZE_MEDIUM = "64";

    public static final String HOSTNAME = "hostname";
    public static final String SUBDOMAIN = "subdomain";
    public static final String TOKEN = "token";

    /**
     * Replaced as a whole by each setupHeaders call and then passed to the resource helpers
     * without copying, so the helpers see any later additions.
     */
    private HashMap<String, String> mHeaders;
    /**
     * A single Gson instance serves all deserialization in this client. It has default settings,
     * so JSON field names must match the bean field names.
     */
    private Gson mGson = new Gson();
    /**
     * Read again on every URL and header build instead of cached, so results follow whatever the
     * Configuration returns at call time.
     */
    private Configuration mConfig;

    /**
     * Same as the two-argument constructor with validation on, so an incomplete configuration
     * fails at once.
     */
    public Galvotor(Configuration config) {
        this(config, true);
    }

    /**
     * Headers are built before validation runs. With validate false, an empty token is accepted
     * here, but any later request still fails in getBaseUrl if the domain or subdomain is empty.
     */
    public Galvotor(Configuration config, boolean validate) {
        mConfig = config;
        setupHeaders();

        if (validate) {
            // The domain, subdomain and token must each be non-empty under StringUtils.isEmpty. If
            // any one fails, nothing else is checked and construction throws.
            if (StringUtils.isEmpty(mConfig.getDomain())
                    || StringUtils.isEmpty(mConfig.getSubdomain())
                    || StringUtils.isEmpty(mConfig.getToken())) {
                throw new IllegalStateException("Invalid configuration");
            }
        }
    }

    /**
     * The response is discarded, so the only failure signal is ApiException.
     */
    public void addEventToSchedule(HashMap<String, String> params) throws ApiException {
        EventResource.addToSchedule(getBaseUrl(), mHeaders, params);
    }

    /**
     * The body is expected to be a single JSON object describing the archived message.
     */
    public MessageBean archiveMessage(HashMap<String, String> params) throws ApiException {
        ApiResponse response = MessageResource.archive(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), MessageBean.class);
    }

    /**
     * Always signs in against the fixed "my" subdomain over https, whatever subdomain is
     * configured.
     */
    public UserBean authenticate(HashMap<String, String> params) throws ApiException {
        ApiResponse response = LoginResource.authenticate(getBaseUrl("https://", "my"),
                mHeaders, params);
        UserBean user = mGson.fromJson(response.getBody(), UserBean.class);
        // The password kept on the bean is the one the caller sent under "user[password]", not one
        // read from the response, and the token comes from the ApiResponse rather than from the
        // JSON body.
        user.setPassword(params.get("user[password]"));
        user.setToken(response.getToken());

        return user;
    }

    public ApiResponse changePassword(HashMap<String, String> params) throws ApiException {
        return UserResource.changePassword(getBaseUrl("https://", mConfig.getSubdomain()),
                mHeaders, params);
    }

    public CheckInBean checkIn(HashMap<String, String> params) throws ApiException {
        ApiResponse response = CheckInResource.checkIn(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), CheckInBean.class);
    }

    public void connectExhibitor(HashMap<String, String> params) throws ApiException {
        ExhibitorResource.connect(getBaseUrl(), mHeaders, params);
    }

    public UserBean createUser(HashMap<String, String> params) throws ApiException {
        // This writes into the shared header map, so the header stays on every later request from
        // this instance until setupHeaders rebuilds the map.
        mHeaders.put("X_REQUESTED_WITH", "XMLHttpRequest");
        ApiResponse response = UserResource.create(getBaseUrl(), mHeaders, params);
        UserBean user = mGson.fromJson(response.getBody(), UserBean.class);
        // The password is read from a different parameter key than in authenticate, matching the
        // nested form field that the create request sends.
        user.setPassword(params.get("user[mapbuzz_auth_attributes][password]"));
        user.setToken(response.getToken());

        return user;
    }

    public void followExhibitor(HashMap<String, String> params) throws ApiException {
        ExhibitorResource.follow(getBaseUrl(), mHeaders, params);
    }

    public void followUser(HashMap<String, String> params) throws ApiException {
        UserResource.follow(getBaseUrl(), mHeaders, params);
    }

    public String getAndroidBannerUrl(String size) {
        String domain = mConfig.getDomain();
        String subdomain = mConfig.getSubdomain();

        return String.format("http://%s.%s/themes/%s/app/banner~android_%s.png",
                subdomain, domain, subdomain, size);
    }

    /**
     * Keeps only entries whose "type" is exactly "event" and parses their "id". For example,
     * [{"type":"event","id":"7"},{"type":"exhibitor","id":"9"}] yields [7]. A kept entry with a
     * missing or non-numeric id makes Long.parseLong throw NumberFormatException.
     */
    public ArrayList<Long> getAttendingEventIds(HashMap<String, String> params)
            throws ApiException {
        ApiResponse response = EventResource.getAttendingEventIds(getBaseUrl(), mHeaders, params);

        // The anonymous TypeToken subclass holds on to the full generic type, so Gson can build a
        // list of string maps rather than raw objects.
        Type idsType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
        ArrayList<HashMap<String, String>> rawData = mGson.fromJson(response.getBody(), idsType);
        ArrayList<Long> ids = new ArrayList<Long>();

        for (HashMap<String, String> item : rawData) {
            String type = item.get("type");

            if (!StringUtils.isEmpty(type) && type.equals("event")) {
                ids.add(Long.parseLong(item.get("id")));
            }
        }

        return ids;
    }

    /**
     * Uses the configured subdomain over https. This is the base for most calls in this class.
     */
    public String getBaseUrl() {
        return getBaseUrl(mConfig.getSubdomain());
    }

    public String getBaseUrl(String subdomain) {
        return getBaseUrl("https://", subdomain);
    }

    public String getBaseUrl(String protocol, String subdomain) {
        if (StringUtils.isEmpty(subdomain)
                || StringUtils.isEmpty(mConfig.getDomain()) || "null".equals(subdomain)) {
            throw new IllegalStateException("Invalid configuration");
        }

        return protocol + subdomain + "." + mConfig.getDomain();
    }

    public ArrayList<CheckInBean> getChatter(HashMap<String, String> params)
            throws ApiException {
        ApiResponse response = CheckInResource.getChatter(getBaseUrl(), mHeaders, params);

        // Gson needs the generic list type to fill the list with CheckInBean objects. A top-level
        // JSON array is expected.
        Type resultsType = new TypeToken<ArrayList<CheckInBean>>() {}.getType();
        ArrayList<CheckInBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    public ConferenceBean getConference(HashMap<String, String> params) throws ApiException {
        ApiResponse response = ConferenceResource.getConference(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), ConferenceBean.class);
    }

    public ArrayList<AccountTagBean> getConferenceTags(HashMap<String, String> params)
            throws ApiException {
        ApiResponse response = ConferenceResource.getTags(getBaseUrl(), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<AccountTagBean>>() {}.getType();
        ArrayList<AccountTagBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    public ArrayList<ConferenceBean> getConferences(HashMap<String, String> params)
            throws ApiException {
        // Uses the fixed "my" subdomain instead of the configured one, so this list is fetched
        // from that host.
        ApiResponse response = ConferenceResource.getConferences(getBaseUrl("my"), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<ConferenceBean>>() {}.getType();
        ArrayList<ConferenceBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    public Configuration getConfig() {
        return mConfig;
    }

    /**
     * Returns the response bytes directly, with no Gson parsing and no text decoding of the body.
     */
    public byte[] getDb(HashMap<String, String> params) throws ApiException {
        return NativeAppResource.getDb(getBaseUrl(), mHeaders, params).getResponseBytes();
    }

    public EventBean getEvent(HashMap<String, String> params) throws ApiException {
        ApiResponse response = EventResource.getEvent(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), EventBean.class);
    }

    public ArrayList<EventBean> getEvents(HashMap<String, String> params) throws ApiException {
        ApiResponse response = EventResource.getEvents(getBaseUrl(), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<EventBean>>() {}.getType();
        ArrayList<EventBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    public ExhibitorBean getExhibitor(HashMap<String, String> params) throws ApiException {
        ApiResponse response = ExhibitorResource.getExhibitor(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), ExhibitorBean.class);
    }

    public ArrayList<ExhibitorBean> getExhibitors(HashMap<String, String> params) throws
            ApiException {
        ApiResponse response = ExhibitorResource.getExhibitors(getBaseUrl(), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<ExhibitorBean>>() {}.getType();
        ArrayList<ExhibitorBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    /**
     * The feature data is handed back as the raw body string for the caller to parse.
     */
    public String getFeatures(HashMap<String, String> params) throws ApiException {
        ApiResponse response = FeatureResource.getFeatures(getBaseUrl(), mHeaders, params);
        return response.getBody();
    }

    /**
     * Unlike getAttendingEventIds, entries are not filtered by type. Any entry with a non-empty
     * "id" is parsed and entries without one are skipped, so [{"id":"3"},{"name":"x"}] yields [3].
     */
    public ArrayList<Long> getFollowingExhibitorIds(HashMap<String, String> params)
            throws ApiException {
        ApiResponse response = ExhibitorResource.getFollowingExhibitorIds(getBaseUrl(), mHeaders,
                params);

        Type idsType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
        ArrayList<HashMap<String, String>> rawData = mGson.fromJson(response.getBody(), idsType);
        ArrayList<Long> ids = new ArrayList<Long>();

        for (HashMap<String, String> item : rawData) {
            String id = item.get("id");

            if (!StringUtils.isEmpty(id)) {
                ids.add(Long.parseLong(id));
            }
        }

        return ids;
    }

    /**
     * Same filtering as getFollowingExhibitorIds: entries with an empty or absent "id" are
     * dropped, and a non-numeric id throws NumberFormatException.
     */
    public ArrayList<Long> getFollowingUserIds(HashMap<String, String> params)
            throws ApiException {
        ApiResponse response = UserResource.getFollowingUserIds(getBaseUrl(), mHeaders, params);

        Type idsType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
        ArrayList<HashMap<String, String>> rawData = mGson.fromJson(response.getBody(), idsType);
        ArrayList<Long> ids = new ArrayList<Long>();

        for (HashMap<String, String> item : rawData) {
            String id = item.get("id");

            if (!StringUtils.isEmpty(id)) {
                ids.add(Long.parseLong(id));
            }
        }

        return ids;
    }

    public String getIconURL(String userId, String imageSize) {
        return String.format("http://my.%s/icons_user/icon_%s_%s.png", mConfig.getDomain(),
                userId, imageSize);
    }

    public String getLargeIconURL(String userId) {
        return getIconURL(userId, ICON_SIZE_LARGE);
    }

    public ArrayList<MapBean> getMaps(HashMap<String, String> params) throws ApiException {
        ApiResponse response = MapResource.getMaps(getBaseUrl(), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<MapBean>>() {}.getType();
        ArrayList<MapBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    public String getMediumIconURL(String userId) {
        return getIconURL(userId, ICON_SIZE_MEDIUM);
    }

    public ArrayList<MenuItemBean> getMenuItems(HashMap<String, String> params) throws ApiException {
        ApiResponse response = MenuResource.getMenuItems(getBaseUrl(), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<MenuItemBean>>() {}.getType();
        ArrayList<MenuItemBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    public ArrayList<MessageBean> getMessages(HashMap<String, String> params) throws ApiException {
        ApiResponse response = MessageResource.getAll(getBaseUrl(), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<MessageBean>>() {}.getType();
        ArrayList<MessageBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    /**
     * Deserialized into an array rather than an ArrayList, so callers get a fixed-length result.
     */
    public UserBean[] getMyContacts(HashMap<String, String> params) throws ApiException {
        ApiResponse response = UserResource.getMyContacts(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), UserBean[].class);
    }

    public EventBean[] getMyEvents(HashMap<String, String> params) throws ApiException {
        ApiResponse response = EventResource.getMyEvents(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), EventBean[].class);
    }

    public ExhibitorBean[] getMyExhibitors(HashMap<String, String> params) throws ApiException {
        ApiResponse response = ExhibitorResource.getMyExhibitors(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), ExhibitorBean[].class);
    }

    /**
     * Builds its own parameter map holding only "app_id" and sends it to the "my" subdomain. The
     * shared headers still go with the request.
     */
    public NativeAppBean getNativeApp(String id) throws ApiException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", id);

        ApiResponse response = NativeAppResource.getNativeApp(getBaseUrl("my"), mHeaders, params);
        return mGson.fromJson(response.getBody(), NativeAppBean.class);
    }

    /**
     * Calls the same endpoint as getUsers but returns the unparsed body string.
     */
    public String getRawUsers(HashMap<String, String> params) throws ApiException {
        ApiResponse response = UserResource.getUsers(getBaseUrl(), mHeaders, params);
        return response.getBody();
    }

    /**
     * All three recommendation methods share RecommendedTargetBean as their element type, whatever
     * kind of target the endpoint returns.
     */
    public RecommendedTargetBean[] getRecommendedEvents(HashMap<String, String> params)
            throws ApiException {
        ApiResponse response = EventResource.getRecommendedEvents(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), RecommendedTargetBean[].class);
    }

    public RecommendedTargetBean[] getRecommendedExhibitors(HashMap<String, String> params)
            throws ApiException {
        ApiResponse response = ExhibitorResource.getRecommendedExhibitors(getBaseUrl(), mHeaders,
                params);
        return mGson.fromJson(response.getBody(), RecommendedTargetBean[].class);
    }

    public RecommendedTargetBean[] getRecommendedUsers(HashMap<String, String> params)
            throws ApiException {
        ApiResponse response = UserResource.getRecommendedUsers(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), RecommendedTargetBean[].class);
    }
    /**
     * Every RPX account call in this class except rpxAuthenticate goes to the "my" subdomain.
     */
    public ArrayList<RpxAuthBean> getRpxAuths(HashMap<String, String> params) throws ApiException {
        ApiResponse response = RpxAuthResource.get(getBaseUrl("my"), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<RpxAuthBean>>() {}.getType();
        ArrayList<RpxAuthBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    public ArrayList<RpxProviderBean> getRpxProviders(HashMap<String, String> params)
            throws ApiException {
        ApiResponse response = RpxAuthResource.getProviders(getBaseUrl("my"), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<RpxProviderBean>>() {}.getType();
        ArrayList<RpxProviderBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    public ArrayList<SponsorshipBean> getSponsorships(HashMap<String, String> params)
            throws ApiException {
        ApiResponse response = SponsorshipResource.getSponsorships(getBaseUrl(), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<SponsorshipBean>>() {}.getType();
        ArrayList<SponsorshipBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    public ArrayList<TranslationBean> getTranslations(HashMap<String, String> params)
            throws ApiException {
        ApiResponse response = TranslationResource.getTranslations(getBaseUrl(), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<TranslationBean>>() {}.getType();
        ArrayList<TranslationBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    public UserBean getUser(HashMap<String, String> params) throws ApiException {
        ApiResponse response = UserResource.getUser(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), UserBean.class);
    }

    public ArrayList<UserBean> getUsers(HashMap<String, String> params) throws ApiException {
        ApiResponse response = UserResource.getUsers(getBaseUrl(), mHeaders, params);

        Type resultsType = new TypeToken<ArrayList<UserBean>>() {}.getType();
        ArrayList<UserBean> results = mGson.fromJson(response.getBody(), resultsType);

        return results;
    }

    public RpxAuthBean linkRpxAccount(HashMap<String, String> params) throws ApiException {
        ApiResponse response = RpxAuthResource.linkAccount(getBaseUrl("my"), mHeaders, params);
        return mGson.fromJson(response.getBody(), RpxAuthBean.class);
    }

    public CheckInBean postChatter(HashMap<String, String> params) throws ApiException {
        ApiResponse response = CheckInResource.postChatter(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), CheckInBean.class);
    }

    public void removeEventFromSchedule(HashMap<String, String> params) throws ApiException {
        EventResource.removeFromSchedule(getBaseUrl(), mHeaders, params);
    }

    /**
     * The raw ApiResponse is returned so the caller can inspect the outcome of the reset request.
     */
    public ApiResponse requestResetPassword(HashMap<String, String> params) throws ApiException {
        return UserResource.requestPasswordReset(getBaseUrl(), mHeaders, params);
    }

    /**
     * Unlike authenticate, this uses the configured subdomain and sets no password on the bean;
     * only the token from the response is copied.
     */
    public UserBean rpxAuthenticate(HashMap<String, String> params) throws ApiException {
        ApiResponse response = RpxAuthResource.authenticate(getBaseUrl(), mHeaders, params);

        UserBean user = mGson.fromJson(response.getBody(), UserBean.class);
        user.setToken(response.getToken());

        return user;
    }

    public MessageBean sendMessage(HashMap<String, String> params) throws ApiException {
        ApiResponse response = MessageResource.send(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), MessageBean.class);
    }

    public UserBean setPassword(HashMap<String, String> params) throws ApiException {
        ApiResponse response = UserResource.setPassword(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), UserBean.class);
    }

    /**
     * Builds a new map each time, so calling it again makes the headers match the current
     * configuration and drops any entry that createUser added.
     */
    public void setupHeaders() {
        mHeaders = new HashMap<String, String>();

        String token = mConfig.getToken();

        // The auth token header is sent only when a token is present and the configuration does
        // not mark the user as anonymous. An anonymous configuration never sends the token, even
        // when one is set.
        if (!StringUtils.isEmpty(token) && !mConfig.isAnonymousUser()) {
            mHeaders.put("X-Galvotor-Auth-Token", token);
        }

        String userAgent = mConfig.getUserAgent();

        if (!StringUtils.isEmpty(userAgent)) {
            mHeaders.put("User-Agent", userAgent);
        }

        // Accept is set on every path, even when no token or user agent is added, so each request
        // asks for JSON at version 5.
        mHeaders.put("Accept", "application/json;version=5");
    }

    public void unfollowExhibitor(HashMap<String, String> params) throws ApiException {
        ExhibitorResource.unfollow(getBaseUrl(), mHeaders, params);
    }

    public void unfollowUser(HashMap<String, String> params) throws ApiException {
        UserResource.unfollow(getBaseUrl(), mHeaders, params);
    }

    /**
     * Goes to the "my" subdomain like the other RPX account calls and returns the raw response.
     */
    public ApiResponse unlinkRpxAccount(HashMap<String, String> params) throws ApiException {
        return RpxAuthResource.unlinkAccount(getBaseUrl("my"), mHeaders, params);
    }

    public UserBean updateUser(HashMap<String, String> params) throws ApiException {
        ApiResponse response = UserResource.update(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), UserBean.class);
    }

    /**
     * The upload response is parsed as a UserBean, so the body is expected to describe the user
     * whose image changed.
     */
    public UserBean uploadImage(HashMap<String, String> params) throws ApiException {
        ApiResponse response = ItemIconResource.uploadImage(getBaseUrl(), mHeaders, params);
        return mGson.fromJson(response.getBody(), UserBean.class);
    }
}
