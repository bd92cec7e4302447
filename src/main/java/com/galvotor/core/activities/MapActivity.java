/*
 * Displays one map in a WebView that loads a bundled HTML viewer from the app assets. The map and
 * the selected feature are found from intent extras. The page's JavaScript reads them through a
 * bridge object named "Map", and console output from the page goes to the log. Links outside the
 * assets are blocked, and http or https links are sent on to UrlHandlerActivity.
 */
package com.galvotor.core.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvotor.core.R;
import com.galvotor.core.models.Map;
import com.galvotor.core.util.Log;

public class MapActivity extends BaseActivity {

    private static final String TAG = "MapActivity";

    /**
     * Intent extra keys, and a missing extra reads as 0.
     */
    public static final String MAP_ID = "MAP_ID";
    public static final String FEATURE_ID = "FEATURE_ID";

    private WebView mMapView;
    private static final String URL = "file:///android_asset/viewer.html";

    private long mMapId;
    private long mFeatureId;

    private Map mMap;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setContentView(R.layout.map);

        Intent intent = getIntent();
        if (intent != null) {
            mMapId = intent.getLongExtra(MAP_ID, 0);
            mFeatureId = intent.getLongExtra(FEATURE_ID, 0);

            // The map is loaded by id before the WebView is set up, so the bridge has it ready
            // when the page asks.
            mMap = Map.findById(getApplicationContext(), mMapId);
        }

        mMapView = (WebView) findViewById(R.id.map_web_view);
        WebSettings webSettings = mMapView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mMapView.setWebChromeClient(new WebChromeClient() {
            // Console output from the page goes to the verbose log, and returning true marks the
            // message as handled.
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.v(TAG, cm.message() + " -- From line " +
                        cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }

            // This is the older three-argument form of the same console callback, logged the same
            // way.
            public void onConsoleMessage(String message, int lineNumber,
                                         String sourceID) {
                Log.v(TAG, message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
            }
        });
        mMapView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = !url.startsWith("file:///android_asset/");

                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent intent = new Intent(MapActivity.this, UrlHandlerActivity.class);
                    intent.putExtra("input_uri", url);
                    startActivity(intent);
                    result = true;
                }

                return result;
            }
        });
        // exposes only the methods the map viewer's JavaScript calls, not this activity
        mMapView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public long getSelectedFeatureId() {
                return MapActivity.this.getSelectedFeatureId();
            }

            @JavascriptInterface
            public Map getMap() {
                return MapActivity.this.getMap();
            }
        }, "Map");
        // The page loads after the interface is registered, so its script can reach "Map" from the
        // first load.
        mMapView.loadUrl(URL);

        setDefaultTitle(mMap.getName());
    }

    /**
     * The viewer reads this through the bridge, and it is 0 when no feature was passed.
     */
    public long getSelectedFeatureId() {
        return mFeatureId;
    }

    public Map getMap() {
        return mMap;
    }

    public String getAuthToken() {
        return getConfig().getToken();
    }

}
