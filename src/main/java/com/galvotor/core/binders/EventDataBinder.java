/*
 * Binds event list rows and the event overview tab. For a list row it stores the event's id,
 * title, my-event flag, map id and location id as view tags. It shows the title and a date range
 * in the conference time zone, hides the location and track lines when their values are empty, and
 * loads the logo. Unless the user is anonymous, it wires an expander to the activity's
 * event-actions dialog. The anonymous flag and time zone are read once in the constructor, so an
 * existing binder does not see later configuration changes.
 */
package com.galvotor.core.binders;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotor.api.util.DateUtils;
import com.galvotor.core.R;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.imageutils.ImageLoader;
import com.galvotor.core.models.Conference;

public class EventDataBinder extends ItemDataBinder {
    private final static String TAG = "EventDataBinder";

    private ImageLoader mImageLoader;
    private String mTimezone;
    private boolean mAnonymousUser;

    public EventDataBinder(Context context) {
        super(context);

        AndroidConfiguration config = new AndroidConfiguration(context);
        mAnonymousUser = config.isAnonymousUser();
        mImageLoader = new ImageLoader(context, R.drawable.default_event_logo);

        // getConferenceId() is unboxed with longValue(), so a conference id must be configured
        // before this binder is built, or construction throws.
        mTimezone = Conference.getTimezone(context, config.getConferenceId().longValue());
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void bindListItem(View view, Context context, Cursor cursor) {
        // view tags
        Long eventId = cursor.getLong(cursor.getColumnIndex("_id"));
        int isMyEvent = cursor.getInt(cursor.getColumnIndex("is_my_event"));
        String eventName = cursor.getString(cursor.getColumnIndex("title"));
        Long mapId = cursor.getLong(cursor.getColumnIndex("map_id"));
        Long featureId = cursor.getLong(cursor.getColumnIndex("location_id"));

        // The tags are keyed by resource ids and set on the row view itself, not on the expander.
        view.setTag(R.id.tag_event_id, eventId);
        view.setTag(R.id.tag_event_name, eventName);
        view.setTag(R.id.tag_event_is_my_event, isMyEvent);
        view.setTag(R.id.tag_event_map_id, mapId);
        view.setTag(R.id.tag_event_feature_id, featureId);


        TextView titleTextView = (TextView) view.findViewById(R.id.event_title);
        titleTextView.setText(eventName);

        // date & time
        TextView timeTextView = (TextView) view.findViewById(R.id.event_time_value);
        String start = cursor.getString(cursor.getColumnIndex("start"));
        String finish = cursor.getString(cursor.getColumnIndex("finish"));

        // Both ends are raw column strings, and the range is rendered in the time zone captured at
        // construction.
        timeTextView.setText(DateUtils.formatDateRange(start, finish, mTimezone));

        // location
        TextView location = (TextView) view.findViewById(R.id.event_location_value);
        String locationValue = cursor.getString(cursor.getColumnIndex("location"));
        View locationLayout = view.findViewById(R.id.event_location);

        if(TextUtils.isEmpty(locationValue)) {
            locationLayout.setVisibility(View.GONE);
        }
        else {
            // Visibility is set back explicitly because a view bound earlier with an empty
            // location would otherwise stay GONE.
            locationLayout.setVisibility(View.VISIBLE);
            location.setText(locationValue);
        }

        // track
        TextView track = (TextView) view.findViewById(R.id.event_track_value);
        String trackValue = cursor.getString(cursor.getColumnIndex("track"));
        View trackLayout = view.findViewById(R.id.event_track);

        if(TextUtils.isEmpty(trackValue)) {
            trackLayout.setVisibility(View.GONE);
        }
        else {
            trackLayout.setVisibility(View.VISIBLE);
            track.setText(trackValue);
        }

        // event logo
        ImageView eventLogo = (ImageView) view.findViewById(R.id.event_logo);
        String iconId = cursor.getString(cursor.getColumnIndex("icon_id"));
        mImageLoader.displayImage(getIconURL(iconId), eventLogo);


        View expander = view.findViewById(R.id.expander);

        // Anonymous users get no expander and therefore no listener; the check uses the flag
        // cached at construction.
        if(mAnonymousUser) {
            expander.setVisibility(View.GONE);
        }
        else {
            expander.setVisibility(View.VISIBLE);

            expander.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The cast requires the row to be inflated with a BaseActivity context; any
                    // other context throws ClassCastException on click. The dialog receives the
                    // expander's parent, which holds the event tags only when the expander is a
                    // direct child of the row view.
                    BaseActivity activity = (BaseActivity) view.getContext();
                    activity.showEventActionsDialog((View) view.getParent());
                }
            });
        }
    }

    public void bindOverviewTab(View view, Context context, Cursor cursor) {
        String bio = cursor.getString(cursor.getColumnIndex("content"));
        bindBio(view, cursor, R.id.event_overview, bio);
    }
}
