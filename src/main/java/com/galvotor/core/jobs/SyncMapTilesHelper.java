/*
 * Downloads a zip of map tiles from one URL and unpacks it into a tiles folder under the app's
 * internal files directory. syncTiles() returns true only when the response is HTTP 200 with a
 * body and the whole archive was read without an IOException. Any IOException is logged and yields
 * false, and the HTTP client is closed on every path.
 */
package com.galvotor.core.jobs;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class SyncMapTilesHelper {
    private static final String TAG = "SyncMapTilesHelper";
    private static final String TILES_DIRECTORY = "tiles";

    private AndroidConfiguration mConfig;
    private String mUrl;

    public SyncMapTilesHelper(AndroidConfiguration config, String url) {
        mConfig = config;
        mUrl = url;
    }

    public boolean syncTiles() {
        Context context = mConfig.getContext();
        boolean success = false;
        // The client is created before the try so that the finally block can always close it.
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(mUrl);
        Log.v(TAG, "Tiles = " + mUrl);


        try {
            File targetFolder = new File(context.getFilesDir(), TILES_DIRECTORY);
            targetFolder.mkdirs();
            Log.v(TAG, "External storage path = " + targetFolder.getAbsolutePath());

            HttpResponse response = httpClient.execute(getRequest);

            // A null response or any status other than 200 leaves success false without throwing.
            if ((response != null) && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
                HttpEntity entity = response.getEntity();
                InputStream inStream = null;
                ZipInputStream zipInput = null;

                if (entity != null) {
                    try {
                        inStream = entity.getContent();
                        zipInput = new ZipInputStream(new BufferedInputStream(inStream));
                        ZipEntry entry = null;

                        while ((entry = zipInput.getNextEntry()) != null) {
                            // Each entry is buffered whole in memory, and reading it to its end
                            // also advances the stream, even when the path check below skips the
                            // entry.
                            ByteArrayOutputStream baOutArray = new ByteArrayOutputStream();
                            // Example: a 2500-byte tile is read as 1024, 1024 and then 452 bytes
                            // before read() returns -1.
                            byte[] buffer = new byte[1024];
                            int count;

                            while ((count = zipInput.read(buffer)) != -1) {
                                baOutArray.write(buffer, 0 , count);
                            }

                            String filename = entry.getName();
                            File destinationFilePath = new File(targetFolder, filename);

                            // skip entries that would land outside the tiles folder
                            if (!destinationFilePath.getCanonicalPath().startsWith(targetFolder.getCanonicalPath() + File.separator)) {
                                // Example: an entry named ../x.png resolves to the files
                                // directory, which lacks the tiles prefix, so it is skipped. The
                                // appended separator also rejects a sibling folder such as tiles2.
                                continue;
                            }

                            if (entry.isDirectory()) {
                                destinationFilePath.mkdirs();
                            } else {
                                byte[] zipData = baOutArray.toByteArray();
                                FileOutputStream outFile = null;

                                try {
                                    // Existing tiles with the same name are overwritten. A zip need
                                    // not list a file's folders, so they are made here.
                                    destinationFilePath.getParentFile().mkdirs();
                                    outFile = new FileOutputStream(destinationFilePath);
                                    outFile.write(zipData);
                                } finally {
                                    // The file is closed even if the write fails, and the
                                    // IOException still reaches the outer catch, which returns
                                    // false.
                                    if (outFile != null) {
                                        outFile.close();
                                    }
                                }
                            }
                        }

                        // Entries skipped by the path check do not make the result false.
                        success = true;
                    } finally {
                        // Both streams are closed and the entity is consumed whether unpacking
                        // succeeded or threw.
                        if (inStream != null) {
                            inStream.close();
                        }

                        if (zipInput != null) {
                            zipInput.close();
                        }

                        entity.consumeContent();
                    }
                }
            }
        } catch (MalformedURLException x) {
            // MalformedURLException and FileNotFoundException are subclasses of IOException, so
            // all three catches only log and keep success false.
            Log.e(TAG, x.toString(), x);
        } catch (FileNotFoundException x) {
            Log.e(TAG, x.toString(), x);
        } catch (IOException x) {
            Log.e(TAG, x.toString(), x);
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }

        return success;
    }
}
