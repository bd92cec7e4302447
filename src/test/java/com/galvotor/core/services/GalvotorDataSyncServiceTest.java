package com.galvotor.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.SyncTestCase;
import com.galvotor.core.activities.SplashScreenActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.db.GalvotorDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/** The first sync's branded database download, and what a failed first sync leaves. */
public class GalvotorDataSyncServiceTest extends SyncTestCase {

	@Test
	public void serverDatabaseIsDownloadedInsteadOfApiSync() throws Exception {
		enterAnonymously();
		next(runFirstSync());
		// the server's database for the conference is the one a full API sync makes
		GalvotorDatabase.getInstance(mApp).close();
		mServer.databases().put("mcleoduc", Files.readAllBytes(mApp.getDatabasePath(GalvotorDatabase.DB_NAME).toPath()));
		String apiSyncs = query("SELECT count(*) FROM sync_results WHERE sync_type LIKE '%SyncEventsJob%'");
		mServer.records("events").remove(0);
		new AndroidConfiguration(mApp).setFirstSyncStatus(GalvotorDataSyncService.SYNC_NOT_YET_STARTED);

		SplashScreenActivity splash = runFirstSync();

		assertTrue(splash.isFinishing());
		assertEquals(apiSyncs, query("SELECT count(*) FROM sync_results WHERE sync_type LIKE '%SyncEventsJob%'"));
		assertEquals("3 1", query("SELECT (SELECT count(*) FROM events) || ' ' || (count(*) > 0) FROM sync_results"
				+ " WHERE sync_type LIKE '%SyncMapTilesJob%' AND exception IS NULL"));
	}

	@Test
	public void downloadCutOffHalfwayLeavesTheDatabaseWhole() throws Exception {
		enterAnonymously();
		next(runFirstSync());
		GalvotorDatabase.getInstance(mApp).close();
		ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(gzipped)) {
			gz.write(Files.readAllBytes(mApp.getDatabasePath(GalvotorDatabase.DB_NAME).toPath()));
		}
		mServer.databases().put("mcleoduc", Arrays.copyOf(gzipped.toByteArray(), gzipped.size() / 2));
		int apiSyncs = Integer.parseInt(query("SELECT count(*) FROM sync_results WHERE sync_type LIKE '%SyncEventsJob%'"));
		new AndroidConfiguration(mApp).setFirstSyncStatus(GalvotorDataSyncService.SYNC_NOT_YET_STARTED);

		assertTrue(runFirstSync().isFinishing());
		// the API sync that follows adds its results to those the first one left
		assertEquals(String.valueOf(2 * apiSyncs), query("SELECT count(*) FROM sync_results WHERE sync_type LIKE '%SyncEventsJob%'"));
	}

	@Test
	public void failedFirstSyncShowsMessageAndIsRequiredAgain() throws Exception {
		logIn("alex@mail.example", "secret1");
		mServer.databases().put("mcleoduc", emptyDatabase());
		// the user left the public conference: the database has no row for them and the server no longer shows them
		JsonObject conference = mServer.records("conferences").get(1).getAsJsonObject();
		conference.addProperty("is_public", true);
		mServer.findUser("alex@mail.example").getAsJsonArray("conferences").remove(new JsonPrimitive("mcleoduc"));

		SplashScreenActivity splash = runFirstSync();

		assertEquals(mApp.getString(R.string.first_sync_failed), ((TextView) splash.findViewById(R.id.empty_text)).getText().toString());
		assertTrue(new AndroidConfiguration(mApp).isFirstSyncRequired());
	}

	/** An empty database made by the app's schema code, as the server would ship it. */
	private byte[] emptyDatabase() throws Exception {
		File file = new File(mApp.getCacheDir(), "server.sqlite");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		new GalvotorDatabase(mApp).onCreate(db);
		db.setVersion(GalvotorDatabase.DB_VERSION);
		db.close();
		return Files.readAllBytes(file.toPath());
	}
}
