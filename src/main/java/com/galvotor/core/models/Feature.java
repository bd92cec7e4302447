/*
 * Replaces the features stored for a map with those parsed from each data source's features JSON.
 * Gson turns each JSON string into a feature collection, and one insert is built per feature,
 * tagged with its data source. An existing map has its features deleted first and uses its literal
 * id. A new map's features back-reference the map insert at pRefIndex.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galvotor.api.bean.DataSourceBean;
import com.galvotor.api.bean.FeatureBean;
import com.galvotor.api.bean.FeatureCollectionBean;
import com.galvotor.api.bean.MapBean;
import com.galvotor.core.contentproviders.BaseMapProvider;

import java.util.ArrayList;

public class Feature {
    private static final String TAG = "Feature";

    /**
     * A null pMapId means the map is being inserted in the same batch at pRefIndex.
     */
    public static ArrayList<ContentProviderOperation> getContentProviderOperations(Context pContext, int pRefIndex, Long pMapId, MapBean pMap) {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();

        Uri featuresUri = BaseMapProvider.getFeaturesUri(pContext);

        // The data source list is iterated without a null check, so a null list throws
        // NullPointerException.
        ArrayList<DataSourceBean> dataSources = pMap.getDataSources();

        // Remove features for map
        if (pMapId != null) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(featuresUri);
            builder.withSelection("features.map_id = ?", new String[] {Long.toString(pMapId.longValue())});

            opsList.add(builder.build());
        }

        for (DataSourceBean dataSource : dataSources) {
            // Add features
            String featuresJson = dataSource.getFeaturesJson();

            if (!TextUtils.isEmpty(featuresJson)) {
                Gson gson = new Gson();
                // Gson throws JsonSyntaxException on malformed JSON, which escapes this method. A
                // source with null or empty JSON is skipped.
                FeatureCollectionBean featureCollection = gson.fromJson(featuresJson, FeatureCollectionBean.class);

                if (featureCollection != null) {
                    FeatureBean[] features = featureCollection.getFeatures();

                    if (features != null) {
                        for (FeatureBean feature : features) {
                            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(featuresUri);

                            ContentValues values = new ContentValues();
                            // The feature's own id is used as the row's primary key.
                            values.put("_id", Long.valueOf(feature.getFeatureId()));
                            values.put("data_source_id", dataSource.getId());

                            builder.withValues(values);

                            // For example, if the map insert sits at slot 3, every feature row
                            // gets map_id from the result at index 3.
                            if (pMapId == null) {
                                builder.withValueBackReference("map_id", pRefIndex);
                            } else {
                                builder.withValue("map_id", pMapId);
                            }

                            opsList.add(builder.build());
                        }
                    }
                }
            }
        }

        return opsList;
    }

}
