/*
 * Downloads the conference's maps, syncs the zipped tile set for the configured subdomain, and
 * then adjusts each map's data sources before storing them through the map provider. Feature data
 * sources get their feature JSON from one extra client call each. Tile data sources are repointed
 * to local tiles only when the tile download reported success. Every map's rows go into one
 * operation list, which is applied in a single batch before observers of the maps URI are
 * notified. When the server returns no maps, nothing is written or notified.
 */
package com.galvotor.core.jobs;

import android.content.ContentProviderOperation;

import com.galvotor.api.bean.DataSourceBean;
import com.galvotor.api.bean.MapBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseMapProvider;
import com.galvotor.core.models.Map;
import com.galvotor.core.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SyncMapsJob extends SyncJob {

    private static final String TAG = "MapSyncTask";

    /**
     * This prefix is used twice: it builds the tile zip URL, and it is the part of a tile data
     * source path that gets swapped for the local tiles URI. Changing it affects both.
     */
    public static final String BASE_SOURCE_TILES_URL = "http://tiles.mapbuzz.com/";

    public static final String TILES_URL_KEY = "tiles_url";

    /**
     * These keys go to the base SyncJob constructor together with the request params. The static
     * block below fills the set once.
     */
    private static final Set<String> PERIODIC_SYNC_KEYS = new HashSet<String>();
    static {
        PERIODIC_SYNC_KEYS.add("map_page");
        PERIODIC_SYNC_KEYS.add("updated");
    }

    public SyncMapsJob(AndroidConfiguration config, HashMap<String, String> params) {
        super(config, params, PERIODIC_SYNC_KEYS);
    }

    @Override
    public void sync() throws Exception {
        // The bean count is recorded as the download count even when it is zero.
        ArrayList<MapBean> beans = getClient().getMaps(getParams());
        mSyncResult.setDownloadCount(beans.size());

        if (!beans.isEmpty()) {
            // The time comes from the last bean in the list, so it depends on the order in which
            // the server returns maps.
            mSyncResult.setLastUpdatedRecordTime(beans.get(beans.size() - 1).getItem().getUpdatedOn());

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            // Download and sync map tiles
            String tilesZipUrl = BASE_SOURCE_TILES_URL + getConfig().getSubdomain() + ".zip";

            SyncMapTilesHelper syncMapTilesHelper = new SyncMapTilesHelper(getConfig(), tilesZipUrl);
            boolean tilesDownloadSuccessful = syncMapTilesHelper.syncTiles();

            Log.v(TAG, "---------------------------------------------------");
            Log.v(TAG, "TilesDownloadSuccessful = " + tilesDownloadSuccessful);
            Log.v(TAG, "---------------------------------------------------");

            for (MapBean bean : beans) {
                for (DataSourceBean dataSource : bean.getDataSources()) {
                    if (dataSource.getType().equals("ExhibitorMapDataSource") ||
                            dataSource.getType().equals("MapBuzzMapDataSource")) {
                        // The {id} placeholder is replaced with the source's id; for example,
                        // "features/{id}" with id 42 becomes "features/42".
                        String featurePath = dataSource.getPath().replace("{id}", Long.toString(dataSource.getId()));

                        Log.v(TAG, "Feature Path = " + featurePath);

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("path", featurePath);

                        // The feature JSON is stored on the bean itself, so it is present when the
                        // bean is turned into provider operations below.
                        dataSource.setFeaturesJson(getClient().getFeatures(params));
                    } else if (dataSource.getType().equals("TileMapDataSource") &&
                            tilesDownloadSuccessful) {
                        // Point tile paths at the locally stored tiles
                        String newTilesPath = dataSource.getPath().replace(BASE_SOURCE_TILES_URL,
                                BaseMapProvider.getTilesUri(getContext()).toString() + "/");
                        // Only occurrences of the base URL are replaced, and a trailing slash
                        // keeps the rest of the path joined correctly. A path that does not
                        // contain the base URL is left unchanged.
                        dataSource.setPath(newTilesPath);
                    }
                }

                // ops.size() must be read before addAll, so each map's operations are built
                // knowing how many operations come before them in the batch.
                ops.addAll(Map.getContentProviderOperations(getContext(), bean, getConferenceId(), ops.size()));
            }

            // The batch goes to the map provider authority. The notification that follows passes
            // false, so it does not ask for a network sync.
            getContentResolver().applyBatch(BaseMapProvider.getAuthority(getContext()), ops);
            getContentResolver().notifyChange(BaseMapProvider.getMapsUri(getContext()), null, false);
        }
    }
}
