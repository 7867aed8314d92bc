/*
 * Small file helpers: the context's asset manager, directory creation with any missing parents,
 * and appending one newline-terminated line to a file.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TTPFileUtils {

    private static final String TAG = TTPFileUtils.class.getSimpleName();

    public static AssetManager getAssetManager(Context context) {
        return context.getAssets();
    }

    public void makeDir(String path) {
        new File(path).mkdirs();
    }

    public void appendLine(String path, String line) {
        // Opening with append true creates an absent file and keeps earlier lines; an IOException
        // is only logged, so the caller is not told the line was lost.
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "appendLine: " + e.getMessage());
        }
    }
}
