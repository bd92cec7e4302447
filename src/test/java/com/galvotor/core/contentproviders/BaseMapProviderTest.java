package com.galvotor.core.contentproviders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.galvotor.core.SyncTestCase;
import com.galvotor.core.activities.MapListActivity;
import com.galvotor.core.services.GalvotorSyncService;
import com.galvotor.core.services.MapSyncService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.InputStream;

/**
 * Job C5: the sync brings maps with their data sources and each source's features, and unpacks
 * the tiles zip that MapProvider then serves; the map list's sync pulls a changed map.
 */
public class BaseMapProviderTest extends SyncTestCase {

	@Test
	public void mapsFeaturesAndTilesAreSyncedAndServed() throws Exception {
		enterAnonymously();
		runFirstSync();

		assertEquals("Expo Hall 3", query("SELECT name || ' ' || (SELECT count(*) FROM features WHERE map_id = 401"
				+ " AND data_source_id = 412) FROM maps WHERE conference_id = 2"));
		JsonObject tiles = JsonParser.parseString(query("SELECT json FROM maps")).getAsJsonObject()
				.getAsJsonArray("data_sources").get(0).getAsJsonObject();
		String path = tiles.get("path").getAsString();
		assertEquals(BaseMapProvider.getTilesUri(mApp) + "/mcleoduc/{z}/{x}/{y}.png", path);
		try (InputStream tile = mApp.getContentResolver().openInputStream(Uri.parse(path.replace("{z}/{x}/{y}", "1/0/1")))) {
			Bitmap bitmap = BitmapFactory.decodeStream(tile);
			assertEquals(256, bitmap.getWidth());
		}

		// the map changed on the server; after the sync the first sync asked for, the map list asks for one
		runSync(GalvotorSyncService.class, GalvotorProvider.getAuthority(mApp), null);
		JsonObject map = mServer.records("maps").get(0).getAsJsonObject();
		map.addProperty("display_value", "Expo Hall, level 2");
		map.getAsJsonObject("item").addProperty("updated_on", "2026-04-01T08:00:00.000000Z");
		mServer.records("features").remove(2);
		start(new Intent(mApp, MapListActivity.class), MapListActivity.class);
		requestedSync(MapSyncService.class, BaseMapProvider.getAuthority(mApp));
		assertEquals("Expo Hall, level 2 2", query("SELECT name || ' ' || (SELECT count(*) FROM features) FROM maps"));
	}
}
