/*
 * Shows sign-in providers from a cursor, each as an icon and a descriptive name. bindView builds
 * an RpxProvider from the current row, uses its id to pick the icon, and keeps the provider on the
 * row view.
 */
package com.galvotor.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.models.RpxAuth;
import com.galvotor.core.models.RpxProvider;

public class RpxProviderListAdapter extends CursorAdapter {

    private final static String TAG = RpxProviderListAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;

    public RpxProviderListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        //<editor-fold desc="Cursor processing">
        RpxProvider provider = RpxProvider.createFromCursor(cursor);
        //</editor-fold>

        ImageView networkImageView = (ImageView) view.findViewById(R.id.network_image);
        networkImageView.setImageResource(RpxAuth.getImageResIdFromTypeId(provider.getId()));

        TextView networkTypeView = (TextView) view.findViewById(R.id.network_type);
        networkTypeView.setText(provider.getDescriptiveName());

        // The whole provider is kept as the row view's tag, so code handling the row can get it
        // back without querying the cursor again.
        view.setTag(provider);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.rpx_provider_list_item, parent, false);

        return view;
    }
}
