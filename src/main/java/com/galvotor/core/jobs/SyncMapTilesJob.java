/*
 * Takes the tile zip URL from the tiles_url param, hands the download to SyncMapTilesHelper, and
 * fails the job with an IOException naming the URL when the helper reports false.
 */
package com.galvotor.core.jobs;

import com.galvotor.core.config.AndroidConfiguration;

import java.io.IOException;
import java.util.HashMap;

public class SyncMapTilesJob extends SyncJob {
	public static final String TILES_URL_KEY = "tiles_url";

	public SyncMapTilesJob(AndroidConfiguration config, HashMap<String, String> params) {
		super(config, params);
	}

	@Override
	public void sync() throws Exception {
		// A missing key gives a null URL, which is passed on as is.
		String url = getParams().get(TILES_URL_KEY);
		SyncMapTilesHelper helper = new SyncMapTilesHelper(getConfig(), url);
		// A failed download returns false, which the job records as its error.
		if (!helper.syncTiles()) {
			throw new IOException("Map tiles were not stored from " + url);
		}
	}
}
