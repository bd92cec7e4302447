/*
 * Fills one check-in list row from the current cursor row: an avatar loaded through the shared
 * icon URL logic, a bold user title followed by either a check-in phrase or the row's own display
 * text, and a relative time paired with the location name. The image loader is built once per
 * binder with a user placeholder, and the lifecycle hooks do nothing.
 */
package com.galvotor.core.binders;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotor.api.util.DateUtils;
import com.galvotor.core.R;
import com.galvotor.core.imageutils.ImageLoader;
import com.galvotor.core.models.CheckIn;

public class CheckInDataBinder extends ItemDataBinder {
    private static final String TAG = "CheckInDataBinder";

    private ImageLoader mImageLoader;

    public CheckInDataBinder(Context context) {
        super(context);
        mImageLoader = new ImageLoader(context, R.drawable.default_user_logo);
    }

    public void onResume() {

    }

    public void onPause() {

    }


    public void bindListItem(View view, Context context, Cursor cursor) {
        // user logo
        ImageView userLogo = (ImageView) view.findViewById(R.id.check_in_user_logo);
        String iconId = cursor.getString(cursor.getColumnIndex("icon_id"));
        mImageLoader.displayImage(getIconURL(iconId), userLogo);

        // get the mode id and the location
        int modeId = cursor.getInt(cursor.getColumnIndex("mode_id"));
        String location = cursor.getString(cursor.getColumnIndex("location_name"));

        // user title
        String displayValue = "<b>" + cursor.getString(cursor.getColumnIndex("user_title")) + "</b>";

        // action
        displayValue += "  ";
        // Mode ids are matched against the enum's ordinal, so stored mode_id values must follow
        // the declaration order of CheckIn.MODES. Every other mode uses the display_value column
        // verbatim.
        if(modeId == CheckIn.MODES.CHECK_IN.ordinal()) {
            displayValue += "checked in at " + location;
        }
        else {
            String displayValueField = cursor.getString(cursor.getColumnIndex("display_value"));
            displayValue += displayValueField;
        }

        TextView displayValueTextView = (TextView) view.findViewById(R.id.check_in_display_value);
        // The string is parsed as HTML, so markup in user_title or display_value is rendered
        // rather than shown as text.
        displayValueTextView.setText(Html.fromHtml(displayValue));

        // get time of check-in
        String createdAt = cursor.getString(cursor.getColumnIndex("updated_on"));
        createdAt = DateUtils.prettyTime(createdAt);

        String timeAndLocation = createdAt + "  at  " + location;

        TextView timeAndLocationTextView = (TextView) view.findViewById(R.id.check_in_time_and_location);
        timeAndLocationTextView.setText(timeAndLocation);
    }
}
