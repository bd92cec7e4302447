/*
 * Binds exhibitor list rows and the overview and contact tabs. A list row shows the name, booth
 * and sponsorship and loads the logo through the shared icon URL logic. For signed-in users it
 * attaches the exhibitor's id, name, my-exhibitor flag and contact count to an expander that opens
 * the activity's exhibitor-actions dialog. The overview tab loads the content column into a web
 * view, and the contact tab delegates to the shared address and phone binders.
 */
package com.galvotor.core.binders;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.imageutils.ImageLoader;

public class ExhibitorDataBinder extends ItemDataBinder {
    private static final String TAG = "ExhibitorDataBinder";

    private ImageLoader mImageLoader;
    private boolean mAnonymousUser;

    public ExhibitorDataBinder(Context context) {
        super(context);

        mImageLoader = new ImageLoader(context, R.drawable.default_exhibitor_logo);
        AndroidConfiguration config = new AndroidConfiguration(context);
        mAnonymousUser = config.isAnonymousUser();
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void bindListItem(View view, Context context, Cursor cursor) {
        // view tags
        Long exhibitorId = cursor.getLong(cursor.getColumnIndex("_id"));
        int isMyExhibitor = cursor.getInt(cursor.getColumnIndex("is_my_exhibitor"));
        int exhibitorContacts = cursor.getInt(cursor.getColumnIndex("contact_count"));
        String name = cursor.getString(cursor.getColumnIndex("name"));

        // all exhibitor ui elements
        TextView exhibitorNameTextView = (TextView) view.findViewById(R.id.exhibitor_name);
        exhibitorNameTextView.setText(name);

        String booth = cursor.getString(cursor.getColumnIndex("booth"));
        TextView boothView = (TextView) view.findViewById(R.id.booth);

        if(TextUtils.isEmpty(booth)) {
            boothView.setVisibility(View.GONE);
        }
        else {
            boothView.setVisibility(View.VISIBLE);
            boothView.setText(booth);
        }

        // sponsorship
        String sponsorshipName = cursor.getString(cursor.getColumnIndex("sponsorship_name"));

        TextView sponsorshipHeader = (TextView) view.findViewById(R.id.sponsorship_header);
        // Both sponsorship views are optional: a null lookup means the row layout lacks that view,
        // and the step is skipped.
        if(sponsorshipHeader != null) {
            sponsorshipHeader.setText(sponsorshipName);
        }

        TextView sponsorshipView = (TextView) view.findViewById(R.id.sponsorship);
        if(sponsorshipView != null) {
            int isSponsor = cursor.getInt(cursor.getColumnIndex("sponsor"));

            // Only a sponsor value of exactly 1 shows the line; 0 or any other number hides it.
            // Example: sponsor 1 with sponsorship_name Gold shows Sponsorship: Gold.
            if(isSponsor == 1) {
                sponsorshipView.setVisibility(View.VISIBLE);
                sponsorshipView.setText("Sponsorship: " + sponsorshipName);
            }
            else {
                sponsorshipView.setVisibility(View.GONE);
            }
        }

        // exhibitor logo
        ImageView exhibitorLogo = (ImageView) view.findViewById(R.id.exhibitor_logo);
        String iconId = cursor.getString(cursor.getColumnIndex("icon_id"));
        mImageLoader.displayImage(getIconURL(iconId), exhibitorLogo);

        View expander = view.findViewById(R.id.expander);

        if(mAnonymousUser) {
            expander.setVisibility(View.GONE);
        }
        else {
            expander.setVisibility(View.VISIBLE);

            // Unlike the event binder, the tags go on the expander itself, and the expander itself
            // is passed to the dialog, so the tags travel with the clicked view.
            expander.setTag(R.id.tag_exhibitor_id, exhibitorId);
            expander.setTag(R.id.tag_exhibitor_name, name);
            expander.setTag(R.id.tag_exhibitor_is_my_exhibitor, isMyExhibitor);
            expander.setTag(R.id.tag_exhibitor_contacts_count, exhibitorContacts);

            expander.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Requires a BaseActivity context; any other context makes this cast throw on
                    // click.
                    BaseActivity activity = (BaseActivity) view.getContext();
                    activity.showExhibitorActionsDialog(view);
                }
            });
        }
    }

    public void bindOverviewTab(View view, Context context, Cursor cursor) {
        String bio = cursor.getString(cursor.getColumnIndex("content"));
        bindBio(view, cursor, R.id.exhibitor_overview, bio);
    }

    /**
     * The cursor row must carry the address and phone columns read by the base class, and the view
     * must contain both containers with their line and number children.
     */
    public void bindContactInfoTab(View view, Context context, Cursor cursor) {
        bindAddress(view, cursor, R.id.exhibitor_address);
        bindPhone(view, cursor, R.id.exhibitor_phone);
    }
}
