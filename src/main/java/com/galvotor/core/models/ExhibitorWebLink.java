/*
 * Builds operations that store an exhibitor's web links, given as a map from key to URL, in
 * web_links plus the exhibitors_web_links join table. A key that WebLink cannot map to a type id,
 * or an empty value, is skipped. The update variant deletes the old links and join rows before
 * re-adding them with the literal exhibitor id.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.galvotor.core.contentproviders.BaseExhibitorProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ExhibitorWebLink {

    /**
     * pExhibitorRefIndex is the exhibitor insert's slot, and pRefIndex is the slot of this list's
     * first operation.
     */
    public static ArrayList<ContentProviderOperation> getInsertOperations(Context pContext, int pExhibitorRefIndex, int pRefIndex, HashMap<String, String> pWebLinks) {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();

        String key;
        String value;
        Integer webLinkTypeId;

        // The map is iterated with no null check, so a null pWebLinks throws NullPointerException.
        // HashMap order is unspecified, but each index is computed inside the loop, so the
        // references stay correct in any order.
        for (Iterator<String> iter = pWebLinks.keySet().iterator(); iter.hasNext();) {
            key = iter.next();
            value = pWebLinks.get(key);

            webLinkTypeId = WebLink.getTypeIdFromKey(key);

            if (webLinkTypeId != null && !TextUtils.isEmpty(value)) {
                opsList.addAll(WebLink.getContentProviderOperations(
                        BaseExhibitorProvider.getWebLinksUri(pContext),
                        value,
                        webLinkTypeId));

                // For example, with pRefIndex 12, the first accepted link gives one WebLink
                // operation and webLinkRef 12, and its join insert lands at 13. A second link's
                // WebLink operation is then at index 14.
                int webLinkRef = pRefIndex + opsList.size() - 1;

                ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newInsert(BaseExhibitorProvider.getExhibitorsWebLinksUri(pContext));

                builder.withValueBackReference("exhibitor_id", pExhibitorRefIndex);
                builder.withValueBackReference("web_link_id", webLinkRef);

                opsList.add(builder.build());
            }
        }

        return opsList;
    }

    public static ArrayList<ContentProviderOperation> getUpdateOperations(Context pContext, long pExhibitorId, int pRefIndex, HashMap<String, String> pWebLinks) {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();

        // Link rows are deleted through the join table first, because that subquery needs
        // exhibitors_web_links rows that the next delete removes.
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newDelete(BaseExhibitorProvider.getWebLinksUri(pContext));

        builder.withSelection("web_links._id IN (" +
                "SELECT web_link_id FROM exhibitors_web_links" +
                    " WHERE exhibitor_id = ?)", new String[]{Long.toString(pExhibitorId)});

        opsList.add(builder.build());

        builder = ContentProviderOperation.newDelete(BaseExhibitorProvider.getExhibitorsWebLinksUri(pContext));
        builder.withSelection("exhibitor_id = ?", new String[]{Long.toString(pExhibitorId)});

        opsList.add(builder.build());

        String key;
        String value;
        Integer webLinkTypeId;

        for (Iterator<String> iter = pWebLinks.keySet().iterator(); iter.hasNext();) {
            key = iter.next();
            value = pWebLinks.get(key);

            webLinkTypeId = WebLink.getTypeIdFromKey(key);

            if (webLinkTypeId != null && !TextUtils.isEmpty(value)) {
                opsList.addAll(WebLink.getContentProviderOperations(
                        BaseExhibitorProvider.getWebLinksUri(pContext),
                        value,
                        webLinkTypeId));

                // The two leading deletes shift every index by 2. With pRefIndex 8, the first
                // accepted link gets webLinkRef 10.
                int webLinkRef = pRefIndex + opsList.size() - 1;

                builder = ContentProviderOperation.newInsert(BaseExhibitorProvider.getExhibitorsWebLinksUri(pContext));

                builder.withValue("exhibitor_id", pExhibitorId);
                builder.withValueBackReference("web_link_id", webLinkRef);

                opsList.add(builder.build());
            }
        }

        return opsList;
    }

}
