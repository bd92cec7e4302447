/*
 * Routes a uri on a background thread. doInBackground tests it against the follow, profile and
 * add-session patterns in that order, runs the matching branch, starts the next activity and
 * returns the toast text. Each branch reads a numeric id from the last path segment and looks the
 * record up locally. Only when the record is missing does it fetch it from the server, store it
 * with the configured conference id and read it back. onPostExecute shows a non-empty result as a
 * long toast, and both it and onCancelled call onUrlProcessingComplete, so the activity hears back
 * whether the task finishes or is cancelled.
 */
package com.galvotor.core.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvotor.api.bean.EventBean;
import com.galvotor.api.bean.ExhibitorBean;
import com.galvotor.api.client.Galvotor;
import com.galvotor.core.R;
import com.galvotor.core.activities.EventActivity;
import com.galvotor.core.activities.ExhibitorActivity;
import com.galvotor.core.activities.UrlHandlerActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.Event;
import com.galvotor.core.models.Exhibitor;
import com.galvotor.core.util.Log;

import java.util.HashMap;

/**
 * Handles an incoming uri. Links on the configured subdomain can follow an exhibitor, open an
 * exhibitor profile or add a session to the user's schedule; anything else, or any failure,
 * opens the uri in a browser.
 */
public class UrlHandlerTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "UrlHandlerTask";

    private UrlHandlerActivity mActivity;
    private AndroidConfiguration mConfig;
    /**
     * Read once in the constructor; the three matchers compare the uri's host against it.
     */
    private String mSubdomain;
    private Uri mUri;
    private Context mAppContext;

    public UrlHandlerTask(UrlHandlerActivity activity, Uri uri) {
        mActivity = activity;
        mAppContext = activity.getApplicationContext();
        mConfig = new AndroidConfiguration(mAppContext);
        mSubdomain = mConfig.getSubdomain();
        mUri = uri;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected String doInBackground(Void... args) {
        // Stays null unless a follow or add-session branch reaches its message. As a result, the
        // profile branch, the browser fallback and every failure produce no toast.
        String response = null;

        if (mActivity != null) {
            if (isExhibitorFollowUri()) {
                try {
                    long conferenceId = mConfig.getConferenceId();
                    long userId = mConfig.getUserId();

                    // For example, a path ending in "/42" gives 42. A segment that is not a number
                    // throws NumberFormatException, which the catch turns into opening the uri in
                    // a browser.
                    Long exhibitorId = Long.parseLong(mUri.getLastPathSegment());
                    Exhibitor exh = Exhibitor.findById(mAppContext, exhibitorId);
                    if (exh == null) {
                        // Get the latest from the server
                        Galvotor client = new Galvotor(mConfig, true);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("exhibitor_id", Long.toString(exhibitorId));
                        ExhibitorBean bean = client.getExhibitor(params);
                        Exhibitor.createOrUpdate(mAppContext, bean, conferenceId);
                        exh = Exhibitor.findById(mAppContext, exhibitorId);
                    }

                    // If the record is still absent after the server fetch, exh.getName() below
                    // throws once the follow has run, and the catch opens the browser instead.
                    Exhibitor.follow(mAppContext, userId, exhibitorId, conferenceId, "QRCODE");
                    response = mActivity.getString(R.string.you_are_now_following) + " " + exh.getName();

                    // take the user to the exhibitor profile
                    Intent i = new Intent(mActivity, ExhibitorActivity.class);
                    i.putExtra(ExhibitorActivity.EXHIBITOR_ID, exh.getId());
                    mActivity.startActivity(i);

                } catch (Exception e) {
                    // take the user to a browser so they can get more details
                    Intent i = new Intent(Intent.ACTION_VIEW, mUri);
                    mActivity.startActivity(i);
                }

            } else if (isExhibitorProfileUri()) {
                // This branch only opens the profile; it records nothing and leaves the response
                // null.
                try {
                    long conferenceId = mConfig.getConferenceId();

                    // view exhibitor profile
                    Long exhibitorId = Long.parseLong(mUri.getLastPathSegment());
                    Exhibitor exh = Exhibitor.findById(mAppContext, exhibitorId);
                    if (exh == null) {
                        // Get the latest from the server
                        Galvotor client = new Galvotor(mConfig, true);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("exhibitor_id", Long.toString(exhibitorId));
                        ExhibitorBean bean = client.getExhibitor(params);
                        Exhibitor.createOrUpdate(mAppContext, bean, conferenceId);
                        exh = Exhibitor.findById(mAppContext, exhibitorId);
                    }

                    // take the user to the exhibitor
                    Intent i = new Intent(mActivity, ExhibitorActivity.class);
                    i.putExtra(ExhibitorActivity.EXHIBITOR_ID, exh.getId());
                    mActivity.startActivity(i);

                } catch (Exception e) {
                    // take the user to a browser so they can get more details
                    Intent i = new Intent(Intent.ACTION_VIEW, mUri);
                    mActivity.startActivity(i);
                }

            } else if (isAddSessionUri()) {
                try {
                    long conferenceId = mConfig.getConferenceId();
                    long userId = mConfig.getUserId();

                    Long eventId = Long.parseLong(mUri.getLastPathSegment());
                    Event ev = Event.findById(mAppContext, eventId);
                    if (ev == null) {
                        // Get the latest from the server
                        Galvotor client = new Galvotor(mConfig, true);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("event_id", Long.toString(eventId));
                        EventBean bean = client.getEvent(params);
                        Event.createOrUpdate(mAppContext, bean, conferenceId);
                        ev = Event.findById(mAppContext, eventId);
                    }

                    Event.addToSchedule(mAppContext, userId, eventId, conferenceId, "QRCODE");
                    // With a title of Keynote, the text is "Keynote" in quotes, followed by a
                    // space and the added_to_your_schedule string.
                    response = "\"" + ev.getTitle() + "\" " + mActivity.getString(R.string.added_to_your_schedule);

                    // take the user to the event
                    Intent i = new Intent(mActivity, EventActivity.class);
                    // The extra key here is the literal "event_id", while the exhibitor branches
                    // use the ExhibitorActivity constant.
                    i.putExtra("event_id", ev.getId());
                    mActivity.startActivity(i);

                } catch (Exception e) {
                    // take the user to a browser so they can get more details
                    Intent i = new Intent(Intent.ACTION_VIEW, mUri);
                    mActivity.startActivity(i);
                }
            } else {
                // Reached for any uri that matches no pattern, including one whose host lacks the
                // subdomain.
                Log.v(TAG, "Launching browser for uri = " + mUri);

                // take the user to a browser so they can get more details
                Intent i = new Intent(Intent.ACTION_VIEW, mUri);
                mActivity.startActivity(i);
            }
        }

        return response;
    }

    public boolean isAddSessionUri() {
        boolean isMatch = false;

        // The host test is a substring check, so the subdomain may appear anywhere in the host,
        // and the path must begin with the given prefix.
        if (mUri.getPath().startsWith("/event/rsvp") && mUri.getHost().contains(mSubdomain)) {
            isMatch = true;
        }

        return isMatch;
    }

    public boolean isExhibitorFollowUri() {
        boolean isMatch = false;

        // Same host test as isAddSessionUri, with the prefix for following an exhibitor.
        if (mUri.getPath().startsWith("/role/exhibitors") && mUri.getHost().contains(mSubdomain)) {
            isMatch = true;
        }

        return isMatch;
    }

    public boolean isExhibitorProfileUri() {
        boolean isMatch = false;

        if (mUri.getPath().startsWith("/exhibitor/member") && mUri.getHost().contains(mSubdomain)) {
            isMatch = true;
        }

        return isMatch;
    }

    @Override
    protected void onPostExecute(final String result) {
        if (mActivity != null) {
            // TextUtils.isEmpty covers both a null result and an empty string.
            if (!TextUtils.isEmpty(result)) {
                Toast.makeText(mActivity, result, Toast.LENGTH_LONG).show();
            }

            mActivity.onUrlProcessingComplete();
        }
    }

    @Override
    protected void onCancelled() {
        if (mActivity != null) {
            // Cancellation skips the toast but still lets the activity finish its handling.
            mActivity.onUrlProcessingComplete();
        }
    }
}

// kate: indent-mode cstyle; indent-width 4; replace-tabs on;
