/*
 * Static checks: whether an asset path can be opened, and whether the device has a connected
 * active network.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

public class TTPUtils {

    public static boolean fileExistsInAssets(String path, AssetManager assetManager) {
        // Opening the asset is the existence test; any IOException, not only a missing file,
        // counts as absent.
        try (InputStream in = assetManager.open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which reads as unavailable; the tests go offline by
        // clearing it.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
