/*
 * Base class holding the binding helpers that the entity binders share. The constructor captures
 * the screen density and an API client, which together choose the icon URL size. Each of the other
 * helpers reads named columns from the current cursor row, writes them into child views found by
 * id, and hides a container when its data is empty. Callers pass the root view and the container's
 * resource id, and the cursor must already sit on the row to bind, except for bindNetworkLinks,
 * which walks every row itself.
 */
package com.galvotor.core.binders;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotor.api.client.Galvotor;
import com.galvotor.core.R;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.WebLink;
import com.galvotor.core.util.UIUtils;

import java.util.HashMap;

public class ItemDataBinder {
    private final static String TAG = "ItemDataBinder";

    /**
     * Density bucket string from UIUtils, fixed for the binder's lifetime; only xhdpi is treated
     * specially.
     */
    private String mDpi;
    private Galvotor mClient;

    public ItemDataBinder(Context context) {
        mDpi = UIUtils.getDpi(context);
        mClient = new Galvotor(new AndroidConfiguration(context), false);
    }

    /**
     * Only the exact string xhdpi selects the large icon; every other density, higher ones
     * included, gets the medium icon. The id is passed to the client unchanged.
     */
    public String getIconURL(String iconId) {
        String iconURL;

        if(mDpi.equals("xhdpi")) {
            iconURL = mClient.getLargeIconURL(iconId);
        }
        else {
            iconURL = mClient.getMediumIconURL(iconId);
        }

        return iconURL;
    }

    /**
     * The bio is inserted into the HTML unescaped, so its markup renders. An empty or null bio
     * hides the web view, and nothing in this method makes it visible again.
     */
    public void bindBio(View view, Cursor cursor, int bioResId, String bio) {
        WebView bioWebView = (WebView) view.findViewById(bioResId);

        if (!TextUtils.isEmpty(bio)) {
            bioWebView.loadDataWithBaseURL(null, "<html><body style='font-size: 0.9em'>" + bio + "</body></html>", "text/html", "UTF-8", null);
        }
        else {
            bioWebView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty value leaves the text view as it was; it is neither cleared nor hidden.
     */
    public void bindTags(View view, Cursor cursor, int tagsResId, String tags) {
        TextView tagsTextView = (TextView) view.findViewById(tagsResId);

        if (!TextUtils.isEmpty(tags)) {
            tagsTextView.setText(tags);
        }
    }

    public void bindAddress(View view, Cursor cursor, int addressResId) {
        // address
        View addressView = view.findViewById(addressResId);
        TextView address1TextView = (TextView) addressView.findViewById(R.id.address_line_1);
        TextView address2TextView = (TextView) addressView.findViewById(R.id.address_line_2);

        String street = cursor.getString(cursor.getColumnIndex("street"));
        String street2 = cursor.getString(cursor.getColumnIndex("street2"));
        String city = cursor.getString(cursor.getColumnIndex("city"));
        String state = cursor.getString(cursor.getColumnIndex("state"));
        String postalCode = cursor.getString(cursor.getColumnIndex("postal_code"));
        String countryCode = cursor.getString(cursor.getColumnIndex("country_code"));

        // Line one joins street and street2, and line two joins city, state, postal code and
        // country code; each non-empty part is followed by a comma separator except the last
        // field. Example: city Austin, an empty state, postal code 78701 and an empty country code
        // build Austin, 78701 with a trailing separator, which the trim below turns into Austin,
        // 78701.
        String addressLine1 = "";
        if(!TextUtils.isEmpty(street)) {
            addressLine1 += street + ", ";
        }
        if(!TextUtils.isEmpty(street2)) {
            addressLine1 += street2;
        }

        String addressLine2 = "";
        if(!TextUtils.isEmpty(city)) {
            addressLine2 += city + ", ";
        }
        if(!TextUtils.isEmpty(state)) {
            addressLine2 += state + ", ";
        }
        if(!TextUtils.isEmpty(postalCode)) {
            addressLine2 += postalCode + ", ";
        }
        if(!TextUtils.isEmpty(countryCode)) {
            addressLine2 += countryCode;
        }
        // a part left out at the end leaves no separator behind
        addressLine1 = addressLine1.replaceAll(", $", "");
        addressLine2 = addressLine2.replaceAll(", $", "");

        // Both lines empty hides the whole block, one empty line hides just that text view, and
        // both present fill both. Hidden views are never made visible again here.
        if(TextUtils.isEmpty(addressLine1) && TextUtils.isEmpty(addressLine2)) {
            addressView.setVisibility(View.GONE);
        }
        else if(TextUtils.isEmpty(addressLine1)) {
            address1TextView.setVisibility(View.GONE);
            address2TextView.setText(addressLine2);
        }
        else if(TextUtils.isEmpty(addressLine2)) {
            address1TextView.setText(addressLine1);
            address2TextView.setVisibility(View.GONE);

        }
        else {
            address1TextView.setText(addressLine1);
            address2TextView.setText(addressLine2);
        }
    }

    public void bindPhone(View view, Cursor cursor, int phoneResId) {
        View phoneView = view.findViewById(phoneResId);
        TextView workTextView = (TextView) phoneView.findViewById(R.id.work_phone_value);
        TextView cellTextView = (TextView) phoneView.findViewById(R.id.cell_phone_value);
        TextView faxTextView = (TextView) phoneView.findViewById(R.id.fax_phone_value);

        String work = cursor.getString(cursor.getColumnIndex("work_number"));
        String cell = cursor.getString(cursor.getColumnIndex("cell_number"));
        String fax = cursor.getString(cursor.getColumnIndex("fax_number"));

        // All three numbers empty hides the whole phone block. Otherwise each empty number hides
        // its own row layout, looked up by its own id, and text is written only for non-empty
        // numbers.
        if(TextUtils.isEmpty(work) && TextUtils.isEmpty(cell) && TextUtils.isEmpty(fax)) {
            phoneView.setVisibility(View.GONE);
        }
        else {
            if(TextUtils.isEmpty(work)) {
                View workLayout = phoneView.findViewById(R.id.work_phone);
                workLayout.setVisibility(View.GONE);
            }
            else {
                workTextView.setText(work);
            }

            if(TextUtils.isEmpty(cell)) {
                View cellLayout = phoneView.findViewById(R.id.cell_phone);
                cellLayout.setVisibility(View.GONE);
            }
            else {
                cellTextView.setText(cell);
            }

            if(TextUtils.isEmpty(fax)) {
                View faxLayout = phoneView.findViewById(R.id.fax_phone);
                faxLayout.setVisibility(View.GONE);
            }
            else {
                faxTextView.setText(fax);
            }
        }
    }

    /**
     * Unlike the other helpers, this takes the whole result set, iterates it from the first row
     * and leaves the cursor past the last row. Each row with a non-empty link reveals the icon for
     * its link type and tags that icon with a HashMap holding the URL under the key url. Rows with
     * an empty link or an unmatched type id are skipped.
     */
    public void bindNetworkLinks(View view, Context context, Cursor cursor) {
        // links
        if(cursor.getCount() == 0) {
            view.setVisibility(View.GONE);
        }
        else {
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                int linkTypeId = cursor.getInt(cursor.getColumnIndex("link_type_id"));
                String linkValue = cursor.getString(cursor.getColumnIndex("link"));

                if(!TextUtils.isEmpty(linkValue)) {
                    // Type ids are compared with WebLink.KEYS ordinals, so stored link_type_id
                    // values must follow that enum's declaration order. When two rows share a
                    // type, the later row's URL replaces the earlier tag.
                    if(linkTypeId == WebLink.KEYS.FACEBOOK.ordinal()) {
                        ImageView facebook = (ImageView) view.findViewById(R.id.facebook);
                        // Icons are only ever switched to VISIBLE here; an icon whose type never
                        // appears keeps whatever visibility it already had.
                        facebook.setVisibility(View.VISIBLE);

                        HashMap<String, String> tagData = new HashMap<String, String>();
                        tagData.put("url", linkValue);
                        facebook.setTag(tagData);
                    }
                    else if(linkTypeId == WebLink.KEYS.TWITTER.ordinal()) {
                        ImageView twitter = (ImageView) view.findViewById(R.id.twitter);
                        twitter.setVisibility(View.VISIBLE);

                        HashMap<String, String> tagData = new HashMap<String, String>();
                        tagData.put("url", linkValue);
                        twitter.setTag(tagData);
                    }
                    else if(linkTypeId == WebLink.KEYS.LINKEDIN.ordinal()) {
                        ImageView linkedin = (ImageView) view.findViewById(R.id.linkedin);
                        linkedin.setVisibility(View.VISIBLE);

                        HashMap<String, String> tagData = new HashMap<String, String>();
                        tagData.put("url", linkValue);
                        linkedin.setTag(tagData);
                    }
                    else if(linkTypeId == WebLink.KEYS.BLOG.ordinal()) {
                        ImageView blog = (ImageView) view.findViewById(R.id.blog);
                        blog.setVisibility(View.VISIBLE);

                        HashMap<String, String> tagData = new HashMap<String, String>();
                        tagData.put("url", linkValue);
                        blog.setTag(tagData);
                    }
                    else if(linkTypeId == WebLink.KEYS.RSS.ordinal()) {
                        ImageView rss = (ImageView) view.findViewById(R.id.rss);
                        rss.setVisibility(View.VISIBLE);

                        HashMap<String, String> tagData = new HashMap<String, String>();
                        tagData.put("url", linkValue);
                        rss.setTag(tagData);
                    }
                    else if(linkTypeId == WebLink.KEYS.MYSPACE.ordinal()) {
                        ImageView myspace = (ImageView) view.findViewById(R.id.myspace);
                        myspace.setVisibility(View.VISIBLE);

                        HashMap<String, String> tagData = new HashMap<String, String>();
                        tagData.put("url", linkValue);
                        myspace.setTag(tagData);
                    }
                    else if(linkTypeId == WebLink.KEYS.WEBSITE.ordinal()) {
                        ImageView website = (ImageView) view.findViewById(R.id.website);
                        website.setVisibility(View.VISIBLE);

                        HashMap<String, String> tagData = new HashMap<String, String>();
                        tagData.put("url", linkValue);
                        website.setTag(tagData);
                    }
                }

                cursor.moveToNext();
            }
        }
    }
}
