/*
 * Lists sign-in providers from a cursor and shows whether the user's account is linked to each
 * one, with a button that links or unlinks it. bindView reads the provider columns and the
 * is_linked flag, then sets the icon, name and optional username line. It also attaches an
 * RpxProvider to the toggle button. The button's click listener reads that provider back from the
 * button's tag and runs the link or unlink action against the hosting activity.
 */
package com.galvotor.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.actions.RpxAuthLinkAction;
import com.galvotor.core.actions.RpxAuthUnlinkAction;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.models.RpxAuth;
import com.galvotor.core.models.RpxProvider;

public class RpxAuthListAdapter extends CursorAdapter {

    private final static String TAG = RpxAuthListAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;

    public RpxAuthListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        //<editor-fold desc="Cursor processing">
        long providerId = cursor.getLong(cursor.getColumnIndex("provider_id"));
        String providerName = cursor.getString(cursor.getColumnIndex("provider_name"));
        String providerDescriptiveName = cursor.getString(cursor.getColumnIndex("provider_descriptive_name"));
        String username = null;
        int isLinked = cursor.getInt(cursor.getColumnIndex("is_linked"));

        // Only a linked row (is_linked equal to 1) reads the username column. Any other value
        // leaves username null, which hides the username line below.
        if(isLinked == 1) username = cursor.getString(cursor.getColumnIndex("username"));
        //</editor-fold>

        ImageView networkImageView = (ImageView) view.findViewById(R.id.network_image);
        networkImageView.setImageResource(RpxAuth.getImageResIdFromTypeId(providerId));

        TextView networkTypeView = (TextView) view.findViewById(R.id.network_type);
        networkTypeView.setText(providerDescriptiveName);

        TextView usernameView = (TextView) view.findViewById(R.id.username);

        // GONE rather than an empty text means an unlinked row takes up no space for the username
        // line.
        if(!TextUtils.isEmpty(username)) {
            usernameView.setVisibility(View.VISIBLE);
            usernameView.setText("Connected as: " + username);
        } else {
            usernameView.setVisibility(View.GONE);
        }

        RpxProvider provider = new RpxProvider(providerId, providerName, providerDescriptiveName);

        ImageButton toggleLinkBtn = (ImageButton) view.findViewById(R.id.toggle_link);
        // The provider rides on the button's tag, so the listener below reads it from the clicked
        // view instead of capturing values from this bind.
        toggleLinkBtn.setTag(provider);

        // A new listener is set on every bind because row views are recycled. A button that last
        // showed a linked row may now belong to an unlinked one, and the reverse.
        if(isLinked == 1) {
            toggleLinkBtn.setImageResource(R.drawable.action_unlink);
            toggleLinkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button's context must be a BaseActivity, so this list has to be shown
                    // inside one. Any other context makes this cast throw ClassCastException.
                    BaseActivity activity = (BaseActivity) view.getContext();
                    new RpxAuthUnlinkAction(activity, (RpxProvider) view.getTag()).execute();
                }
            });
        } else {
            toggleLinkBtn.setImageResource(R.drawable.action_link);
            toggleLinkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity activity = (BaseActivity) view.getContext();
                    new RpxAuthLinkAction(activity, (RpxProvider) view.getTag()).execute();
                }
            });
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.rpx_auth_list_item, parent, false);

        return view;
    }
}
