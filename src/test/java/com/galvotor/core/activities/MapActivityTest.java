package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galvotor.core.R;
import com.galvotor.core.SignedInTestCase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Job E5: the maps list; a map in viewer.html with its "Map" interface; a booth row and an event open the map at their feature. */
public class MapActivityTest extends SignedInTestCase {

	@Test
	public void mapFromTheListAnswersThePage() throws Exception {
		MapListActivity maps = open(signedIn("alex@mail.example", "secret1"), "Maps", MapListActivity.class).get();
		clickRow(list(maps, "all", 1), 0);
		MapActivity map = next(maps);
		assertEquals("Expo Hall", map.getTitle().toString());
		WebView web = (WebView) map.findViewById(R.id.map_web_view);
		assertEquals("file:///android_asset/viewer.html", shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("Map");
		JsonObject json = JsonParser.parseString(call(call(bridge, "getMap"), "getJson").toString()).getAsJsonObject();
		String features = json.getAsJsonArray("data_sources").get(1).getAsJsonObject().get("features_json").getAsString();
		assertEquals(3, JsonParser.parseString(features).getAsJsonObject().getAsJsonArray("features").size());
		assertEquals(0L, call(bridge, "getSelectedFeatureId"));
	}

	/** A link followed in the map, secure or on a tiles host, leaves the map's WebView for the URL handler. */
	@Test
	public void linksLeaveTheMapForTheUrlHandler() throws Exception {
		MapListActivity maps = open(signedIn("alex@mail.example", "secret1"), "Maps", MapListActivity.class).get();
		clickRow(list(maps, "all", 1), 0);
		MapActivity map = next(maps);
		WebView web = (WebView) map.findViewById(R.id.map_web_view);
		for (String url : new String[] {"https://acme.example/catalog", "http://tiles.example/about"}) {
			assertTrue(url, web.getWebViewClient().shouldOverrideUrlLoading(web, url));
			assertEquals(url, shadowOf(map).getNextStartedActivity().getStringExtra(UrlHandlerActivity.INPUT_URI));
		}
	}

	/** A booth row of an exhibitor and an event's "show on map" open the map at their feature. */
	@Test
	public void boothAndEventOpenTheMapAtTheirFeature() throws Exception {
		DashboardActivity dashboard = signedIn("alex@mail.example", "secret1");
		ExhibitorListActivity exhibitors = open(dashboard, "Exhibitors", ExhibitorListActivity.class).get();
		clickRow(list(exhibitors, "exhibitors", 1), 0);
		ExhibitorActivity acme = next(exhibitors);
		clickRow(list(acme.getSupportFragmentManager().findFragmentById(R.id.fragment_booths), 1), 0);
		assertEquals(311L, feature(next(acme)));

		EventListActivity agenda = open(dashboard, "Agenda", EventListActivity.class).get();
		clickRow(list(agenda, "agenda", 1), 0);
		EventActivity keynote = next(agenda);
		shadowOf(keynote).clickMenuItem(R.id.menu_show_on_map);
		assertEquals(501L, feature(next(keynote)));
	}

	private static Object feature(MapActivity map) throws Exception {
		return call(shadowOf((WebView) map.findViewById(R.id.map_web_view)).getJavascriptInterface("Map"), "getSelectedFeatureId");
	}

	/**
	 * Calls what viewer.html calls as the WebView of a targetSdk 34 app would: only a method marked
	 * {@link JavascriptInterface} is there for the page; the page must call it.
	 */
	private static Object call(Object target, String method) throws Exception {
		String page = new String(Files.readAllBytes(Paths.get("src/main/assets/viewer.html")));
		assertTrue("viewer.html calls " + method, page.contains("." + method + "()"));
		java.lang.reflect.Method m = target.getClass().getMethod(method);
		assertNotNull(method + " is a JavascriptInterface", m.getAnnotation(JavascriptInterface.class));
		return m.invoke(target);
	}
}
