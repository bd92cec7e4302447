/*
 * Finds this app's conference subdomain in the background, then on the UI thread builds a banner
 * URL for that subdomain and loads it into an ImageView of the activity. The background step
 * queries the native-app record for the package name using the stored configuration. The URL step
 * builds a second client on the configured domain plus that subdomain and asks for a banner sized
 * for the screen density. If the lookup fails, the subdomain stays null and the view is left
 * untouched.
 */
package com.galvotor.core.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galvotor.api.bean.NativeAppBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.Galvotor;
import com.galvotor.api.config.Configuration;
import com.galvotor.api.config.SimpleConfiguration;
import com.galvotor.core.R;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.imageutils.ImageLoader;
import com.galvotor.core.util.UIUtils;

public class BannerLoaderTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "BannerLoaderTask";
    private Activity mActivity;
    private Context mAppContext;
    private int mImageViewResId;
    private ImageLoader mImageLoader;

    public BannerLoaderTask(Activity activity, int imageViewResId) {
        mActivity = activity;
        mAppContext = activity.getApplicationContext();
        mImageLoader = new ImageLoader(activity, R.drawable.default_banner);
        mImageViewResId = imageViewResId;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Void... args) {

        Configuration config = AndroidConfiguration.getConfiguration(mAppContext, null);
        Galvotor client = new Galvotor(config, false);
        String subdomain = null;

        // Every exception, API or otherwise, is swallowed here, so any lookup failure simply
        // returns a null subdomain.
        try {
            NativeAppBean nativeApp = client.getNativeApp(mAppContext.getPackageName());
            subdomain = nativeApp.getSubdomain();
        } catch (ApiException e) {
        } catch (Exception e) {
        }

        return subdomain;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(String subdomain) {

        // A null activity or an empty subdomain skips the banner, and the looked-up view is cast
        // to ImageView, so the resource id must name an ImageView.
        if (mActivity != null && !TextUtils.isEmpty(subdomain)) {

            String bannerUrl = getBannerUrl(subdomain);
            ImageView conferenceBannerView = (ImageView) mActivity.findViewById(mImageViewResId);

            if (!TextUtils.isEmpty(bannerUrl)) {

                mImageLoader.displayImage(bannerUrl, conferenceBannerView);
            }

        }
    }

    /**
     * Reads only the domain string resource and the given subdomain, not the stored configuration,
     * and uses the activity for the dpi value, so mActivity must be set.
     */
    public String getBannerUrl(String subdomain) {

        SimpleConfiguration config = new SimpleConfiguration();
        config.setDomain(mAppContext.getString(R.string.config_domain));
        config.setSubdomain(subdomain);
        Galvotor client = new Galvotor(config, false);

        return client.getAndroidBannerUrl(UIUtils.getDpi(mActivity));
    }
}
