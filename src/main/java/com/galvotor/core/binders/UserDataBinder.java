/*
 * Fills one user list row from the current cursor row: it stores the user's id, name and contact
 * flag as view tags, then sets the name text, a position-and-organization line, the user icon and
 * an expander button. The signed-in user's id and the anonymous flag are read once, in the
 * constructor, from AndroidConfiguration, so a binder built before a sign-in change keeps the old
 * values. The expander is shown only to a non-anonymous user on rows other than their own, and it
 * opens the hosting activity's user actions dialog. bindBioTab passes the bio column to the
 * inherited bindBio.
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

public class UserDataBinder extends ItemDataBinder {
    private static final String TAG = UserDataBinder.class.getSimpleName();

    /**
     * Created once per binder with the R.drawable.default_user_logo resource and reused for every
     * row it binds.
     */
    private ImageLoader mImageLoader;
    private long mCurrentUserId;
    private boolean mAnonymousUser;

    public UserDataBinder(Context context) {
        super(context);

        mImageLoader = new ImageLoader(context, R.drawable.default_user_logo);

        AndroidConfiguration config = new
                AndroidConfiguration(context.getApplicationContext());
        // For an anonymous account getUserId returns ANONYMOUS_USER_ID (-1) rather than a stored
        // id.
        mCurrentUserId = config.getUserId();
        mAnonymousUser = config.isAnonymousUser();
    }

    public void onResume() {}

    public void onPause() {}

    public void bindListItem(View view, Context context, Cursor cursor) {
        long userId = cursor.getLong(cursor.getColumnIndex("_id"));
        int isContact = cursor.getInt(cursor.getColumnIndex("is_contact"));
        String name = cursor.getString(cursor.getColumnIndex("full_name"));

        // The name tag is set before the speaker suffix is appended, so it holds the plain full
        // name; the row view passed to the dialog below carries these tags.
        view.setTag(R.id.tag_user_id, userId);
        view.setTag(R.id.tag_user_full_name, name);
        view.setTag(R.id.tag_user_is_contact, isContact);

        TextView userName = (TextView) view.findViewById(R.id.user_name);
        // speaker_type is optional: getColumnIndex returns -1 when the cursor has no such column.
        // For example, "Ann Lee" with speaker_type "Keynote" is shown as "Ann Lee - Keynote".
        int speakerLabelIndex = cursor.getColumnIndex("speaker_type");
        if (speakerLabelIndex != -1)
            name += " - " + cursor.getString(speakerLabelIndex);
        userName.setText(name);

        TextView positionAndCompanyName =
                (TextView) view.findViewById(R.id.position_and_company_name);
        String position = cursor.getString(cursor.getColumnIndex("position"));
        String companyName = cursor.getString(cursor.getColumnIndex("organization"));
        // Replacing null with an empty string keeps the concatenation below from producing the
        // text "null".
        if (position == null)
            position = "";
        if (companyName == null)
            companyName = "";
        // Example: "Engineer" and "Acme" give "Engineer at Acme"; an empty position gives just
        // "Acme", an empty company just "Engineer".
        String positionAndCompanyNameText = position;
        if (!TextUtils.isEmpty(position) && !TextUtils.isEmpty(companyName))
            positionAndCompanyNameText += " at ";
        positionAndCompanyNameText += companyName;
        positionAndCompanyName.setText(positionAndCompanyNameText);

        ImageView userLogo = (ImageView) view.findViewById(R.id.user_logo);
        String iconId = cursor.getString(cursor.getColumnIndex("icon_id"));
        mImageLoader.displayImage(getIconURL(iconId), userLogo);

        View expander = view.findViewById(R.id.expander);
        // Both branches set visibility because list rows are recycled, and a view that was last
        // bound to another user's row may still be visible. The listener is replaced on each bind
        // for the same reason.
        if (!mAnonymousUser && (mCurrentUserId != userId)) {
            expander.setVisibility(View.VISIBLE);
            expander.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Assumes the view's context is a BaseActivity, and passes the expander's
                    // direct parent as the row.
                    BaseActivity activity = (BaseActivity) view.getContext();
                    activity.showUserActionsDialog((View) view.getParent());
                }
            });
        } else
            expander.setVisibility(View.GONE);
    }

    public void bindBioTab(View view, Context context, Cursor cursor) {
        String bio = cursor.getString(cursor.getColumnIndex("bio"));
        bindBio(view, cursor, R.id.user_bio, bio);
    }
}
