/*
 * Loads the whole asset into one JSON object at construction and hands out its named top-level
 * sections.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The asset ttpConfiguration.json, read once. A missing or broken file reads as empty.
 */
public class TTPConfiguration {

    private static final String TAG = TTPConfiguration.class.getSimpleName();

    private JSONObject mConfiguration = new JSONObject();

    public TTPConfiguration(Context context) {
        try (InputStream in = TTPFileUtils.getAssetManager(context).open("ttpConfiguration.json")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token for the JSON parser.
            mConfiguration = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "ttpConfiguration.json: " + e.getMessage());
        }
    }

    /**
     * Never returns null: a missing name, or a value that is not an object, gives a fresh empty
     * object, so callers can chain opt calls on the result.
     */
    public JSONObject getConfiguration(String name) {
        JSONObject configuration = mConfiguration.optJSONObject(name);
        return configuration != null ? configuration : new JSONObject();
    }
}
