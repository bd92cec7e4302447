/*
 * Displays one map in a WebView by loading a bundled HTML viewer and exposing the loaded map
 * record to its JavaScript. The map id and selected feature id are read from the hosting
 * activity's intent in onCreateView. onActivityCreated then starts a loader whose result fills
 * mMap, registers a "Map" JavaScript object, loads the viewer page and sets the activity title.
 * The WebView's pause, resume and destroy calls follow the fragment lifecycle.
 */
package com.galvotor.core.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.galvotor.core.R;
import com.galvotor.core.activities.MapActivity;
import com.galvotor.core.activities.UrlHandlerActivity;
import com.galvotor.core.contentproviders.BaseMapProvider;
import com.galvotor.core.models.Map;
import com.galvotor.core.util.Log;

public class MapFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "MapFragment";

    private static final int MAP_LOADER = 1;

    private ViewGroup mRootView;
    private WebView mMapView;

    private Map mMap;
    private long mMapId;
    private long mFeatureId;

    public long getSelectedFeatureId() {
        return mFeatureId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView()");

        // An empty Map lets getMap return an object before the load finishes.
        mMap = new Map();

        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                // A missing extra yields 0, and onCreateLoader then creates no loader.
                mMapId = intent.getLongExtra("MAP_ID", 0);
                mFeatureId = intent.getLongExtra("FEATURE_ID", 0);
            }
        }

        mRootView = (ViewGroup) inflater.inflate(R.layout.map_fragment, container, false);
        mMapView = (WebView) mRootView.findViewById(R.id.map_web_view);

        // The viewer page's scripts and the "Map" object registered in onLoadFinished need
        // JavaScript enabled.
        mMapView.getSettings().setJavaScriptEnabled(true);

        mMapView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.v("MyApplication", message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
            }

        });

        mMapView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = false;

                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent intent = new Intent(MapFragment.this.getActivity(), UrlHandlerActivity.class);
                    intent.putExtra("input_uri", url);
                    MapFragment.this.startActivity(intent);
                    override = true;
                } else if (!url.startsWith("file:///android_asset/")) {
                    override = true;
                }

                return override;
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.v(TAG, "onActivityCreated()");

        getLoaderManager().initLoader(MAP_LOADER, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()");
        // The WebView is paused after the fragment is paused; in onResume it resumes before
        // super.onResume().
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");

        // The WebView is destroyed and the field cleared; the null check skips this if the view
        // was never created.
        if (mMapView != null) {
            mMapView.destroy();
            mMapView = null;
        }

        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader()");

        CursorLoader loader = null;

        // Without a map id, null is returned instead of a loader.
        if (mMapId != 0) {
            Context context = getActivity().getApplicationContext();
            Uri uri = ContentUris.withAppendedId(BaseMapProvider.getMapsUri(context), mMapId);
            loader = new CursorLoader(context, uri, BaseMapProvider.MAP_PROJECTION, null, null, null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.v(TAG, "onLoadFinished()");

        MapActivity activity = (MapActivity) getActivity();
        String url;

        url = "file:///android_asset/viewer.html";
        // mMap is replaced before the interface is registered and the page loaded, so the page's
        // getMap() calls receive the loaded record.
        mMap = Map.createFromCursor(cursor);
        // exposes only the methods the map viewer's JavaScript calls, not this fragment
        mMapView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public long getSelectedFeatureId() {
                return MapFragment.this.getSelectedFeatureId();
            }

            @JavascriptInterface
            public Map getMap() {
                return MapFragment.this.getMap();
            }
        }, "Map");
        // An object added with addJavascriptInterface becomes visible to pages loaded afterwards,
        // which is why it is registered before loadUrl.
        mMapView.loadUrl(url);

        // show the map name as the activity title
        activity.setTitle(mMap.getName());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public Map getMap() {
        return mMap;
    }

    /**
     * Casts the host to MapActivity, so this only works while the fragment is attached to one.
     */
    public String getAuthToken() {
        return ((MapActivity) getActivity()).getConfig().getToken();
    }
}
