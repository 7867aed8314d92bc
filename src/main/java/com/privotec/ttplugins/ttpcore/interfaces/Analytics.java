package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

/** The game's analytics, handed in to TTPServiceManager. */
public interface Analytics {
    void logEvent(String eventName, JSONObject params);
}
